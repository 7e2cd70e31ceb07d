/*
 * Stand-in for the desugar runtime's ThrowableExtension (added by Android's build tools, not served
 * by any registry). Only what the code calls.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
