package com.branera.amplifi.device.utils;

import android.os.Looper;
import android.os.SystemClock;

/**
 * Spaces commands of the same kind at least 100 ms apart, and keeps only the newest one pending.
 */
public class CommandRestrictingHandler extends ManagedHandler {

    public static final String TAG = CommandRestrictingHandler.class.getSimpleName();

    private static final long MIN_COMMAND_DELAY_MILLIS = 100;

    public CommandRestrictingHandler(Looper looper) {
        super(looper);
    }

    private long lastEventMillis = -1;

    @Override
    public final boolean postNow(IdentifiableRunnable runnable) {
        // Every command has to pass through postOnlySingleTaskNow so the spacing and replacement
        // rules apply.
        throw new RuntimeException("This method shouldn't be invoked for " + TAG);
    }

    @Override
    public boolean postOnlySingleTaskNow(IdentifiableRunnable runnable) {
        // A replaced command that has not run yet hands its run time on to the new one.
        boolean replacesPending = handler.hasMessages(runnable.getWhatIdentifier());
        removeAllSimilar(runnable);

        long currentMillis = SystemClock.uptimeMillis();
        // Example: last run at 1000 and now 1040 gives a 60 ms delay. The first call gets 0
        // because uptime is far above 99.
        long delayTime = Math.max(0, lastEventMillis + (replacesPending ? 0 : MIN_COMMAND_DELAY_MILLIS) - currentMillis);
        boolean placedInQueue = handler.sendMessageDelayed(getPostMessage(runnable), delayTime);
        // The scheduled run time is stored, not the post time, so spacing is measured between
        // runs.
        lastEventMillis = currentMillis + delayTime;
        return placedInQueue;
    }
}
