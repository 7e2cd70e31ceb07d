/*
 * Stand-in for the Egret native runtime (a game engine; not served by any registry). It renders
 * nothing: it keeps the interfaces the app registers for the game's JavaScript, lets the game's
 * side (a person at the start, or a test) call them, and prints on the console what the native
 * side sends back to the game.
 */
package org.egret.egretnativeandroid;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    /** The engine of the running game (one per process, as with the real runtime). */
    public static EgretNativeAndroid current;

    public final Config config = new Config();
    /** Every "name message" the native side sent to the game, in order. */
    public final List<String> sentToGame = new ArrayList<>();
    private final Activity activity;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootFrameLayout;
    private String url;
    private boolean paused;

    public EgretNativeAndroid(Activity activity) {
        this.activity = activity;
        current = this;
    }

    /** True when the device offers OpenGL ES 2.0 or later. */
    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public boolean initialize(String url) {
        this.url = url;
        rootFrameLayout = new FrameLayout(activity);
        return true;
    }

    public String getUrl() {
        return url;
    }

    public FrameLayout getRootFrameLayout() {
        return rootFrameLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    /** Native to game: the game's side of this stand-in is the console. */
    public void callExternalInterface(String name, String message) {
        String line = name + " " + message;
        sentToGame.add(line);
        System.out.println(line);
    }

    /** Game to native: what the game's JavaScript would call; false when no such interface is registered. */
    public boolean callFromGame(String name, String message) {
        INativePlayer.INativeInterface nativeInterface = interfaces.get(name);
        if (nativeInterface == null) {
            return false;
        }
        nativeInterface.callback(message);
        return true;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    /** Engine settings the app sets before initialize. */
    public static class Config {
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }
}
