/*
 * Holds an image's id, flags and alpha flag, and turns encoded bytes into images through subclass
 * hooks for platform decoding, pixel reading and creation from int pixel arrays. decode picks one
 * of three paths by the first byte: the built-in R, C and X pixel formats, the subclass's
 * decodeImage for data starting with the PNG signature byte 0x89 or when f.dK is set, and an f
 * decoder for everything else. That last path probes the source size through the static fields
 * f.ek and f.el, derives a scale, and below scale 256 decodes at a reduced level before resizing.
 * resize and transform go through resizePixels, which scales nine regions of a pixel array with
 * resample and copies the corners with copyRows.
 */
package com.opera.mini.generic;

import java.io.DataInput;
import java.io.IOException;

import unnamed.Code;
import unnamed.f;

public abstract class ImageAdapter {
    /**
     * Set to -1 only by the no-argument constructor; the other two constructors leave it 0.
     */
    public int id;
    public int flags;
    /**
     * Read by decode to choose bilinear mode 2 over 1 when enlarging, and passed on to
     * resizePixels as its alpha flag.
     */
    public boolean hasAlpha;

    public ImageAdapter() {
        id = -1;
    }

    /**
     * This and the next constructor ignore their arguments and assign nothing.
     */
    public ImageAdapter(int flags) {}

    public ImageAdapter(int width, int height) {}

    public static int getDefaultMode() {
        return f.dv;
    }

    public abstract int read(DataInput dataInput, int i) throws IOException;

    public final void reset() {
        flags = 0;
    }

    public abstract ImageAdapter create(int width, int height);

    /**
     * Orders by getId and breaks ties with getFlags, both by plain subtraction; the argument must
     * be an ImageAdapter or the cast throws ClassCastException.
     */
    public final int compareTo(Object o) {
        int diff = getId() - ((ImageAdapter) o).getId();
        if (diff == 0) {
            return getFlags() - ((ImageAdapter) o).getFlags();
        }
        return diff;
    }

    public abstract int getId();

    public abstract int getWidth();

    public abstract byte getFlags();

    public abstract int getHeight();

    public final ImageAdapter decode(byte data[], int len) throws Throwable {
        // Offset 0, no target size and scale 256, so platform-decoded and f-decoded data keep the
        // size they decode to; the raw formats ignore scale anyway.
        return decode(data, 0, len, 256, null);
    }

