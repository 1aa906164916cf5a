/*
 * Runs started intents one at a time on a dedicated background looper. Each start is a message
 * whose code is tied to the intent's action. Each action gets a small integer code the first time
 * it is seen, and that code is what lets waiting intents of one action be removed together. After
 * handling each intent the service calls stopSelf with that intent's start id.
 */
package com.branera.amplifi.helpers;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

import roboguice.service.RoboService;

/*
 * Intent service that drops pending intents with the same action
 * unless the intent sets ALLOW_QUEUEING.
 * */

public abstract class ManagedIntentService extends RoboService {

  public static final String ALLOW_QUEUEING = "AllowQueueing";
  private String mName;
  private boolean mRedelivery;
  private volatile ServiceHandler mServiceHandler;
  private volatile Looper mServiceLooper;

  public ManagedIntentService(String name) {
    super();
    mName = name;
  }

  /**
   * Read on every start command. True returns START_REDELIVER_INTENT so the system resends the
   * intent if the process dies; false returns START_NOT_STICKY.
   */
  public void setIntentRedelivery(boolean enabled) {
    mRedelivery = enabled;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    HandlerThread thread = new HandlerThread("IntentService[" + mName + "]");
    thread.start();

    mServiceLooper = thread.getLooper();
    mServiceHandler = new ServiceHandler(this, mServiceLooper);
  }

  @Override
  public void onStart(Intent intent, int startId) {
    mServiceHandler.addMessage(intent, startId);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    onStart(intent, startId);
    return mRedelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
  }

  @Override
  public void onDestroy() {
    // Quitting the looper ends the worker thread, and messages still queued are discarded
    // unhandled.
    mServiceLooper.quit();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  public void dropAllMessages(){
    mServiceHandler.dropAllMessages();
  }

  protected abstract void onHandleIntent(Intent intent);


  public static final class ServiceHandler extends Handler {
    private ManagedIntentService managedIntentService;
    private HashMap<String, Integer> whatForActionHashMap;

    public ServiceHandler(ManagedIntentService managedIntentService, Looper looper) {
      super(looper);
      this.managedIntentService = managedIntentService;
      whatForActionHashMap = new HashMap<>();
    }

    @Override
    public void handleMessage(Message msg) {
      managedIntentService.onHandleIntent((Intent) msg.obj);
      // stopSelf(startId) stops the service only if this is the latest start id. Intents that were
      // dropped have lower ids, so the later intent's call covers them.
      managedIntentService.stopSelf(msg.arg1);
    }

    public void addMessage(Intent intent, int startId) {
      Message message = obtainMessage();
      message.arg1 = startId;
      message.obj = intent;
      int what = getWhatForAction(intent.getAction());
      message.what = what;

      boolean allowQueueing = intent.getBooleanExtra(ManagedIntentService.ALLOW_QUEUEING, false);
      if(!allowQueueing){
        // Removes only intents still waiting. One already inside handleMessage runs to completion.
        removeMessages(what);
      }

      sendMessage(message);
    }

    private int getWhatForAction(String action) {
      Integer whatAction = whatForActionHashMap.get(action);
      int newWhatForAction;
      if(whatAction != null){
        newWhatForAction = whatAction;
      } else {
        // Codes start at 1 and grow with each new action, e.g. the first action gets 1 and the
        // second gets 2. A null action is a valid HashMap key, so intents without an action share
        // one code.
        newWhatForAction = whatForActionHashMap.size() + 1;
        whatForActionHashMap.put(action, newWhatForAction);
      }
      return newWhatForAction;
    }

    protected void dropAllMessages(){
      // Every queued message got its code from this map, so clearing each code drops all pending
      // intents.
      for(int whatForAction : whatForActionHashMap.values()){
        removeMessages(whatForAction);
      }
    }
  }

}
