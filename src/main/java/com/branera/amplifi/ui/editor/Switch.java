/*
 * Draws a two-state switch as two equal halves, one labelled with the off text and one with the on
 * text, with a filled thumb rectangle over one half. setChecked moves the thumb to the left half
 * (unchecked) or the right half (checked) and redraws; onMeasure sizes the view to fit two halves
 * of the wider label plus padding.
 */
package com.branera.amplifi.ui.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.branera.amplifi.R;

public class Switch extends CompoundButton {

    /**
     * Default labels; no setter is shown, so they stay as written.
     */
    String onText = "Yes";
    String offText = "No";
    int textColor = Color.WHITE;
    /**
     * Zero until setThumbColor is called; setThumbColor does not invalidate, so the new color
     * shows on the next redraw.
     */
    int thumbColor;
    TextPaint paint = new TextPaint();
    /**
     * Thumb offset in half-widths: 0 covers the left half, 1 the right half.
     */
    float position = 0.0f;

    public Switch(Context context) {
        super(context);
        init();
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Switch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Starts the thumb in the right place for the initial checked state.
        position = isChecked() ? 1.0f : 0.0f;
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTextSize(getContext().getResources().getDimension(R.dimen.switch_text_size));
        // setOnClickListener also marks the view as clickable.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float onWidth = paint.measureText(onText);
        float offWidth = paint.measureText(offText);
        // For example, labels 40 and 30 px wide with padding 5 on each side give a width of 10 +
        // 10 + 80 = 100, and a height of text size plus top and bottom padding.
        float textWidth = 2 * Math.max(offWidth, onWidth);
        setMeasuredDimension((int) (getPaddingLeft() * 2 + getPaddingRight() * 2 + textWidth), (int) (paint.getTextSize() + getPaddingTop() + getPaddingBottom()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float onWidth = paint.measureText(onText) + getPaddingLeft() + getPaddingRight();
        float offWidth = paint.measureText(offText) + getPaddingLeft() + getPaddingRight();
        // Each half is the wider label plus left and right padding; in the example that is 40 + 10
        // = 50, exactly half of the measured 100.
        float availableSpan = Math.max(offWidth, onWidth);

        paint.setColor(thumbColor);
        // With a span of 50 and position 1, the thumb covers x from 50 to 100, the right half.
        canvas.drawRect(position * availableSpan, 0, (position + 1) * availableSpan, getHeight(), paint);
        paint.setColor(textColor);
        float textX = getPaddingLeft() + availableSpan;
        // Subtracting half of (descent + ascent) centers the glyphs on the canvas midline.
        int textY = (int) (canvas.getHeight() / 2 - (paint.descent() + paint.ascent()) / 2);
        canvas.drawText(onText, textX, textY, paint);

        // The off label sits in the left half, moved right by half the gap between the two label
        // widths.
        textX = getPaddingLeft() + (Math.max(offWidth, onWidth) - Math.min(onWidth, offWidth)) / 2;
        canvas.drawText(offText, textX, textY, paint);
    }

    @Override
    public boolean isChecked() {
        return super.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        boolean oldState = isChecked();
        // Unchanged states are ignored, so the thumb is moved and redrawn only on a real toggle.
        if (oldState != checked) {
            super.setChecked(checked);
            position = isChecked() ? 1.0f : 0.0f;
            invalidate();
        }
    }

    public void setThumbColor(int thumb) {
        this.thumbColor = thumb;
    }
}
