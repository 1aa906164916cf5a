/*
 * Loads the AMPLIFi processor models and groups them into the catalogs the editor shows.
 * initializeAssets first fills the inherited symbolic-id map from eight model asset files and
 * marks four fixed processors with their types. It then reads five catalog JSON files and builds
 * catalogs from their id lists, which must come after parsing because createCatalog looks each id
 * up in that map. Effect and amp catalogs are kept as arrays for getCatalogs, while cabinet,
 * reverb and wah catalogs are reached only through the inherited getCatalog.
 */
package com.branera.amplifi.device;

import android.content.Context;

import com.google.inject.Singleton;
import com.branera.amplifi.R;
import com.branera.amplifi.ui.editor.catalog.Catalog;
import com.branera.amplifi.ui.editor.processor.ProcessorType;

import java.util.ArrayList;
import java.util.HashMap;

@Singleton
public class AmplifiAssetManager extends AssetManager {

	/**
	 * Static, so every instance shares these arrays and each initializeAssets call replaces them;
	 * both stay null until the first call.
	 */
	private static Catalog[] fxCatalog;
	private static Catalog[] ampCatalog;

	@Override
	public void initializeAssets(Context context) {
		this.parseProcessorsFromFile(context, "amps.models");
		this.parseProcessorsFromFile(context, "cabs.models");
		this.parseProcessorsFromFile(context, "delay.models");
		this.parseProcessorsFromFile(context, "fixed.models");
		this.parseProcessorsFromFile(context, "mod.models");
		this.parseProcessorsFromFile(context, "reverbs.models");
		this.parseProcessorsFromFile(context, "stomps.models");
		this.parseProcessorsFromFile(context, "wahs.models");	
		//Specify what processor types will have fixed sections
		getProcessorBySymbolicId("VolumePedal").setType(ProcessorType.VOLUME);
		getProcessorBySymbolicId("Gate").setType(ProcessorType.GATE);
		getProcessorBySymbolicId("SharcPodFixedComp").setType(ProcessorType.COMPRESSOR);
		getProcessorBySymbolicId("ParaGraphic4_band").setType(ProcessorType.EQ);
		
		// Each map's keys must equal the AssetManager group constants used below; a missing key
		// gives a null list that getProcessorModels cannot iterate.
		HashMap<String, ArrayList<String>> ampMap = this.readCatalogContents(context, "AmpCatalog.json");
		HashMap<String, ArrayList<String>> cabMap = this.readCatalogContents(context, "CabCatalog.json");
		HashMap<String, ArrayList<String>> fxMap = this.readCatalogContents(context, "FXCatalog.json");
		HashMap<String, ArrayList<String>> reverbMap = this.readCatalogContents(context, "ReverbCatalog.json");
		HashMap<String, ArrayList<String>> wahMap = this.readCatalogContents(context, "WahCatalog.json");
		fxCatalog = new Catalog[] {
				this.createCatalog(fxMap.get(DRIVER_AND_DYNAMICS), context.getResources().getString(R.string.drives_and_dynamics), ProcessorType.STOMP, this.getCatalogDrawable(context,ProcessorType.STOMP.getFlowViewDrawableId())),
				this.createCatalog(fxMap.get(MODS), context.getResources().getString(R.string.mods),ProcessorType.MOD, this.getCatalogDrawable(context,ProcessorType.MOD.getFlowViewDrawableId())),
				this.createCatalog(fxMap.get(DELAYS), context.getResources().getString(R.string.delays),ProcessorType.DELAY, this.getCatalogDrawable(context,ProcessorType.DELAY.getFlowViewDrawableId())),
				this.createCatalog(fxMap.get(FILTERS_SYNTH_PITCH), context.getResources().getString(R.string.filters_synth_pitch),ProcessorType.SYNTH, this.getCatalogDrawable(context,ProcessorType.SYNTH.getFlowViewDrawableId())) };

		// All four amp groups share ProcessorType.AMP, so each replaces the previous one in the
		// type map and getCatalog(AMP) returns the High Gain catalog; the full set comes only from
		// getCatalogs.
		ampCatalog = new Catalog[] {
				this.createCatalog(ampMap.get(AMP_CLEAN), context.getResources().getString(R.string.clean),ProcessorType.AMP, this.getCatalogDrawable(context,R.drawable.ic_catalog_amp_clean)),
				this.createCatalog(ampMap.get(AMP_AMERICAN), context.getResources().getString(R.string.american),ProcessorType.AMP, this.getCatalogDrawable(context,R.drawable.ic_catalog_amp_american)),
				this.createCatalog(ampMap.get(AMP_BRITISH), context.getResources().getString(R.string.british),ProcessorType.AMP, this.getCatalogDrawable(context,R.drawable.ic_catalog_amp_british)),
				this.createCatalog(ampMap.get(AMP_HIGH_GAIN), context.getResources().getString(R.string.high_gain),ProcessorType.AMP, this.getCatalogDrawable(context,R.drawable.ic_catalog_amp_highgain)) };
		this.createCatalog(cabMap.get(CABINETS), ProcessorType.CAB);
		this.createCatalog(reverbMap.get(REVERBS), ProcessorType.REVERB);
		this.createCatalog(wahMap.get(WAHS), ProcessorType.WAH);
	}

	@Override
	public Catalog[] getCatalogs(ProcessorType processorType) {
		// Other types, such as CAB, REVERB or WAH, fall through to null; their single catalogs
		// come from getCatalog.
		Catalog[] catalog = null;
		switch (processorType) {
			case STOMP:
			case SYNTH:
			case DELAY:
			case MOD:
				catalog = fxCatalog;
				break;
			case AMP:
				catalog = ampCatalog;
				break;
		}
		return catalog;
	}
}
