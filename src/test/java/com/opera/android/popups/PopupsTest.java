/*
 * Drives the app's slide-up popups inside a live MiniActivity. A descriptor is posted as a
 * ShowSlideDialogEvent, the main looper is idled, and the shown popup is found as the last child
 * of the content root. The test registers itself on the EventBus, so events it receives land in
 * events, while listener callbacks append short strings to calls. Assertions then compare both
 * lists in order. Each click idles the looper afterwards, so removals, follow-up events and
 * started activities have happened before anything is checked.
 */
package com.opera.android.popups;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.opera.android.MiniActivity;
import com.opera.android.R;
import com.opera.android.bar.badge.EnableSavingsSlideDialog;
import com.opera.android.browser.TemporaryDisableDataSettingsPopup;
import com.opera.android.custom_views.CheckBox;
import com.opera.android.defaultbrowser.ClearDefaultBrowserPopup;
import com.opera.android.defaultbrowser.DefaultBrowserPopup;
import com.opera.android.defaultbrowser.DefaultBrowserSetAlwaysPopup;
import com.opera.android.notifications.FacebookPopup;
import com.opera.android.onboarding.crickethub.OnboardingDialogView;
import com.opera.android.rateus.RateDialogContainer;
import com.opera.android.readermode.DefaultReaderModeDialog;
import com.opera.android.recommendations.feedback.NegativeFeedbackPopup;
import com.opera.android.settings.SettingsManager;
import com.opera.android.settings.ThemeChooserPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ActionType;
import unnamed.AppCore;
import unnamed.AppTheme;
import unnamed.BasePopupView;
import unnamed.ConsentListener;
import unnamed.DefaultBrowserEvent;
import unnamed.DisableDataCallback;
import unnamed.EventBus;
import unnamed.FeedbackItem;
import unnamed.PopupDescriptor;
import unnamed.PopupEvent;
import unnamed.PrefsFile;
import unnamed.ReaderModeChoice;
import unnamed.ReaderModeDialogListener;
import unnamed.SettingsProvider;
import unnamed.ShowSlideDialogEvent;
import unnamed.Subscribe;
import unnamed.ThemeChangeType;
import unnamed.ThemeChangedEvent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {
    private MiniActivity activity;
    /**
     * Every event delivered to onEvent, in arrival order; tests index into it, so the position of
     * each event matters.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Strings written by the listeners under test, compared as whole lists so that each callback
     * is shown to have run exactly once.
     */
    private final List<String> calls = new ArrayList<>();

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        // setup runs the activity through create, start and resume, so the content view exists
        // before any popup is asked for.
        activity = Robolectric.buildActivity(MiniActivity.class).setup().get();
        EventBus.register(this);
    }

    /**
     * Advances the main looper by one second and runs the tasks due in that time, including work
     * posted with a short delay.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * Returns whatever is on top after idling; if the request was refused, that can be an earlier
     * popup or null.
     */
    private BasePopupView show(PopupDescriptor descriptor) {
        EventBus.post(new ShowSlideDialogEvent(descriptor));
        idle();
        return popup();
    }

    /** The popup shown now, the root view's last child, or null. */
    private BasePopupView popup() {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // With an empty root the index is -1, getChildAt gives null, and the method returns null
        // instead of throwing.
        View last = root.getChildAt(root.getChildCount() - 1);
        return last instanceof BasePopupView ? (BasePopupView) last : null;
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    /** A tap outside the popup, on the dimmer. */
    private void tapOutside(BasePopupView popup) {
        // Relies on the dimmer being the sibling directly beneath the popup in the same parent.
        ViewGroup root = (ViewGroup) popup.getParent();
        click(root.getChildAt(root.indexOfChild(popup) - 1));
    }

    /**
     * Keeps the order of events, so get(0) is the first event of that type the test saw.
     */
    private <T> List<T> posted(Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Object event : events) {
            if (type.isInstance(event)) result.add(type.cast(event));
        }
        return result;
    }

    private static List<Intent> shortcutBroadcasts() {
        List<Intent> result = new ArrayList<>();
        // Reads every broadcast the application sent during the test and keeps only launcher
        // shortcut installs.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) result.add(intent);
        }
        return result;
    }

    @Test
    public void facebookConnectAddsShortcutAndReportsConsent() {
        BasePopupView popup = show(FacebookPopup.createDescriptor(true, new ConsentListener() {
            @Override public void onConsent(boolean consented) { calls.add("consent " + consented); }
            @Override public void onDismiss() { calls.add("dismiss"); }
        }));
        assertEquals(activity.getString(R.string.facebook_initial_popup_title), ((TextView) popup.findViewById(R.id.title)).getText().toString());
        // The shortcut option and the consent checkbox are both ticked before connecting, which
        // the CONFIRM event later reports as shortcutAdded and consentGiven.
        click(popup.findViewById(R.id.add_shortcut));
        click(popup.findViewById(R.id.consent));
        assertTrue(((CheckBox) popup.findViewById(R.id.consent)).isChecked());
        click(popup.findViewById(R.id.connect_facebook));

        List<Intent> broadcasts = shortcutBroadcasts();
        // Exactly one install broadcast is expected, and its EXTRA_SHORTCUT_INTENT must open
        // MiniActivity.
        assertEquals(1, broadcasts.size());
        Intent shortcut = broadcasts.get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MiniActivity.class.getName(), shortcut.getComponent().getClassName());
        // Confirming reports consent only; onDismiss is not called on this path.
        assertEquals(Arrays.asList("consent true"), calls);
        assertEquals(ActionType.SHOW, posted(PopupEvent.class).get(0).action);
        PopupEvent event = posted(PopupEvent.class).get(1);
        assertEquals(ActionType.CONFIRM, event.action);
        assertTrue(event.shortcutAdded && event.consentGiven);
        // The popup is detached, and no other popup sits on top of the root.
        assertNull(popup.getParent());
        assertNull(popup());

        // Dismissed after it was shown: the listener hears of it, and a DISMISS event follows.
        calls.clear();
        tapOutside(show(FacebookPopup.createDescriptor(true, new ConsentListener() {
            @Override public void onConsent(boolean consented) { calls.add("consent " + consented); }
            @Override public void onDismiss() { calls.add("dismiss"); }
        })));
        assertEquals(Arrays.asList("dismiss"), calls);
        // Index 3, because events now hold SHOW, CONFIRM, SHOW and DISMISS, in that order.
        assertEquals(ActionType.DISMISS, posted(PopupEvent.class).get(3).action);
    }

    @Test
    public void facebookWithoutListenerHidesConsent() {
        BasePopupView popup = show(FacebookPopup.createDescriptor(false, null));
        assertEquals(View.GONE, popup.findViewById(R.id.consent).getVisibility());
        click(popup.findViewById(R.id.connect_facebook));
        // add_shortcut was never clicked, so connecting sends no shortcut broadcast.
        assertTrue(shortcutBroadcasts().isEmpty());
        // The SHOW event records that consent was not offered.
        assertFalse(posted(PopupEvent.class).get(0).consentShown);
    }

    @Test
    public void enableSavingsTurnsCompressionAndAdBlockingOn() {
        SettingsManager settings = SettingsProvider.getSettingsManager();
        // Both savings features start off, so the dialog has a reason to appear.
        settings.setBoolean("compression_enabled", false);
        settings.setAdBlocking(false);

        EnableSavingsSlideDialog.showSavingsDialogIfNeeded();
        idle();
        BasePopupView popup = popup();
        // Cancel closes the dialog without enabling either feature.
        click(popup.findViewById(R.id.cancel_button));
        assertNull(popup());
        assertFalse(settings.isCompressionEnabled() || settings.isAdBlockingEnabled());

        // Cancelling does not stop the dialog from being offered again on the next call.
        EnableSavingsSlideDialog.showSavingsDialogIfNeeded();
        idle();
        click(popup().findViewById(R.id.ok_button));
        assertTrue(settings.isCompressionEnabled() && settings.isAdBlockingEnabled());
        assertEquals(activity.getString(R.string.savings_enabled_message), ShadowToast.getTextOfLatestToast());

        // With both features on, the call shows nothing.
        EnableSavingsSlideDialog.showSavingsDialogIfNeeded();
        idle();
        assertNull(popup());
    }

    private PopupDescriptor disableData() {
        return TemporaryDisableDataSettingsPopup.createDescriptor(new DisableDataCallback() {
            @Override public void onContinue() { calls.add("continue"); }
            @Override public void onCancel() { calls.add("cancel"); }
            @Override public void onClosed(ActionType action) { calls.add("closed " + action); }
        });
    }

    @Test
    public void temporaryDisableReportsEachPathOnce() {
        BasePopupView popup = show(disableData());
        View button = popup.findViewById(R.id.disable_data);
        // The first tap skips idling, so the second tap comes before the looper has run; the
        // expected list still holds a single continue.
        button.performClick();
        click(button);
        assertNull(popup.getParent());
        click(show(disableData()).findViewById(R.id.cancel_disable_data));
        tapOutside(show(disableData()));
        // Only the outside tap reaches onClosed, with DISMISSED; the two button paths report
        // through onContinue and onCancel alone.
        assertEquals(Arrays.asList("continue", "cancel", "closed DISMISSED"), calls);
    }

    @Test
    public void popupAskedForWhileAnotherShowsIsCancelled() {
        BasePopupView first = show(disableData());
        // The second request is refused: the first popup stays on top, and the second callback
        // hears onClosed with a null action.
        assertSame(first, show(disableData()));
        assertEquals(Arrays.asList("closed null"), calls);
    }

    @Test
    public void defaultBrowserPopupsPostTheirEventsAndOpenSettings() {
        // A made-up browser registered for http links, so the clear-default popup has a current
        // default to name.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Main";
        browser.activityInfo.nonLocalizedLabel = "Example";
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), browser);

        BasePopupView clear = show(ClearDefaultBrowserPopup.getDescriptor());
        assertEquals("Example", ((TextView) clear.findViewById(R.id.popup_default_browser_clear_text)).getText().toString());
        // Confirming opens the app details screen for that browser, with its package given as a
        // package: URI.
        click(clear.findViewById(R.id.popup_default_browser_clear_set));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        assertEquals("package:org.example.browser", started.getDataString());

        BasePopupView ask = show(DefaultBrowserPopup.getDescriptor());
        // The close button in the bottom part starts no activity.
        click(ask.findViewById(R.id.default_browser_bottom).findViewById(R.id.close_default_popup_button));
        assertNull(shadowOf(activity).getNextStartedActivity());
        ask = show(DefaultBrowserPopup.getDescriptor());
        // On a new popup, the set button in the top part opens the default apps settings.
        click(ask.findViewById(R.id.default_browser_top).findViewById(R.id.set_default_button));
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // The set-always popup's yes button opens the same settings screen and leaves no popup
        // shown.
        click(show(DefaultBrowserSetAlwaysPopup.getDescriptor()).findViewById(R.id.setting_popup_defaultapp_yes));
        assertEquals(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(popup());

        List<String> posted = new ArrayList<>();
        // Each event is flattened to its type and choice, so the whole sequence can be compared at
        // once: a SHOWN followed by one closing choice for each popup.
        for (DefaultBrowserEvent event : posted(DefaultBrowserEvent.class)) posted.add(event.type + " " + event.choice);
        assertEquals(Arrays.asList("ClearDefault SHOWN", "ClearDefault CONFIRMED",
                "AutomaticSetDefault SHOWN", "AutomaticSetDefault CANCELLED",
                "AutomaticSetDefault SHOWN", "AutomaticSetDefault CONFIRMED",
                "SettingsSetDefault SHOWN", "SettingsSetDefault CONFIRMED"), posted);
    }

    @Test
    public void themeToggleSetsThemeAndClosingReportsChange() {
        SettingsManager settings = SettingsProvider.getSettingsManager();
        // Starting from RED makes the switch to BLUE observable.
        settings.setAppTheme(AppTheme.RED);
        BasePopupView popup = show(ThemeChooserPopup.createPopup());
        // Tapping a toggle changes the theme setting at once, not on close.
        click(popup.findViewById(R.id.toggle_blue));
        assertEquals(AppTheme.BLUE, settings.getAppTheme());
        // Only the chosen toggle shows the check image.
        assertNotNull(((android.widget.ImageView) popup.findViewById(R.id.toggle_blue)).getDrawable());
        assertNull(((android.widget.ImageView) popup.findViewById(R.id.toggle_red)).getDrawable());
        // Closing through the background posts a ThemeChangedEvent of type UNCHANGED and stores
        // theme_popup_shown in the GENERAL prefs.
        click(popup.findViewById(R.id.overlay_background));
        assertNull(popup.getParent());
        assertEquals(ThemeChangeType.UNCHANGED, posted(ThemeChangedEvent.class).get(0).type);
        assertTrue(AppCore.getPrefs(PrefsFile.GENERAL).getBoolean("theme_popup_shown", false));

        popup = show(ThemeChooserPopup.createPopup());
        // Here green is tapped and the popup is closed with its close button; afterwards the
        // setting is still BLUE and the event reports CHANGED.
        click(popup.findViewById(R.id.toggle_green));
        click(popup.findViewById(R.id.overlay_close));
        assertEquals(AppTheme.BLUE, settings.getAppTheme());
        assertEquals(ThemeChangeType.CHANGED, posted(ThemeChangedEvent.class).get(1).type);
    }

    @Test
    public void readerModeAndFeedbackChoicesReachTheirListenersOnce() {
        ReaderModeDialogListener listener = new ReaderModeDialogListener() {
            @Override public void onChoice(int choice) { calls.add("choice " + choice); }
            @Override public void onCancelled() { calls.add("cancelled"); }
        };
        BasePopupView dialog = show(DefaultReaderModeDialog.createDescriptor(listener));
        // Again two taps, the first without idling; the expected list records a single choice.
        View second = dialog.findViewById(R.id.reader_mode_second_option);
        second.performClick();
        click(second);
        assertNull(dialog.getParent());
        // Dismissing a second reader-mode dialog from outside reports cancelled.
        tapOutside(show(DefaultReaderModeDialog.createDescriptor(listener)));
        assertEquals(Arrays.asList("choice " + ReaderModeChoice.SECOND_OPTION, "cancelled"), calls);

        List<FeedbackItem> items = new ArrayList<>();
        // Two items, a and b, each recording its own selection.
        for (final String name : new String[] {"a", "b"}) {
            items.add(new FeedbackItem(R.string.theme_check_icon, name, "why " + name) {
                @Override public void onSelected() { calls.add("selected " + name); }
            });
        }
        BasePopupView feedback = show(NegativeFeedbackPopup.createPopup(items));
        ViewGroup rows = feedback.findViewById(R.id.container);
        // Row 1 is item b, whose icon is loaded from the given resource.
        assertNotNull(((android.widget.ImageView) rows.getChildAt(1).findViewById(R.id.feedback_item_icon)).getDrawable());
        // Picking b disables the other row and closes the popup.
        click(rows.getChildAt(1));
        assertFalse(rows.getChildAt(0).isEnabled());
        assertNull(feedback.getParent());
        // calls already held the choice and cancelled entries, so b's selection is at index 2, and
        // a size of 3 proves nothing else was added.
        assertEquals("selected b", calls.get(2));
        assertEquals(3, calls.size());
    }

    @Test
    public void onboardingAndRateDialogLayOutAndDraw() {
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Inflated against the root so it gets layout params, then added by hand instead of
        // through the popup flow.
        OnboardingDialogView dialog = (OnboardingDialogView) activity.getLayoutInflater().inflate(R.layout.onboarding_dialog, root, false);
        root.addView(dialog);
        View logo = dialog.findViewById(R.id.logo);
        // Unbounded width with up to 1000 pixels of height, tall enough for the logo to stay
        // visible.
        dialog.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        assertEquals(View.VISIBLE, logo.getVisibility());
        // The width is capped both by dialog_max_width and by the root width less one edge margin
        // on each side.
        assertEquals(Math.min(activity.getResources().getDimensionPixelSize(R.dimen.dialog_max_width), root.getWidth()
                - 2 * activity.getResources().getDimensionPixelSize(R.dimen.edge_margin)), dialog.getMeasuredWidth());
        assertEquals(activity.getString(R.string.onboarding_cricket_hub_text, activity.getString(R.string.cricket_hub_name)),
                ((TextView) dialog.findViewById(R.id.onboarding_text)).getText().toString());
        // At 300 wide and at most 200 high, the dialog hides the logo.
        dialog.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        assertEquals(View.GONE, logo.getVisibility());
        dialog.layout(0, 0, 300, 200);
        // Drawing into a bitmap of the laid-out size checks that drawing does not throw.
        dialog.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));

        RateDialogContainer rate = new RateDialogContainer(activity);
        // Created in code, so onFinishInflate is called by hand before layout and drawing.
        rate.onFinishInflate();
        root.addView(rate);
        rate.layout(0, 0, 300, 400);
        // Zero marks the burst as not yet started; the first draw records a start time.
        rate.animationStart = 0;
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888));
        rate.draw(canvas);
        assertTrue(rate.animationStart > 0);
        // ten rays and ten stars
        assertEquals(20, shadowOf(canvas).getDescription().split("transformed by", -1).length - 1);
        rate.animationStart -= 2000; // the burst runs on wall-clock time: it began two seconds ago
        rate.draw(canvas);
        // Once the burst's duration has passed, a draw sets animationStart to -1.
        assertEquals(-1L, rate.animationStart);
    }
}
