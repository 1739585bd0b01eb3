/*
 * A callback handed the check box whose checked state changed.
 */
package unnamed;

import com.opera.android.custom_views.CheckBox;

public interface CheckBoxListener {
    void onCheckedChanged(CheckBox checkBox);
}
