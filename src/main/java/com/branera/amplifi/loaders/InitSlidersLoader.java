/*
 * Builds the initial slider values for one processor in the editor buffer on a background thread,
 * together with its enabled flag, tempo, tweak range and pedal-2 assignment, and caches that
 * result so a restart redelivers it without reloading. loadInBackground walks the processor
 * model's panel view definition in order and matches each param view's symbolic ID against the
 * model's params, reading each live value from the injected EditorBuffer. A tempo-sync switch with
 * the delay-time or mod-speed layout takes the next two param views into one group slider.
 * onStartLoading delivers the cached result or forces a load, and onReset clears the cache so the
 * next start reloads.
 */
package com.branera.amplifi.loaders;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.inject.Inject;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.data.Param;
import com.branera.amplifi.helpers.Utils;
import com.branera.amplifi.line6logic.ModelPanelViewDef;
import com.branera.amplifi.line6logic.ParamLayoutID;
import com.branera.amplifi.line6logic.SlidersLogicLib;
import com.branera.amplifi.ui.editor.processor.ProcessorModel;
import com.branera.amplifi.ui.editor.processor.ProcessorType;
import com.branera.amplifi.ui.editor.processor.ProcessorViewDescription;
import com.branera.amplifi.ui.editor.slider.GroupSliderValue;
import com.branera.amplifi.ui.editor.slider.SingleSliderValue;
import com.branera.amplifi.ui.editor.slider.SliderValue;

import java.util.ArrayList;
import java.util.List;

import roboguice.content.RoboAsyncTaskLoader;

public class InitSlidersLoader extends RoboAsyncTaskLoader<InitSlidersLoader.InitSlidersLoaderResult> {

	public static int ID = 24;
	@Inject
	private EditorBuffer editorBuffer;

	/**
	 * Cached result: assigned at the end of loadInBackground, read by onStartLoading and cleared
	 * by onReset.
	 */
	private InitSlidersLoaderResult initSlidersLoaderResult;

	// Params
	private final ProcessorViewDescription currentProcessorViewsDefinition;
	/**
	 * Used to look up the processor model and its enabled state; parameter and tempo-sync values
	 * are read under currentProcessorViewsDefinition.getProcessorNameId() instead.
	 */
	private final String processorNameId;

	public InitSlidersLoader(Context context, String processorNameId, ProcessorViewDescription currentProcessorViewsDefinition) {
		super(context);
		this.processorNameId = processorNameId;
		this.currentProcessorViewsDefinition = currentProcessorViewsDefinition;
	}

