/*
 * The context argument is never read.
 */
package n.e.c.a;

import android.content.Context;

/**
 * Stand-in for the ad SDK's reader of the channel written into the installed package (the SDK is
 * not served here): no such channel is written into this package, so it gives null and callers
 * fall back to the app's own channel.
 */
public final class a {

    public static String b(Context context) {
        return null;
    }
}
