/*
 * Selects player records whose leading long, the player id, equals the id given to the
 * constructor; RsPlayers uses it for lookups by id.
 */
package com.tellania.storage;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordFilter;

public class RsPlayersFilter implements RecordFilter
{
	private long playerId;

	public RsPlayersFilter(int i)
	{
		playerId = i;
	}
	
    public boolean matches(byte[] data) 
    {
		boolean rv = false;
		
		ByteArrayInputStream bin = new ByteArrayInputStream(data);
		DataInputStream din = new DataInputStream(bin);
		
		try {
			// A record shorter than eight bytes throws here and is reported as no match.
			long recordPlayerId = din.readLong();
 
		    if(playerId == recordPlayerId) {
		    	rv = true;	// Matched the desired id
		    } else {
		    	rv = false;
		    }
		} catch (Exception e) {}
		
		return rv;
    }
}
