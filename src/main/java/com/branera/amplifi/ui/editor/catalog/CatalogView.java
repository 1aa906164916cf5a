/*
 * A grid cell that inflates its own layout and shows one catalog's picture and name.
 */
package com.branera.amplifi.ui.editor.catalog;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.branera.amplifi.R;

public class CatalogView extends FrameLayout {

    public CatalogView(Context context, Catalog catalog) {
        super(context);

        View.inflate(getContext(), R.layout.catalog, this);
        init(catalog);
    }

    /**
     * Can be called again to rebind this cell to another catalog; a catalog built without name and
     * image gets an empty label and no picture.
     */
    public void init(Catalog catalog) {
        ImageView imageView = (ImageView) findViewById(R.id.picture);
        imageView.setImageDrawable(catalog.getImage());
        TextView textView = (TextView) findViewById(R.id.label);
        textView.setText(catalog.getName());
    }

}
