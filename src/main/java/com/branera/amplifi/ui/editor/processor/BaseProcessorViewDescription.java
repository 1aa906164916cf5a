/*
 * Holds the editor's view of one processor slot: a name id, a model, and flags for enabled,
 * initially-post and UI inclusion. Only the enabled flag, name id and model can change after
 * construction, and subclasses supply getSortWeight to order the slots.
 */
package com.branera.amplifi.ui.editor.processor;

public abstract class BaseProcessorViewDescription {
	protected ProcessorModel processorModel;

	protected boolean processorEnabled;
	protected final boolean wasInitiallyPost;

	// Do we actually want to present this Processor in the flowview?
	protected final boolean shouldIncludeInUI;

	protected String processorNameId;

	/**
	 * ProcessorViewDescription passes these arguments in a different order, so match them by name
	 * when adding parameters.
	 */
	public BaseProcessorViewDescription(String processorNameId, boolean wasInitiallyPost, boolean wasInitiallyEnabled, boolean shouldIncludeInUI, ProcessorModel processorModel) {
		this.processorNameId = processorNameId;
		this.wasInitiallyPost = wasInitiallyPost;
		this.processorEnabled = wasInitiallyEnabled;
		this.shouldIncludeInUI = shouldIncludeInUI;
		this.processorModel = processorModel;
	}

	public void setProcessorNameId(String processorNameId) {
		this.processorNameId = processorNameId;
	}

	public String getProcessorNameId() {
		return processorNameId;
	}

	public boolean isProcessorEnabled() {
		return processorEnabled;
	}

	/**
	 * Takes a boxed Boolean, so passing null throws when it is unboxed into the primitive field.
	 */
	public void setProcessorEnabled(Boolean isProcessorEnabled) {
		this.processorEnabled = isProcessorEnabled;
	}

	public boolean wasInitiallyPost() {
		return wasInitiallyPost;
	}

	public boolean shouldIncludeInUI() {
		return shouldIncludeInUI;
	}

	public void setProcessorModel(ProcessorModel model) {
		this.processorModel = model;
	}

	public ProcessorModel getProcessorModel() {
		return processorModel;
	}

	/**
	 * Delegates to the model, so it needs a non-null processorModel.
	 */
	public ProcessorType getProcessorType() {
		return processorModel.getType();
	}

	public abstract int getSortWeight();

}
