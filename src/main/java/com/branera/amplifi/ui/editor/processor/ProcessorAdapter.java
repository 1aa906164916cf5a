package com.branera.amplifi.ui.editor.processor;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.branera.amplifi.helpers.ImageLoader;

import java.util.ArrayList;

import roboguice.RoboGuice;

/**
 * One ProcessorView tile per processor model. The tiles carry no holder tag, because ImageLoader
 * keeps its pending load in the view's tag.
 */
public class ProcessorAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<ProcessorModel> processorModels;
    private final ImageLoader imageLoader;

    public ProcessorAdapter(Context context, ArrayList<ProcessorModel> processorModels) {
        this.context = context;
        this.processorModels = processorModels;
        this.imageLoader = RoboGuice.getInjector(context).getInstance(ImageLoader.class);
    }

    @Override
    public int getCount() {
        return processorModels.size();
    }

    @Override
    public ProcessorModel getItem(int position) {
        return processorModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled tile is bound to the new model without inflating again.
        if (convertView instanceof ProcessorView) {
            ((ProcessorView) convertView).init(processorModels.get(position));
            return convertView;
        }
        return new ProcessorView(context, processorModels.get(position), imageLoader);
    }
}
