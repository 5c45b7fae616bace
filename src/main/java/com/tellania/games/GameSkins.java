/*
 * Skins, in which a hole goes to the single player with the lowest net score, who wins one unit
 * per other player times one plus the carried ties. skinsTally also serves GameSkinsValidate,
 * which adds a next-hole check. When no skin is paid on the last hole, the player reported by
 * won18th takes it; on any other hole the carryover grows if carryovers are on.
 */
package com.tellania.games;

public class GameSkins extends GameInfo {
	public GameSkins(int gid) {
		name = "Skins";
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

	public GameSkins() {
	}

	public void tally(int player, int hole) {
		skinsTally(player, hole, false);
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

	protected void skinsTally(int player, int hole, boolean validate) {
		int minscore = 0;
		MinScore ms = new MinScore(this, game, hole, 0);
		boolean validated = false;

		// Only a hole with exactly one player on the low net score can produce a skin.
		if (ms.getCount() == 1) {
			for (int i = 0; i < 5; ++i)
				if (ms.getNetScore(i) == ms.getScore()) {
					minscore = i;
					// Under parToWin, a low score over par stops the search with validated still
					// false, so the hole is treated as tied.
					if (game.parToWin()) {
						int score = round.getStrokes(i, hole);
						int par = round.getPar(i, hole);
						if (score > par)
							break;
					}
					// a validated skin also needs the low score on the next hole
					if (validate && !round.isLastHole(hole)) {
						// (hole + 1) % 18 wraps hole 17 to 0; if the next hole's low score is not
						// positive, the skin stays unvalidated.
						MinScore ms2 = new MinScore(this, game, (hole + 1) % 18, 0);
						if (ms2.getScore() > 0)
							if (ms2.getNetScore(i) == ms2.getScore())
								validated = true;
					} else
						validated = true;
					break;
				}
		}
		// For example, four players with two ties carried give the winner 3 * 3 = 9, while each
		// other player loses 3.
		int winnings = (ms.getPlayerCount() - 1) * (carryover + 1);
		int amount = (carryover + 1);
		if (validated) {
			if (minscore == player)
				tally += winnings;
			else
				tally -= amount;
			// carryover is inherited state that lasts between calls, so it is cleared once a skin
			// is paid.
			carryover = 0;
		} else if (round.isLastHole(hole)) {
			for (int i = 0; i < 5; ++i)
				if (game.won18th(i)) {
					if (i == player)
						tally += winnings;
					else
						tally -= amount;
					break;
				}

		} else {
			if (game.carryovers()) {
				carryover++;
			}
		}
	}
}
