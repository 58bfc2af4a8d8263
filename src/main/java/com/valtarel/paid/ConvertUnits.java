/*
 * Static helpers that convert wind speed, boat speed, depth and temperature between units, map
 * weather values to display colours, and produce unit labels and compass point names. The integer
 * wind-speed converters share their unit codes with convertWindSpeedUnitInt (0 Beaufort, 1 knots,
 * 2 mph, 3 km/h, 4 m/s), and code 1 returns the value unchanged, so the input is in knots. The
 * boat-speed label and the spoken-name methods use their own 1 to 4 numbering. Methods that read
 * string resources go through SailGribApp.getAppContext, so the application context must exist
 * before they are called.
 */
package com.valtarel.paid;

import android.content.Context;
import android.graphics.Color;

public class ConvertUnits {
	
	/**
	 * Matches the unit against localized resource strings, so the text passed in must equal the
	 * current translation; the meters string and any unmatched text both return the value
	 * unchanged.
	 */
	public static int ConvertWindSpeed(int myWindSpeed, String windSpeedUnits) {
		
		Context context = SailGribApp.getAppContext();
		if (windSpeedUnits.equals(context.getString(R.string.meters))) {
			
		} else if (windSpeedUnits.equals(context.getString(R.string.beaufort))) {
			// The Beaufort estimate converts to m/s, divides by 0.836 and raises the result to
			// roughly the 2/3 power, capped at force 12.
			myWindSpeed = (int) Math.min(12,
					Math.round(Math.pow(myWindSpeed * 1852 / 3600 / 0.836, 0.6666)));
		} else if (windSpeedUnits.equals(context.getString(R.string.miles))) {
			myWindSpeed = (int) (myWindSpeed * 1852 / 1609.344);
		} else if (windSpeedUnits.equals(context.getString(R.string.kmh))) {
			myWindSpeed = (int) (myWindSpeed * 1.852);
		} else if (windSpeedUnits.equals(context.getString(R.string.mps))) {
			myWindSpeed = myWindSpeed * 1852 / 3600;
		} 

		return myWindSpeed;
	}
	
	/**
	 * Integer arithmetic throughout: for 20 kt, code 3 gives (int) 37.04 = 37, code 2 gives 37040
	 * / 1609.344 = 23.01, so 23, and code 0 gives 37040 / 3600 = 10, then 10 / 0.836 = 11.96,
	 * which raised to the power 0.6666 is about 5.23 and rounds to force 5.
	 */
	public static int convertWindSpeedInt(int myWindSpeed, int windSpeedUnit) {
		
		switch (windSpeedUnit) {
		case 1:
			
			break;

		case 0:			
			myWindSpeed = (int) Math.min(12,
					Math.round(Math.pow(myWindSpeed * 1852 / 3600 / 0.836, 0.6666)));
			break;

		case 2:			
			myWindSpeed = (int) (myWindSpeed * 1852 / 1609.344);
			break;

		case 3:			
			myWindSpeed = (int) (myWindSpeed * 1.852);
			break;

		case 4:
			myWindSpeed = myWindSpeed * 1852 / 3600;			
			
		default:
			break;
		}
		
		return myWindSpeed;
	}
	
	
	/**
	 * Same codes as the int overload, but the arithmetic keeps its fractions; only the Beaufort
	 * branch is truncated to a whole force through the int cast.
	 */
	public static double convertWindSpeedInt(double myWindSpeed, int windSpeedUnit) {
		
		switch (windSpeedUnit) {
		case 1:
			
			break;

		case 0:			
			myWindSpeed = (int) Math.min((double)12,
					Math.round(Math.pow(myWindSpeed * 1852 / 3600 / 0.836, 0.6666)));
			break;

		case 2:			
			myWindSpeed = (myWindSpeed * 1852 / 1609.344);
			break;

		case 3:			
			myWindSpeed = (myWindSpeed * 1.852);
			break;

		case 4:
			myWindSpeed = myWindSpeed * 1852 / 3600;			
			
		default:
			break;
		}
		
		return myWindSpeed;
	}
	
	
	
