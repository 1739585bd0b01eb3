package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.opera.android.custom_views.RootView;
import com.opera.android.custom_views.SplashView;

/**
 * The base of the browser's activity: its content is the root view, which holds the splash screen
 * until startup is ready and then the controller's content.
 */
public abstract class BaseActivity extends Activity {
    protected final StartupState startup = new StartupState();
    protected Controller controller;
    protected MiniDelegate delegate;
    protected RootView rootView;
    /** Shows popups over the content. */
    private PopupContainer popups;

    protected abstract Controller createController();

    protected abstract MiniDelegate createDelegate();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = createController();
        delegate = createDelegate();
        rootView = new RootView(this);
        setContentView(rootView);
        popups = new PopupContainer(rootView);
        EventBus.register(popups);
        if (startup.isReady()) {
            showContent();
        } else {
            rootView.addView(new SplashView(this));
        }
    }

    /** Puts the controller's content in place of whatever the root view shows. */
    public void showContent() {
        rootView.removeAllViews();
        View content = controller.createContentView(this);
        rootView.addView(content);
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(popups);
        super.onDestroy();
    }
}
