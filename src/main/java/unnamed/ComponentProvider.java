package unnamed;

/** Gives the app's components their shared services. */
public interface ComponentProvider {
}
