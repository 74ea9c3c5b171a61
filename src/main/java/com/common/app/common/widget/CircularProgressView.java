/*
 * Draws a progress ring: a full circle in the track paint, then an arc from the top sweeping
 * clockwise by the share process of total. Each setter changes a paint or a value and calls
 * postInvalidate, and onDraw reads everything again on each draw, so the setters can be called in
 * any order.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring: the full track in the normal color and, from the top clockwise, the share
 * process / total in the second color.
 */
public class CircularProgressView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    /**
     * Defaults to 100, so process works as a percentage without calling setTotal.
     */
    private int total = 100;
    private int process;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.parseColor("#33FFFFFF"));
        progressPaint.setColor(Color.parseColor("#FF4180"));
        // Sets both stroke widths; it must run after the paints exist, which the field
        // initializers ensure.
        setStroke(4f);
    }

    public void setNormalColor(int color) {
        trackPaint.setColor(color);
        postInvalidate();
    }

    public void setSecondColor(int color) {
        progressPaint.setColor(color);
        postInvalidate();
    }

    /** Ring width in dp. */
    public void setStroke(float dp) {
        // Example: 4 dp on a density 2.0 screen gives 8 px for both paints.
        float px = dp * getResources().getDisplayMetrics().density;
        trackPaint.setStrokeWidth(px);
        progressPaint.setStrokeWidth(px);
        postInvalidate();
    }

    public void setTotal(int total) {
        this.total = total;
        postInvalidate();
    }

    public void setProcess(int process) {
        this.process = process;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centered on the arc path, so insetting by half its width keeps the whole
        // ring inside the padded area.
        float inset = trackPaint.getStrokeWidth() / 2f;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, 0, 360, false, trackPaint);
        // When total or process is zero or negative only the track is drawn, which also avoids
        // dividing by zero.
        if (total > 0 && process > 0) {
            // process is capped at total, so the sweep never passes 360; e.g. 30 of 120 sweeps 90
            // degrees.
            float sweep = 360f * Math.min(process, total) / total;
            // Canvas angles start at 3 o'clock and grow clockwise, so -90 starts the arc at 12
            // o'clock.
            canvas.drawArc(bounds, -90, sweep, false, progressPaint);
        }
    }
}
