/*
 * Click listener whose onViewClick reports a video_play_click event for the enclosing video view.
 */
package com.mbridge.msdk.video.module;

import android.view.View;

import com.mbridge.msdk.widget.ViewClickListener;

final class MBridgeVideoView$8$1 extends ViewClickListener {
   final MBridgeVideoView$8 this$1;

   MBridgeVideoView$8$1(MBridgeVideoView$8 outer) {
      this.this$1 = outer;
   }

   @Override
   protected final void onViewClick(View view) {
      // The video view is reached through the outer object's this$0 reference, passed in by the
      // constructor.
      MBridgeVideoView.reportEvent(this.this$1.this$0, "video_play_click");
   }
}
