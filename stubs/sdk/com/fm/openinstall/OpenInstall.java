package com.fm.openinstall;

import android.content.Context;

/**
 * Stand-in for the OpenInstall SDK (install attribution), which no registry serves: it only
 * records that it was initialised.
 */
public final class OpenInstall {
    private static boolean sInitialized;

    private OpenInstall() {
    }

    public static void init(Context context) {
        sInitialized = true;
    }
}
