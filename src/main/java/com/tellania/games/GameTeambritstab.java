/*
 * British Stableford for two teams. On each hole a player's tally gains the best Stableford points
 * scored by any member of that player's team. points uses diffOneWinner when game mask bit 2048 is
 * set, otherwise oneWinner.
 */
package com.tellania.games;

public class GameTeambritstab extends GameInfo {
	public GameTeambritstab(int gid) {
		name = "British Stableford";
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
		// best points of the player's team on this hole
		int maxpoints = 0;
		for (int i = 0; i < 5; ++i) {
			if ((game.isTeamA(i) && game.isTeamA(player))
					|| (game.isTeamB(i) && game.isTeamB(player))) {
				// Members with bit 1 set in their hole events are skipped.
				if ((round.getHoleEvents(i, hole) & 1) == 0) {
					int score = gameScore(i, hole);
					int par = round.getPar(i, hole);
					// Par earns 2, with one more per stroke under par and one less per stroke
					// over, floored at 0; for example, par 4 played in 3 gives 3, and in 7 gives
					// 0.
					int points = 2 - (score - par);
					if (points < 0)
						points = 0;
					if (points > maxpoints)
						maxpoints = points;
				}
			}
		}
		tally += maxpoints;
	}

	public GamePoints points(int player, int index) {
		return game.testMaskBits(2048) ? diffOneWinner(
				player, index) : oneWinner(player, index);
	}

	public int winnings(int player, int index) {
		return stdWinnings(player, index);
	}

	public boolean event(int playerIndex, int hole, StringBuffer win) {
		return true;
	}

}
