package com.tellania.games;

/**
  <p>Intelli-Golf Team Eagles Implementation</p>
 */
public class GameTeameagles extends GameInfo {
  public GameTeameagles (int ident) {
    name = "Eagles";
    numPlayers = 4; // Max number
    totaled = true;
    lowScore = false;
    team = true;
    putts = false;
    handicapped = true; // use net score
    presses = false;
    carryovers = false;
    tiebreaker = false; // Need method to break ties
    pointsUI = false;
    changePlayers = true;
    parToWin = false; // Is par a winner?
    frontBackTotalWager = false;
    id = ident;
  }

  /**
     Board function to tally the results for the hole
     @param s player index
     @param hole hole index
   */

  public void tally (int s, int hole) {
    // Counts start at zero on every call, so each call scores one hole only.
    int eagles0 = 0;
    int eagles1 = 0;

    // Tally for each team, eagles in each round hole
    for (int p = 0; p < 5; p++) {
      // Two or more under par counts: a 3 on a par 5 gives 3 - 5 = -2 and counts, while a birdie
      // at -1 does not. Only player slots 0-4 are checked.
      if (game.isPlaying (p) && gameScore (p, hole) - round.getPar (p, hole) < -1) {
        if (game.isTeamA (p)) eagles0++;
        if (game.isTeamB (p)) eagles1++;
      }
    }

    // Add to the game "tally" so that each team's point is updated
    teamTally (s, eagles0, eagles1);
  }

  /**
     Board function to return points for a player
     @param p player index
     @param thruHole scores thru this hole
   */
  public GamePoints points (int p, int thruHole) {
    // Team points are summed across holes through thruHole.
    return sumPoints (p, thruHole);
  }

  /**
     Board telling what the winnings are for a player
     @param t player index
     @param thruHole winnings thru this hole
  */
  public int winnings (int t, int thruHole) {
    return stdWinnings (t, thruHole);
  }

  /**
     Board callback called to allow a game to do some bookkeeping upon events
     @param t type of event
     @param hole hole where event occurred
     @reason free form text string returned to caller
     @return true if everything is OK
     <p>Interface entry point to tally and validate various events.</p>
  */
  public boolean event (int t, int hole, StringBuffer reason) {
    return true;
  }
}
