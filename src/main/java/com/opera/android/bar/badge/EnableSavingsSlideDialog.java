/*
 * Offers a slide dialog that turns on data compression and ad blocking together.
 * showSavingsDialogIfNeeded posts a ShowSlideDialogEvent carrying this dialog's layout. Once the
 * layout is inflated, onFinishInflate fills in the message with the app name and makes this view
 * the click listener of both buttons. The OK button updates the settings, shows a toast and
 * dismisses; cancel only dismisses.
 */
package com.opera.android.bar.badge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.opera.android.R;
import com.opera.android.settings.SettingsManager;

import unnamed.BasePopupView;
import unnamed.CompressionMode;
import unnamed.EventBus;
import unnamed.PopupDescriptor;
import unnamed.SettingsProvider;
import unnamed.ShowSlideDialogEvent;
import unnamed.ToastMessage;

/**
 * Slide dialog for the Enable Savings action
 */
public class EnableSavingsSlideDialog extends BasePopupView implements View.OnClickListener {

    public EnableSavingsSlideDialog(Context context) {
        super(context);
    }

    public EnableSavingsSlideDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnableSavingsSlideDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void showSavingsDialogIfNeeded() {
        // The dialog is posted when either compression or ad blocking is off; nothing is posted
        // only when both are already on.
        boolean lEnableSavings = !SettingsProvider.getSettingsManager().isCompressionEnabled() || !SettingsProvider.getSettingsManager().isAdBlockingEnabled();
        if (lEnableSavings) {
            EventBus.post(new ShowSlideDialogEvent(new PopupDescriptor(R.layout.enable_savings_slide_dialog)));
        }
    }
    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();
        String appName = getResources().getString(R.string.app_name);
        final TextView message = (TextView) findViewById(R.id.message);
        // The message string takes the app name as its format argument.
        message.setText(getResources().getString(R.string.enable_savings_slide_dialog_message, appName));

        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                dismiss();
                break;
            case R.id.ok_button:
                SettingsManager settings = SettingsProvider.getSettingsManager();
                // The mode is read before any setting changes so that notifyCompressionChanged
                // receives the old mode, not the one these steps produce.
                CompressionMode previousCompressionMode = settings.getCompressionMode();
                // Clears the override and writes the compression_enabled key directly, then
                // notifies listeners once both writes are done.
                settings.setCompressionOverride(false);
                settings.setBoolean("compression_enabled", true);
                settings.notifyCompressionChanged(previousCompressionMode);
                // Ad blocking is switched on in the same click, so one OK enables both features
                // the dialog checks for.
                SettingsProvider.getSettingsManager().setAdBlocking(true);
                ToastMessage.make(getContext(), R.string.savings_enabled_message).show(false);
                dismiss();
                break;
            // Clicks from any other view are ignored and leave the dialog open.
            default:
                break;
        }
    }
}