	/**
	 * Spoken unit names for codes 1 to 4; any other code yields an empty string.
	 */
	public static String convertSpeedUnitTtsInt(int boatSpeedUnit) {
		String boatSpeedUnitTTS = "";
		Context context = SailGribApp.getAppContext();
		switch (boatSpeedUnit) {
		case 1:
			boatSpeedUnitTTS = context.getString(R.string.kilometers_per_hour);
			break;
		case 2:
			boatSpeedUnitTTS = context.getString(R.string.nautical_miles);
			break;
		case 3:
			boatSpeedUnitTTS = context.getString(R.string.miles_per_hour);
			break;
		case 4:
			boatSpeedUnitTTS = context.getString(R.string.meters_per_second);
			break;
		}
		return boatSpeedUnitTTS;
	}
	
	/**
	 * The input is in m/s and is converted to knots, and the 1020/35 coefficient spreads 0 to 35
	 * knots over four 255-step bands. For example, 10 m/s is 19.44 kt, which times 29.14 floors to
	 * 566, putting it in the third band with b = 56.
	 */
	public static int getWindColor (double myWindSpeed) {
		double intensity = 1.0;
		
		double myWindSpeedNorm = myWindSpeed * intensity;
		double windColorCoef = (1020.0 / 35.0); 
		
		myWindSpeedNorm = myWindSpeedNorm * 3600 / 1852; // knots
		
		int alpha = 255; 
		
		// Capped at 1020, so 35 kt or more lands in the last band; negative speeds fall through to
		// black.
		int windColor = (int) Math.min(4*255, Math.floor(myWindSpeedNorm * windColorCoef));

		// a color scale from blue = calm through cyan, green and yellow to red = 35+ knots
		int r = 0, g = 0, b = 0;
		if (windColor >= (0 * 255) && windColor < (1 * 255)) {
			r = 255;
			g = windColor - (0 * 255);
			b = 0;
		} else if (windColor >= (1 * 255) && windColor < (2 * 255)) {
			r = 255 - (windColor - (1 * 255));
			g = 255;
		} else if (windColor >= (2 * 255) && windColor < (3 * 255)) {
			g = 255;
			b = windColor - (2 * 255);
		} else if (windColor >= (3 * 255) && windColor <= (4 * 255)) {
			g = 255 - (windColor - (3 * 255));
			b = 255;
		} else {
			r = 0;
			g = 0;
			b = 0;
		}

		// The local r and b are passed to the blue and red channels, so the band where r = 255
		// renders blue; this channel swap is what gives the calm-to-red scale described above.
		return Color.argb(alpha, b, g, r);
	}
	
	public static int rgbColorToIntCloud (double value) 
	{
		// Darkens from white at 0 by 2.5 steps per unit, so 40 gives grey 155, and values of 102
		// or more clamp to black.
		int myValue = (int) Math.max(0.0, 255.0 + (-2.5 * value));
		return Color.rgb( myValue, myValue, myValue);
	}


	public static int rgbColorToIntRain (double value) 
	{
		int r = 0, g = 0, b = 0;
		// One input unit is 102 steps, so 1.0 gives g = 153 and b = 153, and 2.5 reaches 255,
		// which gives pure blue.
		int myValue = (int) Math.floor(value * 102.0);
		if (myValue <= 255) {
			r = 0;
			g = 255 - myValue;
			b = (myValue + 51);
			b = Math.min(255, b);
		} else if (myValue > 255) {
			r = (myValue - 255 - 255);
			r = Math.max(0, Math.min(255, r));
			b = Math.max(0, (255 - r));	
		} 
		return Color.rgb( r, g, b);
	}
	
	public static double convertTemperature (double value, String temperatureUnit) 
	{
		//value is temperature in Celcius
		if (temperatureUnit.equals("Fahrenheit")) {
			// Only the exact string "Fahrenheit" converts, so 20 °C returns 68; any other unit
			// returns the Celsius value.
			value = 1.8 * value + 32;
		}
		return value;
	}


