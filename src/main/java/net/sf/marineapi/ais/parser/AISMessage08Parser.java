/*
 * Decodes the meteorological and hydrological binary payload of AIS message type 8 into fixed
 * fields, choosing a bit layout by payload length. 352 bits use the first start/end table pair and
 * require FID 11, and 360 bits use the second pair and require FID 31. The constructor does all
 * the reading once, through Sixbit getInt and the 24/25-bit position reads, and records
 * out-of-range positions and directions in the inherited fViolations list instead of failing.
 * Getters return the stored raw integers; only getPayload scales them and maps not-available codes
 * to -9999. Any other length reads DAC and FID with the 352-bit offsets and gives every other
 * field a fixed default.
 */
package net.sf.marineapi.ais.parser;

import net.sf.marineapi.ais.message.AISMessage08;
import net.sf.marineapi.ais.util.AISRuleViolation;
import net.sf.marineapi.ais.util.Angle9;
import net.sf.marineapi.ais.util.Latitude24;
import net.sf.marineapi.ais.util.Longitude25;
import net.sf.marineapi.ais.util.SixbitReads;
import net.sf.marineapi.ais.util.PositionInfo;
import net.sf.marineapi.ais.util.Sixbit;

/**
 * Parses meteorological and hydrological content from AIS message type 8
 * (DAC 001, FID 11 or 31).
 */

public class AISMessage08Parser extends AISMessageParser implements AISMessage08 {

  /** Start bits of field values in binary message (FID 11, 352 bits). */
  private final static int[] bitStarts352 = new int[] {
      38,
      40,             // 02 - fDAC 10
      50,             // 03 - fFID 6
      56,             // 04 * fLatitude 24
      80,             // 05 * fLongitude 25
      105,            // 06 - fUTCDay 5
      110,            // 07 - fUTCHour 5
      115,            // 08 - fUTCMinute 6
      121,            // 09 - fAverage_Wind_Speed 7
      128,            // 10 - fGust_Speed 7
      135,            // 11 - fWind_Direction 9
      144,            // 12 - fWind_Gust_Direction 9
      153,            // 13 - fAir_Temperature 11
      164,            // 14 - fRelative_Humidity 7
      171,            // 15 - fDew_Point 10
      181,            // 16 - fAir_Pressure 9
      190,            // 17 - fAir_Pressure_Trend 2
      192,            // 18 - fHorizontal_Visibility 8
      200,            // 19 - fWater_Level 9
      209,            // 20 - fWater_Level_Trend 2
      211,            // 21 - fSurface_Current_Speed 8
      219,            // 22 - fSurface_Current_Direction 9
      228,            // 23 - fCurrent_Speed_2 8
      236,            // 24 - fCurrent_Direction_2 9
      245,            // 25 - fCurrent_Measurement_Level_2 5
      250,            // 26 - fCurrent_Speed_3 8
      258,            // 27 - fCurrent_Direction_3 9
      267,            // 28 - fCurrent_Measurement_Level_3 5
      272,            // 29 - fSea_State 8
      280,
      286,
      295,
      303,
      309,
      318,
      322,            // 36 - fWater_Temperature 10
      332,
      335,
      344,
      346};
  /** End bits of field values in binary message (FID 11, 352 bits). */
  private final static int[] bitEnds352 = new int[] { 
      40,
      50,             // 02 - fDAC 10
      56,             // 03 - fFID 6
      80,             // 04 * fLatitude 24
      105,            // 05 * fLongitude 25
      110,            // 06 - fUTCDay 5
      115,            // 07 - fUTCHour 5
      121,            // 08 - fUTCMinute 6
      128,            // 09 - fAverage_Wind_Speed 7
      135,            // 10 - fGust_Speed 7
      144,            // 11 - fWind_Direction 9
      153,            // 12 - fWind_Gust_Direction 9
      164,            // 13 - fAir_Temperature 11
      171,            // 14 - fRelative_Humidity 7
      181,            // 15 - fDew_Point 10
      190,            // 16 - fAir_Pressure 9
      192,            // 17 - fAir_Pressure_Trend 2
      200,            // 18 - fHorizontal_Visibility 8
      209,            // 19 - fWater_Level 9
      211,            // 20 - fWater_Level_Trend 2
      219,            // 21 - fSurface_Current_Speed 8
      228,            // 22 - fSurface_Current_Direction 9
      236,            // 23 - fCurrent_Speed_2 8
      245,            // 24 - fCurrent_Direction_2 9
      250,            // 25 - fCurrent_Measurement_Level_2 5
      258,            // 26 - fCurrent_Speed_3 8
      267,            // 27 - fCurrent_Direction_3 9
      272,            // 28 - fCurrent_Measurement_Level_3 5
      280,            // 29 - fSea_State 8
      286,
      295,
      303,
      309,
      318,
      322,
      332,            // 36 - fWater_Temperature 10
      335,
      344,
      346,
      352};

