/*
 * Four-player team skins in which each side counts its lower member score. The comparison,
 * carryover and last-hole tiebreak come from GameSkinsTeam.teamTally with LOW_BALL.
 */
package com.tellania.games;

public class GameSkinsLB extends GameSkinsTeam {
	public GameSkinsLB(int gid) {
		name = "Skins, low ball";
		numPlayers = 4;
		totaled = false;
		lowScore = false;
		team = true;
		putts = false;
		handicapped = true;
		presses = false;
		carryovers = true;
		tiebreaker = true;
		pointsUI = false;
		changePlayers = true;
		parToWin = false;
		frontBackTotalWager = false;
		id = gid;
	}

	public void tally(int player, int hole) {
		teamTally(player, hole, LOW_BALL);
	}
}
