/*
 * Carries no data; posting it only signals a tweak assignment change.
 */
package com.branera.amplifi.ui.editor.events;

public class TweakAssignChangeEvent {
    public TweakAssignChangeEvent() {}
}
