/*
 * Converts an audio parameter between three forms: a control (slider) value, a parameter or DSP
 * value, and a display value, which is then formatted as text. ControlValueToDisplayString chains
 * ControlValueToDisplayValue, which picks a curve from the layout's display curve function, with
 * DisplayValueToString, which picks a formatter from the layout's format type.
 * ControlValueToParamValue and ParamValueToControlValue form an inverse pair chosen by the param
 * curve function. The four EQ frequency curves go through the two-segment XTEQFreqDSPCurve with a
 * per-band constant, and every other curve uses the clamped L6LinearCurve. The only shared state
 * is the static breakpoint tables and band constants, which the shown code only reads.
 */
package com.branera.amplifi.ui.editor.slider.logic;

import com.branera.amplifi.line6logic.ParamDisplayFormatType;
import com.branera.amplifi.line6logic.ParamLayoutDefs;

/**
 * Every member is static and no field is written here, so each conversion depends only on its
 * arguments and the ParamLayoutDefs passed in.
 */
public class ModelParamLayouts {

    /**
     * Nine ascending breakpoints read by XTEQFreqDisplayCurve, which splits a 0..1 position into
     * eight equal segments whose ends are consecutive entries; this table steps evenly by 80.
     */
    static float lo_shelf_eq_table[] = { 50.f, 130.f, 210.f, 290.f, 370.f,
            450.f, 530.f, 610.f, 690.f };
    /**
     * Same nine-entry layout, with steps that widen from 80 to 800 and then to 1600 toward the
     * top.
     */
    static float lo_mid_eq_table[] = { 50.f, 130.f, 290.f, 450.f, 1250.f,
            2050.f, 2850.f, 4450.f, 6050.f };
    /**
     * After the first two steps of 800, every step is 1600.
     */
    static float hi_mid_eq_table[] = { 100.f, 900.f, 1700.f, 3300.f, 4900.f,
            6500.f, 8100.f, 9700.f, 11300.f };
    /**
     * Steps double from 400 to 800 to 1600 across the range.
     */
    static float hi_shelf_eq_table[] = { 500.f, 900.f, 1300.f, 2100.f, 2900.f,
            4500.f, 6100.f, 7700.f, 9300.f };

    /**
     * Each band's k for XTEQFreqDSPCurve: going toward the DSP side, the knee's output sits at
     * this fraction of the output range; going back, the knee's input sits at this fraction of the
     * input range, so one constant keeps both directions inverse.
     */
    static float kLoShelfEQScale = 0.312674f;
    static float kLoMidEQScale = 0.398429f;
    static float kHiMidEQScale = 0.172006f;
    static float kHiShelfEQScale = 0.586351f;

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  Number-to-string display formatters
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    static String Format_RoundedInt(double fltVal){
        // Adds 0.5 away from zero before the int cast, which truncates toward zero, so halves
        // round away from zero: 2.5 gives "3", -2.5 gives "-3", -2.4 gives "-2".
        return ""+(int)(fltVal+(fltVal < 0 ? -.5 : .5));
    }

    static String Format_Percent(double fltVal){
        // Rounds as Format_RoundedInt does, then appends the unit, so 49.6 becomes "50 %"; the dB
        // and ms formatters below follow the same pattern.
        return (int)(fltVal+(fltVal < 0 ? -.5 : .5)) + " %";
    }

    static String Format_dB(double fltVal){
        return (int)(fltVal+(fltVal < 0 ? -.5 : .5)) + " dB";
    }

    static String Format_dB_Float(float fltVal){
        // Keeps one decimal instead of rounding to an integer; String.format without a Locale uses
        // the default locale, so the decimal separator can vary by device.
        return String.format("%.1f dB", fltVal);
    }

   static String Format_DelayTime(double fltVal){
        return (int)(fltVal+(fltVal < 0 ? -.5 : .5)) + " ms";
    }

    static String Format_ModHz(double fltVal){
            // Two decimals, so 0.125 shows with at most two fractional digits instead of being
            // rounded to an integer.
            return String.format("%.2f Hz", fltVal);
    }

    static String Format_Speed_SlowFast(double fltVal){
        // The split is exactly at 0.5: 0.49 shows "Slow" and 0.5 shows "Fast".
        return (fltVal < 0.5)  ? "Slow" : "Fast";
    }

    static String Format_EqGain(double fltVal){
        // Values strictly between -0.05 and 0.05 would print as "0.0" or "-0.0" with one decimal;
        // snapping them to zero makes both show "0.0 dB".
        if ((fltVal > -0.05) && (fltVal < 0.05)) {
            fltVal = 0.0;
        }
        return String.format("%.1f dB", fltVal);
    }

