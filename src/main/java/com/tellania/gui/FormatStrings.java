/*
 * Converts between display strings and numbers for dates, currency amounts, whole numbers and
 * one-decimal fixed values. Date order, the currency symbol and the decimal separator are read
 * from the database properties on every call. The parsers never throw on bad digits: a failed
 * parse gives 0. Fixed values are ints holding tenths, so stringToFixed and fixedToString act as
 * inverses.
 */
package com.tellania.gui;

import java.util.Calendar;
import java.util.Date;

public class FormatStrings {

	public static String formatDate (long d) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime (new Date (d));

		// Format Date String
		String yearStr = Integer.toString(calendar.get (Calendar.YEAR)).substring (2, 4);
		String dateStr;

		// Format 0 puts the month first, as in "3/4/" plus the year; any other value puts the day
		// first, as in "4/3/" plus the year.
		if (IgolfGlobals.getDatabase().properties.getDateFormat() == 0) {					// USA
			dateStr = ""+( calendar.get (Calendar.MONTH) + 1)+"/"+(calendar.get (Calendar.DAY_OF_MONTH))+"/"+yearStr;
		}
		else {																				// INT
			dateStr = ""+calendar.get (Calendar.DAY_OF_MONTH)+"/"+(calendar.get (Calendar.MONTH) + 1)+"/"+yearStr;
		}

		return dateStr;
	}

	// result is either dollars or cents based on the flag passed in
	public static int convertCurrencyStringToDollarsOrCents (String valueStr, int dollarsOrCents) {
		int result;
		
		if (valueStr.length() < 1) {											// No string given so return 0
			result = 0;
		}
		else {
			String currencySymbol = IgolfGlobals.getDatabase().properties.getCurrencySymbol();
			
			if (valueStr.startsWith (currencySymbol)) {							// Look at this string starting from just after the currency symbol
				valueStr = valueStr.substring (valueStr.indexOf (currencySymbol) + currencySymbol.length());
			}
			
			// A period is tried first, then a comma, so either works as the separator.
			int decimalPosition = valueStr.indexOf ('.');

			if (decimalPosition < 0) {
				decimalPosition = valueStr.indexOf (',');
			}
			
			if (decimalPosition < 0) {												// No decimal position found so check for string with dollars only ex: "5"
				int rv=0;

				try {
					rv = Integer.parseInt(valueStr);
				}
				catch (Exception e) {
				}

				if (dollarsOrCents != 0) {
					result = rv;
				}
				else {
					result = 0;
				}
			}
			else {																// Have a decimal position of 0 or more
				int centsVal=0;	
				int dollarsVal=0;
				
				try {															// Try and get cents value
					String centsStr = valueStr.substring (decimalPosition+1);
			
					if (centsStr.length() > 2) {								// More than two numbers to right of decimal, keep only first two
						centsStr = centsStr.substring (0, 2);
					}
					
					centsVal = Integer.parseInt(centsStr);
					
					// Pads a single digit to two, as with "$5.5" and symbol "$": this becomes
					// "5.5", the cents are 50 and the dollars are 5.
					if (centsStr.length() == 1) {								// Just one digit right of decimal so multiply by ten
						centsVal = centsVal * 10;
					}
				}
				catch (Exception e) {
					centsVal = 0;
				}
			
				try {															// Try and get dollars value
					String dollarsSt = valueStr.substring (0, decimalPosition);
					dollarsVal = Integer.parseInt(dollarsSt);			
				}
				catch (Exception e) {
				}
				
				if (dollarsOrCents == 1) {
					result = dollarsVal;
				}
				else {
					result = centsVal;
				}
			}
		}

		return result;
	}



 /**
  * Drops everything from the first separator, so "7.9" gives 7. A separator at position 0 is not
  * cut, so ".5" fails to parse and gives 0.
  */
 public static int stringToInt (String string) {
  int    value = 0;
  int    decpt = string.indexOf ('.');
	
  if (decpt < 0) {
	decpt = string.indexOf (IgolfGlobals.getDatabase().properties.getDecimalPointSymbol());
  }
	
  if (decpt > 0) {
	string = string.substring (0, decpt);
  }
	
  if (string.length () != 0) {
	try {
	  value = Integer.parseInt (string);
	}
	catch (Exception e) {
	}
  }
  
  return value;
 }


 /**
  * Returns tenths and reads only one fraction digit, so "-12.34" gives sign -1, i 12 and f 3,
  * which makes -123. A parse failure zeroes both parts, and null or "" gives 0.
  */
 public static int stringToFixed (String string) {
  int    value = 0;
  int    sign, i, f;
  
  if ( string != null && string.length () != 0) {
  	f = sign = 0;

  	try {
	    if ( string.startsWith ("-")) {
		  sign = -1;
		  string = string.substring (1);
	    }
	    else {
		  sign = 1;
	    }

	    i = string.indexOf ('.');

	    if (i < 0) {
		    i = string.indexOf (IgolfGlobals.getDatabase().properties.getDecimalPointSymbol());
	    }

	    if (i < 0) {
		  i = Integer.parseInt (string);
	    }
	    else {
		    f = Integer.parseInt (string.substring (i+1, i+2));
		    i = Integer.parseInt (string.substring (0, i));
	    }
	  }
  	catch (Exception e) {
	  i = f = 0;
  	}

  	value = sign * ((i*10) + f);
  }

  return (value);
 }


 public static String fixedToString (int value, int maxLength) {
  int           i, f;
  StringBuffer  sb = new StringBuffer ();

  // Negates first so that / and % work on a positive value; -123 becomes "-12" plus the separator
  // plus "3".
  if ( value < 0) {
	sb.append ("-");
	value = -value;
  }

  if ( value != 0) {
	i = value / 10;
	f = value % 10;
  }
  else {
	i = f = 0;
  }
  
  sb.append (i);
  sb.append (IgolfGlobals.getDatabase().properties.getDecimalPointSymbol());
  sb.append (f);
  
  String string = sb.toString ();
  
  // Truncation cuts from the right, so digits or the fraction can be lost when maxLength is
  // positive and too small.
  if (maxLength > 0 && string.length () > maxLength) {
	string = string.substring (0, maxLength);
  }

  return (string);
 }


 public static String intToString (int value, int maxLength) {
  String string = "0";

  if (value == 0) {
  	string = "0";
  }
  else {
	try {
	  string = Integer.toString (value);
	}
	catch (Exception e) {
	}
  }
  
  // For example, 12345 with a maxLength of 3 gives "123"; a maxLength of 0 or less leaves the
  // string whole.
  if (maxLength > 0 && string.length () > maxLength) {
	string = string.substring (0, maxLength);
  }
  
  return (string);
 }
}
