package unnamed;

/** A view with a private (selected) drawable state that its parent can set. */
public interface SelectionAware {
    void setExtraState(boolean selected);
}
