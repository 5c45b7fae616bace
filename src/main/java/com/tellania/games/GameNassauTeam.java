/*
 * Adds one hole's result to the running tally for a two-against-two Nassau, comparing the sides by
 * summed, lowest or highest member score as type selects. gameScoreTeams fills both sides' scores
 * and returns the hole's point value. A win for side A adds the points, a win for side B subtracts
 * them, and a tie or an unknown type leaves the tally unchanged.
 */
package com.tellania.games;

public class GameNassauTeam extends GameNassau {
	protected static final int LOW_TOTAL = 0;
	protected static final int LOW_BALL = 1;
	protected static final int HIGH_BALL = 2;

	protected void teamTally(int index, int hole, int type, boolean initialNineHole) {
		int scoreA[] = new int[2];
		int scoreB[] = new int[2];
		int points = gameScoreTeams(index, hole, scoreA, scoreB);
		if (initialNineHole) {
			// reset the tally at the start of each nine
			int iih = game.getStart();
			// io is the first hole of the other nine; for example, start 12 gives (12 + 9) % 18 =
			// 3.
			int io = (iih + 9) % 18;
			if (hole == iih || hole == io)
				tally = 0;
		}
		int totalA = 0, totalB = 0;
		switch (type) {
		case LOW_TOTAL:
			totalA = scoreA[0] + scoreA[1];
			totalB = scoreB[0] + scoreB[1];
			break;
		case LOW_BALL:
			totalA = Math.min(scoreA[0], scoreA[1]);
			totalB = Math.min(scoreB[0], scoreB[1]);
			break;
		case HIGH_BALL:
			totalA = Math.max(scoreA[0], scoreA[1]);
			totalB = Math.max(scoreB[0], scoreB[1]);
			break;
		default:
			break;
		}
		if (totalA < totalB)
			tally += points;
		else if (totalB < totalA)
			tally -= points;
	}

}
