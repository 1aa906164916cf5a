package com.branera.amplifi.ui.tones.interfaces;

/**
 * Flags an adapter reads to decide how each tone row is decorated.
 */
public interface HardwareTonesAdapterUIInterface {
    boolean shouldShowRightArrow();
    boolean shouldShowSpeakerIcon();
    boolean shouldShowRedHighlight();
    boolean isInReorderingMode();
}
