/*
 * Four-player team Nassau with presses and front, back and total wagers; each hole adds two
 * team-tally passes, selector 1 with flag true and then selector 0 with flag false.
 */
package com.tellania.games;

public class GameNassauLBLT extends GameNassauTeam
{
  public GameNassauLBLT(int ident)
  {
    name = "Nassau, low ball/total";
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
    teamTally(scoreIndex, hole, 0, false);
  }
}
