/*
 * Subclasses fix a row's icon resource, title and subtitle once, as final fields, and define what
 * selecting that row does.
 */
package unnamed;

/** One row of the negative feedback popup. */
public abstract class FeedbackItem {
    public final int iconResId;
    public final String title;
    public final String subtitle;

    public FeedbackItem(int iconResId, String title, String subtitle) {
        this.iconResId = iconResId;
        this.title = title;
        this.subtitle = subtitle;
    }

    public abstract void onSelected();
}
