package com.tellania.data;

/**
 * Player data kept across rounds. String fields start as empty strings, so getters return null
 * only if a setter stored null.
 */
public class PlayerRecord
{
	private int			dbId				= 0;
	private long		playerId			= 0;
	private boolean		bDirty				= false;
	private boolean		bDeleted			= false;
	private String		scorecardName		= "";
	private String		playerName			= "";
	private int			playerSex			= 0;
	private int			handicapType		= 0;
	private int			handicapValue		= 0;
	private int			clubs				= 0;
	private int			notesId				= 0;
	private String 		PlayerEmail			= "";

	public PlayerRecord()
	{
	}

	// Database ID
	//
	public void setDbId(int i)
	{
		dbId = i;
	}

	public int getDbId()
	{
		return dbId;
	}

	// Unique identifier of the player.
	//
	public void setPlayerId(long i)
	{
		playerId = i;
	}

	public long getPlayerId()
	{
		return playerId;
	}

	// Flag marking this record as modified.
	//
	public void setDirty(boolean b)
	{
		// setDirty is the only thing in this class that changes this flag.
		bDirty = b;
	}

	public boolean getDirty()
	{
		return bDirty;
	}

	// Flag to mark a player as deleted.
	//
	public void setDeleted(boolean b)
	{
		bDeleted = b;
	}

	public boolean getDeleted()
	{
		return bDeleted;
	}

	// Functions for the manipulation of the player name used
	// for identification on the scorecard.
	//
	public void setScorecardName(String str)
	{
		// IgolfScoring takes the first character of this name as the player's initial. An empty
		// name makes it fall back to the slot number.
		scorecardName = str;
	}

	// Functions for getting and setting the player name.
	//
	public void setPlayerName(String str)
	{
		playerName = str;
	}

	// Functions for the manipulation of the player sex.
	//
	public void setPlayerSex(int i)
	{
		playerSex = i;
	}

	// Functions for getting and setting the player handicap type.
	//
	public void setHandicapType(int i)
	{
		handicapType = i;
	}

	// Functions to get and set the value of the player's handicap.
	//
	public void setHandicapValue(int i)
	{
		handicapValue = i;
	}

	public String getScorecardName()
	{
		return scorecardName;
	}

	public String getPlayerName()
	{
		return playerName;
	}

	public int getPlayerSex()
	{
		return playerSex;
	}

	public int getHandicapType()
	{
		return handicapType;
	}

	public int getHandicapValue()
	{
		return handicapValue;
	}

	// Clubs in the bag.
	//
	public void setClubs(int value)
	{
		clubs = value;
	}

	public int getClubs()
	{
		return clubs;
	}

	// Set the id record for the record in the notes table associated with this player.
	//
	public void setNotesId(int id)
	{
		notesId = id;
	}

	public int getNotesId()
	{
		return notesId;
	}

	public void setPlayerEmail(String playerEmail)
	{
		PlayerEmail = playerEmail;
	}

	public String getPlayerEmail()
	{
		return PlayerEmail;
	}
}
