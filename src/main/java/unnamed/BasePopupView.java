package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.opera.android.Dimmer;

/**
 * A popup shown over the activity's content by its PopupContainer. It fades in over the dimmer;
 * close() ends it with its choice made, dismiss() ends it without one, and either fades it out and
 * unloads it.
 */
public class BasePopupView extends FrameLayout implements PopupHost {
    PopupController controller;
    private PopupState state = PopupState.CLOSED;
    private Dimmer dimmer;

    public BasePopupView(Context context) {
        super(context);
    }

    public BasePopupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePopupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PopupState getState() {
        return state;
    }

    public void show(Dimmer dimmer) {
        this.dimmer = dimmer;
        state = PopupState.OPENING;
        onShow(new Runnable() {
            @Override
            public void run() {
                state = PopupState.OPEN;
                onShown();
            }
        });
    }

    /** Called once the popup is fully shown. */
    public void onShown() {
    }

    protected void onShow(Runnable done) {
        setAlpha(0f);
        dimmer.setAlpha(0f);
        dimmer.animate().alpha(1f).setDuration(getAnimationDuration());
        animate().alpha(1f).setDuration(getAnimationDuration()).withEndAction(done);
    }

    /** Ends the popup without a choice. */
    public void dismiss() {
        end(false);
    }

    /** Ends the popup with its choice made. */
    public void close() {
        end(true);
    }

    public void hide() {
        close();
    }

    public void requestClose() {
        close();
    }

    public void closeDialog() {
        close();
    }

    private void end(boolean closed) {
        if (state == PopupState.CLOSING || state == PopupState.CLOSED) {
            return;
        }
        state = PopupState.CLOSING;
        Runnable done = new Runnable() {
            @Override
            public void run() {
                state = PopupState.CLOSED;
                controller.unload();
            }
        };
        if (closed) {
            onClose(done);
        } else {
            onCancel(done);
        }
    }

    protected void onCancel(Runnable done) {
        fadeOut(done);
    }

    protected void onClose(Runnable done) {
        fadeOut(done);
    }

    private void fadeOut(Runnable done) {
        animate().cancel();
        dimmer.animate().alpha(0f).setDuration(getAnimationDuration());
        animate().alpha(0f).setDuration(getAnimationDuration()).withEndAction(done);
    }

    protected int getAnimationDuration() {
        return getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /** Where the popup sits over the content. */
    protected int getDialogGravity() {
        return Gravity.CENTER;
    }
}
