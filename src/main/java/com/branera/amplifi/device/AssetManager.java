/*
 * Base for loading processor models and catalogs from app assets. Subclasses implement
 * initializeAssets to parse model files into the symbolic-id map first and then build catalogs
 * from id lists. They also implement getCatalogs to return grouped catalog arrays. Both maps are
 * instance state filled during initialization: the model map holds every parsed model, and the
 * type map keeps one catalog per processor type for getCatalog.
 */
package com.branera.amplifi.device;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branera.amplifi.device.data.JSONParser;
import com.branera.amplifi.helpers.Utils;
import com.branera.amplifi.ui.editor.catalog.Catalog;
import com.branera.amplifi.ui.editor.processor.ProcessorModel;
import com.branera.amplifi.ui.editor.processor.ProcessorType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class AssetManager {

	/**
	 * Group names used as keys in the catalog JSON files; a subclass looks up each id list under
	 * these exact strings.
	 */
	public static final String DRIVER_AND_DYNAMICS = "Drives & Dynamics";
	public static final String MODS = "Mods";
	public static final String DELAYS = "Delays";
	public static final String FILTERS_SYNTH_PITCH = "Filters, Synths, and Pitch";
	public static final String AMP_CLEAN = "Clean";
	public static final String AMP_AMERICAN = "American";
	public static final String AMP_BRITISH = "British";
	public static final String AMP_HIGH_GAIN = "High Gain";
	public static final String CABINETS = "Cabinets";
	public static final String REVERBS = "Reverbs";
	public static final String WAHS = "Wahs";

	/**
	 * Filled only by parseProcessorsFromFile; a later file with the same symbolic id replaces the
	 * earlier model.
	 */
	protected Map<String, ProcessorModel> processorsBySymbolicId = new HashMap<String, ProcessorModel>();
	/**
	 * Every register call replaces any catalog already stored for that type, so only the last one
	 * per type remains.
	 */
	private Map<ProcessorType, Catalog> catalogByType = new HashMap<ProcessorType, Catalog>();

	/**
	 * Parses the json files and creates model catalogs
	 */
	public abstract void initializeAssets(Context context);

	public abstract Catalog[] getCatalogs(ProcessorType type);

	public Catalog getCatalog(ProcessorType type) {
		// Returns null for a type that no catalog was ever registered under.
		return catalogByType.get(type);
	}

	/**
	 * Gets the processor model. Processor models are loaded from the asset files and stored in a map keyed by symbolic id.
	 */
	public ProcessorModel getProcessorBySymbolicId(String processorSymbolicId) {
		return processorsBySymbolicId.get(processorSymbolicId);
	}

	protected HashMap<String, ArrayList<String>> readCatalogContents(Context context, String filename) {
		String fileContents = Utils.readFromAssetFile(context, filename);
		Log.d("Catalog", fileContents);
		// The anonymous TypeToken subclass keeps the generic map type that erasure would drop, so
		// Gson builds lists of strings under string keys.
		Type type = new TypeToken<HashMap<String, ArrayList<String>>>() {
		}.getType();
		return new Gson().fromJson(fileContents, type);
	}

	protected BitmapDrawable getCatalogDrawable(Context context, int drawable) {
		// Decodes the resource into a bitmap and wraps it with the app resources so the drawable
		// takes the display density.
		return new BitmapDrawable(context.getResources(), BitmapFactory.decodeResource(context.getResources(), drawable));
	}

	protected Catalog createCatalog(ArrayList<String> ids, String catalogName, ProcessorType processorType, BitmapDrawable drawable) {
		ArrayList<ProcessorModel> models = getProcessorModels(processorType, ids);
		Catalog catalog = new Catalog(catalogName, processorType, drawable, models);
		catalogByType.put(processorType, catalog);
		return catalog;
	}

	protected Catalog createCatalog(ArrayList<String> ids, ProcessorType processorType) {
		ArrayList<ProcessorModel> models = getProcessorModels(processorType, ids);
		Catalog catalog = new Catalog(processorType, models);
		catalogByType.put(processorType, catalog);
		return catalog;
	}

	protected void putToCatalogByType(ProcessorType processorType, Catalog catalog) {
		catalogByType.put(processorType, catalog);
	}

	/**
	 * Returns models in the order of the id list and stamps each with the given type. These are
	 * the shared map entries, so a model listed by two catalogs keeps the type of the last one
	 * built. An id absent from the map gives null, and setType on it fails.
	 */
	protected ArrayList<ProcessorModel> getProcessorModels(ProcessorType processorType, ArrayList<String> processorSymbolicIds) {
		ArrayList<ProcessorModel> models = new ArrayList<ProcessorModel>();
		for (String processorSymbolicId : processorSymbolicIds) {
			ProcessorModel processorModel = this.processorsBySymbolicId.get(processorSymbolicId);
			processorModel.setType(processorType);
			models.add(this.processorsBySymbolicId.get(processorSymbolicId));
		}
		return models;
	}

	protected void parseProcessorsFromFile(Context context, String filename) {
		String jsonProcessors = Utils.readFromAssetFile(context, filename);
		ProcessorModel[] processorModels = JSONParser.getLine6GSONParser().fromJson(jsonProcessors, ProcessorModel[].class);
		// A null parse result adds nothing to the map.
		if (processorModels != null) {
			for (ProcessorModel processorModel : processorModels) {
				processorsBySymbolicId.put(processorModel.getSymbolicID(), processorModel);
			}
		}
	}
}
