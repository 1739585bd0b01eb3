/*
 * Hosts an inline news video inside a frame layout. The child with id video_placeholder acts as
 * the placeholder, and any other child acts as the video surface. bindVideo stops the previous
 * video and asks the PlaybackController to play into the surface with internalListener. That
 * listener forwards callbacks to the caller's listener and switches the surface and placeholder
 * according to player state. RELEASED clears the binding, and RETRY replays the current video info
 * on a later frame. onMeasure derives the unconstrained dimension from the aspect ratio, and
 * dispatchTouchEvent turns a consumed touch that stays within touch slop into a click.
 */
package com.opera.android.recommendations.views;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Toast;

import com.opera.android.custom_views.LayoutDirectionFrameLayout;

import unnamed.OptionsProvider;
import unnamed.PlaybackController;
import unnamed.PlayerController;
import unnamed.RequestOptions;
import unnamed.VideoError;
import unnamed.VideoInfo;
import unnamed.VideoInfoSource;
import unnamed.VideoListener;
import unnamed.VideoState;

public class NewsVideoContainerView extends LayoutDirectionFrameLayout {
    private static final String TAG = NewsVideoContainerView.class.getSimpleName();
    /**
     * When set, this takes precedence over the options obtained by casting the context to
     * OptionsProvider, both in bindVideo and on RETRY.
     */
    public RequestOptions requestOptions;
    /**
     * Aspect-ratio terms; a zero term stops onMeasure from deriving the dimension that depends on
     * it.
     */
    private int aspectWidth;
    private int aspectHeight;
    private ViewGroup videoContainer;
    private View placeholderView;

    /**
     * Id last passed to play; RELEASED sets it to null.
     */
    String currentVideoId;
    public PlaybackController playbackController;
    VideoInfoSource videoInfoSource;
    VideoListener listener;
    private float touchSlop;
    private float downX;
    private float downY;
    private boolean moved;
    /**
     * Last overlay state applied, so showPlaceholderButtons runs only when that state changes.
     */
    boolean overlayShown;

    public PlayerController playerController;

    /**
     * Passed on every play call; it forwards each callback to listener when one is set, and only
     * then reacts to the state itself.
     */
    final VideoListener internalListener = new VideoListener() {
        @Override
        public void onEvent(int eventId) {
            if (listener != null) {
                listener.onEvent(eventId);
            }
        }

        @Override
        public void onStateChanged(int playerId, int state, VideoError error) {
            if (listener != null) {
                listener.onStateChanged(playerId, state, error);
            }
            // Local shadow of the field: only ERROR and ENDED set it to true, so any other state,
            // RETRY included, hides the play button again if it was shown.
            boolean overlayShown = false;
            switch (state) {
                case VideoState.IDLE:
                    setVideoVisible(false);
                    break;
                case VideoState.ERROR:
                case VideoState.ENDED:
                    overlayShown = true;
                    setVideoVisible(false);
                    break;
                case VideoState.RETRY:
                    // Acts only while the controller is ready and still holds this view's video
                    // id.
                    if (isCurrentVideo()) {
                        if (videoInfoSource != null) {
                            final VideoInfo info = videoInfoSource.getVideoInfo();
                            if (info != null) {
                                // Posted so that preload and play run after this callback returns.
                                // isCurrentVideo is checked again because the view may be rebound
                                // or released before the runnable runs.
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isCurrentVideo()) {
                                            playbackController.preload(info.id, 0);
                                            currentVideoId = info.id;
                                            RequestOptions requestOptions = NewsVideoContainerView.this.requestOptions != null
                                                    ? NewsVideoContainerView.this.requestOptions
                                                    : ((OptionsProvider) getContext()).getRequestOptions();
                                            playbackController.play(getVideoContainer(), currentVideoId, 0,
                                                    requestOptions, internalListener);
                                            Toast.makeText(getContext(),
                                                    getResources().getString(R.string.switching_quality, info.title),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }
                    }
                    break;
                case VideoState.BUFFERING:
                case VideoState.PLAYING:
                case VideoState.PAUSED:
                case VideoState.READY:
                    setVideoVisible(true);
                    break;
                case VideoState.RELEASED:
                    // The caller's listener has already received RELEASED above, before it is
                    // cleared. With the controller set to null, a later bindVideo always takes the
                    // rebind branch.
                    listener = null;
                    setVideoVisible(false);
                    playbackController = null;
                    currentVideoId = null;
                    videoInfoSource = null;
                    break;
            }
            // Example: ENDED makes the local true while the field is false, so the play button is
            // shown; a following PLAYING makes the local false and hides it.
            if (overlayShown != NewsVideoContainerView.this.overlayShown) {
                showPlaceholderButtons(overlayShown);
                NewsVideoContainerView.this.overlayShown = overlayShown;
            }
        }

        @Override
        public void onFlagChanged(int flags, boolean enabled) {
            if (listener != null) {
                listener.onFlagChanged(flags, enabled);
            }
        }
    };

    public NewsVideoContainerView(Context context) {
        super(context);
        initTouchSlop(context);
    }

    public NewsVideoContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    public NewsVideoContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchSlop(context);
    }

    private void initTouchSlop(Context context) {
        // Density-scaled distance in pixels; a touch that moves farther than this is no longer
        // treated as a click.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (playerController != null) {
            playerController.onConfigChanged();
        }
    }

