/*
 * Skins in which a hole's winner must also hold the low net score on the next hole before the skin
 * pays, except on the last hole. The work is done by GameSkins.skinsTally with validate set.
 */
package com.tellania.games;

public class GameSkinsValidate extends GameSkins {
	public GameSkinsValidate(int gid) {
		name = "Skins validate";
		numPlayers = 0;
		totaled = false;
		lowScore = false;
		team = false;
		putts = false;
		handicapped = true;
		presses = false;
		carryovers = true;
		tiebreaker = true;
		pointsUI = false;
		changePlayers = true;
		parToWin = true;
		frontBackTotalWager = false;
		id = gid;
	}

	public void tally(int player, int hole) {
		skinsTally(player, hole, true);
	}
}
