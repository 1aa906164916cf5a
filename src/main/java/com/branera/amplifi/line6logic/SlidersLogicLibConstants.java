/*
 * Holds shared constants: int bit-field values with their masks, and string keys for metadata,
 * groups, DSP parameter symbols, device settings, symbolic IDs and slots. In the ints, a type byte
 * is shifted to bit 24 and a family byte to bit 16, and the masks pull those fields back out. Most
 * symbolic IDs begin with "@", while DSP symbols and slot names are bare words. Many keys differ
 * only in case, spacing or suffix, and String.equals is case sensitive, so each spelling is its
 * own key. Every field is a compile-time constant, so its value is copied into each class that
 * reads it, and those classes need recompiling after a change.
 */
package com.branera.amplifi.line6logic;

public interface SlidersLogicLibConstants {
	/**
	 * Family codes sit in bits 16 to 23; for example, A36_FAMILY_FX_REVERB is 4 << 16 =
	 * 0x00040000. FX_DYNAMICS is family zero, so a value whose family field masks to 0 equals it.
	 * The list is not in numeric order (REVERB 4 comes before MODULATION 3), so look codes up by
	 * name, not position.
	 */
	public final static int A36_FAMILY_FX_DYNAMICS = (0x00000 << 16);
	public final static int A36_FAMILY_FX_TREMOLO = (0x00001 << 16);
	public final static int A36_FAMILY_FX_DELAY = (0x00002 << 16);
	public final static int A36_FAMILY_FX_REVERB = (0x00004 << 16);
	public final static int A36_FAMILY_FX_MODULATION = (0x00003 << 16);
	public final static int A36_FAMILY_FX_PITCH = (0x00009 << 16);
	public final static int A36_FAMILY_FX_LOOP = (0x00008 << 16);
	public final static int A36_FAMILY_FX_DISTORTION = (0x00005 << 16);
	public final static int A36_FAMILY_FX_FILTER = (0x0000A << 16);
	public final static int A36_FAMILY_FX_WAH = (0x00006 << 16);
	public final static int A36_FAMILY_FX_VOLUMEPEDAL = (0x00007 << 16);
	public final static int A36_FAMILY_FX_EQ = (0x0000C << 16);
	public final static int A36_FAMILY_FX_FIXED = (0x0000B << 16);
	/**
	 * Evaluates to 0x00FF0000. ANDing a combined value with it keeps only the family byte; for
	 * example, A36_TYPE_FX | A36_FAMILY_FX_REVERB = 0x02040000 masks to 0x00040000, which equals
	 * A36_FAMILY_FX_REVERB.
	 */
	public final static int A36_FAMILY_MASK = (0xFF << 16);
	/**
	 * These family codes reuse numbers from the FX list. AMPCAB_AX3 and FX_DELAY are both
	 * 0x00020000, AMPCAB_AX3_BASS and FX_MODULATION both 0x00030000, AMPCAB_PREAMP and FX_REVERB
	 * both 0x00040000, and AMPCAB_T11C and FX_VOLUMEPEDAL both 0x00070000. Comparing the family
	 * field alone therefore cannot tell them apart; the type byte must be checked as well.
	 */
	public final static int A36_FAMILY_AMPCAB_AX3 = (0x02 << 16);
	public final static int A36_FAMILY_AMPCAB_AX3_BASS = (0x03 << 16);
	public final static int A36_FAMILY_AMPCAB_PREAMP = (0x04 << 16);
	public final static int A36_FAMILY_AMPCAB_T11C = (0x07 << 16);
	
	/**
	 * Type codes are shifted into bits 24 to 31. A36_TYPE_AMP is zero, so an amp value carries no
	 * bits in that byte. By comparison, A36_TYPE_FX is 0x02000000 and A36_TYPE_GTR_ELECTRIC is
	 * 0x03000000.
	 */
	public final static int A36_TYPE_AMP = (0x00 << 24);
	public final static int A36_TYPE_CAB = (0x01 << 24);
	public final static int A36_TYPE_FX = (0x02 << 24);
	public final static int A36_TYPE_GTR_ELECTRIC = (0x03 << 24);
	/**
	 * Because it is shifted by 20 rather than 24, this evaluates to 0x0FF00000, covering bits 20
	 * to 27.
	 */
	public final static int A36_TYPE_MASK = (0xFF << 20);
	/**
	 * Equals 0x00FFFFFF, covering bits 0 to 23. That is everything beneath the type byte, family
	 * field included.
	 */
	public final static int A36_TYPE_BITS = (0xFFFFFF);

