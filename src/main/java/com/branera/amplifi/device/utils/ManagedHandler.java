/*
 * Wraps an Android Handler so runnables go out as messages tagged with their identifier, letting
 * callers cancel every pending task of one kind in one call. postOnlySingleTaskNow first clears
 * queued tasks with the same code, so only the newest of that kind waits. Plain Runnables can also
 * be posted with a delay and removed by identity.
 */
package com.branera.amplifi.device.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ManagedHandler {

    protected final Handler handler;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread.
     */
    public ManagedHandler() {
        handler = new Handler();
    }

    public ManagedHandler(Looper looper) {
        handler = new Handler(looper);
    }

    protected final Message getPostMessage(IdentifiableRunnable runnable) {
        // The runnable becomes the message callback, so it runs in place of handleMessage.
        Message message = Message.obtain(handler, runnable);
        message.what = runnable.getWhatIdentifier();
        return message;
    }

    public boolean postNow(IdentifiableRunnable runnable) {
        return handler.sendMessage(getPostMessage(runnable));
    }

    public boolean postOnlySingleTaskNow(IdentifiableRunnable runnable) {
        removeAllSimilar(runnable);
        return handler.sendMessage(getPostMessage(runnable));
    }

    public void removeAllSimilar(IdentifiableRunnable runnable) {
        int what = runnable.getWhatIdentifier();
        handler.removeMessages(what);
    }

    public void removeAllForId(int what) {
        handler.removeMessages(what);
    }

    public void postDelayed(Runnable runnable, long time) {
        handler.postDelayed(runnable, time);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }
}
