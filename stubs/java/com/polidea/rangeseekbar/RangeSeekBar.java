/*
 * Stand-in for com.polidea.rangeseekbar.RangeSeekBar, an outside two-thumb range seek bar library
 * that no package registry serves. Own code, written from the app's callers (SliderRow,
 * SlidersFragment): a track with a minimum and a maximum thumb on a 0..getMax() scale. Dragging
 * the thumb nearer to the touch moves it (the minimum never passes the maximum) and reports
 * fromUser = true; setMinLevel and setMaxLevel report fromUser = false.
 */
package com.polidea.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

    public interface OnRangeSeekBarChangeListener {
        void onMinLevelChanged(RangeSeekBar rangeSeekBar, int minLevel, boolean fromUser);

        void onMaxLevelChanged(RangeSeekBar rangeSeekBar, int maxLevel, boolean fromUser);

        void onStartMinTrackingTouch(RangeSeekBar rangeSeekBar);

        void onStopMinTrackingTouch(RangeSeekBar rangeSeekBar);

        void onStartMaxTrackingTouch(RangeSeekBar rangeSeekBar);

        void onStopMaxTrackingTouch(RangeSeekBar rangeSeekBar);
    }

    private static final int MAX = 100;
    private static final int NO_THUMB = 0;
    private static final int MIN_THUMB = 1;
    private static final int MAX_THUMB = 2;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private int minLevel = 0;
    private int maxLevel = MAX;
    private int draggedThumb = NO_THUMB;
    private OnRangeSeekBarChangeListener listener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackPaint.setColor(Color.GRAY);
        trackPaint.setStrokeWidth(3 * density);
        rangePaint.setColor(Color.WHITE);
        rangePaint.setStrokeWidth(3 * density);
    }

    public int getMax() {
        return MAX;
    }

    public void setMinLevel(int level) {
        updateMinLevel(clamp(level, 0, MAX), false);
    }

    public void setMaxLevel(int level) {
        updateMaxLevel(clamp(level, 0, MAX), false);
    }

    /**
     * Colour (ARGB) of the thumbs and of the track between them.
     */
    public void setColorTint(int color) {
        rangePaint.setColor(color);
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = levelToX(minLevel);
        float maxX = levelToX(maxLevel);
        canvas.drawLine(levelToX(0), y, levelToX(MAX), y, trackPaint);
        canvas.drawLine(minX, y, maxX, y, rangePaint);
        canvas.drawCircle(minX, y, thumbRadius, rangePaint);
        canvas.drawCircle(maxX, y, thumbRadius, rangePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                // On a tie (both thumbs at one place) the side of the touch decides.
                float toMin = Math.abs(x - levelToX(minLevel));
                float toMax = Math.abs(x - levelToX(maxLevel));
                if (toMin < toMax || (toMin == toMax && x < levelToX(minLevel))) {
                    draggedThumb = MIN_THUMB;
                    if (listener != null) {
                        listener.onStartMinTrackingTouch(this);
                    }
                } else {
                    draggedThumb = MAX_THUMB;
                    if (listener != null) {
                        listener.onStartMaxTrackingTouch(this);
                    }
                }
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                dragTo(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                dragTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    dragTo(event.getX());
                }
                if (listener != null) {
                    if (draggedThumb == MIN_THUMB) {
                        listener.onStopMinTrackingTouch(this);
                    } else if (draggedThumb == MAX_THUMB) {
                        listener.onStopMaxTrackingTouch(this);
                    }
                }
                draggedThumb = NO_THUMB;
                return true;
        }
        return false;
    }

    private void dragTo(float x) {
        int level = xToLevel(x);
        if (draggedThumb == MIN_THUMB) {
            updateMinLevel(Math.min(level, maxLevel), true);
        } else if (draggedThumb == MAX_THUMB) {
            updateMaxLevel(Math.max(level, minLevel), true);
        }
    }

    /**
     * Like SeekBar, the listener hears only of a level that really changed.
     */
    private void updateMinLevel(int level, boolean fromUser) {
        if (level != minLevel) {
            minLevel = level;
            invalidate();
            if (listener != null) {
                listener.onMinLevelChanged(this, level, fromUser);
            }
        }
    }

    private void updateMaxLevel(int level, boolean fromUser) {
        if (level != maxLevel) {
            maxLevel = level;
            invalidate();
            if (listener != null) {
                listener.onMaxLevelChanged(this, level, fromUser);
            }
        }
    }

    private float levelToX(int level) {
        float start = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        return start + width * level / MAX;
    }

    private int xToLevel(float x) {
        float start = getPaddingLeft() + thumbRadius;
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius;
        if (width <= 0) {
            return 0;
        }
        return clamp(Math.round((x - start) * MAX / width), 0, MAX);
    }

    private static int clamp(int value, int low, int high) {
        return Math.max(low, Math.min(high, value));
    }
}
