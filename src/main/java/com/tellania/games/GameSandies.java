/*
 * Counts each player's holes where the chip-shot info matches a bit pattern and the strokes are at
 * or under par. The totals are scored by the differential and standard winnings helpers.
 */
package com.tellania.games;

public class GameSandies extends GameInfo {
	public GameSandies(int i) {
		name = "Sandies";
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
		id = i;
	}

	public void tally(int player, int hole) {
		int chipshot = round.getChipShotInfo(player, hole);
		// Only bits 5 to 7 are tested and must read 101 (0xe0 masks them, 160 is 0xA0); the low
		// five bits may hold anything.
		if ((chipshot & 0xe0) == 160)
			if (round.getStrokes(player, hole) <= round.getPar(player, hole))
				tally++;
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
