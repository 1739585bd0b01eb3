/*
 * An activity that supplies its own controller, delegate, context wrapper and view factory to the
 * base activity. onCreate prepares shared utilities before the base onCreate and registers an
 * event listener only when startup is not yet ready; onDestroy unregisters it in every case. Views
 * the base class cannot create are built by the factory, and resources always come from the
 * application context.
 */
package com.opera.android;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.Controller;
import unnamed.EventBus;
import unnamed.MiniContextWrapper;
import unnamed.MiniController;
import unnamed.MiniDelegate;
import unnamed.MiniDelegateImpl;
import unnamed.MiniEventListener;
import unnamed.MiniViewFactory;

public class MiniActivity extends BaseActivity {
    private final MiniEventListener eventListener = new MiniEventListener(this);
    private final MiniViewFactory viewFactory = new MiniViewFactory();

    @Override
    protected final Controller createController() {
        return new MiniController();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Placed before super.onCreate so this setup is done before the base setup runs.
        AppUtils.init();

        super.onCreate(savedInstanceState);

        if (!startup.isReady()) {
            EventBus.register(eventListener);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters even when onCreate skipped the registration.
        EventBus.unregister(eventListener);
        super.onDestroy();
    }

    @Override
    protected final MiniDelegate createDelegate() {
        return new MiniDelegateImpl();
    }

    @Override
    public View onCreateView(String tag, Context context, AttributeSet attr) {
        View result = super.onCreateView(tag, context, attr);

        // The factory is consulted only when the base class returns null.
        if (result == null) {
            result = viewFactory.onCreateView(tag, context, attr);
        }

        return result;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The wrapper becomes the base context that the activity resolves through.
        super.attachBaseContext(new MiniContextWrapper(base));
    }

    @Override
    public Resources getResources() {
        return getApplicationContext().getResources();
    }
}
