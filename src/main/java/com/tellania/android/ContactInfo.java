/*
 * Holds a contact's display name and an optional photo Uri, both null until set; a String photo is
 * parsed into a Uri.
 */
package com.tellania.android;

import android.net.Uri;

class ContactInfo {
	
	private String _displayName = null;
	private Uri _photoUri = null;
	    
	public ContactInfo() {
	}
	
	public String getDisplayName() {
		return _displayName;
	}
	
	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}
	
	public Uri getPhotoUri() {
		return _photoUri;
	}
	
	public void setPhotoUri(Uri uri) {
		_photoUri = uri;
	}

	public void setPhotoUri(String uri) {
		_photoUri = Uri.parse(uri);
	}
		
}
