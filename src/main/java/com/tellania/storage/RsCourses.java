/*
 * Reads and writes course records in one record store, each stored as a fixed-order binary layout:
 * course id, text fields, mask, GPS id, then five tees of eighteen holes. Lookups by course id use
 * RsCoursesFilter, which matches the leading long. Full scans go through one shared enumeration:
 * newEnumeration opens it, nextCourse advances it, and hasNextCourse closes it when it runs out.
 * New courses take their course id from the Database's shared counter, so the ids stay distinct
 * from those of other record types that draw on it.
 */
package com.tellania.storage;

import com.tellania.data.CourseRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RsCourses{

    private RecordStore coursesRecordStore = null;
    private Database database = null; // Reference to database (for GetNextId)
    /**
     * Shared by newEnumeration, hasNextCourse and nextCourse; it is null between passes because
     * hasNextCourse destroys it once no records are left.
     */
    private RecordEnumeration re = null;

    public RsCourses(RecordStore crs, Database db) {
        coursesRecordStore = crs;
        database = db;
        re = null;
    }

    /*
     *  Allow sequential access to all records in it
     */
    public void newEnumeration() {
        // Any earlier pass is destroyed first, so each call starts a new unfiltered, unsorted scan
        // that does not follow later changes to the store.
        if (re != null) {
            re.destroy();
            re = null;
        }
        if (re == null) {
            try {
                // No sort, but sort might work here
                re = coursesRecordStore.enumerateRecords(null, null, false);
            } catch ( Exception e ) {
                // ignored
            }
        } else {
            re.rebuild();
        }
    }

    /**
     * Must follow newEnumeration; returning false also destroys the enumeration, so a further pass
     * needs another newEnumeration call.
     */
    public boolean hasNextCourse() {
        boolean rv = true;
        if (re.hasNextElement()) {
            rv = true;
        } else {
            rv = false;
            re.destroy();
            re = null;
        }

        return rv;
    }

    /**
     * Always returns a new object; if no record is left or reading fails, its fields keep their
     * defaults, so callers should check hasNextCourse first.
     */
    public CourseRecord nextCourse() {
        CourseRecord courseRecord = new CourseRecord();
        if (re.hasNextElement()) {
            try {
                int dbId = re.nextRecordId();
                courseRecord.setDbId(dbId);
                loadRecord(courseRecord);
            } catch ( Exception e ) {
            }
        }

        return courseRecord;
    }

    /**
     * Returns the store record id of the first record whose leading long equals courseId, or 0
     * when none matches or the scan fails; MIDP record ids start at 1, so 0 never names a real
     * record.
     */
    public int getCourseDbIdById(long courseId) {
        int dbId = 0;
        RsCoursesFilter filter = new RsCoursesFilter(courseId);
        RecordEnumeration recEnum = null;
        try {
            recEnum = coursesRecordStore.enumerateRecords(filter, null, false);
            if (recEnum.hasNextElement()) {
                dbId = recEnum.nextRecordId();
            }
        } catch ( Exception e ) {
            // leave dbId at zero for a failure
        } finally {
            if (recEnum != null) {
                recEnum.destroy();
            }
        }

        return dbId;
    }

    /**
     * Gives an empty record with no store id set when no course matches or reading fails.
     */
    public CourseRecord getCourseById(long courseId) {
        CourseRecord courseRecord = new CourseRecord();
        RsCoursesFilter filter = new RsCoursesFilter(courseId);
        RecordEnumeration recEnum = null;
        try {
            recEnum = coursesRecordStore.enumerateRecords(filter, null, false);
            if (recEnum.hasNextElement()) {
                int dbId = recEnum.nextRecordId();
                courseRecord.setDbId(dbId);
                loadRecord(courseRecord);
            }
        } catch ( Exception e ) {
            // leave record empty for a failure
        } finally {
            if (recEnum != null) {
                recEnum.destroy();
            }
        }

        return courseRecord;
    }

    /**
     * Returns null, not an empty list, when the store is empty or the scan yields nothing; the
     * order is the enumeration's, unsorted.
     */
    public ArrayList<CourseRecord> getCourseList() {
        int numRecords = getNumberOfCourses();
        int i = 0;
        ArrayList<CourseRecord> courseList = null;

        if (numRecords > 0) {
            SortRecord[] records = new SortRecord[numRecords];

            // Read all of the courses from the database
            newEnumeration();

            while (hasNextCourse()) {
                CourseRecord courseRecord = nextCourse();
                if (courseList == null) {
                    courseList = new ArrayList<>();
                }
                courseList.add(courseRecord);
                i++;
            }

            return courseList;
        }
        return null;
    }

    /**
     * Reads the record numbered by getId() in exactly the order saveRecord writes it; each tee is
     * a name, five ints and then 54 ints for the holes, so the five tees add 5 × 59 × 4 = 1180
     * bytes beyond their names. If reading stops partway, fields already read keep their new
     * values and the rest stay unchanged.
     */
    public void loadRecord(CourseRecord courseRecord) {
        try {
            byte[] data = coursesRecordStore.getRecord((int) courseRecord.getId());
            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(bin);
            courseRecord.setCourseId(din.readLong());
            courseRecord.setName(din.readUTF());
            courseRecord.setCity(din.readUTF());
            courseRecord.setState(din.readUTF());
            courseRecord.setCountry(din.readUTF());
            courseRecord.setPhone(din.readUTF());
            courseRecord.setMask(din.readLong());
            courseRecord.setGpsId(din.readLong());

            for (int i = 0; i < 18; i++) {
            }

            // Read in the tees
            for (int j = 0; j < 5; j++) {
                courseRecord.setTeeName(j, din.readUTF());
                courseRecord.setTeeTotalPar(j, din.readInt());
                courseRecord.setTeeSlope(j, 0, din.readInt());
                courseRecord.setTeeSlope(j, 1, din.readInt());
                courseRecord.setTeeRating(j, 0, din.readInt());
                courseRecord.setTeeRating(j, 1, din.readInt());
                for (int k = 0; k < 18; k++) {
                    courseRecord.setTeePar(j, k, din.readInt());
                    courseRecord.setTeeHandicap(j, k, din.readInt());
                    courseRecord.setTeeYards(j, k, din.readInt());
                }
            }
        } catch ( Exception e ) {
            // If this fails we'll just leave the uninitialized values
        }
    }

    public void saveRecord(CourseRecord courseRecord) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);

        // Any failure, such as a null string field that writeUTF rejects, is swallowed and nothing
        // is written, though a course id may already have been assigned.
        try {
            // If we have a new record then get the next Id number
            if (courseRecord.getId() == 0 && courseRecord.getCourseId() == 0) {
                // Runs only when both ids are 0, and it also advances and persists the Database
                // counter.
                courseRecord.setCourseId(database.getNextUniqueId());
            }

            // Write the course fields in the order they are read
            dout.writeLong(courseRecord.getCourseId());
            dout.writeUTF(courseRecord.getName());
            dout.writeUTF(courseRecord.getCity());
            dout.writeUTF(courseRecord.getState());
            dout.writeUTF(courseRecord.getCountry());
            dout.writeUTF(courseRecord.getPhone());
            dout.writeLong(courseRecord.getMask());
            dout.writeLong(courseRecord.getGpsId());
            for (int i = 0; i < 18; i++) {
            }

            // Write in the tees
            for (int j = 0; j < 5; j++) {
                dout.writeUTF(courseRecord.getTeeName(j));
                dout.writeInt(courseRecord.getTeeTotalPar(j));
                dout.writeInt(courseRecord.getTeeSlope(j, 0));
                dout.writeInt(courseRecord.getTeeSlope(j, 1));
                dout.writeInt(courseRecord.getTeeRating(j, 0));
                dout.writeInt(courseRecord.getTeeRating(j, 1));
                for (int k = 0; k < 18; k++) {
                    dout.writeInt(courseRecord.getTeePar(j, k));
                    dout.writeInt(courseRecord.getTeeHandicap(j, k));
                    dout.writeInt(courseRecord.getTeeYards(j, k));
                }
            }

            byte[] data = bout.toByteArray();

            // A record with no store id is added and takes the id the store returns; any other
            // record overwrites the one at getId().
            if (courseRecord.getDbId() == 0) {
                int dbId = coursesRecordStore.addRecord(data, 0, data.length);
                courseRecord.setDbId(dbId);
            } else {
                coursesRecordStore.setRecord((int) courseRecord.getId(), data, 0, data.length);
            }
        } catch ( Exception e ) {
        }
    }

    /**
     * The long is narrowed to an int record id; a missing id raises InvalidRecordIDException, a
     * RecordStoreException, so it is ignored here too.
     */
    public void deleteRecord(long dbIds) {
        try {
            coursesRecordStore.deleteRecord((int) dbIds);
        } catch ( RecordStoreException rse ) {
            // no action if the record cannot be deleted
        }
    }

    /**
     * Returns the store count; a failed count gives 0.
     */
    public int getNumberOfCourses() {
        int numRecords = 0;

        try {
            numRecords = coursesRecordStore.getNumRecords();
        } catch ( Exception e ) {
            //Ignore this failure
        }

        return numRecords;
    }

    private class SortRecord{
        public long dbId;
        public String courseName;

        public SortRecord(long l, String cs) {
            dbId = l;
            courseName = cs;
        }
    }
}
