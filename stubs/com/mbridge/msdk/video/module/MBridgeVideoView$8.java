// Stand-in for the Mintegral ad SDK (an ad service that is not rebuilt): only what MBridgeVideoView$8$1 uses.
package com.mbridge.msdk.video.module;

/**
 * Holds the video view for the click listener MBridgeVideoView$8$1.
 */
final class MBridgeVideoView$8 {
    final MBridgeVideoView this$0;

    MBridgeVideoView$8(MBridgeVideoView view) {
        this.this$0 = view;
    }
}
