/*
 * Abstract horizontal slider view that maps a value between a minimum and maximum onto a thumb
 * drawn over a track bitmap. init reads the range and control type from a ParamLayoutDefs after
 * letting the subclass pick its drawables through initSliderColors, and drawing and touch handling
 * both rely on the fields it sets. Dragging the thumb in dispatchTouchEvent moves the value
 * through setValue, which clamps it and notifies a ValueChangeListener. setupUIWithValue sets the
 * value without notifying, for updates that come from outside. Discrete types keep a fractional
 * stored value but round it on read, so their listeners see only whole steps.
 */
package com.branera.amplifi.ui.editor.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.branera.amplifi.R;
import com.branera.amplifi.device.data.Param;
import com.branera.amplifi.line6logic.ParamLayoutDefs;
import com.branera.amplifi.line6logic.SliderType;
import com.branera.amplifi.ui.editor.processor.ProcessorType;

public abstract class Slider extends View {

	public interface ValueChangeListener {
		public void onValueChanged(float value);
	}

	int thumbResId = R.drawable.slider_thumb_mod;
	int trackResId = R.drawable.slider_track_mod;
	int trackPlainResId = R.drawable.slider_track2_mod;

	private Param param;
	private ParamLayoutDefs paramLayoutDef;
	private SliderType sliderType;

	private BitmapDrawable thumb;
	private BitmapDrawable track;
	private float thumbWidth;

	private double min = 0;
	private double max = 1;
	private double value = 0.5;
	private double prevValue;

	private float prevX;
	private boolean grip = false;
	private boolean smooth = true;
    /**
     * Shared by every slider instance. It counts current thumb grips so that the parent's touch
     * interception is re-enabled only when the count drops back to zero.
     */
    private static int disallowCount = 0;

	public Slider(Context context) {
		super(context);
	}

	public Slider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Slider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Param getParam() {
		return param;
	}

	protected ProcessorType type;
	
	public void init(Param param, ParamLayoutDefs paramLayoutDef, ProcessorType type) {
		// Runs first so that a subclass can replace thumbResId and the track ids before the
		// drawables below are loaded.
		initSliderColors(type);
		thumb = (BitmapDrawable) getContext().getResources().getDrawable(thumbResId);
		min = paramLayoutDef.getParamUIControlValueMin();
		max = paramLayoutDef.getParamUIControlValueMax();

		this.param = param;
		this.paramLayoutDef = paramLayoutDef;

		sliderType = paramLayoutDef.getParamUIControlType();
		switch (sliderType) {
			case kContinuousType_Slider:
				smooth = true;
				track = (BitmapDrawable) getContext().getResources().getDrawable(trackResId);
				track.setTileModeX(Shader.TileMode.REPEAT);
				break;

			case kContinuousType_SliderWithSwitch:
				smooth = true;
				track = (BitmapDrawable) getContext().getResources().getDrawable(trackResId);
				track.setTileModeX(Shader.TileMode.REPEAT);
				break;

			case kContinuousType_TapTempo:
				smooth = true;
				track = (BitmapDrawable) getContext().getResources().getDrawable(trackResId);
				track.setTileModeX(Shader.TileMode.REPEAT);
				break;

			case kDiscreteType_Slider:
				smooth = false;
				track = (BitmapDrawable) getContext().getResources().getDrawable(trackPlainResId);
				break;

			case kDiscreteType_SliderWithImageValue:
				smooth = false;
				track = (BitmapDrawable) getContext().getResources().getDrawable(trackPlainResId);
				break;
		}

		prevValue = -1;
		setupUIWithValue(value);
	}

	public double getMin() {
		return min;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		if((paramLayoutDef != null) && (paramLayoutDef.getParamUINumDetents() != 0)) {
			// Uses integer arithmetic. With height 40 and 5 detents the thumb is 80 wide; with 20
			// detents, 40*10/20 gives 20, so the height of 40 wins.
			thumbWidth = Math.max(getHeight() * 10 / paramLayoutDef.getParamUINumDetents(), getHeight());
		} else {
			thumbWidth = getHeight();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(!isEnabled())
			return false;

		// A press counts as a grip only within half a thumb width of the thumb centre. Otherwise
		// it falls to the last branch and does not block the parent.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && Math.abs(ev.getX() - getThumbPos(smooth)) <= thumbWidth / 2) {
			grip = true;
			prevX = ev.getX();
            disallowCount++;
			getParent().requestDisallowInterceptTouchEvent(true);

			setLongClickable(false);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && grip) {
			// Converts the finger's pixel travel to value units over the distance the thumb centre
			// can move. Width 300 and thumb 40 leave 260 pixels, so a 26 pixel drag on range 0..1
			// adds 0.1.
			setValue(value + (ev.getX() - prevX) / (this.getWidth() - thumbWidth) * (max - min));
			prevX = ev.getX();
			invalidate();
		} else {
            if (grip) {
                disallowCount--;
                if(disallowCount == 0)
                	getParent().requestDisallowInterceptTouchEvent(false);
            }
			grip = false;

			setLongClickable(true);

			invalidate();
		}
		super.dispatchTouchEvent(ev);
		return true;
	}

	/**
	 * Clamps and stores the value without calling the listener, so an incoming value is not
	 * reported as a change.
	 */
	public void setupUIWithValue(double val) {
		value = Math.max(min, Math.min(val, max));
		prevValue = getValue();
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		double thumbPos = getThumbPos(smooth);

		if (track != null) {
			track.setBounds(0, 0, (int) (thumbPos - this.getHeight() / 2), this.getHeight());
			track.draw(canvas);
			thumb.setBounds((int) (thumbPos - thumbWidth / 2), 0, (int) (thumbWidth / 2 + thumbPos), this.getHeight());
			thumb.draw(canvas);

			if (smooth && !grip) {
				double smoothPos = getThumbPos(false);
				if (Math.abs(thumbPos - smoothPos) > 1) {
					value = value * 0.5 + getValue() * 0.5;
					invalidate();
				}
			}
		}
	}

	public double getThumbPos(boolean smooth) {
		double usableWidth = this.getWidth() - thumbWidth;
		// Maps min..max linearly onto thumbWidth/2 .. width - thumbWidth/2, so the thumb stays
		// fully inside the view.
		return (((smooth ? value : getValue()) - min) * usableWidth / (max - min)) + (thumbWidth / 2);
	}

	public double getValue() {
		// Discrete sliders hold a fractional value while dragging but report it rounded to the
		// nearest step.
		return smooth ? value : Math.round(value);
	}

	public void setValue(double val) {
		value = Math.max(min, Math.min(val, max));

		final double curValue = getValue();
		// Continuous sliders report every move. Discrete ones report only when the rounded value
		// differs from the last one reported: 2.4 to 2.6 reports 3, but 2.6 to 2.8 reports
		// nothing.
		if (smooth || (!smooth && curValue != prevValue)) {
			prevValue = curValue;
			if (valueChangeListener != null) {
				valueChangeListener.onValueChanged((float) curValue);
			}
		}
		invalidate();
	}

	protected abstract void initSliderColors(ProcessorType type);

	private ValueChangeListener valueChangeListener;

	public void setValueChangeListener(ValueChangeListener valueChanged) {
		this.valueChangeListener = valueChanged;
	}

	public ParamLayoutDefs getParamLayoutDef() {
		return paramLayoutDef;
	}

}
