package com.tellania.games;

/**
  <p>Intelli-Golf Team Sandies Implementation</p>
 */
public class GameTeamsandies extends GameInfo {
  public GameTeamsandies (int ident) {
    name = "Sandies";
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

  /*
    Number of sandies for each team.
      sandies0; sandies1; Track of number of sandies to be used as input for function teamTally
  */
  public void tally (int s, int hole) {
    // Per-team counts for this hole only; they start at zero on every call.
    int sandies0 = 0;
    int sandies1 = 0;

    // Tally for each team, sand saves in each round hole
    for (int p = 0; p < 5; p++) {
      if (game.isPlaying (p)) {
        // The mask below keeps bits 5-7 and ignores bits 0-4: 0xA7 & 0xE0 = 0xA0 counts, but 0xE0
        // & 0xE0 = 0xE0 does not.
        int shot = round.getChipShotInfo (p, hole);
        // Confirm that bits 5-7 are set 101 (sand save) & that player made par or better
        if ((shot & 0xE0) == 0xA0 && round.getStrokes (p, hole) <= round.getPar (p, hole)) {
          if (game.isTeamA (p)) sandies0++;
          if (game.isTeamB (p)) sandies1++;
        }
      }
    }

    // Add to the game "tally" so that each team's point is updated
    teamTally (s, sandies0, sandies1);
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
