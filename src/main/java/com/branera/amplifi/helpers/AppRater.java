/*
 * Decides when to ask the user to rate the app and builds the dialog that asks.
 * shouldShowRateDialog counts launches and stores the first launch time in LocalStorage, and
 * returns true once eight launches and three days have passed, unless the user opted out. The
 * dialog's buttons open the store page, reset the launch count so the prompt waits longer, or opt
 * out for good. The opt-out flag read at the top of shouldShowRateDialog is the one these buttons
 * write.
 */
package com.branera.amplifi.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.branera.amplifi.R;
import com.branera.amplifi.credentials.LocalStorage;

public class AppRater {
  public final static int APP_NEVER_LAUNCHED_BEFORE = -1;
  private static final int DAYS_UNTIL_PROMPT = 3;
  private static final int LAUNCHES_UNTIL_PROMPT = 8;
  private static final int MILLISECONDS_PER_DAY = 86400000;

  public static boolean shouldShowRateDialog(Context context) {
    boolean shouldShowRateDialog = false;
    if(!LocalStorage.getDoNotShowRateDialog(context)){
      // Each call counts as one launch. After the user opts out the count is no longer increased.
      long launchCount = LocalStorage.getLaunchCount(context) + 1;
      LocalStorage.putLaunchCount(context, launchCount);
      long dateFirstLaunch = LocalStorage.getDateFirstLaunch(context);
      // -1 means no first-launch date is stored yet, so the first call stamps the current time.
      if(dateFirstLaunch == APP_NEVER_LAUNCHED_BEFORE){
        dateFirstLaunch = System.currentTimeMillis();
        LocalStorage.putFirstLaunchDate(context, dateFirstLaunch);
      }
      if(launchCount >= LAUNCHES_UNTIL_PROMPT){
        // Example: 3 * 86400000 = 259200000 ms, which still fits in int arithmetic. A first launch
        // at time T allows the prompt from T + 259200000 on.
        if(System.currentTimeMillis() >= dateFirstLaunch + (DAYS_UNTIL_PROMPT * MILLISECONDS_PER_DAY)){
          return true;
        }
      }
    }
    return shouldShowRateDialog;
  }

  public static AlertDialog prepareRateDialog(final Context context) {
    if(!Utils.checkIfCurrentThreadIsMainThread()){
      throw new RuntimeException("Should be invoked on mainThread");
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.alertDialog);
    builder.setTitle(R.string.rate_app);
    builder.setMessage(R.string.rate_app_message);

    builder.setPositiveButton(R.string.rate,
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
          Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.branera.amplifi"));
          // The prompt is disabled only when some app can open the store link. Otherwise the
          // dialog just closes and the prompt can return on later launches.
          if (rateIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(rateIntent);
            LocalStorage.putDoNotShowRateDialogAgain(context);
          }
          dialog.dismiss();
        }
      });

    builder.setNeutralButton(R.string.remind_later, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // Resetting to 0 means eight more launches are needed. The first-launch date is kept, so
        // the three-day condition is already met by then.
        LocalStorage.putLaunchCount(context, 0);
        dialog.dismiss();
      }
    });

    builder.setNegativeButton(R.string.no_thanks,
      new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
          LocalStorage.putDoNotShowRateDialogAgain(context);
          dialog.dismiss();
        }
      });
    AlertDialog dialog = builder.create();
    // Not cancelable, so back or an outside touch cannot close it; only the three buttons do.
    dialog.setCancelable(false);
    Utils.styleAlertDialog(dialog, context);
    return dialog;
  }
}
