/*
 * Rebuilds transaction flow maps from event-search documents and lists the fields that each
 * analytics event type exposes. For a flow map, getTransactionFlowMap runs an Elasticsearch term
 * search on requestGUID and adds display names to the hits. It then turns the first hit into
 * per-tier component stats, firing one more search per downstream application exit call and one
 * for the parent document. For field lists, the schema mapping of an event type is read into a
 * Jackson tree, and one recursive walker starts at a key path, skips excluded keys and records
 * each typed leaf with its parent chain. Business transaction ids become names through BtService,
 * cached in a per-thread map that is cleared after each response.
 */
package com.fenvetra.ee.controller.beans.analytics.client;

import com.appdynamics.analytics.controller.dto.mapping.FieldCategory;
import com.appdynamics.analytics.controller.dto.mapping.FieldDefinition;
import com.appdynamics.analytics.controller.dto.mapping.FieldInfo;
import com.appdynamics.analytics.controller.dto.mapping.FieldType;
import com.appdynamics.analytics.controller.dto.mapping.SignificantTerm;
import com.appdynamics.analytics.controller.dto.mapping.SignificantTermGroup;
import com.appdynamics.analytics.shared.rest.client.addl.SchemaManagementClient;
import com.appdynamics.analytics.shared.rest.client.eventservice.EventServiceClient;
import com.appdynamics.apm.bt.api.BtService;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.LinkedListMultimap;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTComponentStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTCrossAppExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionObjectPerformanceDetails;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CrossAppBTFlowMapAppEntry;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionStats;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.NoDataFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.EnumUtils;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.TermQueryBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the client in AD layer that interacts with Analytics layer
 */
public class DefaultAnalyticsDataTransferClient implements AnalyticsDataTransferClient {

    /**
     * Shared by all instances. Failures while parsing search responses are logged here rather than
     * thrown, so the log is often the only trace of a bad response.
     */
    private static final Logger log =
            LoggerFactory.getLogger(DefaultAnalyticsDataTransferClient.class);

    /**
     * Written into each hit's _source by addDisplayNameToResults, and used as the new field name
     * when significant-term groups over BT ids are relabelled.
     */
    private static final String BT_NAME = "transactionName";
    /**
     * Read from each hit's _source as a JSON number; also the field name that marks a
     * significant-term group whose terms are BT ids.
     */
    private static final String BT_ID = "transactionId";
    /**
     * Prefix of the display name given to the default overflow transaction; getOverflowBTName
     * appends the component name after " - ".
     */
    public static final String OVERFLOW_BT_GROUP = "All Other Traffic";


    /**
     * Runs the searches, the relevant-fields aggregation and the built-in event type mapping
     * lookups.
     */
    private final EventServiceClient eventServiceClient;
    /**
     * Used only to fetch custom event schemas, which have a different layout from built-in
     * mappings.
     */
    private final SchemaManagementClient schemaManagementClient;
    /**
     * Gives application names and per-user visibility checks for cross-application entries in the
     * flow map.
     */
    private IApplicationManagerInternal applicationManager;
    /**
     * Resolves BT ids to transaction objects when names are needed.
     */
    private BtService btService;

    /**
     * Each path is a key sequence through the mapping JSON; children of an object sit under
     * "properties", so the keys alternate. buildParentList drops the "properties" keys, so fields
     * found here get the parents segments and httpData.
     */
    private static final String[] HTTP_DATA_PATH
            = {"properties", "segments", "properties", "httpData", "properties"};
    private static final String[] USER_DATA_PATH = {"properties", "segments", "properties", "userData", "properties"};
    private static final String[] SQL_DATA_PATH = {"properties", "segments", "properties", "sqlData", "properties"};
    private static final String[] APP_DATA_PATH = {"properties"}; //Fields that are logged at document level instead of segments
    private static final String[] APP_DATA_SEGMENT_PATH = {"properties", "segments", "properties"}; //app data fields inside segments
    private static final String[] ERROR_DETAILS_PATH = {"properties", "segments", "properties", "errorList", "properties"}; //error details

    /**
     * Segment fields are read through their own paths, so the document-level walk must not descend
     * into segments and list them a second time.
     */
    private static final Set<String> APP_DATA_EXCLUDED_KEYS = ImmutableSet.of("segments");
    /**
     * Sub-objects of a segment that the segment-level APP walk skips. userData, httpData, sqlData
     * and errorList are each walked by their own path; metaData and exitCalls are not listed at
     * all.
     */
    private static final Set<String> APP_DATA_SEGMENT_EXCLUDED_KEYS =
            ImmutableSet.of("userData", "httpData", "sqlData", "metaData", "errorList", "exitCalls");

    /**
     * One mapper serves every thread; Jackson allows this as long as its configuration is not
     * changed after first use.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Parent keys that buildParentList marks as nested. Any nested parent turns off sorting for
     * every field under it in extractFieldsFromJsonDoc.
     */
    private static final Set<String> NESTED_KEYS_IN_MAPPING =
            ImmutableSet.of("segments", "errorList", "browserRecords", "crash", "anr", "error", "networkrequest",
                    "custommetric", "timer", "breadcrumb", "infopoint", "scripterrordata", "ui");
    
    /**
     * A path made of just this key starts the walk at the top-level fields of a mapping, and the
     * walker descends into such keys without adding a parent.
     */
    private static final String EXCLUDED_KEY_IN_PATH = "properties"; //data is stored under properties level in mapping


    /**
     * The mobile paths each reach the children of one sub-object of a mobile record mapping. For
     * example, crash fields get the single parent crash, which is nested, so they cannot be
     * sorted.
     */
    private static final String[] MOBILE_SESSION_CRASH_PATH = {"properties", "crash", "properties"};
    private static final String[] MOBILE_SESSION_BREADCRUMB_PATH = {"properties", "breadcrumb", "properties"};
    private static final String[] MOBILE_SESSION_INFOPOINT_PATH = {"properties", "infopoint", "properties"};
    private static final String[] MOBILE_SESSION_TIMER_PATH     = {"properties", "timer", "properties"};
    private static final String[] MOBILE_SESSION_ANR_PATH       = {"properties", "anr", "properties"};
    private static final String[] MOBILE_SESSION_ERROR_PATH     = {"properties", "error", "properties"};
    /**
     * The typed userdata variants each sit in their own sub-object, so each needs its own path and
     * walk.
     */
    private static final String[] MOBILE_SESSION_USERDATA_PATH  = {"properties", "userdata", "properties"};
    private static final String[] MOBILE_SESSION_USERDATA_LONG_PATH  = {"properties", "userdataLong", "properties"};
    private static final String[] MOBILE_SESSION_USERDATA_BOOLEAN_PATH = {"properties", "userdataBoolean", "properties"};
    private static final String[] MOBILE_SESSION_USERDATA_DOUBLE_PATH  = {"properties", "userdataDouble", "properties"};
    private static final String[] MOBILE_SESSION_USERDATA_DATE_PATH = {"properties", "userdataDate", "properties"};

    private static final String[] MOBILE_SESSION_METRIC_PATH     = {"properties", "custommetric", "properties"};
    private static final String[] MOBILE_SESSION_NETWORREQUEST_PATH = {"properties", "networkrequest", "properties"};
    private static final String[] MOBILE_SESSION_UIEVENT_PATH = {"properties", "ui", "properties"};
    /**
     * The web session paths use the same keys as the mobile ones and are kept separate so that
     * either set can change alone.
     */
    private static final String[] WEB_SESSION_USERDATA_PATH  = {"properties", "userdata", "properties"};
    private static final String[] WEB_SESSION_USERDATA_LONG_PATH  = {"properties", "userdataLong", "properties"};
    private static final String[] WEB_SESSION_USERDATA_BOOLEAN_PATH = {"properties", "userdataBoolean", "properties"};
    private static final String[] WEB_SESSION_USERDATA_DOUBLE_PATH  = {"properties", "userdataDouble", "properties"};
    private static final String[] WEB_SESSION_USERDATA_DATE_PATH = {"properties", "userdataDate", "properties"};
    /**
     * Shared by the synthetic session and web session walks, because both mappings keep browser
     * records under the same key.
     */
    private static final String[] SYNTHETIC_BROWSER_RECORD_PATH = {"properties", "browserRecords", "properties"};
    private static final String[] SCRIPT_ERROR_DATA_PATH = {"properties", "scripterrordata", "properties"};
    private static final String[] SYNTHETIC_MEASUREMENT_SPEC_PATH = {"properties", "measurementSpec", "properties"};
    private static final String[] IOT_EVENT_PATH = {"properties", "events", "properties"};

