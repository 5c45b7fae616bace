/*
 * Keeps application settings. Some are plain fields. Others sit in two 20-slot arrays, one of ints
 * and one of Strings, addressed by the offset constants, and the named accessors such as
 * getWidthAdj or setKeymap just wrap getOption/setOption and getStringOption/setStringOption. The
 * trial state is derived from installedDate and the current time, not stored.
 */
package com.tellania.data;

import java.util.Date;

public class PropertiesRecord
{
	// These are offsets for the option array.
	//
	public static final int OPTION_WIDTH_ADJ		= 0;
	public static final int OPTION_HEIGHT_ADJ		= 1;
	public static final int OPTION_ESCTYPE			= 2;
	public static final int OPTION_RESUME_ROUNDID	= 3;
	public static final int OPTION_CONNECTION_TYPE	= 4;
	public static final int OPTION_SEARCH_STATE_COUNTRY	= 5;
	public static final int OPTION_TRIAL_ROUND_COUNT	= 6;
	public static final int OPTION_SYNC_SUCCESSFUL	= 7;

	/**
	 * These offsets index stringOptions, not options, so sharing the numbers 0-3 with the int
	 * offsets above causes no collision.
	 */
	public static final int STRINGOPTION_KEYMAP					= 0;
	public static final int STRINGOPTION_SEARCH_NAME			= 1;
	public static final int STRINGOPTION_SEARCH_CITY			= 2;
	public static final int STRINGOPTION_MEMBERNUMBER			= 3;

	/**
	 * Milliseconds since the epoch. It stays 0 until setInstalledDate is called, and the trial
	 * expiry is measured from it.
	 */
	private long installedDate;
	private String email			= "";
	private String password			= "";
	private String registrationKey	= "";

	/**
	 * Twenty slots, of which offsets 0-7 are named above. An index outside 0-19 throws
	 * ArrayIndexOutOfBoundsException, since getOption and setOption do no checking of their own.
	 */
	private int[] options		= new int[20];
	private String[] stringOptions = new String[20];

	private short lengthIn;
	private short dateFormat;
	private short ringedScoreValue;
	private String currencySymbol;
	private String decimalPointSymbol;
	private boolean bShowRunningTotals;
	private boolean bStablefordScoring;

	public PropertiesRecord()
	{
		// String options start as empty strings rather than null, so callers reading an option
		// that was never set get "".
		for(int i=0; i<20; i++) {
			stringOptions[i] = "";
		}

		lengthIn = 0;
		dateFormat = 0;
		ringedScoreValue = 0;
		currencySymbol = "$";
		decimalPointSymbol = ".";
		bShowRunningTotals = true;
		bStablefordScoring = false;
	}

	public void setRingedScoreValue(short s) { this.ringedScoreValue = s; }
	public short getRingedScoreValue() { return this.ringedScoreValue; }

	public void setLengthIn(short s) { this.lengthIn = s; }
	public short getLengthIn() { return this.lengthIn; }

	public void setDateFormat(short s) { this.dateFormat = s; }
	public short getDateFormat() { return this.dateFormat; }

	public void setCurrencySymbol(String s) { this.currencySymbol = s; }
	public String getCurrencySymbol() { return this.currencySymbol; }

	public void setDecimalPointSymbol(String s) { }
	public String getDecimalPointSymbol() { return this.decimalPointSymbol; }

	public void setShowRunningTotals(boolean b) { this.bShowRunningTotals = b; }
	public boolean getShowRunningTotals() { return this.bShowRunningTotals; }

	public void setStablefordScoring(boolean b) { this.bStablefordScoring = b; }
	public boolean getStablefordScoring() { return this.bStablefordScoring; }

	public void setEmail(String s) { email = s; }
	public String getEmail() 	{ return email; }

	public void setPassword(String s) { this.password = s; }
	public String getPassword()	{ return this.password; }

	public void setRegistrationKey(String s) { this.registrationKey = s; }
	public String getRegistrationKey()	{ return this.registrationKey; }

	public void setInstalledDate(long l) { this.installedDate = l; }
	public long getInstalledDate()	{ return this.installedDate; }

	// The trial is valid for 14 days after installation.
	//
	public long getTrialExpirationDate()
	{
		// Converts days to milliseconds: 14 * 86,400,000 = 1,209,600,000, added to installedDate.
		long	numDays = 14;
		numDays *= (1000L * 60 * 60 * 24);
		return installedDate + numDays;
	}

	public boolean getTrialHasExpired()
	{
		boolean rv = false;
		Date currentDate = new Date();
		// The comparison is strict, so at exactly the expiry millisecond the trial still counts as
		// valid.
		if(currentDate.getTime() > getTrialExpirationDate())
		{
			rv = true;
		}
		return rv;
	}

	public int getWidthAdj()
	{
		return getOption(OPTION_WIDTH_ADJ);
	}

	public void setWidthAdj(int value)
	{
		setOption(OPTION_WIDTH_ADJ, value);
	}

	public int getHeightAdj()
	{
		return getOption(OPTION_HEIGHT_ADJ);
	}

	public void setHeightAdj(int value)
	{
		setOption(OPTION_HEIGHT_ADJ, value);
	}

	public int getResumeRoundId()
	{
		return getOption(OPTION_RESUME_ROUNDID);
	}

	public void setResumeRoundId(int roundId)
	{
		setOption(OPTION_RESUME_ROUNDID, roundId);
	}

	public int getConnectionType()
	{
		return getOption(OPTION_CONNECTION_TYPE);
	}

	public void setConnectionType(int value)
	{
		setOption(OPTION_CONNECTION_TYPE, value);
	}

	public int getTrialRoundCount()
	{
		return getOption(OPTION_TRIAL_ROUND_COUNT);
	}

	public void setTrialRoundCount(int value)
	{
		setOption(OPTION_TRIAL_ROUND_COUNT, value);
	}

	public boolean haveSuccessfulSync()
	{
		// Any stored value of 1 or more counts as a successful sync. setSuccessfulSync only ever
		// writes 1 or 0.
		int complete = getOption(OPTION_SYNC_SUCCESSFUL);
		return (complete >= 1 ? true : false);
	}

	public void setSuccessfulSync(boolean complete)
	{
		setOption(OPTION_SYNC_SUCCESSFUL, (complete ? 1 : 0));
	}

	public String getKeymap()
	{
		return getStringOption(STRINGOPTION_KEYMAP);
	}

	public void setKeymap(String value)
	{
		setStringOption(STRINGOPTION_KEYMAP, value);
	}

	public void setOption(int index, int value)
	{
		// Values are stored as given, with no range check on the value itself.
		this.options[index] = value;
	}

	public int getOption(int index)
	{
		return this.options[index];
	}

	public void setStringOption(int index, String value)
	{
		this.stringOptions[index] = value;
	}

	public String getStringOption(int index)
	{
		return this.stringOptions[index];
	}
}
