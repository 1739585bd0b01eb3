package unnamed;

/** The owner (the application) of the app's component provider. */
public interface ComponentProviderOwner {
    ComponentProvider getComponentProvider();
}
