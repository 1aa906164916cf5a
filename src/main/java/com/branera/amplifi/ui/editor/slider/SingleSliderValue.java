package com.branera.amplifi.ui.editor.slider;

import com.branera.amplifi.device.data.Param;
import com.branera.amplifi.helpers.Utils;
import com.branera.amplifi.ui.editor.processor.ProcessorType;
import com.branera.amplifi.ui.editor.processor.ProcessorViewDescription;

/**
 * Holds one slider's value together with the model, param and processor info needed to show it.
 */
public class SingleSliderValue implements SliderValue {
    private Object value;
    private ProcessorViewDescription processorViewDescription;
    private int modelId;
    private Param param;
    private ProcessorType processorType;

    /**
     * Holds value and info needed to view Single slider.
     * Info is about param, processor etc.
     * @param value Actual sliderValue. Can be Long, Float, Boolean
     * @param processorViewDescription Holds UI info about hosting processor
     * @param modelId Holds id of current processor model.
     * @param param Holds info about param assigned to this slider
     * @param processorType Holds info about processor
     */
    public SingleSliderValue(Object value,
                        ProcessorViewDescription processorViewDescription,
                        int modelId,
                        Param param,
                        ProcessorType processorType) {
        this.value = value;
        this.processorViewDescription = processorViewDescription;
        this.modelId = modelId;
        this.param = param;
        this.processorType = processorType;
    }

    public String getProcessorNameId() {
        return processorViewDescription.getProcessorNameId();
    }

    public int getModelId() {
        return modelId;
    }

    public Param getParam() {
        return param;
    }

    /**
     * Boxes a double into the stored value's type. For a Long, 2.6 becomes 3. A Boolean is true
     * only when the value rounds to 1. Any other stored type gives null.
     */
    public Object getValueInProperType(double newValue) {
        return value instanceof Long ? new Long((int)Math.round(newValue))
                : (value instanceof Float ? new Float((float)newValue)
                : (value instanceof Boolean ? new Boolean(Math.round(newValue) == 1)
                : null));
    }

    public Double getValueAsDouble() {
        return Utils.getValueAsDouble(value);
    }

    public ProcessorType getProcessorType() {
        return processorType;
    }

    /**
     * Replaces the value with no type check. Pass it through getValueInProperType first to keep
     * the type.
     */
    public void setValue(Object value) {
        this.value = value;
    }
}
