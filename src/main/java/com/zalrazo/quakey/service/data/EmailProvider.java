package com.zalrazo.quakey.service.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

/**
 * The device owner's e-mail address.
 */
public class EmailProvider {

    /**
     * Returns the name of the first Google account, or an empty string when there is none.
     */
    public String getEmail(Activity activity) {
        // Accounts come in AccountManager's order, so with several Google accounts only the first
        // is used.
        Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
        return accounts.length > 0 ? accounts[0].name : "";
    }
}
