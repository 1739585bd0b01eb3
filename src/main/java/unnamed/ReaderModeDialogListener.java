/*
 * Callback for the reader-mode dialog: either an int choice or a cancellation.
 */
package unnamed;

public interface ReaderModeDialogListener {
    void onChoice(int choice);

    void onCancelled();
}
