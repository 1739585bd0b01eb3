/*
 * A camera view that draws its own overlay with shutter, camera-switch and mode buttons and tracks
 * touches on them itself. A button's action runs when the finger lifts inside it. The shutter
 * shows a spinner and full overlay progress, then posts a capture message to the controller's
 * handler with this view as the callback. The result arrives in onImageData, which resets the UI
 * on failure or hands the bytes to photoCallback and finishes. Switching cameras reopens the
 * controller asynchronously, and its callback then releases it, restarts the preview or finishes,
 * depending on the view's lifecycle. overlayState, used by touch and camera-start handling, is set
 * in createOverlay.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.OverlayRenderer;
import unnamed.OverlayButton;
import unnamed.OverlayState;
import unnamed.CameraController;
import unnamed.ModeManager;
import unnamed.PhotoCallback;
import unnamed.CameraCallback;
import unnamed.CameraMessage;

public class PhotoView extends GenericCameraView implements PhotoCallback {
    private OverlayState overlayState;
    /**
     * Found by id in onFinishInflate; shown on shutter press and hidden again when capture fails.
     */
    private Spinner spinner;
    public PhotoCallback photoCallback;
    public boolean enabled;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        this.spinner = findViewById(R.id.spinner);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are neither handled nor consumed while no usable controller is held, including
        // during a reopen, when the field is null.
        if (this.cameraController == null || this.cameraController.released) {
            return false;
        }
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        boolean handled = false;
        // Only visible buttons take part, and each keeps its own tracking and pressed flags.
        for (OverlayButton button : new OverlayButton[]{this.overlayState.shutterButton, this.overlayState.cameraButton, this.overlayState.modeButton}) {
            if (button.visible) {
                boolean inside = button.bounds.contains(x, y);
                // On ACTION_DOWN, tracking starts only for a button under the finger. Later moves
                // update the pressed state, and ACTION_UP or ACTION_CANCEL end tracking.
                if (action == MotionEvent.ACTION_DOWN) {
                    button.tracking = inside;
                }
                if (button.tracking) {
                    boolean upOrCancel = action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP;
                    boolean press = inside && !upOrCancel;
                    if (upOrCancel) {
                        button.tracking = false;
                    }
                    // Work happens only when the pressed flag flips. A press sets it while the
                    // finger is inside, so lifting inside flips it back and triggers the action,
                    // while lifting outside just clears it.
                    if (button.pressed != press) {
                        button.pressed = press;
                        this.overlayState.view.invalidate();
                        if (inside && action == MotionEvent.ACTION_UP) {
                            // Only events that trigger an action report handled; all others return
                            // false.
                            handled = true;
                            if (this.cameraController != null) {
                                switch (button.id) {
                                    case R.id.camera_close:
                                        CameraController controller = this.cameraController;
                                        // Clearing the field first makes touches ignored until
                                        // onCameraOpened stores the new controller.
                                        this.cameraController = null;
                                        CameraController.reopen(controller, new CameraCallback() {
                                            @Override
                                            public final void onCameraOpened(CameraController controller) {
                                                PhotoView.this.cameraController = controller;
                                                // A finishing view releases the new camera, a
                                                // started view refreshes the mode button and
                                                // restarts the preview, and any other state finishes
                                                // the view.
                                                if (PhotoView.this.isFinishing()) {
                                                    PhotoView.this.releaseCamera();
                                                } else if (PhotoView.this.isStarted()) {
                                                    PhotoView.this.refreshModeState();
                                                    PhotoView.this.startPreview();
                                                } else {
                                                    PhotoView.this.finish();
                                                }
                                            }

                                            @Override
                                            public final void onCameraFailed() {
                                                PhotoView.this.finish();
                                            }
                                        });
                                        break;
                                    case R.id.mode_change:
                                        ModeManager modeManager = this.cameraController.modeManager;
                                        // The next mode is taken by current ordinal plus one,
                                        // wrapping: with 3 modes, ordinal 2 selects index 0.
                                        modeManager.setMode(modeManager.modes.get((modeManager.currentMode.ordinal() + 1) % modeManager.modes.size()));
                                        updateModeIcon();
                                        break;
                                    case R.id.shutter_button:
                                        // The first shutter press also hides the hint.
                                        if (this.overlayState.hintVisible) {
                                            this.overlayState.hintVisible = false;
                                            this.overlayState.view.invalidate();
                                        }
                                        this.overlayState.setProgress(1.0f);
                                        this.spinner.setVisibility(View.VISIBLE);
                                        // A controller released in the meantime is released again
                                        // and reported as a failed capture, which resets the
                                        // spinner and progress.
                                        if (this.cameraController.released) {
                                            this.cameraController.release();
                                            onImageData(null, 0);
                                            break;
                                        }
                                        // The message carries this view and the controller, so the
                                        // capture result comes back to onImageData.
                                        CameraController.handler.obtainMessage(5, new CameraMessage(this, this.cameraController)).sendToTarget();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return handled;
    }

    /**
     * Null data means capture failed: the spinner turns invisible and progress resets so the user
     * can shoot again. Non-null data needs photoCallback to be set.
     */
    @Override
    public final void onImageData(byte[] data, int orientation) {
        // Once the view is finishing, results are dropped.
        if (!isFinishing()) {
            if (data == null) {
                this.spinner.setVisibility(View.INVISIBLE);
                this.overlayState.setProgress(0.0f);
                return;
            }
            this.photoCallback.onImageData(data, orientation);
            // A successful image ends the view right after delivering the data.
            finish();
        }
    }

    @Override
    protected final OverlayRenderer createOverlay(Overlay overlay) {
        this.overlayState = new OverlayState(overlay);
        return this.overlayState;
    }

    @Override
    protected final void attachCallback(CameraCallback callback) {
        CameraController.open(callback);
    }

    @Override
    protected final void onCameraStarted() {
        super.onCameraStarted();
        this.overlayState.cameraReady = true;
        this.overlayState.view.invalidate();
        // The switch button shows only when more than one camera exists; the mode button is
        // handled by refreshModeState.
        this.overlayState.cameraButton.visible = CameraController.hasMultipleCameras();
        refreshModeState();
    }

    final void refreshModeState() {
        boolean enabled = this.cameraController.modeManager.hasMultipleModes();
        // An invalidate happens only when visibility changes; a visible button also gets its icon
        // refreshed.
        if (this.overlayState.modeButton.visible != enabled) {
            this.overlayState.modeButton.visible = enabled;
            this.overlayState.view.invalidate();
        }
        if (this.overlayState.modeButton.visible) {
            updateModeIcon();
        }
    }

    private void updateModeIcon() {
        // Icons are indexed by the current mode's ordinal, so modeIcons needs an entry for each
        // mode ordinal.
        this.overlayState.modeIcon = this.overlayState.modeIcons[this.cameraController.modeManager.currentMode.ordinal()];
        this.overlayState.view.invalidate();
    }
}
