package unnamed;

/** A synced device's form factor; the Java side keeps the native numbering. */
public final class FormFactors {
    private FormFactors() {
    }

    public static int fromNative(int formFactor) {
        return formFactor;
    }
}
