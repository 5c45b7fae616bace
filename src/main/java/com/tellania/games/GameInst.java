/*
 * Read-only and mask-bit view of one configured game in a round: id, hole range, wager in dollars
 * and cents, per-player handicap, playing and team membership, option and data arrays, and
 * settings flags.
 */
package com.tellania.games;

public interface GameInst
{    
    boolean carryovers();
    void clearMaskBits(int mask);
    int getCents();
    short[] getData();
    int getDollars();
    byte getEnd();
    int getHandicap(int i);
    byte getId();
    String getName();
    short[] getOptions();
    byte getStart();

    boolean isGameHole(int hole);
    boolean isPlaying(int index);
    boolean isTeamA(int index);
    boolean isTeamB(int index);

    boolean parToWin();
    void setMaskBits(int mask);
    boolean testMaskBits(int mask);

    boolean userDefTotal();
    boolean userDefTotalDiff();
    boolean won18th(int index);
}
