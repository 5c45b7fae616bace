/*
 * Holds one round's summary in public fields: its store record id, start time, course name and
 * stroke count.
 */
package com.tellania.storage;

public class RoundItem {

    public int dbId;
    public long startTime;
    public String courseName;
    public int strokes;

    public RoundItem(int id, long t, String cn, int s) {
        dbId = id;
        startTime = t;
        courseName = cn;
        strokes = s;
    }
}
