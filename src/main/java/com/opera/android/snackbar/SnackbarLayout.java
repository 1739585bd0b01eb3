/*
 * Shows snackbar messages one at a time from a FIFO queue whose head is the message on screen.
 * enqueue starts display only when the queue was empty. Otherwise the message waits until the
 * current one finishes its exit animation. A message leaves through dismiss, triggered by its
 * timeout, the action button or the dismiss button. dismiss records the reason and starts the
 * slide-down, or defers it until the slide-up ends. onAnimationEnd then removes the head, shows
 * the next message or hides the view, and finally reports the dismissal to the removed message's
 * callback.
 */
package com.opera.android.snackbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.opera.android.R;
import com.opera.android.custom_views.LayoutDirectionLinearLayout;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import unnamed.ColorPalette;
import unnamed.DimensionUtils;
import unnamed.DismissReason;
import unnamed.ResourceIds;
import unnamed.ResourceUtils;
import unnamed.SnackbarMessage;
import unnamed.SnackbarStyle;
import unnamed.ThemeAware;
import unnamed.UiThread;

public class SnackbarLayout extends LayoutDirectionLinearLayout
        implements View.OnClickListener, Animation.AnimationListener, ThemeAware {

    private TextView titleView;
    private TextView actionView;
    private View dismissView;
    /**
     * The head stays in the queue until its exit animation ends, so peek() during display and
     * dismissal always returns the visible message.
     */
    public Queue<SnackbarMessage> queue;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private int currentStyle;
    /**
     * True from showNext until dismiss, so a second dismiss of the same message, by timer or
     * click, does nothing.
     */
    public boolean showing;

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public final void run() {
            dismiss(DismissReason.TIMEOUT);
        }
    };

    /**
     * Integer.MAX_VALUE / 2 equals 2^30 - 1, the largest size a MeasureSpec can encode, so this
     * acts as "no limit" until init lowers it.
     */
    private int maxWidth = Integer.MAX_VALUE / 2;

    /**
     * Has no attributes to read, so init is skipped and maxWidth stays unlimited.
     */
    public SnackbarLayout(Context context) {
        super(context);

        queue = new LinkedList<SnackbarMessage>();
    }

    public SnackbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        queue = new LinkedList<SnackbarMessage>();
        init(context, attrs);
    }

    public SnackbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        queue = new LinkedList<SnackbarMessage>();
        init(context, attrs);
    }

    public SnackbarLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        queue = new LinkedList<SnackbarMessage>();
        init(context, attrs);
    }

    @Override
    public final void onThemeChanged() {
        // A null actionView means the children are not inflated yet. Zeroing currentStyle defeats
        // applyStyle's same-style check so colors and drawables are reloaded for the new theme.
        if (actionView != null) {
            int style = currentStyle;
            currentStyle = 0;
            applyStyle(style);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.SnackbarLayout);
        // Index 0 holds the maximum width.
        int maxDimen = a.getDimensionPixelSize(0, -1);
        if (maxDimen > 0) maxWidth = Math.min(maxWidth, maxDimen);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.snackbar_title);
        actionView = (TextView) findViewById(R.id.snackbar_action);
        dismissView = findViewById(R.id.snackbar_dismiss);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        // Clamps only the size and keeps the parent's mode: with maxWidth 600 and an EXACTLY 1080
        // spec, children are measured with EXACTLY 600.
        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (maxWidth < measuredWidth) {
            int modeMeasuredWidth = MeasureSpec.getMode(widthMeasureSpec);
            int measureSpec = MeasureSpec.makeMeasureSpec(maxWidth, modeMeasuredWidth);
            super.onMeasure(measureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public final void enqueue(SnackbarMessage message) {
        queue.offer(message);
        // A size of 1 after offer means the queue was empty and nothing is showing. Otherwise the
        // message is picked up by onAnimationEnd when the current one leaves.
        if (queue.size() <= 1) {
            showNext();
        }
    }

    private void showNext() {
        showing = true;
        SnackbarMessage msg = queue.peek();
        // Restyles, fills and animates the view for the queue head, then restarts the auto-hide
        // timer; callers must ensure the queue is non-empty.
        applyStyle(msg.style);

        enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.snackbar_slide_up_in);
        enterAnimation.setAnimationListener(this);
        enterAnimation.setDuration(getResources().getInteger(R.integer.snackbar_animation_duration));

        titleView.setText(msg.text);
        int actionTextId = msg.actionTextId;
        if (actionTextId != 0) {
            // The action label is upper-cased using the default locale, and its listener is set
            // only when a label exists.
            actionView.setText(getResources().getString(actionTextId).toUpperCase(Locale.getDefault()));
            actionView.setVisibility(View.VISIBLE);
            actionView.setOnClickListener(this);
        } else {
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(null);
        }
        dismissView.setVisibility(msg.showAction ? View.VISIBLE : View.GONE);
        dismissView.setOnClickListener(msg.showAction ? this : null);

        setVisibility(View.VISIBLE);
        startAnimation(enterAnimation);

        // Cancelling first keeps at most one pending timeout, so an earlier message's timer cannot
        // dismiss this one. A durationMs of zero or less leaves the message up until it is
        // dismissed by a tap.
        UiThread.cancel(hideRunnable);
        if (msg.durationMs > 0)
            UiThread.postDelayed(hideRunnable, msg.durationMs);
    }

    private void applyStyle(int style) {
        // Skips all work when the style is unchanged; onThemeChanged relies on resetting
        // currentStyle to force a reload.
        if (style != currentStyle) {
            currentStyle = style;
            if (currentStyle == SnackbarStyle.DARK) {
                ViewGroup.MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
                int backgroundColor = ResourceUtils.getColor(getContext(), R.color.dark_snackbar_background);
                // A WRAP_CONTENT width picks the alternate shadow drawable.
                int backgroundRes = (lp != null && lp.width == ViewGroup.LayoutParams.WRAP_CONTENT)
                        ? R.drawable.shadow_dark_alt
                        : R.drawable.shadow_dark;
                // mutate() gives this view its own drawable state, so the color filter does not
                // tint other users of the same resource.
                Drawable background = ResourceUtils.getDrawable(getContext(), backgroundRes).mutate();
                background.setColorFilter(new PorterDuffColorFilter(backgroundColor, PorterDuff.Mode.MULTIPLY));
                setBackground(background);
                Rect padding = new Rect();
                background.getPadding(padding);
                // A negative bottom margin equal to the shadow's bottom padding pushes the shadow
                // past the edge: padding 8px gives a margin of -8px. The light style resets it to
                // 0.
                DimensionUtils.setMargins(this, 0, 0, 0, -padding.bottom);
                titleView.setTextColor(ResourceUtils.getColor(getContext(), R.color.light_secondary_text));
                actionView.setBackground(ResourceUtils.getDrawable(getContext(), R.drawable.ripple_dark));
                actionView.setTextColor(ColorPalette.getOnDarkColor());
            } else {
                setBackgroundColor(ResourceUtils.getColor(getContext(), R.color.light_snackbar_background));
                DimensionUtils.setMargins(this, 0, 0, 0, 0);
                titleView.setTextColor(ResourceUtils.getColor(getContext(), R.color.text_primary));
                actionView.setBackground(ResourceUtils.getDrawable(getContext(), R.drawable.ripple_light));
                actionView.setTextColor(ColorPalette.getOnLightColor());
            }
        }
    }

    public final void dismiss(int dismissReason) {
        if (showing) {
            showing = false;
            UiThread.cancel(hideRunnable);

            exitAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.snackbar_slide_down_out);
            exitAnimation.setAnimationListener(this);
            exitAnimation.setDuration(getResources().getInteger(R.integer.snackbar_animation_duration));
            // The reason is stored on the head message and delivered to its callback once the exit
            // animation ends.
            queue.peek().dismissReason = dismissReason;
            // A non-null enterAnimation means the slide-up is still running; onAnimationEnd starts
            // the prepared exit animation when it finishes.
            if (enterAnimation == null) {
                startAnimation(exitAnimation);
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Clearing the listeners as the slide-down begins stops a second action or dismiss tap on
        // a message already leaving.
        if (animation == exitAnimation) {
            actionView.setOnClickListener(null);
            dismissView.setOnClickListener(null);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == exitAnimation) {
            exitAnimation = null;
            // Polling before showNext lets showNext peek the following message. The callback fires
            // after the next message is already on screen.
            SnackbarMessage msg = queue.poll();
            if (queue.isEmpty()) {
                clearAnimation();
                setVisibility(View.GONE);
            } else {
                showNext();
            }
            if (msg.callback != null) {
                msg.callback.onDismissed(msg.dismissReason);
            }
        } else if (animation == enterAnimation) {
            enterAnimation = null;
            if (exitAnimation != null) {
                startAnimation(exitAnimation);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.snackbar_action) {
            // The action listener is only attached when the head message has an action label, and
            // its callback is called without a null check.
            queue.peek().callback.onAction();
            dismiss(DismissReason.ACTION);
        } else if (v.getId() == R.id.snackbar_dismiss) {
            dismiss(DismissReason.MANUAL);
        }
    }
}
