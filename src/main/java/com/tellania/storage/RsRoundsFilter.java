package com.tellania.storage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordFilter;

public class RsRoundsFilter implements RecordFilter{

    private long roundId = 0;

    /**
     * Used to create a filter that supports retrieval of a record based on the provided round id
     * @param id The round id to use for filtering
     */
    public RsRoundsFilter(int id) {
        // The int id is widened to long to match the 8-byte round id at the start of each record.
        roundId = id;
    }

    /**
     * Required method for the RecordFilter interface.  Used to determine if a record provided to us from
     * an enumeration is for the round id that was specified by the caller.
     * @param data Byte array containing record's data
     * @return true if the record matches the round id, false otherwise
     */
    @Override
    public boolean matches(byte[] data) {
        boolean rv = false;
        ByteArrayInputStream bin = new ByteArrayInputStream(data);     // Get stream based on byte array
        DataInputStream din = new DataInputStream(bin);         // Use stream to make reading easier
        // A record shorter than 8 bytes throws while being read, and the exception is caught. Such
        // a record is reported as a non-match.
        try{
            long recordRoundId = din.readLong();           // Extract round id
            if (roundId == recordRoundId) {
                rv = true;
            }
            else {
                rv = false;
            }

        }
        catch(Exception e) {}
        return rv;
    }

}
