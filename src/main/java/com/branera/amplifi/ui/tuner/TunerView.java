package com.branera.amplifi.ui.tuner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.branera.amplifi.R;

/**
 * Draws CENT_STEPS equal segments. The middle one is lighter, and highlighted segments are green
 * at the centre and red elsewhere.
 */
public class TunerView extends View {

    public static final int CENT_STEPS = 11;
    public static final int MIDDLE_SEGMENT_POSITION = 5;

    private Paint lightGreyPaint;
    private Paint darkGreyPaint;
    private Paint greenPaint;
    private Paint redPaint;
    private int stepWidth;
    private int[] highlightSegments = new int[]{};

    public TunerView(Context context) {
        super(context);
        init(context);
    }

    public TunerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TunerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        lightGreyPaint = new Paint();
        lightGreyPaint.setColor(getResources().getColor(R.color.tuner_light_gray));

        darkGreyPaint = new Paint();
        darkGreyPaint.setColor(getResources().getColor(R.color.tuner_dark_gray));

        greenPaint = new Paint();
        greenPaint.setColor(getResources().getColor(R.color.tuner_green));

        redPaint = new Paint();
        redPaint.setColor(getResources().getColor(R.color.tuner_red));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division: a width of 1000 gives a stepWidth of 90, leaving 10 px undrawn at the
        // right.
        stepWidth = w / CENT_STEPS;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        for (int i = 0; i < CENT_STEPS; i++) {
            drawSegment(canvas, i, darkGreyPaint);
        }
        // Drawn over the dark pass so the centre stays marked when nothing is highlighted.
        drawSegment(canvas, MIDDLE_SEGMENT_POSITION, lightGreyPaint);

        for (int highlightSegment : highlightSegments) {
            if (highlightSegment == MIDDLE_SEGMENT_POSITION) {
                drawSegment(canvas, highlightSegment, greenPaint);
            } else {
                drawSegment(canvas, highlightSegment, redPaint);
            }
        }
    }

    private void drawSegment(Canvas canvas, int position, Paint color) {
        // Padding insets both edges of every segment, so the gap between neighbours is paddingLeft
        // plus paddingRight.
        canvas.drawRect(position * stepWidth + getPaddingLeft(), 0, (position + 1) * stepWidth - getPaddingRight(),
                getHeight(), color);
    }

    /**
     * The array is kept by reference, and entries must be 0..10 to land inside the view.
     */
    public void setHighlightSegments(int[] highlightSegments) {
        this.highlightSegments = highlightSegments;
        invalidate();
    }

    public void resetHighlightSegments() {
        this.highlightSegments = new int[]{};
        invalidate();
    }
}
