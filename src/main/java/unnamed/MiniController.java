package unnamed;

import android.content.Context;
import android.view.View;

import com.opera.android.startpage.layout.multipage.StartPageFrameLayout;

/** The browser's controller: its content is the start page, where the page engine draws. */
public class MiniController implements Controller {
    @Override
    public View createContentView(Context context) {
        return new StartPageFrameLayout(context);
    }
}
