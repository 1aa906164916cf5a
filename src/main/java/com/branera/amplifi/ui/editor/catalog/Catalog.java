/*
 * Groups a processor type with a list of processor models, plus an optional display name and
 * picture, as one entry of a catalog grid. Fields are set once in a constructor and read through
 * getters, and the model list is stored and returned as the same reference.
 */
package com.branera.amplifi.ui.editor.catalog;

import android.graphics.drawable.BitmapDrawable;

import com.branera.amplifi.ui.editor.processor.ProcessorModel;
import com.branera.amplifi.ui.editor.processor.ProcessorType;

import java.util.ArrayList;

public class Catalog {
	private final String name;
	private final BitmapDrawable image;
	private final ProcessorType type;
    private final ArrayList<ProcessorModel> processorModels;

    /**
     * Leaves name and image null, so callers of getName or getImage must handle null.
     */
    public Catalog(ProcessorType type, ArrayList<ProcessorModel> processorModels) {
        this.type = type;
        this.processorModels = processorModels;
        name = null;
        image = null;
    }

    public Catalog(String name, ProcessorType type, BitmapDrawable image, ArrayList<ProcessorModel> processorModels) {
        this.type = type;
        this.processorModels = processorModels;
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public BitmapDrawable getImage() {
        return image;
    }

    public ProcessorType getType() {
        return type;
    }

    public ArrayList<ProcessorModel> getProcessorModels() {
        return processorModels;
    }
}
