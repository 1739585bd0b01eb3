/*
 * Hosts one WebView that fills a FrameLayout and tracks its navigation state for a
 * WebviewListener, forwarding focus requests and key listeners to the WebView. The static helpers
 * take a wrapper instance. They record the latest URL in pendingUrl, the loading flag and each
 * load result. The first successfully loaded URL becomes initialUrl. refreshState compares
 * canGoBack with its last value and tells the listener only when it changes.
 */
package com.opera.android.hub.internal.web;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import unnamed.UrlFilter;
import unnamed.WebEventListener;
import unnamed.WebView;
import unnamed.WebViewClient;
import unnamed.WebviewListener;

public class HubWebviewWrapper extends FrameLayout {
    public WebView webView;
    public WebviewListener webviewListener;
    /**
     * Set once any URL has been reported through setPendingUrl; canGoBack ignores pendingUrl until
     * then.
     */
    public boolean urlSet;
    public String pendingUrl;
    /**
     * A null filter accepts every URL.
     */
    public UrlFilter<String> urlFilter;
    private String initialUrl;
    private boolean pageLoading;
    private boolean lastCanGoBack;

    public HubWebviewWrapper(Context context) {
        this(context, null);
    }

    public HubWebviewWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HubWebviewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both helpers receive this wrapper so they can report back into it.
        webView = new WebView(getContext(), new WebEventListener(this));
        webView.setWebViewClient(new WebViewClient(this));
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(webView);
        // No listener can be set yet at this point, so this only records the starting back state.
        refreshState();
    }

    public final void destroyWebView() {
        // After teardown webView is null, so loadUrl becomes a no-op; the WebView is detached from
        // its parent before it is destroyed.
        if (webView != null) {
            webView.stopLoading();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    public final void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * True when the WebView has history, or when a URL other than the first successfully loaded
     * one has been reported. For example, initialUrl a with pendingUrl b gives true even with
     * empty history, and before any successful load only the WebView decides.
     */
    public final boolean canGoBack() {
        return webView.canGoBack()
                || (initialUrl != null && urlSet && !pendingUrl.equals(initialUrl));
    }

    private void refreshState() {
        boolean canGoBack = canGoBack();
        if (canGoBack != lastCanGoBack) {
            lastCanGoBack = canGoBack;
            if (webviewListener != null) {
                webviewListener.onNavigationStateChanged();
            }
        }
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return webView.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public void setOnKeyListener(View.OnKeyListener listener) {
        webView.setOnKeyListener(listener);
    }

    public static void setPendingUrl(HubWebviewWrapper wrapper, String url) {
        wrapper.urlSet = true;
        wrapper.pendingUrl = url;
        wrapper.refreshState();
        if (wrapper.webviewListener != null) {
            wrapper.webviewListener.onUrlChanged();
        }
    }

    public static boolean isUrlAllowed(HubWebviewWrapper wrapper, String url) {
        return wrapper.urlFilter == null || wrapper.urlFilter.accept(url);
    }

    public static WebviewListener getWebviewListener(HubWebviewWrapper wrapper) {
        return wrapper.webviewListener;
    }

    public static void onLoadFinished(HubWebviewWrapper wrapper, boolean failed) {
        // A load counts as successful only if setPageLoading marked a page as loading and the load
        // did not fail; only the first such load fixes initialUrl.
        boolean loaded = wrapper.pageLoading && !failed;
        if (loaded && wrapper.initialUrl == null) {
            wrapper.initialUrl = wrapper.pendingUrl;
        }
        wrapper.refreshState();
        if (wrapper.webviewListener != null) {
            wrapper.webviewListener.onLoadFinished(loaded);
        }
    }

    public static boolean setPageLoading(HubWebviewWrapper wrapper, boolean loading) {
        wrapper.pageLoading = loading;
        // Returns its argument so a caller can set and test the flag in one expression.
        return loading;
    }

    public static void refreshState(HubWebviewWrapper wrapper) {
        wrapper.refreshState();
    }
}
