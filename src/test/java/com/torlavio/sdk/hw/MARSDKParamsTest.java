/*
 * Builds MARSDKParams from hand-made meta-data bundles and checks how it scans numbered keys for
 * plugin classes and permissions.
 */
package com.torlavio.sdk.hw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.torlavio.sdk.hw.ad.AppTest;
import com.torlavio.sdk.hw.max.ad.MaxAdPlug;
import com.torlavio.sdk.hw.plugin.IPlug;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class MARSDKParamsTest extends AppTest {

    /**
     * Two concrete subclasses share this name, so loading both puts two plugins under one map key.
     */
    public abstract static class SharedNamePlug implements IPlug {
        @Override
        public void attachBaseContext(Context context) {
        }

        @Override
        public void onAppCreate(Application app) {
        }

        @Override
        public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public Object plugCall(String action, Object... args) {
            return null;
        }

        @Override
        public String getName() {
            return "shared";
        }
    }

    public static class EarlierPlug extends SharedNamePlug {
    }

    public static class LaterPlug extends SharedNamePlug {
    }

    @Test
    public void pluginScanStopsAtTheFirstGapAndALaterNameReplacesAnEarlier() {
        Bundle meta = new Bundle();
        meta.putString("marsdk.plug.class0", EarlierPlug.class.getName());
        meta.putString("marsdk.plug.class1", LaterPlug.class.getName());
        // Index 2 is missing, so the scan ends after class1 and MaxAdPlug at class3 is never
        // loaded.
        meta.putString("marsdk.plug.class3", MaxAdPlug.class.getName());
        // The map is keyed by each plugin's getName.
        Map<String, IPlug> plugs = new MARSDKParams(meta).getplugMap();
        assertEquals(Set.of("shared"), plugs.keySet());
        // class1 is read after class0, so LaterPlug replaces EarlierPlug under "shared".
        assertTrue(plugs.get("shared") instanceof LaterPlug);
    }

    @Test
    public void permissionScanKeepsEmptyStringsAndStopsAtAMissingKey() {
        Bundle meta = new Bundle();
        meta.putString("marsdk.permission0", "android.permission.CAMERA");
        // An empty value still counts as present and is kept in the list.
        meta.putString("marsdk.permission1", "");
        meta.putString("marsdk.permission2", "android.permission.RECORD_AUDIO");
        // Index 3 is missing, so READ_CONTACTS at index 4 is never read.
        meta.putString("marsdk.permission4", "android.permission.READ_CONTACTS");
        assertEquals(List.of("android.permission.CAMERA", "", "android.permission.RECORD_AUDIO"),
                new MARSDKParams(meta).getPermissions());
    }
}
