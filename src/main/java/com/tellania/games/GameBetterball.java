/*
 * Better Ball: a four-player, handicapped, low-score team game in which each player's hole tally
 * is the lower of that player's score and a teammate's. Points go to one winner, winnings use
 * stdWinnings, and event accepts every event.
 */
package com.tellania.games;

public class GameBetterball extends GameInfo
{


	//	GameBetterball
	public GameBetterball(int id)
	{
		//	GameInfo info
		name = "Better Ball";
		numPlayers = 4;
		totaled = true;
		lowScore = true;
		team = true;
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
		// Starts from player n's own score and compares it only with the first other slot on the
		// same team, because the break ends the search. Example: n scores 5 and the teammate
		// scores 4, so 4 is added.
		int lowScore = gameScore(n, hole);
		for (int i = 0; i < 5; i++)
		{
			if ((i != n) &&
				(game.isTeamA(i) && game.isTeamA(n) ||
				(game.isTeamB(i) && game.isTeamB(n))))
			{
				int score = gameScore(i, hole);
				if (score < lowScore)
				{
					lowScore = score;
				}
				break;
			}
		}
		tally += lowScore;
	}

	
	//	Points
	public GamePoints points(int n, int thruhole)
	{
		return oneWinner(n, thruhole);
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


	//	END CLASS DEFINITION GameBetterball
}
