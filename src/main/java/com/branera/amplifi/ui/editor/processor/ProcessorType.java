package com.branera.amplifi.ui.editor.processor;

import com.branera.amplifi.R;

/**
 * Lists the kinds of processor block with their display label, drawables, colors and capability
 * flags. In every constant the slider and flow-view drawables are the same resource, and the color
 * equals the tweak color. classLabel is null exactly for the constants that cannot change device,
 * and DevicePickerFragment shows it as a fallback heading.
 */
public enum ProcessorType {
	GATE("Gate", R.drawable.block_gate, R.drawable.block_gate, -5789785, -5789785, false, false, null),
	VOLUME("Vol", R.drawable.block_volume, R.drawable.block_volume, -9515853, -9515853, false, false, null),
	WAH("Wah", R.drawable.block_wah, R.drawable.block_wah, -5009727, -5009727, false, true, "Wahs"),
	STOMP("Stomp", R.drawable.block_stomp, R.drawable.block_stomp, -348352, -348352, true, true, "Drives & Dynamics"),
	MOD("Mod", R.drawable.block_mod, R.drawable.block_mod, -14243360, -14243360, true, true, "Mods"),
	DELAY("Delay", R.drawable.block_delay, R.drawable.block_delay, -16601566, -16601566, true, true, "Delays"),
	SYNTH("Synth", R.drawable.block_synth, R.drawable.block_synth, -4886562, -4886562, true, true, "Filters, Synths and Pitch"),
	REVERB("Reverb", R.drawable.block_reverb, R.drawable.block_reverb, -1025496, -1025496, false, true, "Reverbs"),
	AMP("Amp", R.drawable.block_amp, R.drawable.block_amp, -65536, -65536, false, true, "Amps"),
	CAB("Cab", R.drawable.block_cab, R.drawable.block_cab, -5789785, -5789785, false, true, "Cabinets"),
	COMPRESSOR("Comp", R.drawable.block_comp, R.drawable.block_comp, -5197002, -5197002, false, false, null),
	EQ("EQ", R.drawable.block_eq, R.drawable.block_eq, -5789785, -5789785, false, false, null);

	private final String label;
	private final boolean isFx;
	private final int color;
	private final int tweakColor;
	private final boolean canChangeDevice;
	private String classLabel;
	private final int sliderDrawableId;
	private final int flowViewDrawableId;

	/**
	 * Parameter order differs from field order: the colors come before the isFx and
	 * canChangeDevice flags, and classLabel comes last.
	 */
	ProcessorType(String label, int sliderDrawableId, int flowViewDrawableId, int color, int tweakColor, boolean isFx, boolean canChangeDevice, String classLabel) {
		this.label = label;
		this.sliderDrawableId = sliderDrawableId;
		this.flowViewDrawableId = flowViewDrawableId;
		this.isFx = isFx;
		this.color = color;
		this.tweakColor = tweakColor;
		this.canChangeDevice = canChangeDevice;
		this.classLabel = classLabel;
	}

	public String getLabel() {
		return label;
	}

	public boolean isFx() {
		return isFx;
	}

	public boolean canChangeDevice() {
		return canChangeDevice;
	}

	public int getColor() {
		return color;
	}

	public int getTweakColor() {
		return tweakColor;
	}

	/**
	 * Not the same set as isFx: VOLUME and REVERB can be dragged although their isFx flag is
	 * false, while GATE, WAH, AMP, CAB, COMPRESSOR and EQ cannot be dragged.
	 */
	public boolean canDrag() {
		return this == STOMP || this == MOD || this == DELAY || this == SYNTH || this == VOLUME || this == REVERB;
	}

	/**
	 * Null for GATE, VOLUME, COMPRESSOR and EQ.
	 */
	public String getClassLabel () {
		return classLabel;
	}

	public int getFlowViewDrawableId() {
      return flowViewDrawableId;
   }

   public int getSliderDrawableId() {
      return sliderDrawableId;
   }
}
