/*
 * Loads the polygons of a shapefile that fall inside a clipping box into the static shapeData,
 * then answers land and sea questions against them. The constructor keeps only polygon shapes
 * whose box overlaps the widened route box, copying each part's points into ShapefileRecord and
 * RingPoint objects. checkAtSea runs a ray-casting test on every ring whose box holds the point
 * and caches the ring's winding direction on first use. isIntersecting tests a segment against
 * every ring edge with intersects. checkAtSeaAndIntersecting packs both answers into flags, and
 * CheckAtSeaFast applies it to the route points of a RoutingRun and writes the results back.
 */
package com.valtarel.paid;

import android.os.Environment;

import com.valtarel.weather_routing.RoutingPoint;
import com.valtarel.weather_routing.RoutingRun;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.nocrala.tools.gis.data.esri.shapefile.ShapeFileReader;
import org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException;
import org.nocrala.tools.gis.data.esri.shapefile.shape.AbstractShape;
import org.nocrala.tools.gis.data.esri.shapefile.shape.PointData;
import org.nocrala.tools.gis.data.esri.shapefile.shape.shapes.PolygonShape;

import unnamed.ShapePolygon;
import unnamed.ShapefileRecord;
import unnamed.RingPoint;
import unnamed.ShapefileBounds;

public class ShorelineShapefile {
	public static final double EARTH_MEAN_RADIUS_KM = 6371000.79;	
	public static final double EARTH_MEAN_RADIUS_NM = 3440.064837473002;
	/**
	 * Shared by every static check. Each constructor call replaces it, and while it is null
	 * (before any load or after a failed one) checkAtSea returns true and isIntersecting returns
	 * false.
	 */
	static ShapefileBounds shapeData;
	private static Logger logger = Logger.getLogger(ShorelineShapefile.class);	

	public ShorelineShapefile(){
	}

