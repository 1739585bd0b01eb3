/*
 * Keeps a loading flag and forwards start and stop to a replaceable indicator, notifying an
 * optional listener on each real change. setIndicator detaches the old indicator and attaches the
 * new one to this view. An indicator must be set before startLoading or stopLoading changes the
 * state.
 */
package com.opera.android;

import android.content.Context;
import android.util.AttributeSet;

import com.opera.android.custom_views.LayoutDirectionRelativeLayout;

import unnamed.LoadingIndicator;
import unnamed.LoadingListener;

public class LoadingView extends LayoutDirectionRelativeLayout {
    public LoadingIndicator indicator;
    public boolean loading;
    public LoadingListener loadingListener;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setIndicator(LoadingIndicator indicator) {
        // Setting the same indicator again does nothing. The argument must not be null, since
        // attach is called on it.
        if (this.indicator != indicator) {
            if (this.indicator != null) {
                this.indicator.detach();
            }
            this.indicator = indicator;
            this.indicator.attach(this);
        }
    }

    public final void startLoading(boolean beginWithAnimation) {
        // Repeated starts are ignored, so the indicator and listener see one call per transition;
        // stopLoading follows the same rule.
        if (!loading) {
            loading = true;
            indicator.start(beginWithAnimation);
            if (loadingListener != null) {
                loadingListener.onLoadingChanged(true);
            }
        }
    }

    public final void stopLoading(boolean beginWithFadeOut, boolean finishWithAnimation) {
        if (loading) {
            loading = false;
            indicator.stop(beginWithFadeOut, finishWithAnimation);
            if (loadingListener != null) {
                loadingListener.onLoadingChanged(false);
            }
        }
    }
}
