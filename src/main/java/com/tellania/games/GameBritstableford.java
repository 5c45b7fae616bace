/*
 * British Stableford: on each hole a player earns 2 minus the number of strokes over par, with a
 * floor of zero, and the highest total wins.
 */
package com.tellania.games;

public class GameBritstableford extends GameInfo
{


	//	GameBritstableford
	public GameBritstableford(int id)
	{
		//	GameInfo info
		name = "British Stableford";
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
		int eventMask = round.getHoleEvents(n, hole);
		// A hole with bit 1 set in the event mask earns nothing. Example: par 4 with a score of 3
		// gives 2-(3-4)=3 points; a score of 7 gives -1, which is raised to 0.
		if ((eventMask & 1) == 0)
		{
			int points = 2 - (gameScore(n, hole) - round.getPar(n, hole));
			if (points < 0)
			{
				points = 0;
			}
			tally += points;
		}
	}

	
	//	Points
	public GamePoints points(int n, int thruhole)
	{
		GamePoints gp;
		// Option bit 2048 switches from oneWinner to diffOneWinner.
		if (game.testMaskBits(2048))
		{
			gp = diffOneWinner(n, thruhole);
		}
		else
		{
			gp = oneWinner(n, thruhole);
		}
		return gp;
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


	//	END CLASS DEFINITION GameBritstableford
}
