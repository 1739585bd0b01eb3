package unnamed;

/** Posted after the splash screen's first draw. */
public class SplashFinishedEvent {
}
