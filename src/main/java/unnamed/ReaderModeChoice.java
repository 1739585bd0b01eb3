/*
 * Int codes for the dialog's result: 0 no answer, 1 the first option, 2 the second.
 */
package unnamed;

/** The reader-mode dialog's answers. */
public class ReaderModeChoice {
    public static final int NO_OPTION = 0;
    public static final int FIRST_OPTION = 1;
    public static final int SECOND_OPTION = 2;
}
