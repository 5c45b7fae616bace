/*
 * Lets games read a round's per-player, per-hole data, such as par, strokes, putts, event bits and
 * chip-shot info, and reach its game instances by index.
 */
package com.tellania.games;

public interface GameRoundInst {
	public int getGameCount();

	public GameInst getGameInst(int i);

	public int getPutts(int i, int hole);

	public int hdcpAdjustment(int i, int hole, int strokes);

	public short getHoleEvents(int i, int hole);

	public void writeGames();

	public int getPar(int i, int hole);

	public int getStrokes(int i, int hole);

	public short getChipShotInfo(int i, int hole);

	public int getStartedFrom();

	public boolean isLastHole(int hole);
}