    /**
     * Never changed in place: getBrowserRecordExcludedKeys copies it before adding any flag-driven
     * key.
     */
    private static final Set<String> BROWSER_RECORD_DEFAULT_EXCLUDED_KEYS = new HashSet<>(Arrays.asList(
            // web analytics
            "accountName", "ajaxrequesterrorsperminute", "applicationservercallsperminute",
            "bguid", "btid", "eventtype", "eventseverity",
            "ocguids", "applicationservertime", "dombuildingtime", "domreadytime",
            "enduserresponsetime", "firstbytetime", "frontendtime", "pagerendertime",
            "responseavailabletime", "serverconnectiontime",
            "pageviewswithjavascripterrorsperminute", "requestsperminute", "time", "timestamp"
    ));

    /**
     * Merged into a new set on each getIotFieldDefinitions call. Because the walker applies
     * exclusions at every depth, a timestamp field nested in any walked sub-object is skipped as
     * well.
     */
    private static final Set<String> IOT_EXCLUDED_KEYS = new HashSet<>(Arrays.asList("pickupTimestamp", "timestamp"));

    private static final Set<String> BROWSER_RESOURCE_RECORD_EXCLUDED_KEYS = new HashSet<>(Arrays.asList(""));

    /**
     * The comparator ignores case, so a mapping field spelled "pickupTimestamp" or "SOURCETYPE"
     * still matches and is moved to LOG_DEFAULT. The double-brace form fills an anonymous TreeSet
     * subclass once, at class load.
     */
    private static final Set<String> DEFAULT_FIELDS = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER) {{
        add("message");
        add("pickUpTimestamp");
        add("eventTimestamp");
        add("host");
        add("source");
        add("sourceType");
    }};

    /**
     * Cache from BT id to display name for a single addDisplayNameToResults call. It is per-thread
     * so that concurrent requests never share entries, and that method's finally block clears it,
     * so nothing is kept from one response to the next.
     */
    private static final ThreadLocal<Map<Long, String>> BT_ID_TO_NAME_MAP_TL = new ThreadLocal<Map<Long, String>>() {
        @Override
        protected Map<Long, String> initialValue() {
            // Each thread gets its own empty HashMap on first access.
            return new HashMap<>();
        }
    };

    /**
     * Keys skipped by the top-level synthetic session walk; measurementSpec and browserRecords are
     * walked separately under their own categories.
     */
    private static final Set<String> SYNTHETIC_SESSION_EXCLUDED_KEYS = new HashSet<>(Arrays.asList(
            "measurementSpec",
            "pickupTimestamp", "isDefault", "captureVisualMetrics",
            "browserRecords",
            ""
    ));
    /**
     * browserRecords is walked separately in the web session listing, and this set is also passed
     * to the script-error walk of browser records.
     */
    private static final Set<String> WEB_SESSION_EXCLUDED_KEYS = new HashSet<>(Arrays.asList("browserRecords", ""));
    /**
     * Each of these sub-objects gets its own walk and category in
     * getMobileSessionFieldDefinitions, so the top-level walk must skip them.
     */
    private static final Set<String> MOBILE_SESSION_EXCLUDED_KEYS = new HashSet<>(Arrays.asList("crash",
            "breadcrumb", "ui", "infopoint", "timer", "custommetric", "networkrequest", "userdata",
            "userdataLong", "userdataBoolean", "userdataDouble", "userdataDate",
            ""));

    /**
     * Stores the collaborators as given; no method here checks them for null before use.
     */
    public DefaultAnalyticsDataTransferClient(EventServiceClient eventServiceClient, SchemaManagementClient schemaManagementClient,
                                              IApplicationManagerInternal applicationManager, BtService btService) {
        this.eventServiceClient = eventServiceClient;
        this.schemaManagementClient = schemaManagementClient;
        this.applicationManager = applicationManager;
        this.btService = btService;
    }

    /**
     * Never throws for bad response content: if the first hit cannot be found or read, an empty
     * details object is returned, and any exception raised while building stats is logged and also
     * yields the empty object. Flow: one search for the document, name decoration, then component
     * stats and an optional upstream entry built from that document.
     */
    @Override
    public BusinessTransactionObjectPerformanceDetails getTransactionFlowMap(String accountName, String accessKey, String eventType, String transactionID) {

        log.info("Getting flow map details for the transaction with requestGUID [{}]", transactionID);
        // The JSON rendering of the term query becomes the value of a top-level "query" key, which
        // forms the search request body.
        String query = QueryBuilders.termQuery("requestGUID", transactionID).toString();
        query = "{ \"query\":" + query + "}";

        //STEP 0: get the document that matches the given transactionID from ES
        String response = eventServiceClient.searchEvents(accountName, accessKey, eventType, query);
        // Returns the original string if decoration fails, so parsing below goes on with or
        // without names.
        response = addDisplayNameToResults(response);
        log.debug("Eventservice response for the document with requestGUID [{}] is [{}]", transactionID, response);


        //STEP 1: parse response to a json tree and extract the source root node that holds all the flow map properties
        BusinessTransactionObjectPerformanceDetails btFlowMapObject = new BusinessTransactionObjectPerformanceDetails();
        try {
            JsonNode root = MAPPER.readTree(response);
            // A response without hits.hits makes this chain throw; the catch below then returns
            // the empty object.
            root = root.get("hits").get("hits");

            if (root.isArray()) {
                // An empty hits array makes get(0) return null, so the next get throws and the
                // catch returns the empty object.
                root = root.get(0).get("_source");  //assuming only one transaction is found in the response
            } else {
                log.error("Response [{}] from Eventservice for requestGUID [{}] is not in the expected format, returning an empty BTOPD object", response, transactionID);
                return btFlowMapObject;
            }

            //STEP 2: get the BT Object Performance details from the extracted root node that contains the properties of current app
            btFlowMapObject = getBusinessTransactionObjectPerformanceDetails(root, accountName, accessKey, eventType);

        } catch (Exception e) {
            // The exception is passed as the last logger argument, so SLF4J logs its stack trace
            // after filling the three placeholders.
            log.error("Error occurred while extracting the flow map information from the response [{}] for BT with requestGUID [{}]", response, transactionID, e);
        }
        return btFlowMapObject;
    }


    /**
     * The root must hold requestGUID and applicationId; a missing one throws, and that exception
     * reaches getTransactionFlowMap's catch. parentGUID is optional and only controls whether an
     * upstream entry is looked up.
     */
    private BusinessTransactionObjectPerformanceDetails getBusinessTransactionObjectPerformanceDetails(JsonNode root, String accountName, String accessKey, String eventType) throws ServerException {

        // process response JSON and retrieve all the necessary fields in the same structure as responded by current APIs.
        Preconditions.checkNotNull(root, "root node of the JSON tree to be parsed cannot be null");

        BusinessTransactionObjectPerformanceDetails btopd = new BusinessTransactionObjectPerformanceDetails();
        List<BTComponentStats> componentStatsList = new ArrayList<>();

        //STEP 1: get the segments that represents the historical stats for the exit points from each tier
        JsonNode segmentsRootNode = root.get("segments");
        // Passed down so that cross-application exit calls can search for documents whose
        // parentGUID equals this GUID.
        String currentGUID = root.get("requestGUID").asText();
        String parentGUID = null;
        if (root.get("parentGUID") != null) {
            parentGUID = root.get("parentGUID").asText();
        }
        // Jackson's asLong also parses a numeric string, so applicationId works whether it is
        // stored as a number or as text.
        long appId = root.get("applicationId").asLong();

        if (segmentsRootNode != null && segmentsRootNode.isArray()) {

            //there can be multiple segments from the same tier, that get collapsed into a single component group
            LinkedListMultimap<Long, JsonNode> tierIdToSegments = groupSegmentsByTiers(segmentsRootNode);

            // LinkedListMultimap keeps keys in first-insertion order, so components appear in the
            // order their tiers first show up among the segments.
            for (Long tierId : tierIdToSegments.keySet()) {
                List<JsonNode> segments = tierIdToSegments.get(tierId);
                componentStatsList.add(getComponentStats(tierId, segments, currentGUID, accountName, accessKey, eventType));
            }
        }
        btopd.setComponentStats(componentStatsList);


        //STEP 2: get the upstream application entry point by querying for the parent transaction
        if (parentGUID != null) {
            CrossAppBTFlowMapAppEntry upstreamAppEntryPoint = getUpStreamFlowMapEntryPoints(accountName, accessKey, eventType, currentGUID, parentGUID, appId);
            // Null when the parent document is missing, has no exit call to this application, or
            // that call has no toEntity; application stats then stay unset.
            if (upstreamAppEntryPoint != null) {
                btopd.setApplicationStats(new CrossAppBTFlowMapAppEntry[]{upstreamAppEntryPoint});
            }
        }
        return btopd;
    }

    /**
     * Example: segments with tierId 5, 7 and 5 give key 5 mapped to the first and third segments
     * and key 7 mapped to the second, each list in document order. A segment without tierId
     * throws.
     */
    private LinkedListMultimap<Long, JsonNode> groupSegmentsByTiers(JsonNode segmentsRootNode) {

        //there can be multiple segments from the same tier, that get collapsed into a single component group
        LinkedListMultimap<Long, JsonNode> tierIdToSegments = LinkedListMultimap.create();
        for (JsonNode segmentNode : segmentsRootNode) {
            long tierId = segmentNode.get("tierId").asLong();
            tierIdToSegments.put(tierId, segmentNode);
        }
        return tierIdToSegments;
    }

    /**
     * Merges every segment of one tier into a single component. The start flag becomes true if any
     * segment says so, and exit calls from all segments go into one list.
     */
    private BTComponentStats getComponentStats(Long tierId, List<JsonNode> segment, String currentGUID, String accountName, String accessKey, String eventType) throws ServerException {

        BTComponentStats componentStats = new BTComponentStats();

        TransactionFlowItemIdentifier identifier = new TransactionFlowItemIdentifier();
        identifier.setComponentId(tierId);
        identifier.setComponentIdentifier(true);
        componentStats.setIdentifier(identifier);

        List<BTExitPointStats> exitPointStatsList = new ArrayList<>();

        for (JsonNode root : segment) {

            //check if it is a start component
            JsonNode entryPoint = root.get("entryPoint");
            // Once a segment marks the tier as the start component, later segments are not read
            // for this flag, so a later false cannot clear it.
            if (!componentStats.isStartComponent() && entryPoint != null) {
                componentStats.setStartComponent(entryPoint.asBoolean());
            }

            //update exit point stats
            JsonNode exitPointStatsRoot = root.get("exitCalls");
            if (exitPointStatsRoot != null && exitPointStatsRoot.isArray()) {
                for (JsonNode exitPoint : exitPointStatsRoot) {
                    // A cross-application exit call fires a search inside getExitPointStats, so a
                    // tier with many such calls issues one request per call.
                    exitPointStatsList.add(getExitPointStats(exitPoint, currentGUID, accountName, accessKey, eventType));
                }
                // The same list instance is set again after each segment that has exit calls; if
                // no segment has an exitCalls array, the stats are never set.
                componentStats.setExitPointStats(exitPointStatsList);
            }

        }
        return componentStats;
    }

    /**
     * Chooses the identifier from the toEntity type name, which must exactly match an EntityType
     * constant name. For APPLICATION it builds the cross-application subtype, adding the app name,
     * the visibility flag and the downstream snapshot GUID from an extra search. Stats and exit
     * call details are filled the same way for every type.
     */
    private BTExitPointStats getExitPointStats(JsonNode exitPointRoot, String currentGUID, String accountName, String accessKey, String eventType) throws ServerException {
        BTExitPointStats exitPointStats = new BTExitPointStats();

        //get calledItemIdentifier info
        JsonNode entityRoot = exitPointRoot.get("toEntity");
        TransactionFlowItemIdentifier identifier = new TransactionFlowItemIdentifier();
        long id = entityRoot.get("entityId").asLong();
        String entityType = entityRoot.get("entityType").asText();
        if (entityType != null) {
            // EnumUtils.getEnum returns null instead of throwing when the text names no constant.
            EntityType type = EnumUtils.getEnum(EntityType.class, entityType);

            switch (type) {
                case APPLICATION:
                    BTCrossAppExitPointStats crossAppExitPointStats = new BTCrossAppExitPointStats();
                    //for cross app calls
                    identifier.setComponentId(id);

                    EntityDefinition entityDefinition = new EntityDefinition();
                    entityDefinition.setEntityId(id);
                    entityDefinition.setEntityType(EntityType.APPLICATION);
                    identifier.setEntityDefinition(entityDefinition);

                    String appName = applicationManager.getApplicationNameByIdInternal(id);
                    crossAppExitPointStats.setAppName(appName);
                    crossAppExitPointStats.setCurrentUserCanViewAppDetails(applicationManager.canShowAppDetailsInFlowMapToCurrentUser(id));
                    // The current document is the parent of the downstream one, so currentGUID is
                    // passed where the callee expects a parent GUID.
                    String downStreamGUID = getDownStreamGUID(accountName, accessKey, eventType, currentGUID, appName, id);
                    if(downStreamGUID != null){
                        //snapshot of the downstream can be null
                        crossAppExitPointStats.setSnapshotGuids(downStreamGUID);
                    }
                    // Swapping the instance makes the setters below fill the cross-application
                    // object that is returned.
                    exitPointStats = crossAppExitPointStats;
                    break;
                case APPLICATION_COMPONENT: //for cross component calls inside same app
                    identifier.setComponentId(id);
                    identifier.setComponentIdentifier(true);
                    break;
                case BACKEND: //for unresolved backend calls
                    identifier.setUnresolvedBackendCallId(id);
                    break;
                default: //ideally should not reach here
                    EntityDefinition entityDef = new EntityDefinition();
                    entityDef.setEntityId(id);
                    entityDef.setEntityType(type);
                    identifier.setEntityDefinition(entityDef);
                    break;
            }
        }
        // Set after the switch, so the identifier is attached whichever subtype was chosen.
        exitPointStats.setCalledItemIdentifier(identifier);

        //Exit point specific metrics like callsPerTransaction, errorsPercentage etc
        TransactionStats stats = new TransactionStats();
        // Both counts feed the sync or async stats below; the upstream path reads the same fields.
        int numberOfCalls = exitPointRoot.get("numberOfCalls").asInt();
        int numberOfErrors = exitPointRoot.get("numberOfErrors").asInt();
        // Example: avgResponseTimeMillis 12.5 with 4 calls gives 50.0 ms spent per transaction.
        setTimeConsumedPerTransaction(exitPointRoot, numberOfCalls, stats);
        //sum time = (number of calls * average response time)
        stats.setCallsPerTransaction(numberOfCalls);
        stats.setNumberOfCalls(numberOfCalls);
        stats.setNumberOfErrors(numberOfErrors);
        //errorPercentage = (number of errors/ number of calls) * 100
        stats.setErrorsPercentage(((float) numberOfErrors / (float) numberOfCalls) * 100);

        //find if this is a sync or async call
        boolean isSync = exitPointRoot.get("isSynchronous").asBoolean();
        // Only one of the sync or async stats is filled for a given exit call; the other is left
        // unset.
        if (isSync) {
            exitPointStats.setSynchStats(stats);
        } else {
            exitPointStats.setAsynchStats(stats);
        }

        //add exit call info
        TransactionExitPointCall exitPointCall = getTransactionExitPointCall(exitPointRoot);
        exitPointStats.setExitPointCall(exitPointCall);

        return exitPointStats;
    }

    /**
     * Reads the fields that describe an exit call. It is used by both the downstream and upstream
     * paths, so the two documents produce matching call details.
     */
    private TransactionExitPointCall getTransactionExitPointCall(JsonNode exitCallRoot) {
        TransactionExitPointCall exitPointCall = new TransactionExitPointCall();

        exitPointCall.setExitPointType(exitCallRoot.get("exitCallType").asText());

        // asText renders a numeric node as its digits, so the id parses whether it is stored as a
        // number or as a string.
        String customExitCallIdText = exitCallRoot.get("customExitCallDefinitionId").asText();
        try {
            exitPointCall.setCustomExitPointDefinitionId(Long.valueOf(customExitCallIdText));
        } catch (NumberFormatException e) {
            log.debug("Using default value of zero for custom exit point definition id since the passed value [{}] cannot be parsed to a long", customExitCallIdText);
            // Example: a non-numeric id such as "none" falls back to 0 instead of failing the
            // whole flow map.
            exitPointCall.setCustomExitPointDefinitionId(0L);
        }
        exitPointCall.setCustomExitPoint(exitCallRoot.get("isCustomExitCall").asBoolean());
        exitPointCall.setSynchronous(exitCallRoot.get("isSynchronous").asBoolean());
        return exitPointCall;
    }


    /**
     * Runs the second search, for the parent document, and returns an entry naming the parent
     * application together with the single exit call from the parent into currentAppId. It returns
     * null when the parent or that exit call is missing; if reading fails part way, the exception
     * is logged and the entry is returned with whatever was already set.
     */
    private CrossAppBTFlowMapAppEntry getUpStreamFlowMapEntryPoints(String accountName, String accessKey, String eventType, String currentGUID, String parentGUID, long currentAppId) {

        CrossAppBTFlowMapAppEntry crossAppEntryPoint = new CrossAppBTFlowMapAppEntry();

        //fire the second query to get fields from the parentGUID document
        log.info("Querying for parent transaction with GUID [{}] that started the current transaction with GUID [{}] ", parentGUID, currentGUID);

        String query = QueryBuilders.termQuery("requestGUID", parentGUID).toString();
        query = "{ \"query\":" + query + "}";

        String response = eventServiceClient.searchEvents(accountName, accessKey, eventType, query);
        log.debug("Events service response for the parent transaction with GUID [{}] is [{}]", parentGUID, response);

        try {
            JsonNode root = MAPPER.readTree(response);
            root = root.get("hits");
            // Reads hits.total as a number; a zero total means no parent document exists.
            int total = root.get("total").asInt();

            if (total == 0) {
                //parentGUID is not found
                return null;
            }

            root = root.get("hits");

            if (root.isArray()) {
                // Only the first hit is used as the parent document.
                root = root.get(0).get("_source");  //assuming only one transaction is found in the response
            } else {
                log.error("Response [{}] from Events service for transaction with GUID [{}] is not in the expected format, returning without extracting the upstream entry points", response, parentGUID);
            }


            //find an exit call in the parent transaction that was made with the entity ID of current app.
            JsonNode exitCallNode = getExitCallToAppIdIfPresent(currentGUID, parentGUID, currentAppId, root);
            if (exitCallNode == null) {
                log.info("No exit call is found that was made from the parent transaction with GUID [{}] that seems to have cause the transaction with GUID [{}]", parentGUID, currentGUID);
                return null;
            }

            //The identifier of the CrossAppBTFlowMapAppEntry is that of the parent application
            long parentAppId = Long.parseLong(root.get("applicationId").asText());
            // The visibility flag is checked for the parent application, because that is what the
            // entry shows.
            crossAppEntryPoint.setCurrentUserCanViewFlowMapEntry(applicationManager.canShowAppDetailsInFlowMapToCurrentUser(parentAppId));
            crossAppEntryPoint.setIdentifier(new TransactionFlowItemIdentifier(new EntityDefinition(EntityType.APPLICATION, parentAppId)));

            // add child called item info to help apm creating calledItemIdentifier. This needs to be same for both the downstream(existing) apm document as well as the upstream(new) apm document
            BTExitPointStats exitPointStats = new BTExitPointStats();
            JsonNode entityKey = exitCallNode.get("toEntity");

            if (entityKey == null) {
                log.info("No entityKey is associated with the parent transaction with GUID [{}] that seems to have cause the transaction with [{}]", parentGUID, currentGUID);
                return null;
            }
            // The called item is the application the parent called, so it matches the identifier
            // built for the same call when the parent's own flow map is read.
            long appID = Long.parseLong(entityKey.get("entityId").asText());
            exitPointStats.setCalledItemIdentifier(new TransactionFlowItemIdentifier(new EntityDefinition(EntityType.APPLICATION, appID)));

            // add TransactionExitPointCall info. This needs to be same for both the downstream(existing) apm document as well as the upstream(new) apm document
            exitPointStats.setExitPointCall(getTransactionExitPointCall(exitCallNode));

            //add txstats for the upstream exit call
            TransactionStats txStat = new TransactionStats();
            // Unlike getExitPointStats, only time, call count and error count are set here;
            // callsPerTransaction and errorsPercentage are left unset.
            int numberOfCalls = exitCallNode.get("numberOfCalls").asInt();
            setTimeConsumedPerTransaction(exitCallNode, numberOfCalls, txStat);
            txStat.setNumberOfCalls(numberOfCalls);
            txStat.setNumberOfErrors(exitCallNode.get("numberOfErrors").asInt());

            //add txStat to either synch or async stats
            boolean isSynchronous = exitCallNode.get("isSynchronous").asBoolean();
            if (isSynchronous) {
                exitPointStats.setSynchStats(txStat);
            } else {
                exitPointStats.setAsynchStats(txStat);
            }
            // Marks these stats as coming from one parent transaction.
            exitPointStats.setCummulative(false);

            //a single entry-point from the parent application is added to the list
            crossAppEntryPoint.setExitPointStats(new BTExitPointStats[]{exitPointStats});

        } catch (Exception e) {
            log.error("Error occurred while extracting exit calls from the response [{}] for BT with GUID [{}] started the transaction with GUID [{}]", response, parentGUID, currentGUID, e);
        }
        return crossAppEntryPoint;
    }


    /**
     * Scans the parent's segments and their exit calls in document order and returns the first
     * call whose target entity id equals currentAppId. If that first match is not of type
     * application (case-insensitive), the scan stops and returns null rather than looking for a
     * later match. Example: exit calls to (42, BACKEND) then (42, APPLICATION) with currentAppId
     * 42 give null.
     */
    private JsonNode getExitCallToAppIdIfPresent(String currentGUID, String parentGUID, long currentAppId, JsonNode parentTransactionJson) {

        //process parent transaction to get the first instance of exit call that has call to current app Id
        JsonNode segmentsRootNode = parentTransactionJson.get("segments");
        if (segmentsRootNode != null && segmentsRootNode.isArray()) {
            for (JsonNode segment : segmentsRootNode) {

                JsonNode exitCallsRoot = segment.get("exitCalls");
                if (exitCallsRoot != null && exitCallsRoot.isArray()) {
                    for (JsonNode exitPoint : exitCallsRoot) {

                        JsonNode entityRoot = exitPoint.get("toEntity");
                        long calledItemId = entityRoot.get("entityId").asLong();
                        String calledItemType = entityRoot.get("entityType").asText();

                        if (calledItemId == currentAppId) {
                            if (calledItemType.toLowerCase().equals("application")) {
                                return exitPoint;
                            }
                            log.error("Parent transaction with GUID [{}] which started transaction with GUID [{}] has exit call to the entity with id  [{}]  matched but it is of type  [{}], not application as expected", parentGUID, currentGUID, calledItemId, calledItemType);
                            return null;
                        }
                    }
                }
            }
        }
        return null;
    }


    /**
     * Runs the third search: documents whose parentGUID matches and whose application name or id
     * matches the downstream app. Returns the first hit's requestGUID, or null when there are no
     * hits. A response that cannot be parsed is rethrown unchecked and travels up through
     * getExitPointStats to getTransactionFlowMap's catch.
     */
    private String getDownStreamGUID(String accountName, String accessKey, String eventType, String parentGUID, String downstreamAppName, long downstreamAppId) {

        String downStreamGUID = null;

        //get id of the node with parentGUID and that has application id as downstreamAppId, by firing the third query
        TermQueryBuilder filterByName = QueryBuilders.termQuery("application", downstreamAppName);
        TermQueryBuilder filterById = QueryBuilders.termQuery("applicationId", downstreamAppId);

        // A bool query with only should clauses needs at least one of them to match, so either the
        // name or the id is enough.
        QueryBuilder nameOrIdQuery = QueryBuilders.boolQuery().should(filterByName).should(filterById);

        QueryBuilder boolQueryBuilder = QueryBuilders.boolQuery().must(QueryBuilders.termQuery("parentGUID", parentGUID)).must(nameOrIdQuery);
        // Filter context only includes or excludes documents and computes no relevance score.
        String ngpQueryStr = QueryBuilders.boolQuery().filter(boolQueryBuilder).toString();
        String query = "{ \"query\":" + ngpQueryStr + "}";

        String response = eventServiceClient.searchEvents(accountName, accessKey, eventType, query);
        log.debug("Eventservice response for the document with parentGUID [{}] is [{}]", parentGUID, response);

        //parse response, extract the node that represents downstream and get the requestGUID field
        JsonNode root;
        try {
            root = MAPPER.readTree(response);
        } catch (IOException e) {
            log.error("Error occurred while reading ES response while getting the downstream GUID for parentGUID [{}]", parentGUID);
            throw Throwables.propagate(e);
        }

        // Throws NullPointerException when the response has no hits object.
        root = Preconditions.checkNotNull(root.get("hits")); //total, max_score, hits

        int total = root.get("total").asInt();

        if (total == 0) {
            log.debug("No BTs in the downstream app [{}] with id [{}] ", downstreamAppName, downstreamAppId);
            return null;
        } else if (total != 1) {
            // Several downstream documents can share this parent; the first one returned is used
            // and the rest are only logged.
            log.error("More than one downstream bts found for the parentGUID [{}] in ES response [{}] assigning the first result's GUID as downstream GUID", parentGUID, response);
        }

        root = root.get("hits");// _index, _type, _id, _score, _source

        if (root.isArray()) {
            root = root.get(0).get("_source");
            downStreamGUID = root.get("requestGUID").asText();  //the first result is used
        }

        return downStreamGUID;
    }


    @Override
    public MetricData[][] getPercentiles(String accountName, String accessKey, String eventType, long[] percentiles, String metricName) {
        return new MetricData[0][];
    }

    /**
     * Lists biz_txn_v1 fields by six walks over one mapping, each with its own start path,
     * exclusions and category. List order follows the call order. Document-level and segment-level
     * app fields both get APP, and so do error details.
     */
    @Override
    public List<FieldDefinition> getBTFieldDefinitions(String accountName, String accessKey) throws InternalServerException {

        List<FieldDefinition> btFieldDefinitions = new ArrayList<>();
        JsonNode node = getEventTypeAsJsonNode(eventServiceClient, accountName, accessKey, "biz_txn_v1");
        btFieldDefinitions.addAll(traverseJsonAndExtractFields(node, USER_DATA_PATH, null, FieldCategory.BUSINESS));
        btFieldDefinitions.addAll(traverseJsonAndExtractFields(node, HTTP_DATA_PATH, null, FieldCategory.HTTP));
        btFieldDefinitions.addAll(traverseJsonAndExtractFields(node, SQL_DATA_PATH, null, FieldCategory.SQL));
        btFieldDefinitions.addAll(traverseJsonAndExtractFields(node, APP_DATA_PATH, APP_DATA_EXCLUDED_KEYS, FieldCategory.APP));
        btFieldDefinitions.addAll(traverseJsonAndExtractFields(node, APP_DATA_SEGMENT_PATH, APP_DATA_SEGMENT_EXCLUDED_KEYS, FieldCategory.APP));
        btFieldDefinitions.addAll(traverseJsonAndExtractFields(node, ERROR_DETAILS_PATH, null, FieldCategory.APP));
        return btFieldDefinitions;
    }

    @Override
    public List<FieldDefinition> getLogFieldDefinitions(String accountName, String accessKey) throws InternalServerException {
        // One walk from the top of log_v1 with no exclusions; default fields are relabelled
        // afterwards.
        JsonNode node = getEventTypeAsJsonNode(eventServiceClient, accountName, accessKey, "log_v1");
        List<FieldDefinition> logFieldDefinitions = traverseJsonAndExtractFields(node, new String[]{EXCLUDED_KEY_IN_PATH}, null, FieldCategory.LOG);

        // Example: a mapping field "sourcetype" matches "sourceType" in the case-insensitive set,
        // so it gets LOG_DEFAULT instead of LOG.
        for(FieldDefinition fieldDefinition : logFieldDefinitions) {
            if(DEFAULT_FIELDS.contains(fieldDefinition.getFieldName())) {
                fieldDefinition.setCategory(FieldCategory.LOG_DEFAULT);
            }
        }

        return logFieldDefinitions;
    }

    @Override
    public List<FieldDefinition> getBrowserRecordFieldDefinitions(String accountName, String accessKey) throws InternalServerException {

        // Browser record fields come from the top-level walk; script error data is walked again
        // from its own path, so those fields get their own category.
        JsonNode node = getEventTypeAsJsonNode(eventServiceClient, accountName, accessKey, "browserrecord");
        List<FieldDefinition> browserRecordFieldDefinition = traverseJsonAndExtractFields(node, new String[]{EXCLUDED_KEY_IN_PATH}, getBrowserRecordExcludedKeys(), FieldCategory.BROWSER_RECORD);
        // scripterrordata is nested deeper, so it is traversed separately
        browserRecordFieldDefinition.addAll(traverseJsonAndExtractFields(node, SCRIPT_ERROR_DATA_PATH, WEB_SESSION_EXCLUDED_KEYS, FieldCategory.SCRIPT_ERROR_DATA));
        return browserRecordFieldDefinition;
    }

    /**
     * Returns a new set on every call, so adding the flag-driven key never changes the shared
     * default set. The flag is read each time, so a change to it takes effect on the next listing.
     */
    private Set<String> getBrowserRecordExcludedKeys() {
        Set<String> browserRecordExcludedKeys = new HashSet<>(BROWSER_RECORD_DEFAULT_EXCLUDED_KEYS);
        if (!ControllerFlags.getInstance().isEumInternalDecoratorEnabled()) {
            browserRecordExcludedKeys.add("hasbtsnapshot");
        }
        return browserRecordExcludedKeys;
    }

    @Override
    public List<FieldDefinition> getBrowserResourceRecordFieldDefinitions(String accountName, String accessKey) throws InternalServerException {
        // The resource-record exclusion set is also applied to the script error walk below.
        JsonNode node = getEventTypeAsJsonNode(eventServiceClient, accountName, accessKey, "browserresourcerecord");
        List<FieldDefinition> browserResourceRecordFieldDefinition = traverseJsonAndExtractFields(node, new String[]{EXCLUDED_KEY_IN_PATH}, BROWSER_RESOURCE_RECORD_EXCLUDED_KEYS, FieldCategory.BROWSER_RESOURCE_RECORD);
        // scripterrordata is nested deeper, so it is traversed separately
        browserResourceRecordFieldDefinition.addAll(traverseJsonAndExtractFields(node, SCRIPT_ERROR_DATA_PATH, BROWSER_RESOURCE_RECORD_EXCLUDED_KEYS, FieldCategory.SCRIPT_ERROR_DATA));

        return browserResourceRecordFieldDefinition;
    }

    @Override
    public List<FieldDefinition> getSyntheticFieldDefinitions(String accountName, String accessKey) throws InternalServerException {

        List<FieldDefinition> fieldDefinition = new ArrayList<>();

        // The top-level walk skips measurementSpec and browserRecords; the two walks below list
        // them under their own categories, both using the browser record exclusions.
        JsonNode node = getEventTypeAsJsonNode(eventServiceClient, accountName, accessKey, "synthsessionrecord");
        Set<String> browserRecordExcludedKeys = getBrowserRecordExcludedKeys();

        fieldDefinition.addAll(traverseJsonAndExtractFields(node, new String[]{EXCLUDED_KEY_IN_PATH}, SYNTHETIC_SESSION_EXCLUDED_KEYS, FieldCategory.SYNTH_SESSION_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, SYNTHETIC_BROWSER_RECORD_PATH, browserRecordExcludedKeys , FieldCategory.BROWSER_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, SYNTHETIC_MEASUREMENT_SPEC_PATH, browserRecordExcludedKeys, FieldCategory.SYNTH_MEASUREMENT_SPEC));

        return fieldDefinition;
    }

    @Override
    public List<FieldDefinition> getIotFieldDefinitions(String accountName, String accessKey) throws InternalServerException {

        List<FieldDefinition> fieldDefinitions = new ArrayList<>();

        JsonNode node = getEventTypeAsJsonNode(eventServiceClient, accountName, accessKey, "iotrecord");
        // Built per call so the shared IoT set is never changed. Listing each sub-object here
        // keeps the top-level walk from recursing into them, since each has its own walk below.
        Set<String> IOT_BASE_EXCLUDED_KEYS = new HashSet<>(Arrays.asList("customproperties", "networkrequestevent", "versioninfo",
                "errorevent", "businesstransactiondata", "businesstransactions"));
        IOT_BASE_EXCLUDED_KEYS.addAll(IOT_EXCLUDED_KEYS);

        fieldDefinitions.addAll(traverseJsonAndExtractFields(node, new String[]{EXCLUDED_KEY_IN_PATH}, IOT_BASE_EXCLUDED_KEYS, FieldCategory.IOT_RECORD));
        // Exclusions apply to every key the walker meets below the start node, not to the keys of
        // the start path itself. That is why this walk can start inside networkrequestevent while
        // its child businesstransactiondata is skipped and left to the next walk.
        fieldDefinitions.addAll(traverseJsonAndExtractFields(node, new String[]{"properties", "networkrequestevent", "properties"}, IOT_BASE_EXCLUDED_KEYS, FieldCategory.IOT_NETWORK_REQUEST));
        fieldDefinitions.addAll(traverseJsonAndExtractFields(node, new String[]{"properties", "networkrequestevent", "properties", "businesstransactiondata", "properties"}, IOT_BASE_EXCLUDED_KEYS, FieldCategory.BUSINESS));
        // The previous walk skips the businesstransactions child because it is in the excluded
        // set, so this walk starts inside it and lists those fields under BUSINESS too.
        fieldDefinitions.addAll(traverseJsonAndExtractFields(node, new String[]{"properties", "networkrequestevent", "properties", "businesstransactiondata", "properties", "businesstransactions", "properties"}, IOT_BASE_EXCLUDED_KEYS, FieldCategory.BUSINESS));
        fieldDefinitions.addAll(traverseJsonAndExtractFields(node, new String[]{"properties", "versioninfo", "properties"}, IOT_BASE_EXCLUDED_KEYS, FieldCategory.IOT_VERSION_INFO));
        // Custom properties are walked with no exclusions, so every typed key under them is
        // listed.
        fieldDefinitions.addAll(traverseJsonAndExtractFields(node, new String[]{"properties", "customproperties", "properties"}, null, FieldCategory.IOT_CUSTOM_PROPERTIES));
        fieldDefinitions.addAll(traverseJsonAndExtractFields(node, new String[]{"properties", "errorevent", "properties"}, IOT_BASE_EXCLUDED_KEYS, FieldCategory.IOT_ERROR));
        return fieldDefinitions;
    }

    @Override
    public List<FieldDefinition> getMobileNonFatalIssueRecordFieldDefinitions(String accountName,
                                                                              String accessKey)
            throws InternalServerException
    {
        List<FieldDefinition> fieldDefinitions = new ArrayList<>();
        JsonNode node = getEventTypeAsJsonNode(eventServiceClient, accountName, accessKey, "mobilenonfatalissuerecord");
        // "properties" is in this set, and exclusion is checked before the walker descends into
        // properties keys. Object-typed children met during the top-level walk therefore add no
        // fields; breadcrumb and the userdata variants are read through their own paths below.
        Set<String> excludedKeys = new HashSet<>(Arrays.asList("properties", "clienttime", "breadcrumb", "userdata",
                "userdataLong", "userdataBoolean", "userdataDouble", "userdataDate"));

        fieldDefinitions.addAll(traverseJsonAndExtractFields(node, new String[]{EXCLUDED_KEY_IN_PATH}, excludedKeys, FieldCategory.MOBILE_NON_FATAL_ISSUE_RECORD));
        fieldDefinitions.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_BREADCRUMB_PATH, excludedKeys, FieldCategory.BREADCRUMB_RECORD));
        fieldDefinitions.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_USERDATA_PATH, excludedKeys, FieldCategory.USER_DATA_RECORD));
        fieldDefinitions.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_USERDATA_LONG_PATH, excludedKeys, FieldCategory.USER_DATA_RECORD));
        fieldDefinitions.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_USERDATA_BOOLEAN_PATH, excludedKeys, FieldCategory.USER_DATA_RECORD));
        fieldDefinitions.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_USERDATA_DOUBLE_PATH, excludedKeys, FieldCategory.USER_DATA_RECORD));
        fieldDefinitions.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_USERDATA_DATE_PATH, excludedKeys, FieldCategory.USER_DATA_RECORD));

        return fieldDefinitions;

    }

    @Override
    public List<FieldDefinition> getWebSessionFieldDefinitions(String accountName, String accessKey) throws InternalServerException {
        List<FieldDefinition> fieldDefinition = new ArrayList<>();
        // The top-level web session walk skips the userdata variants and browserRecords, which are
        // walked below under their own categories.
        JsonNode node = getEventTypeAsJsonNode(eventServiceClient, accountName, accessKey, "sessionrecord");
        Set<String> WEB_SESSION_BASE_EXCLUDED_KEYS = new HashSet<>();
        WEB_SESSION_BASE_EXCLUDED_KEYS.addAll(Arrays.asList("userdata", "userdataBoolean", "userdataDate", "userdataDouble", "userdataLong"));
        WEB_SESSION_BASE_EXCLUDED_KEYS.addAll(WEB_SESSION_EXCLUDED_KEYS);

        fieldDefinition.addAll(traverseJsonAndExtractFields(node, new String[]{EXCLUDED_KEY_IN_PATH}, WEB_SESSION_BASE_EXCLUDED_KEYS, FieldCategory.WEB_SESSION_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, SYNTHETIC_BROWSER_RECORD_PATH, getBrowserRecordExcludedKeys(), FieldCategory.BROWSER_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, WEB_SESSION_USERDATA_PATH, WEB_SESSION_BASE_EXCLUDED_KEYS, FieldCategory.USER_DATA_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, WEB_SESSION_USERDATA_LONG_PATH, WEB_SESSION_BASE_EXCLUDED_KEYS, FieldCategory.USER_DATA_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, WEB_SESSION_USERDATA_BOOLEAN_PATH, WEB_SESSION_BASE_EXCLUDED_KEYS, FieldCategory.USER_DATA_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, WEB_SESSION_USERDATA_DOUBLE_PATH, WEB_SESSION_BASE_EXCLUDED_KEYS, FieldCategory.USER_DATA_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, WEB_SESSION_USERDATA_DATE_PATH, WEB_SESSION_BASE_EXCLUDED_KEYS, FieldCategory.USER_DATA_RECORD));
        return fieldDefinition;
    }

    @Override
    public List<FieldDefinition> getMobileSessionFieldDefinitions(String accountName, String accessKey) throws InternalServerException {

        List<FieldDefinition> fieldDefinition = new ArrayList<>();
        // Only clienttime is skipped inside the sub-object walks; the top-level walk uses the
        // shared mobile set, which skips those sub-objects.
        HashSet<String> excludedKeys = new HashSet<>(Arrays.asList("clienttime"));
        JsonNode node = getEventTypeAsJsonNode(eventServiceClient, accountName, accessKey, "mobilesessionrecord");

        fieldDefinition.addAll(traverseJsonAndExtractFields(node, new String[]{EXCLUDED_KEY_IN_PATH}, MOBILE_SESSION_EXCLUDED_KEYS, FieldCategory.MOBILE_SESSION_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_CRASH_PATH, excludedKeys, FieldCategory.CRASH_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_BREADCRUMB_PATH, excludedKeys, FieldCategory.BREADCRUMB_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_INFOPOINT_PATH, excludedKeys, FieldCategory.INFO_POINT_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_METRIC_PATH, excludedKeys, FieldCategory.CUSTOM_METRIC_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_ANR_PATH, excludedKeys, FieldCategory.MOBILE_ANR_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_ERROR_PATH, excludedKeys, FieldCategory.MOBILE_ERROR_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_NETWORREQUEST_PATH, excludedKeys, FieldCategory.NETWORK_REQUEST_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_UIEVENT_PATH, excludedKeys, FieldCategory.MOBILE_UI_EVENT_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_TIMER_PATH, excludedKeys, FieldCategory.CUSTOM_TIMER_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_USERDATA_PATH, excludedKeys, FieldCategory.USER_DATA_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_USERDATA_LONG_PATH, excludedKeys, FieldCategory.USER_DATA_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_USERDATA_BOOLEAN_PATH, excludedKeys, FieldCategory.USER_DATA_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_USERDATA_DOUBLE_PATH, excludedKeys, FieldCategory.USER_DATA_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_USERDATA_DATE_PATH, excludedKeys, FieldCategory.USER_DATA_RECORD));
        return fieldDefinition;
    }

    @Override
    public List<FieldDefinition> getMobileNetworkRequestFieldDefinitions(String accountName, String accessKey) throws InternalServerException {
        // Reads the "mobilesnapshot" event type with a single top-level walk and nothing excluded.
        return getFieldDefinitionsForType(accountName, accessKey, "mobilesnapshot", FieldCategory.MOBILE_SNAPSHOT, new HashSet<>());
    }

    @Override
    public List<FieldDefinition> getMobileCrashReportFieldDefinitions(String accountName, String accessKey) throws InternalServerException {
        List<FieldDefinition> fieldDefinition = new ArrayList<>();
        JsonNode node = getEventTypeAsJsonNode(eventServiceClient, accountName, accessKey, "mobilecrashreport");
        // Both spellings of the user data key are skipped at the top; the lower-case userdata
        // variants are then walked below with no exclusions.
        HashSet<String> defaultExcludedFields = new HashSet<>(Arrays.asList("userData", "userdata",
                "userdataLong", "userdataBoolean", "userdataDouble", "userdataDate"));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, new String[]{EXCLUDED_KEY_IN_PATH},
                defaultExcludedFields, FieldCategory.MOBILE_CRASH_REPORT));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_USERDATA_PATH,
                null, FieldCategory.USER_DATA_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_USERDATA_LONG_PATH,
                null, FieldCategory.USER_DATA_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_USERDATA_BOOLEAN_PATH,
                null, FieldCategory.USER_DATA_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_USERDATA_DOUBLE_PATH,
                null, FieldCategory.USER_DATA_RECORD));
        fieldDefinition.addAll(traverseJsonAndExtractFields(node, MOBILE_SESSION_USERDATA_DATE_PATH,
                null, FieldCategory.USER_DATA_RECORD));
        return fieldDefinition;
    }

    @Override
    public List<FieldDefinition> getCustomEventFieldDefinitions(String customEventSchemaName, String accountName, String accessKey) throws InternalServerException {
        // Custom events are fetched through the schema client and read by the custom-event walker,
        // whose definitions carry no category.
        JsonNode node = getEventTypeAsJsonNode(schemaManagementClient, accountName, accessKey, customEventSchemaName);
        return traverseJsonAndExtractFieldsFromCustomEvent(node);
    }

    @Override
    public List<FieldDefinition> getFieldDefinitionsForType(String accountName, String accessKey, String eventTypeConstant, FieldCategory fieldCategory, Set<String> excludedKeys) throws InternalServerException {

        // A single walk from the top-level fields of the given event type's mapping.
        JsonNode node = getEventTypeAsJsonNode(eventServiceClient, accountName, accessKey, eventTypeConstant);
        List<FieldDefinition> fieldDefinition = traverseJsonAndExtractFields(node, new String[]{EXCLUDED_KEY_IN_PATH}, excludedKeys, fieldCategory);
        return fieldDefinition;
    }


    /**
     * Joins the parent names and the field name with dots; a null definition gives "". Example:
     * parents segments and httpData with field "url" give "segments.httpData.url".
     */
    @Override
    public String getPathInMapping(FieldDefinition fieldDefinition) {
        if (fieldDefinition == null) {
            return "";
        }
        List<FieldInfo> parents = fieldDefinition.getParents();
        StringBuilder path = new StringBuilder();
        for (FieldInfo parent : parents) {
            path.append(parent.getFieldName()).append(".");
        }
        path.append(fieldDefinition.getFieldName());
        return path.toString();
    }

    /**
     * Uses the lookup without a permission check, so a name is resolved whether or not the current
     * user may view the transaction.
     */
    @Override
    public String getBtName(long btId) throws ServerException {
        ABusinessTransactionObject aBto = btService.getBusinessTransactionObjectNoPermCheck(btId);
        String btName = getBtName(aBto);
        log.debug("Resolved display name as [{}] for BT with id [{}]", btName, btId);
        return btName;
    }

    /**
     * For each hit, transactionId is read as a number and applicationId as a string. On a cache
     * miss, all BTs of that application are loaded at once, so later hits from the same app are
     * served from the map. If anything fails, including an unexpected value type, the original
     * response is returned unchanged.
     */
    @Override
    public String addDisplayNameToResults(String response) {
        Map<Long, String> idToNameMapping = BT_ID_TO_NAME_MAP_TL.get();
        try {
            Map searchResponse = MAPPER.readValue(response, Map.class);
            Map<String, Object> hits = (Map<String, Object>) searchResponse.get("hits");
            List<Map<String, Object>> searchHits = (List<Map<String, Object>>) hits.get("hits");
            for (Map<String, Object> hit : searchHits) {
                Map<String, Object> resultMap = (Map<String, Object>) hit.get("_source");
                long btId = ((Number)resultMap.get(BT_ID)).longValue();
                long applicationId = Long.valueOf((String) resultMap.get("applicationId"));
                // A BT id still missing after a load is not remembered as missing, so a later hit
                // with that id triggers another load for its application.
                if (!idToNameMapping.containsKey(btId)) {
                    updateNamesMapping(applicationId, idToNameMapping);
                }
                String btName = idToNameMapping.get(btId);
                // Hits whose BT has no resolved name are left without a transactionName field.
                if (btName != null) {
                    resultMap.put(BT_NAME, btName);
                }
            }
            return MAPPER.writeValueAsString(searchResponse);
        } catch (Exception e) {
            log.error("The following error occurred while trying to add BT display names to the search results. " +
                    "Returning the original response returned from Event service without modifying it.", e);
            return response;
        } finally {
            // Clearing in finally empties the map on success and on failure alike, so a pooled
            // thread never reuses names from an earlier response.
            idToNameMapping.clear();
        }
    }

    /**
     * Overloads are chosen by client type: this one fetches custom event schemas, the next one
     * fetches built-in event type mappings.
     */
    private JsonNode getEventTypeAsJsonNode(SchemaManagementClient schemaManagementClient, String accountName, String accessKey, String eventType) throws InternalServerException {
        String mapping = schemaManagementClient.getEventSchema(accountName, accessKey, eventType);
        return getJsonNodeFromSchemaMapping(accountName, accessKey, eventType, mapping);
    }

    private JsonNode getEventTypeAsJsonNode(EventServiceClient eventServiceClient, String accountName, String accessKey, String eventType) throws InternalServerException {
        String mapping = eventServiceClient.getEventType(accountName, accessKey, eventType);
        return getJsonNodeFromSchemaMapping(accountName, accessKey, eventType, mapping);
    }

    /**
     * A null mapping means the type is unknown and raises NoDataFoundException; unparsable text
     * raises InternalServerException, and a null tree is also reported as an empty mapping.
     */
    private JsonNode getJsonNodeFromSchemaMapping(String accountName, String accessKey, String eventType, String mapping) throws InternalServerException {
        if (mapping == null) {
            log.warn("EventService returned null as mapping for the given parameters accountName: [{}], accessKey: [{}] eventType: [{}]",
                    accountName, accessKey, eventType);
            throw new NoDataFoundException();
        }
        try {
            JsonNode node = MAPPER.readTree(mapping);
            if (node == null) {
                throw new InternalServerException("Empty mapping returned.");
            }
            return node;
        } catch (IOException e) {
            log.error("Cannot parse the EventService mapping [{}] for event type [{}] for account name [{}]",
                    mapping, eventType, accountName);
            throw new InternalServerException("Error occurred while extracting field definitions");
        }
    }

    /**
     * Follows the path one key at a time; a missing key gives null, which then stays null through
     * the remaining keys. Example: path properties, crash, properties on a mapping without crash
     * returns null.
     */
    private JsonNode getLastChildNodeInPath(JsonNode root, String[] path) {
        JsonNode tempRoot = root;
        for (String s : path) {
            if (tempRoot == null) {
                break;
            }
            tempRoot = tempRoot.get(s);
        }
        return tempRoot;
    }


    /**
     * Example: HTTP_DATA_PATH gives two parents, segments marked nested and httpData not nested,
     * because every "properties" key is dropped.
     */
    private List<FieldInfo> buildParentList(String[] path) {
        List<FieldInfo> parents = new ArrayList<>();
        for (String str : path) {
            if (!str.equals(EXCLUDED_KEY_IN_PATH)) {
                FieldInfo fieldInfo = new FieldInfo();
                fieldInfo.setFieldName(str);
                fieldInfo.setNested(NESTED_KEYS_IN_MAPPING.contains(str));
                parents.add(fieldInfo);
            }
        }
        return parents;
    }

    private List<FieldDefinition> traverseJsonAndExtractFieldsFromCustomEvent(JsonNode root) {

        List<FieldDefinition> definitionList = new ArrayList<>();
        // Custom event fields start under the schema key of the returned document.
        JsonNode schemaNode = getLastChildNodeInPath(root, new String[]{"schema"});
        // the root json of a custom event starts with the schema node
        extractFieldsFromJsonDocForCustomEvent(schemaNode, new ArrayList<>(), definitionList);
        return definitionList;
    }


    /**
     * Returns an empty, mutable list when the path is absent, so callers can addAll the result or
     * append to it without checking for null.
     */
    private List<FieldDefinition> traverseJsonAndExtractFields(JsonNode root, String[] path, Set<String> excludedKeys, FieldCategory category) {

        List<FieldDefinition> definitionsList = new ArrayList<>();
        JsonNode lastNodeInPath = getLastChildNodeInPath(root, path);

        if (lastNodeInPath == null) {
            return definitionsList;
        } else {
            // start parsing field definitions from the last node in the path
            extractFieldsFromJsonDoc(lastNodeInPath, path, definitionsList, excludedKeys, category);
            return definitionsList;
        }
    }

    /**
     * Leaf fields become definitions; object and array fields add themselves as a parent and
     * recurse into their own schema key. Custom event definitions get a null category and are
     * never hidden.
     */
    private void extractFieldsFromJsonDocForCustomEvent(JsonNode root, List<FieldInfo> parentsInfo, List<FieldDefinition> definitionsList) {
        if (root == null) {
            return;
        }

        Iterator<Map.Entry<String, JsonNode>> fieldsIterator = root.fields();
        // Holds true only when none of the current parents is nested, which is the condition for
        // allowing sorting.
        boolean isAnyParentNested = parentsInfo.stream().noneMatch(FieldInfo::isNested);
        while (fieldsIterator.hasNext()) {

            Map.Entry<String, JsonNode> field = fieldsIterator.next();
            String fieldName = field.getKey();
            JsonNode fieldValue = field.getValue();

            String type = getFieldType(fieldValue);

            if (!type.equalsIgnoreCase("object") && !type.equalsIgnoreCase("array")) {

                // Create a new FieldDefinition node
                boolean aggregationAllowed = !isFieldAnalyzed(type, fieldValue);  //analyzed field cannot be used for aggregation
                // Example: a string field with fulltext true cannot be aggregated, so it cannot be
                // sorted either, even at top level.
                boolean sortingAllowed = isAnyParentNested && aggregationAllowed;
                definitionsList.add(
                        new FieldDefinition(fieldName,
                                EnumUtils.getEnum(FieldType.class, type.toUpperCase()),
                                null,
                                sortingAllowed, //sorting
                                aggregationAllowed, //enable aggregation
                                false, //hidden
                                parentsInfo));

            } else {
                // clone the parents info list so that siblings do not share the added parent
                List<FieldInfo> parents = new ArrayList<>(parentsInfo);
                parents.add(new FieldInfo(fieldName, isFieldNested(fieldValue)));
                extractFieldsFromJsonDocForCustomEvent(fieldValue.get("schema"), parents, definitionsList);
            }
        }
    }

    /**
     * A container field gives its type key, a scalar field gives its own text. Example:
     * {"type":"string","fulltext":true} gives string, and "integer" gives integer.
     */
    private String getFieldType(JsonNode fieldValue) {
        return (fieldValue.isContainerNode()) ? fieldValue.get("type").asText() : fieldValue.asText();
    }

    private boolean isFieldNested(JsonNode fieldValue) {
        // path returns a missing node instead of null, so a field without childdoc reads as not
        // nested.
        return fieldValue.path("childdoc").asBoolean();
    }

    private boolean isFieldAnalyzed(String type, JsonNode fieldValue) {
        // Only string fields can be full-text; any other type counts as not analyzed whatever its
        // fulltext value.
        return type.equals("string") && fieldValue.path("fulltext").asBoolean();
    }

    /**
     * Parents are built once from the path. Children named "properties" are recursed into with the
     * same path, so the parents stay the same. A child with a type key becomes a definition; an
     * untyped container is recursed into with its key added to the path; an untyped scalar is only
     * logged. Exclusions apply at every depth. Example: at USER_DATA_PATH, a child
     * {"type":"string"} becomes a STRING field with parents segments and userData, and cannot be
     * sorted.
     */
    private void extractFieldsFromJsonDoc(JsonNode root, String[] path, List<FieldDefinition> definitionsList, Set<String> excludedKeys,
                                          FieldCategory category) {

        if (root == null) {
            return; //means there was no data under the given path
        }

        List<FieldInfo> parents = buildParentList(path);

        Iterator<Map.Entry<String, JsonNode>> fieldsIterator = root.fields();
        while (fieldsIterator.hasNext()) {

            Map.Entry<String, JsonNode> field = fieldsIterator.next();
            String key = field.getKey();

            // Checked before the properties case, so putting "properties" in an excluded set stops
            // the walk from descending through such keys.
            if (excludedKeys != null && excludedKeys.contains(key)) {
                log.debug("[{}] key is not included in the returned list of field definitions", key);
                continue;
            }

            // properties nodes are descended into while keeping the same path
            if (key.equals(EXCLUDED_KEY_IN_PATH)) {
                extractFieldsFromJsonDoc(field.getValue(), path, definitionsList, excludedKeys, category);
                continue;
            }

            JsonNode typeValue = field.getValue().get("type");
            JsonNode fieldDataNode = field.getValue().get("fielddata");

            if (typeValue != null) {
                boolean sortingAllowed = true;
                // Any nested parent disables sorting, because nested documents cannot be sorted
                // from the outer document.
                if (parents != null && parents.size() > 0) {
                    Iterator<FieldInfo> parentIterator = parents.iterator();
                    while (parentIterator.hasNext()) {
                        if (parentIterator.next().isNested) {
                            sortingAllowed = false;
                        }
                    }
                }
                boolean aggregationsAllowed = true;
                if (fieldDataNode != null) {
                    JsonNode fieldDataFormatNode = fieldDataNode.get("format");
                    if (fieldDataFormatNode != null) {
                        // Quotes are stripped so a quoted text value still compares equal; a
                        // disabled fielddata format turns off both aggregation and sorting.
                        if (fieldDataFormatNode.asText().replace("\"", "").equalsIgnoreCase("disabled")) {
                            aggregationsAllowed = false;
                        }
                    }
                }
                // Sorting can't be allowed on a field that does not support aggregations
                if (!aggregationsAllowed) {
                    sortingAllowed = false;
                }


                boolean hidden = false;
                if (field.getValue().has("hidden")) {
                    // asBoolean(false) treats a hidden value that is not boolean-like as not
                    // hidden.
                    hidden = field.getValue().get("hidden").asBoolean(false);
                }

                // Create a new FieldDefinition node
                definitionsList.add(
                        new FieldDefinition(key,
                                EnumUtils.getEnum(FieldType.class, typeValue.asText().replace("\"", "").toUpperCase()),
                                category,
                                sortingAllowed,
                                aggregationsAllowed,
                                hidden,
                                parents));
            } else {
                // A copy, so the key added for this child does not leak into the paths of its
                // siblings.
                String[] updatedPath = Arrays.copyOf(path, path.length + 1);
                updatedPath[updatedPath.length - 1] = key;

                if(field.getValue().isContainerNode()){
                    extractFieldsFromJsonDoc(field.getValue(), updatedPath, definitionsList, excludedKeys, category);
                } else {
                    log.warn("[{}] key is not having a known type value [{}]", key, field.getValue().toString());
                }

            }
        }
    }

    /**
     * Only log_v1 and biz_txn_v1 are supported; any other type logs an error and returns an empty
     * list. The field list passes through helper validation into a significant-terms aggregation,
     * whose response becomes term groups. In the group over BT ids, each id term is replaced by
     * the BT name and the field is renamed to the name field with STRING type.
     */
    @Override
    public List<SignificantTermGroup> getSignificantTermGroups(
            String accountName,
            String accessKey,
            String eventType,
            String query,
            boolean enableBackgroundFilter) throws InternalServerException {

        List<FieldDefinition> allFields;

        if (eventType.equals("log_v1")) {
            allFields = getLogFieldDefinitions(accountName, accessKey);
        } else if (eventType.equals("biz_txn_v1")) {
            allFields = getBTFieldDefinitions(accountName, accessKey);
        } else {
            log.error("unknown event type [{}] for significant values", eventType);
            return new ArrayList<>();
        }
        Map<String, FieldDefinition> sigFieldMap = SignificantValuesQueryHelper.validateAndGetFieldMap(allFields, eventType);
        String staQuery = SignificantValuesQueryHelper.getSignificantTermsAggregationQuery(query, sigFieldMap.values(), enableBackgroundFilter, eventType, accountName);
        String response = eventServiceClient.relevantFields(accountName, accessKey, eventType, staQuery);
        log.debug("Eventservice response for significant terms aggregation [{}] in account[{}] is [{}]", staQuery, accountName, response);
        List<SignificantTermGroup> sigGroup = SignificantValuesQueryHelper.convertESJsonToObjects(response, sigFieldMap);
        for (SignificantTermGroup significantTermGroup : sigGroup) {
            FieldDefinition fieldDef = significantTermGroup.getFieldDefinition();
            String fieldName = fieldDef.getFieldName();
            if (fieldName.equals(BT_ID)) {
                List<SignificantTerm> terms = significantTermGroup.getTerms();
                for (SignificantTerm term : terms) {
                    // A term that fails to resolve keeps its id text and is only logged, so one
                    // bad id does not drop the whole group.
                    try {
                        long btId = Long.valueOf(term.getTermString());
                        String btName = getBtName(btId);
                        term.setTermString(btName);
                    } catch (Exception e) {
                        log.error("Error occurred while replacing btIds with btNames for account [{}], eventType [{}], query [{}]", accountName, eventType, query, e);
                    }
                }
                // The field is renamed only after all its terms are replaced, so the group
                // describes names rather than ids.
                fieldDef.setFieldName(BT_NAME);
                fieldDef.setFieldType(FieldType.STRING);
            }
        }
        return sigGroup;
    }

    /**
     * Only BusinessTransaction objects yield a name; any other subtype returns null. The fixed
     * default internal name maps to the overflow group name. A null display name falls back to the
     * internal name. Example: the default transaction in component "web" becomes "All Other
     * Traffic - web".
     */
    private String getBtName(ABusinessTransactionObject aBto) {
        String btName = null;
        BusinessTransaction bt = null;
        if (aBto instanceof BusinessTransaction) {
            bt = ((BusinessTransaction) aBto);
            btName = bt.getName();
            if (bt.getInternalName().equals("_APPDYNAMICS_DEFAULT_TX_")) {
                btName = getOverflowBTName(bt.getApplicationComponentName());
            }
        }
        if (btName == null && bt != null) {
            String internalName = bt.getInternalName();
            log.debug("Could not get the displayName of the BT. Using the internalName [{}] for bt with Id [{}]", internalName, bt.getId());
            btName = internalName;
        }
        return btName;
    }

    /**
     * Loads every BT of the application and caches each one's name by id, null names included, so
     * one load serves every later hit from that application.
     */
    private void updateNamesMapping(long applicationId, Map<Long, String> idToNameMapping) throws ServerException {
        ABusinessTransactionObject[] bts = btService.getBusinessTransactionObjects(applicationId);
        for (ABusinessTransactionObject aBto : bts) {
            String btName = getBtName(aBto);
            log.debug("Resolved display name for BT with Id [{}] as [{}]", aBto.getId(), btName);
            idToNameMapping.put(aBto.getId(), btName);
        }
    }

    /**
     * Example: component "web" gives "All Other Traffic - web"; a null component gives just the
     * prefix.
     */
    private String getOverflowBTName(String componentName) {
        if (componentName != null) {
            return OVERFLOW_BT_GROUP + " - " + componentName;
        } else {
            return OVERFLOW_BT_GROUP;
        }
    }

    /**
     * path keeps a missing avgResponseTimeMillis from throwing; missing or non-numeric values fall
     * back to 0. Example: "2.5" with 6 calls gives 15.0.
     */
    private static void setTimeConsumedPerTransaction(JsonNode exitCallNode, int numOfCalls, TransactionStats stats) {
        String avgTimePerCallText = exitCallNode.path("avgResponseTimeMillis").asText();
        try {
            float avgTimePerCall = Float.parseFloat(avgTimePerCallText);
            float timePerTxn = avgTimePerCall * numOfCalls;
            stats.setTimeConsumedPerTransaction(timePerTxn);
        } catch (NumberFormatException e) {
            log.debug("Using default value of zero for time consumed per transaction since the passed value of [{}] cannot be parsed to a float", avgTimePerCallText, e);
            stats.setTimeConsumedPerTransaction(0.0F);
        }
    }

}
