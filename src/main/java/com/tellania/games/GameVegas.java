package com.tellania.games;

/**
  <p>Intelli-Golf Vegas Implementation</p>
 */
public class GameVegas extends GameInfo {
  public GameVegas (int ident) {
    name = "Vegas";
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
    // Get teams NET scores, lowest & highest scores for each team
    int pA[] = new int[2];
    int pB[] = new int[2];
    int points = gameScoreTeams (s, hole, pA, pB);

    // Each team's two scores are ordered low and high to build a two-digit number.
    int a0 = Math.min (pA[0], pA[1]);
    int a1 = Math.max (pA[0], pA[1]);
    int b0 = Math.min (pB[0], pB[1]);
    int b1 = Math.max (pB[0], pB[1]);

    boolean t0 = false; // for false = no birdie/eagle else Birdie/eagle
    boolean t1 = false;

    short[] options = game.getOptions();
    // Birdies are only looked for when options[0] is nonzero, and they are judged on gross strokes
    // minus par.
    if (options[0] != 0) {
      for (int i = 0; i < 5; i++) {
        if (game.isPlaying (i) && round.getStrokes (i, hole) - round.getPar (i, hole) < 0) {
          if (game.isTeamA (i)) t0 = true;
          else if (game.isTeamB (i)) t1 = true;
        }
      }
    }

    boolean reverse = false;
    if (options[0] == 1) {	// one birdie reverses score
      reverse = true;
    }

    int scoreA;
    // The low score leads, e.g. 4 and 5 make 45. A high score of 10 or more goes first: 4 and 10
    // make 104. With options[0] == 1 and a birdie by team B only, 4 and 5 flip to 54.
    if (a1 < 10 && reverse && t1 && !t0) scoreA = a1 * 10 + a0;
    else scoreA = a1 < 10 ? a0 * 10 + a1 : a1 * 10 + a0;
    int scoreB;
    if (b1 < 10 && reverse && t0 && !t1) scoreB = b1 * 10 + b0;
    else scoreB = b1 < 10 ? b0 * 10 + b1 : b1 * 10 + b0;

    // Positive when team A's number is lower.
    int score = scoreB - scoreA;
    // With options[0] == 2, a birdie by only one team doubles the result: 45 against 54 gives 9,
    // then 18.
    if (options[0] == 2) {
      // A birdie by only one team doubles the score
      if (t0 != t1) score *= 2;
    }

    tally += points * score;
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