    static String Format_EqHz(double fltVal){
        // From 1000 upward the value is shown in kHz with one decimal, so 9300 becomes "9.3 kHz";
        // below that it is rounded to whole units, so 529.6 becomes "530 Hz".
        if(fltVal >= 1000){
            return String.format("%.1f kHz", fltVal/1000.0);
        } else {
            return String.format("%d Hz", (int)(fltVal + .5));
        }
    }

    static String Format_EqQ(double fltVal){
        return String.format("%.1f", fltVal);
    }

    static String Format_HeadsValues(double fltVal){
        // The index is the value plus 0.5 truncated, so 3.4 picks entry 3 and 3.5 picks entry 4;
        // an index at or past the count returns null, which DisplayValueToString hands on to its
        // caller.
        String [] discreteStrs = { "12--", "1-3-", "1--4", "-23-", "123-", "12-4", "1-34", "-234", "1234"};
        int numDiscreteStrs = 9;
        int index =  ((int)(fltVal + .5));
        if(index < numDiscreteStrs) return discreteStrs[index];
        return null;
    }

    static String Format_BitsValues(double fltVal){
        // Same lookup rule as the table above, over nine labels.
        String [] discreteStrs = {"12", "11", "10", "9", "8", "7", "6", "5", "4"};
        int numDiscreteStrs = 9;
        int index =  ((int)(fltVal + .5));
        if(index < numDiscreteStrs) return discreteStrs[index];
        return null;
    }

    static String Format_WaveValues(double fltVal){
        // Only eight labels here, so index 8, which the nine-entry tables accept, already returns
        // null.
        String [] discreteStrs = { "Wave 1", "Wave 2", "Wave 3", "Wave 4", "Wave 5", "Wave 6", "Wave 7", "Wave 8"};
        int numDiscreteStrs = 8;
        int index =  ((int)(fltVal + .5));
        if(index < numDiscreteStrs) return discreteStrs[index];
        return null;
    }

    static String Format_IntervalValues1(double fltVal){
        // Nine labels with "unison" at index 4, looked up by the same rule.
        String [] discreteStrs = {"-1 oct", "-maj6th", "-min6th", "-4th", "unison", "min3rd", "maj3rd", "5th", "1oct"};
        int numDiscreteStrs = 9;
        int index =  ((int)(fltVal + .5));
        if(index < numDiscreteStrs) return discreteStrs[index];
        return null;
    }

    static String Format_IntervalValues2(double fltVal){
        // Same layout as the previous interval table, with "unison" at index 4 and different
        // labels on either side.
        String [] discreteStrs = {"-1 oct", "-5th", "-4th", "-maj2nd", "unison", "4th", "5th", "min7th", "1oct"};
        int numDiscreteStrs = 9;
        int index =  ((int)(fltVal + .5));
        if(index < numDiscreteStrs) return discreteStrs[index];
        return null;
    }

    public static String Format_TempoBPM(double fltVal){
        // One decimal, with no integer rounding.
        return String.format("%.1f BPM", fltVal);
    }

    public static String Format_MagVsModel(float fltVal){
        // Only an exact 0 picks the first label; any other value, even 0.4, picks the second.
        return (fltVal == 0) ? "Magnetic" : "Model";
    }

    static String Format_GlobalEQBypass(float fltVal){
        // Exact zero test again: 0 shows "Off", anything else "On".
        return (fltVal == 0) ? "Off" : "On";
    }

    static String Format_GlobalEQGuitarOnly(float fltVal){
        return (fltVal == 0) ? "All Signals" : "Only Guitar Signal";
    }

    public static String Format_VariaxSetting(float fltVal){
        // Same two labels and zero test as Format_VariaxTuningMode just below; the two differ only
        // in which format type selects them.
        return (fltVal == 0) ? "Variax" : "Firehawk";
    }

    static String Format_VariaxTuningMode(float fltVal){
        return (fltVal == 0) ? "Variax" : "Firehawk";
    }

    static String Format_VariaxSemitoneValues(float fltVal){
        // Twenty-five labels with "0" at index 12, so the shown offset is the index minus 12: 14.6
        // rounds to index 15 and shows "+3"; an index of 25 or more gives "???" instead of null.
        String [] discreteStrs = {"-12", "-11", "-10", "-9", "-8", "-7", "-6", "-5",
                                  "-4", "-3", "-2", "-1", "0", "+1", "+2", "+3", "+4", "+5", "+6", "+7",
                                  "+8", "+9", "+10", "+11", "+12"};
        int index =  ((int)(fltVal + .5f));
        if(index < discreteStrs.length) return discreteStrs[index];
        return "???";
    }