	public ShorelineShapefile(double minLat, double minLng, double maxLat, double maxLng, int coastLevelOverRun, String in_shapefile, int maxrings){
		shapeData = new ShapefileBounds(this);

		// maxrings is stored as the count that checkAtSea tests at the end; a value of 0 flips its
		// result.
		shapeData.setCount(maxrings);
		
		File shapefile;
		FileInputStream shpis = null;
		ShapeFileReader shapeReader;
		AbstractShape currentShape;

		shapefile= new File(Environment.getExternalStorageDirectory(), in_shapefile);
		
		try {
		
			shpis = new FileInputStream(shapefile);
			shapeReader = new ShapeFileReader(shpis);
		
		double clipLatMax, clipLatMin, clipLngMax, clipLngMin;
	        // Max edges are rounded up and min edges down. For example, latitudes 43.2 and 44.7 with overrun 1 give
	        // clipLatMax = ceil(45.7) = 46 and clipLatMin = floor(42.2) = 42.
	        clipLatMax = Math.ceil(Math.max(minLat, maxLat) + coastLevelOverRun);
	        clipLatMin = Math.floor(Math.min(minLat, maxLat) - coastLevelOverRun);
	        clipLngMax = Math.ceil(Math.max(minLng, maxLng) + coastLevelOverRun);
	        clipLngMin = Math.floor(Math.min(minLng, maxLng) - coastLevelOverRun);

			
		DecimalFormat format = new DecimalFormat("########.0000");
		int i =0;
		
		// Keeps the previous shape if reading the next one fails
		currentShape = null;

		// Ends only when next returns null, after storing how many polygons were kept, or when an
		// exception escapes to the outer handlers.
		while (true) {

			try {
				currentShape = shapeReader.next();
			} catch (org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException e) {
				e.printStackTrace();
				// With no previous shape the error is a failed load, not the end of the file
				if (currentShape == null) throw e;
			}

			// The number of kept polygons, not points, is stored as the point count; the static
			// checks use it as the number of rings to scan.
			if (currentShape == null) {
				shapeData.setPointCount(i);
				return;
			}
			
			// Shapes of any type other than POLYGON are skipped without counting them.
			switch (currentShape.getShapeType()) {
					case POLYGON: {
						PolygonShape shape = (PolygonShape) currentShape;

						ShapePolygon shapePolygon = new ShapePolygon(this, shape.getBoxMinX(), shape.getBoxMinY(),shape.getBoxMaxX(), shape.getBoxMaxY(),shape.getNumberOfParts());
						
						// Don't load the polygon if it lies outside the clipping rectangle.
						if(  (shape.getBoxMaxX() < clipLngMin) || (shape.getBoxMinX() > clipLngMax) 
							|| (shape.getBoxMinY() > clipLatMax)  || (shape.getBoxMaxY() < clipLatMin)
							){
						
							// Skipped polygons do not advance i, so the kept rings stay numbered 0
							// to i-1 in shapeData.
							continue; // don't keep data
						}else{
							// keep relevant data and grow the overall bounds
							if (shapePolygon.getMaxX() > shapeData.getMaxX()) shapeData.setMaxX(shapePolygon.getMaxX());
							if (shapePolygon.getMaxY() > shapeData.getMaxY()) shapeData.setMaxY(shapePolygon.getMaxY());
							if (shapePolygon.getMinX() < shapeData.getMinX()) shapeData.setMinX(shapePolygon.getMinX());
							if (shapePolygon.getMinY() < shapeData.getMinY()) shapeData.setMinY(shapePolygon.getMinY());
							
							int numberOfParts = shape.getNumberOfParts();
							for (int partIndex = 0; partIndex < numberOfParts; partIndex++) {

								PointData[] points = shape.getPointsOfPart(partIndex);
								int numberOfPoints = points.length;
																
								ShapefileRecord shapeFileRecord = new ShapefileRecord(this, numberOfPoints);
									
								for (int pointIndex = 0; pointIndex < numberOfPoints; pointIndex++) {
									shapeFileRecord.addPart(new RingPoint(this, points[pointIndex].getX(), points[pointIndex].getY()));
								}
								
								shapePolygon.addRecord(shapeFileRecord);
							}
								
							// Each kept polygon becomes one ring entry, and its parts are stored
							// in the same order the file gives them.
							shapeData.addRing(shapePolygon);
							i++;
							}
						}
					break;
					default:
					break;
				}
			}
		} catch (InvalidShapeFileException e1) {
			e1.printStackTrace();
			// On any read or open failure the static data is cleared, which makes the later checks
			// fall back to their null results.
			shapeData = null;
		} catch (IOException e1) {
			e1.printStackTrace();
			shapeData = null;
		} finally {
			closeStream(shpis);
		}	
	
	}
	