    /**
     * Decodes an image from the raw R, C or X formats, through the platform decoder or through the built-in decoder.
     * @param resource
     * @param offset
     * @param len
     * @param width target width, -1 to derive it from the scale
     * @param height target height, -1 to derive it from the scale
     * @param scale scale in 1/256 units, -1 to derive it from width and height
     * @param unscaled if not null, receives the platform image before it is rescaled
     * @return the image, or null
     * @throws Throwable
     */
    public final ImageAdapter decode(byte[] resource, int offset, int len, int width, int height, int scale, ImageAdapter[] unscaled)
            throws Throwable {
        int[] data;
        ImageAdapter image = null;
        // A zero in any size argument yields null before any byte is read; -1 is how callers ask
        // for a value to be derived.
        if ((0 == width || 0 == height || 0 == scale)) {
            return null;
        }
        // The raw formats keep their stored size: width, height and scale are not used on this
        // path.
        if (resource[offset] == 'R' || resource[offset] == 'C' || resource[offset] == 'X') {
            int rawWidth;
            int rawHeight;
            if (resource[offset] == 'X') {
                // X packs 11-bit sizes into bytes 1 to 3: width is byte 1 shifted left 3 plus the
                // top 3 bits of byte 2, height is the low 5 bits of byte 2 shifted left 6 plus the
                // top 6 bits of byte 3, so bytes 02 20 40 give 17 by 16. Bytes are signed, so a
                // byte 1 of 0x80 or more makes the width negative and the check below rejects it.
                rawWidth = resource[offset + 1] << 3 | resource[offset + 2] >>> 5 & 7;
                rawHeight = (resource[offset + 2] & 31) << 6 | resource[offset + 3] >>> 2 & 63;
            } else {
                // R and C store each size in one signed byte, so they reach at most 127.
                rawWidth = resource[offset + 1];
                rawHeight = resource[offset + 2];
            }
            if (rawWidth <= 0 || rawHeight <= 0) {
                return null;
            }
            // R needs four bytes per pixel after its three-byte header; a short buffer yields null
            // instead of an index error.
            if (resource[offset] == 'R' && len - 3 < rawWidth * rawHeight * 4) {
                return null;
            }
            data = new int[(rawWidth * rawHeight)];
            if (resource[offset] == 'R') {
                int p = offset + 3;
                int i = 0;
                while (i < rawWidth * rawHeight) {
                    // Each pixel is four bytes read as alpha, red, green, blue, most significant
                    // first; masking with 255 undoes sign extension.
                    data[i] = ((resource[p] & 255) << 24) + ((resource[p + 1] & 255) << 16) + ((resource[p + 2] & 255) << 8) + (resource[p + 3] & 255);
                    i++;
                    p += 4;
                }
            } else if (resource[offset] == 'C') {
                // C holds two bytes per pixel; raw is sized for that and filled through the Code
                // object from the bytes after the three-byte header.
                byte[] raw = new byte[((rawWidth * rawHeight) << 1)];
                Code decoder = new Code(raw);
                decoder.Code(resource, 3 + offset, len - 3);
                decoder.read(null, 0, raw.length);
                for (int i = 0; i < (rawWidth * rawHeight) << 1; i++) {
                    // Each 4-bit nibble is widened to 8 bits by copying it into both halves: byte
                    // 0 gives alpha (high nibble) and red (low), byte 1 gives green and blue, so
                    // F8 3C becomes alpha FF, red 88, green 33, blue CC.
                    int alpha = ((raw[i] & 240) >>> 4) | (raw[i] & 240);
                    int red = ((raw[i] & 15) << 4) | (raw[i] & 15);
                    // i advances twice per pixel, so after this step i is odd and i >> 1 is the
                    // pixel index.
                    i++;
                    data[i >> 1] = (alpha << 24) + (red << 16) + (((((raw[i] & 240) >>> 4) | (raw[i] & 240)) << 8) & 65280) + (((raw[i] & 15) << 4) | (raw[i] & 15));
                }
            } else {
                // X uses three bytes per pixel, and its payload starts after a four-byte header.
                byte[] raw = new byte[(rawWidth * rawHeight * 3)];
                Code decoder = new Code(raw);
                decoder.Code(resource, offset + 4, len - 4);
                decoder.read(null, 0, raw.length);
                // three bytes hold one pixel as four 6-bit channels
                int last;
                for (int i = 0; i < rawWidth * rawHeight * 3; i = last + 1) {
                    // Channels are rebuilt into bits 2 to 7: alpha from the top six bits of byte
                    // 0, red from byte 0's low two and byte 1's high four, green from byte 1's low
                    // four and byte 2's high two, blue from byte 2's low six.
                    int alpha = raw[i] & 252;
                    int red = raw[i] << 6 & 240;
                    i++;
                    red = red | raw[i] >>> 2 & 60;
                    int green = raw[i] << 4 & 240;
                    last = i + 1;
                    green = green | raw[last] >>> 4 & 12;
                    int blue = (raw[last] & 63) << 2;
                    // c | c >> 6 copies the top two bits into the bottom two, widening 6 bits to 8
                    // so 252 becomes 255 and 0 stays 0; last is 3k + 2 for pixel k, so last / 3 is
                    // k.
                    data[last / 3] = ((alpha | alpha >> 6) << 24) + ((red | red >> 6) << 16) + ((green | green >> 6) << 8) + (blue | blue >> 6);
                }
            }
            // Raw-format pixels always carry alpha, so the image is created with the alpha flag
            // set.
            image = createFromPixels(data, rawWidth, rawHeight, true);
        } else if (f.dK || resource[offset] == -119) {
            image = decodeImage(resource, offset, len);
            if (image == null) {
                return null;
            }
            // Scale 256 keeps the decoded size, while any other scale sets the height to the
            // scaled height rounded up and derives the width from the aspect ratio, at least 1.
            // With scale -1 the caller's width and height are used as given.
            if (scale == 256) {
                height = image.getHeight();
                width = image.getWidth();
            } else if (scale != -1) {
                // scale is in 1/256 units, so shifting by 8 more and adding 65535 before >> 16
                // rounds up: height 101 at scale 128 gives 51, height 100 gives 50.
                height = ((image.getHeight() * scale << 8) + 65535) >> 16;
                width = Math.max(1, (image.getWidth() * height) / image.getHeight());
            }
            if (image.getHeight() != height || image.getWidth() != width) {
                // The unscaled image is reported only when a resize happens.
                if (unscaled != null) {
                    unscaled[0] = image;
                }
                // Mode 0 (nearest) when neither side grows, otherwise 2 for images with alpha or 1
                // without; resizePixels treats 2 as 1, so any enlargement is bilinear.
                image = image.transform(0, 0, image.getWidth(), image.getHeight(), width, height, 0, 0, 0, 0, (height <= image.getHeight() && width <= image.getWidth()) ? 0 : image.hasAlpha ? 2 : 1, image.hasAlpha);
            }
        } else if (resource[offset] != 'R' && resource[offset] != 'C' && resource[offset] != 'X') {
            // With no scale given, one is derived from the source size, which is first read from
            // the header.
            if (scale == -1) {
                int[] pixelCounts = new int[3];
                if (len >= 4 && resource[offset] == 'R' || resource[offset] == 'C' || resource[offset] == 'X') {
                    if (resource[offset] == 'X') {
                        pixelCounts[0] = resource[offset + 1] << 3 | (resource[offset + 2] >>> 5 & 7) * ((resource[offset + 2] & 31) << 6) | resource[offset + 3] >>> 2 & 63;
                    } else {
                        pixelCounts[0] = resource[offset + 1] * resource[offset + 2];
                    }
                    pixelCounts[1] = pixelCounts[2] = pixelCounts[0];
                    f.ek = 0;
                    f.el = 0;
                } else {
                    int imWidth;
                    int imHeight;
                    if (len >= 23 && resource[offset] == -119) {
                        imWidth = f.c(resource, offset + 16);
                        imHeight = f.c(resource, offset + 20);
                    } else if (resource[offset] == -1 && resource[offset + 1] == -40) {
                        // walk the JPEG markers up to the SOF0/SOF2 frame header
                        int chunk = 2;
                        while (true) {
                            // Only a 0xFF byte continues the walk; any other byte, reaching len,
                            // or a stuffed 0xFF 0x00 ends it with a 0 by 0 size.
                            if (chunk < len && resource[offset + chunk] == -1) {
                                chunk++;
                                // Repeated 0xFF fill bytes are skipped one at a time.
                                if (resource[offset + chunk] == -1) {
                                    continue;
                                }
                                if (resource[offset + chunk] != 0) {
                                    // Marker 0x01 and the restart markers 0xD0 to 0xD7 stand alone
                                    // without a length, so only the marker byte is stepped over.
                                    if (resource[offset + chunk] != 1 && (resource[offset + chunk] < -48 || resource[offset + chunk] > -41)) {
                                        if (resource[offset + chunk] != -64 && resource[offset + chunk] != -62) {
                                            // Other segments are skipped by the length stored
                                            // after the marker, read through f.b.
                                            chunk++;
                                            chunk += f.b(resource, offset + chunk);
                                            continue;
                                        }
                                        // In the frame header two length bytes and one precision
                                        // byte follow the marker, so height sits at marker + 4 and
                                        // width at marker + 6.
                                        imWidth = f.b(resource, offset + chunk + 6);
                                        imHeight = f.b(resource, offset + chunk + 4);
                                        break;
                                    }
                                    chunk++;
                                    continue;
                                }
                            }
                            imWidth = 0;
                            imHeight = 0;
                            break;
                        }
                    } else {
                        imWidth = 0;
                        imHeight = 0;
                    }
                    pixelCounts[1] = imWidth * imHeight;
                    // The probed size goes into the static fields f.ek and f.el and is read back
                    // just below.
                    f.ek = imWidth;
                    f.el = imHeight;
                    pixelCounts[0] = pixelCounts[2] = pixelCounts[1];
                }
                int sourceWidth = f.ek;
                int sourceHeight = f.el;
                // Data with no recognised header, or a failed marker walk, leaves width 0 and
                // yields null.
                if (sourceWidth <= 0) {
                    return null;
                }
                // Takes the larger of the two fit ratios, each capped at 256 so the scale never
                // enlarges: 800 by 600 into 200 by 300 gives 64 and 128, so 128.
                scale = Math.max(Math.min(256, (width * 256) / sourceWidth), Math.min(256, (height * 256) / sourceHeight));
            }
            f decoder = new f(0, 0, 0, 0);
            // A non-zero result from decoder.Code, or a zero an or am, yields null; an, am and bk
            // are then passed on as source width, height and pixels, stretched bilinearly when
            // short of the target on either side and otherwise used as they are without alpha.
            if (scale == 256) {
                if (decoder.Code(resource, offset, len, 0, false) != 0 || decoder.an == 0 || decoder.am == 0) {
                    return null;
                }
                if (decoder.an < width || decoder.am < height) {
                    image = resize(decoder.bk, decoder.an, decoder.am, width, height, 1);
                } else {
                    image = createFromPixels(decoder.bk, decoder.an, decoder.am, false);
                }
            } else {
                // With the last argument true the result is read as a packed size, width in the
                // high 16 bits and height in the low 16.
                int size = decoder.Code(resource, offset, len, 0, true);
                int fullWidth = (size & -65536) >> 16;
                int fullHeight = size & 65535;
                int level;
                // level becomes the largest of 0 to 3 for which 256 >> level still exceeds scale,
                // or 0 when none does: scale 100 gives level 1 (128), scale 20 gives level 3 (32).
                for (level = 3; level > 0 && (256 >> level) <= scale; level--) {
                }
                // The full size shifted right by level must stay at least 1 on both sides.
                if (fullWidth >> level == 0 || fullHeight >> level == 0) {
                    return null;
                }
                if (decoder.Code(resource, offset, len, level, false) != 0) {
                    return null;
                }
                // Without a target size, it is the full size times scale, rounded up as in the
                // platform branch.
                if (width == -1 || height == -1) {
                    height = ((fullHeight * scale << 8) + 65535) >> 16;
                    width = ((fullWidth * scale << 8) + 65535) >> 16;
                }
                // Bilinear only when the decoded pixels are smaller than the target on either
                // side, nearest otherwise.
                image = resize(decoder.bk, decoder.an, decoder.am, width, height, (decoder.an < width || decoder.am < height) ? 1 : 0);
            }
        }
        // A result with height 0 is reported as OutOfMemoryError; null passes through.
        if (image == null || image.getHeight() != 0) {
            return image;
        }
        throw new OutOfMemoryError("");
    }

