package com.branera.amplifi.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;

import com.branera.amplifi.BuildConfig;
import com.branera.amplifi.R;
import com.branera.amplifi.cloud.network.CloudAPIConfig;
import com.branera.amplifi.device.data.JSONParser;
import com.branera.amplifi.device.data.Param;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit.client.Response;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * Static helpers shared by the whole app.
 */
public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Styles the dialog's buttons once it is shown, so it can be called before show().
     */
    public static void styleAlertDialog(final AlertDialog dialog, final Context context) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                int color = context.getResources().getColor(R.color.white);
                int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
                for (int which : buttons) {
                    Button button = dialog.getButton(which);
                    if (button != null) {
                        button.setTextColor(color);
                    }
                }
            }
        });
    }

    public static boolean checkIfCurrentThreadIsMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * @return true when the active network is connected.
     */
    public static boolean hasNetworkConnection(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Sent as the User-Agent of cloud requests and update pages, e.g. "Name/1.0 (Android 15; model)".
     */
    public static String getUserAgent(Context context) {
        return getAppName() + "/" + getVersionName(context) + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * The app name the cloud API expects in its appname parameter.
     */
    public static String getAppName() {
        return CloudAPIConfig.APP_NAME;
    }

    /**
     * The package's versionName, or BuildConfig.VERSION_NAME when the package manager has none.
     * Never null, because it is sent with every cloud request.
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Package not found: " + context.getPackageName());
        }
        return versionName != null ? versionName : BuildConfig.VERSION_NAME;
    }

    /**
     * @return true when the device has Bluetooth and it is off.
     */
    public static boolean shouldShowBluetoothDialog() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && !bluetoothAdapter.isEnabled();
    }

    /**
     * Builds, without showing it, a dialog offering to turn Bluetooth on.
     */
    public static AlertDialog prepareBluetoothDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.alertDialog);
        builder.setTitle(R.string.bluetooth_off_title);
        builder.setMessage(R.string.bluetooth_off_message);
        builder.setPositiveButton(R.string.bluetooth_turn_on, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null) {
                    bluetoothAdapter.enable();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        styleAlertDialog(dialog, activity);
        return dialog;
    }

    /**
     * @return the whole asset as UTF-8 text, or "" when it cannot be read.
     */
    public static String readFromAssetFile(Context context, String fileName) {
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            try {
                return new String(readAll(inputStream), "UTF-8");
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Cannot read asset " + fileName, e);
            return "";
        }
    }

    /**
     * @return the whole response body. A read failure is thrown as an unchecked exception.
     */
    public static byte[] readBodyAsBytesFromResponse(Response response) {
        TypedInput body = response.getBody();
        if (body instanceof TypedByteArray) {
            return ((TypedByteArray) body).getBytes();
        }
        try {
            InputStream inputStream = body.in();
            try {
                return readAll(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot read response body", e);
        }
    }

    private static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
        }
        return outputStream.toByteArray();
    }

    /**
     * Long, Integer, Float and Double give their value, a Boolean gives 1 or 0, anything else null.
     */
    public static Double getValueAsDouble(Object value) {
        if (value instanceof Long || value instanceof Integer || value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1.0 : 0.0;
        }
        return null;
    }

    /**
     * The param's default as the type the editor uses for its valueType: Long, Float or Boolean.
     * Null for an unknown valueType.
     */
    public static Object getDefaultVal(Param param) {
        switch (param.valueType) {
            case JSONParser.INTEGER_TYPE_PARAM:
                return ((Number) param.defaultVal).longValue();
            case JSONParser.DOUBLE_TYPE_PARAM:
                return ((Number) param.defaultVal).floatValue();
            case JSONParser.BOOLEAN_TYPE_PARAM:
                return param.defaultVal;
            default:
                return null;
        }
    }

    public static long getCurrentTimeSince1970InSec() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * Milliseconds as "m:ss"; 185000 gives "3:05".
     */
    public static String parseSongTimeFromLong(long timeInMillis) {
        return (timeInMillis / 60000) + ":" + String.format("%02d", (timeInMillis / 1000) % 60);
    }
}
