// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// an ordered list of coordinates.
package com.brinotor.android.nms;

import com.brinotor.android.nms.model.NMSLocationCoordinate2D;

import java.util.ArrayList;
import java.util.List;

public class NMSPath {
    private final List<NMSLocationCoordinate2D> coordinates = new ArrayList<>();

    public void addCoordinate(NMSLocationCoordinate2D coordinate) {
        coordinates.add(coordinate);
    }

    public int count() {
        return coordinates.size();
    }

    public NMSLocationCoordinate2D coordinateAtIndex(int index) {
        return coordinates.get(index);
    }
}
