/*
 * Stand-in for the GrowingIO analytics SDK's start configuration (analytics service; not served by
 * any registry).
 */
package com.growingio.android.sdk.collection;

public class Configuration {
    boolean useID;
    boolean trackAllFragments;
    String channel;

    public Configuration useID() {
        useID = true;
        return this;
    }

    public Configuration trackAllFragments() {
        trackAllFragments = true;
        return this;
    }

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }
}