  /** Start bits of field values in binary message (FID 31, 360 bits). */
  private final static int[] bitStarts360 = new int[] {
      38,
      40,             // 02 - fDAC 10
      50,             // 03 - fFID 6
      56,             // 04 * fLongitude 25
      81,             // 05 * fLatitude 24
      105,
      106,            // 07 - fUTCDay 5
      111,            // 08 - fUTCHour 5
      116,            // 09 - fUTCMinute 6
      122,            // 10 - fAverage_Wind_Speed 7
      129,
      136,            // 12 - fWind_Direction 9
      145,
      154,            // 14 - fAir_Temperature 11
      165,
      172,
      182,            // 17 - fAir_Pressure 9
      191,
      193,
      194,
      201,
      213,
      215,
      223,
      232,
      240,
      249,
      254,
      262,
      271,
      276,
      284,
      290,
      299,
      307,
      313,
      322,
      326,            // 38 - fWater_Temperature 10
      336,
      339,
      348,
      350};
  /** End bits of field values in binary message (FID 31, 360 bits). */
  private final static int[] bitEnds360 = new int[] { 
      40,
      50,             // 02 - fDAC 10
      56,             // 03 - fFID 6
      81,             // 04 * fLongitude 25
      105,            // 05 * fLatitude 24
      106,
      111,            // 07 - fUTCDay 5
      116,            // 08 - fUTCHour 5
      122,            // 09 - fUTCMinute 6
      129,            // 10 - fAverage_Wind_Speed 7
      136,
      145,            // 12 - fWind_Direction 9
      154,
      165,            // 14 - fAir_Temperature 11
      172,
      182,
      191,            // 17 - fAir_Pressure 9
      193,
      194,
      201,
      213,
      215,
      223,
      232,
      240,
      249,
      254,
      262,
      271,
      276,
      284,
      290,
      299,
      307,
      313,
      322,
      326,
      336,            // 38 - fWater_Temperature 10
      339,
      348,
      350,
      360};

  /**
   * Every field is final and assigned in exactly one constructor branch; all hold raw bit-field
   * integers except latitude and longitude, which are already converted to degrees.
   */
  private final int mmsi;                  // fMMSI 30
  private final int designatedAreaCode;    // 02 - fDAC 10
  private final int functionIdentifier;    // 03 - fFID 6
  private final double latitude;                 // fLatitude 24
  private final double longitude;                // fLongitude 25
  private final int utcDay;                // fUTCDay 5
  private final int utcHour;               // fUTCHour 5
  private final int utcMinute;             // fUTCMinute 6
  private final int windSpeed;             // fAverage_Wind_Speed 7
  private final int windGustSpeed;         // fGust_Speed 7
  private final int windDirection;         // fWind_Direction 9
  private final int windGustDirection;     // fWind_Gust_Direction 9
  private final int airTemperature;        // fAir_Temperature 11
  private final int airPressure;           // fAir_Pressure 9
  private final int surfaceCurrentSpeed;   // fSurface_Current_Speed 8
  private final int surfaceCurrentDirection; // fSurface_Current_Direction 9
  private final int waterTemperature;            // fWater_Temperature 10

