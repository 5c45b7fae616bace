/*
 * Stores rounds in an MIDP RecordStore, one record per round, encoding each RoundRecord as a fixed
 * binary part followed by a variable game section. saveRecord and loadRecord must write and read
 * fields in exactly the same order and widths, since nothing in the bytes marks where a field
 * starts. Callers walk all rounds by calling newEnumeration, then hasNextRound before each
 * nextRound; the shared enumeration is destroyed and cleared once hasNextRound finds no more.
 * Single lookups go through RsRoundsFilter to map a round id to its record id, and getRoundById
 * and getRoundList fill course name, city, state and GPS id from the Database's course store.
 */
package com.tellania.storage;

import com.tellania.data.CourseRecord;
import com.tellania.data.GameRecord;
import com.tellania.data.PlayerScores;
import com.tellania.data.RoundRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RsRounds 
{
    private RecordStore roundsRecordStore = null;
    /**
     * Shared cursor for the newEnumeration, hasNextRound and nextRound walk; null when no walk is
     * active or the last one ran out.
     */
    private RecordEnumeration re = null;
    /**
     * Supplies new unique round ids and the course store used to fill course details.
     */
    private Database database = null;
	
	public RsRounds(RecordStore rrs, Database db)
	{
        roundsRecordStore = rrs;
        database = db;
        re = null;
	}

    public void newEnumeration() 
    {
    	// Any earlier walk is destroyed first, so calling this twice restarts from the beginning
    	// instead of continuing.
    	if(re != null) {
    		re.destroy();
    		re = null;
    	}
        // Init the enumeration
        if(re == null) {
            try {
                // No filter, no comparator and no tracking: every record is visited once in the
                // order the RecordStore chooses, and records added or deleted afterwards are not
                // seen. If this throws, re stays null and hasNextRound reports false.
                re = roundsRecordStore.enumerateRecords(null, null, false);
            }
            catch (Exception e) { }
        } else {
            re.rebuild();
        }
    }
	
	// Return true if there are more rounds available
	public boolean hasNextRound()
	{
		boolean rv = false;
		
		// With no active walk this returns false rather than failing.
		if(re != null) {
            if(re.hasNextElement() == true) {
                rv = true;
            } else {
                // Releasing the enumeration here means a full walk cleans up by itself; after
                // false, nextRound cannot be called until newEnumeration runs again.
                re.destroy();
                re = null;
            }
		}
		
		return rv;
	}
	
	// Get the next round
    public RoundRecord nextRound()
    {
    	// Precondition: newEnumeration has run and hasNextRound returned true, since re is used
    	// directly. If the record cannot be read, the result keeps the defaults the RoundRecord
    	// constructor set.
    	RoundRecord roundRecord = new RoundRecord();

        // Check if there is another round to process
        if (re.hasNextElement()) {
        	
            try {
            	// The record id is kept in dbId so a later saveRecord overwrites this record
            	// instead of adding a new one.
            	int dbId = re.nextRecordId();
            	roundRecord.setDbId(dbId);
            	
        		loadRecord(roundRecord);
            } catch (Exception e) {
               e.printStackTrace();
            }
        }

        return roundRecord;
    }
    
	// Get the round DB Id by the round id
    public int getRoundDbIdById(int roundId)
    {
    	// The int id is widened to long inside the filter and compared with the first long of each
    	// record.
    	RsRoundsFilter filter = new RsRoundsFilter(roundId);
    	// Stays 0 when nothing matches or the lookup fails; RecordStore ids start at 1, so 0 means
    	// not found.
    	int dbId = 0;
    	RecordEnumeration recEnum = null;
    	
    	try {
			recEnum = roundsRecordStore.enumerateRecords(filter, null, false);

            // Take the first matching record
            if(recEnum.hasNextElement() == true) {
            	// If two records share a round id, whichever the enumeration yields first wins.
            	dbId = recEnum.nextRecordId();
            }
		} catch (Exception e) {
		} finally {
			// Destroyed in finally so the temporary enumeration is released on every path.
			if(recEnum != null) {
				recEnum.destroy();
			}
		}
    	
    	return(dbId);
    }

    // Get the round by dbId
    public RoundRecord getRoundById(int dbId)
    {
    	// Takes the RecordStore record id, not the round id; getRoundDbIdById converts between
    	// them. A bad id leaves the fields at their defaults, but the course lookup still runs
    	// with the default course id.
    	CourseRecord courseRecord = new CourseRecord();
    	RoundRecord roundRecord = new RoundRecord();
    	roundRecord.setDbId(dbId);

		loadRecord(roundRecord);

		PlayerScores scores = roundRecord.playerScores[0];
		int roundScore = 0;
		
		for(int holeIndex = 0; holeIndex < 18; holeIndex++) {
			roundScore += scores.getHoleScores(holeIndex);
		}

		// Course details are not stored in the round record; they are looked up from the course
		// store on each load.
		courseRecord = database.courses.getCourseById(roundRecord.getCourseId());
			
		roundRecord.setCourseName(courseRecord.getName());
		roundRecord.setCourseCity(courseRecord.getCity());
		roundRecord.setCourseState(courseRecord.getState());
		roundRecord.setCourseGPSId(courseRecord.getGpsId());
        
    	return(roundRecord);
    }
    
	// Get a list of rounds
    public ArrayList<RoundRecord> getRoundList()
	{
    	// Returns null, not an empty list, when the store has no records; the list is only created
    	// when the first round arrives.
    	ArrayList<RoundRecord> roundList = null;
    	int roundCount = getNumberOfRounds();
		CourseRecord courseRecord = new CourseRecord();
		RoundRecord roundRecord = new RoundRecord();
    	
    	if(roundCount != 0) {
    		int recIndex2 = 0;
    		int roundId[] = new int[roundCount];
    		RoundItem roundItems[] = new RoundItem[roundCount];
    				
        	// This reuses the shared cursor, so it cancels any walk a caller had in progress.
        	newEnumeration();

            // Get all of the rounds and fill in their course details
            while(hasNextRound() == true) {
            	roundRecord = nextRound();
    			PlayerScores scores = roundRecord.playerScores[0];
    			int roundScore = 0;
    			
    			for(int holeIndex = 0; holeIndex < 18; holeIndex++) {
    				roundScore += scores.getHoleScores(holeIndex);
    			}

    			// One course lookup per round; the same course is fetched again for each round
    			// that refers to it.
    			courseRecord = database.courses.getCourseById(roundRecord.getCourseId());
    				
    			roundRecord.setCourseName(courseRecord.getName());
    			roundRecord.setCourseCity(courseRecord.getCity());
    			roundRecord.setCourseState(courseRecord.getState());
    			roundRecord.setCourseGPSId(courseRecord.getGpsId());
                
            	if(roundList == null) {
            		roundList = new ArrayList<RoundRecord>();
            	}
            	roundList.add(roundRecord);
            	
            	recIndex2++;
            }
    	}       
    	return(roundList);
	}
    
	// Returns the number of round records in the database
	public int getNumberOfRounds()
	{
		// Reports 0 if the RecordStore call throws, which also makes getRoundList return null.
		int numRecords = 0;
        try {
        	numRecords = roundsRecordStore.getNumRecords();
        } catch(Exception e) {}

        return numRecords;
	}
    
	// Load the specified record
	public void loadRecord(RoundRecord roundRecord) 
	{
		// Layout: round id long, dirty and deleted flags, course id, start and end times as longs,
		// started-from and options bytes, notes id long, then five player slots, then the games.
		// With no games the record is 44 + 5 × 822 + 1 = 4155 bytes, each player slot being 12
		// header bytes plus 18 holes of 45 bytes: three bytes, an event short, and ten shots of
		// two shorts.
		try {
			int index;
			int index2;
			// getRecord throws for an unknown or deleted id; the catch then leaves roundRecord as
			// it was apart from its dbId.
			byte[] data = roundsRecordStore.getRecord(roundRecord.getDbId());
			ByteArrayInputStream bin = new ByteArrayInputStream(data);
			DataInputStream din = new DataInputStream(bin);
			
			roundRecord.setRoundId(din.readLong());
			roundRecord.setDirty(din.readBoolean());
			roundRecord.setDeleted(din.readBoolean());
			roundRecord.setCourseId(din.readLong());
			roundRecord.setStartTime(din.readLong());
			roundRecord.setEndTime(din.readLong());
			roundRecord.setStartedFrom(din.readByte());
			roundRecord.setOptionsMask(din.readByte());
			roundRecord.setNotesId(din.readLong());
			
			// All five player slots are read, used or not, so playerScores must hold five non-null
			// entries whose hole and shot arrays have at least 18 places.
			for(index = 0; index < 5; index++) {
				roundRecord.playerScores[index].setPlayerId(din.readLong());
				roundRecord.playerScores[index].setTrackPutts(din.readBoolean());
				roundRecord.playerScores[index].setHandicap(din.readByte());
				roundRecord.playerScores[index].setTees(din.readByte());
				roundRecord.playerScores[index].setRoundOptions(din.readByte());
				
				for(index2 = 0; index2 < 18; index2++) {
					roundRecord.playerScores[index].setHoleScores(index2, din.readByte());
					roundRecord.playerScores[index].setHolePutts(index2, din.readByte());
					roundRecord.playerScores[index].setHolePenalties(index2, din.readByte());
					roundRecord.playerScores[index].setHoleEvents(index2, din.readShort());
					
					// Ten shot slots per hole, each a length short followed by an info short, in
					// this fixed order.
					roundRecord.playerScores[index].drive[index2].setLength(din.readShort());
					roundRecord.playerScores[index].drive[index2].setShotInfo(din.readShort());
					roundRecord.playerScores[index].fairway1[index2].setLength(din.readShort());
					roundRecord.playerScores[index].fairway1[index2].setShotInfo(din.readShort());
					roundRecord.playerScores[index].fairway2[index2].setLength(din.readShort());
					roundRecord.playerScores[index].fairway2[index2].setShotInfo(din.readShort());
					roundRecord.playerScores[index].fairway3[index2].setLength(din.readShort());
					roundRecord.playerScores[index].fairway3[index2].setShotInfo(din.readShort());
					roundRecord.playerScores[index].approach1[index2].setLength(din.readShort());
					roundRecord.playerScores[index].approach1[index2].setShotInfo(din.readShort());
					roundRecord.playerScores[index].approach2[index2].setLength(din.readShort());
					roundRecord.playerScores[index].approach2[index2].setShotInfo(din.readShort());
					roundRecord.playerScores[index].chip1[index2].setLength(din.readShort());
					roundRecord.playerScores[index].chip1[index2].setShotInfo(din.readShort());
					roundRecord.playerScores[index].chip2[index2].setLength(din.readShort());
					roundRecord.playerScores[index].chip2[index2].setShotInfo(din.readShort());
					roundRecord.playerScores[index].putt1[index2].setLength(din.readShort());
					roundRecord.playerScores[index].putt1[index2].setShotInfo(din.readShort());
					roundRecord.playerScores[index].putt2[index2].setLength(din.readShort());
					roundRecord.playerScores[index].putt2[index2].setShotInfo(din.readShort());
				}
			}

			// The count occupies one signed byte, so it reads back unchanged only for values 0 to
			// 127.
			roundRecord.setGameCount(din.readByte());
			
			// The games array is replaced by one sized to the stored count, so games from a
			// previously loaded record are dropped.
			roundRecord.games = new GameRecord[roundRecord.getGameCount()];
			
			for(index = 0; index < roundRecord.getGameCount(); index++) {
				roundRecord.games[index] = new GameRecord();
				
				// Each game takes 68 bytes plus the UTF-8 length of its custom name: id, five
				// player and handicap byte pairs, mask and dollars ints, three bytes, 18 data
				// shorts, four option shorts, and the name's two-byte length prefix.
				roundRecord.games[index].setId(din.readByte());

				for(index2 = 0; index2 < 5; index2++) {
					roundRecord.games[index].setPlayer(index2, din.readByte());
					roundRecord.games[index].setHandicap(index2, din.readByte());
				}
				
				roundRecord.games[index].setMask(din.readInt());
				roundRecord.games[index].setDollars(din.readInt());
				roundRecord.games[index].setCents(din.readByte());
				roundRecord.games[index].setStart(din.readByte());
				roundRecord.games[index].setEnd(din.readByte());

				for(index2 = 0; index2 < 18; index2++) {
					roundRecord.games[index].data[index2] = din.readShort();
				}
				
				for(index2 = 0; index2 < 4; index2++) {
					roundRecord.games[index].options[index2] = din.readShort();
				}
				
				roundRecord.games[index].setCustomName(din.readUTF());
			}	
			
		} catch (Exception e) {
			// A truncated record stops at the failing field; fields before it hold the new values
			// and later ones keep their previous contents.
			e.printStackTrace();
		}	
	}

	// Save the specified record to the RecordStore
	public void saveRecord(RoundRecord roundRecord)
	{
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        
        try {
        	// dbId 0 marks a record never stored. A new round keeps a round id it already has and
        	// takes one from database.getNextUniqueId only when its round id is 0; an already
        	// stored record never gets a new id here.
        	if(roundRecord.getDbId() == 0) {
        		// We are saving a new round, so see if we need to allocate a unique id
        		// for identifying this round if it does not already have one.
	            if(roundRecord.getRoundId() == 0) {
	            	roundRecord.setRoundId(database.getNextUniqueId());
	            }
        	}
        	
			// Field order and widths must match loadRecord exactly; changing one without the other
			// makes stored rounds decode into the wrong fields.
			dout.writeLong(roundRecord.getRoundId());
			dout.writeBoolean(roundRecord.getDirty());
			dout.writeBoolean(roundRecord.getDeleted());
			dout.writeLong(roundRecord.getCourseId());
			dout.writeLong(roundRecord.getStartTime());
			dout.writeLong(roundRecord.getEndTime());
			dout.writeByte(roundRecord.getStartedFrom());
			dout.writeByte(roundRecord.getOptionsMask());
			dout.writeLong(roundRecord.getNotesId());
			
			for(int index = 0; index < 5; index++) {
				// All five slots are written even when fewer players took part, so every round has
				// the same fixed part.
				dout.writeLong(roundRecord.playerScores[index].getPlayerId());
				dout.writeBoolean(roundRecord.playerScores[index].getTrackPutts());
				dout.writeByte(roundRecord.playerScores[index].getHandicap());
				dout.writeByte(roundRecord.playerScores[index].getTees());
				dout.writeByte(roundRecord.playerScores[index].getRoundOptions());
				
				for(int index2 = 0; index2 < 18; index2++) {
					// writeByte keeps only the low eight bits, so hole scores, putts and penalties
					// read back unchanged only within -128 to 127.
					dout.writeByte(roundRecord.playerScores[index].getHoleScores(index2));
					dout.writeByte(roundRecord.playerScores[index].getHolePutts(index2));
					dout.writeByte(roundRecord.playerScores[index].getHolePenalties(index2));
					dout.writeShort(roundRecord.playerScores[index].getHoleEvents(index2));
					
					dout.writeShort(roundRecord.playerScores[index].drive[index2].getLength());
					dout.writeShort(roundRecord.playerScores[index].drive[index2].getShotInfo());
					dout.writeShort(roundRecord.playerScores[index].fairway1[index2].getLength());
					dout.writeShort(roundRecord.playerScores[index].fairway1[index2].getShotInfo());
					dout.writeShort(roundRecord.playerScores[index].fairway2[index2].getLength());
					dout.writeShort(roundRecord.playerScores[index].fairway2[index2].getShotInfo());
					dout.writeShort(roundRecord.playerScores[index].fairway3[index2].getLength());
					dout.writeShort(roundRecord.playerScores[index].fairway3[index2].getShotInfo());
					dout.writeShort(roundRecord.playerScores[index].approach1[index2].getLength());
					dout.writeShort(roundRecord.playerScores[index].approach1[index2].getShotInfo());
					dout.writeShort(roundRecord.playerScores[index].approach2[index2].getLength());
					dout.writeShort(roundRecord.playerScores[index].approach2[index2].getShotInfo());
					dout.writeShort(roundRecord.playerScores[index].chip1[index2].getLength());
					dout.writeShort(roundRecord.playerScores[index].chip1[index2].getShotInfo());
					dout.writeShort(roundRecord.playerScores[index].chip2[index2].getLength());
					dout.writeShort(roundRecord.playerScores[index].chip2[index2].getShotInfo());
					dout.writeShort(roundRecord.playerScores[index].putt1[index2].getLength());
					dout.writeShort(roundRecord.playerScores[index].putt1[index2].getShotInfo());
					dout.writeShort(roundRecord.playerScores[index].putt2[index2].getLength());
					dout.writeShort(roundRecord.playerScores[index].putt2[index2].getShotInfo());
				}				
			}	

			// Written as one byte, as loadRecord expects; games must have at least getGameCount
			// entries.
			dout.writeByte(roundRecord.getGameCount());
			
			for(int index = 0; index < roundRecord.getGameCount(); index++) {
				
				GameRecord gameRecord = roundRecord.games[index];
				
				dout.writeByte(gameRecord.getId());
				
				for(int index2 = 0; index2 < 5; index2++) {
					dout.writeByte(gameRecord.getPlayer(index2));
					dout.writeByte(gameRecord.getHandicap(index2));
				}
				
				dout.writeInt(gameRecord.getMask());
				dout.writeInt(gameRecord.getDollars());
				dout.writeByte(gameRecord.getCents());
				dout.writeByte(gameRecord.getStart());
				dout.writeByte(gameRecord.getEnd());

				for(int index2 = 0; index2 < 18; index2++) {
					dout.writeShort(gameRecord.data[index2]);
				}
				
				for(int index2 = 0; index2 < 4; index2++) {
					dout.writeShort(gameRecord.options[index2]);
				}
				
				String customName = gameRecord.getCustomName();
				
				// A null name is stored as an empty string, so it loads back as "" rather than
				// null. For one game with an empty name the whole record is 4155 + 68 = 4223
				// bytes.
				if(customName == null) {
					dout.writeUTF("");
				} else {
					dout.writeUTF(customName);
				}
			}
      
            byte[] data = bout.toByteArray();
            int size = data.length;

            // A new record gets its id from addRecord and keeps it in the RoundRecord, so saving
            // the same object again goes through setRecord and replaces it instead of adding a
            // duplicate.
            if (roundRecord.getDbId() == 0) {
                // add the data as a new record
            	int dbId = roundsRecordStore.addRecord(data, 0, data.length);
            	roundRecord.setDbId(dbId);
            } else {
                // replace the data in this RecordStore item
            	roundsRecordStore.setRecord(roundRecord.getDbId(), data, 0, data.length);
            }
        } catch (Exception e) { 
           // Any failure, including a full store, is only printed; the caller gets no signal, and
           // a new round keeps dbId 0.
           e.printStackTrace();
        }
	}

	// Delete an entry from the Record Store
	public void deleteRecord(int dbId)
	{
        try {
			// Failures such as an unknown or already deleted id are ignored without any message.
			roundsRecordStore.deleteRecord(dbId);
		} catch (RecordStoreException e) { }
	}
}
