// Stand-in for the Mintegral ad SDK (an ad service that is not rebuilt): only what MBridgeVideoView$8$1 uses.
package com.mbridge.msdk.video.module;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * A video view whose clicks are reported as events. It has no anonymous classes, so no compiled
 * name clashes with MBridgeVideoView$8.
 */
public class MBridgeVideoView extends FrameLayout {

    public MBridgeVideoView(Context context) {
        super(context);
        setOnClickListener(new MBridgeVideoView$8$1(new MBridgeVideoView$8(this)));
    }

    static void reportEvent(MBridgeVideoView view, String event) {
        Log.d("MBridgeVideoView", "report " + event + " from view " + view.getId());
    }
}
