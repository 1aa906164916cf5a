/*
 * A slider row that inflates its views and looks up a layout definition from the view definition's
 * layout ID. It uses that definition to set up a slider, which then reports changes in two forms:
 * the control value is shown as text and, if a listener is set, converted to a parameter value and
 * passed on. Call init before using the slider or text fields; the listener is read on each
 * change, so it can be set before or after init.
 */
package com.branera.amplifi.ui.editor.slider;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.branera.amplifi.R;
import com.branera.amplifi.device.data.Param;
import com.branera.amplifi.line6logic.ParamLayoutDefs;
import com.branera.amplifi.line6logic.ParamViewDef;
import com.branera.amplifi.line6logic.SlidersLogicLib;
import com.branera.amplifi.ui.editor.processor.ProcessorType;
import com.branera.amplifi.ui.editor.slider.logic.ModelParamLayouts;

public class VolumeSliderRow extends SliderRow {
    public interface VolumeChangeListener {
        void onVolumeChanged(float newVolumeValue);
    }

    /**
     * Null until setVolumeChangeListener is called; while null, a change only updates the value
     * text.
     */
    private VolumeChangeListener volumeChangeListener;

    public VolumeSliderRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VolumeSliderRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumeSliderRow(Context context) {
        super(context);
    }

    /**
     * Views are inflated and bound first, so they exist even when this returns false because no
     * layout definition matches the layout ID; in that case the slider is left unconfigured and no
     * change listener is attached.
     */
    @Override
    public boolean init(final Param param, final ParamViewDef paramViewDef, ProcessorType processorType) {
        inflate(getContext(), R.layout.slider_row, this);

        slider = (ProductSpecificSlider) findViewById(R.id.slider);
        valueTextView = (TextView) findViewById(R.id.tv_slider_value);
        noteImage = (ImageView) findViewById(R.id.noteImage);

        ParamLayoutDefs paramLayoutDef = SlidersLogicLib.GetParamIDLayoutDefFromParamLayoutType(paramViewDef.getLayoutID());
        boolean result;
        if (paramLayoutDef == null) {
            result = false;
        }
        else {
            setSliderType(paramLayoutDef.getParamUIControlType());
            setLabel(param.name);
            slider.init(param, paramLayoutDef, processorType);

            slider.setValueChangeListener(new Slider.ValueChangeListener() {
                @Override
                public void onValueChanged(float v) {
                    setValueText(v);
                    if (volumeChangeListener != null) {
                        // The conversion uses the layout definition held by the slider, read at
                        // each change, and the double result is narrowed to float for the
                        // callback.
                        double paramVal = ModelParamLayouts.ControlValueToParamValue(v, slider.getParamLayoutDef());

                        volumeChangeListener.onVolumeChanged((float) paramVal);
                    }
                }
            });

            result = true;
        }

        return result;
    }

    public void setVolumeChangeListener(VolumeChangeListener volumeChangeListener) {
        this.volumeChangeListener = volumeChangeListener;
    }
}
