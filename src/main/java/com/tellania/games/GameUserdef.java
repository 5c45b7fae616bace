package com.tellania.games;

/**
  <p>Intelli-Golf User Defined Game Implementation</p>

  <p>User defined game which allows tracking a user defined quantity per player
  per hole. This will use the game data to determine the pattern per hole.</p>
 */
public class GameUserdef extends GameInfo {
  public GameUserdef (int ident) {
    name = "Custom";
    numPlayers = 0; // No limit
    totaled = true;
    lowScore = false;
    team = false;
    putts = false;
    handicapped = false;
    presses = false;
    carryovers = false;
    tiebreaker = false;
    pointsUI = true;
    changePlayers = true;
    parToWin = false;
    frontBackTotalWager = false;
    id = ident;
  }

  /**
     Board function to tally the results for the hole
     @param s player index
     @param hole hole index
  */
  public void tally (int s, int hole) {
    // Each player has a 3 bit value in the hole's data word
    short data[] = game.getData();
    // Player s uses bits 3s to 3s+2, a value of 0-7. Example: data[hole] = 0x140 and s = 2 gives
    // 0x140 >> 6 = 5, and 5 & 7 = 5. Slots 0-4 use bits 0-14 of the short.
    tally += ((data[hole] >> (s * 3)) & 7);
  }

  /**
     Board function to return points for a player
     @param p player index
     @param thruHole scores thru this hole
  */
  public GamePoints points (int p, int thruHole) {
    GamePoints points;
    // userDefTotal is checked first, so it wins if both flags are set; diffPoints is used when
    // neither is.
    if (game.userDefTotal()) points = oneWinner (p, thruHole);
    else if (game.userDefTotalDiff()) points = diffOneWinner (p, thruHole);
    else points = diffPoints (p, thruHole);
    return points;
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
