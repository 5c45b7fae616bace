package com.tellania.games;

/**
  <p>Intelli-Golf Team Greenies Implementation</p>
 */
public class GameTeamgreenies extends GameInfo {
  public GameTeamgreenies (int ident) {
    name = "Greenies";
    numPlayers = 4; // Max number
    totaled = true;
    lowScore = false;
    team = true;
    putts = false;
    handicapped = false; // use net score
    presses = false;
    // Unlike the other team games here, carryovers are on.
    carryovers = true;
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
    // Only par-3 holes reach teamEvent, with the par read for player s. On any other par this call
    // leaves the tally unchanged.
    if (round.getPar (s, hole) == 3) teamEvent (s, hole, 4);
  }

  /**
     Board function to return points for a player
     @param p player index
     @param thruHole scores thru this hole
  */
  public GamePoints points (int p, int thruHole) {
    return diffTeamPoints (p, thruHole);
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
