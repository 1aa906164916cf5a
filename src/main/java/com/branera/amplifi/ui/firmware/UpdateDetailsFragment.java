/*
 * Shows the details of one firmware release for a Bluetooth device and leads the user into
 * starting its update. The static factory packs the release data and the device into the arguments
 * bundle, onCreate copies them into fields, and onCreateView fills the labels and wires the update
 * button. The button either opens a pre-update information dialog, which calls back
 * onUpdateInformationDismissed when closed, or goes straight to that callback; the confirmation
 * dialog it shows starts the firmware update service. Between onResume and onPause the fragment
 * listens on the bus, and a completion event opens the post-update page when a URL was given.
 * Subclasses supply the title image for a model name.
 */
package com.branera.amplifi.ui.firmware;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.device.DeviceUpdateManager;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.helpers.Utils;
import com.branera.amplifi.ui.firmware.events.FirmwareUpdateCompletedEvent;
import com.squareup.otto.Subscribe;

import roboguice.fragment.RoboFragment;

/**
 * Registered as the target fragment of the pre-update dialog, so closing that dialog lands in
 * onUpdateInformationDismissed here.
 */
public abstract class UpdateDetailsFragment extends RoboFragment implements UpdateInformationDialogFragment.OnUpdateInformationDismissedListener  {

	/**
	 * Appended to the raw byte count, so a filesize of 2048 is shown as "2048 B".
	 */
	private static final String UPDATE_B = " B";
	private static final String TAG = UpdateDetailsFragment.class.getSimpleName();

	private static final String ARGS_MODEL_NAME = "model_name";
	private static final String ARGS_RELEASE_ID = "release_id";
	private static final String ARGS_CURRENT_FLASH_VERSION = "current_flash_version";
	private static final String ARGS_VERSION = "version";
	private static final String ARGS_DESCRIPTION = "description";
	private static final String ARGS_RELEASE_DATE = "release_date";
	private static final String ARGS_FILESIZE = "filesize";
	private static final String ARGS_PRE_UPDATE = "pre_update_url";
	private static final String ARGS_POST_UPDATE = "post_update_url";
	private static final String ARGS_MD5 = "md5";
	private static final String ARGS_DEVICE = "FirmwareUpdateDevice";

	private Button updateButton;
	private String version;
	private String modelName;
	private String description;
	private String currentFlashVersion;
	private String preUpdateUrl;
	private String postUpdateUrl;
	private String releaseDate;
	private int filesize;
	private String md5Checksum;
	private String releaseId;
	private BluetoothDevice updateDevice;
	/**
	 * Registered only while resumed, so completion events reach this fragment only between
	 * onResume and onPause.
	 */
	@Inject MainThreadBus bus;

	/**
	 * Assigned in onCreateView just before setAmpTitleImage runs, so subclasses can rely on it
	 * there.
	 */
	protected ImageView ampTitleImage;