    static String Format_VariaxSemitoneValuesStringE(float fltVal){
        // Indexed like the plain semitone table, but each label also names the note reached by
        // shifting E by that offset: 12 shows "0 (E)" and 19 shows "+7 (B)".
        String [] discreteStrs = {"-12 (E)", "-11 (F)", "-10 (F#)", "-9 (G)", "-8 (G#)", "-7 (A)", "-6 (A#)", "-5 (B)",
                "-4 (C)", "-3 (C#)", "-2 (D)", "-1 (D#)", "0 (E)", "+1 (F)", "+2 (F#)", "+3 (G)", "+4 (G#)", "+5 (A)", "+6 (A#)", "+7 (B)",
                "+8 (C)", "+9 (C#)", "+10 (D)", "+11 (D#)", "+12 (E)"};
        int index =  ((int)(fltVal + .5f));
        if(index < discreteStrs.length) return discreteStrs[index];
        return "???";
    }

    static String Format_VariaxSemitoneValuesStringB(float fltVal){
        // Same layout, with B as the note at offset 0.
        String [] discreteStrs = {"-12 (B)", "-11 (C)", "-10 (C#)", "-9 (D)", "-8 (D#)", "-7 (E)", "-6 (F)", "-5 (F#)",
                "-4 (G)", "-3 (G#)", "-2 (A)", "-1 (A#)", "0 (B)", "+1 (C)", "+2 (C#)", "+3 (D)", "+4 (D#)", "+5 (E)", "+6 (F)", "+7 (F#)",
                "+8 (G)", "+9 (G#)", "+10 (A)", "+11 (A#)", "+12 (B)"};
        int index =  ((int)(fltVal + .5f));
        if(index < discreteStrs.length) return discreteStrs[index];
        return "???";
    }

    static String Format_VariaxSemitoneValuesStringG(float fltVal){
        // Same layout, with G as the note at offset 0.
        String [] discreteStrs = {"-12 (G)", "-11 (G#)", "-10 (A)", "-9 (A#)", "-8 (B)", "-7 (C)", "-6 (C#)", "-5 (D)",
                "-4 (D#)", "-3 (E)", "-2 (F)", "-1 (F#)", "0 (G)", "+1 (G#)", "+2 (A)", "+3 (A#)", "+4 (B)", "+5 (C)", "+6 (C#)", "+7 (D)",
                "+8 (D#)", "+9 (E)", "+10 (F)", "+11 (F#)", "+12 (G)"};
        int index =  ((int)(fltVal + .5f));
        if(index < discreteStrs.length) return discreteStrs[index];
        return "???";
    }

    static String Format_VariaxSemitoneValuesStringD(float fltVal){
        // Same layout, with D as the note at offset 0.
        String [] discreteStrs = {"-12 (D)", "-11 (D#)", "-10 (E)", "-9 (F)", "-8 (F#)", "-7 (G)", "-6 (G#)", "-5 (A)",
                "-4 (A#)", "-3 (B)", "-2 (C)", "-1 (C#)", "0 (D)", "+1 (D#)", "+2 (E)", "+3 (F)", "+4 (F#)", "+5 (G)", "+6 (G#)", "+7 (A)",
                "+8 (A#)", "+9 (B)", "+10 (C)", "+11 (C#)", "+12 (D)"};
        int index =  ((int)(fltVal + .5f));
        if(index < discreteStrs.length) return discreteStrs[index];
        return "???";
    }

    static String Format_VariaxSemitoneValuesStringA(float fltVal){
        // Same layout, with A as the note at offset 0.
        String [] discreteStrs = {"-12 (A)", "-11 (A#)", "-10 (B)", "-9 (C)", "-8 (C#)", "-7 (D)", "-6 (D#)", "-5 (E)",
                "-4 (F)", "-3 (F#)", "-2 (G)", "-1 (G#)", "0 (A)", "+1 (A#)", "+2 (B)", "+3 (C)", "+4 (C#)", "+5 (D)", "+6 (D#)", "+7 (E)",
                "+8 (F)", "+9 (F#)", "+10 (G)", "+11 (G#)", "+12 (A)"};
        int index =  ((int)(fltVal + .5f));
        if(index < discreteStrs.length) return discreteStrs[index];
        return "???";
    }

