/*
 * Holds one player's data for one round, with per-hole values kept in parallel 18-slot arrays
 * indexed 0 to 17. IgolfScoring reads these through its getStrokes, getPutts, getPar,
 * hdcpAdjustment and testHoleEvents methods to compute stroke-play, Stableford and net totals. A
 * stored score of 0 means the hole has not been scored, and those scoring loops skip it.
 */
package com.tellania.data;

// This class holds all information that is associated with a player
// and is specific to a round.
//
public class PlayerScores
{
	// Player identification related fields.
	//
	private long playerId = 0;							// unique identifier for the player.

	// Scorecard related fields.
	//
	private boolean bTrackPutts				= true;		// set if the user wants to track putts.
	/**
	 * Stored as a byte, so a handicap is limited to -128..127. IgolfScoring passes it to
	 * hdcpAdjustment, where a negative value takes strokes back instead of giving them.
	 */
	private byte handicap					= 0;
	/**
	 * Index of the tees played. IgolfScoring passes it to the course record to pick the par,
	 * length and hole handicap for each hole.
	 */
	private byte tees						= 0;
	private byte roundOptions				= 0;

	/**
	 * Each array is indexed by hole 0-17, and any other index throws
	 * ArrayIndexOutOfBoundsException. Byte storage caps a hole's strokes, putts or penalties at
	 * 127.
	 */
	private byte[] holeScores				= new byte[18];
	private byte[] holePutts				= new byte[18];
	private byte[] holePenalties			= new byte[18];
	/**
	 * Bit flags per hole. For example, IgolfScoring.stablefordScore leaves out every hole whose
	 * value has bit 1 set.
	 */
	private short[] holeEvents				= new short[18];

	// Shot related information, one entry per hole.
	//
	public  PlayerShots drive[]			= new PlayerShots[18];
	/**
	 * Every slot of these public shot arrays is filled by the constructor, so callers such as
	 * getChipShotInfo can dereference chip1[hole] without a null check.
	 */
	public  PlayerShots fairway1[]		= new PlayerShots[18];
	public  PlayerShots fairway2[]		= new PlayerShots[18];
	public  PlayerShots fairway3[]		= new PlayerShots[18];
	public  PlayerShots approach1[]		= new PlayerShots[18];
	public  PlayerShots approach2[]		= new PlayerShots[18];
	public  PlayerShots chip1[]			= new PlayerShots[18];
	public  PlayerShots chip2[]			= new PlayerShots[18];
	public  PlayerShots putt1[]			= new PlayerShots[18];
	public  PlayerShots putt2[]			= new PlayerShots[18];

	public PlayerScores()
	{
		// The numeric arrays are already zero by Java default. The loop's real work is creating a
		// separate PlayerShots for each of the ten shot arrays on every hole.
		for(int i = 0; i < 18; ++i)
		{
			holeScores[i] = 0;
			holePutts[i] = 0;
			holePenalties[i] = 0;
			holeEvents[i] = 0;

			drive[i] = new PlayerShots();
			fairway1[i] = new PlayerShots();
			fairway2[i] = new PlayerShots();
			fairway3[i] = new PlayerShots();
			approach1[i] = new PlayerShots();
			approach2[i] = new PlayerShots();
			chip1[i] = new PlayerShots();
			chip2[i] = new PlayerShots();
			putt1[i] = new PlayerShots();
			putt2[i] = new PlayerShots();
		}
	}

	public void setPlayerId(long l)
	{
		playerId = l;
	}

	public long getPlayerId()
	{
		return playerId;
	}

	/**
	 * The setters take a byte, so callers holding an int must cast it, as
	 * IgolfScoring.setPenalties does.
	 */
	public void setHoleScores(int index, byte b)
	{
		holeScores[index] = b;
	}

	public byte getHoleScores(int index)
	{
		return holeScores[index];
	}

	public void setHolePutts(int index, byte b)
	{
		holePutts[index] = b;
	}

	public byte getHolePutts(int index)
	{
		return holePutts[index];
	}

	public void setHolePenalties(int index, byte b)
	{
		holePenalties[index] = b;
	}

	public byte getHolePenalties(int index)
	{
		return holePenalties[index];
	}

	public void setHoleEvents(int index, short s)
	{
		holeEvents[index] = s;
	}

	public short getHoleEvents(int index)
	{
		return holeEvents[index];
	}

	public void setHandicap(byte b)
	{
		handicap = b;
	}

	public byte getHandicap()
	{
		return handicap;
	}

	public void setTees(byte b)
	{
		tees = b;
	}

	public byte getTees()
	{
		return tees;
	}

	public void setRoundOptions(byte b)
	{
		roundOptions = b;
	}

	public byte getRoundOptions()
	{
		return roundOptions;
	}

	public void setTrackPutts(boolean b)
	{
		bTrackPutts = b;
	}

	public boolean getTrackPutts()
	{
		return bTrackPutts;
	}
}
