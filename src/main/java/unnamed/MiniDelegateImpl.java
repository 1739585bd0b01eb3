package unnamed;

/** The browser's delegate. */
public class MiniDelegateImpl implements MiniDelegate {
}
