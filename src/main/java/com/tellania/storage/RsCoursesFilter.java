package com.tellania.storage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordFilter;

/**
 * This is a basic filter class to match the courseId with the one
 * passed to the constructor
 */
public class RsCoursesFilter implements RecordFilter {

    private long courseId = 0;

    public RsCoursesFilter(long i) {
        courseId = i;
    }

    /**
     * Compares the first field of the record, the course id, with
     * the filter's course id.
     *
     * @param data   Record data
     *
     * @return True if the course id was a match.
     */
    @Override
    public boolean matches(byte[] data) {
        boolean rv = false;
        ByteArrayInputStream bin = new ByteArrayInputStream(data);
        DataInputStream din = new DataInputStream(bin);

        long recordCourseId;
        try {
            recordCourseId = din.readLong();
            if (courseId == recordCourseId) {
                rv = true;
            } else {
                rv = false;
            }
        } catch ( Exception e ) {
        }

        return rv;
    }
}
