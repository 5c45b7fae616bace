package com.tellania.storage;

import com.tellania.data.PlayerRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Reads and writes player records in one RecordStore. loadRecord, RsPlayersFilter and
 * RsPlayersComparator all read the byte layout that saveRecord writes, so a change to field order
 * must be made in all of them.
 */
public class RsPlayers 
{
    private RecordStore playersRecordStore = null;
    private Database database = null;
    private RecordEnumeration re = null;
	
	public RsPlayers(RecordStore prs, Database db)
	{
        playersRecordStore = prs;
        database = db;
        re = null;
	}
	
    public void newEnumeration() 
    {
        // Init the enumeration
        if(re != null) {
            re.destroy();
            re = null;
        }
        if(re == null) {
            try {
                // With no filter, no ordering and keepUpdated false, records added or deleted
                // later are not reflected, and the order is whatever the store returns.
                re = playersRecordStore.enumerateRecords(null, null, false);
            }
            catch (Exception e) {
                System.err.println("enumerateRecords - failed");
                e.printStackTrace();
            }
        } else {
            re.rebuild();
        }
    }
	
	// Return true if there are more players available
	public boolean hasNextPlayer()
	{
		boolean rv = false;
		
		try {
            // If newEnumeration failed, re is null and the catch below turns that into false.
            // Reaching the end destroys the enumeration, so call newEnumeration before iterating
            // again.
            if(re.hasNextElement() == true) {
                rv = true;
            } else {
                rv = false;
                re.destroy();
                re = null;
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return rv;
	}
	
	// Get the next player
    public PlayerRecord nextPlayer()
    {
    	// Call only after hasNextPlayer returned true. When nothing is left, this fresh record is
    	// returned unloaded.
    	PlayerRecord playerRecord = new PlayerRecord();

        // Check if there is another name to process
        if (re.hasNextElement()) {
        	
            try {
            	int dbId = re.nextRecordId();
            	playerRecord.setDbId(dbId);
            	
        		loadRecord(playerRecord);
            } catch (Exception e) {
               e.printStackTrace();
            }
        }

        return playerRecord;
    }
    
    // Get the DB id of the player in the Record Store
    public int getPlayerDbIdById(int playerId)
    {
    	RsPlayersFilter filter = new RsPlayersFilter(playerId);
    	// Stays 0 when nothing matches or the lookup fails. Record ids start at 1, and 0 is also
    	// the value saveRecord treats as not yet stored.
    	int dbId = 0;
    	RecordEnumeration recEnum = null;
    	
    	try {
			recEnum = playersRecordStore.enumerateRecords(filter, null, false);

            // Take the first matching record
            if(recEnum.hasNextElement() == true) {
            	// Only the first match is taken, and store order is unspecified if two records
            	// share a player id.
            	dbId = recEnum.nextRecordId();
            }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(recEnum != null) {
				recEnum.destroy();
			}
		}
    	
    	return(dbId);
    }

    // Get the player by id
    public PlayerRecord getPlayerById(int playerId)
    {
    	// With no match, this fresh record is returned without anything loaded into it.
    	PlayerRecord playerRecord = new PlayerRecord();
    	RsPlayersFilter filter = new RsPlayersFilter(playerId);
    	RecordEnumeration recEnum = null;

        try {
			recEnum = playersRecordStore.enumerateRecords(filter, null, false);

            // Take the first matching record
            if(recEnum.hasNextElement() == true) {
            	int dbId = recEnum.nextRecordId();
            	
            	playerRecord.setDbId(dbId);
            	loadRecord(playerRecord);
            }
        } catch (Exception e) { 
           e.printStackTrace();
        } finally {
           if(recEnum != null) {
              recEnum.destroy();
           }
        }
 	
    	return(playerRecord);
    }
    
	// Get a list of all players
    public ArrayList<PlayerRecord> getPlayerList()
	{
    	ArrayList<PlayerRecord> playerList;
    	int playerCount = getNumberOfPlayers();
    	
    	int totalPlayers = 0;
    	
    	// Always returns a list, empty when there are no players, whereas RsRounds.getRoundList
    	// returns null in that case.
    	playerList = new ArrayList<PlayerRecord>();
    	
        try {
        	newEnumeration();

            // Get all of the player records
            while(hasNextPlayer() == true) {
            	PlayerRecord playerRecord = nextPlayer();
            	
            	playerList.add(playerRecord);
            	
            	totalPlayers++;
            }
        } catch (Exception e) {
           e.printStackTrace();
        }
        
        return playerList;
	}
	
    // Returns true if this player is not in the excluded list
	private boolean includeThisPlayer(PlayerRecord playerRecord, int[] excludedIds)
	{
		try {
			for(int index = 0; index < excludedIds.length; index++) {
            	if(playerRecord.getPlayerId() == excludedIds[index]) {
            		return(false);
            	}
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return(true);
	}

	// Load the specified record
	public void loadRecord(PlayerRecord playerRecord)
	{
		try {
			// Fields are read in the exact order saveRecord writes them. A short or failed read
			// leaves the remaining fields untouched.
			byte[] data = playersRecordStore.getRecord(playerRecord.getDbId());
			ByteArrayInputStream bin = new ByteArrayInputStream(data);
			DataInputStream din = new DataInputStream(bin);

			playerRecord.setPlayerId(din.readLong());
			playerRecord.setDirty(din.readBoolean());
			playerRecord.setDeleted(din.readBoolean());
			playerRecord.setScorecardName(din.readUTF());
			playerRecord.setPlayerName(din.readUTF());
			playerRecord.setPlayerSex(din.readInt());
			playerRecord.setHandicapType(din.readInt());
			playerRecord.setHandicapValue(din.readInt());
			playerRecord.setClubs(din.readInt());
			playerRecord.setNotesId(din.readInt());
			playerRecord.setPlayerEmail(din.readUTF());
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	public void saveRecord(PlayerRecord playerRecord)
	{
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);

        try {
        	// A dbId of 0 marks a record not yet in the store. A player id is allocated only then,
        	// and only if the record has none.
        	if(playerRecord.getDbId() == 0) {
        		// We are saving a new player, so see if we need to allocate a unique id
        		// for identifying this player if they do not already have one.
	            if(playerRecord.getPlayerId() == 0) {
            		playerRecord.setPlayerId(database.getNextUniqueId());
	            }
        	}

            // This order defines the stored layout. The filter and comparator read the leading id
            // and the names by position.
            dout.writeLong(playerRecord.getPlayerId());
            dout.writeBoolean(playerRecord.getDirty());
            dout.writeBoolean(playerRecord.getDeleted());
            // writeUTF throws on null or on more than 65535 encoded bytes. Either case ends the
            // save with nothing written to the store.
            dout.writeUTF(playerRecord.getScorecardName());
            dout.writeUTF(playerRecord.getPlayerName());
            dout.writeInt(playerRecord.getPlayerSex());
            dout.writeInt(playerRecord.getHandicapType());
            dout.writeInt(playerRecord.getHandicapValue());
            dout.writeInt(playerRecord.getClubs());
            dout.writeInt(playerRecord.getNotesId());
            dout.writeUTF(playerRecord.getPlayerEmail());

            byte[] data = bout.toByteArray();

            if (playerRecord.getDbId() == 0) {
                // add the data as a new record
            	int dbId = playersRecordStore.addRecord(data, 0, data.length);
            	// The new store id is written back so the next save replaces this record instead
            	// of adding another.
            	playerRecord.setDbId(dbId);
            } else {
                // replace the data in this RecordStore item
            	playersRecordStore.setRecord(playerRecord.getDbId(), data, 0, data.length);
            }
        } catch (Exception e) { 
           e.printStackTrace();
        }
	}
	
	// Delete an entry from the Record Store
	public void deleteRecord(int dbId)
	{
        try {
			// A failure is only printed, and the caller's record keeps its old dbId.
			playersRecordStore.deleteRecord(dbId);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}

	// Returns the actual number of players in the database
	public int getActualNumberOfPlayers()
	{
		// Every stored record is a player: nothing stores a hidden placeholder.
		return getNumberOfPlayers();
	}
	
	// Returns the number of player records in the database
	public int getNumberOfPlayers()
	{
		int numRecords = 0;
        try {
        	// Any store error is swallowed and reported as 0 players.
        	numRecords = playersRecordStore.getNumRecords();
        } catch(Exception e) {}

        return numRecords;
	}
	
	// Holds the fields used to sort players by name
	private class SortRecord
	{
		public int dbId;
		public String scorecardName;
		public String playerName;
		public long playerId;
		
		public SortRecord()
		{
			dbId = 0;
			playerName = "";
			playerId = 0L;
		}
	}
	
}
