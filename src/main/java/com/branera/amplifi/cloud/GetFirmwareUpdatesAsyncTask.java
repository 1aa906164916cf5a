/*
 * Fetches the firmware update list for one device MIDI ID from the cloud API on a background
 * thread and passes the outcome to subclass callbacks on the main thread. The user token comes
 * from account data read in the constructor. Missing account data and a response whose status is
 * not OK both give a null result.
 */
package com.branera.amplifi.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.branera.amplifi.cloud.firmware.FirmwareUpdatesListResponse;
import com.branera.amplifi.cloud.generics.Result;
import com.branera.amplifi.cloud.network.CloudApiManager;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.credentials.UserData;

/**
 * Class for performing an API call to get updates.
 */
public abstract class GetFirmwareUpdatesAsyncTask extends AsyncTask<Void, Void, FirmwareUpdatesListResponse> {
    public static final String TAG = GetFirmwareUpdatesAsyncTask.class.getSimpleName();

    private CloudApiManager cloudApiManager;
    private UserData userData;
    private Context context;
    private FirmwareUpdatesListResponse fwUpdatesForProduct;
    private Exception failure;

    /**
     * Holds -1 only until the constructor stores the caller's ID.
     */
    private long deviceMidiId = -1;

    public GetFirmwareUpdatesAsyncTask(Context context, long deviceMidiId) {
        // The context must be stored before init, because init builds the API manager and reads
        // account data from it.
        this.context = context;
        init();
        this.deviceMidiId = deviceMidiId;
    }

    private void init() {
        cloudApiManager = new CloudApiManager(context);
        userData = AccountManager.getUserData(context);
    }

    @Override
    protected FirmwareUpdatesListResponse doInBackground(Void... params) {
        try {
            if (userData != null) {
                String userToken = userData.getToken();

                fwUpdatesForProduct = cloudApiManager.getFWUpdatesForProduct(userToken, deviceMidiId, "en");

                // A response that is not OK is dropped, so callers see null rather than the
                // server's status.
                if (fwUpdatesForProduct != null && fwUpdatesForProduct.getStatus() == Result.Status.OK) {
                    return fwUpdatesForProduct;
                }
            }
        } catch (Exception e) {
            // The failure is reported from onPostExecute with the exception's hash code, not a server code.
            // onPostExecute still follows with a null result.
            failure = e;
            Log.d(TAG, e.toString());
        }
        return null;
    }

    @Override
    protected final void onPostExecute(FirmwareUpdatesListResponse firmwareUpdatesListResponse) {
        super.onPostExecute(firmwareUpdatesListResponse);

        if (failure != null) {
            onFirmwareUpdateListFailure(failure.hashCode());
        }

        // Runs on every path, so implementations must accept null: no stored user data, a status
        // that is not OK, or an exception.
        onFirmwareUpdateListLoadSuccess(firmwareUpdatesListResponse);
    }

    protected abstract void onFirmwareUpdateListLoadSuccess(FirmwareUpdatesListResponse result);

    protected abstract void onFirmwareUpdateListFailure(int hashCode);
}
