package unnamed;

/** One ray of the rate dialog's burst; every other ray is narrower. */
public class Ray {
    private final int angle;
    private final float widthScale;

    public Ray(int angle) {
        this.angle = angle;
        this.widthScale = (angle / 36) % 2 == 0 ? 1f : 0.6f;
    }

    public static float getWidthScale(Ray ray) {
        return ray.widthScale;
    }

    public static int getAngle(Ray ray) {
        return ray.angle;
    }
}
