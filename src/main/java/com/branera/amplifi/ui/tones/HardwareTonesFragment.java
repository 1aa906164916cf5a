/*
 * Abstract list fragment that shows the hardware's tones in a drag-and-drop list backed by a
 * HardwareTonesAdapter. Tones come from a HardwareTonesLoader, both as partial results posted on
 * the main-thread bus and as the final loader result, and each arrival rebuilds the adapter from
 * scratch. Device connect and disconnect events on the same bus restart or destroy the loader and
 * hide or show a dimmed overlay. A firmware-update event shows a tappable notice once. The bus is
 * listened to only between onResume and onPause, and the adapter is built in onCreate from the
 * context stored in onAttach.
 */
package com.branera.amplifi.ui.tones;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.device.DeviceUpdateManager;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.events.DeviceStateChangeEvent;
import com.branera.amplifi.device.models.ConnectedLine6Device;
import com.branera.amplifi.device.models.HardwareToneInfo;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.loaders.HardwareTonesLoader;
import com.branera.amplifi.ui.custom.DimLinearLayout;
import com.branera.amplifi.ui.drawer.DrawerActivityInterface;
import com.branera.amplifi.ui.firmware.ProductSpecificAmpFlashFragment;
import com.branera.amplifi.ui.firmware.events.FirmwareUpdateAvailableEvent;
import com.squareup.otto.Subscribe;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.util.List;

import roboguice.fragment.RoboListFragment;

abstract public class HardwareTonesFragment extends RoboListFragment implements LoaderManager.LoaderCallbacks<List<HardwareToneInfo>> {

    public static final String TAG = HardwareTonesFragment.class.getSimpleName();
    @Inject
    @SuppressWarnings("FieldCanBeLocal")
    private MainThreadBus mainThreadBus;
    @Inject protected EditorBuffer editorBuffer;
    @Inject private DeviceUpdateManager deviceUpdateManager;
    protected DrawerActivityInterface drawerActivityInterface;
    /**
     * Starts true and becomes false after the final result, depending on whether the loader
     * manager still holds the loader it just destroyed.
     */
    protected boolean isLoaderRunning = true;
    private Context context;
    protected DragDropListView dragDropListView;
    protected HardwareTonesAdapter hardwareTonesAdapter;
    protected HardwareToneDragController hardwareToneDragController;
    private ConnectedLine6Device connectedLine6Device;
    private DimLinearLayout disabledView;
    protected View progressBarView;
    protected View listContainer;
    protected View downloadingTextView;
    private View bottomCroutonContainer;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity has to implement DrawerActivityInterface, or this cast throws
        // ClassCastException.
        drawerActivityInterface = (DrawerActivityInterface) activity;
        this.context = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the context stored in onAttach, which runs before onCreate. Because the adapter is
        // built here, it outlives any one view.
        hardwareTonesAdapter = new HardwareTonesAdapter(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View v = inflater.inflate(R.layout.fragment_hardware_tones, container, false);
        disabledView = (DimLinearLayout) v.findViewById(R.id.disabledScreen);
        disabledView.setTextMessageFromResource(R.string.hardware_disconnected_screen);
        progressBarView = v.findViewById(R.id.customProgressView);
        listContainer =v.findViewById(R.id.listContainer);
        downloadingTextView = v.findViewById(R.id.tv_downloading);
        bottomCroutonContainer = v.findViewById(R.id.ll_bottom_crouton_container);
        return v;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so bus events only arrive while the
        // fragment is resumed.
        mainThreadBus.register(this);
        // Reads the loaded preset index again so the highlighted row matches the device on return.
        hardwareTonesAdapter.refreshCurrentPresetIndex();
        if (editorBuffer.hasConnectedSppAndIsOnline()) {
            hideDisabledView();
        } else {
            showDisabledView();
        }
    }

