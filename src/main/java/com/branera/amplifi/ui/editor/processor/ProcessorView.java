/*
 * Builds a tile for one processor model by inflating the processor layout into itself, loading the
 * model's icon drawable through the image loader and setting the label to the model's name. init
 * can be called again to show another model in the same view.
 */
package com.branera.amplifi.ui.editor.processor;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.branera.amplifi.R;
import com.branera.amplifi.helpers.ImageLoader;

public class ProcessorView extends FrameLayout {

	ImageLoader imageLoader;
	Context context;

	public ProcessorView(Context context, ProcessorModel processorModel, ImageLoader imageLoader) {
		super(context);
		inflate(context, R.layout.processor, this);
		this.imageLoader = imageLoader;
		this.context = context;
		init(processorModel);
	}

	public void init(ProcessorModel processorModel) {
		imageLoader.load(this, processorModel.getResourceId(context));
		TextView processorLabel = (TextView) findViewById(R.id.tv_processor_label);
		processorLabel.setText(processorModel.getName());
	}

}
