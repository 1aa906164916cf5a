/*
 * Slider row that shows one of two alternate parameters from a GroupSliderValue, chosen by a note
 * toggle button. The mode's ordinal (0 time/speed, 1 note sync) indexes paramViews,
 * paramLayoutDefs and the group's two values, so all three must use that order. init must succeed
 * before anything else runs: it resolves view and layout definitions for both entries, sets up the
 * base row with the current mode, and wires the toggle. Incoming device values update whichever
 * entry matches, and the UI is redrawn only for the visible one.
 */
package com.branera.amplifi.ui.editor.slider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import com.crashlytics.android.Crashlytics;
import com.branera.amplifi.R;
import com.branera.amplifi.device.data.Param;
import com.branera.amplifi.helpers.Utils;
import com.branera.amplifi.line6logic.ModelPanelViewDef;
import com.branera.amplifi.line6logic.ParamImageListType;
import com.branera.amplifi.line6logic.ParamLayoutDefs;
import com.branera.amplifi.line6logic.ParamViewDef;
import com.branera.amplifi.line6logic.SliderType;
import com.branera.amplifi.line6logic.SlidersLogicLib;
import com.branera.amplifi.ui.editor.processor.ProcessorType;
import com.branera.amplifi.ui.editor.slider.logic.ModelParamLayouts;

public class GroupSliderRow extends SliderRow {

    private ToggleButton noteButton;
    public ParamViewDef[] paramViews;

    private GroupSliderMode currentGroupSliderMode;
    private GroupSliderValue currentGroupSliderValue;

    private OnToggleStateChanged onToggleStateChanged;

    /**
     * Declaration order fixes the ordinals used as array indexes, so reordering would swap the two
     * parameters.
     */
    private enum GroupSliderMode {
        TIME_SPEED_MODE, NOTE_SYNC_MODE
    }

    public GroupSliderRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GroupSliderRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GroupSliderRow(Context context) {
        super(context);
    }

    /*
    * paramLayoutDefs hold the layout details for each mode - ranges, images etc.
    *
    * look at method init
    *
    * **/
    public ParamLayoutDefs[] paramLayoutDefs;

    @Override
    public void setupUIWithValue(double paramVal) {
        ProductSpecificSlider slider = (ProductSpecificSlider) findViewById(R.id.slider);
        // Converts the device value into slider units using the current mode's layout definitions.
        double controlVal = ModelParamLayouts.ParamValueToControlValue((float) paramVal, paramLayoutDefs[getCurrentModeOrdinal()]);
        slider.setupUIWithValue(controlVal);
        setValueText(controlVal);
    }

    @Override
    public void updateSliderValue(String paramName, Object paramValue) {

        // Stores the value in every entry with a matching symbolic ID, including the hidden one,
        // so a later mode switch shows the latest value; getValueInProperType keeps the stored
        // type.
        for (SingleSliderValue singleSliderValue : currentGroupSliderValue.groupSliderValues) {
            if (singleSliderValue.getParam().symbolicID.equals(paramName)) {
                singleSliderValue.setValue(singleSliderValue.getValueInProperType(Utils.getValueAsDouble(paramValue)));
            }
        }

        // Only a change to the visible entry redraws the slider.
        if (getCurrentModeSliderValue().getParam().symbolicID.equals(paramName)) {
            updateUIWithValue(getCurrentModeSliderValue().getValueAsDouble());
        }
    }

