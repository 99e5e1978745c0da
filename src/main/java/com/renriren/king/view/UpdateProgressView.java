/*
 * Draws a horizontal bar inside the view's padding. A full-width rounded track is drawn first,
 * then a progress bar of the same height whose width is the stored percent of the track.
 * setProgress clamps its input to 0–100 and calls invalidate only when the clamped value differs
 * from the stored one.
 */
package com.renriren.king.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 更新弹窗里的横向下载进度条，进度为百分比
 */
public class UpdateProgressView extends View {
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Stays within 0..100 once set and starts at 0, so only the track is drawn until a positive
     * progress is set.
     */
    private int mProgress;

    public UpdateProgressView(Context context) {
        this(context, null);
    }

    public UpdateProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpdateProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBgPaint.setColor(Color.parseColor("#EEEEEE"));
        mProgressPaint.setColor(Color.parseColor("#FF5A3C"));
    }

    /**
     * @param percent 0-100, values outside are clamped
     */
    public void setProgress(int percent) {
        int progress = Math.max(0, Math.min(100, percent));
        if (progress != mProgress) {
            mProgress = progress;
            invalidate();
        }
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // The radius is half the bar height, so each end of both bars is a full semicircle.
        float radius = (bottom - top) / 2;
        // mRect is reset to the full track on every draw, because the progress step below narrows
        // mRect.right and the next draw would otherwise start from that narrower rect.
        mRect.set(left, top, right, bottom);
        canvas.drawRoundRect(mRect, radius, radius, mBgPaint);
        if (mProgress > 0) {
            // Example: a track from 10 to 210 at progress 25 gives right = 10 + 200 * 25 / 100f =
            // 60. Dividing by 100f keeps the result fractional instead of truncating it.
            mRect.right = left + (right - left) * mProgress / 100f;
            canvas.drawRoundRect(mRect, radius, radius, mProgressPaint);
        }
    }
}
