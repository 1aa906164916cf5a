/*
 * Shows the catalogs of one processor type in a grid inside an EditorFragment and hands the user's
 * choice back to that parent. newInstance stores the processor name, name id and type in the
 * arguments. onCreateView reads them and looks up the view definition by id, and only when one is
 * found does initCatalogView fill the grid and wire the clicks. The bus subscription depends on
 * that same definition being present, and reorder events write its current id back into the
 * arguments.
 */
package com.branera.amplifi.ui.editor.catalog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.device.AssetManager;
import com.branera.amplifi.device.FxReorderedEvent;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.ui.editor.EditorFragment;
import com.branera.amplifi.ui.editor.processor.ProcessorType;
import com.branera.amplifi.ui.editor.processor.ProcessorViewDescription;
import com.squareup.otto.Subscribe;

import roboguice.fragment.RoboFragment;

public class CatalogFragment extends RoboFragment {
	public static final String EXTRA_PROCESSOR_TYPE = "ProcessorType";
	public static final String EXTRA_PROCESSOR_NAME = "ProcessorName";
    public static final String EXTRA_PROCESSOR_NAME_ID = "processorNameId";

    @Inject
	private AssetManager assetManager;
    @Inject
    private MainThreadBus bus;
    private Catalog[] catalogs;

    private String processorName;
    private ProcessorType processorType;
	private ProcessorViewDescription currentProcessorViewDefinition;
	private EditorFragment editorFragment;
    private AbsListView gridView;

    /**
     * onCreateView reads these arguments back, so a fragment built without this factory has no
     * arguments and fails there.
     */
    public static CatalogFragment newInstance(String processorNameId,
                                              String processorName,
                                              ProcessorType processorType) {
		final Bundle args = new Bundle();
		args.putString(EXTRA_PROCESSOR_NAME, processorName);
        args.putString(EXTRA_PROCESSOR_NAME_ID, processorNameId);
        args.putSerializable(EXTRA_PROCESSOR_TYPE, processorType);
		CatalogFragment fragment = new CatalogFragment();
		fragment.setArguments(args);
		return fragment;
	}

    @Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The parent must be an EditorFragment: any other parent fails the cast with
        // ClassCastException, and having no parent throws here, before any view is built.
        editorFragment = (EditorFragment) getParentFragment();
        if (editorFragment == null) {
            throw new NullPointerException("EditorFragment should be this fragments parent!");
        }
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.catalog_fragment, container, false);

		this.processorName = getArguments().getString(EXTRA_PROCESSOR_NAME);
		this.processorType = (ProcessorType) getArguments().getSerializable(EXTRA_PROCESSOR_TYPE);
        String processorNameId = getArguments().getString(EXTRA_PROCESSOR_NAME_ID);
        // Null when the parent has no definition for this id; the view is then returned without
        // adapter or listeners.
        currentProcessorViewDefinition = ((EditorFragment) getParentFragment()).getProcessorViewDefinition(processorNameId);

        if(currentProcessorViewDefinition != null){
            initCatalogView(view);
        }

		return view;
	}
	
    public void initCatalogView(View view) {
        // Both the name and the type must be present in the arguments; otherwise the layout stays
        // unwired.
        if (processorName != null && processorType != null) {
			catalogs = assetManager.getCatalogs(processorType);
			gridView = (AbsListView) view.findViewById(R.id.gridView);
			gridView.setAdapter(new CatalogAdapter(catalogs));
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                    // position indexes the same catalogs array handed to the adapter, and the
                    // picked catalog's type and name go to the parent to open its device picker.
                    editorFragment.initDevicePickerFragmentByCatalogue(
                            currentProcessorViewDefinition.getProcessorNameId(),
                            catalogs[position].getType(),
                            catalogs[position].getName()
                    );
				}
			});
			view.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    editorFragment.initSlidersFragment(
                            currentProcessorViewDefinition.getProcessorNameId(),
                            processorType
                    );
				}
			});
		}
	}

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
        // Uses the same condition as onResume, so an unregister only ever follows a matching
        // register.
        if (currentProcessorViewDefinition != null) {
            bus.unregister(this);
        }
        super.onPause();
    }

    @Subscribe
    public void onFxReorderedEvent(FxReorderedEvent fxReorderedEvent) {
        // Only reachable while registered, so the definition is non-null here. Storing its current
        // name id in the arguments means a later onCreateView looks the definition up by that id.
        getArguments().putString(EXTRA_PROCESSOR_NAME_ID, currentProcessorViewDefinition.getProcessorNameId());
    }
}
