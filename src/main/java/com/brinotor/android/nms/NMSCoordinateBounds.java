/*
 * Keeps a latitude/longitude box as a north-east and a south-west corner plus a valid flag, and
 * grows it one point at a time. initWithPath seeds both corners from a path's first coordinate and
 * widens them with the rest. includingCoordinate and includingBounds do the same on a fresh copy
 * and leave the receiver untouched. All widening goes through addCoordinate, where longitude may
 * wrap across ±180, so a box whose east longitude is below its west one spans the antimeridian.
 */
package com.brinotor.android.nms;

import com.brinotor.android.nms.model.NMSLocationCoordinate2D;

public final class NMSCoordinateBounds {
    private NMSLocationCoordinate2D northEast;
    private NMSLocationCoordinate2D southWest;
    /**
     * False until initWithPath gets a non-empty path or an including method builds the result;
     * initWithCoordinate leaves it false, so merging into such bounds replaces its corners.
     */
    private boolean valid;

    public boolean isValid() {
        return this.valid;
    }

    /**
     * Stores both corners exactly as given, with no ordering or range check.
     */
    public static NMSCoordinateBounds initWithCoordinate(NMSLocationCoordinate2D northEast, NMSLocationCoordinate2D southWest) {
        NMSCoordinateBounds bounds = new NMSCoordinateBounds();
        bounds.northEast = northEast;
        bounds.southWest = southWest;
        return bounds;
    }

    /**
     * Mutates and returns this; an empty path leaves both corners null and valid false, and the
     * loop below starts at index 1 because index 0 already seeded the corners.
     */
    NMSCoordinateBounds initWithPath(NMSPath path) {
        if (path.count() != 0) {
            this.northEast = path.coordinateAtIndex(0);
            this.southWest = path.coordinateAtIndex(0);
            this.valid = true;
        }
        for (int i = 1; i < path.count(); i++) {
            addCoordinate(path.coordinateAtIndex(i));
        }
        return this;
    }

    /**
     * When this is not yet valid the result collapses to the single coordinate; otherwise the
     * coordinate is merged only if NMSLocationCoordinate2D.isValid accepts it.
     */
    NMSCoordinateBounds includingCoordinate(NMSLocationCoordinate2D coordinate) {
        NMSCoordinateBounds bounds = new NMSCoordinateBounds();
        if (this.valid) {
            bounds.northEast = this.northEast;
            bounds.southWest = this.southWest;
            if (NMSLocationCoordinate2D.isValid(coordinate)) {
                bounds.addCoordinate(coordinate);
            }
        } else {
            bounds.northEast = coordinate;
            bounds.southWest = coordinate;
        }
        bounds.valid = true;
        return bounds;
    }

    /**
     * Adds other's north-east corner, then its south-west corner, to a copy; other is ignored
     * unless both its corners pass isValid, and an invalid receiver simply takes other's corners.
     */
    NMSCoordinateBounds includingBounds(NMSCoordinateBounds other) {
        NMSCoordinateBounds bounds = new NMSCoordinateBounds();
        bounds.northEast = this.northEast;
        bounds.southWest = this.southWest;
        bounds.valid = this.valid;
        if (NMSLocationCoordinate2D.isValid(other.northEast) && NMSLocationCoordinate2D.isValid(other.southWest)) {
            if (bounds.valid) {
                bounds.addCoordinate(other.northEast);
                bounds.addCoordinate(other.southWest);
            } else {
                bounds.northEast = other.northEast;
                bounds.southWest = other.southWest;
            }
            bounds.valid = true;
        }
        return bounds;
    }

    /**
     * Returns false if any corner or the coordinate fails isValid; otherwise both axis tests must
     * pass, edges included.
     */
    boolean containsCoordinate(NMSLocationCoordinate2D coordinate) {
        if (!NMSLocationCoordinate2D.isValid(this.northEast) || !NMSLocationCoordinate2D.isValid(this.southWest) || !NMSLocationCoordinate2D.isValid(coordinate)) {
            return false;
        }
        return (isContainedByLatitude(coordinate) && isContainedByLongitude(coordinate)) ? true : false;
    }

    public boolean intersectsBounds(NMSCoordinateBounds other) {
        boolean intersects = false;
        if (!NMSLocationCoordinate2D.isValid(this.northEast) || !NMSLocationCoordinate2D.isValid(this.southWest) || !NMSLocationCoordinate2D.isValid(other.northEast) || !NMSLocationCoordinate2D.isValid(other.southWest)) {
            return false;
        }
        // Each axis is tested on its own: it passes if any of the four corners, two from each box,
        // lies in the other box's range on that axis.
        if (!((intersects | isContainedByLatitude(other.northEast)) | isContainedByLatitude(other.southWest) | other.isContainedByLatitude(this.northEast) | other.isContainedByLatitude(this.southWest))) {
            return false;
        }
        intersects |= isContainedByLongitude(other.northEast);
        if (!(intersects | isContainedByLongitude(other.southWest) | other.isContainedByLongitude(this.northEast) | other.isContainedByLongitude(this.southWest))) {
            return false;
        }
        return true;
    }

