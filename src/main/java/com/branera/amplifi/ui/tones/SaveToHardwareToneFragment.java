/*
 * Lists the device's tone slots and lets the user pick one to overwrite with a save. Tapping a
 * hardware-tone row highlights it through the adapter's current preset index and asks for
 * confirmation. A yes restarts SaveToHardwareLoader with the slot's preset index in the args. The
 * loader callbacks show the progress bar when a loader is created. A true result shows an info
 * message and pops the back stack, and a false result hides the progress and shows an alert. The
 * overrides that only call super are re-declared with @Subscribe so the Otto bus finds them on
 * this class.
 */
package com.branera.amplifi.ui.tones;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;

import com.branera.amplifi.R;
import com.branera.amplifi.device.events.DeviceStateChangeEvent;
import com.branera.amplifi.helpers.Utils;
import com.branera.amplifi.loaders.HardwareTonesLoader;
import com.branera.amplifi.loaders.SaveFillMetaData;
import com.branera.amplifi.loaders.SaveToHardwareLoader;
import com.branera.amplifi.ui.firmware.events.FirmwareUpdateAvailableEvent;
import com.branera.amplifi.ui.tones.interfaces.HardwareTonesAdapterUIInterface;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class SaveToHardwareToneFragment extends HardwareTonesFragment implements HardwareTonesAdapterUIInterface {

    /**
     * Bundle key for the chosen slot; onCreateLoader reads it back with a default of -1.
     */
    public static final String ARGS_PRESET_INDEX = "presetIndex";

    /**
     * The args bundle starts empty because the preset index is chosen later by tapping a row, not
     * passed in here.
     */
    public static SaveToHardwareToneFragment newInstance() {

        Bundle args = new Bundle();
        SaveToHardwareToneFragment saveToHardwareToneFragment = new SaveToHardwareToneFragment();
        saveToHardwareToneFragment.setArguments(args);

        return saveToHardwareToneFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        hardwareTonesAdapter.setHardwareTonesAdapterUIInterface(this);
        // Dragging is off because this list only chooses a target slot and must not reorder tones.
        dragDropListView.setDragEnabled(false);

        dragDropListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {

                // Taps on rows that are not hardware tones are ignored, so no dialog opens for
                // them.
                if (hardwareTonesAdapter.isItemHWTone(position)) {

                    // The device preset index, not the list position, is what reaches the loader.
                    final int hardwareTonePresetIndex = hardwareTonesAdapter.getHardwareTonePresetIndex(position);
                    hardwareTonesAdapter.setCurrentPresetIndex(hardwareTonePresetIndex);
                    // Redrawing before the dialog opens makes the chosen slot visibly highlighted
                    // while the user decides.
                    hardwareTonesAdapter.notifyDataSetChanged();

                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialog);
                    builder.setMessage(getString(R.string.save_to_hw_dialog_message))
                           .setTitle(getString(R.string.save_to_hw_dialog_title));
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The dialog can outlive the fragment, and getLoaderManager needs an
                            // attached fragment, so a late tap does nothing.
                            if ( isAdded() ) {

                                Bundle args = new Bundle();
                                args.putInt(ARGS_PRESET_INDEX, hardwareTonePresetIndex);
                                // restartLoader drops any earlier save loader with this ID, so
                                // each confirmation starts a fresh save using the new index.
                                getLoaderManager().restartLoader(SaveToHardwareLoader.ID, args,
                                                                 saveToHardwareLoaderCallbacks);

                            }
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    });

                    final AlertDialog saveToDeviceDialog = builder.create();
                    Utils.styleAlertDialog(saveToDeviceDialog, getActivity());

                    // A window cannot be shown over an activity that is being torn down, so the
                    // dialog is skipped then.
                    if ( !getActivity().isFinishing() ) {

                        saveToDeviceDialog.show();
                    }
                }
            }
        });

    }

    /**
     * Shared by the initLoader call in onActivityCreated (null args) and the restartLoader call
     * after confirmation (index in args).
     */
    private LoaderManager.LoaderCallbacks<Boolean> saveToHardwareLoaderCallbacks = new LoaderManager.LoaderCallbacks<Boolean>() {

        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {

            // The bar stays visible on success because the screen is popped. Only the failure
            // branch hides it again.
            progressBarView.setVisibility(View.VISIBLE);
            SaveToHardwareLoader loader;
            if( args != null ) {

                int presetIndex = args.getInt(ARGS_PRESET_INDEX, -1);
                loader = new SaveToHardwareLoader(getActivity(),
                                                  SaveFillMetaData.initFromContext(getActivity()),
                                                  presetIndex);

            }
            else {

                // This branch serves initLoader's null args, which carry no preset index.
                loader = new SaveToHardwareLoader(getActivity());
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean toneSaveToHw) {

            if ( toneSaveToHw ) {

                Crouton.makeText(getActivity(),
                                 getResources().getString(R.string.tone_saved_to_hw),
                                 Style.INFO).show();

                drawerActivityInterface.popBackStackOnHandler();
            }
            else {

                progressBarView.setVisibility(View.GONE);
                Crouton.makeText(getActivity(),
                                 getResources().getString(R.string.tone_not_saved_to_hw),
                                 Style.ALERT).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {

        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With null args, this reconnects to a save loader still running under this ID. If none
        // exists, it creates one through the argument-less constructor, which also shows the
        // progress bar.
        getLoaderManager().initLoader(SaveToHardwareLoader.ID, null, saveToHardwareLoaderCallbacks);
    }

    @Subscribe
    @Override
    public void onPartialResult(HardwareTonesLoader.PartialResult load) {
        super.onPartialResult(load);
    }

    /**
     * Called when the device connection state changes.
     */
    @Subscribe
    @Override
    public void onDeviceConnected(DeviceStateChangeEvent event) {
        super.onDeviceConnected(event);
    }

    /**
     * The four answers below make rows show a speaker icon and red highlight, hide the right
     * arrow, and never enter reordering mode.
     */
    @Override
    public boolean shouldShowSpeakerIcon() {
        return true;
    }

    @Override
    public boolean shouldShowRedHighlight() {
        return true;
    }

    @Override
    public boolean shouldShowRightArrow() {
        return false;
    }

    @Override
    public boolean isInReorderingMode() {
        return false;
    }

    @Subscribe
    @Override
    public void onFirmwareUpdateAvailable(FirmwareUpdateAvailableEvent event) {
        super.onFirmwareUpdateAvailable(event);
    }

}
