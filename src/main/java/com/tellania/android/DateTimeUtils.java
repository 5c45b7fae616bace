package com.tellania.android;

import java.util.Date;

// ----------------------------------------------------------------------
// This class encapsulates date and time related routines for use by other
// modules.
// ----------------------------------------------------------------------
public class DateTimeUtils
{
	public static final int SECONDS_PER_MINUTE = 60; 
	public static final int SECONDS_PER_HOUR = SECONDS_PER_MINUTE * 60; 
	public static final int SECONDS_PER_DAY = SECONDS_PER_HOUR * 24;
	/**
	 * One day in milliseconds: 86,400 × 1000 = 86,400,000, which fits in an int.
	 */
	public static final int ONEDAY = (SECONDS_PER_DAY * 1000);
	
	// ---------------------------------------------------------------------
	// This method returns true when the provided time falls on today.
	// ---------------------------------------------------------------------
	public static boolean isToday(long time_ms)
	{
		// Any time at or after today's start counts, including future times, because there is no
		// upper bound.
		return (getTimeIndex(time_ms) == 1);
	}
	
	// ---------------------------------------------------------------------
	// This method returns an integer value indicating which general time
	// period index that the provided time coincides with.  The currently
	// valid time period indices are:
	//  0 - Before yesterday
	//  1 - Today
	//  2 - Yesterday
	// ---------------------------------------------------------------------
	public static int getTimeIndex(long time_ms)
	{
		// Stays 0 for anything earlier than the start of yesterday.
		int timeIndex = 0;
		long seconds_0 = 0;
		// Get the current time.
		long temp_ms = System.currentTimeMillis();
		Date date = new Date(temp_ms);
		// Seconds since local midnight, read with Date getters in the default time zone.
		// Subtracting them from now gives today's start.
		seconds_0 = (date.getHours() * SECONDS_PER_HOUR) +
			        (date.getMinutes() * SECONDS_PER_MINUTE) +
					(date.getSeconds());

		// Calculate the time of today at zero hours.
		long today_ms = temp_ms - (seconds_0 * 1000) - (temp_ms % 1000);
		
		// See if the provided time falls on today or on yesterday.
		if (time_ms >= today_ms)
		{
			timeIndex = 1;
		}
		else if ((time_ms < today_ms) && (time_ms >= new Date(date.getYear(), date.getMonth(), date.getDate() - 1).getTime()))
		{
			timeIndex = 2;
		}
		return timeIndex;
	}
}
