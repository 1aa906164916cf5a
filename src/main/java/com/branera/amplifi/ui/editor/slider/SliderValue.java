/*
 * Empty marker interface that declares no methods for slider value types.
 */
package com.branera.amplifi.ui.editor.slider;

public interface SliderValue {}
