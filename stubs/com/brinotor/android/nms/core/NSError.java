// Stand-in for the chart SDK (com.brinotor.android.nms), whose maker ships it with its native library nmsdk; not served by any registry:
// an error code and message filled in by a failed call.
package com.brinotor.android.nms.core;

public class NSError {
    private int code;
    private String message;

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
