/*
 * Stores one axis of a position as whole degrees, whole minutes, ten-thousandths of a minute and a
 * type that gives the hemisphere or marks the value unrecorded. It converts that to a 6-byte
 * stream record, a display string, signed decimal degrees, a fixed-width digit string and a Real
 * in radians. toPaddedString is also used by GpsCoord for its own digit fields.
 */
package com.tellania.gps;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import ral.Real;

public class GpsValue
{
	public static final byte TYPE_UNRECORDED  = 0;
	public static final byte TYPE_LAT_NORTH = 1;
	public static final byte TYPE_LAT_SOUTH = 2;
	public static final byte TYPE_LON_EAST = 3;
	public static final byte TYPE_LON_WEST = 4;

	public static final GpsValue UNRECORDED = new GpsValue(0, 0, 0, (byte)0);

	private static final String ZEROS = "00000000";
	private static final String COMPASS = "NSEW";

	private short degrees;
	private byte minutes;
	/**
	 * Ten-thousandths of a minute, so 4940 means 0.4940 of a minute.
	 */
	private short fraction;
	private byte type;

	public GpsValue(int deg, int min, int frac, byte t)
	{
		degrees = (short)deg;
		minutes = (byte)min;
		fraction = (short)frac;
		type = t;
	}

	/**
	 * Expects a non-negative value with the hemisphere in t; 12.5 gives 12 degrees, 30 minutes,
	 * fraction 0. Casts truncate, so float error can lose one unit of fraction.
	 */
	public GpsValue(double value, byte t)
	{
		degrees = (short)value;
		double min = (value-degrees)*60.0;
		double frac = (min-(int)min)*10000.0;
		minutes = (byte)min;
		fraction = (short)frac;
		type = t;
	}

	public GpsValue(DataInputStream dis) throws IOException
	{
		degrees = dis.readShort();
		minutes = dis.readByte();
		fraction = dis.readShort();
		type = dis.readByte();
	}

	public void store(DataOutputStream dos) throws IOException
	{
		dos.writeShort(degrees);
		dos.writeByte(minutes);
		dos.writeShort(fraction);
		dos.writeByte(type);
	}

	public byte getType()
	{
		return type;
	}

	/**
	 * Gives "37°46.4940N" for 37, 46, 4940 and TYPE_LAT_NORTH; type 1 to 4 picks one letter of
	 * COMPASS, and an unrecorded value gives an empty string.
	 */
	public String toString()
	{
		StringBuffer coord = new StringBuffer();

		if (type!=TYPE_UNRECORDED)
		{
			coord.append(degrees); coord.append("\u00b0");
			coord.append(toPaddedString(minutes, 2)); coord.append(".");
			coord.append(toPaddedString(fraction, 4));
			coord.append(COMPASS.substring(type-1,type));
		}

		return coord.toString();
	}

	/**
	 * 37, 46, 4940 gives 37 + 46.494 / 60 = 37.7749, negated for south or west; an unrecorded
	 * value returns its degrees unchanged.
	 */
	public double toDecimal()
	{
		double value = degrees;

		if (type!=TYPE_UNRECORDED)
		{
			value += (minutes+((double)fraction)/10000)/60;
			if ((type==TYPE_LAT_SOUTH) || (type==TYPE_LON_WEST))
				value = -value;
		}
		
		return value;
	}

	public StringBuffer dlValue(StringBuffer sbuf)
	{
		sbuf.append(type);
		sbuf.append(toPaddedString(degrees, 3));
		sbuf.append(toPaddedString(minutes, 2));
		sbuf.append(toPaddedString(fraction, 4));

		return sbuf;
	}
	
	/**
	 * Computes (degrees + (minutes + fraction / 10000) / 60) * PI / 180; GpsCoord.distance uses
	 * only differences and a cosine of these values, so the sign needs only to agree between the
	 * two points on each axis.
	 */
	public Real radians()
	{
		Real rad = new Real(fraction);
		rad.div(10000);
		rad.add(minutes);
		rad.div(60);
		rad.add(degrees);
		rad.mul(Real.PI);
		rad.div(180);
		if ((type==GpsValue.TYPE_LAT_SOUTH) || (type==GpsValue.TYPE_LON_EAST))
			rad.neg();
		return rad;		
	}
	
	/**
	 * Left-pads with zeros and never truncates; a negative sign counts toward the length, and len
	 * may exceed the number's length by at most eight, the size of ZEROS.
	 */
	public static String toPaddedString(int value, int len)
	{
		String spacek = ZEROS;
		String str = Integer.toString(value);
		int padding = len - str.length();

		if (padding>0)
			str = new StringBuilder(
					spacek.substring(0, padding)).append(str).toString();
				
		return str;
	}
}
