/*
 * Nines for three players, scored per hole by net finishing position. MinScore supplies the low
 * net score and how many players share it, and the running total is scored by diffPoints.
 */
package com.tellania.games;

public class GameNines extends GameInfo {

	public GameNines(int gid) {
		name = "Nines";
		numPlayers = 3;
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
		MinScore ms = new MinScore(this, game, hole, 0);

		// nine points per hole are split by finishing position
		switch (ms.getCount()) {
		// With one outright winner at 5, the other two get 2 each when the second MinScore counts
		// two on its low score, otherwise 3 and 1, so the hole always totals 5+2+2 or 5+3+1 = 9.
		case 1:
			if (ms.getNetScore(player) == ms.getScore())
				tally += 5;
			else {
				MinScore adjust = new MinScore(this, game, hole, ms.getScore());
				if (adjust.getCount() == 2)
					tally += 2;
				else if (adjust.getNetScore(player) == adjust.getScore())
					tally += 3;
				else
					tally++;
			}
			break;
		// Two players tied for low take 4 each and the third takes 1, making 4+4+1 = 9.
		case 2:
			if (ms.getNetScore(player) == ms.getScore())
				tally += 4;
			else
				tally++;
			break;
		// A three-way tie gives 3 each.
		case 3:
			tally += 3;
			break;

		}
	}

	public GamePoints points(int player, int index) {
		return diffPoints(player, index);
	}

	public int winnings(int player, int index) {
		return stdWinnings(player, index);
	}

	public boolean event(int playerIndex, int hole, StringBuffer win) {
		return true;
	}
}
