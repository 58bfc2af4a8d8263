/*
 * Mutable copy of NMSMapSettings: construct it from a current settings object, change fields
 * through the setters, then hand it to NMSMapView.setSettings. Enum setters store the constant's
 * ordinal, which the inherited getters decode with fixed codes, so a value reads back unchanged
 * only when the enum's declaration order matches those codes. The map type and all min/max bounds
 * have no setter and keep the template's values.
 */
package com.brinotor.android.nms;

public final class NMSMapSettingsEdit extends NMSMapSettings
{
    public NMSMapSettingsEdit(NMSMapSettings template)
    {
        super(template);
    }

    public void setMapMode(NMSEnum$NMSMapMode mapMode)
    {
        // A null argument throws NullPointerException from ordinal(); the same holds for every
        // enum setter below.
        mapModeInt = mapMode.ordinal();
    }

    public void setDepthUnit(NMSEnum$NMSDepthUnit depthUnit)
    {
        depthUnitInt = depthUnit.ordinal();
    }

    public void setSpeedUnit(NMSEnum$NMSSpeedUnit unit)
    {
        speedUnitInt = unit.ordinal();
    }

    public void setDistanceUnit(NMSEnum$NMSDistanceUnit unit)
    {
        distanceUnitInt = unit.ordinal();
    }

    public void setDepthContoursDensity(NMSEnum$NMSDepthContoursDensity density)
    {
        depthContoursDensityInt = density.ordinal();
    }

    public void setEasyViewEnabled(boolean enabled)
    {
        easyViewEnabled = enabled;
    }

    /**
     * Stored without checking against getDepthContoursMin or getDepthContoursMax.
     */
    public void setDepthContours(int depthContours)
    {
        this.depthContours = depthContours;
    }

    public void setDepthContoursAll(boolean depthContoursAll)
    {
        this.depthContoursAll = depthContoursAll;
    }

    public void setDepthAreas(int depthAreas)
    {
        this.depthAreas = depthAreas;
    }

    public void setPoolWaterLevel(int poolWaterLevel)
    {
        this.poolWaterLevel = poolWaterLevel;
    }

    public void setShallowDepthLimit(int shallowDepthLimit)
    {
        this.shallowDepthLimit = shallowDepthLimit;
    }

    public void setSeabedAreaEnabled(boolean seabedAreaEnabled)
    {
        this.seabedAreaEnabled = seabedAreaEnabled;
    }

    public void setFishingModeEnabled(boolean fishingModeEnabled)
    {
        this.fishingModeEnabled = fishingModeEnabled;
    }

    public void setFishingAreaRangeLower(int fishingAreaRangeLower)
    {
        this.fishingAreaRangeLower = fishingAreaRangeLower;
    }

    public void setFishingAreaRangeUpper(int fishingAreaRangeUpper)
    {
        this.fishingAreaRangeUpper = fishingAreaRangeUpper;
    }
}