	public static  int rgbColorToIntAirTemp (double value) 
	{
		int r = 0, g = 0, b = 0;
		// Green starts at 150 and is kept only in the 20 to 25 band, which gives orange there.
		g = 150;
		// Celcius
		if (value < -15) {
			b = 254;
			g = 100;
		} else if (value >= -15 && value < -10) {
			r = 192;
			b = 254;
			g = 200;
		} else if (value >= -10 && value < -5) { 
			b = 160;
			g = 230;
		} else if (value >= -5 && value < 0) {
			b = 120;
			g = 230;
		} else if (value >= 0 && value < 5) { 
			b = 40;
			g = 240;
		} else if (value >= 5 && value < 10) { 
			b = 0;
			g = 250;
		} else if (value >= 10 && value < 15) { 
			b = 0;
			g = 254;
			r = 254;
		} else if (value >= 15 && value < 20) { 
			b = 0;
			g = 175;
			r = 254;
		} else if (value >= 20 && value < 25) { 	
			b = 0;
			r = 254;
		} else if (value >= 25 && value < 30) {
			b = 0;
			g = 100;
			r = 230;
		} else if (value >= 30 && value < 35) { 
			b = 30;
			g = 25;
			r = 180;
		} else if (value >= 35 && value < 40) { 	
			b = 0;
			g = 0;
			r = 180;
		} else if (value >= 40) {
			b = 150;
			g = 0;
			r = 254;
		} else {
			b = 0;
			g = 0;
		}

		return Color.rgb( r, g, b);
	}

	public static double speed (double origSpeed, String fromSpeedUnit, String toSpeedUnit ) {

		// Matching unit strings return the input at once; otherwise the value is normalized to m/s
		// and then converted to the target. For example, 10 KNOT to KMH gives 5.144 m/s, which
		// times 3.6 is 18.52.
		if (fromSpeedUnit.equals(toSpeedUnit)) return origSpeed;
		// speed unit can be
		// - METER "m/s"
		// - KNOT "kt"
		// - KMH "km/h"
		double result = 0;
		double mySpeedMeter = 0;

		if (fromSpeedUnit.equals("METER")) {
			mySpeedMeter = origSpeed;
		} else if (fromSpeedUnit.equals("KNOT")) {
			// speed in meters;
			mySpeedMeter = (origSpeed * 1852) / 3600;
		} else if (fromSpeedUnit.equals("KMH")) {
			// speed in meters;
			mySpeedMeter = (origSpeed * 1000) / 3600;
		}

		if (toSpeedUnit.equals("METER")) {
			result = mySpeedMeter;
		} else if (toSpeedUnit.equals("KNOT")) {
			result = (mySpeedMeter * 3600) / 1852;
		} else if (toSpeedUnit.equals("KMH")) {
			result = (mySpeedMeter * 3600) / 1000;
		} else {
			result = origSpeed;
		}
		return result;
	}

	public static double depth (double origDepth, String fromDepthUnit, String toDepthUnit ) {
		// The unit codes are case sensitive, with "f" for feet and "F" for fathoms; 10 F becomes
		// 18.288 m and then 60 f. An unknown source with a known target yields 0.
		if (fromDepthUnit.equals(toDepthUnit)) return origDepth;
		// depth unit can be
		// - M "meters"
		// - f "feet"
		// - F "fathoms"
		double result = 0;
		double myDepthMeters = 0;

		if (fromDepthUnit.equals("M")) {
			myDepthMeters = origDepth;
		} else if (fromDepthUnit.equals("f")) {
			// depth in feet
			myDepthMeters = origDepth * 0.3048;
		} else if (fromDepthUnit.equals("F")) {
			// depth in fathoms
			myDepthMeters = origDepth * 1.8288;
		}

		if (toDepthUnit.equals("M")) {
			result = myDepthMeters;
		} else if (toDepthUnit.equals("f")) {
			// depth in feet
			result = myDepthMeters / 0.3048;
		} else if (toDepthUnit.equals("F")) {
			// depth in fathoms
			result = myDepthMeters / 1.8288;
		} else {
			result = origDepth;
		}
		return result;
	}
	
	public static String convertBoatSpeedUnitInt(int boatSpeedUnit) {
		String boatSpeedUnitStr = "";
		switch (boatSpeedUnit) {
		case 1:
			boatSpeedUnitStr = "kt";
			break;
		case 2:
			boatSpeedUnitStr = "mph";
			break;
		case 3:
			boatSpeedUnitStr = "km/h";
			break;
		case 4:
			boatSpeedUnitStr = "m/s";
			break;
		}
		return boatSpeedUnitStr;
	}
	
