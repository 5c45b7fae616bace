/*
 * Keeps one shot's length and info, both starting at zero, with one instance for each hole slot of
 * PlayerScores' shot arrays.
 */
package com.tellania.data;

// Length and info of a single shot.
//
public class PlayerShots
{
	private short length;
	private short shotInfo;

	public PlayerShots() { length = 0; shotInfo = 0; }

	public void setLength(short s) { length = s; }
	public short getLength() { return this.length; }

	public void setShotInfo(short s) { shotInfo = s; }
	public short getShotInfo() { return shotInfo; }
}
