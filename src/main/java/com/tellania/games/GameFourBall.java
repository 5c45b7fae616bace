/*
 * Four Ball: a four-player, handicapped team game with carryovers and a tiebreaker. It tallies
 * through the inherited teamTally with 0 as the third argument and takes points from oneWinner;
 * everything else comes from GameSkinsTeam.
 */
package com.tellania.games;

public class GameFourBall extends GameSkinsTeam
{


	//	GameFourBall
	public GameFourBall(int id)
	{
		//	GameInfo info
		name = "Four Ball";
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
		this.id = id;
	}

	
	//	Tally for above game
	public void tally(int n, int hole)
	{
		teamTally(n, hole, 0); 
	}

	
	//	Points
	public GamePoints points(int n, int thruhole)
	{
		return oneWinner(n, thruhole);
	}


	//	END CLASS DEFINITION GameFourBall
}
