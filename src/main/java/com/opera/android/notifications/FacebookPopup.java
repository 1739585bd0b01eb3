/*
 * Shows a popup that offers to connect to the site, optionally pin a home-screen shortcut, and
 * optionally ask for consent. The static descriptor's load listener sets the title and consent
 * visibility and stores the consent listener on the inflated popup. onFinishInflate then wires the
 * connect button. The button, show and dismiss each post a PopupEvent describing the checkbox
 * states. Consent reaches the listener only through the button (onConsent) or dismiss (onDismiss),
 * and only after the load listener has attached a listener.
 */
package com.opera.android.notifications;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.opera.android.Dimmer;
import com.opera.android.R;
import com.opera.android.custom_views.CheckBox;
import com.opera.android.MiniActivity;

import unnamed.ActionType;
import unnamed.AppCore;
import unnamed.BasePopupView;
import unnamed.ConsentListener;
import unnamed.EventBus;
import unnamed.PopupDescriptor;
import unnamed.PopupEvent;
import unnamed.PopupHost;
import unnamed.PopupLoadListener;
import unnamed.SafeClickListener;

public class FacebookPopup extends BasePopupView {
    /**
     * Set only by the descriptor's load listener. While it is null, the consent checkbox is
     * hidden, the listener is never called, and events record consent as absent.
     */
    ConsentListener        consentListener;

    /**
     * A non-null listener both shows the consent checkbox and is written onto the host, so the
     * host must be a FacebookPopup or the cast throws. showTitle only replaces the title text.
     */
    public static PopupDescriptor createDescriptor(final boolean showTitle, final ConsentListener listener) {
        return new PopupDescriptor(R.layout.facebook_initial_popup, new PopupLoadListener() {
            @Override
            public final void onLoad(PopupHost popupHost) {
                if (showTitle) {
                    TextView title = (TextView) popupHost.findViewById(R.id.title);
                    title.setText(popupHost.getContext().getString(R.string.facebook_initial_popup_title));
                }

                if (listener != null) {
                    ((FacebookPopup) popupHost).consentListener = listener;
                    popupHost.findViewById(R.id.consent).setVisibility(View.VISIBLE);
                } else {
                    popupHost.findViewById(R.id.consent).setVisibility(View.GONE);
                }
            }

            @Override
            public final void onUnload() {

            }
        });
    }

    public FacebookPopup(Context context) { this(context, null); }
    public FacebookPopup(Context context, AttributeSet attrs) { this(context, attrs, 0); }
    public FacebookPopup(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
    }

    @Override
    protected final int getAnimationDuration() {
        // Read from resources on every call rather than cached.
        return getResources().getInteger(R.integer.popup_dimmer_duration);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The views are looked up once after inflation and captured by the click listener.
        // connect_facebook and add_shortcut must exist; the consent checkbox is read only when a
        // listener is set.
        final TextView signInButton = (TextView) findViewById(R.id.connect_facebook);
        final CheckBox pinHomeShortcut = (CheckBox) findViewById(R.id.add_shortcut);
        final CheckBox consentCheckbox = (CheckBox) findViewById(R.id.consent);

        signInButton.setOnClickListener(new SafeClickListener() {
            @Override
            public final void onSafeClick(View v) {

                boolean shortcutChecked = pinHomeShortcut.isChecked();
                if (shortcutChecked) {
                    addHomeShortcut(getContext());
                }

                // Without a listener, the consent checkbox is never read, so the event records
                // consent as absent and unchecked.
                boolean consentListenerNotNull = consentListener != null;
                boolean consentChecked = false;
                if (consentListenerNotNull) {
                    consentChecked = consentCheckbox.isChecked();
                    consentListener.onConsent(consentChecked);
                }

                // The shortcut state fills the first two slots and the consent state the last two.
                // The event is posted before close().
                EventBus.post(new PopupEvent(shortcutChecked, shortcutChecked, ActionType.CONFIRM, consentListenerNotNull, consentChecked, consentChecked));

                close();
            }
        });
    }

    @Override
    public final void show(Dimmer dimmer) {
        boolean shortcutDone = false;
        CheckBox pinShortcutCheckbox = (CheckBox) findViewById(R.id.add_shortcut);
        if (pinShortcutCheckbox != null && pinShortcutCheckbox.isChecked()) {
            addHomeShortcut(getContext());
            shortcutDone = true;
        }

        boolean consentPresent = false;
        CheckBox consentCheckbox = (CheckBox) findViewById(R.id.consent);
        if (consentCheckbox != null && consentListener != null) {
            consentPresent = true;
        }

        // Consent is reported to the listener only when the user confirms or dismisses.
        boolean consentChecked = false;
        if (consentPresent) {
            consentChecked = consentCheckbox.isChecked();
        }

        // Uses the same slot layout as the confirm event and is posted before the base class shows
        // the popup.
        EventBus.post(new PopupEvent(shortcutDone, shortcutDone, ActionType.SHOW, consentPresent, consentChecked, consentChecked));

        super.show(dimmer);
    }

    @Override
    public final void dismiss() {
        // Base dismissal runs before the listener and the event. Unlike CONFIRM, slots two and six
        // are always false here instead of mirroring the checkbox states.
        super.dismiss();

        // Both lookups are null-checked, and this is the only path that calls onDismiss().
        CheckBox pinHomeShortcut = (CheckBox) findViewById(R.id.add_shortcut);
        CheckBox consentCheckbox = (CheckBox) findViewById(R.id.consent);

        if (consentListener != null) {
            consentListener.onDismiss();
        }

        EventBus.post(new PopupEvent(
                        pinHomeShortcut != null && pinHomeShortcut.isChecked(),
                        false,
                        ActionType.DISMISS,
                        consentCheckbox != null && consentListener != null,
                        consentCheckbox != null && consentListener != null && consentCheckbox.isChecked(),
                        false));
    }

    /**
     * Builds an intent that opens the site in MiniActivity with the fb_shortcut extra. It wraps
     * that intent, a name and an icon resource in an INSTALL_SHORTCUT broadcast. Sending is
     * fire-and-forget: no result or confirmation comes back to the caller.
     */
    private static void addHomeShortcut(Context context) {
        Intent shortcutIntent = new Intent();
        // Core initialisation runs before the MiniActivity intent is built, in the same order the
        // notification service uses.
        AppCore.ensureInit();
        shortcutIntent.setClass(context, MiniActivity.class);
        shortcutIntent.setData(Uri.parse("https://m.facebook.com/?ref=opera_speed_dial"));
        shortcutIntent.putExtra("fb_shortcut", true);

        Intent installIntent = new Intent();
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Facebook");
        installIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(context, R.drawable.logo_facebook));
        installIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        context.sendBroadcast(installIntent);
    }
}
