/*
 * Runs the preset editor screen: a flow of processor blocks above a container that holds one child
 * subscreen at a time (sliders, device picker or catalog). EditorLoader builds the processor view
 * descriptions, and its callback rebuilds the flow view and picks the subscreen. On the first load
 * per instance it reopens the subscreen saved in instance state; on later loads it selects the
 * amp. While the fragment is resumed, bus events patch blocks in place, and after each such change
 * the anonymous-user save-to-hardware menu item is shown or hidden again. That item starts
 * SaveToHardwareLoader, whose result is shown as a Crouton.
 */
package com.branera.amplifi.ui.editor;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;
import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.credentials.UserData;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.FxReorderedEvent;
import com.branera.amplifi.device.events.DevicePresetChangeEvent;
import com.branera.amplifi.device.events.FootPedalChangeEvent;
import com.branera.amplifi.device.interfaces.PresetChangeListener;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.loaders.EditorLoader;
import com.branera.amplifi.loaders.SaveFillMetaData;
import com.branera.amplifi.loaders.SaveToHardwareLoader;
import com.branera.amplifi.music.MusicManager;
import com.branera.amplifi.ui.MainActivity;
import com.branera.amplifi.ui.base.AnalyticsRoboFragment;
import com.branera.amplifi.ui.drawer.DrawerActivityInterface;
import com.branera.amplifi.ui.editor.catalog.CatalogFragment;
import com.branera.amplifi.ui.editor.events.PresetChangedEvent;
import com.branera.amplifi.ui.editor.events.PresetParameterChangeEvent;
import com.branera.amplifi.ui.editor.flow.BlockView;
import com.branera.amplifi.ui.editor.flow.FlowView;
import com.branera.amplifi.ui.editor.processor.DevicePickerFragment;
import com.branera.amplifi.ui.editor.processor.ProcessorModel;
import com.branera.amplifi.ui.editor.processor.ProcessorType;
import com.branera.amplifi.ui.editor.processor.ProcessorViewDescription;
import com.branera.amplifi.ui.editor.slider.SlidersFragment;
import com.branera.amplifi.ui.player.NowPlayingFragment;
import com.branera.amplifi.ui.saveinfo.SaveInfoFragment;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

public class EditorFragment extends AnalyticsRoboFragment implements PresetChangeListener {

    public static final String TAG = EditorFragment.class.getSimpleName();

    /**
     * Bundle key for the hardware preset index that onOptionsItemSelected passes to the
     * save-to-hardware loader.
     */
    private static final String ARGS_HW_PRESET_INDEX = "hwPresetIndex";

    // Processor id definitions
    public static final String AMP_PROCESSOR_NAME_ID = "amp";
    public static final String CAB_PROCESSOR_NAME_ID = "cab";

    /**
     * Keys for instance state, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String EXTRA_SELECTED = "SELECTED";

    private static final String EXTRA_PICKER_OPEN = "PICKER_OPEN";
    private static final String EXTRA_PROCESSOR_TYPE = "PROCESSOR_TYPE";
    private static final String EXTRA_CATALOGUE_NAME = "CATALOGUE_NAME";
    private static final String EXTRA_PROCESSOR_NAME = "PROCESSOR_NAME";

    @Inject
    private EditorBuffer editorBuffer;
    @Inject
    private MainThreadBus bus;

    @Inject
    private MusicManager musicManager;

    // Remember which editor subscreen is active
    private String openedFragmentName = null;
    private ProcessorType openedProcessorType;
    /**
     * Set only by initDevicePickerFragmentByCatalogue and passed back to it when the picker is
     * reopened; null means no catalogue.
     */
    private String openedCatalogueName;
    /**
     * Set only by initCatalogFragment; initSlidersFragment leaves this and the catalogue name as
     * they were, but they are read only when the matching fragment name is restored.
     */
    private String openedProcessorName;

    /**
     * Amp by default, or the saved selection; only the first load after onCreate reads it.
     */
    private String selectedProcessorNameId;

    /**
     * Held from onCreateOptionsMenu so later events can toggle it; null until the menu is built,
     * which setSaveToHardwareVisibility allows for.
     */
    private MenuItem saveToHwItem;

    /**
     * Preset title shown in the action bar; empty until the editor loader delivers a result.
     */
    private String newPresetMetaName = "";

    private DrawerActivityInterface drawerActivityInterface;

