package com.valtarel.weather_routing;

import android.preference.PreferenceManager;

import com.valtarel.paid.Route;
import com.valtarel.paid.SailGribApp;

/**
 * Parameters for a routing session
 */
public class RoutingParameters {

	
	/**
	 * The route containing all waypoints
	 */
	private Route route;
	
	/**
	 * Start time
	 */
	private long startTime;
	
	/**
	 * File name of the current wind grib to be used in routing
	 */
	private String windGribFileName;
	
	/**
	 * Wind grib speed multiplier
	 */
	private double gribWindSpeedMultiplier;
	
	/**
	 * Continue routing after the GRIB file end
	 */
	private boolean continueAfterGribEnd;
	
	/**
	 * Enable or disable constant wind instead of the weather
	 */
	private boolean constantWind;
	
	/**
	 * Direction of the constant wind
	 */
	private double constantWindDirection;
	
	/**
	 * Speed of the constant wind
	 */
	private double constantWindSpeed;

	/**
	 * Enable or disable wind limits
	 */
	private boolean windLimit;
	/**
	 * Max Wind Limit up
	 */
	private double maxWindLimitUp;
	/**
	 * Max Wind Limit down
	 */
	private double maxWindLimitDown;
	/**
	 * Min Wind Limit up
	 */
	private double minWindLimitUp;
	/**
	 * Min Wind Limit down
	 */
	private double minWindLimitDown;

	/**
	 * Name of the boat polar.
	 */
	private String polarName;
	
	/**
	 * Efficiency applied to the computed boat speed in light wind
	 */
    private double lowWindEfficiency;
	
	/**
	 * Efficiency applied to the computed boat speed in strong wind
	 */
	private double highWindEfficiency;
 
	/**
	 * % of Loss at night
	 */
	private double nightEfficiencyLoss;
		
	/**
	 * Minimum sweep angle up
	 */
	private double minSWAUp;

	/**
	 * Automatic parameters
	 */
	private boolean autoParameters;

	/**
	 * Time increment
	 */
	private int incrTime;

	/**
	 * Overall sweep angle
	 */
	private int bearingSweepAngle;

	/**
	 * Bearing sector angle
	 */
	private int bearingSectorAngle;
	
	/**
	 * if true, stay inside the ellipse
	 */
	private boolean insideEllipse;
	
	/**
	 * if true, use land limits to avoid land
	 */
	private boolean landAvoidance;
	
	/**
	 *  shoreline file name
	 */
	private String shorelineFileName;

	/**
	 * if true, avoid NoGo zones
	 */
	private boolean noGoZone;

	/**
	 * if true, apply wind limits
	 */
	private boolean windLimits;

	/**
	 * if true, use great circle routing
	 */
	private boolean greatCircleRouting;
	
	/**
	 * Use current data
	 */
	private boolean useCurrent;
	
	/**
	 * Current speed multiplier
	 */
	private double currentSpeedMultiplier;
	
	/**
	 * Use Atlas Current
	 */
	private boolean atlasCurrent;
	
	/**
	 * Use GRIB current
	 */
	private boolean gribCurrent;
	
	/**
	 * Use GRIB current name
	 */
	private boolean gribCurrentName;
	
	/**
	 * Add a constant current
	 */
	private boolean constantCurrent;
	
	/**
	 * Constant current direction
	 */
	private double constantCurrentDirection;
	
	/**
	 * Constant current speed
	 */
	private double constantCurrentSpeed;
	
	/*
	 * Mixed routing (sailing and motoring)
	 */
	private boolean mixedRouting;

	/*
	 * Speed limit to switch between motoring and sailing routing.
	 */
	private double mixedRoutingSpeedLimit;
	
	/**
	 * Speed when motoring.
	 */
	private double mixedRoutingMotoringSpeed;
	
	
	/**
	 * Only the route is set here. Every other field keeps its Java default (0, 0.0, false or null)
	 * until its setter runs. No setter checks its argument, so callers must set every value they
	 * later read.
	 */
	public RoutingParameters(Route route) {
		this.route = route;
		PreferenceManager.getDefaultSharedPreferences(SailGribApp.getAppContext());
	}
	
	/**
	 * 
	 * @return the route
	 */
	public Route getRoute() {
		// Null when null was passed to the constructor or to setRoute.
		return route;
	}

	/**
	 * 
	 * @return startTime
	 */
	public long getStartTime() {
		return startTime;
	}

	public String getWindGribFileName() {
		return windGribFileName;
	}
	
	/**
	 * 
	 * @return GribWindSpeedMultiplier
	 */
	public double getGribWindSpeedMultiplier() {
		return gribWindSpeedMultiplier;
	}

	public boolean isContinueAfterGribEnd() {
		return continueAfterGribEnd;
	}
	
