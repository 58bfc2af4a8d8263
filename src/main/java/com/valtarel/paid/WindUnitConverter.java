/*
 * Converts wind speeds given in knots into Beaufort, mph, km/h or m/s, names those units, and
 * turns a bearing into a 16-point compass label. One set of methods picks the target unit by
 * comparing a string with localized resource strings read through SailGribApp's context. The Int
 * set picks it by index: 0 Beaufort, 1 knots, 2 mph, 3 km/h, 4 m/s. Knots and unmatched units
 * leave the speed unchanged.
 */
package com.valtarel.paid;

import android.content.Context;

public class WindUnitConverter 
{


	/**
	 * Integer arithmetic truncates at each step, so Beaufort starts from whole m/s: 20 kts gives
	 * 37040/3600 = 10, 10/0.836 = 11.96, raised to 0.6666 about 5.23, rounded to force 5, capped
	 * at 12.
	 */
	public static int ConvertWindSpeed(int iValue, String szValue) {
		Context ctx = SailGribApp.getAppContext();
		//Wind speed.
		if (!szValue.equals(ctx.getString(R.string.szSpeedValuesKts))) {
			// Conversion from Knots
			if (szValue.equals(ctx.getString(R.string.szSpeedValuesBeaufort))) {
				// Using Admiralty formula V = 0.836*(B^1.5) m/s
				iValue = (int) Math.min(12, Math.round(Math.pow(((iValue * 1852) / 3600) / 0.836, 0.6666)));
			}
			else if (szValue.equals(ctx.getString(R.string.szSpeedValuesMPH))) {
				// e.g. 20 kts: 37040/1609.344 = 23.02, truncated to 23 mph.
				iValue = (int) ((iValue * 1852) / 1609.344);
			}
			else if (szValue.equals(ctx.getString(R.string.szSpeedValuesKmh))) {
				iValue = (int) (iValue * 1.852);
			}
			else if (szValue.equals(ctx.getString(R.string.szSpeedValuesMs))) { 
				iValue = (iValue * 1852) / 3600;
			}
		}
		return iValue; 
	}

	public static double ConvertWindSpeed(double dValue, String szValue) { 
		Context ctx = SailGribApp.getAppContext();
				//Wind speed.
		if (!szValue.equals(ctx.getString(R.string.szSpeedValuesKts))) { 	// Conversion from Knots
			if (szValue.equals(ctx.getString(R.string.szSpeedValuesBeaufort))) { 	// Using Admiralty formula V = 0.836*(B^1.5) m/s
				// Same Beaufort formula without truncation: 20 kts gives 10.29 m/s, then about
				// 5.33, rounded to 5.0.
				dValue = Math.min(12, Math.round(Math.pow(((dValue * 1852) / 3600) / 0.836, 0.6666)));
			}
			else if (szValue.equals(ctx.getString(R.string.szSpeedValuesMPH))) {
				dValue = (dValue * 1852) / 1609.344;
			}
			else if (szValue.equals(ctx.getString(R.string.szSpeedValuesKmh))) { 
				dValue = dValue * 1.852;
			}
			else if (szValue.equals(ctx.getString(R.string.szSpeedValuesMs))) { 
				dValue = (dValue * 1852) / 3600;
			} 
		}		return dValue;
	}

	/**
	 * Returns the unit's short name padded with a space on each side, or an empty string when
	 * szValue matches none of the five resource strings.
	 */
	public static String ConvertWindSpeedUnit(String szValue) {
		String szValueToReturn = "";
		Context ctx = SailGribApp.getAppContext(); 
		if (szValue.equals(ctx.getString(R.string.szSpeedValuesKts))) {
			szValueToReturn = " kts "; 
		} 
		else if (szValue.equals(ctx.getString(R.string.szSpeedValuesBeaufort))) {
			szValueToReturn =  " Bft "; 
		} 
		else if (szValue.equals(ctx.getString(R.string.szSpeedValuesMPH))) {
			szValueToReturn =  " mph "; 
		} 
		else if (szValue.equals(ctx.getString(R.string.szSpeedValuesKmh))) {
			szValueToReturn =  " km/h "; 
		} 
		else if (szValue.equals(ctx.getString(R.string.szSpeedValuesMs))) {
			szValueToReturn =  " m/s "; 
		}
		return szValueToReturn; 
	}
	//////////////////////////////////////////////////////
	// values provided as INT instead of using Resources
	public static int ConvertWindSpeedInt(int iValue, int index) {
		//Wind speed.
		switch(index) {
		case 0: 
			// Index 0 is Beaufort, computed as in ConvertWindSpeed with the same integer
			// truncation and cap at 12.
			iValue = (int) Math.min(12, Math.round(Math.pow(((iValue * 1852) / 3600) / 0.836, 0.6666)));
			break; 		
		case 2: 
			iValue = (int) ((iValue * 1852) / 1609.344); 
			break; 
		case 3: 
			iValue = (int) (iValue * 1.852); 
			break;
		case 4: 
			iValue = (iValue * 1852) / 3600; 
			break; 
		// Index 1 (knots) and any index outside 0 to 4 return the value unchanged.
		case 1: //kts
		default: 
			break; 
		} 
		return iValue;
	}

