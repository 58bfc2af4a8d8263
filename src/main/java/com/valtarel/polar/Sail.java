package com.valtarel.polar;

import com.valtarel.paid.GeoMath;

import java.util.ArrayList;

/**
 * Polar table for one sail. Boat speeds are held in one flat list indexed by angle then speed, and
 * best-VMG points are cached per wind speed.
 */
public class Sail {
	@SuppressWarnings("unused")
    private final static String TAG = Sail.class.getSimpleName();

    private String name;
    private ArrayList<Double> trueWindAngles;
    private ArrayList<Double> trueWindSpeeds;
    private ArrayList<Point> bestVMGUpPoints;
	private ArrayList<Point> bestVMGDownPoints;
	/**
	 * Flat row-major grid: index = angleIndex * trueWindSpeedCount + speedIndex. With 3 wind
	 * speeds, angle index 2 and speed index 1 give index 7.
	 */
	private ArrayList<Point> points;
    private Integer trueWindAngleCount;
    private Integer trueWindSpeedCount;
    
    /**
     * Constructor
     * @param name A string containing the sail name.
     */
    public Sail(String name) {
    	this.name = name;
    }
    
    /*
     * Getter/Setter
     */
    public String getName() {
    	return this.name;
    }
    
    public ArrayList<Double> getTrueWindAngles() {
    	return this.trueWindAngles;
    }
    
    public ArrayList<Double> getTrueWindSpeeds() {
    	return this.trueWindSpeeds;
    }
    
    public Integer getTrueWindAngleCount() {
    	return this.trueWindAngleCount;
    }
    
    public Integer getTrueWindSpeedCount() {
    	return this.trueWindSpeedCount;
    }
    
    public ArrayList<Point> getPoints() {
    	return this.points;
    }
    
    public ArrayList<Point> getBestVMGUpPoints() {
    	return this.bestVMGUpPoints;
    }
    
    public ArrayList<Point> getBestVMGDownPoints() {
    	return this.bestVMGDownPoints;
    }
    
  
    
    public void setName(String name) {
    	this.name = name;
    }
    
    public void setTrueWindAngles(ArrayList<Double> trueWindAngles) {
    	this.trueWindAngles = trueWindAngles;
    }
    
    public void setTrueWindSpeeds(ArrayList<Double> trueWindSpeeds) {
    	this.trueWindSpeeds = trueWindSpeeds;
    }
    
    public void setTrueWindAngleCount(Integer trueWindAngleCount) {
    	this.trueWindAngleCount = trueWindAngleCount;
    }
    
    public void setTrueWindSpeedCount(Integer trueWindSpeedCount) {
    	this.trueWindSpeedCount = trueWindSpeedCount;
    }
    
    public void setPolarPoint(ArrayList<Point> points) {
    	this.points = points;
    }
    
    public void setBestVMGUpPoints(ArrayList<Point> points) {
    	this.bestVMGUpPoints = points;
    }
    
    public void setBestVMGDownPoints(ArrayList<Point> points) {
    	this.bestVMGDownPoints = points;
    }
    
    
    /*
     * Best VMG points, used to speed up polar query
     */
    public void setBestVMGPoints() {
		// Needs the angle and speed lists, both counts and points set first. The method rebuilds
		// both lists with one entry per wind speed, in trueWindSpeeds order, which
		// getVelocityMadeGood relies on.
		bestVMGUpPoints = new ArrayList<>();
		bestVMGDownPoints = new ArrayList<>();
		// 1st loop on each true wind speeds
		for (int windSpeedIndex = 0; windSpeedIndex < trueWindSpeedCount; windSpeedIndex++) {
			double bestVmgUp = 0.;
			double bestVmgDown = 0.;
			double bestAngleUp = 0.;
			double bestAngleDown = 0.;
			double trueWindSpeed = trueWindSpeeds.get(windSpeedIndex);

			// 2nd loop on each true wind angles
			for (int windAngleIndex = 0; windAngleIndex <= trueWindAngleCount - 1; windAngleIndex++) {
				double trueWindAngle = trueWindAngles.get(windAngleIndex);
				double boatSpeed = getBoatSpeed(trueWindAngle, trueWindSpeed);
				// Angles below 90 are upwind and 90 or more are downwind. Each side keeps its own
				// best.
				if (trueWindAngle < 90) {
					double VMG = boatSpeed * Math.cos(GeoMath.toRadians(trueWindAngle));
					// Strict < keeps the first angle on an upwind tie. If no upwind VMG is
					// positive, the point stays at angle 0 and VMG 0.
					if (bestVmgUp < VMG) {
						bestVmgUp = VMG;
						bestAngleUp = trueWindAngle;
					}
				} else {
					double VMG = boatSpeed * Math.abs(Math.cos(GeoMath.toRadians(trueWindAngle)));
					// With <=, ties go to the later, wider angle, and any downwind angle replaces
					// the initial 0.
					if (bestVmgDown <= VMG) {
						bestVmgDown = VMG;
						bestAngleDown = trueWindAngle;
					}
				}
			}
			bestVMGUpPoints.add(new Point(bestAngleUp, trueWindSpeed, bestVmgUp));
			bestVMGDownPoints.add(new Point(bestAngleDown, trueWindSpeed, bestVmgDown));
		}
	}
        
