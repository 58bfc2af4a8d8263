/*
 * Picks a coastline shapefile path, a numeric id, a description and a type from a menu index. For
 * index 0 the choice is automatic, based on the box spanned by a route's start and end points. The
 * chosen path is always written to the default SharedPreferences under "shoreline_filename", and
 * ShorelineOverlay.setShapefile reads it back from that key. All four fields are static, so every
 * instance shares one selection and the latest constructor or setShapefile call wins. Both
 * constructors reset the type, description and path, then delegate to setShapefile.
 */
package com.valtarel.paid;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Shoreline {
	/**
	 * Static, like the other three fields, so getters on an older instance report the selection
	 * made by the most recent instance.
	 */
	private static String shapefileDesc = "";
	private static String inShapefile = "";
	/**
	 * Assigned only in the auto case. A manual index leaves whatever the last auto selection
	 * stored, and neither constructor resets it.
	 */
	private static int shapefileId = 0;
	/**
	 * Set to 1 only for the Great Lakes file, which is an L2 file; any other branch leaves the
	 * value as found, which is 0 after a constructor.
	 */
	private static int shapefileType = 0;

	/**
	 * Uses the given endpoints directly. The three resets are needed because the static fields
	 * would otherwise carry values over from an earlier instance.
	 */
	public Shoreline(int shapefileIndex, double slat, double slon, double dlat, double dlon) {
		shapefileType = 0;
		shapefileDesc = "";
		inShapefile = "";
		this.setShapefile(shapefileIndex, slat, slon, dlat, dlon);
	}
	
	/**
	 * Takes the endpoints from the saved route named in the "route" preference. With no usable
	 * route, all four coordinates stay 0, which sends the auto case to the low-resolution default.
	 */
	public Shoreline(int shapefileIndex) {
		shapefileType = 0;
		shapefileDesc = "";
		inShapefile = "";
		Context Cntx = SailGribApp.getAppContext();
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(Cntx);
        String route = mPrefs.getString("route", "");
        double slat = 0;
        double slon = 0;
        double dlat = 0;
        double dlon = 0;
        // Only names longer than four characters are treated as a route. The text before the first
        // dot is passed to Route with true, and its start and end coordinates feed the selection.
        if (route.length() > 4) {
        	String routesplit[] = route.split("\\.", 0);
        	// load route
    		Route loadRoute = new Route(routesplit[0], true);
    		slat = loadRoute.getStartLat();
    		slon = loadRoute.getStartLon();
    		dlat = loadRoute.getEndLat();
    		dlon = loadRoute.getEndLon();
        }
		this.setShapefile(shapefileIndex, slat, slon, dlat, dlon);
	}
	
	public int getShapefileId() {
		return shapefileId;
	}
	
	public String getShapefileDesc() {
		return shapefileDesc;
	}

	public String getInShapefile() {
		return inShapefile;
	}	
	
	public int getShapefileType() {
		return shapefileType;
	}
	
	/**
	 * Maps the index to a file path and a localized description, then writes the path to the
	 * preferences in every case. An index outside 0 to 18 matches no case, so whatever path the
	 * field already holds is written: the empty string right after a constructor.
	 */
	public void setShapefile(int shapefileIndex, double slat, double slon, double dlat, double dlon) {
		Context Cntx = SailGribApp.getAppContext();
		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(Cntx);
		
		// Load shoreline
		switch (shapefileIndex) {
		// Starts from the world low-resolution file and replaces it only when both endpoints fall
		// inside one of the boxes below.
		case 0: // auto
			/* ===Et je rajoute une machinerie d'enfer pour auto-choisir 
			   la meilleure carte en fonction de la position des points départ et arrivée ===*/
			inShapefile = "sailgrib/shapefile/GSHHS_l_L1_clipped.shp";
			shapefileId = 1;
			shapefileDesc = "Auto("+Cntx.getResources().getString(R.string.LowResolution)+")";
			// The single | evaluates all four tests, and any nonzero coordinate counts as a real
			// route. When every coordinate is 0, the default set above is kept.
			if((slat != 0) | (slon != 0) | (dlat != 0) | (dlon != 0)) // s'assure qu'il n'y a pas d'erreur sur les points d'entrée
				// Great Lakes
				if( ((Math.min(slat, dlat) > 40) & (Math.max(slat, dlat) < 49))
						& ((Math.max(slon, dlon) < -75) & (Math.min(slon, dlon) > -93)) )
				{
					inShapefile = "sailgrib/shapefile/GSHHS_h_L2_USGreatLakes_clipped.shp";
					shapefileId = 15;
					shapefileDesc = "Auto("+Cntx.getResources().getString(R.string.USGreatLakes)+")";
					shapefileType = 1;
				}
				else if ( GeoMath.distance(slat, slon, dlat, dlon) < 350){ // on est sur une route inférieure à 350, on choisit donc une carte haute résolution
					// France Atlantique Haute Résolution
					if( ((Math.min(slat, dlat) > 42.5) & (Math.max(slat, dlat) < 50))
							& ((Math.max(slon, dlon) < 4) & (Math.min(slon, dlon) > -10)) ){
						inShapefile = "sailgrib/shapefile/GSHHS_h_L1_FranceAtlHR_clipped.shp";
						shapefileId = 14;
						shapefileDesc = "Auto("+Cntx.getResources().getString(R.string.FrenchAtlHR)+")";
					}
					// France Med haute Résolution
					else if ( ((Math.min(slat, dlat) > 41) & (Math.max(slat, dlat) < 44.5))
							& ((Math.max(slon, dlon) < 10) & (Math.min(slon, dlon) > 2)) )
					{
						inShapefile = "sailgrib/shapefile/GSHHS_h_L1_FranceMedHR_clipped.shp";
						shapefileId = 13;
						shapefileDesc = "Auto("+Cntx.getResources().getString(R.string.FrenchMedHR)+")";
					}
					// Méditerranée Haute Résolution
					else if ( ((Math.min(slat, dlat) > 29) & (Math.max(slat, dlat) < 46))
							& ((Math.max(slon, dlon) < 36) & (Math.min(slon, dlon) > 0)) )
					{
						inShapefile = "sailgrib/shapefile/GSHHS_h_L1_MediterraneanSeaHR_clipped.shp";
						shapefileId = 11;
						shapefileDesc = "Auto("+Cntx.getResources().getString(R.string.MedSeaHr)+")";
					}
					else if ( ((Math.min(slat, dlat) > 34) & (Math.max(slat, dlat) < 43))
							& ((Math.max(slon, dlon) < 0) & (Math.min(slon, dlon) > -4.5)) ) // Aggrandi sur le detroit de gibraltar
					{
						inShapefile = "sailgrib/shapefile/GSHHS_h_L1_MediterraneanSeaHR_clipped.shp";
						shapefileId = 11;
						shapefileDesc = "Auto("+Cntx.getResources().getString(R.string.MedSeaHr)+")";
					}
					// Atlantique Europe Haute Résolution
					else if ( ((Math.min(slat, dlat) > 28) & (Math.max(slat, dlat) < 67))
							& ((Math.max(slon, dlon) < 6) & (Math.min(slon, dlon) > -31)) ) // Aggrandi jusqu'en islande
					{
						inShapefile = "sailgrib/shapefile/GSHHS_h_L1_EuropeAtlanticHR_clipped.shp";
						shapefileId = 12;
						shapefileDesc = "Auto("+Cntx.getResources().getString(R.string.EuropeAtlantichr)+")";
					}
					// US West Côte Haute Résolution
					else if( ((Math.min(slat, dlat) > 31.2) & (Math.max(slat, dlat) < 48.5))
							& ((Math.max(slon, dlon) < -116) & (Math.min(slon, dlon) > -126)) )
					{
						inShapefile = "sailgrib/shapefile/GSHHS_h_L1_US_West_Coast_clipped.shp";
						shapefileId = 18;
						shapefileDesc = "Auto("+Cntx.getResources().getString(R.string.USWestCoast)+")";
					}
					// Europe
					else if( ((Math.min(slat, dlat) > 24) & (Math.max(slat, dlat) < 60))
							& ((Math.max(slon, dlon) < 35) & (Math.min(slon, dlon) > -30)) )
					{
						inShapefile = "sailgrib/shapefile/GSHHS_i_L1_Europe_clipped.shp";
						shapefileId = 2;
						shapefileDesc = "Auto("+Cntx.getResources().getString(R.string.EuropeHR)+")";
					}
					// Caraïbes
					else if( ((Math.min(slat, dlat) > 10) & (Math.max(slat, dlat) < 24))
							& ((Math.max(slon, dlon) < -58) & (Math.min(slon, dlon) > -82)) )
					{
						inShapefile = "sailgrib/shapefile/GSHHS_h_L1_Caribbean_clipped.shp";
						shapefileId = 3;
						shapefileDesc = "Auto("+Cntx.getResources().getString(R.string.CaribbeanHr)+")";
					}
					// Amérique du Nord
					else if( ((Math.min(slat, dlat) > 24) & (Math.max(slat, dlat) < 60))
							& ((Math.max(slon, dlon) < -60) & (Math.min(slon, dlon) > -130)) )
					{
						inShapefile = "sailgrib/shapefile/GSHHS_i_L1_NorthAmerica_clipped.shp";
						shapefileId = 4;
						shapefileDesc = "Auto("+Cntx.getResources().getString(R.string.NorthAmericaHR)+")";
					}
					// Amérique du Sud
					else if( ((Math.min(slat, dlat) > -50) & (Math.max(slat, dlat) < 10))
							& ((Math.max(slon, dlon) < -35) & (Math.min(slon, dlon) > -90)) )
					{
						inShapefile = "sailgrib/shapefile/GSHHS_i_L1_SouthAmerica_clipped.shp";
						shapefileId = 5;
						shapefileDesc = "Auto("+Cntx.getResources().getString(R.string.SouthAmericaHR)+")";
					}
					// Océanie
					else if( ((Math.min(slat, dlat) > -46) & (Math.max(slat, dlat) < -6))
							& ((Math.max(slon, dlon) < 180) & (Math.min(slon, dlon) > 96)) )
					{
						inShapefile = "sailgrib/shapefile/GSHHS_i_L1_Oceania_clipped.shp";
						shapefileId = 8;
						shapefileDesc = "Auto("+Cntx.getResources().getString(R.string.OceaniaHR)+")";
					}
					// Asie
					else if( ((Math.min(slat, dlat) > 10) & (Math.max(slat, dlat) < 50))
							& ((Math.max(slon, dlon) < 145) & (Math.min(slon, dlon) > 65)) )
					{
						inShapefile = "sailgrib/shapefile/GSHHS_i_L1_Asia_clipped.shp";
						shapefileId = 9;
						shapefileDesc = "Auto("+Cntx.getResources().getString(R.string.AsiaHR)+")";
					}
					// Afrique
					else if( ((Math.min(slat, dlat) > -34) & (Math.max(slat, dlat) < 37))
							& ((Math.max(slon, dlon) < 55) & (Math.min(slon, dlon) > -25)) )
					{
						inShapefile = "sailgrib/shapefile/GSHHS_i_L1_Africa_clipped.shp";
						shapefileId = 10;
						shapefileDesc = "Auto("+Cntx.getResources().getString(R.string.AfricaHR)+")";
					}
					// Great Lakes
					else if( ((Math.min(slat, dlat) > 40) & (Math.max(slat, dlat) < 49))
							& ((Math.max(slon, dlon) < -75) & (Math.min(slon, dlon) > -93)) )
					{
						inShapefile = "sailgrib/shapefile/GSHHS_h_L2_USGreatLakes_clipped.shp";
						shapefileId = 15;
						shapefileDesc = "Auto("+Cntx.getResources().getString(R.string.USGreatLakes)+")";
						shapefileType = 1;
					}
					
					else { // Pas de prechargement ? default low res terrain
						inShapefile = "sailgrib/shapefile/GSHHS_l_L1_clipped.shp";
						shapefileId = 1;
						shapefileDesc = "Auto("+Cntx.getResources().getString(R.string.LowResolution)+")";
					}
				}
				else // Pas de prechargement ? default low res terrain
				{ 
					inShapefile = "sailgrib/shapefile/GSHHS_l_L1_clipped.shp";
					shapefileId = 1;
					shapefileDesc = "Auto("+Cntx.getResources().getString(R.string.LowResolution)+")";
				}
			break;

		// Manual choices set only the path and description, using the plain resource string
		// without the Auto(...) wrapper.
		case 1: // basic world terrain file
			inShapefile = "sailgrib/shapefile/GSHHS_l_L1_clipped.shp";
			shapefileDesc = Cntx.getResources().getString(R.string.LowResolution);
			break;

		case 2: // EuropeHR
			inShapefile = "sailgrib/shapefile/GSHHS_i_L1_Europe_clipped.shp";
			shapefileDesc = Cntx.getResources().getString(R.string.EuropeHR);
			break;

		case 3: // CaribbeanHR
			inShapefile = "sailgrib/shapefile/GSHHS_h_L1_Caribbean_clipped.shp";
			shapefileDesc = Cntx.getResources().getString(R.string.CaribbeanHr);
			break;

		case 4: // NorthAmericaHR
			inShapefile = "sailgrib/shapefile/GSHHS_i_L1_NorthAmerica_clipped.shp";
			shapefileDesc = Cntx.getResources().getString(R.string.NorthAmericaHR);
			break;

		case 5: // SouthAmericaHR
			inShapefile = "sailgrib/shapefile/GSHHS_i_L1_SouthAmerica_clipped.shp";
			shapefileDesc = Cntx.getResources().getString(R.string.SouthAmericaHR);
			break;

		case 6: // EastPacificHR
			inShapefile = "sailgrib/shapefile/GSHHS_i_L1_EastPacific_clipped.shp";
			shapefileDesc = Cntx.getResources().getString(R.string.EastPacificHR);
			break;

		case 7: // WestPacificHR
			inShapefile = "sailgrib/shapefile/GSHHS_i_L1_WestPacific_clipped.shp";
			shapefileDesc = Cntx.getResources().getString(R.string.WestPacificHR);
			break;

		case 8: // OceaniaHR
			inShapefile = "sailgrib/shapefile/GSHHS_i_L1_Oceania_clipped.shp";
			shapefileDesc = Cntx.getResources().getString(R.string.OceaniaHR);
			break;

		case 9: // AsiaHR
			inShapefile = "sailgrib/shapefile/GSHHS_i_L1_Asia_clipped.shp";
			shapefileDesc = Cntx.getResources().getString(R.string.AsiaHR);
			break;

		case 10: // AfricaHR
			inShapefile = "sailgrib/shapefile/GSHHS_i_L1_Africa_clipped.shp";
			shapefileDesc = Cntx.getResources().getString(R.string.AfricaHR);
			break;
			
		case 11: // MedSeaHr
			inShapefile = "sailgrib/shapefile/GSHHS_h_L1_MediterraneanSeaHR_clipped.shp";
			shapefileDesc = Cntx.getResources().getString(R.string.MedSeaHr);
			break;
			
		case 12: // EuropeAtlanticHR
			inShapefile = "sailgrib/shapefile/GSHHS_h_L1_EuropeAtlanticHR_clipped.shp";
			shapefileDesc = Cntx.getResources().getString(R.string.EuropeAtlantichr);
			break;

		case 13: // FrenchMedHR
			inShapefile = "sailgrib/shapefile/GSHHS_h_L1_FranceMedHR_clipped.shp";
			shapefileDesc = Cntx.getResources().getString(R.string.FrenchMedHR);
			break;
			
		case 14: // FrenchAtlHR
			inShapefile = "sailgrib/shapefile/GSHHS_h_L1_FranceAtlHR_clipped.shp";
			shapefileDesc = Cntx.getResources().getString(R.string.FrenchAtlHR);
			break;
			
		// The only manual case that sets shapefileType to 1.
		case 15: // US Great Lakes
			inShapefile = "sailgrib/shapefile/GSHHS_h_L2_USGreatLakes_clipped.shp";
			shapefileDesc = Cntx.getResources().getString(R.string.USGreatLakes);
			shapefileType = 1;
			break;
			
		case 16: // BalticWestHR
			inShapefile = "sailgrib/shapefile/GSHHS_h_L1_Baltic_West_clipped.shp";
			shapefileDesc = Cntx.getResources().getString(R.string.Balticwesthr);
			break;
			
		case 17: // USEastCoast
			inShapefile = "sailgrib/shapefile/GSHHS_h_L1_US_East_Coast_clipped.shp";
			shapefileDesc = Cntx.getResources().getString(R.string.USEastCoast);
			break;
			
		case 18: // USWestCoast
			inShapefile = "sailgrib/shapefile/GSHHS_h_L1_US_West_Coast_clipped.shp";
			shapefileDesc = Cntx.getResources().getString(R.string.USWestCoast);
			break;			
		}

		// update prefs
		SharedPreferences.Editor edit = mPrefs.edit();
		edit.putString("shoreline_filename", inShapefile);
		edit.commit();
	}
	
}
