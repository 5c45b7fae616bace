package com.tellania.storage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordComparator;

/**
 * Orders records by the UTF string read after one long, the course name in the layout that
 * RsCourses.saveRecord writes. A record that cannot be read that far sorts as the empty string.
 * Any compareTo result is narrowed to -1, 0 or 1.
 */
public abstract class RsCoursesComparator implements RecordComparator {

    /**
     * Compares two records by course name.
     * Returns -1 if the first precedes, 1 if it follows, 0 if equal.
     */
    public int compare(byte[] rec1, byte[] rec2) {
        String courseName1 = "";
        String courseName2 = "";
        int rv;

        // Extract the course name from the first record
        ByteArrayInputStream bin = new ByteArrayInputStream(rec1);
        DataInputStream din = new DataInputStream(bin);
        try {
            // Skip the course id because we want just the name
            din.readLong();
            // Read in only the name entry
            courseName1 = din.readUTF();
        } catch ( Exception e ) {
        }

        // Extract the course name from the second record
        ByteArrayInputStream bin1 = new ByteArrayInputStream(rec2);
        DataInputStream din1 = new DataInputStream(bin1);
        try {
            // Skip the course id because we want just the name
            din1.readLong();
            // Read in only the name entry
            courseName2 = din1.readUTF();
        } catch ( Exception e ) {
        }

        int result = courseName1.compareTo(courseName2);
        // Set the return value based on result of the comparison
        if (result == 0) {
            rv = 0;
        } else if (result < 0) {
            rv = -1;
        } else {
            rv = 1;
        }
        return rv;
    }
}