    private void hideDisabledView() {
        disabledView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        mainThreadBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        /** here, Android is calling our code when Fragment view is created, so all elements
         * from the view should be ready, lets set ListAdapter
         */
        getActivity().setTitle(R.string.title_hardware);
        // The list in the layout has to be a DragDropListView for this cast to work.
        dragDropListView = (DragDropListView) getListView();
        setListAdapter(hardwareTonesAdapter);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the tone loader, or reconnects to one that is already running under the same id.
        getLoaderManager().initLoader(HardwareTonesLoader.ID, null, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter from the destroyed list. The adapter stays in the fragment and is
        // set again in onViewCreated.
        setListAdapter(null);
    }

    @Override
    public Loader<List<HardwareToneInfo>> onCreateLoader(int id, Bundle args) {
        return new HardwareTonesLoader(getActivity());
    }

    /**
     * Used by both partial and final results, and synchronized so two rebuilds cannot interleave.
     * Each tone added notifies the list.
     */
    private synchronized void setData(List<HardwareToneInfo> data) {
        if (progressBarView != null) {
            progressBarView.setVisibility(View.GONE);
        }

        if (listContainer != null) {
            listContainer.setVisibility(View.VISIBLE);
        }
        if (downloadingTextView!= null) {
            downloadingTextView.setVisibility(View.VISIBLE);
        }


        // Clearing first resets bank numbering, so adding the whole list again produces the same
        // headers instead of appending after the old rows.
        hardwareTonesAdapter.clear();

        for (HardwareToneInfo hardwareToneInfo : data) {
            hardwareTonesAdapter.addHardwareToneInfo(hardwareToneInfo);
        }
    }


    @Override
    public void onLoadFinished(Loader<List<HardwareToneInfo>> loader, List<HardwareToneInfo> data) {
        // Ignores results once the fragment is no longer added, or when the loader delivered null.
        if (isAdded() && data != null) {
            setData(data);
            int loaderID = loader.getId();
            // The loader is destroyed after its single result, so a later load needs
            // restartLoader, as onDeviceConnected uses.
            getLoaderManager().destroyLoader(loaderID);
            isLoaderRunning = getLoaderManager().getLoader(loaderID) != null;
            if (downloadingTextView != null) {
                downloadingTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<HardwareToneInfo>> arg0) {
        // Empties the list when the loader's data is reset.
        hardwareTonesAdapter.clear();
    }

    @Subscribe
    public void onPartialResult(HardwareTonesLoader.PartialResult event) {
        // Applies a partial result only when the adapter's row count, bank headers included, is
        // below the number of tones in the result.
        if (hardwareTonesAdapter.getCount() < event.getResult()
                .size()) {
            setData(event.getResult());
        }
    }


    @Subscribe
    public void onFirmwareUpdateAvailable(FirmwareUpdateAvailableEvent firmwareUpdateAvailableEvent) {
        // Reads the connected device again to pick the picture. Models not listed in the switch
        // keep the layout's image.
        connectedLine6Device = editorBuffer.getConnectedLine6Device();
        // Shown only for an available update that is not yet marked seen, and the event is marked
        // seen after showing, so each event shows at most one notice.
        if (firmwareUpdateAvailableEvent.isUpdateAvailable() && !firmwareUpdateAvailableEvent.wasSeenByUI()) {
            View bottomCroutonView = View.inflate(getActivity(), R.layout.firmware_update_crouton, null);
            ImageView hardwareImage = (ImageView) bottomCroutonView.findViewById(R.id.iv_update_crouton_image);
            switch (connectedLine6Device.getModel()) {
                case AMPLIFI_75:
                    hardwareImage.setImageResource(R.drawable.am_ic_amplifi_75);
                    break;
                case AMPLIFI_30:
                    hardwareImage.setImageResource(R.drawable.am_ic_amplifi_30);
                    break;
                case AMPLIFI_150:
                    hardwareImage.setImageResource(R.drawable.am_ic_amplifi_150);
                    break;
                case AMPLIFI_FX100:
                    hardwareImage.setImageResource(R.drawable.am_ic_amplifi_100);
                    break;
                case AMPLIFI_TT:
                    hardwareImage.setImageResource(R.drawable.am_ic_amplifi_tt);
                    break;
                case FIREHAWK_FX:
                    hardwareImage.setImageResource(R.drawable.am_ic_firehawk);
                    break;
                case FIREHAWK_1500:
                    hardwareImage.setImageResource(R.drawable.am_ic_fh1500);
                    break;
            }
            // The notice is shown inside the bottom container view rather than over the whole
            // activity.
            final Crouton bottomCrouton = Crouton.make(getActivity(), bottomCroutonView, (ViewGroup) bottomCroutonContainer);
            bottomCroutonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap hides the notice and then switches the drawer to the firmware flash
                    // screen.
                    Crouton.hide(bottomCrouton);
                    drawerActivityInterface.changeFragment(new ProductSpecificAmpFlashFragment(), true);
                }
            });
            bottomCrouton.show();
            firmwareUpdateAvailableEvent.setWasSeenByUI();
        }
    }

    @Subscribe
    public void onDeviceConnected(DeviceStateChangeEvent deviceStateChangeEvent) {
        // On connect, the overlay is hidden and the tones are reloaded with restartLoader, which
        // works whether or not the earlier loader was destroyed. On disconnect, the overlay covers
        // the list and any load in progress is stopped.
        if (deviceStateChangeEvent.isDeviceConnected()) {
            hideDisabledView();
            getLoaderManager().restartLoader(HardwareTonesLoader.ID, null, this);
        } else {
            showDisabledView();
            getLoaderManager().destroyLoader(HardwareTonesLoader.ID);
        }
    }


    private void showDisabledView() {
        disabledView.setVisibility(View.VISIBLE);
    }

}
