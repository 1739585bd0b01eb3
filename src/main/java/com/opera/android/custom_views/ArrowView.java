/*
 * Draws a filled triangle across the whole view, with its two slanted edges stroked, as an arrow
 * pointing up by default or down when not flipped. Styled attributes set the fill, stroke color,
 * stroke width and direction once. updatePoints recomputes the geometry from the current size on
 * each layout, and onDraw paints the fill as vertices and then the edges as lines.
 */
package com.opera.android.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ResourceIds;

public class ArrowView extends View {

    private final Paint paint = new Paint();
    private boolean flipped;
    private float[] trianglePoints;
    float[] linePoints;
    private int[] colors;

    public ArrowView(Context context) {
        super(context);

        init(context, null);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.ArrowView);
        int fillColor = a.getColor(0, 0xFFFFFFFF);
        int strokeColor = a.getColor(1, 0xFF000000);
        float strokeWidth = a.getDimension(2, 1f);
        // Defaults to true, which puts the base on the bottom edge and the tip at the top.
        flipped = a.getBoolean(3, true);
        a.recycle();

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        paint.setAntiAlias(true);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);

        // Six entries match the vertexCount of six that onDraw passes, all one color, so the
        // triangle is filled flat.
        colors = new int[]{fillColor,fillColor,fillColor,fillColor,fillColor,fillColor};

        updatePoints();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        updatePoints();
    }

    private void updatePoints() {
        float w = getWidth();
        float h = getHeight();
        float y1 = flipped ? h : 0;
        float y2 = flipped ? 0 : h;

        // Example for a 20x10 view when flipped: corners (0,10), (10,0), (20,10). Before the first
        // layout both sizes are 0, so the shape is empty.
        trianglePoints = new float[] {
            0, y1,
            w / 2, y2,
            w, y1
        };

        // Two segments, from each base corner to the tip; the base edge itself is not stroked.
        linePoints = new float[] {
            0, y1,
            w / 2, y2,
            w / 2, y2,
            w, y1
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawVertices(Canvas.VertexMode.TRIANGLES,
            trianglePoints.length, trianglePoints, 0,
                null, 0, colors, 0,
            null, 0, 0, paint
        );

        canvas.drawLines(linePoints, paint);
    }
}