    /**
     * Returns the boat speed for a given true wind angle and speed without error handling
     * @param trueWindAngle
     * @param trueWindSpeed
     * @return boat speed (in knots), 0 if the true wind angle or the true wind speed is 0
     */
    public double getBoatSpeed(double trueWindAngle, double trueWindSpeed) {
    	// A small tolerance treats near-zero inputs as zero.
    	if (trueWindAngle <= 0.000001 || trueWindSpeed <= 0.000001) {
    		// if true wind angle or true wind speed is 0, boat speed is 0
    		return 0;
    	}    	
    	int indexAngle = 0;
    	int indexSpeed = 0;
    	
    	// Find True Wind Angle in the array
    	for (Double elem_trueWindAngle : trueWindAngles) {
			if (Double.compare(elem_trueWindAngle, trueWindAngle) == 0) {
				break;
			}
			indexAngle++;
		}
		
    	// Find True Wind Speed in the array
    	for (Double elem_trueWindSpeed : trueWindSpeeds) {
			if (Double.compare(elem_trueWindSpeed, trueWindSpeed) == 0) {
				break;
			}
			indexSpeed++;
		}
    	
    	double boatSpeed = points.get((indexAngle)*trueWindSpeedCount + indexSpeed).getBoatSpeed();
    	
    	return boatSpeed;
    }
    
    /**
     * Returns the boat speed for a given true wind angle and true wind speed identified by their indexes.
     * @param windAngleIndex
     * @param windSpeedIndex
     * @return boat speed (in knots)
     */
    public double getBoatSpeedByIndex(int windAngleIndex, int windSpeedIndex) {    	
    	
    	double boatSpeed = points.get((windAngleIndex)*trueWindSpeedCount + windSpeedIndex).getBoatSpeed();
    	
    	return boatSpeed;
    }
    
