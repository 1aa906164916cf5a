/*
 * Hosts a Line6Authenticator, created in onCreate so it exists before onBind runs, and hands its
 * binder to every client that binds.
 */
package com.branera.amplifi.credentials;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AuthenticatorService extends Service {
    private Line6Authenticator mAuthenticator;

    @Override
    public void onCreate() {
        mAuthenticator = new Line6Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mAuthenticator.getIBinder();
    }
}