	@Override
	public InitSlidersLoaderResult loadInBackground() {
		ArrayList<SliderValue> currentSliders = new ArrayList<SliderValue>();
		ProcessorModel processorModel = editorBuffer.getProcessorModel(processorNameId);
		// A missing model is logged and then thrown, so the load ends with an exception instead of
		// a result.
		if (processorModel == null) {
			Crashlytics.log("Processor model is null for processorNameId=" + processorNameId);
			throw new IllegalArgumentException("Processor model shouldn't be null for: " + processorNameId);
		}

		boolean processorInitialyEnabled = editorBuffer.isProcessorEnabled(processorNameId);
		// The model's params are copied into a new list and searched by symbolic ID for each param
		// view.
		ArrayList<Param> sliderParams = new ArrayList<Param>(processorModel.getParams());
		ProcessorType processorModelType = processorModel.getType();

		// attach sliders params to the view
		ModelPanelViewDef modelPanelViewDef = SlidersLogicLib.GetModelPanelViewDefForModelID(processorModel.getId());
		// With no param views the result is still built, with an empty slider list.
		if (modelPanelViewDef.getParamViews() != null) {
			// The index is also advanced inside the tempo-sync branch, so a group consumes the
			// views it reads.
			for (int i = 0; i < modelPanelViewDef.getParamViews().length; i++) {
				String id = modelPanelViewDef.getParamViews()[i].getSymbolicID();
				// A tempo-sync view forms a group only with one of the two switch layouts; with
				// any other layout it is matched like an ordinary param.
				if (id.equals("@temposync")
						&& (modelPanelViewDef.getParamViews()[i].getLayoutID()
								.equals(ParamLayoutID.kID_LAYOUT_SWITCH_DELAY_TIME_MODE) || modelPanelViewDef.getParamViews()[i]
								.getLayoutID().equals(ParamLayoutID.kID_LAYOUT_SWITCH_MOD_SPEED_MODE))) {

					Boolean tempoSyncParamValue = editorBuffer.getProcessorTempoSyncParamValue(currentProcessorViewsDefinition
							.getProcessorNameId());
					// An unknown tempo-sync state starts the group switch as off.
					if (tempoSyncParamValue == null) {
						tempoSyncParamValue = false;
					}

					// the two following param views belong to this tempo sync group
					GroupSliderValue groupSliderValue = new GroupSliderValue(tempoSyncParamValue);
					// The two views after the switch must exist, or the array access throws. For
					// views [@temposync, A, B, C] with i at 0, A fills slot 0 and B fills slot 1,
					// i ends at 2, and the loop step moves on to C.
					for (int k = 0; k < 2; k++) {
						i++;
						id = modelPanelViewDef.getParamViews()[i].getSymbolicID();
						// If no param matches the view ID, that group slot is left unset.
						for (Param param : sliderParams) {
							if (param.symbolicID.equals(id)) {
								Object value = editorBuffer.getProcessorParamValue(currentProcessorViewsDefinition.getProcessorNameId(),
										param.symbolicID);
								// Boolean values become longs, true to 1L and false to 0L, so
								// every slider gets a numeric value.
								if (value instanceof Boolean) {
									value = ((Boolean) value) ? 1L : 0L;
								}
								// A missing value is logged and replaced by the param's default.
								if (value == null) {
									Crashlytics.log("SlidersFragment value is null for symbolicId: " + param.symbolicID
											+ ". ProcessorModelType: " + processorModelType.toString());
									value = Utils.getDefaultVal(param);
								}
								groupSliderValue.setGroupSliderValues(k,
										new SingleSliderValue(value, currentProcessorViewsDefinition, processorModel.getId(), param,
												processorModelType));
								break;
							}
						}
					}
					currentSliders.add(groupSliderValue);
					// Skips the ordinary matching below, so the switch view itself adds no single
					// slider.
					continue;
				}

				// Only the first param with a matching ID is used; a view whose ID matches no
				// param adds no slider.
				for (Param param : sliderParams) {
					if (param.symbolicID.equals(id)) {
						Object value = editorBuffer
								.getProcessorParamValue(currentProcessorViewsDefinition.getProcessorNameId(), param.symbolicID);
						if (value instanceof Boolean) {
							value = ((Boolean) value) ? 1L : 0L;
						}
						if (value == null) {
							Crashlytics.log("SlidersFragment value is null for symbolicId: " + param.symbolicID + ". ProcessorModelType: "
									+ processorModelType.toString());
							value = Utils.getDefaultVal(param);
						}
						currentSliders.add(new SingleSliderValue(value, currentProcessorViewsDefinition, processorModel.getId(), param,
								processorModelType));
						break;
					}
				}
			}
		}

		float initialTempo = editorBuffer.getTempo();
		String currentTweakGroup = editorBuffer.getTweakGroup();
		String currentTweakParam = editorBuffer.getTweakParam();
		Float tweakMinParam = editorBuffer.getTweakMinValue();
		// Without a stored tweak range the result uses 0 as minimum and 1 as maximum.
		if (tweakMinParam == null) {
			tweakMinParam = (float) 0;
		}
		Float tweakMaxParam = editorBuffer.getTweakMaxValue();
		if (tweakMaxParam == null) {
			tweakMaxParam = (float) 1;
		}

		Boolean pedal2Assign = editorBuffer.getPedal2Assign();
		// An unknown pedal-2 assignment is reported as false.
		if (pedal2Assign == null) {
			pedal2Assign = false;
		}

		initSlidersLoaderResult = new InitSlidersLoaderResult(processorModel, processorModelType);
		initSlidersLoaderResult.setCurrentSliders(currentSliders);
		initSlidersLoaderResult.setProcessorInitialyEnabled(processorInitialyEnabled);
		initSlidersLoaderResult.setCurrentTweakGroup(currentTweakGroup);
		initSlidersLoaderResult.setCurrentTweakParam(currentTweakParam);
		initSlidersLoaderResult.setTweakMinValue(tweakMinParam);
		initSlidersLoaderResult.setTweakMaxValue(tweakMaxParam);
		initSlidersLoaderResult.setInitialTempo(initialTempo);
		initSlidersLoaderResult.setPedal2assign(pedal2Assign);
		return initSlidersLoaderResult;
	}

