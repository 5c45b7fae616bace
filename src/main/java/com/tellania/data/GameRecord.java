/*
 * Holds the settings for one betting game: team and win bits for each player slot, handicap
 * strokes per player, option flags in mask, the stake in dollars and cents, a start and end hole,
 * per-hole shorts and option shorts. pressClone builds a press game from it that covers a new hole
 * range and stake. isGameHole decides hole membership, including ranges that wrap past hole 17.
 */
package com.tellania.data;

import com.tellania.games.GameInfo;
import com.tellania.games.GameInst;

public class GameRecord implements GameInst{
	
	public byte id;
	public byte[] players;
	public byte[] handicap;
	public int mask;
	public int dollars;
	public byte cents;
	public byte start;
	public byte end;
	public short[] data;
	public short[] options;
	public String customName;

	public GameRecord() {
		super();
		players = new byte[Constants.MAX_PLAYERS];
		handicap = new byte[Constants.MAX_PLAYERS];
		for(int p = 0; p< Constants.MAX_PLAYERS; p++)
		{
			players[p]=0;
			handicap[p]=0;
		}
		// assume max of 18 holes
		data = new short[Constants.MAX_HOLES];
		// assume max of 4 options shorts
		options = new short[4];
		customName = null;
	}
	
	/**
	 * Copies the arrays element by element, so the press does not share arrays with this game. The
	 * copy loops use this game's array lengths, so replacing those arrays through the setters with
	 * longer ones breaks this method. The mask transform turns 0x0007 into 0x0403: PRESSED is
	 * cleared and ISPRESS is set. Nassau betting is turned off in the copy.
	 */
	public GameRecord pressClone(int start, int end, int dollars, int cents) 
	{
		GameRecord gr=new GameRecord();
		gr.id=id; 
		int p;

		for(p=0;p<players.length;p++)
		{
			gr.players[p]=players[p];
			gr.handicap[p]=handicap[p];
		}
		gr.mask=mask;
		gr.mask&=~Constants.GAMEMASK_PRESSED;
		gr.mask|=Constants.GAMEMASK_ISPRESS;

		gr.dollars=dollars; gr.cents=(byte)cents;
		gr.start=(byte)start; gr.end=(byte)end;

		for(p=0;p<data.length;p++)
		{
			gr.data[p]=data[p];
		}
		for(p=0;p<options.length;p++)
		{
			gr.options[p]=options[p];
		}
		gr.options[0]&=~Constants.GAMEOPTIONS_NASSAU_BETS; 
		gr.customName=customName;
		return gr;                    
	}
	public void setId(byte val) {
		this.id = val;
	}

	public byte getId() {
		return id;
	}

	/**
	 * Stores the caller's array itself, so later changes to it show through this record.
	 */
	public void setPlayer(byte[] players) {
		this.players = players;
	}

	public void setPlayer(int index, byte bits) {
		this.players[index] = bits;
	}

	public int getPlayer(int index) {
		return this.players[index];
	}

	public void setHandicap(int index, byte val) {
		this.handicap[index] = val;
	}

	public int getHandicap(int index) {
		return this.handicap[index];
	}

	public void setMask(int val) {
		this.mask = val;
	}

	public int getMask() {
		return mask;
	}

	public void setDollars(int val) {
		this.dollars = val;
	}

	public int getDollars() {
		return dollars;
	}

	public void setCents(byte val) {
		this.cents = val;
	}

	public int getCents() {
		return cents;
	}

	public void setStart(byte val) {
		this.start = val;
	}

	public byte getStart() {
		return start;
	}

	public void setEnd(byte val) {
		this.end = val;
	}

	public byte getEnd() {
		return end;
	}

	public void setData(short[] val) {
		this.data = val;
	}

	public short[] getData() {
		return data;
	}

	public void setOptions(short[] val) {
		this.options = val;
	}

	public short[] getOptions() {
		return options;
	}
	
	/**
	 * An empty string is stored as null, so getName falls back to the GameInfo name for this id.
	 */
	public void setCustomName(String val)
	{
		this.customName = val==null || val.length()>0 ? val : null;
	}

	public String getCustomName()
	{
		return customName;
	}

	/**
	 * Returns null for a press game. Otherwise it returns the custom name or the standard name for
	 * the game id.
	 */
	public String getName()
	{
		String name=null;
		if((mask & Constants.GAMEMASK_ISPRESS)==0)
		{
			if(customName!=null)
			{
				name=customName;
			}
			else
			{
				GameInfo gameInfo=GameInfo.getInstance(id);
				name=gameInfo.name;
			}
		}
		return name;
	}

	public void setMaskBits(int bits)
	{
		mask|=bits;
	}

	public void clearMaskBits(int bits)
	{
		mask&=~bits;
	}

	public boolean testMaskBits(int bits)
	{
		return (mask&bits)!=0;
	}

	public boolean isPlaying(int player)
	{
		return (players[player]&(Constants.GAME_TEAMA|Constants.GAME_TEAMB))!=0;
	}

	public boolean isTeamA(int player)
	{
		return (players[player]&Constants.GAME_TEAMA)!=0;
	}

	public boolean isTeamB(int player)
	{
		return (players[player]&Constants.GAME_TEAMB)!=0;
	}

	/**
	 * Holes are numbered 0 to 17. If end is one hole before start, for example start 0 and end 17
	 * or start 5 and end 4, all 18 holes count. A range starting at 0 is a plain comparison. Any
	 * other range is walked forward from start, wrapping to 0, until the hole after end.
	 */
	public boolean isGameHole(int hole)
	{
		boolean isGame=true;
		int a,b;
		if((start+17)%18==end)
		{
			//all holes are played
		}
		else if(start==0) {
			isGame=start<=hole && hole<=end;
		}
		else
		{
			// walk from start up to and including end, wrapping after hole 17
			isGame=false;
			// E.g. start 16 and end 2 match holes 16, 17, 0, 1 and 2.
			a=start;
			do
			{
				if(hole==a)
				{
					isGame=true;
					break;
				}
				b=a+1;
				if(b==18)
				{
					b=0;
				}
				a=b;
			}
			while(a!=(end+1)%18);
		}
		return isGame;
	}

	public boolean won18th(int player)
	{
		return (players[player]&Constants.GAME_WON18TH)!=0;
	}

	public boolean carryovers()
	{
		return testMaskBits(Constants.GAMEMASK_CARRYOVER);
	}

	public boolean parToWin()
	{
		return testMaskBits(Constants.GAMEMASK_PARTOWIN);
	}

	public boolean userDefTotal()
	{
		return testMaskBits(Constants.GAMEMASK_USERTOTAL);
	}

	public boolean userDefTotalDiff()
	{
		return testMaskBits(Constants.GAMEMASK_USERTOTALDIFF);
	}
}
