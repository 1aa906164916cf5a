/*
 * Slider subclass that chooses thumb, track and plain-track drawables according to the hosting
 * processor type. It overrides the base slider's colour hook and records the type it was given.
 * Processor types that share a look share drawables, and any type not listed gets the general set.
 */
package com.branera.amplifi.ui.editor.slider;

import android.content.Context;
import android.util.AttributeSet;

import com.branera.amplifi.R;
import com.branera.amplifi.ui.editor.processor.ProcessorType;

public class ProductSpecificSlider extends Slider {
    public ProductSpecificSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProductSpecificSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProductSpecificSlider(Context context) {
        super(context);
    }

    @Override
    protected void initSliderColors(ProcessorType pt) {
        // The type is stored before the switch, so it is recorded even when the default branch
        // runs.
        type = pt;
        // pt must not be null, because switching on a null enum throws NullPointerException. Each
        // branch sets all three fields, so no drawable carries over from an earlier call.
        switch (pt) {
            // Each processor type picks a thumb, track and plain track from one colour set, and
            // the three must change together to stay matched.
            case AMP:
                thumbResId = R.drawable.slider_thumb_red;
                trackResId = R.drawable.slider_track_red;
                trackPlainResId = R.drawable.slider_track2_red;
                break;
            case COMPRESSOR:
                thumbResId = R.drawable.slider_thumb_comp;
                trackResId = R.drawable.slider_track_comp;
                trackPlainResId = R.drawable.slider_track2_comp;
                break;
            case STOMP:
                thumbResId = R.drawable.slider_thumb_stomp;
                trackResId = R.drawable.slider_track_stomp;
                trackPlainResId = R.drawable.slider_track2_stomp;
                break;
            case DELAY:
                thumbResId = R.drawable.slider_thumb_delay;
                trackResId = R.drawable.slider_track_delay;
                trackPlainResId = R.drawable.slider_track2_delay;
                break;
            case REVERB:
                thumbResId = R.drawable.slider_thumb_reverb;
                trackResId = R.drawable.slider_track_reverb;
                trackPlainResId = R.drawable.slider_track2_reverb;
                break;
            case SYNTH:
                thumbResId = R.drawable.slider_thumb_synth;
                trackResId = R.drawable.slider_track_synth;
                trackPlainResId = R.drawable.slider_track2_synth;
                break;
            case MOD:
                thumbResId = R.drawable.slider_thumb_mod;
                trackResId = R.drawable.slider_track_mod;
                trackPlainResId = R.drawable.slider_track2_mod;
                break;
            case VOLUME:
                thumbResId = R.drawable.slider_thumb_vol;
                trackResId = R.drawable.slider_track_vol;
                trackPlainResId = R.drawable.slider_track2_vol;
                break;
            case WAH:
                thumbResId = R.drawable.slider_thumb_wah;
                trackResId = R.drawable.slider_track_wah;
                trackPlainResId = R.drawable.slider_track2_wah;
                break;
            // EQ reuses the compressor drawables, so the two look the same.
            case EQ:
                thumbResId = R.drawable.slider_thumb_comp;
                trackResId = R.drawable.slider_track_comp;
                trackPlainResId = R.drawable.slider_track2_comp;
                break;
            // Any type not listed above, including UI-only types, falls back to the general
            // drawables.
            default:
                thumbResId = R.drawable.slider_thumb_general;
                trackResId = R.drawable.slider_track_general;
                trackPlainResId = R.drawable.slider_track2_general;
                break;
        }
    }
}
