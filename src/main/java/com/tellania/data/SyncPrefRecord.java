/*
 * Holds sync connection preferences (USB or network method, host, port and a remove mask) and
 * converts them to and from Data streams. The stream constructor applies the defaults through
 * this(), then reads the fields in the same order that store writes them: short version, int
 * removeMask, short method, UTF host, int port.
 */
package com.tellania.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//*************************************************************************
//** SyncPrefRecord 
//*************************************************************************
public class SyncPrefRecord
{

	//	Constants
	public static final String HOST_MROUTER = "wsockhost.mrouter";
	public static final int DEFAULT_PORT = 2048;
	public static final int METHOD_USB = 0;
	public static final int METHOD_NETWORK = 1;

	
	//	Members
	private static final short VERSION = 1;	
	private short version;
	public int removeMask;
	public short method;
	public String host;
	public int port;


	//*********************************************************************
	//	Constructors
	//*********************************************************************


	//	SyncPrefRecord()
	public SyncPrefRecord()
	{
		version = VERSION;
		port = DEFAULT_PORT;
		method = METHOD_USB;
	}
		

	//*********************************************************************
	//	Reading and writing
	//*********************************************************************


	//	SyncPrefRecord(DataInputStream)
	public SyncPrefRecord(DataInputStream dis) throws IOException
	{
		this();
		// The version read from the stream is kept as it is and not compared with VERSION, so
		// store writes the same value back.
		version = dis.readShort();
		removeMask = dis.readInt();
		method = dis.readShort();
		host = dis.readUTF();
		port = dis.readInt();
	}
	
	//	store(DataOutputStream)
	public void store(DataOutputStream dos) throws IOException
	{
		dos.writeShort(version);
		dos.writeInt(removeMask);
		dos.writeShort(method);
		// writeUTF throws on null, so a missing host is written as an empty string and reads back
		// as an empty string, not as null.
		dos.writeUTF(host != null? host: "");
		dos.writeInt(port);
	}

	
	//	END CLASS DEFINITION SyncPrefRecord
}
