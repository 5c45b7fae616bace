/*
 * Stroke play: tally sums each player's handicapped hole scores from gameScore, and points passes
 * the totals to oneWinner.
 */
package com.tellania.games;

public class GameStroke extends GameInfo {
	public GameStroke(int gid) {
		name = "Stroke";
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
		// The running total is not reset between the nines here.
		tally += gameScore(player, hole);
	}

	public GamePoints points(int player, int index) {
		return oneWinner(player, index);
	}

	public int winnings(int player, int index) {
		return stdWinnings(player, index);
	}

	public boolean event(int playerIndex, int hole, StringBuffer win) {
		return true;
	}
}
