/*
 * Reads saved rounds from the shared global database and provides a list sorted with the newest
 * start time first, a count of rounds, and deletion by record id. Both reads treat a null list
 * from the database as empty.
 */
package com.tellania.android;

import android.app.ProgressDialog;
import android.os.Handler;

import com.tellania.data.RoundRecord;
import com.tellania.gui.IgolfGlobals;
import com.tellania.storage.Database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RoundUtil
{
	boolean _bMoreFound = false;

	private final Handler _handler = new Handler();

	ArrayList<String> _searchResult 	= null;
	
	boolean _done = false;
	
	private ProgressDialog _progressDlg = null;
	
	private String _errorMsg = null;
	
	public RoundUtil()
	{
	}
	
	public ArrayList<String> getSearchResult()
	{
		return _searchResult;
	}
	
	public String getErrorMsg()
	{
		return _errorMsg;
	}
	
	/**
	 * Returns null when the global database is absent; otherwise it returns a list, possibly
	 * empty, that is already sorted.
	 */
	public ArrayList<RoundRecord> loadRoundList()
	{
		ArrayList<RoundRecord> roundList = null;
		
		Database database = IgolfGlobals.getDatabase();
		if ( database != null )
		{
			roundList = IgolfGlobals.getDatabase().rounds.getRoundList();
			if ( roundList == null )
			{
				roundList = new ArrayList<RoundRecord>();
			}
	
	        // Sort by start time, newest first
			RoundRecordComparableByName cmpCourses = new RoundRecordComparableByName();
			Collections.sort( roundList, cmpCourses );
		}
		
		return roundList;
	}
	
	public static int getRoundCount()
	{
		// A result of -1 signals that no database is available, which keeps it distinct from a
		// count of 0 rounds.
		int result = -1;
		
		Database database = IgolfGlobals.getDatabase();
		if ( database != null )
		{
			ArrayList<RoundRecord> roundList = IgolfGlobals.getDatabase().rounds.getRoundList();
			if ( roundList == null )
			{
				roundList = new ArrayList<RoundRecord>();
			}
			
			result = roundList.size();
		}
	
		return result;
	}
	
	public static void deleteRound( RoundRecord roundRecord )
	{
		// Needs a non-null global database; the round is removed by its database id.
		IgolfGlobals.getDatabase().rounds.deleteRecord( roundRecord.getDbId() );		
	}
	
	/**
	 * Orders rounds by descending start time. With starts of 200 and 100, compare returns -1, so
	 * the 200 round sorts first. Equal starts return 0 and keep their order, since
	 * Collections.sort is stable.
	 */
	public class RoundRecordComparableByName implements Comparator<RoundRecord> 
	{
		public int compare(final RoundRecord lhs, final RoundRecord rhs) 
		{
        	long  lhsStart = lhs.getStartTime();
        	long  rhsStart = rhs.getStartTime(); 
             
        	int result = 0;
        	
        	if ( lhsStart > rhsStart )
        	{
        		result = -1;
        	}
        	else if ( lhsStart == rhsStart )
        	{
        		result = 0;
        	}
        	else
        	{
        		result = 1;
        	}

			return( result );
		}
	}	
}
