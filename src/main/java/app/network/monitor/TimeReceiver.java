/*
 * Owns the main-thread handler that TimeTickTask uses for its per-minute ticks; register creates
 * the handler before posting the first task to it.
 */
package app.network.monitor;

import android.os.Handler;
import android.os.Looper;

/**
 * Registered by App at start: runs the first TimeTickTask on the main thread at once, and the
 * task re-posts itself on this handler every minute. A null handler stops the ticking.
 */
public final class TimeReceiver {

    public Handler handler;

    public void register() {
        handler = new Handler(Looper.getMainLooper());
        handler.post(new TimeTickTask(this));
    }
}
