/*
 * Checks whether a record store reports more free bytes than a minimum fixed at construction; the
 * public constants are ready-made minimums for several kinds of stored data.
 */
package com.tellania.gui;

import javax.microedition.rms.RecordStore;

public class CheckAvailableStorage {
	public static final int ROUNDS_MIN = 6000;
	public static final int COURSES_MIN = 2000;
	public static final int PLAYERS_MIN = 1000;
	public static final int GPS_MIN = 4000;

	private int minValue;

	public CheckAvailableStorage (int min) {
		minValue = min;
	}

	public boolean isStorageSpaceAvailable (RecordStore rs) {
		long availableSpace = 0;

		try {
			availableSpace = rs.getSizeAvailable();
		}
		catch (Exception e) {
		}

		// The comparison is strict, and if getSizeAvailable throws, the space stays 0, so any
		// non-negative minimum then yields false.
		return (availableSpace > minValue);
	}

}
