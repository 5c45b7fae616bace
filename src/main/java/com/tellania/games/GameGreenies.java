/*
 * Greenies: scores only on par-3 holes, using flag 4 in the hole's event mask. In par-to-win mode,
 * the flagged player must also make par or better to win the hole plus any carryover; otherwise
 * every other player gets a point, and the carryover grows if carryovers are on. Without
 * par-to-win, singleEvent handles flag 4.
 */
package com.tellania.games;

public class GameGreenies extends GameInfo
{


	//	GameGreenies
	public GameGreenies(int id)
	{
		//	GameInfo info
		name = "Greenies";
		numPlayers = 0;
		totaled = true;
		lowScore = false;
		team = false;
		putts = false;
		handicapped = false;
		presses = false;
		carryovers = true;
		tiebreaker = false;
		pointsUI = false;
		changePlayers = true;
		parToWin = true;
		frontBackTotalWager = false;
		this.id = id;
	}

	
	//	Tally for above game
	public void tally(int n, int hole)
	{
		if (round.getPar(n, hole) == 3)
		{
			if (game.parToWin())
			{
				int activePlayers = 0;
				// If several players have flag 4 set, the highest-numbered slot scanned becomes
				// the winner.
				int winner = -1;
				for (int i = 0; i < 5; i++)
				{
					if (game.isPlaying(i))
					{
						activePlayers++;
						int eventMask = round.getHoleEvents(i, hole);
						if ((eventMask & 4) != 0)
						{
							winner = i;
						}
					}
				}
				if (winner != -1)	//	someone was on green
				{
					if (round.getStrokes(winner, hole) <= round.getPar(winner, hole)) //	a win
					{
						if (n == winner)
						{
							// Example: with a carryover of 2 the winner adds 3. The carryover is
							// then reset, and the return skips the increment below.
							tally += carryover + 1;
						}
						carryover = 0;
						return;
					}
					else	//	the others get a point
					{
						if (n != winner)
						{
							tally++;
						}
					}
				}
				// Reached when nobody was flagged or when the flagged player missed par.
				if (game.carryovers())
				{
					carryover++;
				}
			}
			else
			{
				singleEvent(n, hole, 4);
			}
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


	//	END CLASS DEFINITION GameGreenies
}
