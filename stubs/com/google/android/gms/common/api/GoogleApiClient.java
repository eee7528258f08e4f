/*
 * Stand-in for Google Play services' GoogleApiClient (the real one connects to Google Play
 * services on the device). It keeps its APIs, its connected state and the actions started on it
 * and not yet ended.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public final List<Object> startedActions = new ArrayList<>();
    private final List<String> apis;
    private boolean connected;

    private GoogleApiClient(List<String> apis) {
        this.apis = apis;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean hasApi(String api) {
        return apis.contains(api);
    }

    public static final class Builder {
        private final List<String> apis = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(String api) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis);
        }
    }
}
