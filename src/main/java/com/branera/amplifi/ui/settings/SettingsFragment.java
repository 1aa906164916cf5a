/*
 * Builds the settings screen: rows that open other fragments or log out through the host drawer
 * activity, an auto-load-tones toggle stored through AccountManager, a firmware-update notice, and
 * a tap-tempo LED toggle whose reading and writing are left to subclasses. While resumed, the
 * fragment is registered on the main-thread bus, and device-state and firmware-update events
 * update the tap-tempo box and the notice. The tap-tempo box starts disabled. TapTempoLEDAsyncTask
 * reads the LED state from the editor buffer on a background thread, then enables the box. It
 * applies that state without firing the tap listener, so a loaded value is not taken for a user
 * tap.
 */
package com.branera.amplifi.ui.settings;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.device.DeviceUpdateManager;
import com.branera.amplifi.device.EditorBuffer;
import com.branera.amplifi.device.events.DeviceStateChangeEvent;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.ui.base.AnalyticsRoboFragment;
import com.branera.amplifi.ui.custom.CustomCheckBox;
import com.branera.amplifi.ui.drawer.DrawerActivityInterface;
import com.branera.amplifi.ui.firmware.ProductSpecificAmpFlashFragment;
import com.branera.amplifi.ui.firmware.events.FirmwareUpdateAvailableEvent;
import com.squareup.otto.Subscribe;

public abstract class SettingsFragment extends AnalyticsRoboFragment {

    @Inject
    protected EditorBuffer editorBuffer;
    @Inject
    private DeviceUpdateManager deviceUpdateManager;
    @Inject
    private MainThreadBus bus;

