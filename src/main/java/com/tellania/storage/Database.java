package com.tellania.storage;

import com.tellania.data.GpsCommRecord;
import com.tellania.data.PropertiesRecord;
import com.tellania.data.SyncPrefRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Date;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Owns the six record stores. The main store uses fixed record ids: 1 holds the version and last
 * unique id, 2 the properties, 3 gpsComm and 4 syncPref. These ids come from the order records are
 * added to a fresh store, whose first record id is 1.
 */
public class Database {
    public final static String  IGOLF_DB_NAME      = "igolfDb";
    public final static String  PLAYERS_DB_NAME    = "igolfPlayersDb";
    public final static String  COURSES_DB_NAME    = "igolfCoursesDb";
    public final static String  ROUNDS_DB_NAME     = "igolfRoundsDb";
    public final static String  NOTES_DB_NAME      = "igolfNotesDb";
    public final static String  GPS_DB_NAME        = "igolfGpsDb";

    public final static int     IGOLF_DB_VERSION        = 0;
    /**
     * Ids are issued by incrementing from this value first, so the first id given out is 1 and 0
     * can mark a record that has no id yet.
     */
    public final static int     IGOLF_FIRST_UNIQUE_ID   = 0;

    // Class instances for each of our database record types
    public RsPlayers        players     = null;
    public RsCourses        courses     = null;
    public RsRounds         rounds      = null;
    public RsGps            gps         = null;
    public PropertiesRecord properties  = null;
    public PropertiesRecord savedProperties  = null;  // used when reloading database
    public GpsCommRecord    gpsComm     = null;
    public SyncPrefRecord   syncPref    = null;

    private boolean         bDbOpen         = false;
    private RecordStore     igolfRecordStore   = null;
    private RecordStore     playersRecordStore   = null;
    private RecordStore     coursesRecordStore   = null;
    private RecordStore     roundsRecordStore   = null;
    private RecordStore     notesRecordStore   = null;
    private RecordStore     gpsRecordStore   = null;
    /**
     * Stays -1 until record 1 has been read or written.
     */
    private int             dbVersion       = -1;
    private int             lastUniqueId    = IGOLF_FIRST_UNIQUE_ID;

    public boolean initialize() {
        return true;
    }

    /**
     * Open the database if it already exists. If it doesn't exist
     * then create a new one.
     *
     * @return True if open was successful
     */
    public boolean open() {
        boolean bReturnValue = true;
        boolean bCreateNewDbs = false;

        // initialize record classes
        properties = new PropertiesRecord();
        gpsComm    = new GpsCommRecord();
        syncPref   = new SyncPrefRecord();

        // Attempt to open each recordstore
        igolfRecordStore = playersRecordStore = coursesRecordStore = null;
        roundsRecordStore = notesRecordStore = gpsRecordStore = null;
        try {
            igolfRecordStore = RecordStore.openRecordStore(IGOLF_DB_NAME, false);
            playersRecordStore = RecordStore.openRecordStore(PLAYERS_DB_NAME, false);
            coursesRecordStore = RecordStore.openRecordStore(COURSES_DB_NAME, false);
            roundsRecordStore = RecordStore.openRecordStore(ROUNDS_DB_NAME, false);
            notesRecordStore = RecordStore.openRecordStore(NOTES_DB_NAME, false);
            gpsRecordStore = RecordStore.openRecordStore(GPS_DB_NAME, false);

            // Read the unique identifier data (start after version)
            lastUniqueId = getLastUniqueId();
            dbVersion = getDbVersion();

            bDbOpen = true;
            bCreateNewDbs = false;
            bReturnValue = true;
        } catch ( RecordStoreNotFoundException rsnfe ) {
            // open failed because db may not exist
            closeOpenedStores();
            bCreateNewDbs = true;
        } catch ( RecordStoreException rse ) {
            // open failed
            bDbOpen = false;
            bReturnValue = false;
        }

        if (bCreateNewDbs) {
            try {
                // Opening with create set also returns stores that already exist, without clearing
                // them.
                igolfRecordStore = RecordStore.openRecordStore(IGOLF_DB_NAME, true);
                playersRecordStore = RecordStore.openRecordStore(PLAYERS_DB_NAME, true);
                coursesRecordStore = RecordStore.openRecordStore(COURSES_DB_NAME, true);
                roundsRecordStore = RecordStore.openRecordStore(ROUNDS_DB_NAME, true);
                notesRecordStore = RecordStore.openRecordStore(NOTES_DB_NAME, true);
                gpsRecordStore = RecordStore.openRecordStore(GPS_DB_NAME, true);

                bDbOpen = true;
                bReturnValue = true;

                // If we're reset the database then use the saved properties
                if (savedProperties != null) {
                    // The saved properties replace the defaults before initNewDb, so the new
                    // record 2 is written from them.
                    properties = savedProperties;
                }
                // initNewDb stamps the current time as the installed date, so restored properties
                // also get a new installed date.
                if (igolfRecordStore.getNumRecords() == 0) {
                    initNewDb();
                } else {
                    lastUniqueId = getLastUniqueId();
                    dbVersion = getDbVersion();
                }

                // If the database properties were saved then restore them
                if (savedProperties != null) {
                    saveProperties();
                    // Cleared so a later open without a delete starts from default properties.
                    savedProperties = null;
                }
            } catch ( Exception e ) {
                bDbOpen = false;
                bReturnValue = false;
            }
        }

        // Create objects for each record table
        players = new RsPlayers(playersRecordStore, this);
        courses = new RsCourses(coursesRecordStore, this);
        rounds = new RsRounds(roundsRecordStore, this);
        gps = new RsGps(gpsRecordStore, this);

        // Load the properties record and gpsComm record
        loadProperties();
        loadGpsComm();
        loadSyncPref();

        return bReturnValue;
    }

