/*
 * Downloads a firmware image on a background handler thread, checks its MD5 against the expected
 * checksum, and hands the bytes to the injected EditorBuffer, which reports update state and
 * progress back through the listener callbacks. onStartCommand builds the release URL from intent
 * extras and account data, then posts downloadRunnable. download streams the file into the cache
 * directory while refreshing a foreground notification and posting UpdateDialogEvents on the bus.
 * A failed download or read, a finished, failed or cancelled update, and a connection failure all
 * end in restoreAppToNormal, which stops the service.
 */
package com.branera.amplifi.device;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.common.io.Files;
import com.google.inject.Inject;
import com.branera.amplifi.R;
import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.credentials.UserData;
import com.branera.amplifi.device.events.UpdateDialogEvent;
import com.branera.amplifi.helpers.MainThreadBus;
import com.branera.amplifi.helpers.Utils;
import com.branera.amplifi.ui.MainActivityEx;
import com.branera.amplifi.ui.firmware.events.FirmwareUpdateCompletedEvent;
import com.branera.amplifi.ui.firmware.events.FirmwareUpdateEngagedEvent;
import com.squareup.otto.Produce;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import roboguice.service.RoboService;

public class FirmwareUpdateService extends RoboService implements AmplifiDeviceManager.FirmwareUpdateClientListener {
    private static final String TAG = FirmwareUpdateService.class.getSimpleName();

    /**
     * Used both as the foreground notification id and as the PendingIntent request code, so every
     * showForegroundNotification call replaces the same notification.
     */
    public static final int NOTIFICATION_ID = 1615930231;

    public static final String UPDATE_DEVICE = "DeviceUpdate";

    public static final String RELEASE_ID = "releaseId";
    public static final String CHECKSUM = "checksum";

    /**
     * Each read returns at most this many bytes, and each read updates the digest, the file, the
     * notification and the dialog once, so a 1 MB file takes at least 32 iterations.
     */
    public static final int BYTES_BUFFER_SIZE = 32 * 1024;

    protected static boolean isRunning = false;

    @Inject
    private MainThreadBus bus;

    /**
     * Bound to the HandlerThread started in onCreate, so the network download and file read never
     * run on the main thread.
     */
    private Handler deviceUpdateHandler;

    @Inject
    private EditorBuffer editorBuffer;

    private String userAgent;
    private String checksum;
    private String updateFilePath;

    private String urlPath;

    /**
     * The first notification promotes the service with startForeground and later ones only update
     * it through NotificationManager; restoreAppToNormal resets the flag so the next notification
     * promotes it again.
     */
    private boolean isInForeground;

    private NotificationManager notificationManager;

