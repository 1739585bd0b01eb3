/*
 * Receives whether consent was given, or that it was dismissed.
 */
package unnamed;

public interface ConsentListener {
    void onConsent(boolean consented);

    void onDismiss();
}
