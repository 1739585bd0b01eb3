/*
 * Declares font metrics and text-width queries; GraphicsAdapter text methods take one as their
 * font.
 */
package com.opera.mini.generic;

public interface FontAdapter {
    int getStyle();

    int getSize();

    int charWidth(char c);

    int charsWidth(char[] chars, int offset, int len);

    int getBaselinePosition();

    int getHeight();

    int stringWidth(String str);
}