	public boolean isConstantWind() {
		return constantWind;
	}

	public double getConstantWindDirection() {
		return constantWindDirection;
	}

	public double getConstantWindSpeed() {
		return constantWindSpeed;
	}

	/**
	 * windLimit is a separate field from windLimits, with its own getter and setter. Setting one
	 * never changes the other.
	 */
	public boolean isWindLimit() {
		return windLimit;
	}

	/**
	 * Max Wind Limit up
	*/
	public double getMaxWindLimitUp() {
		return maxWindLimitUp;
	}

	/**
	 * Max Wind Limit down
	 */
	public double getMaxWindLimitDown() {
		return maxWindLimitDown;
	}

	/**
	 * Min Wind Limit up
	 */
	public double getMinWindLimitUp() {
		return minWindLimitUp;
	}

	/**
	 * Min Wind Limit down
	 */
	public double getMinWindLimitDown() {
		return minWindLimitDown;
	}

	/**
	 *  Name of the boat polar.
	 */
	public String getPolarName() {
		return polarName;
	}

	/**
	 * Low wind efficiency
	 */
	public double getLow_wind_efficiency() {
		// This pair uses the underscore names getLow_wind_efficiency and setLow_wind_efficiency,
		// unlike getHighWindEfficiency.
		return lowWindEfficiency;
	}

	/**
	 * High wind efficiency
	 */
	public double getHighWindEfficiency() {
		return highWindEfficiency;
	}

	/**
	 * % of Loss at night
	 */
	public double getNight_efficiency_loss() {
		// The getter and setter use the underscore name. The value is a percentage per the
		// setter's doc, and RoutingCalc's default for the matching setting is "0".
		return nightEfficiencyLoss;
	}

	/**
	 * Minimum sweep angle up
	 */
	public double getMinSWAUp() {
		return minSWAUp;
	}

	/**
	 * Automatic parameters
	 */
	public boolean isAutoParameters() {
		return autoParameters;
	}

	/**
	 * Time increment
	 */
	public int getIncrTime() {
		return incrTime;
	}

	/**
	 * Overall sweep angle
	 */
	public int getBearingSweepAngle() {
		return bearingSweepAngle;
	}

	/**
	 * Bearing sector angle
	 */
	public int getBearingSectorAngle() {
		return bearingSectorAngle;
	}

	/**
	 * if true, stay inside the ellipse
	 */
	public boolean isInsideEllipse() {
		return insideEllipse;
	}

	/**
	 * if true, use land limits to avoid land
	 */
	public boolean isLandAvoidance() {
		return landAvoidance;
	}

	/**
	 * shoreline file name
	 */
	public String getShorelineFileName() {
		return shorelineFileName;
	}

	/**
	 * if true, avoid NoGo zones
	 */
	public boolean isNoGoZone() {
		return noGoZone;
	}

	/**
	 * if true, apply wind limits
	 */
	public boolean isWindLimits() {
		// Independent of windLimit; the two flags are stored and read separately.
		return windLimits;
	}

	/**
	 * The getter and setter keep the "Ccircle" spelling but read and write greatCircleRouting.
	 */
	public boolean isGreatCcircleRouting() {
		return greatCircleRouting;
	}

	public boolean isUseCurrent() {
		return useCurrent;
	}

	/**
	 * Current speed multiplier
	 */
	public double getCurrentSpeedMultiplier() {
		// Held as a double, while RoutingCalc parses the matching setting as an int. An int
		// argument widens without loss.
		return currentSpeedMultiplier;
	}

	/**
	 * Use Atlas Current
	 */
	public boolean isAtlasCurrent() {
		return atlasCurrent;
	}

	/**
	 * Use GRIB current
	 */
	public boolean isGribCurrent() {
		return gribCurrent;
	}

	/**
	 * Use GRIB current name
	 */
	public boolean isGribCurrentName() {
		return gribCurrentName;
	}

	/**
	 * Add a constant current
	 */
	public boolean isConstantCurrent() {
		return constantCurrent;
	}

	/**
	 * Constant current direction
	 */
	public double getConstantCurrentDirection() {
		return constantCurrentDirection;
	}

	/**
	 * Constant current speed
	 */
	public double getConstantCurrentSpeed() {
		return constantCurrentSpeed;
	}

	public boolean isMixedRouting() {
		return mixedRouting;
	}

	/**
	 * Speed limit to switch between motoring and sailing routing.
	 */
	public double getMixedRoutingSpeedLimit() {
		return mixedRoutingSpeedLimit;
	}

	/**
	 * Speed when motoring.
	 */
	public double getMixedRoutingMotoringSpeed() {
		return mixedRoutingMotoringSpeed;
	}

	public void initializeParameters() {
	}

