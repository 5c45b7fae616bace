/*
 * Birdies: counts the holes where a player's game score is below that player's par, one point per
 * hole. Points use diffPoints, winnings use stdWinnings, and every event is accepted.
 */
package com.tellania.games;

public class GameBirdies extends GameInfo
{


	//	GameBirdies
	public GameBirdies(int id)
	{
		//	GameInfo info
		name = "Birdies";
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
		// Any score under par counts only once, so par 4 with a score of 2 also adds just 1.
		if (gameScore(n, hole) - round.getPar(n, hole) < 0)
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


	//	END CLASS DEFINITION GameBirdies
}