    // TODO, verify these labels
    static String Format_VariaxModel(float fltVal){
        // Rounds halves away from zero before the value picks a label group.
        int intValue = (int)(fltVal + (fltVal < 0 ? -.5f : .5f));

        //  Each model has five variants, numbered in descending order within its group
        int divisor = 5;
        // Simplifies to 5 minus the remainder, so the first value of each group of five shows 5
        // and the last shows 1: 7 leaves remainder 2 and shows 3.
        int displayNumber = divisor - (intValue % divisor + 1) + 1;

        String result = "";


        // Twelve groups of five cover 0 to 59; any other value, negative ones included, falls
        // through and leaves the empty string.
        switch (intValue) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                result = String.format("Custom 1-%d", displayNumber);
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                result = String.format("T-Model %d", displayNumber);
                break;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                result = String.format("Spank %d", displayNumber);
                break;
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
                result = String.format("Lester %d", displayNumber);
                break;
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                result = String.format("Special %d", displayNumber);
                break;
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                result = String.format("R-Billy %d", displayNumber);
                break;
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                result = String.format("Chime %d", displayNumber);
                break;
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                result = String.format("Semi %d", displayNumber);
                break;
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
                result = String.format("Jazzbox %d", displayNumber);
                break;
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                result = String.format("Acoustic %d", displayNumber);
                break;
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
                result = String.format("Reso %d", displayNumber);
                break;
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
                result = String.format("Custom 2-%d", displayNumber);
                break;
        } // switch