	/**
	 * Set the route.
	 *
	 * @param route the route
	 */
	public void setRoute(Route route) {
		this.route = route;
	}

	/**
	 * Set the start time
	 *
	 * @param startTime the start time
	 */
	public void setStartTime(long startTime) {
		// Stored unchanged; no unit conversion happens here.
		this.startTime = startTime;
	}

	/**
	 * Set the file name of the GRIB wind to use.
	 *
	 * @param windGribFileName grib wind filename
	 */
	public void setWindGribFileName(String windGribFileName) {
		this.windGribFileName = windGribFileName;
	}

	/**
	 * Set grib wind speed multiplier.
	 *
	 * @param gribWindSpeedMultiplier wind speed % multiplier
	 */
	public void setGribWindSpeedMultiplier(double gribWindSpeedMultiplier) {
		// A percentage per the doc, so callers pass a value like 100 rather than 1.0.
		// RoutingCalc's default for the matching setting is "100".
		this.gribWindSpeedMultiplier = gribWindSpeedMultiplier;
	}

	/**
	 * Enabling or disabling the continuation of the routing over the GRIB file end.
	 *
	 * @param continueAfterGribEnd continue routing true or false
	 */
	public void setContinueAfterGribEnd(boolean continueAfterGribEnd) {
		this.continueAfterGribEnd = continueAfterGribEnd;
	}

	/**
	 * Enabling or disabling constant wind replacing the grib one.
	 *
	 * @param constantWind constant wind true, false otherwise
	 */
	public void setConstantWind(boolean constantWind) {
		this.constantWind = constantWind;
	}

	/**
	 * Set the constant wind direction
	 *
	 * @param constantWindDirection wind direction
	 */
	public void setConstantWindDirection(double constantWindDirection) {
		this.constantWindDirection = constantWindDirection;
	}

	/**
	 * Set the constant wind speed
	 *
	 * @param constantWindSpeed wind speed
	 */
	public void setConstantWindSpeed(double constantWindSpeed) {
		this.constantWindSpeed = constantWindSpeed;
	}

	/**
	 * Activate or deactivate wind limits.
	 *
	 * @param windLimit wind limit true or false
	 */
	public void setWindLimit(boolean windLimit) {
		this.windLimit = windLimit;
	}

	/**
	 * Set the max wind limit up
	 *
	 * @param maxWindLimitUp max wind limit up
	 */
	public void setMaxWindLimitUp(double maxWindLimitUp) {
		this.maxWindLimitUp = maxWindLimitUp;
	}

	/**
	 * Set the max wind limit down
	 *
	 * @param maxWindLimitDown max wind limit down
	 */
	public void setMaxWindLimitDown(double maxWindLimitDown) {
		this.maxWindLimitDown = maxWindLimitDown;
	}

	/**
	 * Set the min wind limit up
	 *
	 * @param minWindLimitUp min wind limit up
	 */
	public void setMinWindLimitUp(double minWindLimitUp) {
		this.minWindLimitUp = minWindLimitUp;
	}

	/**
	 * Set min wind limit down
	 *
	 * @param minWindLimitDown min wind limit down
	 */
	public void setMinWindLimitDown(double minWindLimitDown) {
		this.minWindLimitDown = minWindLimitDown;
	}

	/**
	 * Set the polar name
	 *
	 * @param polarName the polar name
	 */
	public void setPolarName(String polarName) {
		this.polarName = polarName;
	}

	/**
	 * Set the low wind efficiency.
	 *
	 * @param low_wind_efficiency low wind efficiency
	 */
	public void setLow_wind_efficiency(double low_wind_efficiency) {
		this.lowWindEfficiency = low_wind_efficiency;
	}

	/**
	 * Set high wind efficiency.
	 *
	 * @param highWindEfficiency the high wind efficiency
	 */
	public void setHighWindEfficiency(double highWindEfficiency) {
		this.highWindEfficiency = highWindEfficiency;
	}

	/**
	 * Set the night efficiency loss.
	 *
	 * @param nightEfficiencyLost night efficiency loss in %
	 */
	public void setNight_efficiency_loss(double nightEfficiencyLost) {
		this.nightEfficiencyLoss = nightEfficiencyLost;
	}

	/**
	 * Set minimal SWA to minSWAUp.
	 *
	 * @param minSWAUp minimal SWA
	 */
	public void setMinSWAUp(double minSWAUp) {
		this.minSWAUp = minSWAUp;
	}

	/**
	 * True if the automatic parameters are enabled
	 *
	 * @param autoParameters use auto parameters true or false
	 */
	public void setAutoParameters(boolean autoParameters) {
		this.autoParameters = autoParameters;
	}

