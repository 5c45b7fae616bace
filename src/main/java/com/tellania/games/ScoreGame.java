package com.tellania.games;

/**
  <p>Intelli-Golf Score Foundation</p>
 */


public interface ScoreGame {
  /**
     Board function to tally the results for the hole
     @param s player index
     @param hole hole index
  */
  public void tally (int s, int hole);
  /**
     Board function to return points for a player
     @param p player index
     @param thruHole scores thru this hole
  */
  public GamePoints points (int p, int thruHole);
  /**
     Board telling what the winnings are for a player
     @param t player index
     @param thruHole winnings thru this hole
  */
  public int winnings (int t, int thruHole);
  /**
     Board callback called to allow a game to do some bookkeeping upon events
     @param t type of event
     @param hole hole where event occurred
     @return true if everything is OK
     <p>Interface entry point to tally and validate various events.</p>
  */
  public boolean event (int t, int hole, StringBuffer reason);
}
