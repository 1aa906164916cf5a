/*
 * Lists the tones stored on the connected hardware and lets the user load one into the editor
 * buffer, reorder presets by drag and drop, and filter the list from the options-menu search. Row
 * clicks, arrow taps and successful drops all go through loadHardwareToneToBuffer, which restarts
 * the single-tone loader with a bundle. Its callbacks record the requested preset index, move the
 * adapter's highlight to it and, if asked, switch to the editor. Reorder mode is entered from the
 * menu and runs inside an action mode whose end turns sorting off again. Search, the drawer and
 * reorder mode share the adapter's filtering flag, and the reorder item is hidden whenever
 * filtering is on.
 */
package com.branera.amplifi.ui.tones;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SearchView;

import com.crashlytics.android.Crashlytics;
import com.branera.amplifi.R;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.credentials.UserData;
import com.branera.amplifi.device.events.DevicePresetChangeEvent;
import com.branera.amplifi.device.events.DeviceStateChangeEvent;
import com.branera.amplifi.device.events.PresetSavedOnHardwareEvent;
import com.branera.amplifi.device.models.HardwareAdapterItem;
import com.branera.amplifi.device.models.HardwareToneInfo;
import com.branera.amplifi.loaders.HardwareToneLoader;
import com.branera.amplifi.loaders.HardwareTonesLoader;
import com.branera.amplifi.ui.drawer.DrawerOpenedEvent;
import com.branera.amplifi.ui.editor.EditorFragment;
import com.branera.amplifi.ui.firmware.events.FirmwareUpdateAvailableEvent;
import com.branera.amplifi.ui.tones.interfaces.HardwareTonesAdapterUIInterface;
import com.mobeta.android.dslv.DragSortListView;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

