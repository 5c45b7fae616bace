/*
 * Counts each player's holes with par above three by passing them to singleEvent with value 2. The
 * totals are scored by GameInfo's differential and standard winnings helpers. event refuses a
 * claim on a hole when more than one playing player has bit 2 set in their hole events.
 */
package com.tellania.games;

public class GameNicklauses extends GameInfo {
	public GameNicklauses(int gid) {
		name = "Nicklauses";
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
		id = gid;
	}

	public void tally(int player, int hole) {
		int par = round.getPar(player, hole);
		if (par > 3)
			singleEvent(player, hole, 2);
	}

	public GamePoints points(int player, int index) {
		return diffPoints(player, index);
	}

	public int winnings(int player, int index) {
		return stdWinnings(player, index);
	}

	public boolean event(int playerIndex, int hole, StringBuffer win) {
		boolean result = true;
		// Only a claim made with playerIndex 1 is checked; any other index returns true.
		if (playerIndex == 1) {
			// only one player may claim the event on a hole
			int lsplayers = 0;
			// Scans all five player slots; for example, two playing players both carrying bit 2
			// make lsplayers 2 and the claim invalid.
			for (int i = 0; i < 5; ++i) {
				if (game.isPlaying(i)) {
					if ((round.getHoleEvents(i, hole) & 2) != 0)
						lsplayers++;
				}
			}
			if (lsplayers > 1)
				result = false;
		}
		return result;
	}
}
