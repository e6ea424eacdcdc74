/*
 * Lists the categories a FieldDefinition can carry in its category field. Reordering these
 * constants changes the results of ordinal() and the iteration order of values(), so anything
 * stored or compared by position would shift.
 */
package com.appdynamics.analytics.controller.dto.mapping;

public enum FieldCategory {
    HTTP,
    BUSINESS,
    SQL,
    APP,
    LOG,
    LOG_DEFAULT,
    BROWSER_RECORD,
    SCRIPT_ERROR_DATA,
    MOBILE_SNAPSHOT,
    MOBILE_CRASH_REPORT,
    SESSION_RECORD,
    WEB_SESSION_RECORD,
    MOBILE_SESSION_RECORD,
    MOBILE_ANR_RECORD,
    MOBILE_ERROR_RECORD,
    CRASH_RECORD,
    NETWORK_REQUEST_RECORD,
    BREADCRUMB_RECORD,
    INFO_POINT_RECORD,
    CUSTOM_METRIC_RECORD,
    CUSTOM_TIMER_RECORD,
    MOBILE_UI_EVENT_RECORD,
    SYNTH_SESSION_RECORD,
    SYNTH_MEASUREMENT_SPEC,
    EXTRACTED_FIELD,
    USER_DATA_RECORD,
    IOT_RECORD,
    IOT_NETWORK_REQUEST,
    IOT_VERSION_INFO,
    IOT_CUSTOM_PROPERTIES,
    IOT_ERROR,
    BROWSER_RESOURCE_RECORD,
    MOBILE_NON_FATAL_ISSUE_RECORD
}
