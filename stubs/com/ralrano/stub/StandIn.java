/*
 * Starts the stand-in for the Ralrano backend (see RestStandIn) on 127.0.0.1, for runs here.
 * Arguments: [port, 0 or none for a free one] [access token lifetime in seconds, 3600 if none]
 * [players a match needs, 2 if none] [seconds a matchmaking request waits, 60 if none]. The
 * realtime sockets (see RealtimeStandIn) take the two ports after the given one; the match
 * socket's key is kept in the file -Dralrano.keystore names (target/ralrano-standin.jks if none).
 */
package com.ralrano.stub;

import java.io.IOException;

public class StandIn {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        long lifetimeSeconds = args.length > 1 ? Long.parseLong(args[1]) : 3600;
        RestStandIn rest = new RestStandIn(lifetimeSeconds * 1000);
        String restUrl = rest.start(port);
        System.out.println("REST backend: " + restUrl + " (SDK setting: -Dralrano.base.url=" + restUrl + ")");
        int matchSize = args.length > 2 ? Integer.parseInt(args[2]) : 2;
        long matchWaitSeconds = args.length > 3 ? Long.parseLong(args[3]) : 60;
        String keyStore = new java.io.File(System.getProperty("ralrano.keystore", "target/ralrano-standin.jks")).getAbsolutePath();
        RealtimeStandIn realtime = new RealtimeStandIn(rest::userForToken, matchSize, matchWaitSeconds * 1000);
        String connectivityUrl = realtime.start(keyStore, port == 0 ? 0 : port + 1);
        System.out.println("Realtime connectivity socket: " + connectivityUrl + " (SDK setting: -Dralrano.connectivity.url="
                + connectivityUrl + ")");
        System.out.println("Realtime match socket: wss://" + realtime.matchAddress() + "ws (trust its key: -Djavax.net.ssl.trustStore="
                + keyStore + ")");
    }
}
