/*
 * Holds the description of one GRIB forecast model as mutable fields filled through setters, and
 * turns its step settings into choice lists. The time-step choices start at the model's own step
 * stepDt and add the coarser steps of 3, 6, 12 and 24 hours above it. The forecast-day choices run
 * from 1 up to the forecast length in hours, rounded up to whole days. The extended end stepToExt
 * replaces stepTo whenever it is positive. No method checks the fields, so the derived lists are
 * only as sound as the values set beforehand.
 */
package com.valtarel.paid;

import java.util.ArrayList;

/**
 * Description of a GRIB model: source, resolution, forecast steps, request parameters and covered area
 */
public class GribModel {
    private String source;
    private String modelName;
    private String name;
    /**
     * Boxed Boolean, so it stays null until setPremium is called, and callers that unbox it need a
     * value set first.
     */
    private Boolean premium;

    private String provider;
    private double resolutionLat;
    private double resolutionLong;
    /**
     * Step values are hours, as the day arithmetic below divides them by 24; the Ext trio
     * describes an extended range that takes over when stepToExt is positive.
     */
    private int stepFrom;
    private int stepTo;
    private int stepDt;
    private int stepFromExt;
    private int stepToExt;
    private int stepDtExt;
    /**
     * The setters keep the list passed in and the getters hand back that same list, so a change
     * made through any holder is seen by all of them.
     */
    private ArrayList<String> requestParameters;
    private ArrayList<String> variablesGrib;

    /**
     * Bounding box of the covered area, as left and right longitudes and top and bottom latitudes,
     * stored as set with no check of order or range.
     */
    private double leftLon;
    private double topLat;
    private double rightLon;
    private double bottomLat;
    private String script;
    private String alternateScript;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getPremium() {
        return premium;
    }

