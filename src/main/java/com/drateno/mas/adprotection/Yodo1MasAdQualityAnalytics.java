/*
 * Builds JSON property sets for AdQuality events (init, analyzed, blocked, timeout) and hands each
 * one to Yodo1MasDataAnalytics.trackEvent under a fixed event name. The analyzed and blocked
 * events share commonAdLevelProperties, which reads network, unit and creative ids from the
 * provider's info object, and appendGateTelemetry, which records the gate timeout and the measured
 * wait. Timeout events carry no provider info object, so their properties are filled in by hand.
 * Every public method catches any Exception and drops it, so a failed event is simply not sent.
 */
package com.drateno.mas.adprotection;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.diagnostic.AHAdAnalyzedResult;
import com.appharbr.sdk.engine.listeners.AdAnalyzedInfo;
import com.appharbr.sdk.engine.listeners.AdIncidentInfo;
import com.drateno.mas.Yodo1Mas;
import com.drateno.mas.analytics.Yodo1MasDataAnalytics;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

final class Yodo1MasAdQualityAnalytics {

    private static final String TAG = "Yodo1MasAdQualityAnalyt";

    /**
     * Only these advert codes are reported as the mediation name; any other value, including null,
     * is sent as "DRATENO".
     */
    private static final Set<String> MEDIATOR_CODES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "APPLOVIN", "ADMOB", "IRONSOURCE"
    )));

    private Yodo1MasAdQualityAnalytics() {
    }

    /**
     * The configured gate timeout is always written. A negative wait, such as the -1 that
     * AdQualityCallback returns by default, means no wait was measured, so the duration key is
     * left out.
     */
    private static void appendGateTelemetry(JSONObject p, long gateWaitMs) throws Exception {
        p.put("adQualityGateTimeoutMs",
                Yodo1MasAdQualityHelper.AD_QUALITY_GATE_TIMEOUT_MS);
        if (gateWaitMs >= 0L) {
            p.put("adQualityGateWaitDurationMs", gateWaitMs);
        }
    }

    /**
     * raw is typed Object so one builder serves both incident and analyzed infos. A null or any
     * other type leaves adNetwork null and both ids empty, and the event is still built with those
     * blanks.
     */
    private static JSONObject commonAdLevelProperties(Object raw, Yodo1Mas.AdType adType,
                                                      String advertCode,
                                                      String adNetworkUnitId)
            throws Exception {
        AdSdk adNetwork = null;
        String mediationUnitId = "";
        String creativeId = "";
        if (raw instanceof AdIncidentInfo) {
            AdIncidentInfo incidentInfo = (AdIncidentInfo) raw;
            adNetwork = incidentInfo.getAdNetwork();
            mediationUnitId = nonNull(incidentInfo.getUnitId());
            creativeId = nonNull(incidentInfo.getCreativeId());
        } else if (raw instanceof AdAnalyzedInfo) {
            AdAnalyzedInfo analyzedInfo = (AdAnalyzedInfo) raw;
            adNetwork = analyzedInfo.getAdNetwork();
            mediationUnitId = nonNull(analyzedInfo.getUnitId());
            creativeId = nonNull(analyzedInfo.getCreativeId());
        }
        JSONObject p = new JSONObject();
        // A null adType omits the key rather than failing the whole event.
        if (adType != null) {
            p.put("adType", adType.getName());
        }
        p.put("adMediation", mediationForAdvertCode(advertCode));
        p.put("adMediationUnitId", mediationUnitId);
        p.put("adNetworkName",
                Yodo1MasAdQualityNetworkNameUtils.getNetworkDisplayName(adNetwork));
        // The network unit id comes from the caller, not from raw. Only mediation unit and
        // creative ids are read from the SDK object.
        p.put("adNetworkUnitId", nonNull(adNetworkUnitId));
        p.put("adCreativeId", creativeId);
        p.put("adQualityProvider", providerName());
        p.put("adQualityProviderVersion", providerVersion());
        return p;
    }

    private static String mediationForAdvertCode(String advertCode) {
        return MEDIATOR_CODES.contains(advertCode) ? advertCode : "DRATENO";
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static String providerName() {
        return "appharbr";
    }

    private static String providerVersion() {
        return "2.35.0";
    }

    private static JSONArray toJsonArray(List<?> items) {
        JSONArray arr = new JSONArray();
        for (Object item : items) {
            // Null entries become empty strings, so the array keeps one slot per reason and its
            // length matches the source array.
            arr.put(item != null ? item.toString() : "");
        }
        return arr;
    }

    public static void trackInit(String result, long durationMs, boolean isDebug,
                                 int errorCode, String errorMessage,
                                 String apiKeySource) {
        try {
            JSONObject p = new JSONObject();
            p.put("result", result);
            p.put("duration", durationMs);
            p.put("apiKeySource", apiKeySource);
            p.put("debug", isDebug);
            p.put("errorCode", errorCode);
            // Error messages are capped at 255 UTF-8 bytes, not characters, through truncate
            // below.
            p.put("errorMessage", truncate(errorMessage, 255));
            p.put("adQualityProvider", providerName());
            p.put("adQualityProviderVersion", providerVersion());
            Yodo1MasDataAnalytics.trackEvent("adQualityInit", p);
        } catch (Exception e) {
        }
    }

    public static void trackAnalyzed(AdAnalyzedInfo adAnalyzedInfo, Yodo1Mas.AdType adType,
                                     String advertCode,
                                     long gateWaitMs, String adNetworkUnitId) {
        try {
            JSONObject properties = commonAdLevelProperties(adAnalyzedInfo, adType, advertCode, adNetworkUnitId);
            // Without an info object, or without a result, analyzedResult becomes null. Android's
            // JSONObject.put with a null value removes the key, so the event then has no
            // analyzedResult field.
            AHAdAnalyzedResult analyzedResult = adAnalyzedInfo != null
                    ? adAnalyzedInfo.getAnalyzedResult() : null;
            properties.put("analyzedResult",
                    analyzedResult != null ? analyzedResult.name() : null);
            appendGateTelemetry(properties, gateWaitMs);
            Yodo1MasDataAnalytics.trackEvent("adQualityAnalyzed", properties);
        } catch (Exception e) {
        }
    }

    public static void trackBlocked(AdIncidentInfo adIncidentInfo, Yodo1Mas.AdType adType,
                                    String advertCode,
                                    long gateWaitMs, String adNetworkUnitId) {
        try {
            JSONObject properties = commonAdLevelProperties(adIncidentInfo, adType, advertCode, adNetworkUnitId);
            // Block and report reason arrays are each null-checked separately. A missing array
            // becomes an empty JSON array, so both keys are always present.
            List<?> blockReasonList = adIncidentInfo != null && adIncidentInfo.getBlockReasons() != null
                    ? Arrays.asList(adIncidentInfo.getBlockReasons()) : Collections.emptyList();
            properties.put("blockReasons", toJsonArray(blockReasonList));
            List<?> reportReasonList = adIncidentInfo != null && adIncidentInfo.getReportReasons() != null
                    ? Arrays.asList(adIncidentInfo.getReportReasons()) : Collections.emptyList();
            properties.put("reportReasons", toJsonArray(reportReasonList));
            // With no incident info this reports false, the same as an incident that asks for no
            // reload.
            properties.put("shouldLoadNewAd",
                    adIncidentInfo != null && adIncidentInfo.getShouldLoadNewAd());
            appendGateTelemetry(properties, gateWaitMs);
            Yodo1MasDataAnalytics.trackEvent("adQualityBlocked", properties);
        } catch (Exception e) {
        }
    }

    public static void trackTimeout(Yodo1Mas.AdType adType, String advertCode,
                                    String mediationUnitId, String adNetworkUnitId,
                                    long gateWaitMs) {
        try {
            JSONObject properties = new JSONObject();
            if (adType != null) {
                properties.put("adType", adType.getName());
            }
            properties.put("adMediation", mediationForAdvertCode(advertCode));
            properties.put("adMediationUnitId", nonNull(mediationUnitId));
            // Network name is sent as an empty string because the timeout path has no SDK info
            // object to read it from. This keeps the same key set as the other ad-level events.
            properties.put("adNetworkName", "");
            properties.put("adNetworkUnitId", nonNull(adNetworkUnitId));
            properties.put("adQualityProvider", providerName());
            properties.put("adQualityProviderVersion", providerVersion());
            appendGateTelemetry(properties, gateWaitMs);
            Yodo1MasDataAnalytics.trackEvent("adQualityTimeout", properties);
        } catch (Exception e) {
        }
    }

    /**
     * Cuts at a byte count. For example, a 300-byte ASCII message keeps its first 255 characters.
     * A cut that falls inside a multi-byte character is decoded by the String constructor as a
     * replacement character.
     */
    private static String truncate(String str, int maxBytes) {
        byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
        // Strings already within the limit are returned as the same instance, with no re-decoding.
        if (bytes.length <= maxBytes) return str;
        return new String(bytes, 0, maxBytes, StandardCharsets.UTF_8);
    }
}
