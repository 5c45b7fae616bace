/*
 * Static helpers that reduce phone numbers to digits, compare numbers or emails, and look up
 * contacts through the Android contacts provider. A string containing '@' is treated as an email:
 * lookups use the email filter, and filtering returns it unchanged. Most lookups query the
 * provider, read only the first row, and log any exception before returning a fallback (the input,
 * null or an empty list). selectContact starts the system picker, while getContactPhoneNumbers and
 * getContactAddresses take a contact Uri, read its _ID, and collect that contact's phones and then
 * its emails.
 */
package com.tellania.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;

public class ContactUtils {
	private static final String LOGID = "com.tellania.ContactUtils";
	private static Handler _handler = null;
	/**
	 * Request code that selectContact passes to startActivityForResult; callers compare against it
	 * in onActivityResult.
	 */
	public static final int RESULT_SELECT_CONTACT = 1;
	
    // Filter number to digits only
    public static String filterNumber(String s) {
    	return filterNumber(s, false);
    }
	
    // Filter number to digits +/- canonical
    public static String filterNumber(String s, boolean canonical) {
    	
    	String result = null;
	    
    	try {
        	// Check for email address
        	if (s.contains("@")) {
        		result = s;
        	}
        	else {
        		// Filter the number 
        		char[] numberBuf = new char[s.length()];
        		int copied = 0;
        		// The buffer is sized to the input because the output can never be longer. For
        		// example, "+1 (555) 123-4567" gives "15551234567", or "+15551234567" when
        		// canonical is set.
        		for (int i=0; i<s.length(); i++) {
        			char c = s.charAt(i);
        			if (c>='0' && c<='9') {
        				numberBuf[copied++] = c;
        			}
        			else if (c==('+') && canonical) {
        				numberBuf[copied++] = c;
        			}
        		}
        		result = new String(numberBuf, 0, copied);	        		
        	}
	    } catch (Exception e) {  
	    	// A null input throws on contains and ends up here, so the method returns null.
	    	Log.e(LOGID, "filterNumber exception: " + e.getMessage());
	    	result = null;
	    }
		
    	return result;
    }

    // Format number for calling or sending sms, returning canonical number if necessary
    public static String formatNumber(Context context, String s) {
    	// The leading '+' is kept so the check below can see it.
    	String result = filterNumber(s, true);
    	try {
	    	// Canonical format should start with + plus country and area code
	    	TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    	// First three characters of the network operator code; a shorter operator string
	    	// throws, and the filtered number is returned unchanged.
	    	String mcc = telMan.getNetworkOperator().substring(0, 3);
	    	
	    	int networkMask = 4;
			int networkType = telMan.getNetworkType();
			Log.d(LOGID, "formatNumber - mcc=" + mcc + ", networkType=" + networkType);
    	
	    	// Only a number starting with '+' on a network type with bit value 4 set is rewritten.
	    	// An empty result throws on charAt and is returned empty.
	    	if (mcc!=null&&result.charAt(0)=='+' && (networkType&networkMask)!=0) {
	    		// When the operator code starts with "31" and the number does not start with "+1",
	    		// the plus becomes "011", so "+447700900123" becomes "011447700900123".
	    		if (mcc.startsWith("31") && result.charAt(1)!='1') {
	    			result = "011" + result.substring(1);
	    		}
	    	}
	    	
	    } catch (Exception e) {  
	    	Log.e(LOGID, "formatNumber exception: " + e.getMessage());
	    } 
           
	    return result;    		
	};
	    
    // Get valid number?
    public static boolean isPhoneNumber(String s) {
    	
    	int numChars = 0;
    	for (int i=0; i<s.length(); i++) {
    		char c = s.charAt(i);
    		if ((c>='0' && c<='9') || c=='+' || c=='(' || c==')' || c=='-') {
    			numChars++;
    		}
    	}
    
    	// True when more than four fifths of the characters are digits or + ( ) -, using integer
    	// division. For "555 123 4567", 10 of 12 characters count, and 10 > 48/5 = 9, so it is
    	// true. An empty string gives 0 > 0, which is false. A null input throws, and nothing here
    	// catches it.
    	return (numChars>s.length()*4/5);
    }

    // Test if 2 numbers/email match
    public static boolean isMatch(String s1, String s2, String alt, boolean allowAltFallback) {
    	// A null or empty s1 or s2 always gives false.
    	boolean match = false;
    	
    	try {
	    	if (s1!=null && s1.length()!=0) {
	    		if (s2!=null && s2.length()!=0) {
	    			// When no alt is supplied it is s2 reduced to digits, so a formatted s2 can
	    			// still match a digits-only s1.
	    			if (alt==null) {
	    				alt = ContactUtils.filterNumber(s2);
	    			}
			    	
		    		// Case-insensitive, so email addresses that differ only in letter case match.
		    		match = s1.equalsIgnoreCase(s2) || s1.equalsIgnoreCase(alt);
		    		
		    		if (!match) {
			    		// If both numbers, compare filtered
			    		String filteredNumber = ContactUtils.filterNumber(s1);
			    		match = filteredNumber.equalsIgnoreCase(s2) || filteredNumber.equalsIgnoreCase(alt);		    			
			    		if (!match && allowAltFallback) {
			    			// Suffix fallback: s1 "+1 555 123 4567" filters to "15551234567",
			    			// which ends with alt "5551234567". Both must be at least 7 digits, so
			    			// shorter strings never match this way.
			    			match = filteredNumber.length()>=7 && alt.length()>=7 && (filteredNumber.endsWith(alt) || alt.endsWith(filteredNumber));
			    		}
		    		}
	    		}
	    	}
    	} catch (Exception e) {  
	    	Log.e(LOGID, "isMatch exception: " + e.getMessage());
    	}
    	
    	return match;
    }

