/*
 * Looks up the tide at one position and instant, using the closest harbor found by DB_Tides. The
 * constructor reads the harbor's details, and a negative id is treated as a sub harbor whose curve
 * is borrowed from its principal harbor. It initialises the static Tide calculator for that
 * principal harbor and computes the day's high and low tides, the height series and the entry at
 * the requested time. For a sub harbor, each principal event is shifted by a time and height
 * offset before interpolating. Tide is then initialised again, for harbor 0, to compute the day's
 * coefficients, and the getters return the stored results.
 */
package com.valtarel.tide;

import android.util.Log;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.MutableDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import unnamed.TideEntry;

/* this class will hold nearest harbor Id and tidal height and type at waypoint position for waypoint time
 * constructor needs :
 * - latitude, 
 * - longitude,
 * - selectedDateTime
 */



public class TidePoint {

	/**
	 * The query position exactly as passed to the constructor, with no range check.
	 */
	private double latitude;
	private double longitude;
	private DateTime tideDateTime;
	/**
	 * These harbor fields describe the id returned by getClosestHarbourId, which may be a negative
	 * sub harbor id, so they can differ from the principal harbor the tides are computed from.
	 */
	private String harborName;
	private double harborLatitude;
	private double harborLongitude;
	private double harborDistance;
	private double harborBearing;	
	/**
	 * The entry at the requested instant; tideHeight, hlPct, hlType, prevHeight and nextHeight are
	 * copied from it at the end of the constructor.
	 */
	private TideEntry hlTide;
	private double tideHeight;
	private int hlType;
	private double hlPct;
	private double	prevHeight;
	private double nextHeight;
	/**
	 * Only appended to inside the debug blocks, so with debug false it stays the empty string.
	 */
	private String report;
	/**
	 * Filled by Tide.calCoeffTides for the UTC day of the requested time, computed with Tide
	 * initialised for harbor 0.
	 */
	private ArrayList<Integer> coeffTidesList;
	
	
	
	private DB_Tides harborDb;
	
	private boolean debug = false;

	// default constructor defines default values
	public TidePoint() {
		super();
		
		// A 1980-01-01 UTC time and zero height; the harbor fields, hlTide and coeffTidesList keep
		// their Java defaults (null or zero).
		tideDateTime = new DateTime(1980,01,01,0,0,0,DateTimeZone.UTC);
		tideHeight = 0.0;
		hlType = 0;
		
	}

