package com.tellania.games;

/**
  <p>Intelli-Golf Wolf Implementation</p>
 */
public class GameWolf4 extends GameInfo {
  public GameWolf4 (int ident) {
    name = "Wolf";
    numPlayers = 4; // Max number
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

    int wolfScore = 100;
    int defScore = 100;
    boolean wolfWon = false;

    // The low byte is the wolf and the high byte the partner. 15 or more matches no player slot,
    // so the wolf is alone.
    int wolfIndex = optionData[hole] & 0xFF;
    int partner = optionData[hole] >> 8; // 15 is an extra point partner

    // Find the min net score on how to open the hole.
    for (int p = 0; p < 5; p++) {
      if (game.isPlaying (p)) {
        int score = gameScore (p, hole);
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
    // Alone with options[0] nonzero, a tie is not halved: wolfWon stays false and the wolf loses.
    if (wolfScore == defScore && (partner < 15 || options[0] == 0) ) {
      // Everybody tied
      if (game.carryovers()) {
        if (partner >= 15) carryover += 2;
        else carryover++;
      }
    }
    else {
      // One team wins
      int wolfPoints;
      int defPoints;

      // Payouts balance over four players. Alone: the wolf wins 3c+6 against c+2 from each of
      // three defenders. Paired: all four move c+1. Example c = 2, alone: +12, -4, -4, -4.
      if (partner >= 15) {
        wolfPoints = carryover * 3 + 6;
        defPoints = carryover + 2;
      }
      else {
        wolfPoints = defPoints = carryover + 1;
      }
      carryover = 0;

      if (wolfScore < defScore) wolfWon = true;

      if (s == wolfIndex || s == partner) {
        tally += wolfWon ? wolfPoints : -wolfPoints;
      }
      else {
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
    // Post hole finish, use this opportunity to pick the wolf for the last 2 holes
    short optionData[] = game.getData();
    if (t == 0) {
      // Indexes wrap at 18: starting hole 0 gives last = 15, nxt1 = 16, nxt2 = 17, and starting at
      // 9 gives 6, 7, 8.
      int last = (round.getStartedFrom() + 15) % 18;
      int nxt1 = (last + 1) % 18;
      int nxt2 = (nxt1 + 1) % 18;
      // After hole nxt1, the player with the fewest points through it becomes the lone wolf for
      // nxt1 and nxt2, e.g. low = 2 gives 0xF00 | 2 = 0x0F02. It is only set when nxt1 has no wolf
      // yet and low has strokes on last.
      if (hole == nxt1) {
        int min = 1000;
        int low = 0;
        for (int p = 0; p < 5; p++) {
          if (game.isPlaying (p)) {
            GamePoints points = points (p, hole);
            // Strict < keeps the lowest-index player among ties.
            if (points.n < min) {
              min = points.n;
              low = p;
            }
          }
        }

        // Low player is the wolf for nxt1 & nxt2
        if (optionData[nxt1] == 0 && round.getStrokes (low, last) != 0)
          optionData[nxt1] = optionData[nxt2] = (short) (0xF00 | low);
        // Games are written back even when no wolf was set.
        round.writeGames();
        return true;
      }
    }

    return true;
  }

}
