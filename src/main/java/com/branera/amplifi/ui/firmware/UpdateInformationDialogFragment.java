/*
 * Shows a full-screen web page about a firmware update, whose URL carries the from and to versions
 * as query parameters. The factory packs the URL, both versions and a done flag into the
 * arguments, onCreate reads them back, and onCreateView sets up the WebView and a close button
 * labelled by the done flag. Closing through the button or by cancelling runs one path, which
 * notifies the target fragment if one is set and then dismisses.
 */
package com.branera.amplifi.ui.firmware;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.branera.amplifi.R;
import com.branera.amplifi.helpers.Utils;
import com.branera.amplifi.ui.custom.FullscreenDialogFragment;

public class UpdateInformationDialogFragment extends FullscreenDialogFragment {
	/**
	 * Request code given with setTargetFragment by the details screen.
	 */
	public static final int UPDATE_DIALOG_REQUEST_CODE = 5678;
	public static final String TAG = UpdateInformationDialogFragment.class
			.getSimpleName();

	private static final String ARGS_INFO_URL = "info_url";
	private static final String ARGS_FROM_VERSION = "from_version";
	private static final String ARGS_TO_VERSION = "to_version";
	private static final String UPDATE_DONE = "update_done";

	private String infoUrl;
	private String fromVersion;
	private String toVersion;
	private boolean updateDone;

	public static UpdateInformationDialogFragment newInstance(
			String infoUrl, String fromVersion, String toVersion,
			boolean updateDone) {
		Bundle args = new Bundle();
		args.putString(ARGS_INFO_URL, infoUrl);
		args.putString(ARGS_FROM_VERSION, fromVersion);
		args.putString(ARGS_TO_VERSION, toVersion);
		args.putBoolean(UPDATE_DONE, updateDone);

		UpdateInformationDialogFragment fragment = new UpdateInformationDialogFragment();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();

		infoUrl = args.getString(ARGS_INFO_URL);
		fromVersion = args.getString(ARGS_FROM_VERSION);
		toVersion = args.getString(ARGS_TO_VERSION);
		updateDone = args.getBoolean(UPDATE_DONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.update_information_dialog, container, false);

		WebView updateInfoWebView = (WebView) view.findViewById(R.id.wv_update_info);
		updateInfoWebView.setBackgroundColor(getResources().getColor(R.color.black));
		// Wide viewport with overview mode makes the page load zoomed out to fit the screen width.
		updateInfoWebView.getSettings().setUseWideViewPort(true);
		updateInfoWebView.getSettings().setLoadWithOverviewMode(true);
        updateInfoWebView.getSettings().setJavaScriptEnabled(true);
        // The custom client keeps followed links inside this WebView.
        updateInfoWebView.setWebViewClient(new UpdateWebViewClient());

        updateInfoWebView.getSettings().setUserAgentString(Utils.getUserAgent(getActivity()));
        
		// For base U, from 1.0 and to 1.1, the loaded URL is U?fromVersion=1.0&toVersion=1.1.
		String url = getParametrizedUrl();
        updateInfoWebView.loadUrl(url);
		
		Button closeButton = (Button) view.findViewById(R.id.btn_continue);
		
		// The same layout serves both cases: before an update the button reads as continue, after
		// it as done.
		if(updateDone){
			closeButton.setText(R.string.done_update_button);
		} else {
			closeButton.setText(R.string.continue_update_button);
		}
		
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDialogDismissed();
			}
		});

		return view;
	}
	
	/**
	 * Back press or an outside touch takes the same path as the close button, so the target is
	 * told either way.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		onDialogDismissed();
	}

	/**
	 * The listener runs before dismiss, while this dialog is still showing.
	 */
	private void onDialogDismissed() {
		// The target fragment, if set, must implement OnUpdateInformationDismissedListener.
		if (getTargetFragment() != null) {
			OnUpdateInformationDismissedListener listener = (OnUpdateInformationDismissedListener) getTargetFragment();			
			listener.onUpdateInformationDismissed();
		}

		dismiss();
	}

	private String getParametrizedUrl() {
		// The base URL is kept out of the format string so '%' escapes in it stay intact.
		return infoUrl.concat(String.format("?fromVersion=%s&toVersion=%s", fromVersion, toVersion));
	}

	/**
	 * Loads every requested URL in the same view and returns true, so no external browser is
	 * opened.
	 */
	private class UpdateWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Implemented by the details fragment to continue the update flow after this dialog closes.
	 */
	public interface OnUpdateInformationDismissedListener {
		public void onUpdateInformationDismissed();
	}
}
