// Stand-in for the Mintegral ad SDK (an ad service that is not rebuilt): only what MBridgeVideoView$8$1 uses.
package com.mbridge.msdk.widget;

import android.view.View;

public abstract class ViewClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        onViewClick(view);
    }

    protected abstract void onViewClick(View view);
}