    private DrawerActivityInterface drawerActivityInterface;
    protected CustomCheckBox tapTempoCheckBox;
    private TextView updatesAvailable;
    /**
     * Outlives the view, so a view inflated again in onCreateView shows the last firmware result;
     * false until an event reports an update.
     */
    private boolean shouldShowUpdatesAvailable = false;
    /**
     * Held in a field so setTapTempoCheckWithoutListener can detach and reattach this same
     * instance.
     */
    private CompoundButton.OnCheckedChangeListener onTapTempoCheckedChangeListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host implements DrawerActivityInterface; every
        // navigation row and the logout row below depend on this reference.
        drawerActivityInterface = (DrawerActivityInterface) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_fragment, container, false);

        updatesAvailable = (TextView) v.findViewById(R.id.tv_update_available);
        // Restores the notice from the flag, since firmware events may have arrived before this
        // view existed.
        updatesAvailable.setVisibility(shouldShowUpdatesAvailable ? View.VISIBLE : View.GONE);

        v.findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerActivityInterface.changeFragment(new AboutFragment(), true);
            }
        });
        v.findViewById(R.id.support).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSupportView();
            }
        });
        v.findViewById(R.id.manual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerActivityInterface.changeFragment(new ManualFragment(), true);
            }
        });

        v.findViewById(R.id.flash).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                drawerActivityInterface.changeFragment(new ProductSpecificAmpFlashFragment(), true);
            }
        });

        v.findViewById(R.id.devices).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                drawerActivityInterface.changeFragment(new ProductSpecificDeviceSelectionFragment(), true);
            }
        });

        v.findViewById(R.id.logOut).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                drawerActivityInterface.logout();
            }
        });

        final CustomCheckBox autoLoadTonesCheckBox = (CustomCheckBox) v.findViewById(R.id.autoToneLoad);
        // Shows the stored preference; each toggle afterwards writes the new value straight back.
        autoLoadTonesCheckBox.setChecked(AccountManager.getAutoLoadTones(getActivity()));
        autoLoadTonesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AccountManager.setAutoLoadTones(getActivity(), isChecked);
            }
        });

        tapTempoCheckBox = (CustomCheckBox) v.findViewById( R.id.cb_tap_tempo );
        // A restored checked state would reach the listener below as a tap.
        tapTempoCheckBox.setSaveEnabled( false );
        // Kept disabled until the LED state has been read, so the user cannot toggle against an
        // unknown device state.
        tapTempoCheckBox.setEnabled( false );
        onTapTempoCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged( CompoundButton compoundButton, boolean b ) {
                tapTempoAction( b );
            }
        };
        tapTempoCheckBox.setOnCheckedChangeListener( onTapTempoCheckedChangeListener );
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so events arrive only while resumed, when the
        // views from onCreateView exist.
        bus.register(this);

        // Online, the subclass refreshes the LED state; offline, the notice is hidden and the box
        // disabled, though shouldShowUpdatesAvailable keeps its value.
        if (editorBuffer.hasConnectedSppAndIsOnline()) {
            refreshTapTempoLEDState();
        } else {
            updatesAvailable.setVisibility( View.GONE );
            tapTempoCheckBox.setEnabled( false );
        }
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, mirroring onResume, so no event handler touches the
        // views after pausing.
        bus.unregister(this);
        super.onPause();
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        getActivity().setTitle(R.string.title_settings);
    }

    @Override protected String getAnalyticsScreenName() {
        return "Settings";
    }

    @Subscribe
    public void onDeviceStateChanged( DeviceStateChangeEvent stateChangeEvent ) {
        // Same split as onResume: a connect event refreshes the LED state, a disconnect hides the
        // notice and blocks the toggle.
        if ( stateChangeEvent.isDeviceConnected() ) {
            refreshTapTempoLEDState();
        } else {
            updatesAvailable.setVisibility(View.GONE);
            tapTempoCheckBox.setEnabled(false);
        }
    }

    /**
     * Example: box unchecked, device reports true; a plain setChecked(true) would call
     * tapTempoAction(true) and write back the value just read. With the listener removed only the
     * check mark changes. A null argument throws NullPointerException on unboxing.
     */
    protected void setTapTempoCheckWithoutListener(Boolean tapTempoLedEnabled) {
        tapTempoCheckBox.setOnCheckedChangeListener( null );
        tapTempoCheckBox.setChecked( tapTempoLedEnabled );
        tapTempoCheckBox.setOnCheckedChangeListener( onTapTempoCheckedChangeListener );
    }

    /**
     * getTapTempoLED runs in doInBackground, off the main thread; onPostExecute runs on the main
     * thread, where the views may be touched.
     */
    protected class TapTempoLEDAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground( Void... voids ) {
            return editorBuffer.getTapTempoLED();
        }

        @Override protected void onPostExecute( Boolean tapTempoLedEnabled ) {
            super.onPostExecute( tapTempoLedEnabled );
            // The read can finish after the fragment has paused or been detached; the views are
            // then left alone.
            if (isAdded() && isResumed()) {
                setTapTempoCheckWithoutListener( tapTempoLedEnabled );
                tapTempoCheckBox.setEnabled( true );
            }
        }
    }

    @Subscribe
    public void onFirmwareUpdateAvailable( FirmwareUpdateAvailableEvent firmwareUpdateAvailableEvent ){
        // The flag and the visibility are set together, so the notice is right both now and after
        // the view is re-created.
        if (firmwareUpdateAvailableEvent.isUpdateAvailable()) {
            shouldShowUpdatesAvailable = true;
            updatesAvailable.setVisibility(View.VISIBLE);
        } else {
            // Hides the notice and clears shouldShowUpdatesAvailable.
            shouldShowUpdatesAvailable = false;
            updatesAvailable.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the support row is tapped; unlike the other rows, the destination is left to the
     * subclass.
     */
    protected abstract void openSupportView();

    /**
     * Called from onResume when online and on each connect event; the box stays disabled until
     * something enables it, as TapTempoLEDAsyncTask does.
     */
    protected abstract void refreshTapTempoLEDState();

    /**
     * Receives each user toggle of the tap-tempo box, but no change made through
     * setTapTempoCheckWithoutListener.
     */
    protected abstract void tapTempoAction(boolean tapTempoEnabled);
}
