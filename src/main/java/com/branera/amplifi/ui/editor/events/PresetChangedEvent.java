/*
 * Carries no data; posting it only signals that the preset changed.
 */
package com.branera.amplifi.ui.editor.events;

public class PresetChangedEvent {
}
