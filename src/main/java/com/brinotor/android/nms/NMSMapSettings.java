/*
 * Read-only view of map display options that stores each choice as a plain int or boolean and
 * turns the int codes into NMSEnum values only when a getter is called. The copy constructor
 * duplicates every field, including the private min/max bounds, which is how NMSMapSettingsEdit
 * starts from an existing settings object; all fields are primitives, so the copy shares no state
 * with its template. The no-argument constructor and mapSettings leave everything at zero or
 * false, which the getters decode as standard type, default mode, meters, knots, kilometers and
 * low contour density.
 */
package com.brinotor.android.nms;

public class NMSMapSettings
{
    protected int mapTypeInt;
    protected int mapModeInt;

    protected int depthUnitInt;
    protected int speedUnitInt;
    protected int distanceUnitInt;
    protected int depthContoursDensityInt;
    protected boolean easyViewEnabled;
    protected int depthContours;
    /**
     * The min/max bounds are private and have no setters, so subclasses cannot change them; here
     * they are assigned only from a template in the copy constructor, and they are not checked
     * against the current values.
     */
    private int depthContoursMin, depthContoursMax;
    protected boolean depthContoursAll;
    protected int depthAreas;
    private int depthAreasMin, depthAreasMax;
    protected int poolWaterLevel;
    private int poolWaterLevelMin, poolWaterLevelMax;
    protected int shallowDepthLimit;
    private int shallowDepthLimitMin, shallowDepthLimitMax;
    protected boolean seabedAreaEnabled;
    protected boolean fishingModeEnabled;
    protected int fishingAreaRangeLower;
    private int fishingAreaRangeLowerMin, fishingAreaRangeLowerMax;
    protected int fishingAreaRangeUpper;
    private int fishingAreaRangeUpperMin, fishingAreaRangeUpperMax;

    /**
     * A null template throws NullPointerException on the first field read.
     */
    public NMSMapSettings(NMSMapSettings template)
    {
        mapTypeInt = template.mapTypeInt;
        mapModeInt = template.mapModeInt;

        depthUnitInt = template.depthUnitInt;
        speedUnitInt = template.speedUnitInt;
        distanceUnitInt = template.distanceUnitInt;
        depthContoursDensityInt = template.depthContoursDensityInt;
        easyViewEnabled = template.easyViewEnabled;
        depthContours = template.depthContours;
        depthContoursMin = template.depthContoursMin;
        depthContoursMax = template.depthContoursMax;
        depthContoursAll = template.depthContoursAll;
        depthAreas = template.depthAreas;
        depthAreasMin = template.depthAreasMin;
        depthAreasMax = template.depthAreasMax;
        poolWaterLevel = template.poolWaterLevel;
        poolWaterLevelMin = template.poolWaterLevelMin;
        poolWaterLevelMax = template.poolWaterLevelMax;
        shallowDepthLimit = template.shallowDepthLimit;
        shallowDepthLimitMin = template.shallowDepthLimitMin;
        shallowDepthLimitMax = template.shallowDepthLimitMax;
        seabedAreaEnabled = template.seabedAreaEnabled;
        fishingModeEnabled = template.fishingModeEnabled;
        fishingAreaRangeLower = template.fishingAreaRangeLower;
        fishingAreaRangeLowerMin = template.fishingAreaRangeLowerMin;
        fishingAreaRangeLowerMax = template.fishingAreaRangeLowerMax;
        fishingAreaRangeUpper = template.fishingAreaRangeUpper;
        fishingAreaRangeUpperMin = template.fishingAreaRangeUpperMin;
        fishingAreaRangeUpperMax = template.fishingAreaRangeUpperMax;
    }

    public NMSMapSettings()
    {
    }

    static NMSMapSettings mapSettings()
    {
        return new NMSMapSettings();
    }

    public NMSEnum$NMSMapSettingsType getType()
    {
        // Only 0 means standard; any other code, including a negative one, gives advanced.
        return (mapTypeInt == 0 ? NMSEnum$NMSMapSettingsType.NMSMapSettingsTypeStandard : NMSEnum$NMSMapSettingsType.NMSMapSettingsTypeAdvanced);
    }

    public NMSEnum$NMSMapMode getMapMode()
    {
        // Only 1 selects sonar charts; 0, 2 or any other code falls back to the default mode.
        return (mapModeInt != 1 ? NMSEnum$NMSMapMode.NMSMapModeDefault : NMSEnum$NMSMapMode.NMSMapModeSonarCharts);
    }