    public abstract GraphicsAdapter getGraphics();

    /**
     * Size-driven form: scale -1 makes decode derive the scale from the target size.
     */
    public final ImageAdapter decode(byte[] resource, int offset, int len, int width, int height, ImageAdapter[] unscaled)
            throws Throwable {
        return decode(resource, offset, len, width, height, -1, unscaled);
    }

    /**
     * Scale-driven form: width and height -1 make decode derive them from the scale.
     */
    public final ImageAdapter decode(byte[] resource, int offset, int len, int scale, ImageAdapter[] unscaled)
            throws Throwable {
        return decode(resource, offset, len, -1, -1, scale, unscaled);
    }

    /**
     * resizePixels turns a negative trWidth into an aspect-kept width, so the real width is
     * recovered as pixels.length / trHeight.
     */
    public final ImageAdapter resize(int[] data, int orWidth, int orHeight, int trWidth, int trHeight, int scaleMode) {
        int[] pixels = resizePixels(data, orWidth, orHeight, trWidth, trHeight, 0, 0, 0, 0, scaleMode, false);
        return createFromPixels(pixels, pixels.length / trHeight, trHeight, true);
    }

    public abstract ImageAdapter decodeImage(byte[] bArr, int i, int i);

    public abstract void getRGB(int[] iArr, int i, int i, int i, int i4, int i5, int i6);

