package unnamed;

/** Where an EventBus subscriber receives its events. */
public enum ThreadMode {
    Posting,
    Main
}
