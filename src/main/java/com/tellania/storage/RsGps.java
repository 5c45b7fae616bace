package com.tellania.storage;

import com.tellania.data.GpsRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;

/**
 * GPS table wrapper that is also its own filter. matches compares each record's leading long with
 * filterId, so every lookup must set filterId before enumerating.
 */
public class RsGps implements RecordFilter{

    private RecordStore recordStore; // Reference to recordstore GpsRecord belongs to
    private Database database; // Reference to database (for NextId)
    private long filterId;

    public RsGps(RecordStore rs, Database db) {
        recordStore = rs;
        database = db;
    }

    /*
     * Loads up data for a known recId. Returns null if the recId isn't found.
     */
    public GpsRecord getRecordById(long id) {
        GpsRecord gpsRec = null;

        try {
            filterId = id;
            RecordEnumeration re = recordStore.enumerateRecords(this, null, false);
            if (re.hasNextElement()) {
                int dbId = re.nextRecordId();
                    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(dbId)));
                    gpsRec = new GpsRecord(dis);
                    gpsRec.dbId = dbId;
            } // else no record exists
            re.destroy();
        } catch ( Exception e ) {
        }

        return gpsRec;
    }

    /*
     * Updates existing record or creates a new one
     */
    public void saveRecord(GpsRecord gpsRec) {

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            // A record with neither a store id nor a recId gets a fresh recId from the database
            // before it is written.
            if (gpsRec.dbId == 0 && gpsRec.recId == 0) {
                gpsRec.recId = database.getNextUniqueId();
            }

            gpsRec.store(dos);
            byte[] data = bos.toByteArray();

            // The id from addRecord is kept so later saves overwrite the record rather than
            // duplicate it.
            if (gpsRec.dbId == 0) {
                gpsRec.dbId = recordStore.addRecord(data, 0, data.length);
            } else {
                recordStore.setRecord(gpsRec.dbId, data, 0, data.length);
            }
        } catch ( Exception e ) {
            // nothing in place for if it fails
        }
    }

    /**
     * Accept or reject a record from an Enumeration
     *
     * @param data   Record data
     *
     * @return True if the record's recId matches filterId.
     */
    @Override
    public boolean matches(byte[] data) {
        boolean match = false;
        try {
            DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
            long recId = dis.readLong();
            if (filterId == recId) {
                match = true;
            } else {
                match = false;
            }
        } catch ( Exception pe ) {
        }
        return match;
    }

    /**
     * Deletes only the first record whose leading long equals id. No match or a failure does
     * nothing.
     */
    public void deleteRecord(long id) {
        try {
            filterId = id;
            RecordEnumeration re = recordStore.enumerateRecords(this, null, false);
            if (re.hasNextElement()) {
                int dbId = re.nextRecordId();
                recordStore.deleteRecord(dbId);
            }
            re.destroy();
        } catch ( Exception e ) {
        }
    }
}
