package unnamed;

/** Asks the activity to show a slide dialog. */
public class ShowSlideDialogEvent {
    public final PopupDescriptor descriptor;

    public ShowSlideDialogEvent(PopupDescriptor descriptor) {
        this.descriptor = descriptor;
    }
}
