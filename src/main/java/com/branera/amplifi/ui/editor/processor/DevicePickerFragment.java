/*
 * Shows the processor models a slot can switch to, highlights the one in use and sends a change to
 * the editor buffer when another is tapped. newInstance packs the type, catalogue name and slot
 * name id into the arguments. onCreateView resolves the slot's view definition through the parent
 * EditorFragment, then calls the subclass's init, which must fill processor and processorModels
 * before the list is built. The done and back buttons hand control back to the parent fragment.
 * The fragment listens on the bus only while resumed, and only if a definition was found.
 */
package com.branera.amplifi.ui.editor.processor;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.device.AssetManager;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.FxReorderedEvent;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.ui.editor.EditorFragment;
import com.branera.amplifi.ui.editor.catalog.Catalog;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import roboguice.fragment.RoboFragment;

public abstract class DevicePickerFragment extends RoboFragment {
	public static final String EXTRA_CATALOGUE_NAME = "CatalogueName";
	private static final String EXTRA_PROCESSOR_NAME_ID = "processorNameId";
	private static final String EXTRA_PROCESSOR_TYPE = "ProcessorType";
	protected ArrayList<ProcessorModel> processorModels;
	protected ProcessorViewDescription currentProcessorViewDefinition;
	protected ProcessorModel processor;
	@Inject
	protected AssetManager assetManager;
	@Inject
	EditorBuffer editorBuffer;
	@Inject
	private MainThreadBus bus;
	private EditorFragment editorFragment;
	private AbsListView listView;
	private ProcessorModel selectedProcessorModel;
	protected ProcessorType processorType;

	/**
	 * Always builds the product-specific subclass, though callers see only the abstract type.
	 */
	public static DevicePickerFragment newInstance(String processorNameId, ProcessorType type, String catalogueName) {
		Bundle args = new Bundle();
		args.putSerializable(EXTRA_PROCESSOR_TYPE, type);
		args.putString(EXTRA_CATALOGUE_NAME, catalogueName);
		args.putString(EXTRA_PROCESSOR_NAME_ID, processorNameId);
		DevicePickerFragment fragment = new ProductSpecificDevicePickerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The parent must be an EditorFragment, because the definition lookup and the done and
		// back buttons all call into it.
		editorFragment = (EditorFragment) getParentFragment();
		if (editorFragment == null) {
			throw new NullPointerException("EditorFragment should be this fragments parent!");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_picker_fragment, container, false);
		processorType = ((ProcessorType) getArguments().getSerializable(EXTRA_PROCESSOR_TYPE));
		String processorNameId = getArguments().getString(EXTRA_PROCESSOR_NAME_ID);
		currentProcessorViewDefinition = ((EditorFragment) getParentFragment()).getProcessorViewDefinition(processorNameId);
		// With no definition for the name id, the bare layout is returned without init, list or
		// listeners, and onResume then skips bus registration.
		if (currentProcessorViewDefinition == null) {
			return view;
		}
		init();
		listView = (AbsListView) view.findViewById(R.id.gridView);
		listView.setAdapter(new ProcessorAdapter(getActivity(), processorModels));
		//Color the item corresponding to the current selected processor - determined by
		//comparing the ids of the processor models in the list.
		for (int i = 0; i < processorModels.size(); i++) {
			// equals compares ids only, so the highlight matches on id even if other fields
			// differ.
			if (processorModels.get(i).equals(processor)) {
				listView.setItemChecked(i, true);
				listView.setSelection(i);
				break;
			}
		}

		TextView model = (TextView) view.findViewById(R.id.processorModel);
		// Uses the first model's type, so processorModels must be non-empty. The label becomes the
		// name of the catalog containing that model, with the last match winning, or the type's
		// class label when the type has no catalogs.
		Catalog[] catalogs = assetManager.getCatalogs(processorModels.get(0).getType());
		if (catalogs != null) {
			for (Catalog catalog : catalogs) {
				for (ProcessorModel processorModel : catalog.getProcessorModels()) {
					if (processorModel.equals(processorModels.get(0))) {
						model.setText(catalog.getName());
					}
				}
			}
		} else {
			model.setText(processor.getType().getClassLabel());
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * Callback method to be invoked when an item in this AdapterView has
			 * been clicked.
			 * <p/>
			 * Implementers can call getItemAtPosition(position) if they need
			 * to access the data associated with the selected item.
			 *
			 * @param parent   The AdapterView where the click happened.
			 * @param view     The view within the AdapterView that was clicked (this
			 *                 will be a view provided by the adapter)
			 * @param position The position of the view in the adapter.
			 * @param id       The row id of the item that was clicked.
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedProcessorModel = (ProcessorModel) ((ListAdapter) listView.getAdapter()).getItem(position);
				// Decided by symbolic id, not by equals: the change is sent only when the tapped
				// model's symbolic id differs from the current one, and processor is then updated
				// so a second tap on the same item sends nothing.
				if (checkIfNewProcessorModelSelected()) {
					editorBuffer.changeProcessorToAsync(currentProcessorViewDefinition.getProcessorNameId(), selectedProcessorModel.getSymbolicID());
					processor = selectedProcessorModel;
				}
			}
		});
		view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editorFragment.initSlidersFragment(currentProcessorViewDefinition.getProcessorNameId(),
						processorType);
			}
		});
		View typeButton = view.findViewById(R.id.backButton);
		// The back button leads to the catalog picker, so it is shown only when the type has
		// catalogs; it reopens that picker with the current processor's type and name.
		if (assetManager.getCatalogs(processorModels.get(0).getType()) != null) {
			typeButton.setVisibility(View.VISIBLE);
			typeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editorFragment.initCatalogFragment(currentProcessorViewDefinition.getProcessorNameId(), processor.getType(), processor.getName());
				}
			});
		} else {
			typeButton.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * False before any tap, since selectedProcessorModel starts null.
	 */
	public boolean checkIfNewProcessorModelSelected() {
		return selectedProcessorModel != null && !selectedProcessorModel.getSymbolicID().equals(processor.getSymbolicID());
	}

	/**
	 * Runs after processorType and currentProcessorViewDefinition are set, so implementations may
	 * read both.
	 */
	protected abstract void init();

	/**
	 * Registered only while resumed and only with a view definition, as SlidersFragment does.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (currentProcessorViewDefinition != null) {
			bus.register(this);
		}
	}

	@Override
	public void onPause() {
		if (currentProcessorViewDefinition != null) {
			bus.unregister(this);
		}
		super.onPause();
	}


	@Subscribe
	public void onFxReorderedEvent(FxReorderedEvent fxReorderedEvent) {
		// Writes the definition's current name id back into the arguments, so a view recreated
		// after the reorder looks up the slot under that id rather than the one given to
		// newInstance.
		getArguments().putString(EXTRA_PROCESSOR_NAME_ID,currentProcessorViewDefinition.getProcessorNameId());
	}

}
