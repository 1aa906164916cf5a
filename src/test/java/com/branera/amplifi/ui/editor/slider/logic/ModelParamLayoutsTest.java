/*
 * Robolectric tests of how ModelParamLayouts converts between a parameter's stored value, its
 * slider position and its display text or image index. Each test takes a layout from
 * SlidersLogicLib by its ParamLayoutID and runs values through the conversions in both directions.
 * They check the control type and image list of each layout, the unit text such as %, ms, Hz or
 * Off and On, and that an index survives the trip from parameter value to control value and back.
 */
package com.branera.amplifi.ui.editor.slider.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.branera.amplifi.line6logic.ParamImageListType;
import com.branera.amplifi.line6logic.ParamLayoutDefs;
import com.branera.amplifi.line6logic.ParamLayoutID;
import com.branera.amplifi.line6logic.SliderType;
import com.branera.amplifi.line6logic.SlidersLogicLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Control, parameter and display values of the layouts the models' sliders and the Level screen
 * use, as the slider rows convert them. No model uses an EQ curve.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelParamLayoutsTest {

    private static ParamLayoutDefs layout(ParamLayoutID id) {
        // An id that has no definition fails here with the id as its message, so every test works
        // on a real layout.
        ParamLayoutDefs layout = SlidersLogicLib.GetParamIDLayoutDefFromParamLayoutType(id);
        assertNotNull(id.toString(), layout);
        return layout;
    }

    @Test
    public void unitParamShowsAsPercent() {
        // For a unit parameter the control and parameter values are the same, and the display is a
        // rounded percentage: 0.21 shows 21 %.
        ParamLayoutDefs percent = layout(ParamLayoutID.kID_LAYOUT_SLIDER_PERCENT);
        assertEquals(SliderType.kContinuousType_Slider, percent.getParamUIControlType());
        assertEquals(0.21f, ModelParamLayouts.ParamValueToControlValue(0.21f, percent), 1e-6f);
        assertEquals(0.7f, ModelParamLayouts.ControlValueToParamValue(0.7f, percent), 1e-6f);
        assertEquals("21 %", ModelParamLayouts.ControlValueToDisplayString(0.21f, percent));
        assertEquals("100 %", ModelParamLayouts.ControlValueToDisplayString(1f, percent));
        // a parameter outside 0..1 puts the slider at its end
        assertEquals(1f, ModelParamLayouts.ParamValueToControlValue(1.5f, percent), 0f);
    }

    @Test
    public void timeAndSpeedShowMillisecondsAndHertz() {
        // For time and speed, the value passes through unchanged between control and parameter,
        // and only the display converts it: 0.4 shows 800 ms, and the speed display runs from 0.10
        // Hz at 0 to 10.00 Hz at 1.
        ParamLayoutDefs time = layout(ParamLayoutID.kID_LAYOUT_SLIDER_DELAY_TIME);
        ParamLayoutDefs speed = layout(ParamLayoutID.kID_LAYOUT_SLIDER_MOD_SPEED);
        assertEquals(0.4f, ModelParamLayouts.ControlValueToParamValue(0.4f, time), 1e-6f);
        assertEquals("800 ms", ModelParamLayouts.ControlValueToDisplayString(0.4f, time));
        assertEquals(0.3f, ModelParamLayouts.ParamValueToControlValue(0.3f, speed), 1e-6f);
        assertEquals("0.10 Hz", ModelParamLayouts.ControlValueToDisplayString(0f, speed));
        assertEquals("10.00 Hz", ModelParamLayouts.ControlValueToDisplayString(1f, speed));
    }

    @Test
    public void switchesShowOffAndOn() {
        // All three switch layouts are discrete sliders that show 0 as Off and 1 as On, and keep 1
        // as the parameter value 1.
        for (ParamLayoutID id : new ParamLayoutID[] { ParamLayoutID.kID_LAYOUT_SWITCH_DELAY_TIME_MODE,
                ParamLayoutID.kID_LAYOUT_SWITCH_MOD_SPEED_MODE, ParamLayoutID.kID_LAYOUT_DISCRETESLIDER_EQ_BYPASS }) {
            ParamLayoutDefs layout = layout(id);
            assertEquals(SliderType.kDiscreteType_Slider, layout.getParamUIControlType());
            assertEquals("Off", ModelParamLayouts.ControlValueToDisplayString(0f, layout));
            assertEquals("On", ModelParamLayouts.ControlValueToDisplayString(1f, layout));
            assertEquals(1f, ModelParamLayouts.ControlValueToParamValue(1f, layout), 0f);
        }
    }

    @Test
    public void micIndexPicksOneOfFourMicImages() {
        ParamLayoutDefs mic = layout(ParamLayoutID.kID_LAYOUT_DISCRETESLIDER_CAB_MIC);
        assertEquals(SliderType.kDiscreteType_SliderWithImageValue, mic.getParamUIControlType());
        assertEquals(ParamImageListType.kParamImageListType_CabMic, mic.getParamUISecImageListType());
        // Mic indexes 0 to 3 keep their value from parameter to control to display index, and come
        // back to the same parameter after rounding.
        for (int index = 0; index <= 3; index++) {
            float control = ModelParamLayouts.ParamValueToControlValue(index, mic);
            assertEquals(index, (int) ModelParamLayouts.ControlValueToDisplayValue(control, mic));
            assertEquals(index, Math.round(ModelParamLayouts.ControlValueToParamValue(control, mic)));
        }
    }

    /**
     * The slider rows show note[display] for a delay and note[13 - display] for a mod, so a note
     * sync value means the same note in both.
     */
    @Test
    public void noteSyncIndexPicksTheSameNoteImageForDelayAndMod() {
        ParamLayoutDefs delay = layout(ParamLayoutID.kID_LAYOUT_DISCRETESLIDER_DELAY_NOTE);
        ParamLayoutDefs mod = layout(ParamLayoutID.kID_LAYOUT_DISCRETESLIDER_MOD_NOTE);
        assertEquals(SliderType.kDiscreteType_SliderWithImageValue, delay.getParamUIControlType());
        assertEquals(SliderType.kDiscreteType_SliderWithImageValue, mod.getParamUIControlType());
        assertEquals(ParamImageListType.kParamImageListType_Note_Delay, delay.getParamUISecImageListType());
        assertEquals(ParamImageListType.kParamImageListType_Note_Mod, mod.getParamUISecImageListType());
        // For the mod the display index counts down from 13: note 2 gives display 11, because 13 -
        // 11 = 2, while the delay's display equals the note.
        for (int note = 0; note <= 13; note++) {
            float control = ModelParamLayouts.ParamValueToControlValue(note, delay);
            assertEquals(note, (int) ModelParamLayouts.ControlValueToDisplayValue(control, delay));
            assertEquals(note, Math.round(ModelParamLayouts.ControlValueToParamValue(control, delay)));

            control = ModelParamLayouts.ParamValueToControlValue(note, mod);
            assertEquals(note, 13 - (int) ModelParamLayouts.ControlValueToDisplayValue(control, mod));
            assertEquals(note, Math.round(ModelParamLayouts.ControlValueToParamValue(control, mod)));
        }
    }
}