    public final void setAspectRatio(int width, int height) {
        // Requesting a layout only on a real change avoids a relayout every time the view is
        // bound.
        if (aspectWidth != width || aspectHeight != height) {
            aspectWidth = width;
            aspectHeight = height;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is derived from the width spec after the width may already have been
        // rewritten. Example at 16:9: width EXACTLY 320 with height UNSPECIFIED gives a height of
        // round(320*9/16)=180, EXACTLY. With height AT_MOST 900 and width not exact, the width
        // becomes 1600 and the height is then recomputed from it as 900.
        if (aspectWidth != 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            widthMeasureSpec = scaleMeasureSpec(heightMeasureSpec, aspectWidth, aspectHeight);
        }
        if (aspectHeight != 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = scaleMeasureSpec(widthMeasureSpec, aspectHeight, aspectWidth);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final void bindVideo(PlaybackController controller, String videoId, int latestPlayerState,
                                VideoListener listener, VideoInfoSource videoInfoSource) {
        // Rebinding happens only when the controller or the id differs; the same pair keeps the
        // current playback, listener and info source. A null videoId throws here.
        if (playbackController != controller || !videoId.equals(currentVideoId)) {
            if (playbackController != null && currentVideoId != null) {
                playbackController.stop(currentVideoId);
            }
            currentVideoId = videoId;
            playbackController = controller;
            this.listener = listener;
            this.videoInfoSource = videoInfoSource;
            // Resolved on each bind, so a requestOptions value set later applies to the next play
            // call.
            RequestOptions requestOptions = this.requestOptions != null ? this.requestOptions : ((OptionsProvider) getContext()).getRequestOptions();
            playbackController.play(getVideoContainer(), currentVideoId, latestPlayerState,
                    requestOptions, internalListener);
        }
    }

    /**
     * Stops the bound video but leaves the controller, id and listener fields in place.
     */
    public final void unbind() {
        if (currentVideoId != null && playbackController != null) {
            playbackController.stop(currentVideoId);
        }
    }

    void showPlaceholderButtons(boolean show) {
        // The play button and the still image are always given opposite visibilities: the button
        // shows after ERROR or ENDED, and the image shows otherwise.
        View placeholderView = getPlaceholderView();
        placeholderView.findViewById(R.id.btn_play).setVisibility(show ? VISIBLE : GONE);
        placeholderView.findViewById(R.id.video_placeholder_image).setVisibility(show ? GONE : VISIBLE);
    }

    void setVideoVisible(boolean visible) {
        // Visibility is changed only when it differs from the requested state; the surface and
        // placeholder are always set to opposite visibilities.
        if ((videoContainer.getVisibility() != GONE) != visible) {
            getVideoContainer().setVisibility(visible ? VISIBLE : GONE);
            getPlaceholderView().setVisibility(visible ? GONE : VISIBLE);
        }
    }

    public final ViewGroup getVideoContainer() {
        if (videoContainer == null) {
            findChildViews();
        }
        return videoContainer;
    }

    View getPlaceholderView() {
        if (placeholderView == null) {
            findChildViews();
        }
        return placeholderView;
    }

    private void findChildViews() {
        // Any child whose id is not video_placeholder is cast to ViewGroup and becomes the
        // surface, so with several such children the last one wins.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == R.id.video_placeholder) {
                placeholderView = child;
            } else {
                videoContainer = (ViewGroup) child;
            }
        }
    }

    private static int scaleMeasureSpec(int otherSpec, int ratioWidth, int ratioHeight) {
        // An UNSPECIFIED other spec leaves the size at the raw ratio term, for example 16 px. Both
        // branches return an EXACTLY spec.
        int size = ratioWidth;
        switch (MeasureSpec.getMode(otherSpec)) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                size = Math.round((float) MeasureSpec.getSize(otherSpec) * ratioWidth / ratioHeight);
                break;
        }
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // If the children throw NullPointerException, the event counts as unconsumed and skips the
        // click tracking below.
        boolean consumed = false;
        try {
            consumed = super.dispatchTouchEvent(ev);
        } catch (NullPointerException e) {
            // Ignored; the event is then treated as not consumed
        }
        // Tracking sees only events that some child consumed, since onTouchEvent always returns
        // false and this view never consumes on its own.
        if (consumed) {
            final int action = ev.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    moved = false;
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!moved && checkForMove(ev)) {
                        moved = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // An up event after a down with no movement beyond touch slop counts as a
                    // click, provided the view is clickable.
                    if (!moved && isClickable()) {
                        performClick();
                    }
                    moved = false;
                    break;
            }
        }
        return consumed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    boolean isCurrentVideo() {
        // Compares the bound id with the controller's own videoId field, so the check fails once
        // the controller has moved to another video.
        return playbackController != null && playbackController.isReady() && currentVideoId != null
                && currentVideoId.equals(playbackController.videoId);
    }

    private boolean checkForMove(MotionEvent ev) {
        // Movement beyond touch slop on either axis alone is enough to cancel the click.
        return (Math.abs(downX - ev.getX()) > touchSlop
                || Math.abs(downY - ev.getY()) > touchSlop);
    }
}