	public static double ConvertWindSpeedInt(double dValue, int index) { 
		//Wind speed.
		switch(index) {
		case 0: 
			dValue = Math.min(12, Math.round(Math.pow(((dValue * 1852) / 3600) / 0.836, 0.6666)));
			break; 		
		case 2: 
			dValue = (dValue * 1852) / 1609.344; 
			break; 
		case 3: 
			dValue = dValue * 1.852; 
			break;
		case 4: 
			dValue = (dValue * 1852) / 3600; 
			break; 
		case 1: //kts 
		default: 
			break; 
		} 
		return dValue; 
	}

	/**
	 * Only index 0 yields a label; any other index returns an empty string.
	 */
	public static String ConvertWindDirectionInt(int dValue, int index) {
		String szValueToReturn = "";
		Context ctx = SailGribApp.getAppContext(); 
		if (index == 0) {
			// Sixteen sectors of about 22.5 degrees, each including its upper bound; N wraps round
			// zero as above 348 or at most 11, and 200 gives SSW. Values outside 0 to 360 still
			// match: 400 and -5 both give N.
			if (dValue > 348 || dValue <= 11) {
				szValueToReturn = "N"; 
			} else if((dValue > 11) && (dValue <= 33)) { 
				szValueToReturn = "NNE"; 
			} else if((dValue > 33) && (dValue <= 56)) { 
				szValueToReturn = "NE"; 
			} else if((dValue > 56) && (dValue <= 78)) { 
				szValueToReturn = "ENE"; 
			} else if((dValue > 78) && (dValue <= 101)) { 
				szValueToReturn = "E";
			} else if((dValue > 101) && (dValue <= 123)) { 
				szValueToReturn = "ESE";
			} else if((dValue > 123) && (dValue <= 146)) { 
				szValueToReturn = "SE";
			} else if((dValue > 146) && (dValue <= 168)) { 
				szValueToReturn = "SSE";
			} else if((dValue > 168) && (dValue <= 191)) { 
				szValueToReturn = "S";
			} else if((dValue > 191) && (dValue <= 213)) { 
				szValueToReturn = "SSW";
			} else if((dValue > 213) && (dValue <= 236)) { 
				szValueToReturn = "SW";
			} else if((dValue > 236) && (dValue <= 258)) { 
				szValueToReturn = "WSW";
			} else if((dValue > 258) && (dValue <= 281)) { 
				szValueToReturn = "W";
			} else if((dValue > 281) && (dValue <= 303)) { 
				szValueToReturn = "WNW";
			} else if((dValue > 303) && (dValue <= 326)) { 
				szValueToReturn = "NW";
			} else if((dValue > 326) && (dValue <= 348)) { 
				szValueToReturn = "NNW";
			}
		}		
		return szValueToReturn; 
	}


	/**
	 * Same index scheme as ConvertWindSpeedInt; indexes outside 0 to 4 give an empty string.
	 */
	public static String ConvertWindSpeedUnitInt(int index) {
		String szValueToReturn = "";
		switch(index) {
		case 0: szValueToReturn =  " Bft "; break; 		
		case 1: szValueToReturn =  " kts "; break; 
		case 2: szValueToReturn =  " mph ";	break; 
		case 3: szValueToReturn =  " km/h "; break; 
		case 4: szValueToReturn =  " m/s "; break; 
		default: break;
		}
		return szValueToReturn; 
	}

}
