package com.tellania.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.tellania.android.database.TellaNiaDatabase;

//*************************************************************************
//** TeeRecord
//*************************************************************************
public class TeeRecord
{

	//	Constants
	public static final int MENS = 0;
	public static final int WOMENS = 1;

	
	//	Members
	private long id;			//	rowId in DB
	private String name;		//	name of tee
	private int totalPar;		
	private int slope[];
	private int rating[];
	private int par[];			//	holes go from 0-17
	private int length[];
	private int handicap[];
	private long holeIds[];		//	rowids in DB


	//*********************************************************************
	//	Constructors
	//*********************************************************************


	//	TeeRecord()
	public TeeRecord()
	{
		id = 0;
		name = "";	
		totalPar = 72;
		// Index 0 holds the men's value and index 1 the women's (MENS/WOMENS), matching the m_ and
		// w_ columns written in create().
		slope = new int[2];
		rating = new int[2];
		// The default is par 4 on all 18 holes, which agrees with totalPar 72 (18 × 4). totalPar
		// is a separate field and is not recomputed when setPar changes a hole.
		par = new int[] {4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4,4};
		length = new int[18];
		handicap = new int[18];
		holeIds = new long[18];
	}
		
		
	//*********************************************************************
	//	Set and get
	//*********************************************************************	


	public void setId(long value)
	{
		id = value;
	}
	
	
	public long getId()
	{
		return id;
	}


	public void setName(String value)
	{
		name = value;
	}
	
	
	public String getName()
	{
		return name;
	}


	public void setTotalPar(int value)
	{
		totalPar = value;
	}
	
	
	public int getTotalPar()
	{
		return totalPar;
	}
	

	/**
	 * pos must be MENS or WOMENS. Any other value throws ArrayIndexOutOfBoundsException.
	 */
	public void setSlope(int pos, int value)
	{
		slope[pos] = value;
	}
	
	
	public int getSlope(int pos)
	{
		return slope[pos];
	}
	
	public void setRating(int pos, int value)
	{
		rating[pos] = value;
	}
	
	
	public int getRating(int pos)
	{
		return rating[pos];
	}
	
	
	/**
	 * pos is the hole index, 0-17.
	 */
	public void setPar(int pos, int value)
	{
		par[pos] = value;
	}
	
	
	public int getPar(int pos)
	{
		return par[pos];
	}


	public void setHandicap(int pos, int value)
	{
		handicap[pos] = value;
	}
	
	
	public int getHandicap(int pos)
	{
		return handicap[pos];
	}


	public void setLength(int pos, int value)
	{
		length[pos] = value;
	}
	
	
	public int getLength(int pos)
	{
		return length[pos];
	}


	//*********************************************************************
	//	DB helpers
	//*********************************************************************	


	//	create(SQLiteDatabase)
	//
	//	inserts the holes and the tee
	//		return id of new row
	//
	public long create(SQLiteDatabase db)
	{
	
		//	Add tee
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		// Integer values are put as Long for the integer columns.
		cv.put("totalPar", Long.valueOf(totalPar));
		cv.put("m_slope", Long.valueOf(slope[0]));
		cv.put("m_rating", Long.valueOf(rating[0]));
		cv.put("w_slope", Long.valueOf(slope[1]));
		cv.put("w_rating", Long.valueOf(rating[1]));
		
		//	Create holes
		ContentValues cvkid = new ContentValues();
		// Each hole row is inserted before the tee row so its rowid can go into the tee's hole
		// columns. Index 0 maps to hole1 and index 17 to hole18.
		for (int i = 0; i < 18; i++)
		{
			// The same ContentValues is reused for every hole, so it is cleared each time round.
			cvkid.clear();
			cvkid.put("par", Long.valueOf(par[i]));
			cvkid.put("length", Long.valueOf(length[i]));
			cvkid.put("handicap", Long.valueOf(handicap[i]));
			holeIds[i] = db.insert("holes", null, cvkid);
			cv.put("hole" + String.valueOf(i+1), Long.valueOf(holeIds[i]));
		}
		
		//	Tee in tees table
		id = db.insert("tees", null, cv); 
		
		return id;
	}

	
	//	read(SQLiteDatabase, long)
	//
	//	Only stores the id; nothing is read from the database
	//
	public void read(SQLiteDatabase db, long id)
	{
		this.id = id;
	}

	
	//	update(SQLiteDatabase)
	//
	//	Update the tee data (NOP)
	//
	public void update(SQLiteDatabase db)
	{
		//	NOP
	}


	//	delete(SQLiteDatabase)
	//
	//	Deletes the holes and then the tee
	//
	public void delete(SQLiteDatabase db)
	{
		//	Delete the holes
		for (int i = 0; i < 18; i++)
		{
			// The holes are deleted before the tee. holeIds must hold the hole rowids, as create()
			// records them.
			TellaNiaDatabase.deleteRow(db, "holes", holeIds[i]);
		}
		TellaNiaDatabase.deleteRow(db, "tees", id);
	}


	//	END CLASS DEFINITION TeeRecord
}
