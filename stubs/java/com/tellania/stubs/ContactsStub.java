// Stand-in for the device's address book, the com.android.contacts provider, which the Robolectric
// host lacks. A run registers it (Robolectric.setupContentProvider), which empties it, and puts its
// rows in with addContact and setProfileName; it answers, from those rows, the queries that the
// players screen, OwnerInfo and ContactUtils make. The app neither declares nor registers it.
package com.tellania.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsStub extends ContentProvider {

	public static final String AUTHORITY = ContactsContract.AUTHORITY;

	private static final String ID = "_id", NAME = "display_name", CONTACT_ID = "contact_id", DATA = "data1";

	private static class Contact {
		long id;
		String name;
		List<String> phones, emails;
	}

	private static final List<Contact> contacts = new ArrayList<Contact>();
	private static String profileName = null;

	/** Adds a contact; gives the contact uri that the contact picker hands back. */
	public static Uri addContact(String name, String[] phones, String[] emails) {
		Contact c = new Contact();
		c.id = contacts.size() + 1;
		c.name = name;
		c.phones = Arrays.asList(phones);
		c.emails = Arrays.asList(emails);
		contacts.add(c);
		return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, c.id);
	}

	/** Sets the device owner's profile name (null: no profile). */
	public static void setProfileName(String name) {
		profileName = name;
	}

	@Override
	public boolean onCreate() {
		contacts.clear();
		profileName = null;
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		String kind = path.get(0).equals("data") ? path.get(1) : path.get(0);
		String key = path.size() > (path.get(0).equals("data") ? 2 : 1) ? uri.getLastPathSegment() : null;
		MatrixCursor cursor = new MatrixCursor(projection != null ? projection
				: new String[] { ID, CONTACT_ID, NAME, DATA });
		if (kind.equals("profile")) {
			if (profileName != null)
				cursor.newRow().add(NAME, profileName);
			return cursor;
		}
		// Data rows are asked for by "contact_id=N".
		String contactId = selection == null ? null : selection.substring(selection.indexOf('=') + 1).trim();
		for (Contact c : contacts) {
			if (kind.equals("contacts")) {
				if (key == null || key.equals(String.valueOf(c.id)))
					row(cursor, c, null);
			} else if (kind.equals("phone_lookup")) {
				for (String phone : c.phones)
					if (digits(phone).equals(digits(key))) {
						row(cursor, c, phone);
						break;
					}
			} else if (kind.equals("phones") || kind.equals("emails")) {
				for (String address : kind.equals("phones") ? c.phones : c.emails) {
					boolean match = key != null ? address.equalsIgnoreCase(key)
							: contactId == null || contactId.equals(String.valueOf(c.id));
					if (match)
						row(cursor, c, address);
				}
			}
		}
		return cursor;
	}

	private static void row(MatrixCursor cursor, Contact c, String data) {
		cursor.newRow().add(ID, c.id).add(CONTACT_ID, c.id).add(NAME, c.name).add(DATA, data);
	}

	private static String digits(String s) {
		return s.replaceAll("[^0-9]", "");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
