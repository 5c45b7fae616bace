package com.tellania.android;

/**
 * One address of a contact and its kind, "phone" or "email".
 */
public class ContactAddress {

	private String _address;
	private String _kind;

	public ContactAddress(String address, String kind) {
		_address = address;
		_kind = kind;
	}

	public String getAddress() {
		return _address;
	}
}
