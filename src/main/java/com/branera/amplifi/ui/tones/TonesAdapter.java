/*
 * A cursor-backed list adapter for tone rows that keeps a boolean selection flag for each cursor
 * position. The selection array is rebuilt at the cursor's size whenever a non-null cursor is
 * swapped in or the selection is cleared, so setSelection and isPositionChecked need a position
 * below the current cursor count. Until a cursor is supplied, the array is null. Subclasses
 * provide the item lookup and row binding, and rows are inflated from a shared layout with the
 * arrow-click listener made available to them.
 */
package com.branera.amplifi.ui.tones;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.data.ToneDB;

import roboguice.RoboGuice;

public abstract class TonesAdapter extends CursorAdapter {

    @Inject
    protected EditorBuffer editorBuffer;

    protected OnArrowItemClickListener onArrowItemClickListener;

    protected boolean[] selection;

    protected ViewGroup parent;

    public TonesAdapter(Context context) {
        // The adapter starts with no cursor; data arrives later through swapCursor.
        super(context, null, true);
        RoboGuice.injectMembers(context, this);
    }

    public void setSelection(int position, boolean value) {
        selection[position] = value;
        notifyDataSetChanged();
    }

    public boolean isPositionChecked(int position) {
        return selection[position];
    }

    public void clearSelection() {
        if (getCursor() != null) {
            selection = new boolean[getCursor().getCount()];
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getCursor() != null ? getCursor().getCount() : 0;
    }

    @Override
    public abstract ToneDB getItem(int position);

    @Override
    public long getItemId(int position) {
        // The list position serves as the id, not a database row id.
        return position;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The last parent passed in is kept for subclasses to use.
        this.parent = parent;
        return View.inflate(parent.getContext(), R.layout.mytone_row, null);
    }

    @Override
    public abstract void bindView(View view, Context context, Cursor cursor);

    public void setOnArrowItemClickListener(OnArrowItemClickListener onArrowItemClickListener) {
        this.onArrowItemClickListener = onArrowItemClickListener;
    }

    public interface OnArrowItemClickListener {
        public void onArrowItemClicked(int position);
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor != null) {
            // A null cursor keeps the old selection array, so the old flags stay in place.
            selection = new boolean[newCursor.getCount()];
        }
        return super.swapCursor(newCursor);
    }
}
