package unnamed;

/** The colors that a URL color table gives a site. */
public class UrlColor {
    public final int[] colors;

    public UrlColor(int[] colors) {
        this.colors = colors;
    }
}
