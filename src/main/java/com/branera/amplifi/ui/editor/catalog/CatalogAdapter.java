package com.branera.amplifi.ui.editor.catalog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * One CatalogView tile per catalog; position is the index into the array given to the
 * constructor.
 */
public class CatalogAdapter extends BaseAdapter {

    private final Catalog[] catalogs;

    public CatalogAdapter(Catalog[] catalogs) {
        this.catalogs = catalogs;
    }

    @Override
    public int getCount() {
        return catalogs.length;
    }

    @Override
    public Object getItem(int position) {
        return catalogs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled tile is bound to the new catalog without inflating again.
        if (convertView instanceof CatalogView) {
            ((CatalogView) convertView).init(catalogs[position]);
            return convertView;
        }
        return new CatalogView(parent.getContext(), catalogs[position]);
    }
}
