/*
 * Backs the javax.microedition.rms API with one file per record store inside a single folder.
 * register installs an instance as MIDletBridge's emulator, and its getRecordStoreManager returns
 * itself, so RecordStore calls that go through the bridge reach this class. openRecordStore reads
 * a store from its file once and caches it by name in openStores, so later opens of that name
 * return the same object. saveChanges writes the whole store over its file. The methods that
 * change openStores or write files are synchronized on the manager. The remaining MicroEmulator
 * members return null, false or nothing.
 */
package com.tellania.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.ExtendedRecordListener;
import org.microemu.util.RecordStoreImpl;

/**
 * The record-store back end that a MIDP phone gives javax.microedition.rms: each store is kept in
 * its own file in one folder (the app's files folder), and every add, set and delete is written
 * through to that file.
 */
public class FileRecordStoreManager implements RecordStoreManager, MicroEmulator {

    /**
     * Appended to a store name to make its file name, so a store named scores lives in scores.rs.
     * listRecordStores also uses it to tell store files from other files in the folder.
     */
    private static final String SUFFIX = ".rs";

    private final File folder;
    /**
     * Stores opened so far, keyed by name. A repeated open returns the cached object and does not
     * reread the file.
     */
    private final HashMap<String, RecordStoreImpl> openStores = new HashMap<String, RecordStoreImpl>();

    private FileRecordStoreManager(File folder) {
        this.folder = folder;
    }

    /**
     * Makes RecordStore keep its stores in the given folder. Call before the first Database.open.
     */
    public static void register(File folder) {
        // A new manager is installed only when the current emulator is not one of these or uses
        // another folder. Calling register again with the same folder keeps the existing instance
        // and its cached stores.
        MicroEmulator current = MIDletBridge.getMicroEmulator();
        if (!(current instanceof FileRecordStoreManager)
                || !((FileRecordStoreManager) current).folder.equals(folder)) {
            folder.mkdirs();
            MIDletBridge.setMicroEmulator(new FileRecordStoreManager(folder));
        }
    }

    private File file(String name) {
        return new File(folder, name + SUFFIX);
    }

    public String getName() {
        return "File record store";
    }

    /**
     * Looks in the cache first, so only the first open of a name touches the disk. After that, an
     * existing file is parsed. A missing file is created only when create is true, and it is
     * written at once so the file exists before any record is added. Otherwise
     * RecordStoreNotFoundException is thrown.
     */
    public synchronized RecordStore openRecordStore(String name, boolean create) throws RecordStoreException {
        RecordStoreImpl store = openStores.get(name);
        if (store == null) {
            File f = file(name);
            if (f.exists()) {
                try {
                    DataInputStream in = new DataInputStream(new FileInputStream(f));
                    try {
                        store = new RecordStoreImpl(this, in);
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    // The method declares only RecordStoreException, so I/O failures are rethrown
                    // as one carrying just the message.
                    throw new RecordStoreException(e.getMessage());
                }
            } else if (create) {
                store = new RecordStoreImpl(this, name);
                store.setOpen(true);
                saveChanges(store);
            } else {
                throw new RecordStoreNotFoundException(name);
            }
            openStores.put(name, store);
        }
        // Set on every open, cached or not, so reopening a closed store marks it open again.
        store.setOpen(true);
        return store;
    }

    /**
     * The cache entry is dropped even when the file delete fails. A false from File.delete, as for
     * a name with no file, becomes RecordStoreNotFoundException.
     */
    public synchronized void deleteRecordStore(String name) throws RecordStoreException {
        openStores.remove(name);
        if (!file(name).delete()) {
            throw new RecordStoreNotFoundException(name);
        }
    }

    /**
     * Each store name is a file name with the suffix cut off, so scores.rs gives scores. When
     * folder.list returns null, the loop guard treats it as an empty folder. When there are no
     * stores the method returns null, not an empty array, and deleteStores checks for that.
     */
    public String[] listRecordStores() {
        String[] files = folder.list();
        java.util.ArrayList<String> names = new java.util.ArrayList<String>();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].endsWith(SUFFIX)) {
                names.add(files[i].substring(0, files[i].length() - SUFFIX.length()));
            }
        }
        return names.isEmpty() ? null : names.toArray(new String[names.size()]);
    }

    public synchronized void saveChanges(RecordStoreImpl store) throws RecordStoreException {
        try {
            // FileOutputStream truncates the file, so each save replaces the stored content with
            // exactly what store.write produces.
            DataOutputStream out = new DataOutputStream(new FileOutputStream(file(store.getName())));
            try {
                store.write(out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new RecordStoreException(e.getMessage());
        }
    }

    public int getSizeAvailable(RecordStoreImpl store) {
        // getUsableSpace is a long count of bytes. Clamping it to Integer.MAX_VALUE keeps the int
        // cast from wrapping to a negative value when more than about 2 GB is free.
        return (int) Math.min(Integer.MAX_VALUE, folder.getUsableSpace());
    }

    public void init(MicroEmulator emulator) {
    }

    /**
     * Deletes only the files listRecordStores reports, which are those with the suffix. A failed
     * delete is ignored here, unlike in deleteRecordStore.
     */
    public synchronized void deleteStores() {
        String[] names = listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            openStores.remove(names[i]);
            file(names[i]).delete();
        }
    }

    /**
     * Listeners are accepted and dropped, and no record events are fired.
     */
    public void setRecordListener(ExtendedRecordListener listener) {
    }

    public void fireRecordStoreListener(int type, String recordStoreName) {
    }

    // MicroEmulator: this back end is all of the phone that the app asks for.

    public RecordStoreManager getRecordStoreManager() {
        // Returning this sends every record-store request made through MIDletBridge's emulator to
        // this manager.
        return this;
    }

    public Launcher getLauncher() {
        return null;
    }

    public String getAppProperty(String key) {
        return null;
    }

    public InputStream getResourceAsStream(String name) {
        return null;
    }

    public void notifyDestroyed(MIDletContext context) {
    }

    public void destroyMIDletContext(MIDletContext context) {
    }

    public int checkPermission(String permission) {
        return 1;
    }

    public boolean platformRequest(String url) {
        return false;
    }
}
