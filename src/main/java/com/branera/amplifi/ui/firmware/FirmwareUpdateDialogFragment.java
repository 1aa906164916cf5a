/*
 * Displays a full-screen, non-cancelable dialog that reports firmware update progress. newInstance
 * stores only the device's model as a serializable argument and always builds the product-specific
 * subclass. onCreate reads the model back, and onCreateView inflates the layout before handing the
 * model to the subclass's setDeviceImageView, which needs deviceImageView already bound. While
 * resumed, the dialog listens on the bus for UpdateDialogEvent and shows each event's progress and
 * message.
 */
package com.branera.amplifi.ui.firmware;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.device.events.UpdateDialogEvent;
import com.branera.amplifi.device.events.UpdateDialogEventListener;
import com.branera.amplifi.device.models.ConnectedLine6Device;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.ui.custom.FullscreenDialogFragment;
import com.squareup.otto.Subscribe;

public abstract class FirmwareUpdateDialogFragment extends FullscreenDialogFragment implements UpdateDialogEventListener {

    protected ImageView deviceImageView;
    private TextView updateMessageTextView;

    @Inject
    MainThreadBus bus;
    public static final String TAG_NAME = FirmwareUpdateDialogFragment.class.getSimpleName();
    private ProgressBar horizontalProgressBar;
    private ConnectedLine6Device.Model connectedLine6DeviceModel;

    private static final String ARGS_MODEL = "MODEL";

    public static FirmwareUpdateDialogFragment newInstance(ConnectedLine6Device connectedLine6Device) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGS_MODEL, connectedLine6Device.getModel());
        FirmwareUpdateDialogFragment firmwareUpdateDialogFragment = new ProductSpecificFirmwareUpdateDialogFragment();
        firmwareUpdateDialogFragment.setArguments(bundle);
        return firmwareUpdateDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and outside touches do not dismiss the dialog; it closes only when code
        // dismisses it.
        setCancelable(false);
        // getArguments() is null when the fragment was built without newInstance, and this line
        // then throws.
        this.connectedLine6DeviceModel = (ConnectedLine6Device.Model) getArguments().getSerializable(ARGS_MODEL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.update_dialog_fragment, container, false);
        horizontalProgressBar = (ProgressBar) rootView.findViewById(R.id.horizontal_progress_bar);
        updateMessageTextView = (TextView) rootView.findViewById(R.id.tv_progress_message);
        deviceImageView = (ImageView) rootView.findViewById(R.id.iv_amplifi_device);
        setDeviceImageView(connectedLine6DeviceModel);
        return rootView;
    }

    protected abstract void setDeviceImageView(ConnectedLine6Device.Model connectedLine6Model);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        bus.register(this);
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause so that no progress event reaches the views once
        // pausing has begun.
        bus.unregister(this);
        super.onPause();
    }

    @Override
    @Subscribe
    public void onUpdateDialogEvent(UpdateDialogEvent updateDialogEvent) {
        if (updateDialogEvent != null) {
            // messageId must be a string resource id, since getString throws
            // Resources.NotFoundException for any other value. Progress is applied to the bar as
            // is, and ProgressBar clamps it to its range. Null events are ignored.
            int progress = updateDialogEvent.getProgress();
            int messageId = updateDialogEvent.getMessageId();
            horizontalProgressBar.setProgress(progress);
            updateMessageTextView.setText(getString(messageId));
        }
    }
}
