/*
 * Draws a circular progress indicator: a light ring sized to the smaller padded side, with a
 * coloured arc over it that starts at the top. The arc's sweep is the stored progress times 360
 * degrees. setProgress clamps the value into 0 to 1 and calls invalidate, which makes onDraw run
 * again. onDraw recomputes the bounds from the current size and padding on each pass, so resizing
 * needs no extra step.
 */
package com.jalraro.holocircularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress bar: a grey ring with an arc of the progress drawn clockwise from the top.
 */
public class HoloCircularProgressBar extends View {

    private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBounds = new RectF();
    private float mProgress;

    public HoloCircularProgressBar(Context context) {
        super(context);
        init();
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // This is 8 dp in pixels, e.g. 24 px on a density-3 screen. Both paints share it so that
        // the arc lies exactly over the ring.
        float strokeWidth = 8 * getResources().getDisplayMetrics().density;
        mBackgroundPaint.setStyle(Paint.Style.STROKE);
        mBackgroundPaint.setStrokeWidth(strokeWidth);
        mBackgroundPaint.setColor(0xFFDDDDDD);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(strokeWidth);
        mProgressPaint.setColor(0xFF00796B);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Subtracting the stroke width keeps the stroke, which is centred on the circle's path,
        // inside the view. For example, a 200 px square with a 24 px stroke gives radius 88, so
        // the outer edge sits at 88 + 12 = 100.
        float radius = (Math.min(width, height) - mBackgroundPaint.getStrokeWidth()) / 2;
        if (radius <= 0) {
            return;
        }
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        mCircleBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        canvas.drawCircle(centerX, centerY, radius, mBackgroundPaint);
        // The -90 degree start puts the arc's origin at the top, and a positive sweep runs
        // clockwise.
        canvas.drawArc(mCircleBounds, -90, 360 * mProgress, false, mProgressPaint);
    }

    /**
     * @return the progress, from 0 to 1
     */
    public float getProgress() {
        return mProgress;
    }

    /**
     * Set the progress and redraw.
     *
     * @param progress the progress from 0 to 1; values outside are clamped
     */
    public void setProgress(float progress) {
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }
}