public class ManageHardwareTonesFragment extends HardwareTonesFragment implements ActionMode.Callback,
        HardwareTonesAdapter.OnArrowItemClickListener, HardwareTonesAdapterUIInterface {

    private static final String ARGS_PRESET_INDEX = "args/presetIndex";

    private static final String ARGS_NAVIGATE_TO_EDITOR = "args/navigateToEditor";

    public static final String TAG = ManageHardwareTonesFragment.class.getSimpleName();

    private MenuItem reorder;

    private MenuItem searchItem;

    private SearchView searchView;

    /**
     * Moves a dragged tone on the device and mirrors the move in the adapter. A drop onto position
     * 0, or back onto its own position, changes nothing.
     */
    private DragSortListView.DropListener onDropListener = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            if (to == 0 || from == to) {
                return;
            }
            
            // The snapshot is taken before the swap so a rejected device move can restore the
            // exact previous list.
            ArrayList<HardwareAdapterItem> oldHardwareTones = hardwareTonesAdapter.getHardwareItemsCopy();
            // swapTones returns where the dragged item ended up. That position is used both for
            // the device slot and for reloading the tone afterwards.
            int newDraggedItemPosition = hardwareTonesAdapter.swapTones(from, to);
            hardwareTonesAdapter.notifyDataSetChanged();
            
            // editorBuffer.MoveResource takes the preset slot number, not the position in our adapter
            int toneToIndex = hardwareTonesAdapter.convertTonePositionToPresetIndex(newDraggedItemPosition);
            String fromUri = editorBuffer.getHardwarePresetUriByPosition(hardwareTonesAdapter
                    .getHardwareTonePresetIndex(from));
            // A non-zero response means the device did not perform the move, so only the adapter
            // is rolled back. On success, the moved tone is loaded into the buffer without opening
            // the editor.
            int response = editorBuffer.MoveResource(fromUri, toneToIndex);
            if (response != 0) {
                Log.e(TAG, "Hardware reorder failed, response: " + response);
                // Roll back to the old items
                hardwareTonesAdapter.setHardwareTonesAdapterItems(oldHardwareTones);
                hardwareTonesAdapter.notifyDataSetChanged();
            } else {
                loadHardwareToneToBuffer(newDraggedItemPosition, false);
            }
        }
    };

    /**
     * Used when new tone (when in hardware) should be loaded to the buffer (user clicks on
     * list item, etc.
     */
    private LoaderManager.LoaderCallbacks<Boolean> loadToneFromHardwareLoaderCallbacks = new LoaderManager.LoaderCallbacks<Boolean>() {

        // Copied from the bundle in onCreateLoader so onLoadFinished knows which preset was
        // requested. With null args it keeps its previous value, which is 0 on first use.
        private long presetIndex;

        // Set together with presetIndex. With null args it also keeps its previous value, which is
        // false on first use.
        private boolean navigateToEditor;

        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            // Search is hidden while a tone loads. onLoadFinished invalidates the options menu so
            // the menu is rebuilt afterwards.
            if (searchView != null) {
                searchView.setVisibility(View.INVISIBLE);
            }
            progressBarView.setVisibility(View.VISIBLE);

            HardwareToneLoader loader = null;

            if (args != null) {
                // Falls back to -1 when the bundle has no preset index.
                presetIndex = args.getLong(ARGS_PRESET_INDEX, -1);
                navigateToEditor = args.getBoolean(ARGS_NAVIGATE_TO_EDITOR);

                loader = new HardwareToneLoader(getActivity(), presetIndex);
            } else {
                loader = new HardwareToneLoader(getActivity());
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean toneLoadedFromHardware) {
            // The result can arrive after the fragment is detached, when getActivity() would be
            // null, so nothing is touched then.
            if (isAdded()) {
                progressBarView.setVisibility(View.GONE);
                // Only an explicit false shows the error. A null result leaves the highlight
                // unchanged and shows no message.
                if (toneLoadedFromHardware != null) {
                    if (toneLoadedFromHardware) {
                        hardwareTonesAdapter.setCurrentPresetIndex(presetIndex);
                        hardwareTonesAdapter.notifyDataSetChanged();
                        if (navigateToEditor) {
                            drawerActivityInterface.changeFragment(new EditorFragment(), false);
                        }
                    } else {
                        Crouton.showText(getActivity(), getString(R.string.tone_loading_error), Style.ALERT);
                    }
                }
                getActivity().invalidateOptionsMenu();

                // Destroying the loader after each result means a later initLoader or
                // restartLoader with this ID starts a fresh load instead of redelivering this
                // result.
                getLoaderManager().destroyLoader(loader.getId());
            }
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }
    };

    @Override
    public void onArrowItemClicked(int position) {
        // If the tone that is loaded to the buffer is clicked then we shouldn't load it to buffer again, it's already in there
        // So we only navigate to editor when users clicks on the loaded tone
        if (hardwareTonesAdapter.getHardwareTonePresetIndex(position) == editorBuffer
                .getHardwareLoadedPresetIndex()) {
            drawerActivityInterface.changeFragment(new EditorFragment(), false);
        } else {
            loadHardwareToneToBuffer(position, true);
        }
    }

    /**
     * Loads the tone from hardware to buffer
     * 
     * @param position The position of the item in our adapter->presetIndex will be taken from this
     * @param navigateToEditor If true than when the tone is loaded it is opened in the editor
     */
    public void loadHardwareToneToBuffer(int position, boolean navigateToEditor) {
        // The adapter position is turned into a preset index here, so the loader only ever works
        // with device preset slots.
        Bundle bundle = new Bundle();
        bundle.putLong(ARGS_PRESET_INDEX, hardwareTonesAdapter.getHardwareTonePresetIndex(position));
        bundle.putBoolean(ARGS_NAVIGATE_TO_EDITOR, navigateToEditor);
        Crashlytics.log("ManageHardwareTonesFragment; loadHardwareToneToBuffer - tone preset index: " + hardwareTonesAdapter.getHardwareTonePresetIndex(position));
        // restartLoader replaces any load still running with this ID, so only the most recently
        // clicked tone is applied.
        getLoaderManager().restartLoader(HardwareToneLoader.ID, bundle, loadToneFromHardwareLoaderCallbacks);
    }

    @Subscribe
    public void onDrawerOpenedEvent(DrawerOpenedEvent drawerOpenedEvent) {
        // When the drawer is opening we leave filtering mode if it's on
        if (hardwareTonesAdapter != null && reorder != null && hardwareTonesAdapter.isFiltering()) {
            hardwareTonesAdapter.leaveFilteringMode();
            reorder.setVisible(true);
            getActivity().invalidateOptionsMenu();
            Log.d(TAG, "Drawer opened, leaving filtering mode");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // While the drawer is open nothing is inflated, and reorder, searchItem and searchView
        // keep their references from the last inflation.
        if (!drawerActivityInterface.isDrawerOpen()) {
            inflater.inflate(R.menu.hardware, menu);

            reorder = menu.findItem(R.id.reorder);
            searchItem = menu.findItem(R.id.search);

            searchView = (SearchView) searchItem.getActionView();
            // The query text is cleared on every rebuild, even when filtering is still on.
            searchView.setQuery("", false);
            searchView.setOnCloseListener(new SearchView.OnCloseListener() {

                @Override
                public boolean onClose() {
                    hardwareTonesAdapter.leaveFilteringMode();
                    reorder.setVisible(true);
                    getActivity().invalidateOptionsMenu();

                    // Returning false lets the SearchView run its default close behaviour after
                    // filtering is switched off.
                    return false;
                }
            });

            // The list loader is still running, so reorder and search stay hidden. onLoadFinished
            // makes them visible again.
            if (isLoaderRunning) {
                reorder.setVisible(false);
                searchItem.setVisible(false);
            } else {
                reorder.setVisible(true);
                searchItem.setVisible(true);

                if (hardwareTonesAdapter != null && hardwareTonesAdapter.isFiltering()) {
                    // Keep the search view expanded while filtering
                    searchView.setIconified(false);
                }
            }

            // Anonymous users do not get the play item.
            UserData userData = AccountManager.getUserData(getActivity());
            if (userData != null && userData.isAnonymous()) {
                MenuItem play = menu.findItem(R.id.play);
                play.setVisible(false);
            }

            // Must run after searchView is assigned above, because the listener is attached to it.
            initSearch();
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Submitting and typing both filter the adapter. Clearing the text leaves filtering mode and
     * brings the reorder item back, so reorder is offered only on the unfiltered list.
     */
    private void initSearch() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                hardwareTonesAdapter.enterFilteringMode();
                reorder.setVisible(false);
                hardwareTonesAdapter.getFilter().filter(query);

                // Returning false lets the SearchView carry out its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (newText == null || newText.isEmpty()) {
                    hardwareTonesAdapter.leaveFilteringMode();
                    reorder.setVisible(true);
                } else {
                    hardwareTonesAdapter.enterFilteringMode();
                    reorder.setVisible(false);
                    hardwareTonesAdapter.getFilter().filter(newText);
                }

                // Returning true marks the text change as handled by this listener.
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.reorder) {
            // Reorder mode turns on list reordering and sorting in the drag controller, then
            // starts an action mode whose callbacks are this fragment.
            dragDropListView.startReorder();
            hardwareToneDragController.setSortEnabled(true);
            hardwareToneDragController.setDragInitMode(0);
            getActivity().startActionMode(this);
        } else if (item.getItemId() == R.id.play) {
            drawerActivityInterface.switchToNowPlayerFragment(true);
            // The play item is consumed here and does not reach the superclass.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        item.getItemId();

        // Any action item, whatever its id, ends reordering. mode.finish() also triggers
        // onDestroyActionMode.
        dragDropListView.finishReorder();
        hardwareToneDragController.setSortEnabled(false);
        mode.finish();

        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.empty, menu);

        // The action mode starts only if this returns true.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        // Returning false tells the framework that the action-mode menu was not changed.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Runs however the action mode ends, including from the back button, so reorder state,
        // filtering and sorting are always reset here.
        dragDropListView.finishReorder();
        hardwareTonesAdapter.leaveFilteringMode();
        hardwareToneDragController.setSortEnabled(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Drops from the drag-sort list go to onDropListener, which applies them to the device.
        dragDropListView.setDropListener(onDropListener);
        dragDropListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // We mustn't load hardware tone to buffer if the tone is already loaded or when we are in reorder mode or the user has clicked on the header of the hardware adapter
                if (hardwareTonesAdapter.getItemType(position) == HardwareAdapterItem.Type.TONE_TYPE && !dragDropListView.getIsReordering()
                        && hardwareTonesAdapter.getHardwareTonePresetIndex(position) != editorBuffer.getHardwareLoadedPresetIndex()) {
                    loadHardwareToneToBuffer(position, false);
                }
            }
        });

        hardwareTonesAdapter.setOnArrowItemClickListener(this);
        hardwareTonesAdapter.setHardwareTonesAdapterUIInterface(this);

        // A new controller is made for each new view. Sorting and removal stay off until reorder
        // is chosen from the menu, and drags start only from the item_reorder handle.
        hardwareToneDragController = new HardwareToneDragController(dragDropListView, hardwareTonesAdapter);
        hardwareToneDragController.setRemoveEnabled(false);
        hardwareToneDragController.setSortEnabled(false);
        hardwareToneDragController.setDragHandleId(R.id.item_reorder);
        dragDropListView.setFloatViewManager(hardwareToneDragController);
        dragDropListView.setOnTouchListener(hardwareToneDragController);
        dragDropListView.setDragEnabled(true);

        // Null args make onCreateLoader use the loader constructor that takes no preset index.
        getLoaderManager().initLoader(HardwareToneLoader.ID, null, loadToneFromHardwareLoaderCallbacks);
    }

    @Override
    public void onLoadFinished(Loader<List<HardwareToneInfo>> loader, List<HardwareToneInfo> data) {
        super.onLoadFinished(loader, data);
        // Either item may still be null if the options menu has not been built yet.
        if (reorder != null) {
            reorder.setVisible(true);
        }
        if (searchItem != null) {
            searchItem.setVisible(true);
        }
    }

    /**
     * Otto registers only methods annotated in the concrete class, so these overrides just
     * re-annotate inherited handlers.
     */
    @Override
    @Subscribe
    public void onPartialResult(HardwareTonesLoader.PartialResult event) {
        super.onPartialResult(event);
    }

    @Subscribe
    public void onDevicePresetChanged(DevicePresetChangeEvent devicePresetChangeEvent) {
        // The adapter re-reads the current preset so the highlight follows a preset change made on
        // the device.
        hardwareTonesAdapter.refreshCurrentPresetIndex();
    }

    @Subscribe
    public void onPresetSavedOnHardware(PresetSavedOnHardwareEvent event) {
        progressBarView.setVisibility(View.VISIBLE);
        // The whole hardware list is reloaded, and this fragment acts as the loader callbacks.
        getLoaderManager().restartLoader(HardwareTonesLoader.ID, null, ManageHardwareTonesFragment.this);
    }

    @Override
    @Subscribe
    public void onDeviceConnected(DeviceStateChangeEvent deviceStateChangeEvent) {
        super.onDeviceConnected(deviceStateChangeEvent);
    }

    @Override
    public boolean shouldShowSpeakerIcon() {
        // The speaker icon, red highlight and right arrow are hidden on rows while a reorder is in
        // progress.
        return !dragDropListView.getIsReordering();
    }

    @Override
    public boolean shouldShowRedHighlight() {
        return !dragDropListView.getIsReordering();
    }

    @Override
    public boolean shouldShowRightArrow() {
        return !dragDropListView.getIsReordering();
    }

    @Override
    public boolean isInReorderingMode() {
        return dragDropListView.getIsReordering();
    }

    @Override
    @Subscribe
    public void onFirmwareUpdateAvailable(FirmwareUpdateAvailableEvent firmwareUpdateAvailableEvent) {
        super.onFirmwareUpdateAvailable(firmwareUpdateAvailableEvent);
    }
}