    /**
     * Descriptions from the last editor load, searched by getProcessorViewDefinition; null before
     * the first load.
     */
    private LinkedList<ProcessorViewDescription> currentProcessorViewsDefinitions;
    private ProcessorFlowView processorFlowView;
    /**
     * False from onCreate until the first load result, so each instance restores its saved
     * subscreen exactly once.
     */
    private boolean initialized;
    /**
     * False while an editor load is pending; bus handlers and onSaveInstanceState check it so they
     * don't touch blocks of a flow view that is being rebuilt.
     */
    private boolean isEditorViewInitialized;
    private View progressBarView;
    /**
     * Taken in onCreate only, so Save opens the info screen for the song that was playing when the
     * editor was created.
     */
    private long editedToneSongDbId;
    private LoaderManager.LoaderCallbacks<EditorLoader.EditorLoaderResult> updateEditorUILoaderCallback = new LoaderManager.LoaderCallbacks<EditorLoader.EditorLoaderResult>() {

        @Override
        public Loader<EditorLoader.EditorLoaderResult> onCreateLoader(int id, Bundle args) {
            // The spinner stays up until onLoadFinished hides it.
            progressBarView.setVisibility(View.VISIBLE);
            return new EditorLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<EditorLoader.EditorLoaderResult> loader, EditorLoader.EditorLoaderResult data) {

            // After detach there are no resources or views to update, so the result is dropped.
            if (!isAdded()) {
                return;
            }

            int loaderID = loader.getId();
            // Destroying the finished loader stops LoaderManager from delivering the same result
            // again on a later initLoader, such as the one in onActivityCreated after a
            // configuration change.
            getLoaderManager().destroyLoader(loaderID);

            newPresetMetaName = data.getNewPresetMetaName();

            currentProcessorViewsDefinitions = data.getProcessorsViewsDescriptions();
            processorFlowView.getFlowView().reinit(data.getProcessorsViewsDescriptions(), editorBuffer.isFootPedalConnected());

            if (initialized) {
                // Assure that the AMP is always selected after re-initialisation
                selectProcessor(AMP_PROCESSOR_NAME_ID);

                // Reads the selection back from the flow view; null means no amp block was found
                // and selectProcessor changed nothing.
                BlockView blockView = getSelectedBlock();

                if (blockView != null) {
                    initSlidersFragment(blockView.getProcessorNameId(), blockView.getType());
                } else {
                    Log.e(TAG, "Couldn't find AMP processor in FlowView");
                }

            } else {
                initialized = true;

                // First initialization: restore the previously selected processor
                selectProcessor(selectedProcessorNameId);

                // Reopen the remembered subscreen; cabinet screens belong to the cab processor
                String processorNameId = selectedProcessorNameId;

                // For example, a saved type of CAB with selected id "amp" reopens the subscreen
                // for "cab".
                if (openedProcessorType == ProcessorType.CAB) {
                    processorNameId = CAB_PROCESSOR_NAME_ID;
                }

                // Matches the simple class names written by the init methods; null or the sliders
                // name falls through to the sliders screen.
                if (DevicePickerFragment.class.getSimpleName().equals(openedFragmentName)) {
                    initDevicePickerFragmentByCatalogue(processorNameId, openedProcessorType, openedCatalogueName);
                } else if (CatalogFragment.class.getSimpleName().equals(openedFragmentName)) {
                    initCatalogFragment(processorNameId, openedProcessorType, openedProcessorName);
                } else {
                    // openedProcessorType is null here when nothing was saved.
                    initSlidersFragment(processorNameId, openedProcessorType);
                }
            }

            // onCreateOptionsMenu sets the title too, but only while the drawer is closed, so it
            // is skipped here under the same condition.
            if (!drawerActivityInterface.isDrawerOpen()) {
                drawerActivityInterface.setTitle(newPresetMetaName);
            }

            progressBarView.setVisibility(View.GONE);

            // From here the bus handlers apply events and the selection can be saved.
            isEditorViewInitialized = true;
        }

        @Override
        public void onLoaderReset(Loader<EditorLoader.EditorLoaderResult> loader) {
        }
    };

