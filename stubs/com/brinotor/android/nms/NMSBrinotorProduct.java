// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// one chart product of the vendor's shop (the stand-in lists none).
package com.brinotor.android.nms;

public class NMSBrinotorProduct {
    private final String identifier;
    private final String name;

    public NMSBrinotorProduct(String identifier, String name) {
        this.identifier = identifier;
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
