/*
 * Callback that receives a toggle's checked state after it changes.
 */
package com.branera.amplifi.ui.editor.slider;

public interface OnToggleStateChanged {
    void onToggleStateChanged(boolean newState);
}
