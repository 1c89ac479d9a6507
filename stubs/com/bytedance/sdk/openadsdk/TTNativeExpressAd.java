/*
 * render() reports success or failure synchronously, with code 40001 on failure. A long click is
 * consumed only after getDislikeDialog has created the dialog, and the show is reported again on
 * every attach.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the ad SDK's template ("express") ad (the ad service is not rebuilt here): render()
 * makes a plain placeholder view of the accepted size and reports it to the listener; the view
 * reports a show each time it is attached to a window, a click when clicked, and opens the
 * dislike dialog on a long click. A size of zero
 * fails rendering.
 */
public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final Context context;
    private final int widthPx;
    private final int heightPx;
    private ExpressAdInteractionListener listener;
    private TTAdDislike dislike;

    public TTNativeExpressAd(Context context, int widthPx, int heightPx) {
        this.context = context;
        this.widthPx = widthPx;
        this.heightPx = heightPx;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public TTAdDislike getDislikeDialog(Activity activity) {
        if (dislike == null) {
            dislike = new TTAdDislike(activity);
        }
        return dislike;
    }

    public void render() {
        if (widthPx <= 0 || heightPx <= 0) {
            listener.onRenderFail(null, "invalid express view size", 40001);
            return;
        }
        TextView view = new TextView(context);
        view.setText("广告");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x30, 0x60, 0xC0));
        view.setMinimumWidth(widthPx);
        view.setMinimumHeight(heightPx);
        view.setOnClickListener(v -> listener.onAdClicked(v, 1));
        view.setOnLongClickListener(v -> {
            if (dislike != null) {
                dislike.showDislikeDialog();
            }
            return dislike != null;
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                listener.onAdShow(v, 1);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        listener.onRenderSuccess(view, widthPx, heightPx);
    }
}
