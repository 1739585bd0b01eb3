package unnamed;

import android.graphics.Point;
import android.graphics.PointF;
import android.view.View;

/** One star of the rate dialog's burst: where it flies to, and where it is drawn now. */
public class Star {
    public final PointF direction;
    public final Point position = new Point();
    public int rotation;
    public int alpha;

    public Star(View view, float x, float y, byte unused) {
        direction = new PointF(x, y);
    }
}