    public abstract ImageAdapter createFromPixels(int[] iArr, int i, int i, boolean z);

    public ImageAdapter transform(int exX, int exY, int exW, int exH, int width, int height, int trX, int trY, int trW, int trH, int scaled, boolean alpha) {
        ImageAdapter result;
        // When the region spans the whole image at its own size, the image itself is returned.
        if (exW == width && exH == height) {
            result = (exW == getWidth() && exH == getHeight()) ? this : transform(exX, exY, exW, exH, exW, exH, 0, 0, 0, 0, 0, true);
        } else {
            int[] data = new int[(exW * exH)];
            // The region is read with exW as the scan length, then resized to width by height with
            // the border sizes trX, trY, trW, trH kept unscaled and wrapped with alpha set.
            getRGB(data, 0, exW, exX, exY, exW, exH);
            int[] pixels = resizePixels(data, exW, exH, width, height, trX, trY, trW, trH, scaled, alpha);
            result = createFromPixels(pixels, pixels.length / height, height, true);
        }
        return result;
    }

    public final void copyRows(int[] src, int sX, int sY, int sWidth, int[] dst, int dX, int dY, int dWidth, int w, int h) {
        // A zero width copies nothing; each of the h rows starts at (row + y) * stride + x in its
        // own array.
        if (w != 0) {
            for (int h2 = 0; h2 < h; h2++) {
                System.arraycopy(src, ((sY + h2) * sWidth) + sX, dst, ((dY + h2) * dWidth) + dX, w);
            }
        }
    }

