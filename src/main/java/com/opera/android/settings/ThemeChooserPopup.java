package com.opera.android.settings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.opera.android.R;
import com.opera.android.custom_views.StylingImageButton;
import com.opera.android.custom_views.StylingImageView;

import unnamed.AppCore;
import unnamed.AppTheme;
import unnamed.BasePopupView;
import unnamed.ColorPalette;
import unnamed.DensityUtils;
import unnamed.DrawableLoader;
import unnamed.EventBus;
import unnamed.PopupDescriptor;
import unnamed.PopupState;
import unnamed.PrefsFile;
import unnamed.ResourceUtils;
import unnamed.SettingsProvider;
import unnamed.ThemeChangeType;
import unnamed.ThemeChangedEvent;

/**
 * A simple popup with a row of theme icons and two buttons.
 * Tapping an icon updates the current theme.
 */
public class ThemeChooserPopup extends BasePopupView implements View.OnClickListener {

    /**
     * Written as true when the popup is shown; nothing in this class ever clears it.
     */
    private static final String PREF_THEME_POPUP_SHOWN = "theme_popup_shown";

    /**
     * The theme selected when the popup was created; the close button restores it.
     */
    final AppTheme initialTheme;

    /**
     * Whether the theme was unset when the popup was created.
     */
    private final boolean resetRedOnClear;

    /**
     * Set when the close button restored the initial theme.
     */
    boolean changed;

    public static PopupDescriptor createPopup() {
        return new PopupDescriptor(R.layout.popup_theme_selection);
    }

    public ThemeChooserPopup(Context context) {
        this(context, null, 0);
    }

    public ThemeChooserPopup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both fields are read at construction, before any tap, so they hold the settings as they were
     * when the popup was built.
     */
    public ThemeChooserPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialTheme = SettingsProvider.getSettingsManager().getAppTheme();
        resetRedOnClear = SettingsProvider.getSettingsManager().isAppThemeUnset();
    }

    @Override
    protected final int getAnimationDuration() {
        return getResources().getInteger(R.integer.theme_selection_animation_duration);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Clicking the background dismisses the popup.
        findViewById(R.id.overlay_background).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Taps are ignored unless the popup is fully open, so tapping during the open or
                // close animation never calls hide.
                if (getState() == PopupState.OPEN) hide();
            }
        });
        // The close button restores the initial theme and dismisses the popup.
        findViewById(R.id.overlay_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The check is refreshed before hiding so the mark matches the restored theme
                // while the popup closes.
                if (getState() == PopupState.OPEN) {
                    changed = true;
                    SettingsProvider.getSettingsManager().setAppTheme(initialTheme);
                    updateChecks();
                    hide();
                }
            }
        });
        // Icon tint based on the theme primary color.
        setupOption(R.id.toggle_red, R.color.theme_red_primary, AppTheme.RED);
        setupOption(R.id.toggle_blue, R.color.theme_blue_primary, AppTheme.BLUE);
        setupOption(R.id.toggle_purple, R.color.theme_purple_primary, AppTheme.PURPLE);
        setupOption(R.id.toggle_green, R.color.theme_green_primary, AppTheme.GREEN);
        setupOption(R.id.toggle_hoki, R.color.theme_hoki_primary, AppTheme.HOKI);
        setupOption(R.id.toggle_eclipse, R.color.theme_eclipse_primary, AppTheme.ECLIPSE);
        // Hide the remaining toggles.
        findViewById(R.id.toggle_ice).setVisibility(View.GONE);
        findViewById(R.id.toggle_eospink).setVisibility(View.GONE);
        // This must run after every setupOption call, because updateChecks reads the theme tags
        // those calls set.
        updateChecks();
    }

    /**
     * The tag carries the theme that onClick and updateChecks read back. Every toggle given this
     * listener must also get a tag.
     */
    private void setupOption(int toggleId, int colorId, AppTheme theme) {
        final StylingImageView icon = findViewById(toggleId);
        int fill = ResourceUtils.getColor(getContext(), colorId);
        ColorPalette.applyTint(icon, fill, fill);
        icon.setOnClickListener(this);
        icon.setTag(theme);
    }

    @Override
    protected final void onClose(Runnable animationEndCallback) {
        super.onClose(animationEndCallback);
        // Remember that the popup has been shown.
        markPopupShown();
        // Disable the toggles during the transition.
        ViewGroup group = findViewById(R.id.toggle_group);
        for (int i = 0; i < group.getChildCount(); ++i) {
            group.getChildAt(i).setEnabled(false);
        }
        // Unset the theme again if it was unset before and Red is selected.
        final SettingsManager settings = SettingsProvider.getSettingsManager();
        AppTheme newTheme = settings.getAppTheme();
        // This applies only when no theme was stored at creation. Ending on Red then returns the
        // setting to unset instead of storing Red.
        if (resetRedOnClear && newTheme == AppTheme.RED) {
            settings.setAppTheme(null);
        }
        // Broadcast the result.
        EventBus.post(new ThemeChangedEvent(changed ? ThemeChangeType.CHANGED : ThemeChangeType.UNCHANGED));
    }

    @Override
    public void onClick(View view) {
        AppTheme theme = (AppTheme) view.getTag();
        SettingsProvider.getSettingsManager().setAppTheme(theme);
        updateChecks();
    }

    /**
     * Selects the toggle from the current theme and puts the check on it.
     */
    final void updateChecks() {
        DensityUtils.refresh();

        Drawable check = DrawableLoader.load(getContext(), 2131297465);
        AppTheme theme = SettingsProvider.getSettingsManager().getAppTheme();

        ViewGroup group = findViewById(R.id.toggle_group);
        for (int i = 0; i < group.getChildCount(); ++i) {
            View toggle = group.getChildAt(i);
            // Untagged children are left as they are. A null current theme matches no tag, so
            // every check is cleared.
            AppTheme toggleTheme = (AppTheme) toggle.getTag();
            if (toggleTheme != null) {
                ((StylingImageButton) toggle).setImageDrawable(toggleTheme == theme ? check : null);
            }
        }
    }

    /**
     * It is static so callers can set the flag without a popup. apply() commits the change in the
     * background.
     */
    public static void markPopupShown() {
        AppCore.getPrefs(PrefsFile.GENERAL).edit().putBoolean(PREF_THEME_POPUP_SHOWN, true).apply();
    }
}
