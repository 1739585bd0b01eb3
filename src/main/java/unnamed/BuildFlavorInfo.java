package unnamed;

/** This build's flavor. */
public class BuildFlavorInfo {
    public static final BuildFlavor flavor = BuildFlavor.RELEASE;
}
