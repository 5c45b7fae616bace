/*
 * Holds one course: a text header, a mask, database and online ids, and dirty and deleted flags
 * used when saving, plus five TeeRecords and 18 GpsHole slots. The per-tee accessors take a tee
 * index from 0 to 4 and pass the rest of the call to that TeeRecord. DataSaver.saveCourse queues
 * an instance so that Database.courses.saveRecord writes it.
 */
package com.tellania.data;

import com.tellania.gps.GpsHole;

public  class CourseRecord
{
	private long id=0;
	private long modified=0;
	private String name="";
	private String city="";
	private String state="";
	private String country="";
	private String phone="";
	private long mask=0;
	private long courseId=0;

	private long gpsId=0;
	private boolean bDirty=false;
	private boolean bDeleted=false;
	private long notesId=0;
	/**
	 * There is one note id per hole, indexed 0 to 17; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private long[] holeNotesId=new long[18];
	private String onlineDBId="";
	private boolean onlineGPS=false;

	public static final int NUM_TEES=5;
	public TeeRecord[] teeRecords;
	public GpsHole[] holeLocations;

	private boolean loaded;

	/**
	 * Every tee slot gets its own empty TeeRecord, so the tee accessors never meet null for
	 * indexes 0 to 4. The hole locations stay null until setHoleLocation fills them.
	 */
	public CourseRecord()
	{
		super();

		teeRecords= new TeeRecord[NUM_TEES];
		for(int t=0;t<NUM_TEES;t++)
		{
			teeRecords[t]=new TeeRecord();
		}
		holeLocations=new GpsHole[18];

	}

	/**
	 * setId and setDbId write the same field, and getId and getDbId read it. courseId is a
	 * separate value.
	 */
	public void setId(long dbId)
	{
		this.id= dbId;
	}

	public long getId()
	{
		return id;
	}

	public void setDbId(long dbId)
	{
		this.id= dbId;
	}

	public long getDbId()
	{
		return id;
	}

	public void setCourseId(long dbId)
	{
		this.courseId= dbId;
	}

	public long getCourseId()
	{
		return courseId;
	}
	public void setDirty(boolean dirty)
	{
		this.bDirty= dirty;
	}
	public boolean getDirty()
	{
		return bDirty;
	}
	public void setDeleted(boolean deleted)
	{
		this.bDeleted= deleted;
	}
	public boolean getDeleted()
	{
		return bDeleted;
	}
	public void setGpsId(long dbId)
	{
		this.gpsId= dbId;
	}
	public long getGpsId()
	{
		return gpsId;
	}

	public void setNotesId(long dbId)
	{
		this.notesId= dbId;
	}
	public long getNotesId()
	{
		return notesId;
	}

	public void setOnlineDBId(String dbId)
	{
		this.onlineDBId= dbId;
	}
	public String getOnlineDBId()
	{
		return onlineDBId;
	}

	public void setOnlineGPS(boolean gps)
	{
		this.onlineGPS= gps;
	}
	public boolean getOnlineGPS()
	{
		return onlineGPS;
	}


	public void setHoleNotesId(int holeIndex,long dbId)
	{
		this.holeNotesId[holeIndex]= dbId;
	}
	public long getHoleNotesId(int holeIndex)
	{
		return holeNotesId[holeIndex];
	}

	public void setModified(long mod)
	{
		modified=mod;
	}
	public long getModified()
	{
		return modified;
	}

	public void setName(String val)
	{
		name=val;
	}
	public String getName()
	{
		return name;
	}
	public void setCity(String val)
	{
		city=val;
	}
	public String getCity()
	{
		return city;
	}
	public void setState(String val)
	{
		state=val;
	}
	public String getState()
	{
		return state;
	}
	public void setPhone(String val)
	{
		phone=val;
	}
	public String getPhone()
	{
		return phone;
	}

	public void setMask(long val)
	{
		mask=val;
	}
	public long getMask()
	{
		return mask;
	}
	/**
	 * Returns true if any of the given bits is set. For example, a mask of 0x0003 tested with
	 * COURSEMASK_TEES (0x000e) gives 0x0002, so the result is true.
	 */
	public boolean testMaskBits(long bits)
	{
		return (mask&bits)!=0;
	}

	public void setCountry(String val)
	{
		country=val;
	}
	public String getCountry()
	{
		return country;
	}

	public void setTeeName(int teeIndex, String val)
	{
		teeRecords[teeIndex].setName(val);
	}
	public String getTeeName(int teeIndex)
	{
		return teeRecords[teeIndex].getName();
	}

	public void setTeeTotalPar(int teeIndex, int val)
	{
		teeRecords[teeIndex].setTotalPar(val);
	}
	public int getTeeTotalPar(int teeIndex)
	{
		return teeRecords[teeIndex].getTotalPar();
	}

	public void setTeeSlope(int teeIndex, int slopeIndex, int val)
	{
		teeRecords[teeIndex].setSlope(slopeIndex, val);
	}
	public int getTeeSlope(int teeIndex, int slopeIndex)
	{
		return teeRecords[teeIndex].getSlope(slopeIndex);
	}

	public void setTeeRating(int teeIndex, int ratingIndex, int val)
	{
		teeRecords[teeIndex].setRating(ratingIndex, val);
	}
	public int getTeeRating(int teeIndex, int ratingIndex)
	{
		return teeRecords[teeIndex].getRating(ratingIndex);
	}

	public void setTeePar(int teeIndex, int holeIndex, int val)
	{
		teeRecords[teeIndex].setPar(holeIndex, val);
	}
	public int getTeePar(int teeIndex, int holeIndex)
	{
		return teeRecords[teeIndex].getPar(holeIndex);
	}

	public void setTeeHandicap(int teeIndex, int holeIndex, int val)
	{
		teeRecords[teeIndex].setHandicap(holeIndex, val);
	}
	public int getTeeHandicap(int teeIndex, int holeIndex)
	{
		return teeRecords[teeIndex].getHandicap(holeIndex);
	}

	public void setTeeLength(int teeIndex, int holeIndex, int val)
	{
		teeRecords[teeIndex].setLength(holeIndex, val);
	}
	public int getTeeLength(int teeIndex, int holeIndex)
	{
		return teeRecords[teeIndex].getLength(holeIndex);
	}

	/**
	 * Stores the value unconverted in the same slot as setTeeLength, so yards and lengths cannot
	 * differ.
	 */
	public void setTeeYards(int teeIndex, int holeIndex, int val)
	{
		teeRecords[teeIndex].setLength(holeIndex, val);
	}
	public int getTeeYards(int teeIndex, int holeIndex)
	{
		return teeRecords[teeIndex].getLength(holeIndex);
	}

	public void setHoleLocation(int hole, GpsHole gpsHole)
	{
		holeLocations[hole]=gpsHole;
	}

	/**
	 * Returns null for a hole whose location has not been set.
	 */
	public GpsHole getHoleLocation(int hole)
	{
		return holeLocations[hole];
	}
}
