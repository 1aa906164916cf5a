/*
 * Chooses which models the picker lists: the named catalogue when one was passed, the catalog
 * holding the current processor for amps, and otherwise the type's single catalog.
 */
package com.branera.amplifi.ui.editor.processor;

import com.branera.amplifi.device.FxReorderedEvent;
import com.branera.amplifi.ui.editor.catalog.Catalog;
import com.squareup.otto.Subscribe;

public class ProductSpecificDevicePickerFragment extends DevicePickerFragment {
	@Override
	protected void init() {
		processor = editorBuffer.getProcessorModel(currentProcessorViewDefinition.getProcessorNameId());
		String catalogueName = getArguments().getString(EXTRA_CATALOGUE_NAME);

		// If no catalog name matches, processorModels keeps its previous value; with several
		// matches, the last one wins.
		if (catalogueName != null) {
			for (Catalog catalog : assetManager.getCatalogs(processorType)) {
				if (catalog.getName().equals(catalogueName)) {
					processorModels = catalog.getProcessorModels();
				}
			}
		} else if (processorType.equals(ProcessorType.AMP)) {
			for (Catalog catalog : assetManager.getCatalogs(processorType)) {
				for (int j = 0; j < catalog.getProcessorModels().size(); j++) {
					if (catalog.getProcessorModels().get(j).equals(processor)) {
						processorModels = catalog.getProcessorModels();
						return;
					}
				}
			}
		} else {
			processorModels = assetManager.getCatalog(processorType).getProcessorModels();
		}
	}


	@Override
	@Subscribe
	public void onFxReorderedEvent(FxReorderedEvent fxReorderedEvent) {
		super.onFxReorderedEvent(fxReorderedEvent);
	}

}
