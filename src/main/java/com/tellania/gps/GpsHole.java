/*
 * Holds the coordinates for one hole: seven named points (back, center, front, three distance
 * markers and a dogleg) and NUM_OBJECTS labelled extra points, each of which may be null. store
 * and the stream constructor read and write them in the same fixed order, relying on GpsCoord to
 * turn null into an unrecorded record and back.
 */
package com.tellania.gps;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class GpsHole
{
	public static final int NUM_OBJECTS = 3;

	/**
	 * Not part of the stream record; a hole read from a stream has id 0 until setId is called.
	 */
	private long id;

	/**
	 * objects and objectLabels are parallel arrays of NUM_OBJECTS entries; index i of one labels
	 * index i of the other.
	 */
	public GpsCoord objects[];
	public String objectLabels[];
	public GpsCoord back;
	public GpsCoord center;
	public GpsCoord front;
	public GpsCoord m100;
	public GpsCoord m150;
	public GpsCoord m200;
	public GpsCoord dogleg;
		
	public GpsHole()
	{
		objects = new GpsCoord[NUM_OBJECTS];
		objectLabels = new String[NUM_OBJECTS];
	}

	/**
	 * Coordinates are shared with the source hole, so setNumSatellites, setHorzDOP or
	 * setCorrectionMode on one is seen by both; only the label strings are copied, and the id is
	 * not copied.
	 */
	public GpsHole(GpsHole hole)
	{
		this();
		back = hole.back;
		center = hole.center;
		front = hole.front;
		m100 = hole.m100;
		m150 = hole.m150;
		m200 = hole.m200;
		dogleg = hole.dogleg;
		for (int i=0; i<NUM_OBJECTS; i++)
		{
			objects[i] = hole.objects[i];
			if (hole.objectLabels[i]!=null)
				objectLabels[i] = new String(hole.objectLabels[i]);
		}
	}

	public GpsHole(DataInputStream dis) throws IOException
	{
		this();
		back = GpsCoord.load(dis);
		center = GpsCoord.load(dis);
		front = GpsCoord.load(dis);
		m100 = GpsCoord.load(dis);
		m150 = GpsCoord.load(dis);
		m200 = GpsCoord.load(dis);
		dogleg = GpsCoord.load(dis);
		for (int i=0; i<NUM_OBJECTS; i++)
		{
			objects[i] = GpsCoord.load(dis);
			// Labels stored as null come back as empty strings, since store writes "" for them.
			objectLabels[i] = dis.readUTF();
		}
	}

	public void store(DataOutputStream dos) throws IOException
	{
		GpsCoord.store(back, dos);
		GpsCoord.store(center, dos);
		GpsCoord.store(front, dos);
		GpsCoord.store(m100, dos);
		GpsCoord.store(m150, dos);
		GpsCoord.store(m200, dos);
		GpsCoord.store(dogleg, dos);
		for (int i=0; i<NUM_OBJECTS; i++)
		{
			GpsCoord.store(objects[i], dos);
			String str = objectLabels[i];
			if (str==null)
				str = "";
			dos.writeUTF(str);
		}
	}

	public void setId(long id)
	{
		this.id = id;
	}
	public long getId()
	{
		return id;
	}
}