  /**
   * Creates a new instance of AISMessage08Parser.
   * 
   * @param bits AIS message bits.
   */
  public AISMessage08Parser(final Sixbit bits) {
    // The superclass receives the bits first; fViolations, used below, is not declared here and
    // comes from it.
    super(bits);
    // Length selects the layout: 352 bits uses the FID 11 tables and 360 bits the FID 31 tables.
    // Index i spans bits start[i] up to end[i], so index 1 is 40..50, the 10-bit DAC.
    if (bits.length() == 352) {
      // The MMSI is the same 30 bits, 8 up to 38, in both layouts and in the fallback.
      this.mmsi = bits.getInt(8, 38);
      this.designatedAreaCode = bits.getInt(bitStarts352[1], bitEnds352[1]);
      this.functionIdentifier = bits.getInt(bitStarts352[2], bitEnds352[2]);
      // DAC and FID are checked before any other field, so a wrong identifier throws
      // IllegalArgumentException from the constructor and no instance is created.
      if (this.designatedAreaCode != 0x001) {
        throw new IllegalArgumentException("Wrong DAC: " + this.designatedAreaCode + " - should be 001");
      }
      // 0xB is 11; a 352-bit message with any other FID is rejected here rather than parsed.
      if (this.functionIdentifier != 0xB) {
        throw new IllegalArgumentException("Wrong FID: " + this.functionIdentifier + " - should be 11");
      }
      // Index 3 spans bits 56..80, 24 bits; the raw value is converted to degrees before the range
      // check.
      this.latitude = Latitude24.toDegrees(SixbitReads.getAs24BitInt(bits, bitStarts352[3], bitEnds352[3]));
      // An out-of-range latitude is only recorded as a rule violation; the value is still stored
      // and parsing continues.
      if (!PositionInfo.isLatitudeCorrect(this.latitude)) {
        fViolations.add(new AISRuleViolation("LatitudeInDegrees", this.latitude, "[-90.0, 90.0] + {91}"));
      }
      this.longitude = Longitude25.toDegrees(SixbitReads.getAs25BitInt(bits, bitStarts352[4], bitEnds352[4]));
      if (!PositionInfo.isLongitudeCorrect(this.longitude)) {
        fViolations.add(new AISRuleViolation("LongitudeInDegrees", this.longitude, "[-180.0, 180.0] + {181}"));
      }
      // Day, hour and minute are plain unsigned reads with no range check.
      this.utcDay = bits.getInt(bitStarts352[5], bitEnds352[5]);
      this.utcHour = bits.getInt(bitStarts352[6], bitEnds352[6]);
      this.utcMinute = bits.getInt(bitStarts352[7], bitEnds352[7]);
      this.windSpeed = bits.getInt(bitStarts352[8], bitEnds352[8]);
      this.windGustSpeed = bits.getInt(bitStarts352[9], bitEnds352[9]);
      this.windDirection = bits.getInt(bitStarts352[10], bitEnds352[10]);
      // The violation records the allowed set as 0 to 359 plus 511; 511 is also the code
      // getPayload shows as -9999.
      if (!Angle9.isCorrect(this.windDirection)) {
        fViolations.add(new AISRuleViolation("Wind_Direction", this.windDirection, "[0,359] + {511}"));
      }
      this.windGustDirection = bits.getInt(bitStarts352[11], bitEnds352[11]);
      if (!Angle9.isCorrect(this.windGustDirection)) {
        fViolations.add(new AISRuleViolation("Wind_Gust_Direction", this.windGustDirection, "[0,359] + {511}"));
      }
      // Array indexes are one less than the item numbers in the table comments, so index 12 is
      // item 13, the 11-bit air temperature at bits 153..164.
      this.airTemperature = bits.getInt(bitStarts352[12], bitEnds352[12]);
      // Index 15 is item 16, air pressure at bits 181..190; humidity and dew point at indexes 13
      // and 14 are not read.
      this.airPressure = bits.getInt(bitStarts352[15], bitEnds352[15]);
      // Indexes 20 and 21 are surface current speed (211..219) and direction (219..228); pressure
      // trend, visibility and water level at indexes 16 to 19 are skipped.
      this.surfaceCurrentSpeed = bits.getInt(bitStarts352[20], bitEnds352[20]);
      this.surfaceCurrentDirection = bits.getInt(bitStarts352[21], bitEnds352[21]);
      if (!Angle9.isCorrect(this.surfaceCurrentDirection)) {
        fViolations.add(new AISRuleViolation("Wind_Current_Direction", this.surfaceCurrentDirection, "[0,359] + {511}"));
      }
      // Index 35 is item 36, water temperature at bits 322..332; sea state and the other items
      // after it are not kept.
      this.waterTemperature = bits.getInt(bitStarts352[35], bitEnds352[35]);
    }
    else if (bits.length() == 360) {
      this.mmsi = bits.getInt(8, 38);
      // The FID 31 layout starts with the same items, so DAC and FID come from the same bits
      // 40..50 and 50..56 as in the 352-bit branch.
      this.designatedAreaCode = bits.getInt(bitStarts360[1], bitEnds360[1]);
      this.functionIdentifier = bits.getInt(bitStarts360[2], bitEnds360[2]);
      if (this.designatedAreaCode != 0x001) {
        throw new IllegalArgumentException("Wrong DAC: " + this.designatedAreaCode + " - should be 001");
      }
      // A 360-bit message must carry FID 31; a 360-bit message with FID 11 throws here instead of
      // falling back to the other layout.
      if (this.functionIdentifier != 31) {
        throw new IllegalArgumentException("Wrong FID: " + this.functionIdentifier + " - should be 31");
      }
      // In this layout longitude comes first, at index 3 (bits 56..81, 25 bits), and latitude at
      // index 4 (81..105, 24 bits), so the indexes are swapped relative to the 352-bit branch.
      this.latitude = Latitude24.toDegrees(SixbitReads.getAs24BitInt(bits, bitStarts360[4], bitEnds360[4]));
      if (!PositionInfo.isLatitudeCorrect(this.latitude)) {
        fViolations.add(new AISRuleViolation("LatitudeInDegrees", this.latitude, "[-90.0, 90.0] + {91}"));
      }
      this.longitude = Longitude25.toDegrees(SixbitReads.getAs25BitInt(bits, bitStarts360[3], bitEnds360[3]));
      if (!PositionInfo.isLongitudeCorrect(this.longitude)) {
        fViolations.add(new AISRuleViolation("LongitudeInDegrees", this.longitude, "[-180.0, 180.0] + {181}"));
      }
      // Index 5 is a single bit at 105 and is skipped, which moves day, hour and minute to indexes
      // 6 to 8, one higher than in the 352-bit table.
      this.utcDay = bits.getInt(bitStarts360[6], bitEnds360[6]);
      this.utcHour = bits.getInt(bitStarts360[7], bitEnds360[7]);
      this.utcMinute = bits.getInt(bitStarts360[8], bitEnds360[8]);
      this.windSpeed = bits.getInt(bitStarts360[9], bitEnds360[9]);
      // Gust fields are indexes 10 and 12; surface current fields are indexes 22 and 23.
      this.windGustSpeed = bits.getInt(bitStarts360[10], bitEnds360[10]);
      // Wind direction is index 11, bits 136..145, and gets the same range check as in the 352-bit
      // branch.
      this.windDirection = bits.getInt(bitStarts360[11], bitEnds360[11]);
      if (!Angle9.isCorrect(this.windDirection)) {
        fViolations.add(new AISRuleViolation("Wind_Direction", this.windDirection, "[0,359] + {511}"));
      }
      this.windGustDirection = bits.getInt(bitStarts360[12], bitEnds360[12]);
      // Index 13 spans bits 154..165 for the 11-bit air temperature; index 16 below spans 182..191
      // for pressure.
      this.airTemperature = bits.getInt(bitStarts360[13], bitEnds360[13]);
      this.airPressure = bits.getInt(bitStarts360[16], bitEnds360[16]);
      // Index 22 spans bits 215..223 (8 bits) and index 23 spans 223..232 (9 bits).
      this.surfaceCurrentSpeed = bits.getInt(bitStarts360[22], bitEnds360[22]);
      this.surfaceCurrentDirection = bits.getInt(bitStarts360[23], bitEnds360[23]);
      // Index 37 is bits 326..336, labelled item 38, the 10-bit water temperature.
      this.waterTemperature = bits.getInt(bitStarts360[37], bitEnds360[37]);
    }
    else {
      // Unsupported length: keep the "not available" values
      this.mmsi = bits.getInt(8, 38);
      // DAC and FID use the 352-bit offsets but are not validated, so a length other than 352 or
      // 360 yields an instance rather than an exception.
      this.designatedAreaCode = bits.getInt(bitStarts352[1], bitEnds352[1]);
      this.functionIdentifier = bits.getInt(bitStarts352[2], bitEnds352[2]);
      // Measurements get 127, 511, 255, 2047 and 0x3FF, exactly the codes getPayload maps to
      // -9999. Position gets 0.0, day 1, and hour and minute 0.
      this.latitude = 0.0;
      this.longitude = 0.0;
      this.utcDay = 1;
      this.utcHour = 0;
      this.utcMinute = 0;
      this.windSpeed = 127;
      this.windGustSpeed = 127;
      this.windDirection = 511;
      this.windGustDirection = 511;
      this.airTemperature = 2047;
      this.airPressure = 511;
      this.surfaceCurrentSpeed = 255;
      this.surfaceCurrentDirection = 511;
      this.waterTemperature = 0x3FF;
    }
  }

