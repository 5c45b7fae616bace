/*
 * Two-team skins. teamTally compares the sides on one hole by lower or summed member score and
 * moves the tally by the hole's points times one plus the carryover, adding for side A. A tie
 * carries over, except on the last hole, where won18th decides which side is paid.
 */
package com.tellania.games;

public class GameSkinsTeam extends GameSkins {
	/**
	 * These values differ from GameNassauTeam's constants of the same names, so the two sets are
	 * not interchangeable.
	 */
	protected static final int LOW_TOTAL = 1;
	protected static final int LOW_BALL = 0;

	protected void teamTally(int player, int hole, int type) {
		int scoreA[] = new int[2];
		int scoreB[] = new int[2];
		int points = gameScoreTeams(player, hole, scoreA, scoreB);
		int totalA = 0, totalB = 0;
		switch (type) {
		case LOW_BALL:
			totalA = Math.min(scoreA[0], scoreA[1]);
			totalB = Math.min(scoreB[0], scoreB[1]);
			break;
		case LOW_TOTAL:
			totalA = scoreA[0] + scoreA[1];
			totalB = scoreB[0] + scoreB[1];
			break;
		}
		// For example, a 1-point hole after two carried ties pays 3.
		points *= carryover + 1;
		if (totalA == totalB) {
			if (round.isLastHole(hole)) {
				for (int i = 0; i < 5; ++i)
					if (game.won18th(i)) {
						if (game.isTeamA(i))
							tally += points;
						else
							tally -= points;
						break;
						}
			} else {
				if (game.carryovers()) {
					carryover++;
				}
			}
		} else {
			if (totalA < totalB)
				tally += points;
			else
				tally -= points;
			carryover = 0;
		}
	}
}