    /*
    * 1/ get tempo sync toggle state and set UI to default
    * 2/ get paramviews for each group slider
    * 3/ get paramLayoutDefs
    *
    * 3/a if anything is null return as this will crash
    *
    * **/
    public boolean init(GroupSliderValue groupSliderValue) {

        currentGroupSliderValue = groupSliderValue;

        Boolean toggleState = groupSliderValue.isTempoSyncEnabled();
        // An enabled tempo sync starts the row in note-sync mode, index 1.
        currentGroupSliderMode = toggleState ? GroupSliderMode.NOTE_SYNC_MODE : GroupSliderMode.TIME_SPEED_MODE;

        paramViews = new ParamViewDef[2];
        SingleSliderValue[] possibleSingleSliderValues = groupSliderValue.groupSliderValues;
        ModelPanelViewDef modelPanelViewDef;
        SingleSliderValue currentModeSingleSliderValue = possibleSingleSliderValues[getCurrentModeOrdinal()];
        // For each entry, the model's panel definition is found by model ID, and the param view
        // whose symbolic ID matches the entry's param is picked from it.
        for (int j = 0; j < 2; j++) {
            modelPanelViewDef = SlidersLogicLib.GetModelPanelViewDefForModelID(possibleSingleSliderValues[j].getModelId());

            if (modelPanelViewDef == null) {
                // A missing panel definition stops setup, and the caller gets false.
                return false;
            }
            for (int i = 0; i < modelPanelViewDef.getParamViews().length; i++) {
                if (modelPanelViewDef.getParamViews()[i].getSymbolicID().equals(possibleSingleSliderValues[j].getParam().symbolicID)) {
                    paramViews[j] = modelPanelViewDef.getParamViews()[i];
                    break;
                }
            }
        }

        // Layout definitions for both modes are resolved here, so toggling needs no further
        // lookups.
        ParamLayoutDefs paramLayoutDefs1 = SlidersLogicLib.GetParamIDLayoutDefFromParamLayoutType(paramViews[0].getLayoutID());
        ParamLayoutDefs paramLayoutDefs2 = SlidersLogicLib.GetParamIDLayoutDefFromParamLayoutType(paramViews[1].getLayoutID());
        if (paramLayoutDefs1 == null || paramLayoutDefs2 == null) {
            return false;
        }
        paramLayoutDefs = new ParamLayoutDefs[]{paramLayoutDefs1, paramLayoutDefs2};


        Param param = currentModeSingleSliderValue.getParam();
        ProcessorType type = currentModeSingleSliderValue.getProcessorType();
        // The base row is set up with the current mode's param and view definition.
        if (!super.init(param, paramViews[getCurrentModeOrdinal()], type)) {
            return false;
        }
        noteButton = (ToggleButton) findViewById(R.id.noteButton);
        noteButton.setVisibility(VISIBLE);
        // The toggle's checked state mirrors the mode: checked means note sync.
        noteButton.setChecked(currentGroupSliderMode == GroupSliderMode.NOTE_SYNC_MODE);

        Double paramValue = currentModeSingleSliderValue.getValueAsDouble();
        Crashlytics.log(String.format("My value for %s is %f", currentModeSingleSliderValue.getParam().symbolicID, paramValue));

        setupUIWithValue(paramValue);

        findViewById(R.id.noteButton).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new mode is read from the toggle's checked state after the click.
                currentGroupSliderMode = ((ToggleButton) view).isChecked() ? GroupSliderMode.NOTE_SYNC_MODE : GroupSliderMode.TIME_SPEED_MODE;

                SingleSliderValue currentModeSingleSliderValue = getCurrentModeSliderValue();
                switch (currentGroupSliderMode) {
                    case TIME_SPEED_MODE:
                        // The tweak icon is shown in time/speed mode and hidden in note-sync mode,
                        // and only when a tweak is assigned.
                        if (hasTweakAssigned()) {
                            showTweakIcon();
                        }
                        break;
                    case NOTE_SYNC_MODE:
                        if (hasTweakAssigned()) {
                            hideTweakIcon();
                        }
                        break;
                }
                Param param = currentModeSingleSliderValue.getParam();
                ProcessorType type = currentModeSingleSliderValue.getProcessorType();

                // Slider type, label and slider setup are all switched to the new mode's
                // definitions before the value is set, so the conversion uses the new range.
                setSliderType(paramLayoutDefs[getCurrentModeOrdinal()].getParamUIControlType());
                setLabel(param.name);
                slider.init(param, paramLayoutDefs[getCurrentModeOrdinal()], type);
                setupUIWithValue(currentModeSingleSliderValue.getValueAsDouble());
                // The listener receives the checked state, where true means note sync.
                if (onToggleStateChanged != null) {
                    onToggleStateChanged.onToggleStateChanged(((ToggleButton)view).isChecked());
                }

            }
        });

        return true;
    }

    @Override
    protected void setValueText(double controlValue) {
        // Discrete image-valued sliders show an image picked by the display index in place of
        // text.
        if (paramLayoutDefs[getCurrentModeOrdinal()].getParamUIControlType() == SliderType.kDiscreteType_SliderWithImageValue) {
            int imageIdx = (int) ModelParamLayouts.ControlValueToDisplayValue((float) controlValue,
                    paramLayoutDefs[getCurrentModeOrdinal()]);
            if (paramLayoutDefs[getCurrentModeOrdinal()].getParamUISecImageListType() == ParamImageListType.kParamImageListType_CabMic) {
                noteImage.setImageResource(mic[imageIdx]);
            } else if (paramLayoutDefs[getCurrentModeOrdinal()].getParamUISecImageListType() == ParamImageListType.kParamImageListType_Note_Mod) {
                // Mod note images are indexed in reverse; with five notes, index 1 shows note[3].
                noteImage.setImageResource(note[note.length - imageIdx - 1]);
            } else if (paramLayoutDefs[getCurrentModeOrdinal()].getParamUISecImageListType() == ParamImageListType.kParamImageListType_Note_Delay) {
                noteImage.setImageResource(note[imageIdx]);
            }
        } else {
            valueTextView.setText(ModelParamLayouts.ControlValueToDisplayString((float) controlValue,
                    paramLayoutDefs[getCurrentModeOrdinal()]));
        }
    }

    public void setOnToggleStateChanged(OnToggleStateChanged listener) {
        onToggleStateChanged = listener;
    }


    @Override
    protected SingleSliderValue getCurrentModeSliderValue() {
        // Returns the entry for the visible mode, by the same ordinal indexing.
        return currentGroupSliderValue.getSingleSliderValue(getCurrentModeOrdinal());
    }

    private int getCurrentModeOrdinal(){
        return currentGroupSliderMode.ordinal();
    }
}
