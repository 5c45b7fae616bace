package com.tellania.games;

/**
  <p>Intelli-Golf 3-some Wolf Implementation</p>
 */
public class GameWolf3 extends GameInfo {
  public GameWolf3 (int ident) {
    name = "Wolf 3some";
    numPlayers = 3; // Max number
    totaled = true;
    lowScore = false;
    team = false;
    putts = false;
    handicapped = true; // use net score
    presses = false;
    carryovers = true;
    tiebreaker = false; // Need method to break ties
    pointsUI = true;
    changePlayers = false;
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
    // Wolf
    short optionData[] = game.getData();
    short options[] = game.getOptions();

    // Starting at 100 lets the first real score on each side replace it.
    int wolfScore = 100;
    int defScore = 100;

    // The low byte is the wolf's player index and the high byte the partner. Neither 14 nor 15
    // matches a slot 0-4, so the wolf has no real partner; 14 adds a phantom at the wolf's par +
    // 1.
    int wolfIndex = optionData[hole] & 0xFF;
    int partner = optionData[hole] >> 8; // 15 is an extra point partner
    int score = round.getPar (wolfIndex, hole) + 1;
    if (partner == 14) wolfScore = score; // Phantom score of par + 1
    else defScore = score;

    // Find the min net score on how to open the hole.
    for (int p = 0; p < 5; p++) {
      if (game.isPlaying (p)) {
        score = gameScore (p, hole);
        if (p == partner || p == wolfIndex) {
          if (score < wolfScore) {
            wolfScore = score;
          }
        }
        else {
          if (score < defScore) {
            defScore = score;
          }
        }
      }
    }

    // With partner 15 or more and options[0] nonzero, a tie falls to the else branch, where
    // wolfWon is false, so the lone wolf loses ties.
    if (wolfScore == defScore && (partner < 15 || options[0] == 0) ) {
      // Everybody tied
      if (game.carryovers()) {
        // A tie with the wolf alone carries two points, otherwise one.
        if (partner >= 15) carryover += 2;
        else carryover++;
      }
    }
    else {
      // One team wins or wolf goes alone by themself
      int wolfPoints;
      int defPoints;

      // Payouts balance over three players. Alone: the wolf wins 2c+4 against c+2 from each of two
      // defenders. Phantom: 2c+2 against c+1. Paired: each of two gets c+1 against 2c+2 from the
      // lone defender. Example c = 1, alone: +6, -3, -3.
      if (partner >= 15) {
        wolfPoints = carryover * 2 + 4;
        defPoints = carryover + 2;
      }
      else if (partner == 14) {
        wolfPoints = carryover * 2 + 2;
        defPoints = carryover + 1;
      }
      else {
        wolfPoints = carryover + 1;
        defPoints = carryover * 2 + 2;
      }
      // A decided hole uses up the carryover.
      carryover = 0;

      boolean wolfWon;
      wolfWon = (wolfScore < defScore);

      if (s == wolfIndex || s == partner) {
        // Wolf player
        tally += wolfWon ? wolfPoints : -wolfPoints;
      }
      else {
        // Defenders lose defPoints when the wolf wins and gain them when it loses.
        tally -= wolfWon ? defPoints : -defPoints;
      }
    }
  }

  /**
     Board function to return points for a player
     @param p player index
     @param thruHole scores thru this hole
  */
  public GamePoints points (int p, int thruHole) {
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
