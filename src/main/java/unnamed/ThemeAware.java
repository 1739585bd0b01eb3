package unnamed;

/** A view that re-reads its colours when the app's theme changes. */
public interface ThemeAware {
    void onThemeChanged();
}