    /**
     * Stores must be closed before they can be deleted, so close runs first. Deletion stops at the
     * first failure and returns false, leaving the later stores in place. The current properties
     * are kept for the next open to restore.
     */
    public boolean deleteDatabase() {

        boolean bReturnValue = false;

        // Save the properties record so after the reset we can reload it
        savedProperties = properties;

        close();

        try {
            RecordStore.deleteRecordStore(IGOLF_DB_NAME);
            RecordStore.deleteRecordStore(PLAYERS_DB_NAME);
            RecordStore.deleteRecordStore(COURSES_DB_NAME);
            RecordStore.deleteRecordStore(ROUNDS_DB_NAME);
            RecordStore.deleteRecordStore(NOTES_DB_NAME);
            RecordStore.deleteRecordStore(GPS_DB_NAME);

            bReturnValue = true;
        } catch ( RecordStoreException rse ) {
        }

        return bReturnValue;
    }

    /**
     * Any exception ends the sequence, leaving the later stores open and the table fields still
     * set.
     */
    public void close() {
        bDbOpen = false;
        try {
            // close the recordstores used for the database
            igolfRecordStore.closeRecordStore();
            playersRecordStore.closeRecordStore();
            coursesRecordStore.closeRecordStore();
            roundsRecordStore.closeRecordStore();
            notesRecordStore.closeRecordStore();
            gpsRecordStore.closeRecordStore();

            // Clear all class objects
            players = null;
            courses = null;
            rounds = null;
            gps = null;
        } catch (Exception e) {
            // Do nothing in Exception so we don't bring down the program if
            // the app is already shutting down
        }
    }

    public boolean isOpen() {
        return bDbOpen;
    }

    private void closeOpenedStores() {
        RecordStore[] stores = { igolfRecordStore, playersRecordStore, coursesRecordStore,
                                 roundsRecordStore, notesRecordStore, gpsRecordStore };
        for (int i = 0; i < stores.length; i++) {
            try {
                if (stores[i] != null) stores[i].closeRecordStore();
            } catch ( Exception e ) {
            }
        }
    }

    /***********************
    * PROPERTIES RECORD    *
    ***********************/

