/*
 * Drag-sort list view for hardware tones, with a black background, a one-pixel dark gray divider
 * and a reorder flag that rows can read.
 */
package com.branera.amplifi.ui.tones;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.branera.amplifi.R;
import com.mobeta.android.dslv.DragSortListView;

public class DragDropListView extends DragSortListView {
    /**
     * Changed only by startReorder and finishReorder.
     */
    private boolean reorderMode = false;
    private Context context;

    public DragDropListView(Context context) {
        super(context, null);
        this.context = context;
        init();
    }

    public DragDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void init(){
        setBackgroundColor(context.getResources().getColor(R.color.black));
        setDivider(new ColorDrawable(getResources().getColor(R.color.dark_gray)));
        setDividerHeight(1);
    }

    public boolean getIsReordering() {
        return reorderMode;
    }

    public void startReorder() {
        reorderMode = true;
        // The cast assumes the wrapped adapter is a HardwareTonesAdapter; notifying it redraws the
        // rows so they reflect the new flag.
        HardwareTonesAdapter adapter = (HardwareTonesAdapter) getInputAdapter();
        adapter.notifyDataSetChanged();
    }

    public void finishReorder() {
        reorderMode = false;
        HardwareTonesAdapter adapter = (HardwareTonesAdapter) getInputAdapter();
        adapter.notifyDataSetChanged();
    }
}
