/*
 * Stand-in for the GrowingIO analytics SDK (an analytics service; not served by any registry). It
 * sends nothing: it logs what it receives under the tag GrowingIO and keeps the user id.
 */
package com.growingio.android.sdk.collection;

import android.app.Application;
import android.util.Log;

import org.json.JSONObject;

public class GrowingIO {
    private static final String TAG = "GrowingIO";
    private static GrowingIO instance;
    private String userId;

    public static GrowingIO startWithConfiguration(Application application, Configuration configuration) {
        Log.i(TAG, "start channel=" + configuration.channel + " useID=" + configuration.useID
                + " trackAllFragments=" + configuration.trackAllFragments);
        instance = new GrowingIO();
        return instance;
    }

    public static GrowingIO getInstance() {
        if (instance == null) {
            instance = new GrowingIO();
        }
        return instance;
    }

    public void track(String event, JSONObject variable) {
        Log.i(TAG, "track " + event + " " + variable);
    }

    public void setUserId(String userId) {
        this.userId = userId;
        Log.i(TAG, "setUserId " + userId);
    }

    public void clearUserId() {
        userId = null;
        Log.i(TAG, "clearUserId");
    }

    public String getUserId() {
        return userId;
    }
}
