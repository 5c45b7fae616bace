/*
 * Holds one GPS fix (latitude and longitude as GpsValue objects, plus elevation, satellite count,
 * horizontal dilution of precision and a correction mode) and moves it between three forms: a
 * binary DataOutputStream record, a fixed-width digit string, and an in-memory object. A missing
 * fix is written as the all-unrecorded UNRECORDED constant, and load turns such a record back into
 * null, so null round-trips through storage. distance compares two fixes with a flat-earth
 * approximation built on the Real arithmetic class and returns whole meters or yards;
 * distanceString formats that result for display.
 */
package com.tellania.gps;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import ral.Real;

public class GpsCoord
{
	/**
	 * Correction-mode codes; isWAASCorrected only tests for CM_WAAS, and dlValue/parseDL carry the
	 * mode as a single character.
	 */
	public static final byte CM_NONE = 0;
	public static final byte CM_WAAS = 1;

	/**
	 * Written by the static store in place of a null coordinate; because both of its values have
	 * TYPE_UNRECORDED, load reads the record back as null.
	 */
	public static final GpsCoord UNRECORDED = new GpsCoord(
			GpsValue.UNRECORDED, GpsValue.UNRECORDED, 0, 0, 0, (byte)0);

	private GpsValue latitude;
	private GpsValue longitude;
	private short elevation;
	private byte horzDOP;
	private byte numSatellites;
	private byte correctionMode;

	/**
	 * Narrowing casts wrap silently: an elevation above 32767 or an nsats/hdop above 127 comes
	 * back changed.
	 */
	public GpsCoord(GpsValue lat, GpsValue lon, int elev, int nsats, int hdop, byte cm)
	{
		latitude = lat;
		longitude = lon;
		elevation = (short)elev;
		numSatellites = (byte)nsats;
		horzDOP = (byte)hdop;
		correctionMode = cm;
	}

	/**
	 * The sign of each degree value picks the hemisphere and the GpsValue gets the magnitude, so
	 * -33.5 becomes 33.5 with TYPE_LAT_SOUTH; numSatellites and correctionMode keep their default
	 * 0.
	 */
	public GpsCoord(double lat, double lng, float elev, int hdop)
	{
		if (lat<0.0)
			latitude = new GpsValue(-lat, GpsValue.TYPE_LAT_SOUTH);
		else
			latitude = new GpsValue(lat, GpsValue.TYPE_LAT_NORTH);
		if (lng<0.0)
			longitude = new GpsValue(-lng, GpsValue.TYPE_LON_WEST);
		else
			longitude = new GpsValue(lng, GpsValue.TYPE_LON_EAST);
		elevation = (short)elev;
		horzDOP = (byte)hdop;
	}

	/**
	 * The GpsValue objects are shared, not copied; GpsValue has no setters, so neither coordinate
	 * can change the other through them.
	 */
	public GpsCoord(GpsCoord coord)
	{
		latitude = coord.latitude;
		longitude = coord.longitude;
		elevation = coord.elevation;
		horzDOP = coord.horzDOP;
		numSatellites = coord.numSatellites;
		correctionMode = coord.correctionMode;
	}

	/**
	 * Reads fields in exactly the order store writes them, 16 bytes in all; horzDOP is not part of
	 * the record, so a loaded coordinate always has HDOP 0.
	 */
	private GpsCoord(DataInputStream dis) throws IOException
	{
		latitude = new GpsValue(dis);
		longitude = new GpsValue(dis);
		elevation = dis.readShort();
		numSatellites = dis.readByte();
		correctionMode = dis.readByte();
	}

	public void store(DataOutputStream dos) throws IOException
	{
		latitude.store(dos);
		longitude.store(dos);
		dos.writeShort(elevation);
		dos.writeByte(numSatellites);
		dos.writeByte(correctionMode);
	}

	/**
	 * Returns null, not an object, when either axis was stored as unrecorded.
	 */
	public static GpsCoord load(DataInputStream dis) throws IOException
	{
		GpsCoord coord = new GpsCoord(dis);
		
		if (coord.isRecorded()==false)
			coord = null;
		return coord;
	}

	/**
	 * Appends a 28-character record when each value fits its width: mode (1), satellites (2),
	 * elevation (5), then latitude and longitude at 10 each from GpsValue.dlValue; for example
	 * mode 1, 7 satellites, 120 m gives "10700120" before the two coordinates.
	 */
	public StringBuffer dlValue(StringBuffer sbuf)
	{
		sbuf.append(correctionMode);
		sbuf.append(GpsValue.toPaddedString(numSatellites, 2));
		sbuf.append(GpsValue.toPaddedString(elevation, 5));
		latitude.dlValue(sbuf);
		longitude.dlValue(sbuf);
		return sbuf;
	}

