package com.tellania.games;

/**
  <p>Intelli-Golf Twelves Implementation</p>
 */
public class GameTwelves extends GameInfo {
  public GameTwelves (int ident) {
    name = "Twelves";
    numPlayers = 4; // Max number
    totaled = true;
    lowScore = false;
    team = false;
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
    // Find minimum score and other properties for the current hole
    MinScore ms = new MinScore (this, game, hole, 0);
    MinScore ms1;

    // Twelve points are split on every hole among four players: 6-4-2-0 with no ties, and tied
    // places share, e.g. two tied low get 5 each.
    switch (ms.getCount()) {
      case 1: // One player with min score
        if (ms.getNetScore (s) == ms.getScore()) {
          tally += 6;
          break;
        }

        // The floor makes MinScore skip every score at or below the low score, so this finds the
        // second-best score.
        ms1 = new MinScore (this, game, hole, ms.getScore());
        switch (ms1.getCount()) {
          case 1: // One player with 2nd score
            if (ms1.getNetScore (s) == ms1.getScore()) {
              tally += 4;
              break;
            }

            MinScore ms2 = new MinScore (this, game, hole, ms1.getScore());
            // Here s is neither first nor second, so with a tie for third s shares last: 6+4+1+1 =
            // 12.
            if (ms2.getCount() == 2) {
              tally += 1;
              break;
            }

            // Third alone gets 2 and fourth gets 0: 6+4+2+0 = 12.
            if (ms2.getNetScore (s) == ms2.getScore()) tally += 2;
            break;

          case 2: // Two players with 2nd score
            if (ms1.getNetScore (s) == ms1.getScore()) tally += 3;
            break;

          case 3: // Three players with 2nd score
            // s was not low, so in a foursome s is one of the three tied second: 6+2+2+2 = 12.
            tally += 2;
            break;
       }
       break;

      case 2: // Two players tied for lowest score
        if (ms.getNetScore (s) == ms.getScore()) {
          tally += 5;
          break;
        }

        ms1 = new MinScore (this, game, hole, ms.getScore());
        // Two tied low and two tied behind gives 5+5+1+1 = 12; otherwise 5+5+2+0.
        if (ms1.getCount() == 2) {
          tally += 1;
          break;
        }

        if (ms1.getNetScore (s) == ms1.getScore()) tally += 2;
        break;

      case 3: // Three players tied for lowest score
        if (ms.getNetScore (s) == ms.getScore()) {
          tally += 4;
        }
        break;

      case 4:  // Four players tied for lowest score
        // All four tied: 3 each, 3*4 = 12.
        tally += 3;
    }
  }

  /**
     Board function to return points for a player
     @param p player index
     @param thruHole scores thru this hole
  */
  public GamePoints points (int p, int thruHole) {
    return diffOneWinner (p, thruHole);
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