	/**
	 * Longitude is compared with X and latitude with Y. Each ring whose bounding box contains the
	 * point is tested part by part, and the last part that contains the point decides the result
	 * through its cached winding flag.
	 */
	public static Boolean checkAtSea(double lat, double lng){

        DecimalFormat format = new DecimalFormat("########.00");

        if( shapeData == null ){
            return true;
        }

		boolean inside = false;

		ShapePolygon currentRing;

		int ringCount = shapeData.getPointCount();
		int numberOfParts;
		int pointCount;

		for (int j=0; j < ringCount; j++){

			
			currentRing = (ShapePolygon) shapeData.getRings().get(j);
			
			if (lng < currentRing.getMinX() || lng > currentRing.getMaxX() || lat < currentRing.getMinY() || lat > currentRing.getMaxY()){
				continue;		// skip testing if outside test box for this polygon.
			}
			
			numberOfParts = currentRing.getNumberOfParts();
			
			
			for (int partIndex = 0; partIndex < numberOfParts; partIndex++) {

				ShapefileRecord currentPolygon = (ShapefileRecord)currentRing.getRecords().get(partIndex);

				// pointCount comes from getIndex and limits every vertex access in the two loops
				// below.
				pointCount = currentPolygon.getIndex();
			
				// Determine the winding direction of the ring, only once per ring
				if(!currentPolygon.getVisible()){
					double area = 0;
					
					// The sum of (x[i+1]-x[i])*(y[i+1]+y[i]) is positive for a ring traced
					// clockwise with x east and y north. For the ring
					// (0,0),(0,1),(1,1),(1,0),(0,0) it gives 0+2+0+0 = 2, so the ring is marked
					// selected. The visible flag then stops the sum from being computed again.
					for (int i = 0; i < pointCount - 1; i++) {
						area+= ((currentPolygon.getParts().get(i+1).getX() - currentPolygon.getParts().get(i).getX())) * 
								(currentPolygon.getParts().get(i+1).getY() + currentPolygon.getParts().get(i).getY());
					}

					currentPolygon.setSelected(area > 0);
					currentPolygon.setVisible(true);
				
				}

				// Ray casting: count the ring edges crossed by a ray from the point
				int previous = pointCount - 1;
				boolean oddNodes = false;
				
				for (int i = 0; i < pointCount; i++) {

					if ((currentPolygon.getParts().get(i).getY() > lat) != (currentPolygon.getParts().get(previous).getY() > lat)) {

						if (lng < 	( (currentPolygon.getParts().get(previous).getX() - currentPolygon.getParts().get(i).getX() ) * (lat - currentPolygon.getParts().get(i).getY() ) 
								/ (currentPolygon.getParts().get(previous).getY() - currentPolygon.getParts().get(i).getY())   ) + 
								currentPolygon.getParts().get(i).getX() ){
							oddNodes = !oddNodes;
						}
					}
					previous=i;
				}

				// A ring containing the point decides the result by its winding direction
				if (oddNodes) {
					inside = currentPolygon.getSelected();
				}
			}
		}
		
		// Without shape records the result is inverted
		if (shapeData.getCount() == 0) { return !inside;}
		return inside;
	}

	
	
	/**
	 * Returns true as soon as any edge of a nearby ring crosses the segment between the two
	 * points; after that the remaining parts skip their edge loops.
	 */
	public static Boolean isIntersecting(double lat1, double lng1, double lat2, double lng2){

        DecimalFormat format = new DecimalFormat("########.00");

        if( shapeData == null ){
            return false;
        }
		// If the longitude crosses the 180 line, add 360 to the negative coordinate
		if ((lng1 > 170 && lng2 < -170) ){ lng2 = lng2+360;}
		if ((lng1 < -170 && lng2 > 170) ){ lng1 = lng1+360;}

		boolean intersecting = false;

		ShapePolygon currentRing;

		shapeData.getPointCount();
		int numberOfParts;
		int pointCount;
		
		for (int j=0; j < shapeData.getPointCount(); j++){
			currentRing = (ShapePolygon) shapeData.getRings().get(j);
			
			numberOfParts = currentRing.getNumberOfParts();
			
			double deltaLat = Math.abs(lat2- lat1);
			double deltaLon = Math.abs(lng2- lng1);
			
			// Only test polygons whose box, grown by the travel deltas, contains one of the 2 points
			if ((   (lng1 >= currentRing.getMinX() - deltaLon  && lng1 <= currentRing.getMaxX() + deltaLon 
					&& lat1 >= currentRing.getMinY() - deltaLat && lat1 <= currentRing.getMaxY() + deltaLat) 
					) 
				||				
			    (   (lng2 >= currentRing.getMinX() - deltaLon  && lng2 <= currentRing.getMaxX() + deltaLon 
			    	&& lat2 >= currentRing.getMinY() - deltaLat && lat2 <= currentRing.getMaxY() + deltaLat) 
				) ) {
					
					for (int partIndex = 0; partIndex < numberOfParts; partIndex++) {
						ShapefileRecord part = (ShapefileRecord) currentRing.getRecords().get(partIndex);
						pointCount = part.getIndex();
						ArrayList<RingPoint> points = part.getParts();
						
						double y0 = points.get(0).getY();
						double x0 = points.get(0).getX();
						
						// check each edge of the ring for an intersection
						int i = 0;
						// Edges are taken between consecutive stored points from index 0 to
						// pointCount-1; no edge from the last point back to the first is added.
						while (!intersecting && i < pointCount - 1) {
							i++;
							double y = points.get(i).getY();
							double x = points.get(i).getX();
							
							intersecting = intersects(lat1, lng1, lat2, lng2, y0, x0, y, x);
							
							y0 = y;
							x0 = x;
						}
					}
			}
		}
		return intersecting;
	}

