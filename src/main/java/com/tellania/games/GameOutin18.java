/*
 * Out/In/18, in which each player's handicapped score is compared over the first nine, the second
 * nine and all eighteen holes from the starting hole. tally keeps a stroke total that restarts on
 * the first hole of each nine. points rebuilds all three totals from gameScore and settles each of
 * the three bets as a fraction over d.
 */
package com.tellania.games;

public class GameOutin18 extends GameInfo {

	public GameOutin18(int gid) {
		name = "Out/In/18";
		numPlayers = 0;
		totaled = true;
		lowScore = true;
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
		int iih = game.getStart();
		// For example, a round started on hole 10 resets the tally on holes 10 and 1.
		int io = (iih + 9) % 18;
		if (hole == iih || hole == io)
			tally = 0;
		tally += gameScore(player, hole);
	}

	public GamePoints points(int player, int index) {
		GamePoints result = new GamePoints();
		int nplayers = 0;
		// 0x7FFF starts each minimum above any real total, so the first playing player sets it.
		int minout = 0x7FFF, minin = 0x7FFF, mintot = 0x7FFF;
		int[] outtot = new int[5];
		int[] intot = new int[5];
		int[] total = new int[5];
		for (int i = 0; i < 5; ++i)
			if (game.isPlaying(i)) {
				nplayers++;
				outtot[i] = intot[i] = 0;
				int hole = game.getStart();
				int c = 0;
				// Plays nine holes from the start and then nine more, wrapping 17 to 0; for
				// example, start 10 gives out = 10..17, 0 and in = 1..9.
				for (; c < 9; ++c) {
					outtot[i] += gameScore(i, hole);
					if (++hole > 17)
						hole = 0;
				}
				for (; c < 18; ++c) {
					intot[i] += gameScore(i, hole);
					if (++hole > 17)
						hole = 0;
				}
				if (outtot[i] < minout)
					minout = outtot[i];
				if (intot[i] < minin)
					minin = intot[i];
				total[i] = outtot[i] + intot[i];
				if (total[i] < mintot)
					mintot = total[i];
			}
		// count the players who lost each of the three bets
		int outDec = 0, inDec = 0, totDec = 0;
		for (int i = 0; i < 5; ++i)
			if (game.isPlaying(i)) {
				if (outtot[i] != minout)
					outDec++;
				if (intot[i] != minin)
					inDec++;
				if (total[i] != mintot)
					totDec++;
			}
		// d = (n-1)(n-2) keeps every share whole. With 4 players d = 6: a sole bet winner gets
		// 6*3/1 = 18 while three losers pay 6 each, and two tied winners get 6*2/2 = 6 each
		// against two losers at 6. With two or fewer players d is 1.
		result.d = nplayers > 2 ? (nplayers - 1) * (nplayers - 2) : 1;
		result.n = 0;
		if (outtot[player] == minout)
			result.n += result.d * outDec / (nplayers - outDec);
		else
			result.n -= result.d;
		if (intot[player] == minin)
			result.n += result.d * inDec / (nplayers - inDec);
		else
			result.n -= result.d;
		if (total[player] == mintot)
			result.n += result.d * totDec / (nplayers - totDec);
		else
			result.n -= result.d;
		return result;
	}

	public int winnings(int player, int index) {
		return stdWinnings(player, index);
	}

	public boolean event(int playerIndex, int hole, StringBuffer win) {
		return true;
	}
}
