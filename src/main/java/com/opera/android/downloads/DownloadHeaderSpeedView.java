/*
 * Drives a download speed gauge plus speed and ETA text from speed monitor callbacks. The listener
 * maps each speed onto a piecewise scale of byte-per-second thresholds, keeping the current
 * segment in the shared SpeedScale, and damps large jumps by holding back the first one against
 * the previous direction. Speed and ETA text change only while the download is unfinished, and the
 * side controls are enabled on the first progress report and disabled again on reset. Views are
 * bound in onFinishInflate, which has to run before any callback arrives.
 */
package com.opera.android.downloads;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.opera.android.custom_views.GaugeView;

import java.util.concurrent.TimeUnit;

import unnamed.AppCore;
import unnamed.SpeedFormatter;
import unnamed.SpeedListener;
import unnamed.SpeedMonitor;
import unnamed.SpeedScale;

public class DownloadHeaderSpeedView extends LinearLayout {
    private static final String TAG = DownloadHeaderSpeedView.class.getSimpleName();
    /**
     * ETAs of ten hours or more are shown as an infinity sign instead of a time.
     */
    static final long ETA_LIMIT_MILLIS = TimeUnit.HOURS.toMillis(10);
    public boolean active;
    GaugeView gauge;
    View leftControl;
    /**
     * onReset clears only controlsEnabled; lastGaugeValue, lastDirection and reversalSkipped keep
     * their values across a reset.
     */
    public final SpeedListener listener = new SpeedListener() {
        float lastGaugeValue;
        float lastDirection;
        boolean reversalSkipped;
        boolean controlsEnabled;

        @Override
        public final void onProgress(long bytesPerSecondSpeed, long etaMillis, boolean finished) {
            // Controls are enabled once per reset cycle; the flag avoids calling setEnabled on
            // every report.
            if (!this.controlsEnabled) {
                this.controlsEnabled = true;
                DownloadHeaderSpeedView.this.leftControl.setEnabled(true);
                DownloadHeaderSpeedView.this.rightControl.setEnabled(true);
            }
            SpeedScale scale = DownloadHeaderSpeedView.this.speedScale;
            // Fast path: a speed inside the current segment, both bounds inclusive, keeps
            // currentIndex unchanged.
            boolean inCurrentRange = bytesPerSecondSpeed >= scale.thresholds[scale.currentIndex]
                    && bytesPerSecondSpeed <= scale.thresholds[scale.currentIndex + 1];
            if (!inCurrentRange) {
                // Find the segment holding the speed, clamped to the valid segments
                int index = 0;
                while (index < scale.thresholds.length && scale.thresholds[index] < bytesPerSecondSpeed) {
                    index++;
                }
                // With the thresholds below, 96000 stops the loop at index 3 (128000 is not less),
                // giving segment 2, 64000 to 128000. A speed above 4096000 runs the loop to 7 and
                // lands on the last segment, 5; a speed of 0 or less stops at 0 and gives -1,
                // which is clamped to 0 next.
                index = index < scale.thresholds.length ? index - 1 : scale.thresholds.length - 2;
                scale.currentIndex = index < 0 ? 0 : index;
            }
            long segmentWidth = scale.thresholds[scale.currentIndex + 1] - scale.thresholds[scale.currentIndex];
            // Position is the segment index plus the fraction within it, times stepSize: 96000 in
            // segment 2 gives 32000 / 64000 + 2 = 2.5 steps. Above the top threshold the fraction
            // exceeds 1, so 5000000 gives about 6.29 steps.
            float newGaugeValue = ((float) (bytesPerSecondSpeed - scale.thresholds[scale.currentIndex]) / segmentWidth
                    + scale.currentIndex) * scale.stepSize;
            // When both values are nonzero and differ by at most 6, the gauge and lastGaugeValue
            // stay as they are and only the reversal state is cleared; larger jumps, or a zero on
            // either side, go to the update branch.
            if (newGaugeValue != 0.0f && this.lastGaugeValue != 0.0f && !(Math.abs(newGaugeValue - this.lastGaugeValue) > 6.0f)) {
                this.reversalSkipped = false;
                this.lastDirection = 0.0f;
            } else {
                float signum = Math.signum(newGaugeValue - this.lastGaugeValue);
                // A large jump against the previous direction is skipped once before it is applied
                if (newGaugeValue != 0.0f && this.lastGaugeValue != 0.0f && signum != this.lastDirection && !this.reversalSkipped) {
                    this.reversalSkipped = true;
                } else {
                    this.reversalSkipped = false;
                    // Example: with lastDirection 0, a move from 10 to 20 has signum 1, so it is
                    // held once; if the next large reading is still upward it matches
                    // lastDirection 1 and is applied. A zero on either side is applied at once.
                    this.lastGaugeValue = newGaugeValue;
                    DownloadHeaderSpeedView.this.gauge.setValue(newGaugeValue);
                }
                // Direction is recorded whether or not the value was applied, so the next reading
                // is compared against this one.
                this.lastDirection = signum;
            }
            if (!finished) {
                // A speed of -1 is displayed as zero.
                if (bytesPerSecondSpeed == -1) {
                    bytesPerSecondSpeed = 0;
                }
                DownloadHeaderSpeedView.this.speedText.setText(SpeedFormatter.format(DownloadHeaderSpeedView.this.getContext(), bytesPerSecondSpeed));
                // A zero or negative ETA shows an ellipsis and skips the ETA formatting.
                if (etaMillis <= 0) {
                    DownloadHeaderSpeedView.this.etaText.setText("\u2026");
                    return;
                }
                CharSequence eta;
                if (etaMillis < DownloadHeaderSpeedView.ETA_LIMIT_MILLIS) {
                    // Relative span from now to now plus the ETA, at one-second granularity.
                    eta = DateUtils.getRelativeTimeSpanString(System.currentTimeMillis() + etaMillis, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS, DateUtils.FORMAT_SHOW_TIME);
                } else {
                    eta = DownloadHeaderSpeedView.this.getContext().getResources().getString(R.string.eta_infinity_sign);
                }
                DownloadHeaderSpeedView.this.etaText.setText(eta);
            }
        }

        @Override
        public final void onReset() {
            DownloadHeaderSpeedView.this.gauge.setValue(0.0f);
            DownloadHeaderSpeedView.this.speedText.setText("");
            DownloadHeaderSpeedView.this.etaText.setText("");
            DownloadHeaderSpeedView.this.leftControl.setEnabled(false);
            DownloadHeaderSpeedView.this.rightControl.setEnabled(false);
            this.controlsEnabled = false;
        }

        @Override
        public final boolean isActive() {
            // Returns true regardless of the view's active field.
            return true;
        }
    };
    TextView speedText;
    /**
     * Read from the download manager when the view is constructed.
     */
    public final SpeedMonitor speedMonitor = AppCore.getDownloadManager().speedMonitor;
    TextView etaText;
    /**
     * Seven thresholds give six segments; the search above keeps currentIndex between 0 and 5, so
     * currentIndex + 1 stays in bounds.
     */
    final SpeedScale speedScale = new SpeedScale(new long[]{0L, 32000L, 64000L, 128000L, 256000L, 1024000L, 4096000L});
    View rightControl;

    public DownloadHeaderSpeedView(Context context) {
        this(context, null);
    }

    public DownloadHeaderSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.gauge = (GaugeView) findViewById(R.id.gauge);
        this.speedText = (TextView) findViewById(R.id.speed);
        this.etaText = (TextView) findViewById(R.id.eta);
        this.leftControl = findViewById(R.id.left_control);
        this.rightControl = findViewById(R.id.right_control);
    }
}
