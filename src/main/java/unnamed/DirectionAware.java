package unnamed;

/** A view that lays itself out by the layout direction and tells its children when it changes. */
public interface DirectionAware {
    LayoutDirectionHelper getDirectionHelper();

    /** The nearest direction-aware view at or above this one. */
    DirectionAware asDirectionAware();

    void onDirectionChanged(boolean rtl);
}