	// FBV connection states
	public final static int fbvDisconnected= 0;
	public final static int fbvMk2Connected= 1;
	public final static int fbvMk3Connected= 2;

	/**
	 * The key text does not always match the constant name. GENRE is "style", SUBGENRE "substyle",
	 * NOTES "comments" and DATEMODIFIED "modifieddate", while PUBLIC, TONEID and PRESETTYPE use
	 * the four-letter "publ", "tnid" and "ptyp". Refer to them through these constants rather than
	 * retyping the text.
	 */
	public final static String L6_PROPID_META_NAME                = "name"; 
	public final static String L6_PROPID_META_PUBLIC              = "publ";
	public final static String L6_PROPID_META_PICKUPPOSITION      = "pickupconfig";
	public final static String L6_PROPID_META_PICKUPSTYLE         = "pickuptype";
	public final static String L6_PROPID_META_RATING              = "rating";
	public final static String L6_PROPID_META_AUTHOR              = "author";
	public final static String L6_PROPID_META_TONEID              = "tnid";
	public final static String L6_PROPID_META_GUITARIST           = "guitarist";
	/**
	 * Same text as kAmpGroup, "amp", so a string comparison cannot tell which of the two a value
	 * came from.
	 */
	public final static String L6_PROPID_META_AMP                 = "amp";
	public final static String L6_PROPID_META_BAND                = "band";    
	public final static String L6_PROPID_META_SONG                = "song"; 
	public final static String L6_PROPID_META_ALBUM               = "album";
	public final static String L6_PROPID_META_NOTES               = "comments";
	public final static String L6_PROPID_META_DATEMODIFIED        = "modifieddate";
	public final static String L6_PROPID_META_GENRE               = "style";
	public final static String L6_PROPID_META_SUBGENRE            = "substyle";
	public final static String L6_PROPID_META_PRESETTYPE          = "ptyp";
	public final static String L6_PROPID_META_INSTRUMENT          = "instrument";
	public final static String L6_PROPID_META_LOCATION            = "location";
	public final static String L6_PROPID_META_APPLICATION			  = "application";
	public final static String L6_PROPID_META_APPVERSION		  = "appversion";

	/**
	 * Group names are all lower case. Because String.equals is case sensitive, the slot name "Amp"
	 * never matches kAmpGroup, and "Looper" never matches kLooperGroup.
	 */
	public final static String kAmpGroup                 = "amp";
	public final static String kCabGroup                 = "cab";
	public final static String kGateGroup                = "gate";
	public final static String kReverbGroup              = "reverb";
	public final static String kVolumeGroup              = "volume";
	public final static String kVariaxGroup              = "variax";
	public final static String kEQGroup                  = "eq";
	public final static String kWahGroup                 = "wah";
	public final static String kCompressorGroup          = "compressor";
	public final static String kLooperGroup              = "looper";

	/**
	 * Only four FX groups are defined, while the FX DSP symbols and slot names further down run to
	 * FX5 for Post, Mix, Enable, MixType and the slot itself.
	 */
	public final static String kFX1Group                 = "fx1";
	public final static String kFX2Group                 = "fx2";
	public final static String kFX3Group                 = "fx3";
	public final static String kFX4Group                 = "fx4";

	public final static String kGlobalGroup              = "global";

	// Amp common params
	public final static String kDSPSYMBOL_Drive          = "Drive";
	/**
	 * Amp tone symbols are capitalised words. Matching is exact, so "Bass" and "bass" would be
	 * different keys.
	 */
	public final static String kDSPSYMBOL_Bass           = "Bass";
	public final static String kDSPSYMBOL_Mid            = "Mid";
	public final static String kDSPSYMBOL_Treble         = "Treble";
	public final static String kDSPSYMBOL_Presence       = "Presence";
	public final static String kDSPSYMBOL_Output         = "Output";
	public final static String kDSPSYMBOL_Dist           = "Dist";

