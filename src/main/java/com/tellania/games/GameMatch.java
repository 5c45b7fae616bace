package com.tellania.games;

public class GameMatch extends GameSkins
{
    public GameMatch(int ident)
    {
	super(ident);
	name = "Match";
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
	id = ident;
    }

    ///
    // Game specific method to tally the game
    ///
    public void tally(int scoreIndex, int hole)
    {
	// Skins-style tally with false as the flag.
	skinsTally(scoreIndex, hole, false);
    }

    ///
    // returns points with at most one winner
    ///
    public GamePoints points(int playerIndex, int thruHole)
    {
	// At most one winner; ties score 0, and losers score -1.
	return oneWinner(playerIndex, thruHole);
    }
}
