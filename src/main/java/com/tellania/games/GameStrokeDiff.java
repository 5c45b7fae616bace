/*
 * Stroke play scored by differential: tally sums handicapped hole scores just as GameStroke does,
 * but points uses diffOneWinner instead of oneWinner.
 */
package com.tellania.games;

public class GameStrokeDiff extends GameInfo {
	public GameStrokeDiff(int gid) {
		name = "Stroke, differential";
		numPlayers = 0;
		totaled = true;
		lowScore = true;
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
		// Only the points method sets this game apart from GameStroke.
		tally += gameScore(player, hole);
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