	public final static String kDSPSYMBOL_Level         = "Level";
	public final static String kDSPSYMBOL_Tone          = "Tone";
	public final static String kDSPSYMBOL_Depth         = "Depth";
	public final static String kDSPSYMBOL_Time         = "Time";
	public final static String kDSPSYMBOL_Feedback         = "Feedback";
	public final static String kDSPSYMBOL_Predelay         = "Predelay";
	public final static String kDSPSYMBOL_Decay         = "Decay";
	public final static String kDSPSYMBOL_Dwell         = "Dwell";
	public final static String kDSPSYMBOL_Shape         = "Shape";
	/**
	 * "wave" and "gain" are lower case and differ from "Wave" and "Gain" defined later. Each
	 * spelling is a separate key and matches only its own text.
	 */
	public final static String kDSPSYMBOL_wave         = "wave";
	public final static String kDSPSYMBOL_gain         = "gain";
	/**
	 * The numbered variants add a dot and a digit, so "gain.1" and "gain.2" never equal plain
	 * "gain".
	 */
	public final static String kDSPSYMBOL_gain_1         = "gain.1";
	public final static String kDSPSYMBOL_gain_2         = "gain.2";
	public final static String kDSPSYMBOL_mixture         = "mixture";

	/**
	 * These symbols contain spaces, for example "LP Frequency" and "Mid Amt". They must be kept
	 * whole; splitting or trimming on whitespace would change the key.
	 */
	public final static String kDSPSYMBOL_LP_Frequency  = "LP Frequency";
	public final static String kDSPSYMBOL_HP_Frequency  = "HP Frequency";
	public final static String kDSPSYMBOL_Mid_Freq  = "Mid Freq";
	public final static String kDSPSYMBOL_Mid_Amt  = "Mid Amt";
	/**
	 * "Pre Dly" is a different key from "Predelay" and "PreDelay"; all three spellings exist as
	 * separate constants.
	 */
	public final static String kDSPSYMBOL_Pre_Dly  = "Pre Dly";
	public final static String kDSPSYMBOL_Bits           = "Bits";
	public final static String kDSPSYMBOL_Gain           = "Gain";

	// amp channel VolCtrl params
	public final static String kDSPSYMBOL_ChannelVolume  = "ChannelVolume"; 
	/**
	 * Same text as kDeviceSetting_GuitarVolume, so the DSP symbol and the device setting share one
	 * string.
	 */
	public final static String kDSPSYMBOL_GuitOutputGain = "GuitOutputGain";

	public final static String kDSPSYMBOL_CabEnable = "CabEnable"; // for BYPASS Cab

	// Global parameter names
	public final static String kDeviceSetting_TapTempoLED   = "TapTempoLED";
	/**
	 * The key text does not follow the constant name here. MasterVolume is "Master", the same as
	 * kDSPSYMBOL_Master, and GuitarVolume is "GuitOutputGain", the same as
	 * kDSPSYMBOL_GuitOutputGain.
	 */
	public final static String kDeviceSetting_MasterVolume  = "Master";
	public final static String kDeviceSetting_GuitarVolume  = "GuitOutputGain";
	public final static String kDeviceSetting_Crossover     = "Crossover";
	public final static String kDeviceSetting_Divergence    = "Divergence";
	/**
	 * Most global EQ settings start with "Global", but the bypass and guitar-only flags put it
	 * mid-name, as "BypassGlobalEQ" and "GuitarOnlyGlobalEQ", so a prefix test on "Global" misses
	 * both.
	 */
	public final static String kDeviceSetting_EQBypass      = "BypassGlobalEQ";
	public final static String kDeviceSetting_EQLowFreq     = "GlobalLowFreq";
	public final static String kDeviceSetting_EQMidFreq     = "GlobalMidFreq";
	public final static String kDeviceSetting_EQHighFreq    = "GlobalHighFreq";
	public final static String kDeviceSetting_EQHighGain    = "GlobalHighGain";
	public final static String kDeviceSetting_EQMidGain     = "GlobalMidGain";
	public final static String kDeviceSetting_EQLowGain     = "GlobalLowGain";
	public final static String kDeviceSetting_EQHighQ       = "GlobalHighQ";
	public final static String kDeviceSetting_EQMidQ        = "GlobalMidQ";
	public final static String kDeviceSetting_EQLowQ        = "GlobalLowQ";
	public final static String kDeviceSetting_EQLowCut      = "GlobalLowCut";
	public final static String kDeviceSetting_EQHighCut     = "GlobalHighCut";
	public final static String kDeviceSetting_EQGuitarOnly  = "GuitarOnlyGlobalEQ";
	public final static String kDeviceSetting_StereoWidth   = "StereoWidth";
	public final static String kDeviceSetting_WooferHPFSelect         = "WooferHPFSelect";
	public final static String kDeviceSetting_VariaxConnected        = "VariaxConnected";
	public final static String kDeviceSetting_VariaxSettings		   = "VariaxSettings";
	public final static String kDeviceSetting_VariaxTuningMode		   = "VariaxTuningMode";