	public static int checkAtSeaNum(double x, double y){
		if (checkAtSea(x,y)){ return 1;} else{ return 0;}
	}

	public static int checkIntersectingNum(double x1, double y1, double x2, double y2){
		if (isIntersecting(x1,y1, x2, y2)){ return 1;} else{ return 0;}
	}

	/**
	 * With test1 false the result is [0, 0]. If the first point is at sea, the result is [1, 0],
	 * or [1, 1] when test2 is set and the segment crosses a ring. If the first point is not at
	 * sea, the result is [0, 1], so a point that is not at sea also raises the second flag.
	 */
	public static int[] checkAtSeaAndIntersecting(double x1, double y1, double x2, double y2, boolean test1, boolean test2){
		int[] returnValue = new int[2];
		
		if(test1){
			if (checkAtSea(x1,y1)){
					returnValue[0] = 1;

				if (test2 && isIntersecting(x2, y2, x1, y1)){
					returnValue[1] = 1;
				}
			} else { // not at sea
				returnValue[1] = 1;
			}
		}
	
		return returnValue;

	}

	
	
	
	/**
	 * Uses the minimum-distance point and then each maximum-distance point for step i. A leg from
	 * point 1 to point 2 is split at point 3 when point 1 passed and point 3 is not (0, 0). The
	 * at-sea results are multiplied, so any 0 gives 0, and the crossing flags are ORed by capping
	 * their sum at 1.
	 */
	public static void CheckAtSeaFast(int i, RoutingRun routingRun, int checkIntersections) {
			
			RoutingPoint minDistToFinishPoint = routingRun.getMinDistToFinishPoint(i); 

			int[] returnValues = checkAtSeaAndIntersecting(minDistToFinishPoint.getLat1(), minDistToFinishPoint.getLng1(), minDistToFinishPoint.getLat2(), minDistToFinishPoint.getLng2(), true, true);

			int pathID = minDistToFinishPoint.getPath_id();
			int atSeaStart = returnValues[0];
			int checkedIntersect = returnValues[1];
			int atSeaMid;
			int atSeaEnd;

			
			if( atSeaStart == 1 && checkedIntersect == 0 && (minDistToFinishPoint.getLat3() != 0 || minDistToFinishPoint.getLng3() != 0 ) ){
				// This call tests point 1 again for being at sea, and the next call tests point 3.
				// The result of the direct 1-to-2 test was 0 to get here, so replacing
				// checkedIntersect loses nothing.
				returnValues = checkAtSeaAndIntersecting(minDistToFinishPoint.getLat1(), minDistToFinishPoint.getLng1(), minDistToFinishPoint.getLat3(), minDistToFinishPoint.getLng3(), true, true);
					atSeaMid = returnValues[0];
					
					checkedIntersect = returnValues[1];

					returnValues = checkAtSeaAndIntersecting(minDistToFinishPoint.getLat3(), minDistToFinishPoint.getLng3(), minDistToFinishPoint.getLat2(), minDistToFinishPoint.getLng2(), true, true);
					atSeaEnd = returnValues[0];
					
					checkedIntersect = Math.min(1, checkedIntersect + returnValues[1]);
					
			} else {
					atSeaMid = 1;
					atSeaEnd = 1;
			}
						
			routingRun.updatePointsIsAtSea(i, pathID, atSeaStart*atSeaMid*atSeaEnd, checkedIntersect);
			
			ArrayList<RoutingPoint> pointList = routingRun.getMaxDistFromStartPoints(i);

			for (int p = 0; p < pointList.size(); p++) {
				 RoutingPoint point = pointList.get(p);
				 		
						returnValues = checkAtSeaAndIntersecting(point.getLat1(), point.getLng1(), point.getLat2(), point.getLng2(), true, true);
						pathID = point.getPath_id();
						atSeaStart = returnValues[0];
						checkedIntersect = returnValues[1];
						
						if( atSeaStart == 1 && checkedIntersect == 0 && (point.getLat3() != 0 || point.getLng3() != 0 ) ){
							returnValues = checkAtSeaAndIntersecting(point.getLat1(), point.getLng1(), point.getLat3(), point.getLng3(), true, true);
								atSeaMid = returnValues[0];
								
								checkedIntersect = returnValues[1];

								returnValues = checkAtSeaAndIntersecting(point.getLat3(), point.getLng3(), point.getLat2(), point.getLng2(), true, true);
								atSeaEnd = returnValues[0];
								
								checkedIntersect = Math.min(1, checkedIntersect + returnValues[1]);
						} else {
								atSeaMid = 1;
								atSeaEnd = 1;
						}
						
						routingRun.updatePointsIsAtSea(i, pathID, atSeaStart * atSeaMid * atSeaEnd, checkedIntersect);
		 		
		 	}

	}