    public NMSEnum$NMSDepthUnit getDepthUnit()
    {
        // Codes 1 and 2 map to feet and fathoms; 0 and any unknown code give meters, so for
        // example depthUnitInt 7 returns meters.
        switch (depthUnitInt)
        {
        case 1:
            return NMSEnum$NMSDepthUnit.NMSDepthUnitFeet;
        case 2:
            return NMSEnum$NMSDepthUnit.NMSDepthUnitFathoms;
        }
        return NMSEnum$NMSDepthUnit.NMSDepthUnitMeters;
    }

    public NMSEnum$NMSSpeedUnit getSpeedUnit()
    {
        // 1 is mph, 2 is km/h, and every other code gives knots.
        switch (speedUnitInt)
        {
        case 1:
            return NMSEnum$NMSSpeedUnit.NMSSpeedUnitMPH;
        case 2:
            return NMSEnum$NMSSpeedUnit.NMSSpeedUnitKPH;
        }
        return NMSEnum$NMSSpeedUnit.NMSSpeedUnitKnots;
    }

    public NMSEnum$NMSDistanceUnit getDistanceUnit()
    {
        // 1 gives nautical miles, 2 statute miles, and anything else kilometers.
        switch (distanceUnitInt)
        {
        case 1:
            return NMSEnum$NMSDistanceUnit.NMSDistanceUnitNauticalMiles;
        case 2:
            return NMSEnum$NMSDistanceUnit.NMSDistanceUnitStatuteMiles;
        }
        return NMSEnum$NMSDistanceUnit.NMSDistanceUnitKilometers;
    }

    public NMSEnum$NMSDepthContoursDensity getDepthContoursDensity()
    {
        // Unlike the unit getters, the fallback here is the highest density: 0, 1 and 2 give low,
        // medium and high, while 3 or any other code, even -1, gives very high.
        switch (depthContoursDensityInt)
        {
        case 0:
            return NMSEnum$NMSDepthContoursDensity.NMSDepthContoursDensityLow;
        case 1:
            return NMSEnum$NMSDepthContoursDensity.NMSDepthContoursDensityMedium;
        case 2:
            return NMSEnum$NMSDepthContoursDensity.NMSDepthContoursDensityHigh;
        }
        return NMSEnum$NMSDepthContoursDensity.NMSDepthContoursDensityVeryHigh;
    }

    public boolean isEasyViewEnabled()
    {
        return easyViewEnabled;
    }

    /**
     * This and the other int values are returned exactly as stored; nothing in this class keeps
     * them inside their min/max pair.
     */
    public int getDepthContours()
    {
        return depthContours;
    }

    public int getDepthContoursMin()
    {
        return depthContoursMin;
    }

    public int getDepthContoursMax()
    {
        return depthContoursMax;
    }

    public boolean isDepthContoursAll()
    {
        return depthContoursAll;
    }

    public int getDepthAreas()
    {
        return depthAreas;
    }

    public int getDepthAreasMin()
    {
        return depthAreasMin;
    }

    public int getDepthAreasMax()
    {
        return depthAreasMax;
    }

    public int getPoolWaterLevel()
    {
        return poolWaterLevel;
    }

    public int getPoolWaterLevelMin()
    {
        return poolWaterLevelMin;
    }

    public int getPoolWaterLevelMax()
    {
        return poolWaterLevelMax;
    }

    public int getShallowDepthLimit()
    {
        return shallowDepthLimit;
    }

    public int getShallowDepthLimitMin()
    {
        return shallowDepthLimitMin;
    }

    public int getShallowDepthLimitMax()
    {
        return shallowDepthLimitMax;
    }

    public boolean isSeabedAreaEnabled()
    {
        return seabedAreaEnabled;
    }

    public boolean isFishingModeEnabled()
    {
        return fishingModeEnabled;
    }

    public int getFishingAreaRangeLower()
    {
        return fishingAreaRangeLower;
    }

    public int getFishingAreaRangeLowerMin()
    {
        return fishingAreaRangeLowerMin;
    }

    public int getFishingAreaRangeLowerMax()
    {
        return fishingAreaRangeLowerMax;
    }

    public int getFishingAreaRangeUpper()
    {
        return fishingAreaRangeUpper;
    }

    public int getFishingAreaRangeUpperMin()
    {
        return fishingAreaRangeUpperMin;
    }

    public int getFishingAreaRangeUpperMax()
    {
        return fishingAreaRangeUpperMax;
    }
}