  @Override
  public double getLongitudeInDegrees() {
    // Already in degrees from the constructor; 0.0 when the length matched neither layout.
    return this.longitude;
  }

  @Override
  public double getLatitudeInDegrees() {
    return this.latitude;
  }

  @Override
  public int getUtcDay() {
    return this.utcDay;
  }

  @Override
  public int getUtcHour() {
    return this.utcHour;
  }

  @Override
  public int getUtcMinute() {
    return this.utcMinute;
  }

  @Override
  public int getWindSpeed() {
    // Raw code returned unscaled; getPayload is the only place in this class that treats 127 as
    // unavailable.
    return this.windSpeed;
  }

  @Override
  public int getWindGustSpeed() {
    return this.windGustSpeed;
  }

  @Override
  public int getWindDirection() {
    return this.windDirection;
  }

  @Override
  public int getWindGustDirection() {
    return this.windGustDirection;
  }

  @Override
  public int getAirTemperature() {
    // Raw 11-bit value; getPayload shows the scaling, (raw - 600) * 0.1.
    return this.airTemperature;
  }

  @Override
  public int getAirPressure() {
    // Raw 9-bit value without the 800 offset that getPayload adds.
    return this.airPressure;
  }

  @Override
  public int getSurfaceCurrentSpeed() {
    return this.surfaceCurrentSpeed;
  }

