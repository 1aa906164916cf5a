/*
 * Binds database tone rows from a cursor, building a ToneDB for each row to read its name and row
 * id. When the parent list is in multiple-choice mode, rows show a checkbox whose state comes from
 * the selection array. Otherwise the tone whose row id matches the editor buffer's loaded tone
 * gets the highlight and speaker icon, and the right arrow reports the row position to the arrow
 * listener.
 */
package com.branera.amplifi.ui.tones;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.branera.amplifi.R;
import com.branera.amplifi.device.data.Database;
import com.branera.amplifi.device.data.ToneDB;

public class ProductSpecificTonesAdapter extends TonesAdapter {

    public ProductSpecificTonesAdapter(Context context) {
        super(context);
    }

    @Override
    public ToneDB getItem(int position) {
        Cursor cursor = getCursor();
        // Moves the shared cursor. bindView calls this with the cursor's current position, so the
        // cursor stays on the row being bound.
        cursor.moveToPosition(position);

        return Database.createFromCursor(cursor);
    }

    @Override
    public void bindView(View view, Context context, final Cursor cursor) {
        TextView toneName = (TextView) view.findViewById(R.id.name);
        ToneDB toneDB = getItem(cursor.getPosition());
        toneName.setText(toneDB.getMetaName());

        // The choice mode of the parent list decides between checkbox mode and normal mode, so
        // parent must be a ListView.
        boolean isInCheckBoxMode = ((ListView) parent).getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE;
        if (isInCheckBoxMode) {
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            checkBox.setVisibility(View.VISIBLE);

            // selection is indexed by cursor position, so it needs an entry for every row in the
            // cursor.
            checkBox.setChecked(selection[cursor.getPosition()]);
            view.setBackgroundColor(context.getResources().getColor(R.color.black));
        } else {
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            checkBox.setVisibility(View.GONE);
            checkBox.setClickable(false);
            ImageView speakerIcon = (ImageView) view.findViewById(R.id.speaker_icon);
            // The loaded tone is matched by database row id, not by position.
            if (toneDB.getRowId() == editorBuffer.getLoadedToneRowid()) {
                view.setBackgroundResource(R.drawable.tone_highlight_gradient);
                speakerIcon.setVisibility(View.VISIBLE);
            } else {
                view.setBackgroundColor(context.getResources().getColor(R.color.black));
                speakerIcon.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind, so a recycled view always reports the
            // position it was last bound to.
            final int position = cursor.getPosition();
            View rightArrow = view.findViewById(R.id.right_arrow_icon);
            rightArrow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (onArrowItemClickListener != null) {
                        onArrowItemClickListener.onArrowItemClicked(position);
                    }
                }
            });
        }
    }
}
