package com.branera.amplifi.ui.tones.interfaces;

public interface ToneDragDirectionInterface {
    /**
     * Interface fields are implicitly public static final; the sign gives direction.
     */
    static int DOWN_TO_UP = -1;
    static int UP_TO_DOWN = +1;

    int getDragDirection(int oldPos, int newPos);
}