	/**
	 * Reads the fixed-width layout that dlValue writes, moving sidx past each field; a string
	 * shorter than 28 characters or with a non-digit in any field except elevation makes substring
	 * or parseInt throw, and the method then returns null.
	 */
	public static GpsCoord parseDL(String str)
	{
		int sidx = 0;
		GpsCoord coord;
		byte cm;
		int nsats, elev, hdop;
		byte type;
		int deg, min, frac;
		GpsValue lat;
		GpsValue lng;

		try
		{
			cm = Byte.parseByte(str.substring(sidx, sidx+1));
			sidx += 1;
			nsats = Integer.parseInt(str.substring(sidx, sidx+2));
			sidx += 2;
			elev = 0;
			// Elevation failures are tolerated and leave 0: a negative elevation padded by
			// toPaddedString, such as "00-12" for -12, does not parse as an integer.
			try
			{
				elev = Integer.parseInt(str.substring(sidx, sidx+5));
			}
			catch (Exception e)
			{
			}
			sidx += 5;
				
			// The text form has no HDOP field, so every parsed coordinate gets 30.
			hdop = 30;

			type = Byte.parseByte(str.substring(sidx, sidx+1));
			sidx += 1;
			deg = Integer.parseInt(str.substring(sidx, sidx+3));
			sidx += 3;
			min = Integer.parseInt(str.substring(sidx, sidx+2));
			sidx += 2;
			frac = Integer.parseInt(str.substring(sidx, sidx+4));
			sidx += 4;

			lat = new GpsValue(deg, min, frac, type);

			type = Byte.parseByte(str.substring(sidx, sidx+1));
			sidx += 1;
			deg = Integer.parseInt(str.substring(sidx, sidx+3));
			sidx += 3;
			min = Integer.parseInt(str.substring(sidx, sidx+2));
			sidx += 2;
			frac = Integer.parseInt(str.substring(sidx, sidx+4));
			sidx += 4;

			lng = new GpsValue(deg, min, frac, type);

			coord = new GpsCoord(lat, lng, elev, nsats, hdop, cm);
		}
		catch (Exception e)
		{
			coord = null;
		}
		return coord;
	}

	/**
	 * Lets callers store optional coordinates; null is written as UNRECORDED so the record keeps
	 * its fixed size and field order.
	 */
	public static void store(GpsCoord coord, DataOutputStream dos) throws IOException
	{
		if (coord==null)
			coord = UNRECORDED;
		coord.store(dos);
	}

	public String latitudeToString()
	{
		return latitude.toString();
	}
	public String longitudeToString()
	{
		return longitude.toString();
	}

	public double latitudeToDecimal()
	{
		return latitude.toDecimal();
	}

	public double longitudeToDecimal()
	{
		return longitude.toDecimal();
	}

	public void setNumSatellites(int value)
	{
		numSatellites = (byte)value;
	}

	public int getNumSatellites()
	{
		return numSatellites;
	}

	/**
	 * Zero satellites gives an empty string rather than "0".
	 */
	public String numSatellitesToString()
	{
		String value = "";

		if (numSatellites!=0)
			value = Integer.toString(numSatellites);

		return value;
	}

	public int getHorzDOP()
	{
		return horzDOP;
	}

	public void setHorzDOP(int hdop)
	{
		horzDOP = (byte)hdop;
	}

	public boolean isWAASCorrected()
	{
		return (correctionMode==CM_WAAS);
	}

	public void setCorrectionMode(byte value)
	{
		correctionMode = value;
	}

	/**
	 * Both axes must be recorded; one unrecorded axis makes the whole coordinate unrecorded.
	 */
	public boolean isRecorded()
	{
		return (latitude.getType()!=GpsValue.TYPE_UNRECORDED) &&
			(longitude.getType()!=GpsValue.TYPE_UNRECORDED);
	}

	public String distanceString(GpsCoord dest, boolean meters)
	{
		return distanceString(dest, meters, true);
	}
	/**
	 * Empty when either point is missing or unrecorded; with fix3chars a distance over 999 becomes
	 * "???", so the result never exceeds three characters.
	 */
	public String distanceString(GpsCoord dest, boolean meters, boolean fix3chars)
	{
		String distanceStr;

		if ((dest!=null) && dest.isRecorded() && isRecorded())
		{
			int distance = distance(dest, meters);

			if ((distance>999) && fix3chars)
				distanceStr = "???";
			else
				distanceStr = Integer.toString(distance);
		}
		else
			distanceStr = "";
			
		return distanceStr;
	}
	/**
	 * Returns 0 for a null dest but does not check isRecorded, so callers needing that go through
	 * distanceString.
	 */
	public int distance(GpsCoord dest, boolean meters)
	{
		if (dest==null)
			return 0;

		Real r0 = latitude.radians();
		Real r1 = dest.latitude.radians();
		r0.sub(r1);
		Real dy = r0;

		r0 = longitude.radians();
		r0.sub(dest.longitude.radians());
		Real dx = r0;

		// scale the longitude difference by the cosine of the destination latitude
		r1.cos();
		dx.mul(r1);

		// r0 now holds the angular separation in radians, the length of the (dx, dy) vector.
		r0.hypot(dy);
		// 20001600 meters per PI radians is half the earth's circumference, so radians times this
		// over PI gives meters; for 0.0001 rad, 2000.16 / PI is about 636.7, rounded to 637.
		r0.mul(20001600);
		r0.div(Real.PI);

		if (!meters)
		{
			// Multiplying by 10000/9144 converts meters to yards, 0.9144 m per yard; 636.7 m
			// becomes 696 yards.
			r0.mul(10000);
			r0.div(9144);
		}

		r0.round();
		return r0.toInteger();
	}
}