    /**
     * Resizes the image, keeping the corners at their original size and stretching the borders along one axis only.
     * @param inputImg
     * @param inputWidth
     * @param inputHeight
     * @param newWidth negative to keep the aspect ratio
     * @param newHeight
     * @param border1 left border
     * @param border2 top border
     * @param border3 right border
     * @param border4 bottom border
     * @param scaleMode [0- nearest neighbour] [1- bilinear] [2- same as 1]
     * @param usesAlpha does the image use transparency
     * @return newImageRGB
     */
    public final int[] resizePixels(int[] inputImg, int inputWidth, int inputHeight, int newWidth, int newHeight, int border1, int border2, int border3, int border4, int scaleMode, boolean usesAlpha) {
        // A negative newWidth takes the width from newHeight at the input's aspect ratio, at least
        // 1: 200 by 100 to height 50 gives 100.
        int targetWidth = newWidth < 0 ? Math.max(1, (inputWidth * newHeight) / inputHeight) : newWidth;
        if (scaleMode == 2) {
            scaleMode = 1;
        }
        int[] newImgRGB = new int[(newHeight * targetWidth)];
        // Five resamples fill the top edge, centre, bottom edge, left edge and right edge, each
        // edge sharing its thickness with the source. With a 30 by 30 input, 5-pixel borders and a
        // 60 by 40 target, the centre goes from 20 by 20 to 50 by 30 and the top edge from 20 by 5
        // to 50 by 5.
        resample(inputImg, border1, 0, inputWidth - border1 - border3, border2, inputWidth, newImgRGB, border1, 0, targetWidth - border1 - border3, border2, targetWidth, scaleMode, usesAlpha);
        resample(inputImg, border1, border2, inputWidth - border1 - border3, inputHeight - border2 - border4, inputWidth, newImgRGB, border1, border2, targetWidth - border1 - border3, newHeight - border2 - border4, targetWidth, scaleMode, usesAlpha);
        resample(inputImg, border1, inputHeight - border4, inputWidth - border1 - border3, border4, inputWidth, newImgRGB, border1, newHeight - border4, targetWidth - border1 - border3, border4, targetWidth, scaleMode, usesAlpha);
        resample(inputImg, 0, border2, border1, inputHeight - border2 - border4, inputWidth, newImgRGB, 0, border2, border1, newHeight - border2 - border4, targetWidth, scaleMode, usesAlpha);
        resample(inputImg, inputWidth - border3, border2, border3, inputHeight - border2 - border4, inputWidth, newImgRGB, targetWidth - border3, border2, border3, newHeight - border2 - border4, targetWidth, scaleMode, usesAlpha);
        // The four corners are copied unscaled, each border-sized block into the matching corner.
        copyRows(inputImg, 0, 0, inputWidth, newImgRGB, 0, 0, targetWidth, border1, border2);
        copyRows(inputImg, 0, inputHeight - border4, inputWidth, newImgRGB, 0, newHeight - border4, targetWidth, border1, border4);
        copyRows(inputImg, inputWidth - border3, 0, inputWidth, newImgRGB, targetWidth - border3, 0, targetWidth, border3, border2);
        copyRows(inputImg, inputWidth - border3, inputHeight - border4, inputWidth, newImgRGB, targetWidth - border3, newHeight - border4, targetWidth, border3, border4);
        return newImgRGB;
    }

