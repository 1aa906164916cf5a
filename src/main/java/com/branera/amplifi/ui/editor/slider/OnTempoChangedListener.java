/*
 * Callback that receives a new tempo in beats per minute.
 */
package com.branera.amplifi.ui.editor.slider;

 public interface OnTempoChangedListener {
     void onTempoChanged(float newTempoValue);
 }
