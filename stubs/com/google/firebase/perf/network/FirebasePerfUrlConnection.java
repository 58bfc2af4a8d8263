// Stand-in for Firebase Performance Monitoring's FirebasePerfUrlConnection (com.google.firebase.perf.network),
// not served by any registry: no monitoring here, instrument() hands back the URL's own connection.
package com.google.firebase.perf.network;

import java.io.IOException;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    /** Returns the connection it is given (an HttpURLConnection/URLConnection from URL.openConnection()). */
    public static Object instrument(Object connection) throws IOException {
        return connection;
    }
}
