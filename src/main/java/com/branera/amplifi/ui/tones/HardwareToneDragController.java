/*
 * Drag controller that starts a drag only from a drag handle on a row that the adapter reports as
 * a hardware tone.
 */
package com.branera.amplifi.ui.tones;

import android.view.MotionEvent;
import android.view.View;

import com.mobeta.android.dslv.DragSortController;

public class HardwareToneDragController extends DragSortController {
    private HardwareTonesAdapter adapter;

    public HardwareToneDragController(DragDropListView dragSortListView, HardwareTonesAdapter adapter) {
        super(dragSortListView, 0, 0, 1);
        this.adapter = adapter;
    }

    @Override
    public int startDragPosition(MotionEvent ev) {
        int result = super.dragHandleHitPosition(ev);
        if (result == -1) { return -1; }
        // Touches on other rows return -1, so no drag starts.
        if (!adapter.isItemHWTone(result)) { result = -1; }
        return result;
    }

    @Override
    public void onDestroyFloatView(View floatView) {
    }
}
