/*
 * Backs a list of downloadable categories with one row per CategoryView and a holder reused with
 * each recycled row view. A row shows a downloaded or download icon, the label, a message only
 * while the item is not downloaded, and a remove checkbox only for downloaded items in edit mode.
 * Checkbox changes go from the holder to the adapter, which passes them to an outer listener if
 * one is set. Edit mode is a flag read at bind time. setEditMode and clearEditMode don't call
 * notifyDataSetChanged, so visible rows change only when they are bound again.
 */
package com.branera.amplifi.ui.music;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.branera.amplifi.R;
import com.branera.amplifi.ui.music.interfaces.OnMarkCategoryToRemoveListener;
import com.branera.amplifi.ui.music.view.CategoryView;

import java.util.LinkedList;
import java.util.List;

public class CategoryListAdapter extends BaseAdapter implements OnMarkCategoryToRemoveListener {

    /**
     * The adapter copies the given list into this one, so the caller's list can change freely. The
     * CategoryView objects are shared, though, and their remove marks are changed in place.
     */
    private final List<CategoryView> categoryViewList = new LinkedList<CategoryView>();
    boolean isEditMode;
    OnMarkCategoryToRemoveListener onMarkCategoryToRemoveListener;


    @Override
    public int getCount() {
        return categoryViewList.size();
    }

    @Override
    public CategoryView getItem(int i) {
        return categoryViewList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so ids are not stable across displayCategoryViews.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // New rows get their holder as a tag in createTextView; recycled rows already carry one
        // and are only bound again.
        if (convertView == null) {
            view = createTextView(parent);
        } else {
            view = convertView;
        }
        ((TextViewHolder) view.getTag()).bind(categoryViewList.get(position),isEditMode);
        return view;

    }

    private View createTextView(ViewGroup parent) {
        View result = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_category_text_item, parent, false);
        TextViewHolder holder = new TextViewHolder(result);
        // The holder reports to the adapter rather than to the outer listener, so that listener
        // can be set or replaced later without touching existing holders.
        holder.setOnMarkCategoryToRemoveListener(this);
        result.setTag(holder);
        return result;
    }

    public void displayCategoryViews(List<CategoryView> categoryViews) {
        categoryViewList.clear();
        categoryViewList.addAll(categoryViews);
        notifyDataSetChanged();
    }

    public void setEditMode() {
        isEditMode = true;
    }

    public void clearEditMode() {
        isEditMode = false;
        // Clears every remove mark so a pending selection is dropped on leaving edit mode; rows
        // show this only after they are bound again.
        for(CategoryView categoryView : categoryViewList){
            categoryView.markAsToRemove(false);
        }
    }

    /**
     * Caches a row's views and remembers which item the row shows, so checkbox events can be tied
     * to that item.
     */
    static class TextViewHolder implements CompoundButton.OnCheckedChangeListener {

        final TextView name;
        final TextView message;
        final ImageView image;
        final CheckBox toRemove;
        CategoryView categoryView;
        OnMarkCategoryToRemoveListener onMarkCategoryToRemoveListener;

        TextViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.category_text_item_name);
            message = (TextView) view.findViewById(R.id.category_download_text);
            image = (ImageView) view.findViewById(R.id.category_image_item);
            toRemove = (CheckBox) view.findViewById(R.id.category_to_remove);
            // Registered once per holder, so the listener is in place while bind calls setChecked.
            toRemove.setOnCheckedChangeListener(this);
        }

        void bind(CategoryView categoryView, boolean isEditMode) {
            // The item is assigned first because the setChecked below can fire onCheckedChanged;
            // the event then names the new item with the value it already holds, not the item the
            // row showed before.
            this.categoryView = categoryView;
            image.setImageResource(categoryView.isDownloaded() ? R.drawable.ic_downloaded : R.drawable.ic_download);
            name.setText(categoryView.createLabel(name.getContext()));
            message.setVisibility(categoryView.isDownloaded() ? View.GONE : View.VISIBLE);
            // For example, a downloaded item in edit mode shows the checkbox and hides the
            // message. An item that isn't downloaded hides the checkbox and shows the message,
            // whatever the mode.
            toRemove.setVisibility(categoryView.isDownloaded() && isEditMode ? View.VISIBLE : View.GONE);
            toRemove.setChecked(categoryView.isToRemove());
        }


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Events before a listener is set are dropped.
            if (onMarkCategoryToRemoveListener != null) {
                onMarkCategoryToRemoveListener.submitSelectedEvent(categoryView, isChecked);
            }

        }


        public void setOnMarkCategoryToRemoveListener(OnMarkCategoryToRemoveListener onMarkCategoryToRemoveListener) {
            this.onMarkCategoryToRemoveListener = onMarkCategoryToRemoveListener;
        }
    }

    public void setOnMarkCategoryToRemoveListener(OnMarkCategoryToRemoveListener onMarkCategoryToRemoveListener) {
        this.onMarkCategoryToRemoveListener = onMarkCategoryToRemoveListener;
    }

    @Override
    public void submitSelectedEvent(CategoryView categoryView, boolean isChecked) {
        // Without an outer listener, checkbox changes go nowhere, though CategoryView marks set
        // elsewhere are unaffected.
        if (onMarkCategoryToRemoveListener != null) {
            onMarkCategoryToRemoveListener.submitSelectedEvent(categoryView,isChecked);
        }
    }
}
