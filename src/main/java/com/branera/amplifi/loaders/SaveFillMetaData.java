/*
 * Captures the author and modification time to stamp onto a tone when it is saved. The values are
 * read once from the signed-in account and the clock, so every later step of the same save applies
 * identical values.
 */
package com.branera.amplifi.loaders;

import android.content.Context;

import com.branera.amplifi.credentials.AccountManager;
import com.branera.amplifi.credentials.UserData;
import com.branera.amplifi.helpers.Utils;

public class SaveFillMetaData {

  private String currentMetaAuthor;
  private long currentMetaModifdate;
  
  private SaveFillMetaData(String currentMetaAuthor, long currentMetaModifdate) {
    this.currentMetaAuthor = currentMetaAuthor;
    this.currentMetaModifdate = currentMetaModifdate;
  }
  
  public String getCurrentMetaAuthor() {
    return currentMetaAuthor;
  }

  public long getCurrentMetaModifdate() {
    return currentMetaModifdate;
  }

  public static SaveFillMetaData initFromContext(Context context){
    UserData userData = AccountManager.getUserData(context);
    // With no stored account the author becomes null instead of failing, and the time is still
    // taken.
    String userName = userData != null ? userData.getUsername() : null;      
    long time = Utils.getCurrentTimeSince1970InSec();
    return new SaveFillMetaData(userName, time);
  }
  
}
