package unnamed;

/** What the browser's activity hands on to the browser. */
public interface MiniDelegate {
}
