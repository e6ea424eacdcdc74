/*
 * Translates event type strings from the EUM Cloud into the controller's EventType constants. A
 * static block fills a HashMap once when the class loads, and nothing changes it afterward, so
 * every lookup after class initialisation reads a fixed table. getPlatformEventTypeOrDie does an
 * exact, case-sensitive match and throws for any string without an entry.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.fenvetra.ee.controller.api.constants.EventType;

import java.util.HashMap;
import java.util.Map;

public class EUMEventTypeMapper {
    /**
     * Keys are exact EUM Cloud strings, so one that differs only in case or spacing has no entry.
     */
    private static final Map<String, EventType> eumCloudEventTypeStringToEventTypeMap = new HashMap<String, EventType>();

    static {

        // Browser and mobile snapshot, crash and new-crash strings each map to their own
        // EventType.
        eumCloudEventTypeStringToEventTypeMap.put("BROWSER_SNAPSHOT", EventType.EUM_CLOUD_BROWSER_EVENT);
        eumCloudEventTypeStringToEventTypeMap.put("SYNTHETIC_BROWSER_SNAPSHOT", EventType.EUM_CLOUD_SYNTHETIC_BROWSER_EVENT);
        eumCloudEventTypeStringToEventTypeMap.put("MOBILE_SNAPSHOT_IOS", EventType.MOBILE_SNAPSHOT_IOS_EVENT);
        eumCloudEventTypeStringToEventTypeMap.put("MOBILE_SNAPSHOT_ANDROID", EventType.MOBILE_SNAPSHOT_ANDROID_EVENT);
        eumCloudEventTypeStringToEventTypeMap.put("MOBILE_CRASH_IOS", EventType.MOBILE_CRASH_IOS_EVENT);
        eumCloudEventTypeStringToEventTypeMap.put("MOBILE_CRASH_ANDROID", EventType.MOBILE_CRASH_ANDROID_EVENT);
        eumCloudEventTypeStringToEventTypeMap.put("MOBILE_NEW_CRASH_ALERT", EventType.MOBILE_NEW_CRASH_EVENT);

        // Synthetic monitoring - Health rule events
        eumCloudEventTypeStringToEventTypeMap.put("SYNTH_HEALTHY", EventType.EUM_CLOUD_SYNTHETIC_HEALTHY_EVENT);
        eumCloudEventTypeStringToEventTypeMap.put("SYNTH_WARNING", EventType.EUM_CLOUD_SYNTHETIC_WARNING_EVENT);
        eumCloudEventTypeStringToEventTypeMap.put("SYNTH_CONFIRMED_WARNING", EventType.EUM_CLOUD_SYNTHETIC_CONFIRMED_WARNING_EVENT);
        eumCloudEventTypeStringToEventTypeMap.put("SYNTH_ONGOING_WARNING", EventType.EUM_CLOUD_SYNTHETIC_ONGOING_WARNING_EVENT);
        eumCloudEventTypeStringToEventTypeMap.put("SYNTH_ERROR", EventType.EUM_CLOUD_SYNTHETIC_ERROR_EVENT);
        eumCloudEventTypeStringToEventTypeMap.put("SYNTH_CONFIRMED_ERROR", EventType.EUM_CLOUD_SYNTHETIC_CONFIRMED_ERROR_EVENT);
        eumCloudEventTypeStringToEventTypeMap.put("SYNTH_ONGOING_ERROR", EventType.EUM_CLOUD_SYNTHETIC_ONGOING_ERROR_EVENT);

        // Synthetic monitoring - Performance Ceiling Violation events
        eumCloudEventTypeStringToEventTypeMap.put("SYNTH_PERF_HEALTHY", EventType.EUM_CLOUD_SYNTHETIC_PERF_HEALTHY_EVENT);
        eumCloudEventTypeStringToEventTypeMap.put("SYNTH_PERF_WARNING", EventType.EUM_CLOUD_SYNTHETIC_PERF_WARNING_EVENT);
        eumCloudEventTypeStringToEventTypeMap.put("SYNTH_PERF_CONFIRMED_WARNING", EventType.EUM_CLOUD_SYNTHETIC_PERF_CONFIRMED_WARNING_EVENT);
        eumCloudEventTypeStringToEventTypeMap.put("SYNTH_PERF_ONGOING_WARNING", EventType.EUM_CLOUD_SYNTHETIC_PERF_ONGOING_WARNING_EVENT);
        eumCloudEventTypeStringToEventTypeMap.put("SYNTH_PERF_CRITICAL", EventType.EUM_CLOUD_SYNTHETIC_PERF_CRITICAL_EVENT);
        eumCloudEventTypeStringToEventTypeMap.put("SYNTH_PERF_CONFIRMED_CRITICAL", EventType.EUM_CLOUD_SYNTHETIC_PERF_CONFIRMED_CRITICAL_EVENT);
        eumCloudEventTypeStringToEventTypeMap.put("SYNTH_PERF_ONGOING_CRITICAL", EventType.EUM_CLOUD_SYNTHETIC_PERF_ONGOING_CRITICAL_EVENT);
    }

    /**
     * Returns the eventType the controller understands the event under.
     * Throws IllegalArgumentException for an unknown EUM cloud event type.
     */
    public static EventType getPlatformEventTypeOrDie(String eumCloudEventTypeString) throws Exception {
        EventType result = eumCloudEventTypeStringToEventTypeMap.get(eumCloudEventTypeString);
        // HashMap allows a null key, so null input ends up here too and the message shows "null".
        if (result == null) {
            throw new IllegalArgumentException("Unknown EUM cloud event type: " + eumCloudEventTypeString);
        }
        return result;
    }
}
