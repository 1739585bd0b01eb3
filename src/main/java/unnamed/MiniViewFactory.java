package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** Builds the app's own views for the short tags of layouts, such as CheckBox, that name one of them. */
public class MiniViewFactory {
    public View onCreateView(String tag, Context context, AttributeSet attrs) {
        if (tag.indexOf('.') >= 0) {
            return null;
        }
        try {
            return (View) Class.forName("com.opera.android.custom_views." + tag)
                    .getConstructor(Context.class, AttributeSet.class).newInstance(context, attrs);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
