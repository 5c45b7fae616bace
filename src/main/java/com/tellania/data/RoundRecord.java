/*
 * Holds one golf round in memory: database ids and dirty/deleted flags, the course id, start and
 * end times, an options bit mask, the game list, a notes id, and copies of the course's name,
 * city, state and GPS id. The constructor fills five PlayerScores slots, and removePlayer shifts
 * later slots down so the remaining players stay in order. Most fields use plain accessors, but
 * gameCount, games and playerScores are public and can be changed directly.
 */
package com.tellania.data;

//*************************************************************************
//** RoundRecord
//*************************************************************************
public class RoundRecord 
{

	//	Members

		//	DB
		private int dbId;
		private long roundId;
		/**
		 * No setter in this class sets this flag, so callers must call setDirty themselves after
		 * changing any field.
		 */
		private boolean bDirty;
		private boolean bDeleted;

		//	RoundRecord info
		private long courseId;
		private long startTime;
		private long endTime;
		private byte startedFrom;
		private byte optionsMask;
		public byte gameCount;
		/**
		 * The constructor leaves this null, and setGameCount changes only gameCount, so keeping
		 * this array and gameCount in step is up to callers.
		 */
		public GameRecord[] games;	//	fixed size
		private long notesId;

		//	copies from course
		private String courseName;
		private String courseCity;
		private String courseState;
		private long courseGPSId;

		//	player info
		public PlayerScores[] playerScores;	//	fixed size

		
	//*********************************************************************
	//	Construction
	//*********************************************************************

	
	//	RoundRecord()
	public RoundRecord()
	{
		//	DB
		dbId = 0;
		roundId = 0;
		bDirty = false;
		bDeleted = false;

		//	RoundRecord info
		courseId = 0;
		startTime = 0;
		endTime = 0;
		startedFrom = 0;
		optionsMask = 0;
		gameCount = 0;
		games = null;
		notesId = 0;
		
		//	copies from course
		courseName = null;
		courseCity = null;
		courseState = null;
		courseGPSId = 0;

		//	player info	
		playerScores = new PlayerScores[5];	//	fixed size
		for (int i = 0; i < 5; i++)
		{
			playerScores[i] = new PlayerScores();
		}
	}
	
	
	/**
	 * For pos 0–4, removes that player by moving each later slot down one and putting a fresh
	 * PlayerScores in slot 4. Example: pos 1 copies slots 2, 3 and 4 into 1, 2 and 3, and slot 4
	 * becomes empty. The dirty flag is not touched.
	 */
	public void removePlayer(int pos)
	{
		if (pos == 4)
		{
			playerScores[pos] = new PlayerScores();
		}
		else
		{
			for (int i = pos; i < 4; i++)
			{
				// For a moment slots i and i+1 hold the same object; the new object placed in slot
				// 4 below ends that sharing.
				playerScores[i] = playerScores[i+1];
			}
			playerScores[4] = new PlayerScores();
		}
	}
	
	
	//*********************************************************************
	//	Get and Set methods
	//*********************************************************************	

	public void setDbId(int id)
	{
		dbId = id;
	}
	
	
	public int getDbId()
	{
		return dbId;
	}


	public void setRoundId(long id)
	{
		roundId = id;
	}
	
	
	public long getRoundId()
	{
		return roundId;
	}


	public void setDirty(boolean dirty)
	{
		bDirty = dirty;
	}
	
	
	public boolean getDirty()
	{
		return bDirty;
	}


	public void setDeleted(boolean deleted)
	{
		bDeleted = deleted;
	}
	
	
	public boolean getDeleted()
	{
		return bDeleted;
	}


	public void setCourseId(long id)
	{
		courseId = id;
	}
	
	
	public long getCourseId()
	{
		return courseId;
	}


	public void setStartTime(long time)
	{
		startTime = time;
	}


	public long getStartTime()
	{
		return startTime;
	}


	public void setEndTime(long time)
	{
		endTime = time;
	}


	public long getEndTime()
	{
		return endTime;
	}


	public void setStartedFrom(byte from)
	{
		startedFrom = from;
	}
	
	
	public byte getStartedFrom()
	{
		return startedFrom;
	}
	
	
	public void setOptionsMask(byte mask)
	{
		optionsMask = mask;
	}
	
	
	public byte getOptionsMask()
	{
		return optionsMask;
	}


	public void setGameCount(byte count)
	{
		gameCount = count;
	}
	
	
	public byte getGameCount()
	{
		return gameCount;
	}


	/**
	 * True if any bit of the argument is also set in optionsMask, so with a multi-bit argument one
	 * matching bit is enough. Example: mask 0x05 with bit 0x04 gives true; with bit 0x02 it gives
	 * false.
	 */
	public boolean testMaskBits(byte bit)
	{
		return (optionsMask & bit) != 0;
	}
	
	
	public void setNotesId(long id)
	{
		notesId = id;
	}
	
	
	public long getNotesId()
	{
		return notesId;
	}

	public void setCourseName(String courseName)
	{
		this.courseName = courseName;
	}

	
	public String getCourseName()
	{
		return courseName;
	}

	
	public void setCourseCity(String courseCity)
	{
		this.courseCity = courseCity;
	}

	
	public String getCourseCity()
	{
		return courseCity;
	}

	
	public void setCourseState(String courseState)
	{
		this.courseState = courseState;
	}

	
	public String getCourseState()
	{
		return courseState;
	}

	
	public void setCourseGPSId(long GPSId)
	{
		this.courseGPSId = GPSId;
	}

	
	public long getCourseGPSId()
	{
		return courseGPSId;
	}


	//	END CLASS DEFINITION RoundRecord
}
