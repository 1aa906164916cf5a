/*
 * Row view that pairs a product slider with its label, a value text or image, and tweak controls
 * for one parameter of a processor. init(SingleSliderValue) finds the parameter's view definition
 * in the model's panel. The protected init then inflates slider_row, looks up the children and
 * configures the slider from the layout definition; most other methods read what it sets, so it
 * runs first. User changes flow from the slider's listener through setValueText and a
 * control-to-parameter conversion out to the SliderRowValueChangeListener. setupUIWithValue and
 * updateSliderValue convert incoming parameter values the other way and move the slider without
 * firing that listener.
 */
package com.branera.amplifi.ui.editor.slider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branera.amplifi.R;
import com.branera.amplifi.device.data.Param;
import com.branera.amplifi.line6logic.ModelPanelViewDef;
import com.branera.amplifi.line6logic.ParamImageListType;
import com.branera.amplifi.line6logic.ParamLayoutDefs;
import com.branera.amplifi.line6logic.ParamViewDef;
import com.branera.amplifi.line6logic.SliderType;
import com.branera.amplifi.line6logic.SlidersLogicLib;
import com.branera.amplifi.ui.editor.Switch;
import com.branera.amplifi.ui.editor.processor.ProcessorType;
import com.branera.amplifi.ui.editor.slider.logic.ModelParamLayouts;
import com.polidea.rangeseekbar.RangeSeekBar;

public class SliderRow extends FrameLayout {
	private SingleSliderValue singleSliderValue;
	ProductSpecificSlider slider;
	protected ImageView noteImage;
	/**
	 * Note images ordered from shortest (32nd) to longest (whole). setValueText indexes this array
	 * directly for delay and in reverse for modulation.
	 */
	protected int[] note = new int[] {
            R.drawable.note_32nd,
            R.drawable.note_sixteenth_triplet,
            R.drawable.note_sixteenth,
            R.drawable.note_sixteenth_dotted,
            R.drawable.note_eighth_triplet,
            R.drawable.note_eighth,
            R.drawable.note_eighth_dotted,
            R.drawable.note_quarter_triplet,
            R.drawable.note_quarter,
            R.drawable.note_quarter_dotted,
            R.drawable.note_half_triplet,
            R.drawable.note_half,
            R.drawable.note_half_dotted,
            R.drawable.note_whole,
        };
	protected TextView valueTextView;
	/**
	 * Cab mic images, indexed by the display value of a mic parameter.
	 */
	protected int[] mic = new int[] {
			R.drawable.mic_57_straight,
			R.drawable.mic_57_angled,
			R.drawable.mic_421,
			R.drawable.mic_67,
		};

	private SliderType sliderType;

	private SliderRowValueChangeListener rowValueChangeListener;
	private boolean hasTweakAssigned;
	private RangeSeekBar tweakRangeSeekBar;
	private Switch tweakSwitch;
	private View tweakIconView;
	private LinearLayout tweakGroupLinearLayout;

	public SliderRow(Context context) {super(context);}
	public SliderRow(Context context, AttributeSet attrs) {super(context, attrs);}
	public SliderRow(Context context, AttributeSet attrs, int defStyle) {super(context, attrs, defStyle);}

	public void setLabel(String s) {
		TextView labelTV = (TextView) this.findViewById(R.id.tv_slider_label);
		labelTV.setText(s);
	}

	public void setupUIWithValue(double paramVal) {
        Slider slider = (Slider) this.findViewById(R.id.slider);
        // Converts the parameter value to the slider's control scale through the slider's layout
        // definition before display.
        double controlVal = ModelParamLayouts.ParamValueToControlValue((float)paramVal, slider.getParamLayoutDef());
        slider.setupUIWithValue(controlVal);
        setValueText((float)controlVal);
    }

	/**
	 * Returns false when the value is null, the model has no panel definition, no parameter view
	 * has a matching symbolic ID, or the inner init fails. The value is applied only after all of
	 * these succeed.
	 */
	public boolean init(SingleSliderValue singleSliderValue) {
        if(singleSliderValue == null) {
            return false;
        }
        
        this.singleSliderValue = singleSliderValue;
        
        ModelPanelViewDef thisModelPVD = SlidersLogicLib.GetModelPanelViewDefForModelID(singleSliderValue.getModelId());
        if(thisModelPVD != null) {
            boolean found = false;
            for(int i = 0; i < thisModelPVD.getParamViews().length; i++) {
                // Compares against each panel parameter view's symbolic ID and stops at the first
                // match.
                if(thisModelPVD.getParamViews()[i].getSymbolicID().equals(singleSliderValue. getParam().symbolicID)) {
                    if(!init(singleSliderValue. getParam(), thisModelPVD.getParamViews()[i], singleSliderValue.getProcessorType())) {
                        return false;
                    }
                    found = true;
                    break;
                }
            }
            if(!found) {
                return false;
            }
        } else {
            return false;
        }

        // A null value leaves the slider at the value slider.init already set.
        Double value = singleSliderValue.getValueAsDouble();
        if(value != null) {
            setupUIWithValue(value);
        }
        return true;
    }

