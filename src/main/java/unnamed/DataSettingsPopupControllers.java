package unnamed;

/** Makes the controllers of the data settings popups. */
public class DataSettingsPopupControllers {
    public static PopupController create(int layout, PopupLoadListener listener, PopupContainer container) {
        return new PopupController(layout, listener, container);
    }
}
