package com.tellania.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

/**
 * Finds the device owner's email address among the accounts on the device.
 */
public class UserEmailFetcher {

	/**
	 * @return the name of the first account that is an email address, or "" when there is none
	 */
	public String getEmail(Context context) {
		for (Account account : AccountManager.get(context).getAccounts()) {
			if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
				return account.name;
			}
		}
		return "";
	}
}
