/*
 * Composite row that inflates a tap-tempo button with a label beside it. It relays the button's
 * tempo changes to the label and to an outside listener. initTempoUI and updateTempoUI set a tempo
 * from code without notifying anyone.
 */
package com.branera.amplifi.ui.editor.slider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branera.amplifi.R;
import com.branera.amplifi.ui.editor.slider.logic.ModelParamLayouts;

public class BPMRow extends FrameLayout{
    private TextView bpmLabelTextView;
    BPMButton bpmButton;
    private OnTempoChangedListener tempoChangedListener;

    public float getTempo() {
        return bpmButton.getTempo();
    }

    public void setOnTempoChangedListener(OnTempoChangedListener listener) {
        tempoChangedListener = listener;
    }

    public BPMRow(Context context) {
        super(context);
        init();
    }

    public BPMRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BPMRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View.inflate(getContext(), R.layout.bpm_row, this);
        bpmButton = (BPMButton) findViewById(R.id.bpmButton);
        bpmLabelTextView = (TextView) findViewById(R.id.label);

        // The row takes over the button's only listener slot, so outside code must listen on the
        // row instead.
        bpmButton.setOnTempoChangedListener(new OnTempoChangedListener() {
            @Override
            public void onTempoChanged(float newTempo) {
                bpmLabelTextView.setText(ModelParamLayouts.Format_TempoBPM(newTempo));
                if (tempoChangedListener != null) {
                    tempoChangedListener.onTempoChanged(newTempo);
                }
            }
        });
        // Before any tempo is set this shows the raw float, such as "0.0 BPM", without the shared
        // formatter.
        bpmLabelTextView.setText(bpmButton.getTempo() + " BPM");
    }

    public void initTempoUI(float tempoValue) {
        // Goes through setTempo, which neither clamps nor notifies, so a value pushed in from code
        // is not reported back out.
        bpmButton.setTempo(tempoValue);
        bpmLabelTextView.setText(ModelParamLayouts.Format_TempoBPM(tempoValue));
    }

    public void updateTempoUI(float tempoValue) {
        initTempoUI(tempoValue);
        invalidate();
    }
}