	// constructor with parameters
	public TidePoint(DateTime selectedDateTime, double latitude, double longitude) {
		super();

		int harborId ;
		int principalHatborId = 0;
		
		boolean isSubPort = false;
		double[][] subHarborAdjustmentParameters = null;
		double[][] principalHarborAdjustmentParameters = null;

	
		this.tideDateTime = selectedDateTime;
		this.latitude = latitude;
		this.longitude = longitude;
		tideHeight = 0.0;
		hlType = 0;
		
		// all times are handled in UTC
		final DateTimeZone timeZone = DateTimeZone.UTC;
		report = "";
		// The selected instant in UTC, so each start-of-day value below is midnight UTC whatever
		// zone the caller's DateTime used.
		MutableDateTime theDate1 = new MutableDateTime(selectedDateTime,timeZone);
		harborDb = new DB_Tides();
		harborId = harborDb.getClosestHarbourId(latitude,longitude);
		
		harborName = harborDb.getAllHarborName(harborId);
		harborDistance = harborDb.getDistanceToHarbor(latitude, longitude, harborId);
		harborBearing = harborDb.getBearingToHarbor(latitude, longitude, harborId);
		harborLatitude = harborDb.getHarborLatitude(harborId);
		harborLongitude = harborDb.getHarborLongitude(harborId);
		
		DateTimeFormatter sqlstdDate = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm ZZ").withZone(timeZone);
		DateTimeFormatter strdHour = DateTimeFormat.forPattern("HH'h'mm").withZone(timeZone);
		DateTimeFormatter strdDate = DateTimeFormat.forPattern("EEEE dd-MMMM-yyyy").withZone(timeZone);
		DateTimeFormat.forPattern("'TU'Z").withZone(timeZone);
		NumberFormat nf = new java.text.DecimalFormat("#0.00");

		Sub_HarborRec theSubHarbor = new Sub_HarborRec();
		principalHatborId = harborId;
		
		// negative ids denote sub harbors
		isSubPort = false;
		// A non-negative id is used as the principal harbor directly, since principalHatborId
		// already equals harborId.
		if (harborId < 0) {
			isSubPort = true;
		}
		if (isSubPort){
			theSubHarbor.setId(harborId);
			theSubHarbor.setName(harborDb.getSubHarborName(harborId));
			principalHatborId = harborDb.getPrincipalHarborId(harborId);
		}
		HarborRec theHarbor = new HarborRec();
	
		theHarbor.setId(principalHatborId);
		theHarbor.setName(harborDb.getHarborName(principalHatborId));
		theHarbor.setLatitude(harborDb.getHarborLatitude(principalHatborId));
		theHarbor.setLongitude(harborDb.getHarborLongitude(principalHatborId));
		theHarbor.setTZ(harborDb.getHarborTZ(principalHatborId));
		theHarbor.setZ0(harborDb.getHarborZ0(principalHatborId));
		
		theHarbor.setHarmonicParameters(harborDb.getHarborHarmonicParameters(principalHatborId));

		
		// Tide is called through static methods, so this initialisation must come before
		// calHLTides, calHeights and calHeight; they then work on the principal harbor chosen
		// here.
		Tide.init_calHeight(harborDb, principalHatborId);
		
		ArrayList<TideEntry> calHTides = new ArrayList<TideEntry> ();
		ArrayList<TideEntry> calHHeights = new ArrayList<TideEntry> ();
		
		// initialise tide entry
		 TideEntry initTideEntry = new TideEntry();
		hlTide = initTideEntry;
			if (!(isSubPort)) {
				
				calHTides = Tide.calHLTides(theDate1.toDateTime().withZone(timeZone).withTimeAtStartOfDay().getMillis(),false);	
				calHHeights = Tide.calHeights(theDate1.toDateTime().withZone(timeZone).withTimeAtStartOfDay().getMillis());
				// The daily lists start at midnight UTC, while this entry uses the exact requested
				// millisecond.
				hlTide = Tide.calHeight(theDate1.getMillis());
		
		} else {
			// for sub harbor we get tidal curve from principal harbor +/- time and height offset from sub harbor

			principalHarborAdjustmentParameters=harborDb.getPrincipalHarborAdjustmentParameters(principalHatborId);
			
			subHarborAdjustmentParameters=harborDb.getSubHarborAdjustmentParameters(harborId);
			calHTides = Tide.calHLTides(theDate1.toDateTime().withZone(timeZone).withTimeAtStartOfDay().getMillis(),true);

			ArrayList<TideEntry>  vThc = new ArrayList<TideEntry> ();
				double hOffset;
				double tOffset;
				TideEntry theC;
			
				long epochTD = theDate1.toDateTime().withZone(timeZone).withTimeAtStartOfDay().getMillis();
				long epochTDPlus1 = theDate1.toDateTime().withZone(timeZone).plusDays(1).withTimeAtStartOfDay().getMillis();
				
				
			Iterator<TideEntry> itvTide = calHTides.iterator();
			while (itvTide.hasNext()) {
				final TideEntry vc = itvTide.next();
				// Offsets are computed per event from its index (high or low) and its own time or
				// height, combining the principal and sub harbor parameter tables.
				tOffset = Tide.adjustTime(vc.index, vc.time.withZone(timeZone), principalHarborAdjustmentParameters, subHarborAdjustmentParameters);
				hOffset = Tide.adjustHeight(vc.index, vc.height, principalHarborAdjustmentParameters, subHarborAdjustmentParameters);
				theC = new TideEntry();
				theC.index = vc.index;
				theC.height = vc.height +hOffset;
				// time offset is expressed in days
				theC.time = new DateTime( vc.time.withZone(timeZone).getMillis() + (long) (tOffset * 24*60*60*1000),timeZone);
				vThc.add(theC);
			}
			calHTides = new ArrayList<TideEntry> ();
			// Shifting can push events across midnight, so only entries in [epochTD, epochTDPlus1)
			// are kept for the day's list; a 23:50 high shifted by +30 min lands at 00:20 next day
			// and is dropped here.
			for (int i = 0; i < vThc.size(); i++) { 
				theC = vThc.get(i);
				if (theC.time.withZone(timeZone).getMillis() >= epochTD && theC.time.withZone(timeZone).getMillis() < epochTDPlus1) {
					calHTides.add(theC);
				}
			}
			
			// Interpolation gets the unfiltered vThc, so events shifted just outside the day still
			// bound the curve near midnight.
			calHHeights = Tide.calHeightsInterpol(theDate1.toDateTime().withZone(timeZone).withTimeAtStartOfDay().getMillis(),vThc);
			hlTide = Tide.calHeightInterpol(theDate1.getMillis(), vThc);
			
		
		}
		
		// The fields take these TideEntry members as they are: hlPct from minHeight, prevHeight
		// from maxHeight and nextHeight from range.
		tideHeight = hlTide.height;
		hlPct = hlTide.minHeight;
		hlType = hlTide.index;
		prevHeight = hlTide.maxHeight;
		nextHeight = hlTide.range;
		
		if (debug) {
			if (!(isSubPort)) {
				Log.v("SailGrib_tides", "Harbor Id: " + principalHatborId);
				Log.v("SailGrib_tides", "Name : " + theHarbor.getName());
			} else {
				Log.v("SailGrib_tides", "Harbor Id: " + harborId);
				Log.v("SailGrib_tides", "Name : " + theSubHarbor.getName());
				
			}

			Log.v("SailGrib_tides", "Time : " + sqlstdDate.print(theDate1));
			Log.v("SailGrib_tides", "Height : " + hlTide.height + " | " + Tide.getHLTypeString(hlTide.index));
			if (!(isSubPort)) {
				report = report + "Harbor : " + theHarbor.getName() + "\n";
			} else {
				report = report + "Harbor : " + theSubHarbor.getName() + "\n";	
			}
			report = report + "Time : " + strdHour.print(theDate1) + "\n";
			report = report + "Height : " + nf.format(hlTide.height) + " m | " + Tide.getHLTypeString(hlTide.index) + "\n\n";
			report = report + "Tides for " + strdDate.print(theDate1) + "\n";
			Log.v("SailGrib_Tides", "Tides for " + sqlstdDate.print(theDate1));
			if (isSubPort) {
				Log.v("SailGrib{_tides", "Sub Harbor Name : " + theSubHarbor.getName());
				Log.v("SailGrib_tides", "Sub Harbor Id: " + harborId);
			}
			Log.v("SailGrib_tides", "Principal Harbor Id: " + principalHatborId);
			Log.v("SailGrib_tides", "Principal Harbor Name : " + theHarbor.getName());
			Log.v("SailGrib_Tides", "Tides for " + sqlstdDate.print(theDate1));
			Iterator<TideEntry> itCal = calHTides.iterator();
			while (itCal.hasNext()) {
				final TideEntry vc = itCal.next();
					// Index -1 is reported as Low and any other index as High.
					if (vc.index==-1) {
						Log.v("SailGrib_Tides", "Tide: Low | Height : " + nf.format(vc.height) + " | Time : " + sqlstdDate.print(vc.time));
					} else {
						Log.v("SailGrib_Tides", "Tide: High | Height : " + nf.format(vc.height) + " | Time : " + sqlstdDate.print(vc.time));
					}
				if (vc.index==-1) {
					report = report + "Low | " + strdHour.print(vc.time) +  " | " + nf.format(vc.height)  + " m\n";		
				} else {
					report = report + "High | " + strdHour.print(vc.time) +  " | " + nf.format(vc.height)  + " m\n";
				}
			}
		
			final Iterator<TideEntry> itCalH = calHHeights.iterator();
			while (itCalH.hasNext()) {
				final TideEntry vc = itCalH.next();
				Log.v("SailGrib_Tides", "Time : " + sqlstdDate.print(vc.time)  + " | height : " + nf.format(vc.height) + " | AscDesc : " + nf.format(vc.index));
			}
			
		}
		
		// load tide coefficient 
		final HarborRec theHarborPT = new HarborRec();
		theHarborPT.setId(0);
		theHarborPT.setName(harborDb.getHarborName(0));
		theHarborPT.setLatitude(harborDb.getHarborLatitude(0));
		theHarborPT.setLongitude(harborDb.getHarborLongitude(0));
		theHarborPT.setTZ(harborDb.getHarborTZ(0));
		theHarborPT.setZ0(harborDb.getHarborZ0(0));
		theHarborPT.setHarmonicParameters(harborDb.getHarborHarmonicParameters(0));
				
		// Tide is re-initialised with harbor id 0, so the coefficients come from that harbor
		// whatever the nearest harbor is, and later static Tide calls use it too.
		Tide.init_calHeight(harborDb, 0);
		coeffTidesList = new ArrayList<Integer> ();
		// The start of day is midnight UTC because theDate1 was built in UTC.
		coeffTidesList=Tide.calCoeffTides(theDate1.toDateTime().withTimeAtStartOfDay().getMillis());
		if (debug) {
			Iterator<Integer> vTc = coeffTidesList.iterator();
			 while (vTc.hasNext()) {
					Log.v("SailGrib_Tides","Tide Coeff " + vTc.next());
			 }
			 Log.v("SailGrib_Tides","Tide coefficients for "+theDate1.toString());
				vTc = coeffTidesList.iterator();
				 while (vTc.hasNext()) {
						Log.v("SailGrib_Tides","Tide Coeff " + vTc.next());
				 }
			 report = report + "\nTide coefficients for " + strdDate.print(theDate1) + "\n";
			 vTc = coeffTidesList.iterator();
			 while (vTc.hasNext()) {
				 // Each coefficient goes on its own line under the heading added just above.
				 report = report + vTc.next() + "\n";
			 }
				
		}

		
	}

	// getters

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public DateTime getTideDateTime() {
		return tideDateTime;
	}

	
	public String getHarborName() {
		return harborName;
	}

	public double getHarborLatitude() {
		return harborLatitude;
	}
	
	public double getHarborLongitude() {
		return harborLongitude;
	}
	
	public double getHarborDistance() {
		return harborDistance;
	}

	public double getHarborBearing() {
		return harborBearing;
	}


	public TideEntry getHlTide() {
		return hlTide;
	}

	/**
	 * The primitive field is autoboxed, so callers receive a non-null Double.
	 */
	public Double getTideHeight() {
		return tideHeight;
	}

	public int getHlType() {
		return hlType;
	}
	
	public double getHlPct() {
		return hlPct;
	}	
	
	public double getPrevHeight() {
		return prevHeight;
	}	
	
	public double getNextHeight() {
		return nextHeight;
	}	
	public ArrayList<Integer> getCoeffTidesList() {
		return coeffTidesList;
	}	
	
}