	public final static String kDeviceSetting_FBVConnected        = "FBVConnected";

	public final static String kDSPSYMBOL_StereoWidth    = "StereoWidth"; //depend on kDeviceSetting_StereoWidth
	public final static String kDSPSYMBOL_WooferHPFSelect= "WooferHPFSelect"; //depend on kDeviceSetting_WooferHPFSelect

	public final static String kDSPSYMBOL_Enable         = "Enable";
	public final static String kDSPSYMBOL_Freq           = "Freq";
	public final static String kDSPSYMBOL_Q              = "Q";
	public final static String kDSPSYMBOL_Thresh         = "Thresh";
	/**
	 * "Thresh", "Threshold" and "Thresh/G" (defined further down) are three separate keys, and the
	 * slash is part of the last one's text.
	 */
	public final static String kDSPSYMBOL_Threshold      = "Threshold";
	public final static String kDSPSYMBOL_Attack         = "Attack";
	public final static String kDSPSYMBOL_MIX         = "MIX";
	public final static String kDSPSYMBOL_Cut            = "Cut";
	public final static String kDSPSYMBOL_Filter         = "Filter";


	public final static String kDSPSYMBOL_Contour        = "Contour";
	public final static String kDSPSYMBOL_Master         = "Master";

	// SlotEffect params
	public final static String kDSPSYMBOL_Speed          = "Speed";
	public final static String kDSPSYMBOL_Ondulation     = "Ondulation";
	public final static String kDSPSYMBOL_Flutter        = "Flutter";
	public final static String kDSPSYMBOL_Offset         = "Offset";

	public final static String kDSPSYMBOL_Condition      = "Condition";
	public final static String kDSPSYMBOL_Range          = "Range";
	/**
	 * Same text as kDeviceSetting_Divergence, so this DSP symbol and that device setting compare
	 * equal.
	 */
	public final static String kDSPSYMBOL_Divergence     = "Divergence";
	public final static String kDSPSYMBOL_Wave           = "Wave";
	public final static String kDSPSYMBOL_Once           = "Once";
	public final static String kDSPSYMBOL_Reverse        = "Reverse";
	public final static String kDSPSYMBOL_Slow           = "Slow";
	public final static String kDSPSYMBOL_Manual         = "Manual";
	public final static String kDSPSYMBOL_Pre            = "Pre";
	public final static String kDSPSYMBOL_Key            = "Key";
	public final static String kDSPSYMBOL_Scale          = "Scale";
	public final static String kDSPSYMBOL_Spread         = "Spread";
	public final static String kDSPSYMBOL_Sustain        = "Sustain";

	//LooperInfo slot parameters
	public final static String kDSPSYMBOL_Mix            = "Mix";
	public final static String kDSPSYMBOL_FbackL         = "FbackL";
	public final static String kDSPSYMBOL_FbackR         = "FbackR";
	public final static String kDSPSYMBOL_SyncSelect     = "SyncSelect";
	public final static String kDSPSYMBOL_Send           = "Send";
	public final static String kDSPSYMBOL_Return         = "Return";
	public final static String kDSPSYMBOL_Overdub        = "Overdub";

	//Gate parameters
	public final static String kDSPSYMBOL_Ramp           = "Ramp";
	public final static String kDSPSYMBOL_Ducking        = "Ducking";
	public final static String kDSPSYMBOL_Hum            = "Hum";
	/**
	 * "Sens" here and "sens" further down are distinct keys.
	 */
	public final static String kDSPSYMBOL_Sens           = "Sens";

