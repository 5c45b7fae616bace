/*
 * Four-player team Nassau with presses; each hole makes two team-tally passes into the same
 * running tally, selector 1 with flag true and then selector 2 with flag false.
 */
package com.tellania.games;

public class GameNassauLBHB extends GameNassauTeam
{
    public GameNassauLBHB(int ident)
    {
	name = "Nassau, low/high ball";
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
	teamTally(scoreIndex, hole, 1, true);
	teamTally(scoreIndex, hole, 2, false);
    }
}
