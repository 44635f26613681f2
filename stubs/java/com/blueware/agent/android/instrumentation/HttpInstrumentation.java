// Stand-in for the OneAPM (Blueware) agent's HttpInstrumentation: hands back the connection it is given.
package com.blueware.agent.android.instrumentation;

import java.net.URLConnection;

public class HttpInstrumentation {

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