    /**
     * Does nothing if onStartCommand has not set urlPath. A null result from download covers both
     * network errors and a checksum mismatch, and either one ends the service.
     */
    private Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "Downloading a fw update file");
            if (urlPath != null) {
                updateFilePath = download(urlPath, "tmp", checksum);
                if (updateFilePath != null) {
                    postUIupdate(0, R.string.fw_download_finished);
                    try {
                        Log.d(TAG, "Starting update with file: " + updateFilePath);
                        // The whole image is read into memory because prepareForFirmwareUpdate
                        // takes a byte array.
                        byte[] updateImage = Files.toByteArray(new File(updateFilePath));

                        Log.d(TAG, "Update image size: " + updateImage.length);
                        prepareAppForFirmwareUpdate(updateImage);
                    } catch (IOException ioe) {
                        // If the temp file cannot be read, the update never starts, so the app is
                        // restored and the service stopped here.
                        restoreAppToNormal();
                        ioe.printStackTrace();
                    }

                } else {
                    postUIupdate(0, R.string.fw_download_failed);
                    restoreAppToNormal();
                }
            }
        }
    };

    private BluetoothDevice updateDevice;

    private UpdateDialogEvent lastUpdateDialogEvent;

    @Override
    public void onCreate() {
        super.onCreate();
        isInForeground = false;
        HandlerThread handlerThread = new HandlerThread("DeviceUpdateHandleThread");
        handlerThread.start();
        deviceUpdateHandler = new Handler(handlerThread.getLooper());
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Shown before any intent is handled, so the service enters the foreground as soon as it
        // is created, with an indeterminate bar.
        showForegroundNotification("Firmware update started", "Updating firmware...", "Starting download", 0, 100, true, true);

        // Registration exposes the @Produce method to later subscribers; onDestroy unregisters it.
        bus.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With a null intent the previous fields stay as they are and no download is posted.
        if (intent != null) {
            String releaseId = intent.getStringExtra(RELEASE_ID);
            checksum = intent.getStringExtra(CHECKSUM);
            updateDevice = intent.getParcelableExtra(UPDATE_DEVICE);
            // Without stored user data the usid parameter is sent empty.
            String userToken = "";
            UserData uData = AccountManager.getUserData(this);
            if (uData != null) {
                userToken = uData.getToken();
            }
            String serverEndpoint = AccountManager.getServerAddress(this);
            // With server address S, release id 42 and token T this yields
            // S/getrelease?rid=42&usid=T; the values are appended without URL encoding.
            serverEndpoint += "/getrelease?";
            serverEndpoint += "rid=" + releaseId;
            serverEndpoint += "&usid=" + userToken;

            urlPath = serverEndpoint;
            userAgent = Utils.getUserAgent(this);

            bus.post(new FirmwareUpdateEngagedEvent(true));
            // Each start command queues another run of the same runnable, and the single handler
            // thread runs them one after another.
            deviceUpdateHandler.post(downloadRunnable);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (deviceUpdateHandler != null) {
            // Drops a queued download that has not started; quitting the looper ends the thread
            // once any running download returns.
            deviceUpdateHandler.removeCallbacks(downloadRunnable);
            deviceUpdateHandler.getLooper().quit();
        }
        isRunning = false;

        bus.unregister(this);
        super.onDestroy();
    }

    /**
     * Milliseconds, overridable by subclasses. Both timeouts apply only to the download
     * connection, not to the size probe in getFileSizeAtURL.
     */
    protected int getConnectTimeout() {
        return 15000;
    }

    protected int getReadTimeout() {
        return 30000;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Binary units with one decimal in the default locale. 1536 gives 1.5 KB and 512 gives 512 B.
     * Because the comparisons are strict, 1048576 gives 1024.0 KB.
     */
    protected String getStringByteSize(int bytes) {
        String string;
        if (bytes > (1024 * 1024)) {
            float mil = (float) bytes / (float) (1024 * 1024);
            string = String.format("%.1f MB", mil);
        } else if (bytes > (1024)) {
            float thou = (float) bytes / (float) 1024;
            string = String.format("%.1f KB", thou);
        } else {
            string = String.format("%d B", bytes);
        }
        return string;
    }

    protected void showForegroundNotification(String shortMessage, String title, String contentText, int progress, int max, boolean showProgress, boolean ongoingEvent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setTicker(shortMessage);
        builder.setContentTitle(title);
        builder.setContentText(contentText);
        // setProgress takes max before progress, and showProgress is the indeterminate flag: true
        // shows a moving bar, false a bar filled to progress of max.
        builder.setProgress(max, progress, showProgress);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setOngoing(ongoingEvent);

        Intent mainActivityIntent = new Intent(this, MainActivityEx.class);
        // SINGLE_TOP reuses a MainActivityEx already on top instead of stacking a new one when the
        // notification is tapped.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, NOTIFICATION_ID, mainActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);

        if (isInForeground == false) {
            isInForeground = true;
            startForeground(NOTIFICATION_ID, builder.build());
        } else {
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }

    }

    /**
     * Opens a separate connection only to read Content-Length. It returns -1 when the length is
     * unknown or any exception occurs, and download then reports 0 progress.
     */
    public int getFileSizeAtURL(URL url) {
        int filesize = -1;
        try {
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            http.setRequestProperty("User-Agent", userAgent);
            filesize = http.getContentLength();

            http.disconnect();
        } catch (Exception ex) {
            Log.d(TAG, ex.toString());
        }
        return filesize;
    }

    /**
     * Returns the absolute path of a temp file in the cache directory, with fileName as its
     * prefix. It returns null on any exception, on an MD5 mismatch, or when no MD5 digest is
     * available.
     */
    private String download(String urlPath, String fileName, String checksum) {
        BufferedInputStream is = null;
        FileOutputStream fos = null;
        String downloadedFilePath = null;

        int bytesRead = 0;
        int filesize = 0;
        MessageDigest md5Digest = null;

        try {
            md5Digest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException ex)
        {
            Log.e(TAG, "Exception while getting digest", ex);
        }

        try {
            File file = File.createTempFile(fileName, null, getCacheDir());
            // createTempFile has just created the file, so it is deleted here and created again
            // when the FileOutputStream opens it.
            if (file.exists()) {
                file.delete();
            }

            URL url = new URL(urlPath);
            filesize = getFileSizeAtURL(url);
            Log.d(TAG, "Download size: " + filesize);

            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            http.setRequestProperty("User-Agent", userAgent);
            http.setConnectTimeout(getConnectTimeout());
            http.setReadTimeout(getReadTimeout());

            boolean redirect = false;

            // normally, 3xx is redirect
            int status = http.getResponseCode();
            // Only 301, 302 and 303 are followed, and only once. Other non-200 statuses are left
            // to getInputStream, which throws for error codes, and the exception lands in the
            // catch below.
            if (status != HttpURLConnection.HTTP_OK) {
                if (status == HttpURLConnection.HTTP_MOVED_TEMP
                        || status == HttpURLConnection.HTTP_MOVED_PERM
                        || status == HttpURLConnection.HTTP_SEE_OTHER)
                    redirect = true;
            }

            if (redirect) {
                // get redirect url from "location" header field
                String newUrl = http.getHeaderField("Location");
                // open the new connnection again
                http.disconnect();
                url = new URL(newUrl);

                // The size is probed again at the new location so progress is measured against the
                // redirected file.
                filesize = getFileSizeAtURL(url);
                Log.d(TAG, "Download size: " + filesize);

                http = (HttpURLConnection) url.openConnection();

                http.setConnectTimeout(getConnectTimeout());
                http.setReadTimeout(getReadTimeout());
            }

            is = new BufferedInputStream(http.getInputStream());
            fos = new FileOutputStream(file);

            int total = 0;
            int progress = 0;
            byte buf[] = new byte[BYTES_BUFFER_SIZE];

            while ((bytesRead = is.read(buf)) != -1) {
                total += bytesRead;

                if (md5Digest != null) {
                    md5Digest.update(buf, 0, bytesRead);
                }

                fos.write(buf, 0, bytesRead);

                // 49152 of 98304 bytes gives 50; an unknown size of -1 gives 0 on every chunk.
                progress = filesize > 0 ? (int) (((float) total / (float) filesize) * 100) : 0;

                Log.d(TAG, "Download progress: " + progress);

                showForegroundNotification("Firmware update downloading...", "Updating firmware...", "Downloading", progress, 100, false, true);
                postUIupdate(progress, R.string.downloading_progress_message);
            }
            showForegroundNotification("Download finished...", "Updating firmware...", "Download completed.", 0, 0, false, true);

            // Closed before verification. The finally block closes them again, which does nothing
            // to streams already closed.
            fos.close();
            is.close();

            if (md5Digest != null) {
                byte[] md5sum = md5Digest.digest();
                // Signum 1 makes the digest a positive number, and %032x pads it to 32 lowercase
                // hex digits, keeping leading zeros, so it can be compared with the checksum as a
                // string.
                BigInteger bigInt = new BigInteger(1,md5sum);
                String output = String.format("%032x", bigInt);
                Log.d(TAG, "Calculated checksum: " + output);
                Log.d(TAG, "Should have checksum: " + checksum);

                // The comparison is case sensitive, so an uppercase or null checksum never matches
                // and the download is rejected.
                if (output.equals(checksum)) {
                    Log.d(TAG, "File has correct checksum!");
                } else {
                    // The temp file stays in the cache; only its path is withheld from the caller.
                    file = null;
                }
            } else {
                // without a digest the file cannot be verified
                file = null;
            }

            if (file != null) {
                downloadedFilePath = file.getAbsolutePath();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return downloadedFilePath;
    }

    /**
     * Stores the event before posting it, so getLastUpdateDialogEvent can hand it to subscribers
     * that register later.
     */
    private void postUIupdate(int progress, int resId) {
        lastUpdateDialogEvent = new UpdateDialogEvent(progress, resId);
        bus.post(lastUpdateDialogEvent);
    }

    @Override
    public void firmwareUpdateStateChange(AmplifiDeviceManager.FirmwareUpdateState state) {
        switch (state) {
            case FIRMWARE_UPDATE_STARTED:
                Log.d(TAG, "firmwareUpdateStateChange() - FIRMWARE_UPDATE_STARTED");
                showForegroundNotification("Firmware updating...", "Updating firmware...", "Starting ", 0, 100, true, true);
                postUIupdate(0, R.string.firmware_update_started);
                break;
            case FIRMWARE_UPDATE_FINISHED:
                Log.d(TAG, "firmwareUpdateStateChange() - FIRMWARE_UPDATE_FINISHED");
                showForegroundNotification("Firmware update finished", "Updating firmware...", "Finished! ", 0, 0, false, false);
                postUIupdate(0, R.string.firmware_update_finished);
                restoreAppToNormal();

                bus.post(new FirmwareUpdateCompletedEvent());
                break;
            case FIRMWARE_UPDATE_FAILED:
                Log.d(TAG, "firmwareUpdateStateChange() - FIRMWARE_UPDATE_FAILED");
                showForegroundNotification("Firmware update failed", "Updating firmware...", "Failed! ", 0, 0, false, false);
                postUIupdate(0, R.string.firmware_update_failed);
                restoreAppToNormal();
                break;
            case FIRMWARE_UPDATE_CANCELLED:
                Log.d(TAG, "firmwareUpdateStateChange() - FIRMWARE_UPDATE_CANCELLED");
                showForegroundNotification("Firmware update cancelled", "Updating firmware...", "Cancelled! ", 0, 0, false, false);
                postUIupdate(0, R.string.firmware_update_cancelled);
                restoreAppToNormal();
                break;
            default:
                Log.d(TAG, "firmwareUpdateStateChange() - unknown state");
                break;
        }
    }

    /**
     * Registers this service as the listener before handing over the image, so the state and
     * progress callbacks come back here.
     */
    public void prepareAppForFirmwareUpdate(byte[] image) {
        editorBuffer.setFirmwareUpdateListener(this);
        editorBuffer.prepareForFirmwareUpdate(image, updateDevice);
    }

    /**
     * This is the shared exit path. It tells the UI the update is no longer engaged, ends the
     * buffer's update mode, drops the foreground notification and stops the service, which leads
     * to onDestroy.
     */
    public void restoreAppToNormal() {
        bus.post(new FirmwareUpdateEngagedEvent(false));
        editorBuffer.finishFirmwareUpdate();
        isInForeground = false;
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void firmwareUpdateProgress(float percentProgress) {
        String line = "firmwareUpdateProgress() " + percentProgress + " percent";
        Log.d(TAG, line);

        // 42.37 shows as 42.4 % in the text, while the bar and the dialog get the truncated 42.
        String progress = String.format("%.1f",percentProgress) + " %";

        showForegroundNotification("Firmware updating...", "Updating firmware...", "Updating " + progress, (int) percentProgress, 100, false, true);
        postUIupdate((int) percentProgress, R.string.updating_progress_message);
    }

    @Override
    public void firmwareUpdateConnectionFailed() {
        Log.d(TAG, "Connecting to firmware update failed:(");
        restoreAppToNormal();
    }

    /**
     * Returns null until the first postUIupdate call has run.
     */
    @Produce
    public UpdateDialogEvent getLastUpdateDialogEvent() {
        return lastUpdateDialogEvent;
    }
}