	public static String convertWindDirectionCardinal(int windDirection) {
		String windDirectionCardinal = "";
		// Sixteen sectors of 22.5° each, with edges rounded to whole degrees and the upper bound
		// inclusive. Any value above 348, including values past 360, and any value up to 11,
		// including negatives, maps to N, so every int gets a name; for example, 200 maps to SSW.
		if (windDirection >348 || windDirection <= 11) {
			windDirectionCardinal = "N";
		} else if (windDirection > 11 && windDirection <= 33) {
			windDirectionCardinal = "NNE";						
		} else if (windDirection > 33 && windDirection <= 56) {
			windDirectionCardinal = "NE";						
		} else if (windDirection > 56 && windDirection <= 78) {
			windDirectionCardinal = "ENE";						
		} else if (windDirection > 78 && windDirection <= 101) {
			windDirectionCardinal = "E";						
		} else if (windDirection > 101 && windDirection <= 123) {
			windDirectionCardinal = "ESE";						
		} else if (windDirection > 123 && windDirection <= 146) {
			windDirectionCardinal = "SE";						
		} else if (windDirection > 146 && windDirection <= 168) {
			windDirectionCardinal = "SSE";						
		} else if (windDirection > 168 && windDirection <= 191) {
			windDirectionCardinal = "S";						
		} else if (windDirection > 191 && windDirection <= 213) {
			windDirectionCardinal = "SSW";						
		} else if (windDirection > 213 && windDirection <= 236) {
			windDirectionCardinal = "SW";						
		} else if (windDirection > 236 && windDirection <= 258) {
			windDirectionCardinal = "WSW";						
		} else if (windDirection > 258 && windDirection <= 281) {
			windDirectionCardinal = "W";						
		} else if (windDirection > 281 && windDirection <= 303) {
			windDirectionCardinal = "WNW";						
		} else if (windDirection > 303 && windDirection <= 326) {
			windDirectionCardinal = "NW";						
		} else if (windDirection > 326 && windDirection <= 348) {
			windDirectionCardinal = "NNW";						
		}		
		return windDirectionCardinal;
	}
	
	
	public static String convertWindDirectionInt(int windDirection, int AWA_AWS) {
		String windDirectionCardinal = "";
		
		// This unbraced if governs the whole else-if chain, so any AWA_AWS other than 0 returns an
		// empty string.
		if (AWA_AWS == 0)			
			if (windDirection >348 || windDirection <= 11) {
				windDirectionCardinal = "N";
			} else if (windDirection > 11 && windDirection <= 33) {
				windDirectionCardinal = "NNE";						
			} else if (windDirection > 33 && windDirection <= 56) {
				windDirectionCardinal = "NE";						
			} else if (windDirection > 56 && windDirection <= 78) {
				windDirectionCardinal = "ENE";						
			} else if (windDirection > 78 && windDirection <= 101) {
				windDirectionCardinal = "E";						
			} else if (windDirection > 101 && windDirection <= 123) {
				windDirectionCardinal = "ESE";						
			} else if (windDirection > 123 && windDirection <= 146) {
				windDirectionCardinal = "SE";						
			} else if (windDirection > 146 && windDirection <= 168) {
				windDirectionCardinal = "SSE";						
			} else if (windDirection > 168 && windDirection <= 191) {
				windDirectionCardinal = "S";						
			} else if (windDirection > 191 && windDirection <= 213) {
				windDirectionCardinal = "SSW";						
			} else if (windDirection > 213 && windDirection <= 236) {
				windDirectionCardinal = "SW";						
			} else if (windDirection > 236 && windDirection <= 258) {
				windDirectionCardinal = "WSW";						
			} else if (windDirection > 258 && windDirection <= 281) {
				windDirectionCardinal = "W";						
			} else if (windDirection > 281 && windDirection <= 303) {
				windDirectionCardinal = "WNW";						
			} else if (windDirection > 303 && windDirection <= 326) {
				windDirectionCardinal = "NW";						
			} else if (windDirection > 326 && windDirection <= 348) {
				windDirectionCardinal = "NNW";						
			}			
		return windDirectionCardinal;
	}
	
	/**
	 * The labels are padded with a space on each side so they can be placed between numbers; any
	 * code outside 0 to 4 gives an empty string.
	 */
	public static String convertWindSpeedUnitInt(int windSpeedUnit) {
		String windSpeedUnitStr = "";
		switch (windSpeedUnit) {
		case 0:
			windSpeedUnitStr = " Bft ";
			break;
		case 1:
			windSpeedUnitStr = " kts ";
			break;
		case 2:
			windSpeedUnitStr = " mph ";
			break;
		case 3:
			windSpeedUnitStr = " km/h ";
			break;
		case 4:
			windSpeedUnitStr = " m/s ";
			break;
		}
		return windSpeedUnitStr;
	}

}
