package unnamed;

/** Builds the notifications of Appboy pushes in the app's style. */
public class OperaNotificationFactory {
}