    // Get photo URI
	public static Uri getPhotoUri(Context context, long id) {
	    // Check that the contact has photo data
	    ContentResolver resolver = context.getContentResolver();
	    Uri photoUri = null;
	    try {	    		    			
		    // Only checks that a photo data row exists for the contact; the returned Uri is built
		    // from the id, not read from that row.
		    Cursor cursor = resolver.query(Data.CONTENT_URI, 
		    		null, 
		    		Data.CONTACT_ID + "=" + id + " AND " 
	    		    + Data.MIMETYPE + "='" + Photo.CONTENT_ITEM_TYPE + "'", null, null);
		    // No cursor or no row means no photo; the cursor is closed before the no-row return
		    // and before the Uri is built.
		    if (cursor == null) {
		    	return null;
		    }
		    else if (!cursor.moveToFirst()) {
		    	cursor.close();
		       	return null;
		    }
		    else {
			    cursor.close();
			    photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), 
			    		ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
			            
				if (photoUri != null) {
					return photoUri;
				}
		    }
	    } catch (Exception e) {
	    }
	    // Reached after any exception, which is swallowed silently.
	    return null;	 
	}

    // Get display name & photo	for number/email
	public static ContactInfo getContactInfo(Context context, String s) {
		ContactInfo ci = new ContactInfo();
		// The display name starts as the input, so an unmatched or failed lookup returns the raw
		// number or address with no photo.
		ci.setDisplayName(s);
		
	    try {
		    // Look up by email address or phone number
			Uri uri;
		    if (s.contains("@")) {
		    	// This is an email address
			    uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(s));			    	
		    } else {
			    uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(s));
		    }
		    
		    // query time
		    ContentResolver resolver = context.getContentResolver();
			// A null cursor throws on moveToFirst and is caught, keeping the default ContactInfo.
			Cursor c = resolver.query(uri, null,null,null,null);
			int photoIdColumn;
			int nameColumn;
			int photoUriColumn;
			int idColumn;
			
			// if the query returns 1 or more results
			// return the first result.
			if (c.moveToFirst()) {
				// This fresh object replaces the default, so the name becomes the row's
				// DISPLAY_NAME.
				ci = new ContactInfo();
				
				// Get display name
				nameColumn = c.getColumnIndex(PhoneLookup.DISPLAY_NAME);
				String name = c.getString(nameColumn);
				ci.setDisplayName(name);
				
				int intSdkVer = Build.VERSION.SDK_INT;
				// API 11 and later read a photo Uri column directly; earlier levels go through the
				// photo id and a second query in getPhotoUri.
				if (intSdkVer >= 11) {
					// Get photo URI if greater than SDK 11
					photoUriColumn = c.getColumnIndex(PhoneLookup.PHOTO_URI);
					String photoUri = c.getString(photoUriColumn);
					if (photoUri != null) {
						ci.setPhotoUri(photoUri);
					}
				}
				else {
					// Get photo ID and contact ID
					photoIdColumn = c.getColumnIndex(PhoneLookup.PHOTO_ID);
					if (photoIdColumn>0) {							
						String photo = c.getString(photoIdColumn);
						if (photo != null) {
							idColumn = c.getColumnIndex(PhoneLookup._ID);
							long id = c.getLong(idColumn);
							Uri uriPhoto = getPhotoUri(context, id);
							if (uriPhoto != null) {
								ci.setPhotoUri(uriPhoto);
							}
						}
					}
				}
			}
			c.close();
		} catch (Exception e) {  
	    	Log.e(LOGID, "getContactInfo exception: " + e.getMessage());
	    }
	    	
		return ci;
	}
	
    // Get display name for given number/email
	public static String getDisplayName(Context context, String s) {
	    // Falls back to the input when there is no match or the lookup fails.
	    String result = s;
		try {
		    // Look up by email address or phone number
			Uri uri;
		    if (s.contains("@")) {
		    	// This is an email address
			    uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_FILTER_URI, Uri.encode(s));			    	
		    } else {
			    uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(s));
		    }
		    
		    // query time
		    ContentResolver resolver = context.getContentResolver();
			Cursor c = resolver.query(uri, null,null,null,null);
			int nameColumn;
			
			// if the query returns 1 or more results
			// return the first result.
			if (c.moveToFirst()) {
				// Get display name
				nameColumn = c.getColumnIndex(PhoneLookup.DISPLAY_NAME);
				result = c.getString(nameColumn);
			}
			c.close();
		} catch (Exception e) {  
	    	Log.e(LOGID, "getDisplayName exception: " + e.getMessage());
	    }
	    	
		return result;
	}
	
    // Get contact 'lookup URI' for given phone number
	public static Uri getContactLookupUri(Context context, String s) {
	    Uri result = null;
		try {
			// Only supporting phone numbers
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(s));
		    ContentResolver resolver = context.getContentResolver();
			Cursor c = resolver.query(uri, null, null, null, null);
			
			// if the query returns 1 or more results, return the first result.
			if (c.moveToFirst()) {
				// Builds a Contacts URI ending in the matched row's _ID; the result stays null
				// when nothing matched or the query failed.
				int idCol = c.getColumnIndex(PhoneLookup._ID);
                result = Uri.withAppendedPath(
                        ContactsContract.Contacts.CONTENT_URI, "" + c.getInt(idCol));
			}
			c.close();
		} catch (Exception e) {  
	    	Log.e(LOGID, "getContactLookupUri exception: " + e.getMessage());
	    }
	    	
		return result;
	}
	
    // Select contact from the contact list
	public static void selectContact(Activity context) {
		// The chosen contact comes back to the calling activity's onActivityResult under
		// RESULT_SELECT_CONTACT.
		Intent contactIntent = new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
		context.startActivityForResult(contactIntent, RESULT_SELECT_CONTACT);
	}
	
	// Get the address(ies) from the contact uri
	public static ArrayList<String> getContactPhoneNumbers(Activity context, Uri u) {		
	    ArrayList<String> addresses = new ArrayList<String>();
	    
		try {		
			// managedQuery hands these cursors to the activity to manage, and none of them is
			// closed here.
			Cursor cur = context.managedQuery(u, null, null, null, null);
			
			if (cur.moveToFirst()) {
				// This _ID from the first row limits both the phone query and the email query to
				// one contact.
				String id = cur.getString(cur.getColumnIndex(BaseColumns._ID));
		 
				Cursor pCur = context.managedQuery(Phone.CONTENT_URI,
				  null, 
				  Phone.CONTACT_ID + "=" + id, 
				  null,
				  null);
		 
				while (pCur.moveToNext()) {
		
				    String number = pCur.getString(pCur.getColumnIndex(Phone.NUMBER));
				    int type = pCur.getInt(pCur.getColumnIndex(Phone.TYPE));		    
				    // Only mobile, work, pager and other numbers are kept; home numbers and all
				    // remaining types are skipped.
				    switch (type) {
				    case Phone.TYPE_MOBILE:
				    case Phone.TYPE_WORK:
				    case Phone.TYPE_PAGER:
				    case Phone.TYPE_OTHER:		    	
				    	// Add to the list
				    	addresses.add(number);
				        break;
				    }
				}
		 
				Cursor emCur = context.managedQuery(Email.CONTENT_URI, 
						null,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + id, 
						null, 
						null);
				
				// Emails are added after the phone numbers, every one of them regardless of type.
				while (emCur.moveToNext()) {
					// This would allow you get several email addresses
				    String emailAddress = emCur.getString(emCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				    addresses.add(emailAddress);
				}
	        }	
		} catch (Exception e) {  
	    	// After a failure the list holds whatever was added before it, or nothing.
	    	Log.e(LOGID, "getContactPhoneNumbers exception: " + e.getMessage());
	    }
		return addresses;
	}
	
	/**
	 * Same lookup as getContactPhoneNumbers, but every phone number is kept whatever its type, and
	 * each entry is wrapped in a ContactAddress tagged "phone" or "email".
	 */
	public static ArrayList<ContactAddress> getContactAddresses(Activity context, Uri u) {		
	    ArrayList<ContactAddress> addresses = new ArrayList<ContactAddress>();
	    
		try {
			// Get string collection of phone numbers
			Cursor cur = context.managedQuery(u, null, null, null, null);
			
			if (cur.moveToFirst()) {
				String id = cur.getString(cur.getColumnIndex(BaseColumns._ID));
		 
				Cursor pCur = context.managedQuery(Phone.CONTENT_URI,
				  null, 
				  Phone.CONTACT_ID + "=" + id, 
				  null,
				  null);
		 
				while (pCur.moveToNext()) {
		
				    String number = pCur.getString(pCur.getColumnIndex(Phone.NUMBER));
				    boolean add = true;
				    if (add) {
						// Add to the list
				    	ContactAddress a = new ContactAddress(number, "phone");
				    	addresses.add(a);
				    }
				}
		 
				Cursor emCur = context.managedQuery(Email.CONTENT_URI, 
						null,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + id, 
						null, 
						null);
				
				while (emCur.moveToNext()) {
					// This would allow you get several email addresses
				    String emailAddress = emCur.getString(emCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
			    	ContactAddress a = new ContactAddress(emailAddress, "email");
			    	addresses.add(a);
				}
	        }	
		} catch (Exception e) {  
	    	Log.e(LOGID, "getContactAddresses exception: " + e.getMessage());
	    }
		return addresses;
	}
}