	/**
	 * Returns true only if the file opens and its first record parses to a shape. A missing file,
	 * a bad header or a bad first record gives false, and the finally block closes the stream on
	 * every path.
	 */
	public static boolean checkShapefile(String filePath) {
		File shapefile;
		FileInputStream shpis = null;
		ShapeFileReader shapeReader;
		AbstractShape currentShape;
		try {
			
		shapefile= new File(Environment.getExternalStorageDirectory(), filePath);
			
			shpis = new FileInputStream(shapefile);
			shapeReader = new ShapeFileReader(shpis);
		
			currentShape = null;
			try {
				currentShape = shapeReader.next();
			} catch (org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException e) {
				e.printStackTrace();
			}

			if (currentShape == null) {
				return false;		
			}else{
				return true;
			}

		}catch (org.nocrala.tools.gis.data.esri.shapefile.exception.InvalidShapeFileException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStream(shpis);
		}
		
		return false;
	}

	private static void closeStream(FileInputStream stream) {
		if (stream == null) return;
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean intersects(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4){
		// Return false if the bounding boxes of both segments don't overlap
		if (Math.max(x1, x2) < Math.min(x3, x4)) {
			return false;
		}
		if (Math.min(x1, x2) > Math.max(x3, x4)) {
			return false;
		}
		if (Math.max(y1, y2) < Math.min(y3, y4)) {
			return false;
		}
		if (Math.min(y1, y2) > Math.max(y3, y4)) {
			return false;
		}

		double dx1 = x1 - x2;
		double dx2 = x3 - x4;
		// dem is the 2D cross product of the two direction vectors. It is zero for parallel
		// segments and also for collinear ones that overlap, so such overlapping segments are
		// reported as not intersecting.
		double dem = (y3 - y4) * dx1 - (y1 - y2) * dx2;

		// parallel lines
		if (dem == 0.0) {
			return false;
		}

		// Position of the crossing along each segment, 0 at its first end and 1 at its second;
		// both must lie in [0, 1]. Unlike a coordinate range check, this also holds for a segment
		// with equal x or equal y at both ends. For example, (0,0)-(2,2) and (0,2)-(2,0) give
		// dem = -8 and t = u = 0.5, so the result is true.
		double t = ((x1 - x3) * (y3 - y4) - (y1 - y3) * dx2) / dem;
		double u = ((x1 - x3) * (y1 - y2) - (y1 - y3) * dx1) / dem;
		return !(t < 0) && !(t > 1) && !(u < 0) && !(u > 1);
	}
}
