package unnamed;

import com.opera.android.Dimmer;

/** Told when the dimmer over the content changes. */
public interface DimmerListener {
    void onDimmerChanged(Dimmer dimmer);
}
