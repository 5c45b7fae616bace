package com.tellania.storage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordComparator;

/**
 * Orders round records newest first by the start time stored in each record. The interface reads 1
 * as FOLLOWS and -1 as PRECEDES, so a larger start time comes first.
 */
public class RsRoundsComparator implements RecordComparator {

    /**
     * Required method to compare whether one of the rounds record comes before (less than), equal to, or after (greater 
     * than) one another (according to the RecordComparator interface).  This method is used to order the rounds in 
     * backwards chronological order, i.e. from most recent to oldest.
     * @param rec1
     * @param rec2
     * @return The value 1 is returned if record 1 is earlier than record 2, -1 if later, and 0 if they 
     * have the same start time.
     */
    public int compare(byte[] rec1, byte[] rec2) {
        // Return values for this method:   1 = rec1 earlier than rec2
        //                                 -1 = rec1 later than rec2
        //                                  0 - rec1 = rec2

        long startTime1 = 0;
        long startTime2 = 0;

        ByteArrayInputStream bin = new ByteArrayInputStream(rec1);  // Get stream based on byte array
        DataInputStream din = new DataInputStream(bin);     // Use stream to make reading easier
        // The record layout is long, boolean, boolean, long, then the start time, which begins at
        // byte 8+1+1+8 = 18. A record too short to reach it keeps a start time of 0.
        try{
            // Skip the fields stored ahead of the start time
            din.readLong();
            din.readBoolean();
            din.readBoolean();
            din.readLong();
            startTime1 = din.readLong();      // Start time of the round
        }
        catch(Exception e) {}

        // Used to extract the start time from the second byte array
        ByteArrayInputStream bin1 = new ByteArrayInputStream(rec2);             // Get stream based on byte array
        DataInputStream din1 = new DataInputStream(bin1);       // Use stream to make reading easier
        try{
            // Skip the fields stored ahead of the start time
            din1.readLong();
            din1.readBoolean();
            din1.readBoolean();
            din1.readLong();

            startTime2 = din1.readLong();
        }
        catch(Exception e) {}

        // Now compare the start times to see if one came before or after the other
        int rv;     // Used to store the return value
        // Explicit comparisons avoid casting a long difference to an int, which could overflow.
        if (startTime1 == startTime2) {
            rv = 0;
        }
        else if (startTime2 < startTime1) {
            rv = -1;
        }
        else {
            rv = 1;
        }
        return rv;
    }
    
}