    /**
     * This loads the properties record.
     */
    private void loadProperties() {
        DataInputStream din = null;
        final int recordId = 2;   // fixed Id for the properties
        int i;

        try {
            byte[] data = igolfRecordStore.getRecord(recordId);
            din = new DataInputStream( new ByteArrayInputStream( data ) );

            // This loads the properties in the same order as they are saved
            properties.setEmail(din.readUTF());
            properties.setPassword(din.readUTF());
            properties.setRegistrationKey(din.readUTF());
            // Still read so that the fields after it stay aligned with the stored layout.
            din.readBoolean();              // unused
            properties.setInstalledDate(din.readLong());
            properties.setLengthIn(din.readShort());
            properties.setDateFormat(din.readShort());
            properties.setRingedScoreValue(din.readShort());
            properties.setCurrencySymbol(din.readUTF());
            properties.setDecimalPointSymbol(din.readUTF());
            properties.setShowRunningTotals(din.readBoolean());
            properties.setStablefordScoring(din.readBoolean());
            for (i = 0; i < 20; i++) {
                properties.setOption(i, din.readInt());
            }
            for (i = 0; i < 20; i++) {
                properties.setStringOption(i, din.readUTF());
            }
        } catch ( Exception e ) {
        } finally {
            try { // cleanup
                if (din != null) din.close();
            } catch ( Exception ex ) {
            }
        }
    }

    /**
     * This loads the gpsComm record.
     */
    private void loadGpsComm() {
        DataInputStream dis;

        try {
            dis = new DataInputStream(new ByteArrayInputStream( igolfRecordStore.getRecord(3) ) );
            gpsComm = new GpsCommRecord(dis);
            dis.close();
        } catch ( Exception e ) {}
    }

    /**
     * This loads the syncPref record.
     */
    private void loadSyncPref() {
        DataInputStream dis;

        try {
            dis = new DataInputStream(new ByteArrayInputStream( igolfRecordStore.getRecord(4) ) );
            syncPref = new SyncPrefRecord(dis);
            dis.close();
        } catch ( Exception e ) {}
    }

