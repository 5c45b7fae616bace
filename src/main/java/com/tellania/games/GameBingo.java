/*
 * Bingo-bango-bongo: each playing player earns one tally point for each of the flags 8, 0x80 and
 * 0x10 set in the round's event mask for that hole. For ev 1, event accepts the hole only if each
 * of those three flags was given to exactly one playing player. Any other ev is accepted.
 */
package com.tellania.games;

public class GameBingo extends GameInfo
{


	//	GameBingo
	public GameBingo(int id)
	{
		//	GameInfo info
		name = "Bingo-bango-bongo";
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
		// Slots that are not playing add nothing; a player holding all three flags on one hole
		// adds 3.
		if (game.isPlaying(n))
		{
			int eventMask = round.getHoleEvents(n, hole);
			if ((eventMask & 8) != 0)
			{
				tally++;
			}
			if ((eventMask & 0x80) != 0)
			{
				tally++;
			}
			if ((eventMask & 0x10) != 0)
			{
				tally++;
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
		// Example: if two players both have flag 8 set, bingo is 2 and the hole is rejected even
		// though bango and bongo are 1.
		boolean bRet = false;
		if (ev == 1)
		{
			int bingo = 0;
			int bango = 0;
			int bongo = 0;
			for (int i = 0; i < 5; i++)
			{
				if (game.isPlaying(i))
				{
					int eventMask = round.getHoleEvents(i, hole);
					if ((eventMask & 8) != 0)
					{
						bingo++;
					}
					if ((eventMask & 0x80) != 0)
					{
						bango++;
					}
					if ((eventMask & 0x10) != 0)
					{
						bongo++;
					}
				}
			}
			//	each of the three events must go to exactly one player
			if (bingo == 1 && bongo == 1 && bango == 1)
			{
				bRet = true;
			}
			else
			{
				Integer[] args = {new Integer(bingo), new Integer(bango), new Integer(bongo)};
			}
		}
		else
		{
			bRet = true;
		}
		return bRet;
	}


	//	END CLASS DEFINITION GameBingo
}
