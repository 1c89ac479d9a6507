/*
 * isInit is volatile, so a test thread reads an init made on another thread.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK's configuration (not served here): init only records that
 * the SDK is initialized.
 */
public final class UMConfigure {

    public static volatile boolean isInit = false;

    public static void init(Context context, String channel) {
        Log.i("UMConfigure", "init channel=" + channel);
        isInit = true;
    }
}
