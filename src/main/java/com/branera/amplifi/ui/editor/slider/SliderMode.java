/*
 * Named display modes for slider values: NOTE, PERCENT, FLOAT and HERZ.
 */
package com.branera.amplifi.ui.editor.slider;

public enum SliderMode {
	NOTE,
	PERCENT,
	FLOAT,
	HERZ,
}
