/*
 * Team birdies for four players. On each hole, tally counts the playing members of each side whose
 * handicapped score is under par. It passes both counts to GameInfo's teamTally to settle the hole
 * for the given player, and sumPoints totals the result.
 */
package com.tellania.games;

public class GameTeambirdies extends GameInfo {
	public GameTeambirdies(int gid) {
		name = "Birdies";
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
				int score = gameScore(i, hole);
				int par = round.getPar(i, hole);
				// The team tests are separate, so a player on neither team counts for no side.
				if (score - par < 0) {
					if (game.isTeamA(i))
						counta++;
					if (game.isTeamB(i))
						countb++;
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
