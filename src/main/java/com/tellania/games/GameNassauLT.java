/*
 * Four-player team Nassau with presses and front, back and total wagers; each hole is tallied by
 * the inherited team tally with selector 0 and flag true.
 */
package com.tellania.games;

public class GameNassauLT extends GameNassauTeam
{

    public GameNassauLT(int ident)
    {
	name = "Nassau, low total";
	numPlayers = 4;
	totaled = false;
	lowScore = false;
	team = true;
	putts = false;
	handicapped = true;
	presses = true;
	carryovers = false;
	tiebreaker = false;
	pointsUI = false;
	changePlayers = true;
	parToWin = false;
	frontBackTotalWager = true;
	id = ident;
    }

    public void tally(int scoreIndex, int hole)
    {
	teamTally(scoreIndex, hole, 0, true);
    }
}