	@Override
	protected void onStartLoading() {
		// A cached result is redelivered at once; only when none exists does forceLoad run
		// loadInBackground.
		if (initSlidersLoaderResult != null) {
			deliverResult(initSlidersLoaderResult);
		} else {
			forceLoad();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();

		// Dropping the cache makes the next onStartLoading run a new load.
		initSlidersLoaderResult = null;
	}

	/**
	 * Holds the processor model and type from construction; every other field is filled through
	 * setters after the loader builds the instance.
	 */
	public static class InitSlidersLoaderResult {

		private final ProcessorModel processorModel;
		private ArrayList<Param> sliderParams;
		private List<SliderValue> currentSliders;
		private float initialTempo;
		private String currentTweakGroup;
		private String currentTweakParam;
		private ProcessorType processorModelType;
		private boolean processorInitialyEnabled;
		protected Float tweakMinValue;
		protected Float tweakMaxValue;
		protected boolean pedal2Assign;

		public InitSlidersLoaderResult(ProcessorModel processorModel, ProcessorType processorModelType) {
			this.processorModel = processorModel;
			this.processorModelType = processorModelType;
		}

		public ProcessorModel getProcessorModel() {
			return processorModel;
		}

		public List<SliderValue> getCurrentSliders() {
			return currentSliders;
		}

		public ArrayList<Param> getSliderParams() {
			return sliderParams;
		}

		public float getInitialTempo() {
			return initialTempo;
		}

		public String getCurrentTweakGroup() {
			return currentTweakGroup;
		}

		public String getCurrentTweakParam() {
			return currentTweakParam;
		}

		public ProcessorType getProcessorModelType() {
			return processorModelType;
		}

		public boolean isProcessorInitialyEnabled() {
			return processorInitialyEnabled;
		}

		public Float getTweakMinValue() {
			return tweakMinValue;
		}

		public Float getTweakMaxValue() {
			return tweakMaxValue;
		}

		public boolean isPedal2Assign() {
			return pedal2Assign;
		}

		public void setCurrentSliders(List<SliderValue> currentSliders) {
			this.currentSliders = currentSliders;
		}

		public void setCurrentTweakGroup(String currentTweakGroup) {
			this.currentTweakGroup = currentTweakGroup;
		}

		public void setCurrentTweakParam(String currentTweakParam) {
			this.currentTweakParam = currentTweakParam;
		}

		public void setProcessorInitialyEnabled(boolean processorInitialyEnabled) {
			this.processorInitialyEnabled = processorInitialyEnabled;
		}

		public void setInitialTempo(float initialTempo) {
			this.initialTempo = initialTempo;
		}

		public void setTweakMinValue(Float tweakMinValue) {
			this.tweakMinValue = tweakMinValue;
		}

		public void setTweakMaxValue(Float tweakMaxValue) {
			this.tweakMaxValue = tweakMaxValue;
		}

		public void setPedal2assign(boolean pedal2assign) {
			this.pedal2Assign = pedal2assign;
		}

	}
}
