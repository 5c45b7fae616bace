/*
 * Eagles: counts the holes where a player's game score is two or more under par, one point per
 * hole no matter how far under. Points use diffPoints and winnings use stdWinnings.
 */
package com.tellania.games;

public class GameEagles extends GameInfo
{


	//	GameEagles
	public GameEagles(int id)
	{
		//	GameInfo info
		name = "Eagles";
		numPlayers = 0;
		totaled = true;
		lowScore = false;
		team = false;
		putts = false;
		handicapped = true;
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
		// Example: par 5 with a score of 3 gives -2 and counts; a score of 4 gives -1 and does
		// not.
		if (gameScore(n, hole) - round.getPar(n, hole) < -1)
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


	//	END CLASS DEFINITION GameEagles
}
