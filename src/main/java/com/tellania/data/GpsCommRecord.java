/*
 * Connection settings for a GPS device, stored as a short version followed by three UTF strings.
 * store writes null strings as empty ones, and the stream constructor turns an empty connectName
 * back into null, while an empty uiName or connectOptions stays as an empty string.
 */
package com.tellania.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GpsCommRecord
{
	public static final short VERSION = 1;

	private short version;
	public String uiName;
	public String connectName;
	public String connectOptions;
	
	public GpsCommRecord()
	{
		version=VERSION;
	}
	
	public GpsCommRecord(DataInputStream dis) throws IOException
	{
		this();
		// The version read from the stream replaces the VERSION set by this().
		version=dis.readShort();
		uiName=dis.readUTF();
		connectName=dis.readUTF();
		connectOptions=dis.readUTF();
		if(connectName.length()==0)
		{
			connectName=null;
		}
	}

	public void store(DataOutputStream dos) throws IOException
	{
		dos.writeShort(version);
		dos.writeUTF(uiName==null?"":uiName);
		dos.writeUTF(connectName==null?"":connectName);
		dos.writeUTF(connectOptions==null?"":connectOptions);
	}
}
