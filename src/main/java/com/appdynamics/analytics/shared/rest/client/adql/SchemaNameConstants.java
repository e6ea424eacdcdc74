package com.appdynamics.analytics.shared.rest.client.adql;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SchemaNameConstants {

    public static final String BIZ_TXN = "biz_txn_v1";
    public static final String LOG = "log_v1";
    public static final String BROWSER_RECORD = "browserrecord";
    public static final String BROWSER_RESOURCE_RECORD = "browserresourcerecord";
    public static final String MOBILE_SNAPSHOT = "mobilesnapshot";
    public static final String SESSION_RECORD = "sessionrecord";
    public static final String SYNTH_SESSION_RECORD = "synthsessionrecord";
    public static final String MOBILE_SESSION_RECORD = "mobilesessionrecord";
    public static final String MOBILE_CRASH_REPORT = "mobilecrashreport";
    public static final String MOBILE_NON_FATAL_ISSUE_RECORD = "mobilenonfatalissuerecord";
    public static final String IOT_RECORD = "iotrecord";
    public static final String NETWORK_REQUEST_EVENT = "networkrequestevent";

    /**
     * The event types of end user monitoring.
     */
    public static final Set<String> INTERNAL_EUM_EVENT_TYPES = Collections.unmodifiableSet(new HashSet<String>(
            Arrays.asList(BROWSER_RECORD, BROWSER_RESOURCE_RECORD, MOBILE_SNAPSHOT, SESSION_RECORD,
                    SYNTH_SESSION_RECORD, MOBILE_SESSION_RECORD, MOBILE_CRASH_REPORT, MOBILE_NON_FATAL_ISSUE_RECORD,
                    IOT_RECORD, NETWORK_REQUEST_EVENT)));

    /**
     * Lower-case schema names, as queries and the UI write them, to the event types they stand for.
     */
    public static final Map<String, String> SCHEMA_NAME_FRIENDLY_MAPPINGS;

    static {
        Map<String, String> mappings = new HashMap<String, String>();
        mappings.put("transactions", BIZ_TXN);
        mappings.put("biz_txn", BIZ_TXN);
        mappings.put("logs", LOG);
        mappings.put("log", LOG);
        mappings.put("browser_records", BROWSER_RECORD);
        mappings.put("browser_record", BROWSER_RECORD);
        mappings.put("browser_resource_records", BROWSER_RESOURCE_RECORD);
        mappings.put("browser_resource_record", BROWSER_RESOURCE_RECORD);
        mappings.put("mobile_snapshots", MOBILE_SNAPSHOT);
        mappings.put("mobile_snapshot", MOBILE_SNAPSHOT);
        mappings.put("web_session_records", SESSION_RECORD);
        mappings.put("web_session_record", SESSION_RECORD);
        mappings.put("session_record", SESSION_RECORD);
        mappings.put("synth_session_records", SYNTH_SESSION_RECORD);
        mappings.put("synth_session_record", SYNTH_SESSION_RECORD);
        mappings.put("mobile_session_records", MOBILE_SESSION_RECORD);
        mappings.put("mobile_session_record", MOBILE_SESSION_RECORD);
        mappings.put("mobile_crash_reports", MOBILE_CRASH_REPORT);
        mappings.put("mobile_crash_report", MOBILE_CRASH_REPORT);
        mappings.put("mobile_non_fatal_issue_records", MOBILE_NON_FATAL_ISSUE_RECORD);
        mappings.put("mobile_non_fatal_issue_record", MOBILE_NON_FATAL_ISSUE_RECORD);
        mappings.put("iot_records", IOT_RECORD);
        mappings.put("iot_record", IOT_RECORD);
        mappings.put("network_request_events", NETWORK_REQUEST_EVENT);
        SCHEMA_NAME_FRIENDLY_MAPPINGS = Collections.unmodifiableMap(mappings);
    }

    /**
     * The event types this product defines itself; every other event type is a custom one.
     */
    public static final Set<String> INTERNAL_EVENT_SCHEMA_NAMES;

    static {
        Set<String> names = new HashSet<String>(INTERNAL_EUM_EVENT_TYPES);
        names.add(BIZ_TXN);
        names.add(LOG);
        INTERNAL_EVENT_SCHEMA_NAMES = Collections.unmodifiableSet(names);
    }
}
