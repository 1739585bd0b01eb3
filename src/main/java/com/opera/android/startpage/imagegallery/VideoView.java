/*
 * Displays video on a TextureView and sizes itself to keep the video's aspect ratio. The
 * MediaPlayer reports the frame size through onVideoSizeChanged, which stores it and requests a
 * new layout. onMeasure then fits that ratio inside the space offered.
 */
package com.opera.android.startpage.imagegallery;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class VideoView extends TextureView implements MediaPlayer.OnVideoSizeChangedListener {

    private int videoWidth;
    private int videoHeight;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWidth > 0 && videoHeight > 0) {
            int evaluatedWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            int evaluatedHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            // When the video is relatively wider than the space, the width is kept and the height
            // is shrunk; otherwise the height is kept. For example, a 1920x1080 video offered
            // 1080x1920 keeps 1080 wide and gets 1080*1080/1920 = 607 high.
            if (((float) videoWidth / videoHeight) >= ((float) evaluatedWidth / evaluatedHeight)) {
                evaluatedHeight = videoHeight * evaluatedWidth / videoWidth;
            } else {
                evaluatedWidth = videoWidth * evaluatedHeight / videoHeight;
            }
            setMeasuredDimension(evaluatedWidth, evaluatedHeight);
        } else {
            // Until both video dimensions are known and nonzero, normal TextureView measurement
            // applies.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
