/*
 * Four-player team skins in which each side counts its members' summed score. The comparison,
 * carryover and last-hole tiebreak come from GameSkinsTeam.teamTally with LOW_TOTAL.
 */
package com.tellania.games;

public class GameSkinsLT extends GameSkinsTeam {

	public GameSkinsLT(int gid) {
		name = "Skins, low total";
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
		teamTally(player, hole, LOW_TOTAL);
	}
}
