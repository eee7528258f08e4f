/*
 * Stand-in for Google app indexing (play-services-appindexing is not served here; the real one
 * needs Google Play services on the device). start records the action on a connected client that
 * has this API, end removes it; nothing is sent.
 */
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {

    public static final String API = "AppIndex.API";
    public static final AppIndex AppIndexApi = new AppIndex();

    public void start(GoogleApiClient client, Action action) {
        if (client.isConnected() && client.hasApi(API)) {
            client.startedActions.add(action);
        }
    }

    public void end(GoogleApiClient client, Action action) {
        client.startedActions.remove(action);
    }
}
