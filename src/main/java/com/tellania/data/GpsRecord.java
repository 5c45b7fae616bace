/*
 * Holds the GPS data for one course: a reference coordinate, a note id and 18 hole entries. It is
 * stored in this order: recId, dirty, deleted, coordinate, note id, then the holes. dbId is not
 * part of the stream format.
 */
package com.tellania.data;

import com.tellania.gps.GpsCoord;
import com.tellania.gps.GpsHole;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GpsRecord
{
	public long recId;
	public boolean dirty;
	public boolean deleted;
	public int dbId;
	public GpsCoord referenceLocation;
	public long refNoteId;
	public GpsHole[] holes;
	
	public GpsRecord()
	{
		holes=new GpsHole[18];
	}

	public GpsRecord(DataInputStream dis) throws IOException
	{
		this();
		recId=dis.readLong();
		dirty=dis.readBoolean();
		deleted=dis.readBoolean();

		// If anything fails after the three header fields, the exception is dropped, and the later
		// fields keep their defaults and the unread holes stay null.
		try
		{
			referenceLocation=GpsCoord.load(dis);
			refNoteId=dis.readLong();
			for(int i=0;i<holes.length;i++)
			{
				holes[i]=new GpsHole(dis);
			}
		}
		catch(Exception ex)
		{
			
		}
	}

	public void store(DataOutputStream dos) throws IOException
	{
		dos.writeLong(recId);
		dos.writeBoolean(dirty);
		dos.writeBoolean(deleted);
		GpsCoord.store(referenceLocation,dos);
		dos.writeLong(refNoteId);
		// Writes a default GpsHole in place of each null slot, so the stream has one entry per
		// slot, matching the fixed-count read loop in the stream constructor.
		for(int i=0;i<holes.length;i++)
		{
			GpsHole gps=holes[i];
			if(gps==null)
			{
				gps=new GpsHole();
			}
			gps.store(dos);
		}
	}
}
