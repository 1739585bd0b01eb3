package unnamed;

import android.graphics.Point;
import android.graphics.PointF;

/** One star of the rate dialog's burst: where it flies to, and where it is drawn now. */
public class Star {
    public final PointF direction;
    public final Point position = new Point();
    public int rotation;
    public int alpha;

    public Star(float x, float y) {
        direction = new PointF(x, y);
    }
}