    /**
     * This saves the properties record in its entirety, in the same
     * order as it is read.
     */
    public void saveProperties() {
        final int recordId = 2;   // fixed Id for the properties

        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            int i;

            dout.writeUTF(properties.getEmail());
            dout.writeUTF(properties.getPassword());
            dout.writeUTF(properties.getRegistrationKey());
            dout.writeBoolean(false);              // unused
            dout.writeLong(properties.getInstalledDate());
            dout.writeShort(properties.getLengthIn());
            dout.writeShort(properties.getDateFormat());
            dout.writeShort(properties.getRingedScoreValue());
            dout.writeUTF(properties.getCurrencySymbol());
            dout.writeUTF(properties.getDecimalPointSymbol());
            dout.writeBoolean(properties.getShowRunningTotals());
            dout.writeBoolean(properties.getStablefordScoring());
            for (i = 0; i < 20; i++) {
                dout.writeInt(properties.getOption(i));
            }
            for (i = 0; i < 20; i++) {
                dout.writeUTF(properties.getStringOption(i));
            }

            // When done writing, save it
            byte[] data = bout.toByteArray();
            // setRecord fails when record 2 does not exist yet. addRecord then relies on the
            // store's next id being 2, which holds only on a fresh store just after record 1.
            try {
                igolfRecordStore.setRecord(recordId, data, 0, data.length);
            } catch ( Exception e ) {
                igolfRecordStore.addRecord(data, 0, data.length);
            }
            dout.close();

        } catch ( Exception e ) {
        }
    }

    /**
     * This saves the gpsComm record in its entirety.
     */
    public void saveGpsComm() {
        final int recordId = 3;   // fixed Id of gpsComm record

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            // Write the gpsComm record
            gpsComm.store(dos);

            // When done writing, save it
            byte[] data = bos.toByteArray();
            // On a fresh store this fallback lands on id 3 only if gpsComm is saved before
            // syncPref. saveSyncPref saves gpsComm first when id 3 is still free.
            try {
                igolfRecordStore.setRecord(recordId, data, 0, data.length);
            } catch ( Exception e ) {
                igolfRecordStore.addRecord(data, 0, data.length);
            }
            dos.close();

        } catch ( Exception e ) {
        }
    }

    /**
     * This saves the syncPref record in its entirety.
     */
    public void saveSyncPref() {
        final int recordId = 4;   // fixed Id of syncPref record

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);

            // Write the syncPref record
            syncPref.store(dos);

            // When done writing, save it
            byte[] data = bos.toByteArray();
            // The fallback saves gpsComm first when id 3 is still free, so this lands on id 4.
            try {
                igolfRecordStore.setRecord(recordId, data, 0, data.length);
            } catch ( Exception e ) {
                if (igolfRecordStore.getNextRecordID() == recordId - 1) {
                    saveGpsComm();
                }
                igolfRecordStore.addRecord(data, 0, data.length);
            }
            dos.close();

        } catch ( Exception e ) {
        }
    }

    /**
     * This gets called if there is no IGOLF_DB_NAME Record Store.
     * It creates the version/LastUniqueID record and the Properties record.
     */
    private void initNewDb() {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);

            // Record 1 is 8 bytes: the version int, then the last unique id int. It is added first
            // so the store gives it id 1.
            dout.writeInt(IGOLF_DB_VERSION);
            dout.writeInt(IGOLF_FIRST_UNIQUE_ID);
            lastUniqueId = IGOLF_FIRST_UNIQUE_ID;
            dbVersion = IGOLF_DB_VERSION;
            byte[] data = bout.toByteArray();
            igolfRecordStore.addRecord(data, 0, data.length);
            bout.close();
            dout.close();

            // Save the installed date
            Date currentDate = new Date();
            // Overwrites any installed date, including one in restored properties.
            properties.setInstalledDate(currentDate.getTime());
            saveProperties();

        } catch ( Exception e ) {
        }
    }

    /*
     * Make sure we don't use duplicate id even if they were created in a different database.
     */
    public void updateHighestUniqueId(int newHighest) {
        // safer to keep it in sync than to have conflicts
        if (newHighest > lastUniqueId) {
            // Set one below so that the increment in getNextUniqueId lands on newHighest and
            // writes record 1.
            lastUniqueId = newHighest - 1;
            getNextUniqueId();
        }
    }

    /**
     * This calculates the next available ID number and stores it
     * together with the database version in record 1.
     * @return next unique identifier to use
     */
    public int getNextUniqueId() {
        try {
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            DataOutputStream dout = new DataOutputStream(bout);
            // Incremented before writing, so if setRecord fails the id is still used in memory but
            // record 1 keeps the old value. Example: version 0 and last 5 writes 0 and 6, then
            // returns 6.
            lastUniqueId++;

            dout.writeInt(dbVersion);   // preserve existing version number
            dout.writeInt(lastUniqueId);    // write new value in
            byte[] data = bout.toByteArray();

            igolfRecordStore.setRecord(1, data, 0, data.length);
        } catch ( Exception e ) {
        }
        return lastUniqueId;
    }

    /**
     * Second int of record 1, or 0 when it cannot be read.
     */
    private int getLastUniqueId() {
        int id = IGOLF_FIRST_UNIQUE_ID; // can't return unassigned int
        try {
            byte[] data = igolfRecordStore.getRecord(1);
            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(bin);
            din.readInt();  // skip version
            id = din.readInt();
        } catch ( Exception e ) {
        }
        return id;
    }

    /**
     * First int of record 1, or -1 when it cannot be read, matching the initial value of
     * dbVersion.
     */
    public int getDbVersion() {
        int dbver = -1; // can't return unassigned int
        try {
            byte[] data = igolfRecordStore.getRecord(1);
            ByteArrayInputStream bin = new ByteArrayInputStream(data);
            DataInputStream din = new DataInputStream(bin);
            dbver = din.readInt();
            din.readInt();
        } catch ( Exception e ) {
        }
        return dbver;
    }

    /*************************
    *  RECORD STORE ACCESSORS *
    *************************/

    public RecordStore getPlayersRecordStore() {
        return playersRecordStore;
    }

    public RecordStore getCoursesRecordStore() {
        return coursesRecordStore;
    }

    public RecordStore getRoundsRecordStore() {
        return roundsRecordStore;
    }

    public RecordStore getGpsRecordStore() {
        return gpsRecordStore;
    }

}
