/*
 * Holds a points value as the fraction n/d and formats it with one decimal place, truncating
 * instead of rounding.
 */
package com.tellania.games;

public class GamePoints {
	public int n;
	public int d;
	public final static boolean SHOW_PLUS = true;
	public final static boolean HIDE_PLUS = false;

	public GamePoints(int n, int d) {
		this.d = d;
		this.n = n;
	}

	public GamePoints() {
		this(0, 1);
	}

	public String format(boolean forceSign, String defaultString) {
		StringBuffer result = new StringBuffer();
		// value in tenths, shown with one decimal place
		int nn = n * 10 / d;
		// For example, n = 7 and d = 4 give nn = 17, shown as 1.7, because the exact 1.75 is
		// truncated.
		int i = nn % 10;
		// Any value smaller than a tenth in size truncates to nn = 0 and shows defaultString.
		if ((nn == 0) && (i == 0))
			result.append(defaultString);
		else {
			if (forceSign && nn > 0)
				result.append("+");
			// When the value lies between -1 and 0, the whole part prints as 0 with no sign, so
			// the minus is added here; for example, n = -1 and d = 2 give nn = -5 and "-0.5".
			if (nn < 0 && nn / 10 == 0)
				result.append("-");
			result.append(nn / 10);
			if (i != 0) {
				result.append(".");
				// i takes the sign of nn, so it is negated to print a plain digit after the point.
				if (i < 0)
					result.append(-i);
				else
					result.append(i);
			}
		}
		return result.toString();
	}
}
