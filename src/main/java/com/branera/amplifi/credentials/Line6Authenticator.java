/*
 * Implements the system account authenticator for ACCOUNT_TYPE and offers two static helpers that
 * work on accounts of that type. Of the seven framework callbacks, addAccount and
 * confirmCredentials log and return null, and the other five log and throw
 * UnsupportedOperationException. CreateOrUpdateSyncAccount registers an account named after the
 * user, stores the server token under MY_LINE_6_ACCOUNT_TOKEN, and turns on automatic sync for the
 * provider authority. getAccountForUser looks up the same name and type among the registered
 * accounts, so both helpers must keep building accounts from ACCOUNT_TYPE.
 */
package com.branera.amplifi.credentials;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.NetworkErrorException;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stub line6 account authenticator.
 */
public class Line6Authenticator extends AbstractAccountAuthenticator {

    public static final String TAG = Line6Authenticator.class.getSimpleName();

    /**
     * Both static helpers build Account objects with this type, so an account added by one is only
     * found by the other while this string stays the same.
     */
    public static final String ACCOUNT_TYPE = "com.branera.amplifi.account";
    public static final String ACCOUNT = "AmplifiAccount";
    /**
     * Auth token type under which setAuthToken stores the server token from UserData.
     */
    public static final String MY_LINE_6_ACCOUNT_TOKEN = "myLine6AccountToken";



    public Line6Authenticator(Context context) {
        super(context);
        Log.d(TAG, "Constructor invoked");
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        Log.d(TAG, "editProperties invoked");
        // Every call to this callback ends in an exception after the log line, with nothing
        // returned.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options)
            throws NetworkErrorException {
        Log.d(TAG, "addAccount invoked");
        // No result Bundle is built; the caller gets null back.
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
            throws NetworkErrorException {
        Log.d(TAG, "confirmCredentials invoked");
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
            throws NetworkErrorException {
        Log.d(TAG, "getAuthToken invoked");
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        Log.d(TAG, "getAuthTokenLabel invoked");
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options)
            throws NetworkErrorException {
        Log.d(TAG, "updateCredentials invoked");
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
            throws NetworkErrorException {
        Log.d(TAG, "hasFeatures invoked");
        throw new UnsupportedOperationException();
    }

    /**
     * Creates or updates sync account with the username and server token of the
     * user just authenticated.
     */
    public static Account CreateOrUpdateSyncAccount(Context context,
                                                     UserData userData) {

        // Create account if it doesn't exist
        android.accounts.Account newAccount = new android.accounts.Account(
                userData.getUsername(), Line6Authenticator.ACCOUNT_TYPE);
        android.accounts.AccountManager accountManager = android.accounts.AccountManager
                .get(context);
        // addAccountExplicitly returns false both when an account with this name and type already
        // exists and when adding fails, and the code carries on after either branch.
        if (accountManager.addAccountExplicitly(newAccount, null, null)) {
            Log.d(TAG, "Adding new account with name: " + userData.getUsername());
        } else {
            Log.d(TAG, "The account exists or some other error occurred!");
        }

        // Update auth token of account
        Log.d(TAG, "Updating account with Line6 server token");
        // This runs on both branches, so an account that already existed gets the new token from
        // userData.
        accountManager.setAuthToken(newAccount, MY_LINE_6_ACCOUNT_TOKEN,
                userData.getToken());

        // Set the account as syncable
        ContentResolver.setIsSyncable(newAccount, "com.branera.amplifi.provider",
                1);

        // Allow automatic sync for this account
        ContentResolver.setSyncAutomatically(newAccount, "com.branera.amplifi.provider", true);

        // The returned object is the one built from name and type above, not one read back from
        // the system.
        return newAccount;
    }

    public static Account getAccountForUser(Context context,
                                             String userName) {
        // Used only as a probe for equals, which compares name and type.
        Account syncAccount = new Account(userName, ACCOUNT_TYPE);
        Account[] accounts = android.accounts.AccountManager.get(context)
                .getAccountsByType(ACCOUNT_TYPE);
        for (Account account : accounts) {
            if (account.equals(syncAccount)) {
                return account;
            }
        }
        // Null when no registered account of ACCOUNT_TYPE has this user name.
        return null;
    }

}