	/**
	 * Set the incrTime
	 *
	 * @param incrTime
	 */
	public void setIncrTime(int incrTime) {
		this.incrTime = incrTime;
	}

	/**
	 * Set the bearingSweepAngle
	 *
	 * @param bearingSweepAngle
	 */
	public void setBearingSweepAngle(int bearingSweepAngle) {
		this.bearingSweepAngle = bearingSweepAngle;
	}

	/**
	 * Set the bearingSectorAngle
	 *
	 * @param bearingSectorAngle
	 */
	public void setBearingSectorAngle(int bearingSectorAngle) {
		this.bearingSectorAngle = bearingSectorAngle;
	}

	/**
	 * Set the insideEllipse
	 *
	 * @param insideEllipse
	 */
	public void setInsideEllipse(boolean insideEllipse) {
		this.insideEllipse = insideEllipse;
	}

	/**
	 * Set the landAvoidance
	 *
	 * @param landAvoidance
	 */
	public void setLandAvoidance(boolean landAvoidance) {
		this.landAvoidance = landAvoidance;
	}

	/**
	 * Set the shorelineFileName
	 *
	 * @param shorelineFileName
	 */
	public void setShorelineFileName(String shorelineFileName) {
		this.shorelineFileName = shorelineFileName;
	}

	/**
	 * Set the noGoZone
	 *
	 * @param noGoZone
	 */
	public void setNoGoZone(boolean noGoZone) {
		this.noGoZone = noGoZone;
	}

	/**
	 * Use wind limits
	 *
	 * @param windLimits
	 */
	public void setWindLimits(boolean windLimits) {
		this.windLimits = windLimits;
	}

	/**
	 * Set the greatCcircleRouting
	 *
	 * @param greatCcircleRouting
	 */
	public void setGreatCcircleRouting(boolean greatCcircleRouting) {
		// The parameter name differs from the field, but the value always goes to
		// greatCircleRouting.
		this.greatCircleRouting = greatCcircleRouting;
	}

	/**
	 * If true, use a current
	 *
	 * @param useCurrent
	 */
	public void setUseCurrent(boolean useCurrent) {
		this.useCurrent = useCurrent;
	}

	/**
	 * Multiply the current speed by currentSpeedMultiplier
	 *
	 * @param currentSpeedMultiplier
	 */
	public void setCurrentSpeedMultiplier(double currentSpeedMultiplier) {
		this.currentSpeedMultiplier = currentSpeedMultiplier;
	}

	/**
	 * Use Atlas Current
	 *
	 * @param atlasCurrent
	 */
	public void setAtlasCurrent(boolean atlasCurrent) {
		this.atlasCurrent = atlasCurrent;
	}

	/**
	 * Use GRIB current
	 *
	 * @param gribCurrent
	 */
	public void setGribCurrent(boolean gribCurrent) {
		this.gribCurrent = gribCurrent;
	}

	/**
	 * Set the gribCurrentName
	 *
	 * @param gribCurrentName
	 */
	public void setGribCurrentName(boolean gribCurrentName) {
		this.gribCurrentName = gribCurrentName;
	}

	/**
	 * Use constant current
	 *
	 * @param constantCurrent
	 */
	public void setConstantCurrent(boolean constantCurrent) {
		this.constantCurrent = constantCurrent;
	}

	/**
	 * Set the constant current direction
	 *
	 * @param constantCurrentDirection
	 */
	public void setConstantCurrentDirection(double constantCurrentDirection) {
		this.constantCurrentDirection = constantCurrentDirection;
	}

	/**
	 * Set the constant current speed
	 *
	 * @param constantCurrentSpeed
	 */
	public void setConstantCurrentSpeed(double constantCurrentSpeed) {
		this.constantCurrentSpeed = constantCurrentSpeed;
	}

	/**
	 * If true, a mixed routing between wind based routing and motoring is done.
	 *
	 * @param mixedRouting
	 */
	public void setMixedRouting(boolean mixedRouting) {
		this.mixedRouting = mixedRouting;
	}

	/**
	 * Set the speed limit of the mixed routing
	 *
	 * @param mixedRoutingSpeedLimit
	 */
	public void setMixedRoutingSpeedLimit(double mixedRoutingSpeedLimit) {
		// Stored unchanged. RoutingCalc falls back to 3 when its stored value does not parse.
		this.mixedRoutingSpeedLimit = mixedRoutingSpeedLimit;
	}

	/**
	 * Set motoring speed
	 *
	 * @param mixedRoutingMotoringSpeed
	 */
	public void setMixedRoutingMotoringSpeed(double mixedRoutingMotoringSpeed) {
		// Stored unchanged. RoutingCalc falls back to 6 when its stored value does not parse.
		this.mixedRoutingMotoringSpeed = mixedRoutingMotoringSpeed;
	}
}
