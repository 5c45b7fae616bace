/*
 * Modified Stableford, which turns each hole's handicapped score into points from a six-entry
 * table indexed by strokes relative to par. The running total is scored by diffOneWinner.
 */
package com.tellania.games;

public class GameStableford extends GameInfo {
	final static int stabpoints[] = { 8, 5, 2, 0, -1, -3 };

	public GameStableford(int gid) {
		name = "Stableford (modified)";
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
		id = gid;
	}

	public void tally(int player, int hole) {
		// index into stabpoints: score relative to par, offset by 3 and clamped
		int score = gameScore(player, hole) - round.getPar(player, hole) + 3;
		// For example, a par 4 played in 3 gives index 2 and 2 points; three under par or better
		// always gives 8, and two over or worse always gives -3.
		if (score < 0)
			score = 0;
		else if (score > 5)
			score = 5;
		tally += stabpoints[score];
	}

	public GamePoints points(int player, int index) {
		return diffOneWinner(player, index);
	}

	public int winnings(int player, int index) {
		return stdWinnings(player, index);
	}

	public boolean event(int playerIndex, int hole, StringBuffer win) {
		return true;
	}
}
