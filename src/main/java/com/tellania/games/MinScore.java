package com.tellania.games;

/**
 * Finds the lowest score above a floor on one hole among the five player slots, and how many slots
 * hold it.
 */
public class MinScore {
  private int netScores[];
  private int playerCount;
  private int minScore;
  private int minCount;
  /*
   * Use to find the lowest score in a hole.
   *   @param: ginfo = game type, game is instance of this game, floor to remove lower score
   */
  public MinScore (GameInfo ginfo, GameInst game, int hole, int floor) {
    netScores = new int[5];
    playerCount = 0;
    minScore = 100;
    for (int i=0; i < 5; i++) {
      if (game.isPlaying (i)) {
        playerCount++;
        int score = ginfo.gameScore (i, hole);
        netScores[i] = score;
        // Scores at or below floor are skipped; pass 0 for the plain minimum.
        if (score < minScore && score > floor) minScore = score;
      }
      else netScores[i] = 100;
    }

    minCount = 0;
    for (int i=0; i < 5; i++) {
      // Scores below floor can never equal minScore, so only the low qualifying scores are
      // counted.
      if (game.isPlaying (i) && netScores[i] > floor && netScores[i] == minScore) minCount++;
    }
  }

  public int getScore() {
    return minScore;
  }

  public int getCount() {
    return minCount;
  }

  public int getPlayerCount() {
    return playerCount;
  }

  public int getNetScore (int i) {
    return netScores[i];
  }
}
