/*
 * Stand-in for Google app indexing's Action (play-services-appindexing is not served here): the
 * type, name and URLs of a user action. Two actions with the same values are equal.
 */
package com.google.android.gms.appindexing;

import android.net.Uri;

import java.util.Objects;

public final class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private final String type;
    private final String name;
    private final Uri webUrl;
    private final Uri appUri;

    private Action(String type, String name, Uri webUrl, Uri appUri) {
        this.type = type;
        this.name = name;
        this.webUrl = webUrl;
        this.appUri = appUri;
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        return new Action(type, name, webUrl, appUri);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Action)) {
            return false;
        }
        Action action = (Action) o;
        return type.equals(action.type) && name.equals(action.name)
                && Objects.equals(webUrl, action.webUrl) && Objects.equals(appUri, action.appUri);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, name, webUrl, appUri);
    }
}
