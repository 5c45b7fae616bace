/*
 * Computes, for one hole, each playing slot's total from GameInfo.holeTotalScore, the best total
 * (the lowest when lowScore is set, otherwise the highest) and how many players match that total
 * or fall short of it.
 */
package com.tellania.games;

public class CalcTotals
{

	private int[] scores;
	private int winningScore;
	private int numWinners;
	private int numLosers;

	//	CalcTotals
	public CalcTotals(GameInfo gi, GameInst game, int hole)
	{
		scores = new int[5];
		if (gi.lowScore)
		{
			// Starts at the opposite extreme so the first playing total replaces it; if nobody
			// plays, the sentinel stays and both counts are zero.
			winningScore = Short.MAX_VALUE;
		}
		else
		{
			winningScore = Short.MIN_VALUE;
		}
		for (int i = 0; i < 5; i++)
		{
			if (game.isPlaying(i))
			{
				int val = gi.holeTotalScore(i, hole);
				scores[i] = val;
				if (gi.lowScore)
				{
					if (val < winningScore)
					{
						winningScore = val;
					}
				}
				else
				{
					if (val > winningScore)
					{
						winningScore = val;
					}
				}
			}
		}
		numWinners = 0;
		numLosers = 0;
		for (int i = 0; i < 5; i++)
		{
			if (game.isPlaying(i))
			{
				// Ties count as winners. Example: totals 4, 4 and 5 with lowScore give
				// winningScore 4, two winners and one loser.
				if (scores[i] == winningScore)
				{
					numWinners++;
				}
				else
				{
					numLosers++;
				}
			}
		}
	}

	public int getWinningScore()						{ return winningScore; }
	public int getWinners()					{ return numWinners; }
	public int getLosers()					{ return numLosers; }
	/**
	 * Slots that are not playing keep 0.
	 */
	public int getScore(int pos)			{ return scores[pos]; }
		
	//	END CLASS DEFINITION CalcTotals
}