	// FX1-5 outputs
	public final static String kDSPSYMBOL_FX1Post   = "FX1Post";
	/**
	 * For each FX slot n from 1 to 5 there is FXnPost, FXnMix, FXnEnable and FXnMixType. Code that
	 * builds these names from a slot number gets a defined constant for every n in that range.
	 */
	public final static String kDSPSYMBOL_FX2Post   = "FX2Post";
	public final static String kDSPSYMBOL_FX3Post   = "FX3Post";
	public final static String kDSPSYMBOL_FX4Post   = "FX4Post";
	public final static String kDSPSYMBOL_FX5Post   = "FX5Post";

	public final static String kDSPSYMBOL_LooperPost   = "LooperPost";
	public final static String kDSPSYMBOL_VolumePost   = "VolumePost";

	// FX1-5 balance
	public final static String kDSPSYMBOL_FX1Mix   = "FX1Mix";
	public final static String kDSPSYMBOL_FX2Mix   = "FX2Mix";
	public final static String kDSPSYMBOL_FX3Mix   = "FX3Mix";
	public final static String kDSPSYMBOL_FX4Mix   = "FX4Mix";
	public final static String kDSPSYMBOL_FX5Mix   = "FX5Mix";

	//                      FX1-4 StereoEnable
	public final static String kDSPSYMBOL_FX1StereoEnable   = "FX1StereoEnable";
	/**
	 * Stereo enables stop at FX4; there is no FX5StereoEnable constant, matching the stereo slot
	 * names, which also stop at FX4.
	 */
	public final static String kDSPSYMBOL_FX2StereoEnable   = "FX2StereoEnable";
	public final static String kDSPSYMBOL_FX3StereoEnable   = "FX3StereoEnable";
	public final static String kDSPSYMBOL_FX4StereoEnable   = "FX4StereoEnable";

	//                      FX1-5 Enable
	public final static String kDSPSYMBOL_FX1Enable   = "FX1Enable";
	public final static String kDSPSYMBOL_FX2Enable   = "FX2Enable";
	public final static String kDSPSYMBOL_FX3Enable   = "FX3Enable";
	public final static String kDSPSYMBOL_FX4Enable   = "FX4Enable";
	public final static String kDSPSYMBOL_FX5Enable   = "FX5Enable";

	//                      FX1-5 type
	public final static String kDSPSYMBOL_FX1MixType   = "FX1MixType";
	public final static String kDSPSYMBOL_FX2MixType   = "FX2MixType";
	public final static String kDSPSYMBOL_FX3MixType   = "FX3MixType";
	public final static String kDSPSYMBOL_FX4MixType   = "FX4MixType";
	public final static String kDSPSYMBOL_FX5MixType   = "FX5MixType";

	//Gate enable
	public final static String kDSPSYMBOL_GateEnable   = "GateEnable";

	//wah enable
	public final static String kDSPSYMBOL_WahEnable   = "WahEnable";

	//volumepedal enable
	public final static String kDSPSYMBOL_VolumePedalEnable   = "VolumePedalEnable";

	//compressor, postEQ enable
	public final static String kDSPSYMBOL_PostCompEnable = "PostCompEnable";
	/**
	 * These equal the slot names kSYMBOLICID_SLOT_COMP ("PostComp") and kSYMBOLICID_SLOT_EQ
	 * ("PostEQ") with "Enable" appended.
	 */
	public final static String kDSPSYMBOL_PostEQEnable = "PostEQEnable";

	//looper enable
	public final static String kDSPSYMBOL_LooperEnable  = "LooperEnable";

	// looper level
	public final static String kDSPSYMBOL_LooperLevel     = "LooperLevel";

	public final static String kDSPSYMBOL_MaxVol   = "MaxVol";  
	public final static String kDSPSYMBOL_MinVol   = "MinVol";

	public final static String kDSPSYMBOL_Pedal	  = "Pedal";

	public final static String kDSPSYMBOL_Sag             = "Sag";
	public final static String kDSPSYMBOL_Bias           = "Bias";
	public final static String kDSPSYMBOL_BiasExcursion   = "BiasExcursion";
	public final static String kDSPSYMBOL_Heads          = "Heads";


