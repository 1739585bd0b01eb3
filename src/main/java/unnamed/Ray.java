package unnamed;

/** One ray of the rate dialog's burst; every other ray is narrower. */
public class Ray {
    public final int angle;
    public final float widthScale;

    public Ray(int angle) {
        this.angle = angle;
        this.widthScale = (angle / 36) % 2 == 0 ? 1f : 0.6f;
    }
}