        return result;
    }


    static String Format_ParticleVerbCondition(float fltVal){
        String result = "";

        // Rounds halves away from zero; only 0, 1 and 2 have labels, and any other value returns
        // the empty string.
        switch ((int)(fltVal + (fltVal < 0 ? -.5f : .5f))) {
            case 0:
                result = "Stable";
                break;
            case 1:
                result = "Critical";
                break;
            case 2:
                result = "Hazard";
                break;
        } // switch

        return result;
    }
    
    
    static String Format_SmartHarmonyKey(float fltVal){
        String result = "";
        
        // Twelve labels for 0 to 11, starting at A and rising one semitone per step; other values
        // return "".
        switch ((int)(fltVal + (fltVal < 0 ? -.5f : .5f))) {
            case 0:
                result = "A";
                break;
            case 1:
                result = "A#";
                break;
            case 2:
                result = "B";
                break;
            case 3:
                result = "C";
                break;
            case 4:
                result = "C#";
                break;
            case 5:
                result = "D";
                break;
            case 6:
                result = "D#";
                break;
            case 7:
                result = "E";
                break;
            case 8:
                result = "F";
                break;
            case 9:
                result = "F#";
                break;
            case 10:
                result = "G";
                break;
            case 11:
                result = "G#";
                break;
        } // switch
        
        return result;
    }
    
    static String Format_SmartHarmonyShift(float fltVal){
        String result = "";
        
        // Covers -8 to 8 with "Unison" at 0; away-from-zero rounding matters on the negative side,
        // where -2.5 becomes -3, "Fourth Down".
        switch ((int)(fltVal + (fltVal < 0 ? -.5f : .5f))) {
            case -8:
                result = "Ninth Down";
                break;
            case -7:
                result = "Eighth Down";
                break;
            case -6:
                result = "Seventh Down";
                break;
            case -5:
                result = "Sixth Down";
                break;
            case -4:
                result = "Fifth Down";
                break;
            case -3:
                result = "Fourth Down";
                break;
            case -2:
                result = "Third Down";
                break;
            case -1:
                result = "Second Down";
                break;
            case 0:
                result = "Unison";
                break;
            case 1:
                result = "Second Up";
                break;
            case 2:
                result = "Third Up";
                break;
            case 3:
                result = "Fourth Up";
                break;
            case 4:
                result = "Fifth Up";
                break;
            case 5:
                result = "Sixth Up";
                break;
            case 6:
                result = "Seventh Up";
                break;
            case 7:
                result = "Eighth Up";
                break;
            case 8:
                result = "Ninth Up";
                break;
        } // switch
        
        return result;
    }
    
    static String Format_SmartHarmonyScale(float fltVal){
        String result = "";
        
        // Eight labels for 0 to 7; other values return "".
        switch ((int)(fltVal + (fltVal < 0 ? -.5f : .5f))) {
            case 0:
                result = "Diatonic Major";
                break;
            case 1:
                result = "Natural Minor";
                break;
            case 2:
                result = "Pentatonic Major";
                break;
            case 3:
                result = "Pentatonic Minor";
                break;
            case 4:
                result = "Harmonic Minor";
                break;
            case 5:
                result = "Melodic Minor";
                break;
            case 6:
                result = "Whole Tone";
                break;
            case 7:
                result = "Whole Diminished";
                break;
        } // switch
        
        return result;
    }

    static String Format_Firehawk1500SpeakerMode(float fltVal){
        String result = "";

        // Three labels for 0 to 2; other values return "".
        switch ((int)(fltVal + (fltVal < 0 ? -.5f : .5f))) {
            case 0:
                result = "Wall";
                break;
            case 1:
                result = "Floor";
                break;
            case 2:
                result = "Free Field";
                break;
        } // switch

        return result;
    }

    static String Format_Firehawk1500LogicalWidth(float fltVal){
        String result = "";

        // Three labels for 0 to 2; other values return "".
        switch ((int)(fltVal + (fltVal < 0 ? -.5f : .5f))) {
            case 0:
                result = "Mono";
                break;
            case 1:
                result = "Stereo";
                break;
            case 2:
                result = "Stereo Wide";
                break;
        } // switch

        return result;
    }

    static String DisplayValueToString(double displayVal, ParamDisplayFormatType formatFunctionType){
        String str;

        // Selects a formatter by format type; formatters that take a float get the double narrowed
        // by a cast, which keeps only about seven significant digits.
        switch (formatFunctionType){

            case kParamDisplayFormat_Percent:
               str =  Format_Percent (displayVal);
               break;

            case kParamDisplayFormat_dB:
               str =  Format_dB (displayVal);
               break;

            case kParamDisplayFormat_dB_Float:
                str =  Format_dB_Float ((float)displayVal);
                break;

            case kParamDisplayFormat_DelayTime:
               str =  Format_DelayTime (displayVal);
               break;

            case kParamDisplayFormat_ModHz:
               str =  Format_ModHz (displayVal);
               break;

            case kParamDisplayFormat_SlowFastSpeed:
               str =  Format_Speed_SlowFast (displayVal);
               break;

            case kParamDisplayFormat_EqGain:
               str =  Format_EqGain (displayVal);
               break;

            case kParamDisplayFormat_EqHz:
               str =  Format_EqHz(displayVal);
               break;

            case kParamDisplayFormat_EqQ:
               str =  Format_EqQ (displayVal);
               break;

            case kParamDisplayFormat_HeadsValues:
               str =  Format_HeadsValues (displayVal);
               break;

            case kParamDisplayFormat_BitsValues:
               str =  Format_BitsValues (displayVal);
               break;

            case kParamDisplayFormat_Wave:
               str =  Format_WaveValues (displayVal);
               break;

            case kParamDisplayFormat_Interval1:
               str =  Format_IntervalValues1 (displayVal);
               break;

            case kParamDisplayFormat_Interval2:
               str =  Format_IntervalValues2 (displayVal);
               break;

            case kParamDisplayFormat_TempoBPM:
               str =  Format_TempoBPM (displayVal);
               break;

            case kParamDisplayFormat_MagVsModel:
                str =  Format_MagVsModel ((float)displayVal);
                break;

            case kParamDisplayFormat_VariaxSetting:
                str =  Format_VariaxSetting ((float)displayVal);
                break;

            case kParamDisplayFormat_GlobalEQBypass:
                str =  Format_GlobalEQBypass ((float)displayVal);
                break;

            case kParamDisplayFormat_GlobalEQGuitarOnly:
                str =  Format_GlobalEQGuitarOnly ((float)displayVal);
                break;

            case kParamDisplayFormat_VariaxTuningMode:
               str =  Format_VariaxTuningMode ((float)displayVal);
               break;

            case kParamDisplayFormat_VariaxModel:
                str = Format_VariaxModel((float)displayVal);
                break;


            case kParamDisplayFormat_VariaxSemitoneValues:
                str = Format_VariaxSemitoneValues((float)displayVal);
                break;

            case kParamDisplayFormat_VariaxSemitoneValuesStringE:
                str = Format_VariaxSemitoneValuesStringE((float) displayVal);
                break;

            case kParamDisplayFormat_VariaxSemitoneValuesStringB:
                str = Format_VariaxSemitoneValuesStringB((float) displayVal);
                break;

            case kParamDisplayFormat_VariaxSemitoneValuesStringG:
                str = Format_VariaxSemitoneValuesStringG((float) displayVal);
                break;

            case kParamDisplayFormat_VariaxSemitoneValuesStringD:
                str = Format_VariaxSemitoneValuesStringD((float) displayVal);
                break;

            case kParamDisplayFormat_VariaxSemitoneValuesStringA:
                str = Format_VariaxSemitoneValuesStringA((float) displayVal);
                break;

            case kParamDisplayFormat_ParticleVerbCondition:
                str = Format_ParticleVerbCondition((float)displayVal);
                break;
                
            case kParamDisplayFormat_SmartHarmony_Key:
                str = Format_SmartHarmonyKey((float)displayVal);
                break;
                
            case kParamDisplayFormat_SmartHarmony_Shift:
                str = Format_SmartHarmonyShift((float)displayVal);
                break;
                
            case kParamDisplayFormat_SmartHarmony_Scale:
                str = Format_SmartHarmonyScale((float)displayVal);
                break;

            case kParamDisplayFormat_Firehawk1500_SpeakerMode:
                str = Format_Firehawk1500SpeakerMode((float)displayVal);
                break;

            case kParamDisplayFormat_Firehawk1500_LogicalWidth:
                str = Format_Firehawk1500LogicalWidth((float)displayVal);
                break;

            default:
                // Any format type without its own case falls back to half-away-from-zero integer
                // rounding.
                str = Format_RoundedInt(displayVal);
                break;
        }

        // May be null when a discrete table formatter receives an index past its table.
        return str;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  Value curve functions
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////


    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  A general linear interpolation curve between an input min/max and an output min/max,
    //  clamped to the output range
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    static float L6LinearCurve(float x, float xMin, float xMax, float yMin, float yMax){
        // m is the input's fraction of the way from xMin to xMax; it is not clamped, so
        // out-of-range inputs extrapolate until the output clamp below. Example: x = 0.25 over
        // 0..1 mapped to 0..100 gives m = 0.25 and y = 25.
        float m = (x-xMin)/(xMax-xMin);
        float y = (yMax - yMin)*m + yMin;
        // The clamp checks which bound is lower, so a falling output range also holds: mapping
        // 0..1 onto 10..0, an input of 1.2 would give -2 and is held at 0.
        if(yMin < yMax){
            if(y < yMin) y = yMin;
            if(y > yMax) y = yMax;
        } else {
            if(y > yMin) y = yMin;
            if(y < yMax) y = yMax;
        }

        return y;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  The freq display curve for eq frequency parameters.  This maps back and forth between
    //  freq values and a hard coded lookup table containing the display values.
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    static float XTEQFreqDisplayCurve(float x, float[] table, boolean toDisplay){
        // With a null table y stays 0 in either direction.
        float y = 0;

        if(toDisplay){
            if(table != null){
                // Negative positions are clamped to 0, then scaled by 8 to pick a segment. Example
                // with lo_shelf_eq_table: x = 0.3 gives v = 2.4, i = 2 and f = 0.4, so y = 210 +
                // (290 - 210) * 0.4 = 242.
                if(x < 1.0f){
                    float v = x;
                    if(v < 0) v = 0;
                    v = v * 8;

                    double i = Math.floor(v);
                    float f = (float)(v - i);

                    // Because x is below 1 on this path, v stays below 8 and i is at most 7, so
                    // table[i+1] reaches index 8 at most.
                    if(i < 9 && i >= 0){
                        float tableV0 = table[(int)i];
                        float tableV1 = table[(int)i+1];
                        y = tableV0 + (tableV1 - tableV0)*f;
                    }
                } else {
                    // A position of 1 or more returns the last breakpoint directly.
                    y = table[8];
                }
            }
        } else {
            //  !toDisplay
            if(table != null){
                // i starts at 8, so a value inside no segment maps to (8 + 0) / 8 = 1.0; this
                // covers values below table[0] as well as above table[8].
                int i = 8;
                int j = 1;
                // Scans the eight segments in order and keeps the first whose span holds x; a
                // value equal to an interior breakpoint matches the earlier segment at f = 1,
                // which gives the same position as f = 0 in the next one.
                for(j=1; j < 9; ++j){
                    // Taking min and max of each pair lets a segment match whichever way its two
                    // entries are ordered.
                    double vMin = table[j-1] < table[j] ? table[j-1] : table[j];
                    double vMax = table[j-1] >= table[j] ? table[j-1] : table[j];
                    if((x >= vMin) && (x <= vMax)){
                        i = j-1;
                        break;
                    }
                }

                float f = 0;
                if(i < 8){
                    // Equal neighbours would divide by zero, so f stays 0 and the result is the
                    // segment start.
                    if(table[i] != table[i+1]){
                        f = (float)(x - table[i])/(table[i+1]-table[i]);
                    }
                }

                // Inverts the toDisplay path: 242 on lo_shelf_eq_table falls in the 210..290
                // segment, so i = 2, f = 0.4 and y = 2.4 / 8 = 0.3.
                y = ((float)i + f)/8.0f;
            }
        }

        return y;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //  A piecewise linear XT EQ Freq curve for conversions between control values and DSP values,
    //  as described by a freq eq curve's k scaling factor and x/y range
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    static float XTEQFreqDSPCurve(float k, float x, float xMin, float xMax, float yMin, float yMax, boolean toDSP){
        float y;

        if(toDSP){
            //  control value -> dsp value
            float _x = xMin + (xMax - xMin) * 0.503937f;
            float _y = yMin + (yMax - yMin)*k;

            // An x exactly at the knee takes the first segment; both segments yield _y there, so
            // the curve has no jump.
            if(x <= _x){
                y = L6LinearCurve(x, xMin, _x, yMin, _y);
            } else {
                y = L6LinearCurve(x, _x, xMax, _y, yMax);
            }
        } else {
            //  dsp value -> control value
            float _x = xMin + (xMax - xMin)*k;
            float _y = yMin + (yMax - yMin)*0.503937f;

            if(x <= _x){
                y = L6LinearCurve(x, xMin, _x, yMin, _y);
            } else {
                y = L6LinearCurve(x, _x, xMax, _y, yMax);
            }
        }

        return y;
    }

    public static float ControlValueToDisplayValue(float controlValue, ParamLayoutDefs layoutDef){
        float displayVal;

        // The curve comes from getDisplayCurveFunction, a separate getter from the
        // getParamCurveFunction used by the param conversions below.
        switch(layoutDef.getDisplayCurveFunction()){
            case kParamCurve_EQLoShelf:
            {
                // EQ frequency display takes two steps: control value to DSP value over the
                // layout's param range, then that result used as a 0..1 position into the band's
                // breakpoint table, which clamps below 0 and returns the last entry at 1 or more.
                float dspVal = XTEQFreqDSPCurve(kLoShelfEQScale,
                        controlValue,
                        layoutDef.getParamUIControlValueMin(),
                        layoutDef.getParamUIControlValueMax(),
                        layoutDef.getParamUIParamValueMin(),
                        layoutDef.getParamUIParamValueMax(), true);

                displayVal = XTEQFreqDisplayCurve(dspVal, lo_shelf_eq_table, true);
            }
            break;

            case kParamCurve_EQLoMid:
            {
                float dspVal = XTEQFreqDSPCurve(kLoMidEQScale,
                        controlValue,
                        layoutDef.getParamUIControlValueMin(),
                        layoutDef.getParamUIControlValueMax(),
                        layoutDef.getParamUIParamValueMin(),
                        layoutDef.getParamUIParamValueMax(), true);

                displayVal = XTEQFreqDisplayCurve(dspVal, lo_mid_eq_table, true);
            }
            break;

            case kParamCurve_EQHiMid:
            {
                float dspVal = XTEQFreqDSPCurve(kHiMidEQScale,
                        controlValue,
                        layoutDef.getParamUIControlValueMin(),
                        layoutDef.getParamUIControlValueMax(),
                        layoutDef.getParamUIParamValueMin(),
                        layoutDef.getParamUIParamValueMax(), true);

                displayVal = XTEQFreqDisplayCurve(dspVal, hi_mid_eq_table, true);
            }
            break;

            case kParamCurve_EQHiShelf:
            {
                float dspVal = XTEQFreqDSPCurve(kHiShelfEQScale,
                        controlValue,
                        layoutDef.getParamUIControlValueMin(),
                        layoutDef.getParamUIControlValueMax(),
                        layoutDef.getParamUIParamValueMin(),
                        layoutDef.getParamUIParamValueMax(), true);

                displayVal = XTEQFreqDisplayCurve(dspVal, hi_shelf_eq_table, true);
            }
            break;

            default:
            {
                // Non-EQ curves map linearly to the display range and skip the param range
                // entirely.
                displayVal = L6LinearCurve(controlValue,
                        layoutDef.getParamUIControlValueMin(),
                        layoutDef.getParamUIControlValueMax(),
                        layoutDef.getParamUIDisplayValueMin(),
                        layoutDef.getParamUIDisplayValueMax() );
            }
            break;
        }

        return displayVal;
    }

    public static String ControlValueToDisplayString(float controlValue, ParamLayoutDefs layoutDef){
        // The curve and the format type both come from the same layout definition, so the string
        // always matches the value this layout displays.
        float displayVal = ControlValueToDisplayValue(controlValue, layoutDef);
        String str = DisplayValueToString(displayVal, layoutDef.getParamUIDisplayValueFormatType());
        return str;
    }

    public static float ControlValueToParamValue(float controlValue, ParamLayoutDefs layoutDef){
        float paramVal;

        // The four EQ curves use the toDSP direction of XTEQFreqDSPCurve with their band's k;
        // every other curve is a clamped linear map from the control range to the param range.
        switch(layoutDef.getParamCurveFunction()){
            case kParamCurve_EQLoShelf:
                paramVal = XTEQFreqDSPCurve(kLoShelfEQScale,
                        controlValue,
                        layoutDef.getParamUIControlValueMin(),
                        layoutDef.getParamUIControlValueMax(),
                        layoutDef.getParamUIParamValueMin(),
                        layoutDef.getParamUIParamValueMax(), true);
                break;

            case kParamCurve_EQLoMid:
                paramVal = XTEQFreqDSPCurve(kLoMidEQScale,
                        controlValue,
                        layoutDef.getParamUIControlValueMin(),
                        layoutDef.getParamUIControlValueMax(),
                        layoutDef.getParamUIParamValueMin(),
                        layoutDef.getParamUIParamValueMax(), true);
                break;

            case kParamCurve_EQHiMid:
                paramVal = XTEQFreqDSPCurve(kHiMidEQScale,
                        controlValue,
                        layoutDef.getParamUIControlValueMin(),
                        layoutDef.getParamUIControlValueMax(),
                        layoutDef.getParamUIParamValueMin(),
                        layoutDef.getParamUIParamValueMax(), true);
                break;

            case kParamCurve_EQHiShelf:
                paramVal = XTEQFreqDSPCurve(kHiShelfEQScale,
                        controlValue,
                        layoutDef.getParamUIControlValueMin(),
                        layoutDef.getParamUIControlValueMax(),
                        layoutDef.getParamUIParamValueMin(),
                        layoutDef.getParamUIParamValueMax(), true);
                break;

            default:
                paramVal = L6LinearCurve(controlValue,
                        layoutDef.getParamUIControlValueMin(),
                        layoutDef.getParamUIControlValueMax(),
                        layoutDef.getParamUIParamValueMin(),
                        layoutDef.getParamUIParamValueMax() );
                break;
        }

        return paramVal;
    }

    public static float ParamValueToControlValue(float paramValue, ParamLayoutDefs layoutDef){
        float controlVal;

        // Mirrors ControlValueToParamValue with the same selector and the same k per band, but
        // with the ranges swapped and toDSP false, so a value taken through both comes back
        // unchanged, within float rounding, while it stays inside both ranges.
        switch(layoutDef.getParamCurveFunction()){
            case kParamCurve_EQLoShelf:
                controlVal = XTEQFreqDSPCurve(kLoShelfEQScale,
                        paramValue,
                        layoutDef.getParamUIParamValueMin(),
                        layoutDef.getParamUIParamValueMax(),
                        layoutDef.getParamUIControlValueMin(),
                        layoutDef.getParamUIControlValueMax(), false);
                break;

            case kParamCurve_EQLoMid:
                controlVal = XTEQFreqDSPCurve(kLoMidEQScale,
                        paramValue,
                        layoutDef.getParamUIParamValueMin(),
                        layoutDef.getParamUIParamValueMax(),
                        layoutDef.getParamUIControlValueMin(),
                        layoutDef.getParamUIControlValueMax(), false);
                break;

            case kParamCurve_EQHiMid:
                controlVal = XTEQFreqDSPCurve(kHiMidEQScale,
                        paramValue,
                        layoutDef.getParamUIParamValueMin(),
                        layoutDef.getParamUIParamValueMax(),
                        layoutDef.getParamUIControlValueMin(),
                        layoutDef.getParamUIControlValueMax(), false);
                break;

            case kParamCurve_EQHiShelf:
                controlVal = XTEQFreqDSPCurve(kHiShelfEQScale,
                        paramValue,
                        layoutDef.getParamUIParamValueMin(),
                        layoutDef.getParamUIParamValueMax(),
                        layoutDef.getParamUIControlValueMin(),
                        layoutDef.getParamUIControlValueMax(), false);
                break;

            default:
                controlVal = L6LinearCurve(paramValue,
                        layoutDef.getParamUIParamValueMin(),
                        layoutDef.getParamUIParamValueMax(),
                        layoutDef.getParamUIControlValueMin(),
                        layoutDef.getParamUIControlValueMax() );
                break;
        }

        return controlVal;
    }
}
