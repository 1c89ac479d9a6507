/*
 * S keeps only the tag, and a(level, msg) writes through Log.println.
 */
package bykvm_19do.bykvm_19do.bykvm_19do.bykvm_19do;

import android.util.Log;

/**
 * Stand-in for the ad SDK's logger (not served here): S(tag, ...) gives a logger whose a(level, msg)
 * writes to android.util.Log under that tag.
 */
public final class a {

    private final String tag;

    private a(String tag) {
        this.tag = tag;
    }

    public static a S(String tag, String name, Object extra, int size) {
        return new a(tag);
    }

    public void a(int level, String msg) {
        Log.println(level, tag, msg);
    }
}