    public final void resample(int[] src, int sX, int sY, int sW, int sH, int sScan, int[] dst, int dX, int dY, int dW, int dH, int dScan, int scaleMode, boolean usesAlpha) {
        // Any zero size does nothing, and equal sizes reduce to a plain row copy.
        if (sW != 0 && sH != 0 && dW != 0 && dH != 0) {
            if (sW == dW && sH == dH) {
                copyRows(src, sX, sY, sScan, dst, dX, dY, dScan, sW, sH);
                return;
            }
            int sOffset = (sY * sScan) + sX;
            int dOffset = (dY * dScan) + dX;
            if (sH == 2 && dH >= 2 && sW == dW) {
                // two source rows: interpolate every channel linearly down each column
                int sEnd = sOffset + sW;
                while (sOffset < sEnd) {
                    int top = src[sOffset];
                    int bottom = src[sOffset + sScan];
                    // Each channel sits in bits 16 to 23 of its own accumulator, leaving 16
                    // fraction bits so the step divided by dH - 1 keeps its precision: alpha 0 to
                    // 255 over four rows steps by 0x550000 and yields 00, 55, AA, FF.
                    int adA = top >> 8 & 16711680;
                    int adR = 16711680 & top;
                    int adG = top << 8 & 16711680;
                    int adB = top << 16 & 16711680;
                    int adAs = ((bottom >> 8 & 16711680) - adA) / (dH - 1);
                    int adRs = ((16711680 & bottom) - adR) / (dH - 1);
                    int adGs = ((bottom << 8 & 16711680) - adG) / (dH - 1);
                    int adBs = ((bottom << 16 & 16711680) - adB) / (dH - 1);
                    int yIndex = dOffset;
                    int i = 0;
                    while (i < dH) {
                        dst[yIndex] = (16711680 & adA) << 8 | 16711680 & adR | (16711680 & adG) >> 8 | adB >> 16;
                        adA += adAs;
                        adR += adRs;
                        adG += adGs;
                        adB += adBs;
                        i++;
                        yIndex += dScan;
                    }
                    sOffset++;
                    dOffset++;
                }
                // This path returns before the opaque-alpha step below, so usesAlpha and scaleMode
                // have no effect on it.
                return;
            }
            // Source step per destination pixel in 1/256 units; shrinking either side by more than
            // 2, a step above 512, forces nearest neighbour.
            int ResizeSW = (sW << 8) / dW;
            int ResizeSH = (sH << 8) / dH;
            int ResizeAlgo = (ResizeSW <= 512 && ResizeSH <= 512) ? scaleMode : 0;
            for (int Y = 0; Y < dH; Y++) {
                // Ye is the source row and Yf its 0 to 255 fraction; likewise for columns, so 3
                // columns to 6 gives ResizeSW 128 and X = 3 lands on Xe 1 with Xf 128, half way to
                // column 2.
                int Ye = Math.min(Y * ResizeSH >> 8, sH - 1);
                int Yf = Y * ResizeSH - (Ye << 8);
                for (int X = 0; X < dW; X++) {
                    int Xe = Math.min(X * ResizeSW >> 8, sW - 1);
                    int dIndex = dScan * Y + dOffset + X;
                    if (ResizeAlgo == 1) {
                        int Xf = X * ResizeSW - (Xe << 8);
                        // Right and lower neighbours are clamped to the last column and row.
                        int X8 = Math.min(Xe + 1, sW - 1);
                        int Y8 = Math.min(Ye + 1, sH - 1);
                        int XeYe = src[sScan * Ye + sOffset + Xe];
                        int X8Ye = src[sScan * Ye + sOffset + X8];
                        int XeY8 = src[Xe + (sScan * Y8 + sOffset)];
                        int X8Y8 = src[X8 + (Y8 * sScan + sOffset)];
                        // The four weights sum to 65536, so each channel sum stays within 255 *
                        // 65536 and dividing by 65536 brings it back to 0 to 255; alpha is
                        // interpolated only when usesAlpha, otherwise it is left 0.
                        int argb = (usesAlpha
                                ? ((XeYe >>> 24) * (256 - Xf) * (256 - Yf) + (X8Ye >>> 24) * Xf * (256 - Yf)
                                + (XeY8 >>> 24) * (256 - Xf) * Yf + (X8Y8 >>> 24) * Xf * Yf) / 65536 << 24 : 0)
                                + (((XeYe >> 16 & 255) * (256 - Xf) * (256 - Yf)
                                + (X8Ye >> 16 & 255) * Xf * (256 - Yf)
                                + (XeY8 >> 16 & 255) * (256 - Xf) * Yf + (X8Y8 >> 16 & 255) * Xf * Yf)
                                / 65536 << 16)
                                + (((XeYe >> 8 & 255) * (256 - Xf) * (256 - Yf)
                                + (X8Ye >> 8 & 255) * Xf * (256 - Yf) + (XeY8 >> 8 & 255) * (256 - Xf) * Yf
                                + (X8Y8 >> 8 & 255) * Xf * Yf) / 65536 << 8);
                        // Blue is added last to the packed alpha, red and green.
                        dst[dIndex] = ((XeY8 & 255) * (256 - Xf) * Yf
                                + ((XeYe & 255) * (256 - Xf) * (256 - Yf) + (X8Ye & 255) * Xf * (256 - Yf))
                                + Xf * (X8Y8 & 255) * Yf) / 65536 + argb;
                    } else {
                        // Nearest neighbour copies the source pixel, alpha included.
                        dst[dIndex] = src[Xe + (sScan * Ye + sOffset)];
                    }
                    // Without alpha every output pixel of the scaling paths is forced opaque.
                    if (!usesAlpha) {
                        dst[dIndex] |= 0xff000000;
                    }
                }
            }
        }
    }
}
