/*
 * Turns taps on the button into a tempo and then flashes the button in time with it. Each
 * touch-down goes into clicks, which holds at most the last three taps and is cleared after a long
 * pause. The interval between those taps becomes a BPM value, which updateTempoListeners clamps,
 * stores and reports. dispatchDraw compares the time since lastBlinkMillis with one beat at the
 * stored tempo and switches the background between the two colours.
 */
package com.branera.amplifi.ui.editor.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.branera.amplifi.R;

import java.util.ArrayList;
import java.util.List;

public class BPMButton extends Button {
    public static final int MIN_TEMPO = 30;
    public static final int MAX_TEMPO = 240;
    /**
     * Milliseconds per minute, so BPM = 60000 / beat interval in ms.
     */
    public static final int BPM_MILIS = 60000;
    private float tempo;
    private List<Long> clicks;
    private OnTempoChangedListener tempoChangedListener;
    private long lastBlinkMillis;
    private int tapActiveColor;
    private int tapBackgroundColor;
    private int currentBg;

    public BPMButton(Context context) {
        super(context);
        clicks = new ArrayList<Long>();
        init(context);
    }

    public BPMButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        clicks = new ArrayList<Long>();
        init(context);
    }

    public BPMButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        clicks = new ArrayList<Long>();
        init(context);
    }

    private void init(Context context) {
        tempo = 0;
        tapActiveColor = getResources().getColor(R.color.tap_active);
        tapBackgroundColor = getResources().getColor(R.color.dark_gray);
        lastBlinkMillis = System.currentTimeMillis();
        setText(context.getString(R.string.tap_tempo_button));
        setTextColor(context.getResources().getColor(R.color.white));
        setBackgroundColor(tapBackgroundColor);
    }

    public void updateTempoListeners(float newTempoValue) {
        // Clamps before storing and notifying, so 300 becomes 240 and 12 becomes 30; setTempo
        // below does neither.
        tempo = Math.max(MIN_TEMPO, Math.min(newTempoValue, MAX_TEMPO));
        if (tempoChangedListener != null) {
            tempoChangedListener.onTempoChanged(tempo);
        }
    }

    public float getTempo() {
        return tempo;
    }

    public void setTempo(float tempo) {
        this.tempo = tempo;
    }

    public void setOnTempoChangedListener(OnTempoChangedListener listener) {
        tempoChangedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            long now = System.currentTimeMillis();
            // A gap longer than one beat at MIN_TEMPO starts a new series of taps.
            if (!clicks.isEmpty() && now - clicks.get(clicks.size() - 1) > BPM_MILIS / MIN_TEMPO) {
                clicks.clear();
            }
            clicks.add(now);

            // Build a spike for blink
            lastBlinkMillis = System.currentTimeMillis() - BPM_MILIS;
            currentBg = tapActiveColor;
            setBackgroundColor(currentBg);
            invalidate();
            // Keeps only the three newest taps, so the tempo follows the latest rhythm.
            if (clicks.size() > 3) {
                clicks.remove(0);
            }

            float newBPMValue;
            if (clicks.size() == 2) {
                // Two taps give one interval; taps 500 ms apart give 60000 / 500 = 120 BPM.
                newBPMValue = BPM_MILIS / (float) (clicks.get(1) - clicks.get(0));
                updateTempoListeners(newBPMValue);
            } else if (clicks.size() == 3) {
                // Three taps give the span over two intervals; taps at 0, 520 and 1000 ms give
                // 1000 / 2 = 500 ms, or 120 BPM.
                float avg = (clicks.get(2) - clicks.get(0)) / 2;
                newBPMValue = BPM_MILIS / avg;
                updateTempoListeners(newBPMValue);
            }
        }
        return true;
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {

        long now = System.currentTimeMillis();
        long timeFromLastBlink = now - lastBlinkMillis;
        if (tempo != 0f) {
            float timeToBlink = BPM_MILIS / tempo;

            // When a full beat has passed and the button is at rest, it flashes and restarts the
            // beat timer; at 120 BPM this fires every 500 ms.
            if (timeFromLastBlink > timeToBlink && currentBg == tapBackgroundColor) {
                currentBg = tapActiveColor;
                setBackgroundColor(currentBg);
                lastBlinkMillis = System.currentTimeMillis();
            }
            // Dont change color instantly
            else if (timeFromLastBlink > 20 && currentBg != tapBackgroundColor) {
                currentBg = tapBackgroundColor;
                setBackgroundColor(currentBg);
            }
        }
        super.dispatchDraw(canvas);
        // Requesting another draw after each one keeps the blink check running on every frame.
        invalidate();
    }
}