	/**
	 * Get the VMG (velocity made good) for given conditions
	 * @param trueWindSpeed
	 * @param trueWindAngle
	 * @param bRoundAngle
	 * @return
	 */
	public Point getVelocityMadeGood(double trueWindSpeed, double trueWindAngle, boolean bRoundAngle) {
		// if true wind speed is 0, VMG is 0 knots
		if (trueWindSpeed == 0) {
			return new Point(trueWindAngle, trueWindSpeed, 0D);
		}
		int index = 0;
		double VMG_before;
		double speed_before;
		double angle_before;
		double windSpeedVMG = trueWindSpeed;
		// Below the lowest polar speed, the lower bracket is VMG 0 at speed 0, taking the angle of
		// the first point.
		if (trueWindSpeed < bestVMGUpPoints.get(0).getTrueWindSpeed()) {
			// windspeed is lower than the lowest value in polar
			if (trueWindAngle < 90D) {
				angle_before = bestVMGUpPoints.get(0).getTrueWindAngle();
			} else {
				angle_before = bestVMGDownPoints.get(0).getTrueWindAngle();
			}
			VMG_before = 0D;
			speed_before = 0D;
		} else {
			double speed_after = 0D;
			double angle_after = 0D;
			double VMG_after = 0D;
			VMG_before = 0D;
			angle_before = 0D;
			speed_before = 0D;
			index = -1;
			
			// find the best VMG points just below and above the true wind speed
			while ((speed_after < trueWindSpeed) && (index < trueWindSpeedCount - 1)) {
				index++;
				double pointWindSpeed;
				double pointAngle;
				double pointBoatSpeed;
				if (trueWindAngle < 90D) {
					pointWindSpeed = bestVMGUpPoints.get(index).getTrueWindSpeed();
					pointAngle = bestVMGUpPoints.get(index).getTrueWindAngle();
					pointBoatSpeed = bestVMGUpPoints.get(index).getBoatSpeed();
				} else {
					pointWindSpeed = bestVMGDownPoints.get(index).getTrueWindSpeed();
					pointAngle = bestVMGDownPoints.get(index).getTrueWindAngle();
					pointBoatSpeed = bestVMGDownPoints.get(index).getBoatSpeed();
				}
				speed_before = speed_after;
				angle_before = angle_after;
				angle_after = pointAngle;
				VMG_before = VMG_after;
				speed_after = pointWindSpeed;
				VMG_after = pointBoatSpeed;
			}
		}
			
		double speed_after;
		double angle_after;
		double VMG_after;
		if (trueWindAngle < 90D) {
			if(index <= (trueWindSpeedCount - 1)) {
				speed_after = bestVMGUpPoints.get(index).getTrueWindSpeed();
				angle_after = bestVMGUpPoints.get(index).getTrueWindAngle();
				VMG_after = bestVMGUpPoints.get(index).getBoatSpeed();
			} else {
				speed_after = bestVMGUpPoints.get(trueWindSpeedCount - 1).getTrueWindSpeed();
				angle_after = bestVMGUpPoints.get(trueWindSpeedCount - 1).getTrueWindAngle();
				VMG_after = bestVMGUpPoints.get(trueWindSpeedCount - 1).getBoatSpeed();
			}
		} else {
			if(index <= (trueWindSpeedCount - 1)) {
				speed_after = bestVMGDownPoints.get(index).getTrueWindSpeed();
				angle_after = bestVMGDownPoints.get(index).getTrueWindAngle();
				VMG_after = bestVMGDownPoints.get(index).getBoatSpeed();
			} else {
				speed_after = bestVMGDownPoints.get(trueWindSpeedCount - 1).getTrueWindSpeed();
				angle_after = bestVMGDownPoints.get(trueWindSpeedCount - 1).getTrueWindAngle();
				VMG_after = bestVMGDownPoints.get(trueWindSpeedCount - 1).getBoatSpeed();
			}
		}
		
		double VMG = VMG_before;
		double angleVMG = angle_before;
		// When the lower bracket is the zero origin, start from the upper point's angle so the
		// angle is not interpolated from 0.
		if ((VMG == 0D) && (angleVMG == 0D)) {
			angleVMG = angle_after;
		}
		
		// linear interpolation with the true wind speed
		double diff = (speed_after - speed_before);
		if (diff > 0D) {
			double windSpeedDelta = windSpeedVMG - speed_before;
			VMG += (VMG_after - VMG) * windSpeedDelta / diff;
			angleVMG += (angle_after - angleVMG) * windSpeedDelta / diff;
		}
			
		if (bRoundAngle) {
			// The angle is rounded to a whole degree. VMG is then recomputed from the interpolated
			// boat speed at that angle, using abs(cos) for both sides.
			angleVMG = Math.round(angleVMG);
			VMG = getSpeedThroughWater(windSpeedVMG, angleVMG) * Math.abs(Math.cos(GeoMath.toRadians(Math.round(angleVMG))));
		}
			
		return new Point(angleVMG, windSpeedVMG, VMG);
	}
    
	
	/**
     * Returns the exact boat speed at the given trueWindAngle and trueWindSpeed
     * @param trueWindSpeed: True wind speed in kts
     * @param trueWindAngle: True wind angle in degrees
     * @return boatSpeed: boat speed through water in kts
     */
    public double getSpeedThroughWater(double trueWindSpeed, double trueWindAngle) {
    	
        int speedIndex_before = 0;
        int speedIndex_after = 0;

        int angleIndex_before = 0;
        int angleIndex_after = 0;

        double windSpeed_before = 0;
        double windSpeed_after = 0;
        
        double windAngle_before = 0;
        double windAngle_after = 0;

        // NaN angles fail every comparison below, so they are caught here.
        if (trueWindSpeed == 0 || trueWindAngle == 0 || Double.isNaN(trueWindAngle)) {
            return 0;   // If TWS or TWA = 0, then BSP = 0
        }

        // If True Wind Angle is lower than the minimum wind angle entered in the polar file
        // or higher than max wind angle entered in the polar file, then BSP = 0
        if (trueWindAngle < trueWindAngles.get(0))
            return 0;
        if (trueWindAngle > trueWindAngles.get(getTrueWindAngleCount() - 1))
            return 0;

        if (trueWindSpeed < getTrueWindSpeeds().get(0)) {
            speedIndex_before = 0;
            speedIndex_after = 0;
            windSpeed_before = 0;
            windSpeed_after = getTrueWindSpeeds().get(0);
            
        } else {
            windSpeed_before = 0;
            speedIndex_before = 0;
            speedIndex_after = -1;
            double windSpeed = 0;
            // Walks to the first polar speed not below trueWindSpeed. Above the top speed, it ends
            // on the last two entries and the result is extrapolated.
            while ((windSpeed < trueWindSpeed) && (speedIndex_after < getTrueWindSpeedCount() - 1)) {
                speedIndex_after++;
                windSpeed_before = windSpeed;
                windSpeed = getTrueWindSpeeds().get(speedIndex_after);
                speedIndex_before = Math.max(speedIndex_after-1, 0);
            }
            if (speedIndex_after <= getTrueWindSpeedCount() - 1)
                windSpeed_after = getTrueWindSpeeds().get(speedIndex_after);
            else {
                windSpeed_after = getTrueWindSpeeds().get(getTrueWindSpeedCount() - 1);
                speedIndex_after = getTrueWindSpeedCount() - 1;
            }

        }

        windAngle_before = 0;
        angleIndex_before = -1;
        angleIndex_after = -1;
        double windAngle = 0;
        // Same walk over angles. The range checks above keep trueWindAngle within the first and
        // last polar angles.
        while ((windAngle < trueWindAngle) && (angleIndex_after < getTrueWindAngleCount() - 1)) {
            angleIndex_after++;
            windAngle_before = windAngle;
            windAngle = getTrueWindAngles().get(angleIndex_after);
            angleIndex_before = Math.max(angleIndex_after-1, 0);
        }
        if (angleIndex_after <= getTrueWindAngleCount() - 1)
            windAngle_after = getTrueWindAngles().get(angleIndex_after);
        else {
            windAngle_after = getTrueWindAngles().get(getTrueWindAngleCount() - 1);
            angleIndex_after = getTrueWindAngleCount() - 1;
        }

        double bsp_smallTWA_smallTWS=0;
        double bsp_greatTWA_smallTWS=0;
        double bsp_smallTWA_greatTWS=0;
        double bsp_greatTWA_greatTWS=0;
        
     // Bilinear interpolation
        if (trueWindSpeed < getTrueWindSpeeds().get(0)) {
            // speedIndex_before is not defined, we apply a linear interpolation between 0 (speedIndex_before) and polarSpeed_after(0)
            bsp_smallTWA_smallTWS = 0;
            // Below the lowest polar speed, the two low-speed corners are 0 knots.
            bsp_smallTWA_greatTWS = getBoatSpeedByIndex(angleIndex_before, speedIndex_after);
            bsp_greatTWA_smallTWS = 0;
            bsp_greatTWA_greatTWS = getBoatSpeedByIndex(angleIndex_after, speedIndex_after);
        } else {
            bsp_smallTWA_smallTWS = getBoatSpeedByIndex(angleIndex_before, speedIndex_before);
            bsp_smallTWA_greatTWS = getBoatSpeedByIndex(angleIndex_before, speedIndex_after);
            bsp_greatTWA_smallTWS = getBoatSpeedByIndex(angleIndex_after, speedIndex_before);
            bsp_greatTWA_greatTWS = getBoatSpeedByIndex(angleIndex_after, speedIndex_after);
            
        }

        double windSpeedDiff = windSpeed_after - windSpeed_before;
        double bsp_smallTWA = bsp_smallTWA_greatTWS;
        double bsp_greatTWA;

        // first linear interpolation for small TWA with TWS
        if (windSpeedDiff > 0)
            bsp_smallTWA = bsp_smallTWA_smallTWS + (bsp_smallTWA_greatTWS - bsp_smallTWA_smallTWS) * (trueWindSpeed - windSpeed_before) / windSpeedDiff;

        // second linear interpolation for great TWA with TWS
        if (windSpeedDiff > 0) {
            bsp_greatTWA = bsp_greatTWA_smallTWS + (bsp_greatTWA_greatTWS - bsp_greatTWA_smallTWS) * (trueWindSpeed - windSpeed_before) / windSpeedDiff;
        } else {
            bsp_smallTWA = bsp_greatTWA_greatTWS;
            bsp_greatTWA = 0;
        }

        // third linear interpolation with TWA
        double windAngleDiff = windAngle_after - windAngle_before;
        if (windAngleDiff > 0) {
            // Example: TWA 50 between 45 and 60 with speeds 6 and 7 gives 6 + 1 * 5 / 15 ≈ 6.33.
            return (bsp_greatTWA - bsp_smallTWA) * (trueWindAngle - windAngle_before) / windAngleDiff + bsp_smallTWA;
        }
        return bsp_greatTWA;
    }
}
