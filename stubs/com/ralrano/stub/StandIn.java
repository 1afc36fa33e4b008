/*
 * Starts the stand-in for the Ralrano backend (see RestStandIn) on 127.0.0.1, for runs here.
 * Arguments: [port, 0 or none for a free one] [access token lifetime in seconds, 3600 if none].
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
    }
}