	/**
	 * The version the device runs now is stored under the current-flash key, and flashVersion, the
	 * release being offered, under the version key. The result is always a
	 * ProductSpecificUpdateDetailsFragment, and the bundle is what lets Android recreate it with
	 * the same data.
	 */
	public static UpdateDetailsFragment newInstance(String modelName,
			String currentVersion, String flashVersion, String description,
			String preUpdateUrl, String postUpdateUrl, String releaseDate,
			int filesize, String md5Checksum, String releaseId,
			BluetoothDevice updateDevice) {

		Bundle args = new Bundle();
		args.putString(ARGS_MODEL_NAME, modelName);
		args.putString(ARGS_CURRENT_FLASH_VERSION, currentVersion);
		args.putString(ARGS_VERSION, flashVersion);
		args.putString(ARGS_DESCRIPTION, description);
		args.putString(ARGS_PRE_UPDATE, preUpdateUrl);
		args.putString(ARGS_POST_UPDATE, postUpdateUrl);
		args.putString(ARGS_RELEASE_DATE, releaseDate);
		args.putInt(ARGS_FILESIZE, filesize);
		args.putString(ARGS_MD5, md5Checksum);
		args.putString(ARGS_RELEASE_ID, releaseId);
		args.putParcelable(ARGS_DEVICE, updateDevice);

		UpdateDetailsFragment fragment = new ProductSpecificUpdateDetailsFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Precondition: the fragment is built through newInstance, since every field below is read
		// from this bundle.
		Bundle args = getArguments();

		modelName = args.getString(ARGS_MODEL_NAME);
		currentFlashVersion = args.getString(ARGS_CURRENT_FLASH_VERSION);
		version = args.getString(ARGS_VERSION);
		description = args.getString(ARGS_DESCRIPTION);
		preUpdateUrl = args.getString(ARGS_PRE_UPDATE);
		postUpdateUrl = args.getString(ARGS_POST_UPDATE);
		releaseDate = args.getString(ARGS_RELEASE_DATE);
		// getInt yields 0 when the key is absent, which would show as "0 B".
		filesize = args.getInt(ARGS_FILESIZE);
		md5Checksum = args.getString(ARGS_MD5);
		releaseId = args.getString(ARGS_RELEASE_ID);
		updateDevice = (BluetoothDevice) args.getParcelable(ARGS_DEVICE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.update_details_fragment,
				container, false);
		// update labels
		TextView tvFlashVersion = (TextView) view
				.findViewById(R.id.flash_version);
		TextView tvFlashDate = (TextView) view.findViewById(R.id.flash_date);
		TextView tvDownloadSize = (TextView) view
				.findViewById(R.id.download_size_values);
		TextView tvChecksum = (TextView) view
				.findViewById(R.id.checksum_values);
		TextView tvMoreDetails = (TextView) view
				.findViewById(R.id.more_details_value);
		TextView tvPreUpdateUrl = (TextView) view
				.findViewById(R.id.tv_pre_update_url);
		TextView tvPostUpdateUrl = (TextView) view
				.findViewById(R.id.tv_post_update_url);
		ampTitleImage = (ImageView) view.findViewById(R.id.iv_amp_icon);

		tvFlashVersion.setText(version);
		tvFlashDate.setText(releaseDate);
		tvDownloadSize.setText(filesize + UPDATE_B);
		tvChecksum.setText(md5Checksum);
		tvMoreDetails.setText(description);
		// Each URL is wrapped in an anchor labelled with a string resource, and LinkMovementMethod
		// makes the link clickable inside the TextView.
		tvPreUpdateUrl.setText(Html.fromHtml("<a href=\"" + preUpdateUrl
				+ "\">" + getString(R.string.readme_pre_update) + "</a>"));
		tvPreUpdateUrl.setMovementMethod(LinkMovementMethod.getInstance());
		tvPostUpdateUrl.setText(Html.fromHtml("<a href=\"" + postUpdateUrl
				+ "\">" + getString(R.string.readme_post_update) + "</a>"));
		tvPostUpdateUrl.setMovementMethod(LinkMovementMethod.getInstance());

		// Hiding the view means an anchor built from a null or empty URL is never shown.
		if (preUpdateUrl == null || preUpdateUrl.isEmpty())
			tvPreUpdateUrl.setVisibility(View.GONE);

		if (postUpdateUrl == null || postUpdateUrl.isEmpty())
			tvPostUpdateUrl.setVisibility(View.GONE);

		// Called after ampTitleImage is looked up, so the subclass can set its drawable.
		setAmpTitleImage(modelName);
		
		updateButton = (Button) view.findViewById(R.id.update_button);
		updateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the same empty test as the link visibility: with no pre-update page, the
				// confirmation dialog appears at once.
				if (preUpdateUrl == null || preUpdateUrl.isEmpty()) {
					onUpdateInformationDismissed();
				} else {
					UpdateInformationDialogFragment dialogFragment = UpdateInformationDialogFragment
							.newInstance(preUpdateUrl, currentFlashVersion,
									version, false);
					// The target fragment and request code let the dialog find this fragment and
					// call onUpdateInformationDismissed when it closes.
					dialogFragment.setTargetFragment(UpdateDetailsFragment.this,
							UpdateInformationDialogFragment.UPDATE_DIALOG_REQUEST_CODE);
					dialogFragment.show(getFragmentManager(),
							UpdateInformationDialogFragment.TAG);
				}
			}
		});

		return view;
	}

	@Override
	public void onPause() {
		// Unregisters before super, mirroring registration after super in onResume, so register
		// and unregister always come in pairs.
		bus.unregister(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		bus.register(this);
	}

	@Override
	public void onUpdateInformationDismissed() {
		// The dismissal callback can arrive after this fragment is detached; getActivity and
		// getResources need it attached.
		if (isAdded()) {
			// custom dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.alertDialog);

			// The title is the resource text with the model name appended directly, with no
			// separator added here.
			builder.setMessage(
					getResources().getString(R.string.before_firmware_update_dialog_alert))
					.setTitle(
							getResources().getString(
							R.string.before_firmware_update_dialog_title)
									+ modelName);

			builder.setPositiveButton(getResources().getString(
					R.string.start_update_button_text),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							Log.d(TAG, "Starting update service!");

							// Hands the release id, checksum and target device to the update
							// service; this fragment does not track the update itself.
							DeviceUpdateManager.startFirmwareUpdateService(
									getActivity(), releaseId, md5Checksum,
									updateDevice);

						}
					});
			builder.setNegativeButton(getResources().getString(
					R.string.cancel_update_button_text),
					new DialogInterface.OnClickListener() {
						// Nothing to do here, because an AlertDialog button closes the dialog by
						// default.
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// User cancelled the dialog
						}
					});

			// Create the AlertDialog object
			AlertDialog btDialog = builder.create();
			// Styling is applied to the created dialog before it is shown.
			Utils.styleAlertDialog(btDialog, getActivity());
			
			// Showing a dialog for an activity that is finishing would attach a window to a dying
			// activity.
			if (!getActivity().isFinishing()) { 
				btDialog.show();
			}
		}
	}

	/**
	 * The event's contents are not read. This dialog gets updateDone true and no target fragment,
	 * so closing it does not reopen the confirmation dialog.
	 */
	@Subscribe
	public void onFirmwareUpdateCompleted(FirmwareUpdateCompletedEvent event) {
		if (postUpdateUrl == null || postUpdateUrl.isEmpty())
			return;

		UpdateInformationDialogFragment dialogFragment = UpdateInformationDialogFragment
				.newInstance(postUpdateUrl, currentFlashVersion, version, true);
		dialogFragment.show(getFragmentManager(),
				UpdateInformationDialogFragment.TAG);
	}

	/**
	 * Called once from onCreateView with the model name passed to newInstance.
	 */
	protected abstract void setAmpTitleImage(String modelName);
}
