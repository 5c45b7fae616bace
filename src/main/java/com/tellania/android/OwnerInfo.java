package com.tellania.android;

import android.content.Context;

/**
 * The device owner's full name, as the contact that holds the owner's account email gives it.
 */
public class OwnerInfo {

	/** The owner's full name; null when no contact holds the owner's email. */
	public String name = null;

	public OwnerInfo(Context context) {
		String email = new UserEmailFetcher().getEmail(context);
		if (email.length() > 0) {
			// getDisplayName gives the address back when no contact holds it.
			String found = ContactUtils.getDisplayName(context, email);
			if (!email.equals(found)) {
				name = found;
			}
		}
	}
}
