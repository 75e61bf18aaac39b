package com.drateno.mas;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/** Reads tracked events back from the log, and forgets a started provider between tests. */
public final class TestSupport {

    private TestSupport() {
    }

    /** The properties of the last event of this name that Yodo1MasDataAnalytics logged, or null. */
    public static JSONObject lastEvent(String eventName) throws Exception {
        JSONObject properties = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Yodo1MasDataAnalytics")) {
            if (item.msg.startsWith(eventName + " ")) {
                properties = new JSONObject(item.msg.substring(eventName.length() + 1));
            }
        }
        return properties;
    }

    /** Drops the Helper's implementation, as in a new process. */
    public static void resetAdQuality() throws Exception {
        Field instance = Class.forName("com.drateno.mas.adprotection.Yodo1MasAdQualityHelperImpl")
                .getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
