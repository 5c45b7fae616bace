/*
 * Chip ins: a player earns one tally point for each hole played with strokes but no putts, unless
 * bit 1 of that hole's event mask is set. Points use diffPoints and winnings use stdWinnings.
 */
package com.tellania.games;

public class GameChipins extends GameInfo
{


	//	GameChipins
	public GameChipins(int id)
	{
		//	GameInfo info
		name = "Chip ins";
		numPlayers = 0;
		totaled = true;
		lowScore = false;
		team = false;
		putts = false;
		handicapped = false;
		presses = false;
		carryovers = false;
		tiebreaker = false;
		pointsUI = false;
		changePlayers = true;
		parToWin = false;
		frontBackTotalWager = false;
		this.id = id;
	}

	
	//	Tally for above game
	public void tally(int n, int hole)
	{
		// The strokes > 0 check stops unplayed holes, which also have zero putts, from counting.
		if (round.getStrokes(n, hole) > 0	&&
			round.getPutts(n, hole) == 0	&&
			(round.getHoleEvents(n, hole) & 1) == 0)
		{
			tally++;
		}
	}

	
	//	Points
	public GamePoints points(int n, int thruhole)
	{
		return diffPoints(n, thruhole);
	}


	//	Winnings
	public int winnings(int n, int thruhole)
	{
		return stdWinnings(n, thruhole);
	}


	//	Win?
	public boolean event(int ev, int hole, StringBuffer sb)
	{
		return true;
	}


	//	END CLASS DEFINITION GameChipins
}