    /**
     * Compares the four corner values with exact double equality.
     */
    public boolean isEqualToBounds(NMSCoordinateBounds other) {
        if (this == other) {
            return true;
        }
        if (other == null || this.northEast.getLatitude() != other.northEast.getLatitude() || this.northEast.getLongitude() != other.northEast.getLongitude() || this.southWest.getLatitude() != other.southWest.getLatitude() || this.southWest.getLongitude() != other.southWest.getLongitude()) {
            return false;
        }
        return true;
    }

    public NMSLocationCoordinate2D getNorthEast() {
        return this.northEast;
    }

    public NMSLocationCoordinate2D getSouthWest() {
        return this.southWest;
    }

    private void addCoordinate(NMSLocationCoordinate2D coordinate) {
        double maxLatitude = Math.max(this.northEast.getLatitude(), coordinate.getLatitude());
        double minLatitude = Math.min(this.southWest.getLatitude(), coordinate.getLatitude());
        double westLongitude = this.southWest.getLongitude();
        double eastLongitude = this.northEast.getLongitude();
        // Equal longitudes mean a zero-width box, such as one seeded from a single point, so the
        // span is rebuilt from min and max and flipped if wider than 180: east 170 with a point at
        // -170 gives span 340, so west becomes 170 and east -170.
        if (westLongitude == eastLongitude) {
            eastLongitude = Math.max(this.northEast.getLongitude(), coordinate.getLongitude());
            westLongitude = Math.min(this.southWest.getLongitude(), coordinate.getLongitude());
            // Wider than half the globe: span the antimeridian instead
            if (eastLongitude - westLongitude > 180.0d) {
                double maxLongitude = Math.max(this.northEast.getLongitude(), coordinate.getLongitude());
                eastLongitude = westLongitude;
                westLongitude = maxLongitude;
            }
        } else if (!isContainedByLongitude(coordinate)) {
            double eastDistance = Math.abs(this.northEast.getLongitude() - coordinate.getLongitude());
            if (eastDistance > 180.0d) {
                eastDistance = 360.0d - eastDistance;
            }
            double westDistance = Math.abs(this.southWest.getLongitude() - coordinate.getLongitude());
            if (westDistance > 180.0d) {
                westDistance = 360.0d - westDistance;
            }
            // Grow on the nearer side, wrapping around at +/-180
            if (eastDistance > westDistance) {
                // Example: box -175 to -170 and a point at 178 give east distance 12 and west 7,
                // so west moves to -182, which wraps to 360 - 182 = 178.
                westLongitude -= westDistance;
                double wrapped = Math.abs(westLongitude);
                if (wrapped > 180.0d) {
                    westLongitude = 360.0d - wrapped;
                }
            } else {
                // Example: east 175 moved by 10 reaches 185, which wraps to 185 - 360 = -175.
                eastLongitude += eastDistance;
                double wrapped = Math.abs(eastLongitude);
                if (wrapped > 180.0d) {
                    eastLongitude = wrapped - 360.0d;
                }
            }
        }
        this.northEast = new NMSLocationCoordinate2D(maxLatitude, eastLongitude);
        this.southWest = new NMSLocationCoordinate2D(minLatitude, westLongitude);
    }

    /**
     * Both limits count as inside; bounds with west 170 and east -170 hold longitude 175 but not
     * 0.
     */
    private boolean isContainedByLongitude(NMSLocationCoordinate2D coordinate) {
        if (this.northEast.getLongitude() >= this.southWest.getLongitude()) {
            return coordinate.getLongitude() >= this.southWest.getLongitude() && coordinate.getLongitude() <= this.northEast.getLongitude();
        }
        // Bounds cross the antimeridian
        return (coordinate.getLongitude() >= this.southWest.getLongitude() && coordinate.getLongitude() <= 180.0d) || (coordinate.getLongitude() <= this.northEast.getLongitude() && coordinate.getLongitude() >= -180.0d);
    }

    /**
     * Inclusive at both edges.
     */
    private boolean isContainedByLatitude(NMSLocationCoordinate2D coordinate) {
        if (coordinate.getLatitude() > this.northEast.getLatitude() || coordinate.getLatitude() < this.southWest.getLatitude()) {
            return false;
        }
        return true;
    }
}