    public void setPremium(Boolean premium) {
        this.premium = premium;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public double getResolutionLat() {
        return resolutionLat;
    }

    public void setResolutionLat(double resolutionLat) {
        this.resolutionLat = resolutionLat;
    }

    public double getResolutionLong() {
        return resolutionLong;
    }

    public void setResolutionLong(double resolutionLong) {
        this.resolutionLong = resolutionLong;
    }

    public int getStepFrom() {
        return stepFrom;
    }

    public void setStepFrom(int stepFrom) {
        this.stepFrom = stepFrom;
    }

    public int getStepTo() {
        return stepTo;
    }

    public void setStepTo(int stepTo) {
        this.stepTo = stepTo;
    }

    public int getStepDt() {
        return stepDt;
    }

    public void setStepDt(int stepDt) {
        this.stepDt = stepDt;
    }

    public int getStepFromExt() {
        return stepFromExt;
    }

    public void setStepFromExt(int stepFromExt) {
        this.stepFromExt = stepFromExt;
    }

    public int getStepToExt() {
        return stepToExt;
    }

    public void setStepToExt(int stepToExt) {
        this.stepToExt = stepToExt;
    }

    public int getStepDtExt() {
        return stepDtExt;
    }

    public void setStepDtExt(int stepDtExt) {
        this.stepDtExt = stepDtExt;
    }

    public ArrayList<String> getRequestParameters() {
        return requestParameters;
    }

    public void setRequestParameters(ArrayList<String> requestParameters) {
        this.requestParameters = requestParameters;
    }

    public ArrayList<String> getVariablesGrib() {
        return variablesGrib;
    }

    public void setVariablesGrib(ArrayList<String> variablesGrib) {
        this.variablesGrib = variablesGrib;
    }

    public double getLeftLon() {
        return leftLon;
    }

    public void setLeftLon(double leftLon) {
        this.leftLon = leftLon;
    }

    public double getTopLat() {
        return topLat;
    }

    public void setTopLat(double topLat) {
        this.topLat = topLat;
    }

    public double getRightLon() {
        return rightLon;
    }

    public void setRightLon(double rightLon) {
        this.rightLon = rightLon;
    }

    public double getBottomLat() {
        return bottomLat;
    }

    public void setBottomLat(double bottomLat) {
        this.bottomLat = bottomLat;
    }

    public String getScript() {
        return script;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public String getAlternateScript() {
        return alternateScript;
    }

    public void setAlternateScript(String alternateScript) {
        this.alternateScript = alternateScript;
    }

    //Get the Timesteps, starting from the model step
    public ArrayList<String> getTimesteps() {
        ArrayList<String> timesteps = new ArrayList<>();

        // The model's own step always comes first, even when it is not one of 1, 3, 6 or 12; for a
        // step of 24 or any other value only that one entry is returned, so stepDt 2 gives just
        // "2".
        timesteps.add(Integer.toString(this.stepDt));
        if (this.stepDt == 1) {
            timesteps.add("3");
            timesteps.add("6");
            timesteps.add("12");
            timesteps.add("24");
        } else if (this.stepDt == 3) {
            timesteps.add("6");
            timesteps.add("12");
            timesteps.add("24");
        } else if (this.stepDt == 6) {
            timesteps.add("12");
            timesteps.add("24");
        } else if (this.stepDt == 12) {
            timesteps.add("24");
        }
        return timesteps;
    }
    //Get the Timesteps as an array, starting from the model step
    public CharSequence[] getTimestepsArray() {

        // Unlike getTimesteps, a step outside 1, 3, 6, 12 and 24 falls to the default list below
        // rather than a list holding the step itself.
        if(this.stepDt == 1) {
            return new CharSequence[]{"1", "3", "6", "12", "24"};
        }
        else if(this.stepDt == 3) {
            return new CharSequence[]{"3", "6", "12", "24"};
        }
        else if(this.stepDt == 6) {
            return new CharSequence[]{"6", "12", "24"};
        }
        else if(this.stepDt == 12) {
            return new CharSequence[]{"12", "24"};
        }
        else if(this.stepDt == 24) {
            return new CharSequence[]{"24"};
        }
        else {
            //Default when stepDt is not one of the known values
            return new CharSequence[]{"3", "6", "12", "24"};
        }
    }


    /**
     * Rounds the forecast length up to whole days: 120 hours gives (120+23)/24 = 5, 121 hours
     * gives 6, and 0 gives 0.
     */
    public int getMaxDays() {

        int step = stepTo;
        // A positive extended end overrides stepTo; zero or a negative value leaves stepTo in use.
        if (stepToExt > 0) {
            step = stepToExt;
        }
        //Should go < 24 to have one day at 24 hours, 48 for 2 days, etc.
        return (step + 24 - 1) / 24;
    }

    //Get the forecast days, from 1 to the max number of days
    public ArrayList<String> getForecastDays() {
    	
    	//Should go < 24 to have one day at 24 hours, 48 for 2 days, etc.
        ArrayList<String> forecastDays = new ArrayList<>();

        int lengthForecast = this.stepTo;
        if (this.stepToExt > 0) {
            lengthForecast = this.stepToExt;
        }
        // Same rounding as getMaxDays, so a length of 0 makes maxDays 0 and the loop adds nothing,
        // while 144 hours yields "1" through "6".
        int maxDays = (lengthForecast + 24 - 1) / 24;
        for (int i = 1; i <= maxDays; i++) {
            forecastDays.add(Integer.toString(i));
        }

        return forecastDays;
    }

    //Get the forecast days as an array
    public CharSequence[] getForecastDaysArray() {
        ArrayList<String> forecastDays = this.getForecastDays();

        // The list size is the same on both calls, so toArray fills the sized String array and
        // returns it, and a String array is accepted as CharSequence[] by array covariance.
        return forecastDays.toArray(new String[this.getForecastDays().size()]);
    }

    @Override
    public String toString() {
        // Labels use snake_case rather than the field names, and string fields are wrapped in
        // single quotes while numbers, the Boolean and the lists are not.
        return "GribModel{" +
                "source='" + source + '\'' +
                ", model_name='" + modelName + '\'' +
                ", name='" + name + '\'' +
                ", premium=" + premium +
                ", provider='" + provider + '\'' +
                ", resolution_lat=" + resolutionLat +
                ", resolution_long=" + resolutionLong +
                ", step_from=" + stepFrom +
                ", step_to=" + stepTo +
                ", step_dt=" + stepDt +
                ", step_from_ext=" + stepFromExt +
                ", step_to_ext=" + stepToExt +
                ", step_dt_ext=" + stepDtExt +
                ", request_parameters=" + requestParameters +
                ", variables_grib=" + variablesGrib +
                ", left_lon=" + leftLon +
                ", top_lat=" + topLat +
                ", right_lon=" + rightLon +
                ", bottom_lat=" + bottomLat +
                ", script='" + script + '\'' +
                ", alternate_script='" + alternateScript + '\'' +
                '}';
    }

}
