/*
 * Stand-in for the GrowingIO analytics SDK's auto-tracking agent (analytics service; not served by
 * any registry). Its hooks do nothing here.
 */
package com.growingio.android.sdk.agent;

import android.content.Intent;
import android.view.View;

public class VdsAgent {
    public static void onClick(Object listener, View view) {
    }

    public static void onNewIntent(Object activity, Intent intent) {
    }
}