    protected boolean init(Param param, ParamViewDef pViewDef, ProcessorType type) {
		// Adds the row layout as children of this view; the lookups below depend on it.
		inflate(getContext(), R.layout.slider_row, this);

		slider = (ProductSpecificSlider) this.findViewById(R.id.slider);
		valueTextView = (TextView) this.findViewById(R.id.tv_slider_value);
		noteImage = (ImageView) this.findViewById(R.id.noteImage);
		tweakIconView = (View) this.findViewById(R.id.tweakIcon);
		tweakGroupLinearLayout = (LinearLayout) this.findViewById(R.id.ll_tweak_group);
		// The tweak switch and the range bar both take the processor type's tweak color.
		tweakSwitch = (com.branera.amplifi.ui.editor.Switch) tweakGroupLinearLayout.findViewById(R.id.sw_tweak_mode);
		tweakSwitch.setThumbColor(type.getTweakColor());
		tweakRangeSeekBar = (RangeSeekBar) tweakGroupLinearLayout.findViewById(R.id.rsb_tweak);
		tweakRangeSeekBar.setColorTint(type.getTweakColor());
		hasTweakAssigned = false;

		final ParamLayoutDefs paramLayoutDef = SlidersLogicLib.GetParamIDLayoutDefFromParamLayoutType(pViewDef.getLayoutID());
		if(paramLayoutDef == null) {
            return false;
        }

		// Must follow the view lookups above, since setSliderType toggles noteImage and
		// valueTextView.
		setSliderType(paramLayoutDef.getParamUIControlType());
		setLabel(param.name);

		slider.init(param, paramLayoutDef, type);
        slider.setValueChangeListener(new Slider.ValueChangeListener() {
			@Override
			public void onValueChanged(float value) {
				setValueText(value);
				if (rowValueChangeListener != null) {
					// The slider reports control units. They are converted back to parameter
					// units, then typed by the current SingleSliderValue before reaching the row
					// listener.
					double paramVal = ModelParamLayouts.ControlValueToParamValue(value,
                            slider.getParamLayoutDef());
					rowValueChangeListener.onValueChanged(getCurrentModeSliderValue().getProcessorNameId(),
                            getCurrentModeSliderValue().getParam().symbolicID,
                            getCurrentModeSliderValue().getValueInProperType(paramVal));
				}
			}
		});
        
		slider.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the slider's own touch handling run after this listener.
				return false;
			}
		});
        
		return true;
	}

    /**
     * Returns the holder stored by init(SingleSliderValue). It stays null until then, and
     * assignTweak and canAssignTweak read processor identity from it.
     */
    protected SingleSliderValue getCurrentModeSliderValue() {
        return singleSliderValue;        
	}

	public void setSliderOnLongClickListener (OnLongClickListener l) {
		if(this.slider != null) {
			this.slider.setOnLongClickListener(l);
		}
	}

	public boolean assignTweak(String processorNameId, String paramSymbolicId) {
		this.hasTweakAssigned = false;

		// Both the processor name ID and the parameter's symbolic ID must match. Any other call
		// clears the flag and hides the tweak controls.
		if (getCurrentModeSliderValue().getProcessorNameId().equals(processorNameId)
				&& slider.getParam().symbolicID.equals(paramSymbolicId)) {
			showTweakIcon();
			hasTweakAssigned = true;
		} else {
			hideTweakIcon();
		}

		return hasTweakAssigned;
	}

	protected void showTweakIcon() {
		tweakIconView.setVisibility(View.VISIBLE);
		tweakGroupLinearLayout.setVisibility(View.VISIBLE);
	}

	protected void hideTweakIcon() {
		// The icon is set INVISIBLE so it keeps its space, while the group is GONE and takes none.
		tweakIconView.setVisibility(View.INVISIBLE);
		tweakGroupLinearLayout.setVisibility(View.GONE);
	}

	protected void setValueText(double val) {
		ParamLayoutDefs paramLayoutDef = slider.getParamLayoutDef();
		if(paramLayoutDef.getParamUIControlType() == SliderType.kDiscreteType_SliderWithImageValue) {
            // For image-valued parameters the display value is an array index, converted to int by
            // truncation.
            int index = (int) ModelParamLayouts.ControlValueToDisplayValue((float)val, paramLayoutDef);
            if(paramLayoutDef.getParamUISecImageListType() == ParamImageListType.kParamImageListType_CabMic) {
                noteImage.setImageResource(mic[index]);   
            } else if(paramLayoutDef.getParamUISecImageListType() == ParamImageListType.kParamImageListType_Note_Mod) {
                // Modulation notes run the array backwards: index 0 shows note_whole and index 13
                // shows note_32nd.
                noteImage.setImageResource(note[note.length - index - 1]);
            } else if(paramLayoutDef.getParamUISecImageListType() == ParamImageListType.kParamImageListType_Note_Delay) {
                noteImage.setImageResource(note[index]);
            }
		} else {
			valueTextView.setText(ModelParamLayouts.ControlValueToDisplayString((float)val, paramLayoutDef));
		}
	}

	/**
	 * Only kDiscreteType_SliderWithImageValue shows the image; the other listed types show the
	 * text value.
	 */
	protected void setSliderType(SliderType type) {
		this.sliderType = type;
		switch (type) {
		case kContinuousType_Slider:
			noteImage.setVisibility(View.INVISIBLE);
			valueTextView.setVisibility(View.VISIBLE);
			break;

		case kContinuousType_SliderWithSwitch:
			noteImage.setVisibility(View.INVISIBLE);
			valueTextView.setVisibility(View.VISIBLE);
			break;

		case kContinuousType_TapTempo:
			noteImage.setVisibility(View.INVISIBLE);
			valueTextView.setVisibility(View.VISIBLE);
			break;

		case kDiscreteType_Slider:
			noteImage.setVisibility(View.INVISIBLE);
			valueTextView.setVisibility(View.VISIBLE);
			break;

		case kDiscreteType_SliderWithImageValue:
			noteImage.setVisibility(View.VISIBLE);
			valueTextView.setVisibility(View.INVISIBLE);
			break;
		}
	}

	public interface SliderRowValueChangeListener {
		public void onValueChanged(String processorNameId, String paramSymbolicId, Object value);
	}

	public void setRowValueChangeListener(SliderRowValueChangeListener rowValueChanged) {
		this.rowValueChangeListener = rowValueChanged;
	}

	public Slider getSlider() {
		return slider;
	}

	public boolean hasTweakAssigned() {
		return hasTweakAssigned;
	}

	public boolean canAssignTweak() {
		ProcessorType procType = getCurrentModeSliderValue().getProcessorType();
		// Only continuous slider types on the listed processor types can take a tweak.
		return !(sliderType == SliderType.kDiscreteType_Slider || sliderType == SliderType.kDiscreteType_SliderWithImageValue) &&
					(procType == ProcessorType.STOMP ||
					procType == ProcessorType.MOD ||
					procType == ProcessorType.DELAY ||
					procType == ProcessorType.REVERB ||
                    procType == ProcessorType.WAH ||
                    procType == ProcessorType.COMPRESSOR ||
					procType == ProcessorType.SYNTH);
	}

	public void updateUIWithValue(Double value) {
        if(value != null) {
            setupUIWithValue(value);
        }
        // Redraws even when the value is null.
        this.invalidate();
    }

	public void setOnTweakRangeSeekBarListener(RangeSeekBar.OnRangeSeekBarChangeListener rangeChangeListener) {
		if (tweakRangeSeekBar != null) {
			tweakRangeSeekBar.setOnRangeSeekBarChangeListener(rangeChangeListener);
		}
	}

	public void setOnPedal2AssignSwitched(CompoundButton.OnCheckedChangeListener pedal2AssignSwitched) {
		if (tweakSwitch != null) {
			tweakSwitch.setOnCheckedChangeListener(pedal2AssignSwitched);
		}
	}

	public void setTweakMinMaxValues(float tweakMinValue, float tweakMaxValue) {
		if (tweakRangeSeekBar != null) {
			// Scales the min and max fractions to the bar's maximum and truncates them: with
			// getMax 100, 0.255 sets level 25.
			tweakRangeSeekBar.setMinLevel((int) (tweakRangeSeekBar.getMax() * tweakMinValue));
			tweakRangeSeekBar.setMaxLevel((int) (tweakRangeSeekBar.getMax() * tweakMaxValue));
		}
	}

	public void setPedal2Assign(boolean pedal2Assign) {
		if (tweakSwitch != null) {
			tweakSwitch.setChecked(pedal2Assign);
		}
	}

    public void updateSliderValue(String paramId, Object value) {
        // Stores the value in the row's SingleSliderValue first, then refreshes the slider from
        // its double form.
        singleSliderValue.setValue(value);
        updateUIWithValue(singleSliderValue.getValueAsDouble());
    }
}