	public final static String kDSPSYMBOL_Eko_dist        = "Eko dist";
	/**
	 * The mid bands have several spellings, each a separate key matched only by its exact text:
	 * "LowMid", "LoMid", "LMid", "HiMid" and "HMid".
	 */
	public final static String kDSPSYMBOL_Low             = "Low";	
	public final static String kDSPSYMBOL_LowMid        = "LowMid";
	public final static String kDSPSYMBOL_HiMid        = "HiMid";
	public final static String kDSPSYMBOL_Hi             = "Hi";	

	public final static String kDSPSYMBOL_LoMid           = "LoMid";
	public final static String kDSPSYMBOL_LMid          = "LMid";
	public final static String kDSPSYMBOL_HMid          = "HMid";

	/**
	 * "PreDelay" differs from "Predelay" only in the capital D, and from "Pre Dly" by its spacing.
	 */
	public final static String kDSPSYMBOL_PreDelay           = "PreDelay";

	public final static String kDSPSYMBOL_Wowflut           = "Wowflut";
	public final static String kDSPSYMBOL_Heel           = "Heel";
	public final static String kDSPSYMBOL_Toe           = "Toe";

	public final static String kDSPSYMBOL_Shift             = "Shift";

	/**
	 * Spaces belong to the key text, so "1 4 5 7" is a single symbol, not four.
	 */
	public final static String kDSPSYMBOL_1_4_5_7       = "1 4 5 7";
	public final static String kDSPSYMBOL_1_m3_3_5      = "1 m3 3 5";

	public final static String kDSPSYMBOL_Drive1        = "Drive1";
	public final static String kDSPSYMBOL_Drive2        = "Drive2";

	public final static String kDSPSYMBOL_tonality         = "tonality"; 
	public final static String kDSPSYMBOL_level        = "level";
	public final static String kDSPSYMBOL_sens        = "sens";

	/**
	 * These begin with a hyphen and contain a space, as in "-2oct G". The constant names replace
	 * those characters with underscores, hence the double underscore at the start.
	 */
	public final static String kDSPSYMBOL__2oct_G        = "-2oct G";   					
	public final static String kDSPSYMBOL__1oct_G        = "-1oct G";   					

	//Variax model and mods
	public final static String kSYMBOLICID_VARIAXMODEL	   		   	= "@variaxmodel";
	public final static String kSYMBOLICID_VARIAX_MODEL					= "@variax";

	/**
	 * "WowFlutr" and "Wowflut" are two different keys.
	 */
	public final static String kDSPSYMBOL_WowFlutr       = "WowFlutr";

	/**
	 * Each of these three holds a single NUL character written as the octal escape \000. The
	 * string has length 1 and is not empty, and all three are equal to each other by value, so a
	 * comparison cannot tell which one was meant.
	 */
	public final static String kSYMBOLICID_NULL_MODEL     = "\000";
	public final static String kSYMBOLICID_NULL_PARAM     = "\000";
	public final static String kSYMBOLICID_SLOT_ROOT      = "\000";

	public final static String kDSPSYMBOL_Thresh_G     = "Thresh/G";

	// Amp Board
	public final static String kSYMBOLICID_AMP_VOLUME  = "@volume";
	/**
	 * Symbolic IDs here start with "@". The exceptions in this file are kSYMBOLICID_FX_NOTE, the
	 * NUL IDs and the slot names, which have no prefix.
	 */
	public final static String kSYMBOLICID_CAB_MIC  = "@mic";
	public final static String kSYMBOLICID_NOCABINET   = "@NoCabinet";
	public final static String kSYMBOLICID_MODEL       = "@model";
	public final static String kSYMBOLICID_MODELMAGMODE = "@modelmagmode";
	public final static String kSYMBOLICID_ENABLED     = "@enabled";
	public final static String kSYMBOLICID_TEMPO       = "@tempo";
	/**
	 * Holds "SyncSelect", the same text as kDSPSYMBOL_SyncSelect, and unlike its neighbours it has
	 * no "@" prefix.
	 */
	public final static String kSYMBOLICID_FX_NOTE     = "SyncSelect";
	public final static String kSYMBOLICID_TONEKNOB    = "@toneknob";
	public final static String kSYMBOLICID_PEDAL2ASSIGN= "@pedal2assign";
	public final static String kSYMBOLICID_LOOPER_LEVEL = "@level";