    private LoaderManager.LoaderCallbacks<Boolean> saveToHardwareLoaderCallback = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            progressBarView.setVisibility(View.VISIBLE);
            SaveToHardwareLoader saveToHardwareLoader;
            // The initLoader call in onActivityCreated passes null arguments and takes the else
            // branch; the menu action passes the index, which falls back to -1 if missing and is
            // narrowed to int.
            if (args != null) {
                long hwPresetIndex = args.getLong(ARGS_HW_PRESET_INDEX, -1);
                saveToHardwareLoader = new SaveToHardwareLoader(getActivity(), SaveFillMetaData.initFromContext(getActivity()), (int) hwPresetIndex);
            } else {
                saveToHardwareLoader = new SaveToHardwareLoader(getActivity());
            }

            return saveToHardwareLoader;
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean toneSaveToHw) {
            if (!isAdded()) {
                return;
            }
            progressBarView.setVisibility(View.GONE);

            // On success the save-to-hardware item is re-evaluated against the buffer's current
            // state.
            if (toneSaveToHw) {
                Crouton.makeText(getActivity(), getResources().getString(R.string.tone_saved_to_hw), Style.INFO).show();
                refreshActionMenu();
            } else {
                Crouton.makeText(getActivity(), getResources().getString(R.string.tone_not_saved_to_hw), Style.ALERT).show();
            }
            // Destroyed so the outcome message is not shown again when the loader is later
            // reattached.
            getLoaderManager().destroyLoader(loader.getId());

            ((MainActivity) getActivity()).shouldChangeActionBarColor();
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }
    };

    /**
     * An empty arguments bundle is set up front, so getArguments() is never null for this
     * fragment.
     */
    public EditorFragment() {
        setArguments(new Bundle());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement DrawerActivityInterface, otherwise this cast throws
        // ClassCastException.
        drawerActivityInterface = (DrawerActivityInterface) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps bus events from being applied until the first load result rebuilds the flow view.
        isEditorViewInitialized = false;
        // initLoader reattaches to loaders that survived a configuration change, or creates them
        // if none exist.
        getLoaderManager().initLoader(EditorLoader.ID, null, updateEditorUILoaderCallback);
        getLoaderManager().initLoader(SaveToHardwareLoader.ID, null, saveToHardwareLoaderCallback);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The selection is saved only after a load has finished, when the flow view reflects the
        // loaded processors.
        if (isEditorViewInitialized && getSelectedBlock() != null) {
            outState.putString(EXTRA_SELECTED, getSelectedBlock().getProcessorNameId());
        }

        outState.putString(EXTRA_PICKER_OPEN, openedFragmentName);

        // Saved only when set; onCreate checks for null when restoring it.
        if (openedProcessorType != null) {
            outState.putSerializable(EXTRA_PROCESSOR_TYPE, openedProcessorType);
        }

        outState.putString(EXTRA_PROCESSOR_NAME, openedProcessorName);
        outState.putString(EXTRA_CATALOGUE_NAME, openedCatalogueName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new instance, including one recreated from saved state, takes the restore path on its
        // first load.
        initialized = false;

        selectedProcessorNameId = AMP_PROCESSOR_NAME_ID;

        if (savedInstanceState != null) {
            selectedProcessorNameId = savedInstanceState.getString(EXTRA_SELECTED, AMP_PROCESSOR_NAME_ID);
            openedFragmentName = savedInstanceState.getString(EXTRA_PICKER_OPEN, null);
            Serializable processorTypeSerializable = savedInstanceState.getSerializable(EXTRA_PROCESSOR_TYPE);

            if (processorTypeSerializable != null) {
                openedProcessorType = (ProcessorType) processorTypeSerializable;
            }
            openedCatalogueName = savedInstanceState.getString(EXTRA_CATALOGUE_NAME, null);
            openedProcessorName = savedInstanceState.getString(EXTRA_PROCESSOR_NAME, null);
        }
        editedToneSongDbId = musicManager.getCurrentPlayedSongDbId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.editor_fragment, container, false);

        progressBarView = rootView.findViewById(R.id.customProgressView);
        progressBarView.setVisibility(View.GONE);

        processorFlowView = (ProcessorFlowView) rootView.findViewById(R.id.flow1);
        // Tapping any block always opens its sliders, replacing a picker or catalog that was open.
        processorFlowView.getFlowView().setOnBlockSelected(new FlowView.OnBlockSelected() {
            @Override
            public void onBlockSelected(BlockView blockView) {
                initSlidersFragment(blockView.getProcessorNameId(), blockView.getType());
            }
        });
        processorFlowView.getFlowView().setEditorBuffer(editorBuffer);

        // Hides the soft keyboard if some view still holds focus when the editor opens.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so the @Subscribe handlers run only
        // while the fragment is resumed.
        bus.register(this);
        // The editor is reloaded only when the buffer reports an online device connection;
        // otherwise the last loaded content stays.
        if (editorBuffer.hasConnectedSppAndIsOnline()) {
            getLoaderManager().restartLoader(EditorLoader.ID, null, updateEditorUILoaderCallback);
        }
    }

    @Override
    public void onPause() {
        bus.unregister(this);
        super.onPause();
    }

    @Override
    protected String getAnalyticsScreenName() {
        return "Editor";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == R.id.mi_save) {
            Fragment saveInfoFragment = SaveInfoFragment.newInstance(editedToneSongDbId);
            drawerActivityInterface.changeFragment(saveInfoFragment, false);
        } else if (item.getItemId() == R.id.mi_save_to_hw_offline) {
            Bundle itemParameters = new Bundle();
            // The hardware preset index goes in the loader arguments; restartLoader drops any
            // earlier save loader and starts a new one.
            itemParameters.putLong(ARGS_HW_PRESET_INDEX, editorBuffer.getHardwareLoadedPresetIndex());
            getLoaderManager().restartLoader(SaveToHardwareLoader.ID, itemParameters, saveToHardwareLoaderCallback);
            handled = super.onOptionsItemSelected(item);
        } else if (item.getItemId() == R.id.play) {
            drawerActivityInterface.switchToNowPlayerFragment(true);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // With the drawer open no editor items are added and the title is left alone.
        if (!drawerActivityInterface.isDrawerOpen()) {
            inflater.inflate(R.menu.editor, menu);
            // Hides Play when a back stack entry is named after the now-playing fragment's tag,
            // since that screen is already open.
            for (int ii = 0; ii < getFragmentManager().getBackStackEntryCount(); ii++) {
                if (NowPlayingFragment.TAG.equals(getFragmentManager().getBackStackEntryAt(ii).getName())) {
                    menu.findItem(R.id.play).setVisible(false);
                    break;
                }
            }

            UserData userData = AccountManager.getUserData(getActivity());
            saveToHwItem = menu.findItem(R.id.mi_save_to_hw_offline);
            // Anonymous users get a disabled library save, no Play item, and a save-to-hardware
            // item that follows refreshActionMenu; for other users that item keeps its visibility
            // from the menu resource.
            if (userData != null && userData.isAnonymous()) {
                MenuItem saveToLibraryItem = menu.findItem(R.id.mi_save);
                saveToLibraryItem.setEnabled(false);
                saveToLibraryItem.setIcon(R.drawable.ic_save_info_off);
                menu.findItem(R.id.play).setVisible(false);

                refreshActionMenu();
            }
            drawerActivityInterface.setTitle(newPresetMetaName);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Does nothing if no block has that processor id.
     */
    private void selectProcessor(String processorNameId) {
        BlockView block = processorFlowView.getFlowView().getBlockByProcessorId(processorNameId);

        if (block != null) {
            processorFlowView.getFlowView().setSelectedBlock(block, false);
            Crashlytics.log("EditorFragment; selected processor: " + block.getProcessorNameId());
        }
    }

    public void initDevicePickerFragmentByProcessorType(String processorNameId, ProcessorType processorType) {
        initDevicePickerFragmentByCatalogue(processorNameId, processorType, null);
    }

    /**
     * Records the screen, type and catalogue so onSaveInstanceState can reopen the same picker.
     */
    public void initDevicePickerFragmentByCatalogue(String processorNameId, ProcessorType processorType, String catalogueName) {
        DevicePickerFragment devicePickerFragment = DevicePickerFragment.newInstance(processorNameId, processorType, catalogueName);
        setFragment(devicePickerFragment);
        openedFragmentName = DevicePickerFragment.class.getSimpleName();
        openedProcessorType = processorType;
        openedCatalogueName = catalogueName;
    }

    public void initSlidersFragment(String processorNameId, ProcessorType processorType) {
        SlidersFragment slidersFragment = SlidersFragment.newInstance(processorNameId);
        setFragment(slidersFragment);
        openedFragmentName = SlidersFragment.class.getSimpleName();
        openedProcessorType = processorType;
    }

    public void initCatalogFragment(String processorNameId, ProcessorType processorType, String processorName) {
        CatalogFragment catalogFragment = CatalogFragment.newInstance(processorNameId, processorName, processorType);
        setFragment(catalogFragment);
        openedFragmentName = CatalogFragment.class.getSimpleName();
        openedProcessorType = processorType;
        openedProcessorName = processorName;
    }

    /**
     * Replaces the one child screen in the container; commitAllowingStateLoss lets loader
     * callbacks swap screens even after state is saved, and nothing is done while the activity
     * finishes.
     */
    private void setFragment(Fragment fragment) {
        if (!getActivity().isFinishing()) {
            getChildFragmentManager().beginTransaction().replace(R.id.fl_editor_container, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Linear search of the last loaded descriptions; returns the first match, or null when nothing
     * is loaded or no id matches.
     */
    public ProcessorViewDescription getProcessorViewDefinition(String processorNameId) {
        if (currentProcessorViewsDefinitions != null) {
            for (ProcessorViewDescription curVD : currentProcessorViewsDefinitions) {
                if (curVD.getProcessorNameId().equals(processorNameId)) {
                    return curVD;
                }
            }
        }
        return null;
    }

    @Subscribe
    public void onPresetParameterChange(PresetParameterChangeEvent event) {
        if (!isEditorViewInitialized) {
            return;
        }
        final String groupId = event.getGroupId();
        String paramId = event.getParamId();
        // Only "@model" and "@enabled" change the flow view: a new model updates the description
        // and rebuilds the block for its type, and the enabled flag goes to both the description
        // and the block; any other parameter only refreshes the menu.
        if (paramId.equals("@model")) {
            final ProcessorModel newProcessorModel = editorBuffer.getProcessorModel(groupId);
            final ProcessorType processorType = newProcessorModel.getType();
            getProcessorViewDefinition(groupId).setProcessorModel(newProcessorModel);

            processorFlowView.getFlowView().reinitializeBlockType(groupId, processorType);

        } else if (paramId.equals("@enabled")) {
            getProcessorViewDefinition(groupId).setProcessorEnabled(event.getValueAsBoolean());
            processorFlowView.getFlowView().updateEnableStatus(groupId, event.getValueAsBoolean());

        }

        refreshActionMenu();
    }

    @Subscribe
    public void onFxReorderedEvent(FxReorderedEvent fxReordered) {
        if (!isEditorViewInitialized) {
            return;
        }
        processorFlowView.getFlowView().renameFxes(fxReordered);
        refreshActionMenu();
    }

    @Subscribe
    public void onDevicePresetChanged(DevicePresetChangeEvent presetChangeEvent) {
        // Any reorder in progress is ended and the spinner shown; only the two loader callbacks
        // hide it again.
        processorFlowView.getFlowView().finishReorderAction();
        progressBarView.setVisibility(View.VISIBLE);
    }

    @Override
    @Subscribe
    public void onPresetChanged(PresetChangedEvent presetChangedEvent) {
        // Bus handlers are gated off until the restarted load delivers its result.
        isEditorViewInitialized = false;
        getLoaderManager().restartLoader(EditorLoader.ID, null, updateEditorUILoaderCallback);
    }

    @Subscribe
    public void onFootPedalConnected(FootPedalChangeEvent footPedalChangeEvent) {
        processorFlowView.getFlowView().setFootPedalConnected(footPedalChangeEvent.isConnected());
    }

    public BlockView getSelectedBlock() {
        // Null before onCreateView has built the flow view.
        if (processorFlowView != null && processorFlowView.getFlowView() != null) {
            return processorFlowView.getFlowView().getSelectedBlock();
        }
        return null;
    }

    private void refreshActionMenu() {
        UserData userData = AccountManager.getUserData(getActivity());
        // The save-to-hardware item is shown only when all four hold: user data exists, the user
        // is anonymous, a hardware preset is loaded and the buffer is dirty.
        if (userData != null && userData.isAnonymous() && editorBuffer.isHardwarePresetLoaded() && editorBuffer.isDirty()) {
            setSaveToHardwareVisibility(true);
        } else {
            setSaveToHardwareVisibility(false);
        }
    }

    private void setSaveToHardwareVisibility(boolean visible) {
        if (saveToHwItem != null) {
            saveToHwItem.setVisible(visible);
        }
    }
}
