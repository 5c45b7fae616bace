/*
 * Orders player records for a RecordStore enumeration by player name, ignoring case. It decodes
 * only the leading fields of the layout RsPlayers writes: id long, two flags, scorecard name, then
 * player name.
 */
package com.tellania.storage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordComparator;

public abstract class RsPlayersComparator implements RecordComparator 
{
    public int compare(byte[] rec1, byte[] rec2)
    {
		long playerId1 = 0L;
		long playerId2 = 0L;
		String playerName1 = "";
		String playerName2 = "";

		ByteArrayInputStream bin = new ByteArrayInputStream(rec1);
		DataInputStream din = new DataInputStream(bin);
		try {
			playerId1 = din.readLong();
			din.readBoolean();	// Dirty flag
			din.readBoolean();	// Deleted flag

			din.readUTF(); // Scorecard name
			
			playerName1 = din.readUTF();
			// Uppercasing makes adams and Baker compare as ADAMS before BAKER. If a record is too
			// short to parse, its name stays empty, so it sorts before any named record.
			playerName1 = playerName1.toUpperCase();
		} catch (Exception e) {}
		
		ByteArrayInputStream bin1 = new ByteArrayInputStream(rec2);
		DataInputStream din1 = new DataInputStream(bin1);
		try {
			playerId2 = din1.readLong();
			din1.readBoolean();	// Dirty flag
			din1.readBoolean();	// Deleted flag

			din1.readUTF(); // Scorecard name
			
			playerName2 = din1.readUTF();
			playerName2 = playerName2.toUpperCase();
		} catch (Exception e) {}
		
		int rv = 0;
		int result = playerName1.compareTo(playerName2);
		
		if(result == 0) {
			rv = RecordComparator.EQUIVALENT;
		} else if (result < 0) {
			rv = RecordComparator.PRECEDES;
		} else {
			rv = RecordComparator.FOLLOWS;
		}

	    // When the dummy player (ID 1) is involved, order by id instead of name
		if((playerId1 == 1L) || (playerId2 == 1L)) {
			// An id of 1 on either side overrides the name result, so ids 1 and 57 give PRECEDES
			// whatever the names are.
			if(playerId1 == playerId2) {
				rv = RecordComparator.EQUIVALENT;
			} else if(playerId1 < playerId2) {
				rv = RecordComparator.PRECEDES;
			} else {
				rv = RecordComparator.FOLLOWS;
			}
		}

		return rv;
    }
}
