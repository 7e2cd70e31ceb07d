/*
 * Stand-in for the Egret native runtime's launcher interface (engine; not served by any registry).
 * Only what this app calls.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    /** A native interface that the game's JavaScript calls by name. */
    interface INativeInterface {
        void callback(String message);
    }
}
