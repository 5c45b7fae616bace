/*
 * Team chip-ins for four players. A hole counts for a member's side when the member has strokes
 * recorded, zero putts and bit 1 clear in the hole events. The per-side counts go to teamTally,
 * and sumPoints totals them.
 */
package com.tellania.games;

public class GameTeamchipins extends GameInfo {
	public GameTeamchipins(int gid) {
		name = "Chip ins";
		numPlayers = 4;
		totaled = true;
		lowScore = false;
		team = true;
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
		int counta = 0, countb = 0;

		for (int i = 0; i < 5; ++i) {
			if (game.isPlaying(i)) {
				int s = round.getStrokes(i, hole);
				// Requiring strokes above zero stops a hole with no score from counting as a
				// zero-putt hole.
				if (s > 0) {
					int p = round.getPutts(i, hole);
					if (p == 0 && (round.getHoleEvents(i, hole) & 1) == 0) {
						if (game.isTeamA(i))
							counta++;
						if (game.isTeamB(i))
							countb++;
					}
				}
			}
		}
		teamTally(player, counta, countb);
	}

	public GamePoints points(int player, int index) {
		return sumPoints(player, index);
	}

	public int winnings(int player, int index) {
		return stdWinnings(player, index);
	}

	public boolean event(int playerIndex, int hole, StringBuffer win) {
		return true;
	}
}