  @Override
  public int getSurfaceCurrentDirection() {
    return this.surfaceCurrentDirection;
  }

  @Override
  public int getWaterTemperature() {
    return this.waterTemperature;
  }
  
  /**
   * Returns a textual description of the parsed fields; unavailable values
   * are shown as -9999.
   * 
   * @return description of the message content
   */
  public String getPayload() {
    // Latitude, longitude and the UTC fields are appended as stored, with no not-available
    // mapping.
    final StringBuilder b = new StringBuilder();
    b.append("AISMessage08Parser{");
    b.append("mmsi=").append(this.mmsi);
    b.append(", fDAC=").append(this.designatedAreaCode);
    b.append(", fFID=").append(this.functionIdentifier);
    b.append(", fLatitude=").append(this.latitude);
    b.append(", fLongitude=").append(this.longitude);
    b.append(", fUTCDay=").append(this.utcDay);
    b.append(", fUTCHour=").append(this.utcHour);
    b.append(", fUTCMinute=").append(this.utcMinute);
    // Each measurement shows -9999 when it holds its not-available code; these codes match the
    // fallback defaults set in the constructor.
    b.append(", fAverage_Wind_Speed=").append(this.windSpeed != 127 ? this.windSpeed : -9999);
    b.append(", fGust_Speed=").append(this.windGustSpeed != 127 ? this.windGustSpeed : -9999);
    b.append(", fWind_Direction=").append(this.windDirection != 511 ? this.windDirection : -9999);
    b.append(", fWind_Gust_Direction=").append(this.windGustDirection != 511 ? this.windGustDirection : -9999);
    // The scaled branch is a double, so Java promotes -9999 to a double and it prints as -9999.0;
    // raw 850 gives (850 - 600) * 0.1 = 25.0. Current speed and water temperature behave the same
    // way.
    b.append(", fAir_Temperature=").append(this.airTemperature != 2047 ? ((this.airTemperature - 600) *0.1) : -9999);
    // Both branches are int, so -9999 prints without a decimal part; raw 213 prints as 1013.
    b.append(", fAir_Pressure=").append(this.airPressure != 511 ? (this.airPressure + 800) : -9999);
    // Speed is scaled by 0.1, so raw 25 prints as 2.5, subject to ordinary double rounding.
    b.append(", fSurface_Current_Speed=").append(this.surfaceCurrentSpeed != 255 ? (this.surfaceCurrentSpeed * 0.1) : -9999);  
    b.append(", fSurface_Current_Direction=").append(this.surfaceCurrentDirection != 511 ? this.surfaceCurrentDirection : -9999);
    // 1023 equals 0x3FF, the fallback default; raw 250 gives 250 * 0.1 - 10 = 15.0.
    b.append(", fWater_Temperature=").append(this.waterTemperature != 1023 ? (this.waterTemperature * 0.1 - 10) : -9999);
    b.append('}');
    return b.toString();
  }
  
  @Override
  public boolean getPositionAccuracy() {
    // Not read from the bits; the result is false for every message.
    return false;
  }

  @Override
  public int getTypeOfEPFD() {
    // Not read from the bits; the result is 0 for every message.
    return 0;
  }
  
  @Override
  public int getUtcMonth() {
    // Month, second and year are not read by the constructor, so these return 0. Only day, hour
    // and minute come from the message.
    return 0;
  }
  
  @Override
  public int getUtcSecond() {
    return 0;
  }
  
  @Override
  public int getUtcYear() {
    return 0;
  }
}
