/*
 * Collects the string keys and event type names shared by the analytics client code, such as
 * document field names, log entry fields and Event Service event types. As fields of an interface
 * they are implicitly public, static and final, and any class that implements Constants can use
 * them without qualification. Each is a compile-time constant, so Java copies its value into every
 * class that uses it, and a changed value takes effect only after those classes are recompiled.
 */
package com.fenvetra.ee.controller.beans.analytics.client;

public interface Constants {

    static final String PROPERTIES = "properties";

    static final String SEGMENTS = "segments";

    static final String ERROR_LIST = "errorList";

    static final String HTTPDATA = "httpData";

    /**
     * Keys are case-sensitive: this value and SESSION_USERDATA differ only in case and name two
     * distinct keys.
     */
    static final String USERDATA = "userData";

    static final String SQLDATA = "sqlData";

    static final String ANR = "anr";

    static final String ERROR = "error";

    /**
     * Lowercase counterpart of USERDATA; the typed variants that follow all begin with this same
     * string.
     */
    static final String SESSION_USERDATA ="userdata";

    static final String SESSION_USERDATA_LONG = "userdataLong";

    static final String SESSION_USERDATA_BOOLEAN = "userdataBoolean";

    static final String SESSION_USERDATA_DOUBLE = "userdataDouble";

    static final String SESSION_USERDATA_DATE = "userdataDate";

    static final String METADATA = "metaData";

    static final String HITS = "hits";

    static final String AGGREGATIONS = "aggregations";

    static final String TYPE = "type";

    static final String RESULTS = "results";

    static final String HIDDEN = "hidden";

    static final String FIELD_DATA = "fielddata";

    static final String FORMAT = "format";

    static final String DISABLED = "disabled";

    static final String APPLICATION = "application";

    static final String APPLICATION_ID = "applicationId";

    static final String TRANSACTION_ID = "transactionId";

    static final String TRANSACTION_NAME = "transactionName";

    static final String NODE = "node";

    static final String TIER = "tier";

    /**
     * Held as a String rather than a char, so it can go straight into concatenation and into
     * String methods that take a String.
     */
    static final String FIELD_SEPARATOR = ".";

    static final String BACKTICK = "`";

    static final String ENTITY_KEY = "toEntity";

    static final String ENTITY_ID = "entityId";

    static final String ENTITY_TYPE = "entityType";

    /**
     * The stored key is avgResponseTimeMillis, without the In that appears in the constant's name;
     * the value is what appears in data.
     */
    static final String AVG_RESPONSE_TIME_IN_MILLIS = "avgResponseTimeMillis";

    static final String NUMBER_OF_ERRORS = "numberOfErrors";

    static final String NUMBER_OF_CALLS = "numberOfCalls";

    static final String TIER_ID = "tierId";

    static final String REQUEST_GUID = "requestGUID";

    static final String PARENT_GUID = "parentGUID";

    static final String CUSTOM_EXIT_CALL_ID = "customExitCallDefinitionId";

    static final String EXIT_CALL_TYPE = "exitCallType";

    static final String EXIT_CALLS = "exitCalls";

    // Used to identify HTTP Backends get pushed to the doc
    static final String IS_CUSTOM_EXIT_CALL = "isCustomExitCall";

    static final String IS_SYNCHRONOUS = "isSynchronous";

    static final String ENTRY_POINT = "entryPoint";

    /**
     * Begins with an underscore, unlike SOURCE_LOG, so the two name separate keys.
     */
    static final String SOURCE = "_source";

    static final String TOTAL = "total";

    static final String QUERY = "query";

    static final String BROWSER_RECORDS = "browserRecords";

    static final String SCRIPT_ERROR_DATA = "scripterrordata";

    static final String CRASH = "crash";

    static final String BREADCRUMB = "breadcrumb";

    static final String UI_EVENT = "ui";

    static final String INFOPOINT = "infopoint";

    static final String TIMER = "timer";

    static final String CUSTOMMETRIC = "custommetric";

    /**
     * This value is a prefix of NETWORK_REQUEST_EVENT, so a startsWith test on it would match
     * both.
     */
    static final String NETWORKREQUEST = "networkrequest";

    static final String METRICS = "metrics";

    static final String BT_DATA = "btdata";

    static final String BACKGROUND_FILTER = "background_filter";

    static final String MEASUREMENT_SPEC = "measurementSpec";

    static final String SOURCE_TYPE = "sourceType";

    static final String EVENTS = "events";

    //  Event Service constants

    static final String LOG_EVENT_TYPE = "log_v1";

    /**
     * This name and LOG_EVENT_TYPE carry a _v1 suffix, while the record event types that follow do
     * not, so one event type name cannot be derived from another by a single pattern.
     */
    static final String BIZ_TXN_EVENT_TYPE = "biz_txn_v1";

    static final String AUTO_DATA_COLLECTION_EVENT_TYPE = "auto_collected_method_info_v1";

    static final String BROWSER_RECORD_EVENT_TYPE = "browserrecord";

    static final String MOBILE_CRASH_REPORT_EVENT_TYPE = "mobilecrashreport";

    static final String MOBILE_SNAPSHOT_EVENT_TYPE = "mobilesnapshot";

    static final String SESSION_RECORD_EVENT_TYPE = "sessionrecord";

    static final String MOBILE_SESSION_RECORD_EVENT_TYPE = "mobilesessionrecord";

    static final String SYNTH_SESSION_RECORD_EVENT_TYPE = "synthsessionrecord";

    static final String IOT_RECORD_EVENT_TYPE = "iotrecord";

    static final String MOBILE_NON_FATAL_ISSUE_RECORD_EVENT_TYPE = "mobilenonfatalissuerecord";

    //  Log Entry Event constants

    // Contains the logged message
    static final String MESSAGE = "message";

    // Contains the host from which the log's have been sent
    static final String SOURCE_LOG = "source";

    // Other known Auto-Pick up fields
    static final String HOST = "host";

    static final String FIELD_PICKUP_TIMESTAMP = "pickUpTimestamp";

    static final String FIELD_EVENT_TIMESTAMP = "eventTimestamp";

    // Used to identify log forwarder
    static final String APPKEY = "appkey";

    //Event Type names for data collector events
    static final String NETWORK_REQUEST_EVENT = "networkrequestevent";

    static final String CUSTOM_PROPERTIES = "customproperties";

    static final String VERSION_INFO = "versioninfo";

    /**
     * Distinct from ERROR and ERROR_LIST; each key must be used with its exact string.
     */
    static final String ERROR_EVENT = "errorevent";

    static final String BUSINESS_TRANSACTION_DATA = "businesstransactiondata";

    /**
     * The singular BUSINESS_TRANSACTION_DATA and this plural form are different values and are not
     * interchangeable.
     */
    static final String BUSINESS_TRANSACTIONS = "businesstransactions";

    /**
     * Shares the browser prefix with BROWSER_RECORD_EVENT_TYPE, but neither value is a prefix of
     * the other.
     */
    static final String BROWSER_RESOURCE_RECORD_EVENT_TYPE = "browserresourcerecord";
}