	// FS Groups Board
	public final static String kSYMBOLICID_FS1GROUP    = "@fs1group";
	public final static String kSYMBOLICID_FS2GROUP    = "@fs2group";
	public final static String kSYMBOLICID_FS3GROUP    = "@fs3group";
	public final static String kSYMBOLICID_FS4GROUP    = "@fs4group";
	public final static String kSYMBOLICID_FS5GROUP    = "@fs5group";

	// FX Effects Board
	public final static String kSYMBOLICID_FX_MIX      = "@mix";
	public final static String kSYMBOLICID_FX_STEREO   = "@stereo";
	public final static String kSYMBOLICID_FX_TEMPOSYNC   = "@temposync";
	public final static String kSYMBOLICID_FX_MIXTYPE   = "@mixtype";
	public final static String kSYMBOLICID_POST        = "@post";

	public final static String kSYMBOLICID_GLOBAL_PARAMS = "@global_params";
	public final static String kSYMBOLICID_GLOBAL_PARAMS_AEON = "@global_params_AEON";

	// Tweaks
	public final static String kSYMBOLICID_TWEAKGROUP  = "@tweakgroup";
	public final static String kSYMBOLICID_TWEAKPARAM  = "@tweakparam";
	public final static String kSYMBOLICID_TWEAKMIN    = "@tweakmin";
	public final static String kSYMBOLICID_TWEAKMAX    = "@tweakmax";

	// Amp board
	public final static String kSYMBOLICID_SLOT_TUNER = "Tuner";
	/**
	 * Slot names use mixed case and no "@". "Amp" here and kAmpGroup's "amp" differ only in case
	 * and are separate keys.
	 */
	public final static String kSYMBOLICID_SLOT_AMP   = "Amp";
	public final static String kSYMBOLICID_SLOT_COMP  = "PostComp";
	public final static String kSYMBOLICID_SLOT_EQ    = "PostEQ";
	public final static String kSYMBOLICID_SLOT_GATE  = "Gate";
	public final static String kSYMBOLICID_SLOT_GLOBALEQ	= "SpeakerGlobalEQ";
	public final static String kSYMBOLICID_SLOT_GUITARPROC	= "GuitarProc";
	public final static String kSYMBOLICID_SLOT_LIVECAB = "LiveCab";
	public final static String kSYMBOLICID_SLOT_STUDIOCAB = "StudioCab";
	public final static String kSYMBOLICID_SLOT_VOLUME	= "VolumePedal";
	public final static String kSYMBOLICID_SLOT_AIR	= "Air";

	// Effects board
	public final static String kSYMBOLICID_SLOT_FX1 = "FX1";
	/**
	 * Stereo slot names exist for FX1 to FX4 only; FX5 has a plain slot name but no stereo
	 * counterpart.
	 */
	public final static String kSYMBOLICID_SLOT_FX1Stereo = "FX1Stereo";
	public final static String kSYMBOLICID_SLOT_FX2 = "FX2";
	public final static String kSYMBOLICID_SLOT_FX2Stereo = "FX2Stereo";
	public final static String kSYMBOLICID_SLOT_FX3 = "FX3";
	public final static String kSYMBOLICID_SLOT_FX3Stereo = "FX3Stereo";
	public final static String kSYMBOLICID_SLOT_FX4 = "FX4";
	public final static String kSYMBOLICID_SLOT_FX4Stereo = "FX4Stereo";
	public final static String kSYMBOLICID_SLOT_FX5 = "FX5";
	/**
	 * "Looper" is distinct from kLooperGroup's "looper" by case.
	 */
	public final static String kSYMBOLICID_SLOT_LOOPER= "Looper";
	public final static String kSYMBOLICID_SLOT_WAH = "Wah";

	// Variax tuning
	public final static String kSYMBOLICID_STRING1TUNING		= "@string1tuning";
	public final static String kSYMBOLICID_STRING2TUNING		= "@string2tuning";
	public final static String kSYMBOLICID_STRING3TUNING		= "@string3tuning";
	public final static String kSYMBOLICID_STRING4TUNING		= "@string4tuning";
	public final static String kSYMBOLICID_STRING5TUNING		= "@string5tuning";
	public final static String kSYMBOLICID_STRING6TUNING		= "@string6tuning";


	/**
	 * The only int here outside the bit-field and connection-state values; no other constant in
	 * this file is derived from it.
	 */
	public final static int kNumParamViews = 12;

}
