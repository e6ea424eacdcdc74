/*
 * Implements each analytics service interface over one AnalyticsRestTransport. Most methods map
 * their arguments to an HTTP method, a path and query parameters, call transport.execute, and read
 * the JSON reply into the return type, with an empty reply giving null or an empty list. Event
 * type calls are forwarded to eventServiceClient, which is built on the same transport.
 * Asynchronous calls run the same blocking requests on a cached pool of daemon threads and report
 * through a handler or a FutureTask. close stops the pool and then the transport, after which the
 * instance no longer accepts calls.
 */
package com.appdynamics.analytics.shared.rest.client;

import com.appdynamics.analytics.client.common.AsyncObjectResponseHandler;
import com.appdynamics.analytics.client.common.AsyncResponse;
import com.appdynamics.analytics.client.common.exceptions.RestException;
import com.appdynamics.analytics.metrics.api.dto.MetricConfiguration;
import com.appdynamics.analytics.metrics.api.dto.MetricIdentifier;
import com.appdynamics.analytics.metrics.api.dto.MetricSearchRequest;
import com.appdynamics.analytics.metrics.api.dto.MetricSearchResponse;
import com.appdynamics.analytics.metrics.client.MetricServiceClient;
import com.appdynamics.analytics.shared.rest.client.addl.SchemaManagementClient;
import com.appdynamics.analytics.shared.rest.client.adql.AsyncQueryEventsClient;
import com.appdynamics.analytics.shared.rest.client.adql.QueryEventsClient;
import com.appdynamics.analytics.shared.rest.client.auth.AccountServiceClient;
import com.appdynamics.analytics.shared.rest.client.auth.apikey.ApiKeyStoreClient;
import com.appdynamics.analytics.shared.rest.client.bizoutcome.BizOutcomeDefinitionClient;
import com.appdynamics.analytics.shared.rest.client.eventservice.DefaultEventServiceClient;
import com.appdynamics.analytics.shared.rest.client.eventservice.EventServiceClient;
import com.appdynamics.analytics.shared.rest.client.eventservice.ExtractedFieldsClient;
import com.appdynamics.analytics.shared.rest.client.eventservice.creator.EventTypeCreator;
import com.appdynamics.analytics.shared.rest.client.feature.FeatureClient;
import com.appdynamics.analytics.shared.rest.client.metric.MetricCorrelationClient;
import com.appdynamics.analytics.shared.rest.client.slm.performance.SlmPerfConfigsClient;
import com.appdynamics.analytics.shared.rest.client.utils.ResponseObjectIterable;
import com.appdynamics.analytics.shared.rest.dto.ExtractedFieldDefinition;
import com.appdynamics.analytics.shared.rest.dto.HiddenField;
import com.appdynamics.analytics.shared.rest.dto.auth.apikey.ApiKeyInfo;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Definition;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.DefinitionSummary;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.flowmap.EventDetailFlowMap;
import com.appdynamics.analytics.shared.rest.dto.log.FieldExtractionLog;
import com.appdynamics.analytics.shared.rest.dto.log.LogFieldNameRecommendationEntity;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.audit.AuditRecord;
import com.appdynamics.analytics.shared.rest.dto.slm.audit.PaginatedAuditRecords;
import com.appdynamics.analytics.shared.rest.dto.slm.job.PaginatedSlmJobHistory;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PaginatedPerformanceConfigurations;
import com.appdynamics.analytics.shared.rest.dto.slm.performance.PerformanceConfiguration;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmRecordType;
import com.appdynamics.analytics.shared.rest.dto.slm.record.SlmRecordsQueryResponse;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.ImmutableList;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.joda.time.DateTime;

/**
 * The client of every analytics service of the event service, over HTTP. The event type calls go
 * through the eventServiceClient field, which subclasses may wrap.
 */
public class DefaultAnalyticsClient implements EventServiceClient, SchemaManagementClient, QueryEventsClient,
        AsyncQueryEventsClient, ExtractedFieldsClient, AccountServiceClient, ApiKeyStoreClient,
        MetricCorrelationClient, SlmPerfConfigsClient, BizOutcomeDefinitionClient, MetricServiceClient,
        FeatureClient, Closeable {

    /**
     * The only HTTP path of this class. eventServiceClient is handed this same instance, so both
     * use one connection client with the same timeouts and proxy.
     */
    private final AnalyticsRestTransport transport;
    /**
     * An unbounded cached pool: each async call reuses an idle thread or starts a new one, so many
     * concurrent queries create as many threads. The threads are daemons, so a pending query never
     * keeps the JVM from exiting, and all of them share one name.
     */
    private final ExecutorService asyncExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "analytics-client-async");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Protected and not final, so a subclass can replace or wrap it after construction. Every
     * EventServiceClient method below goes through it.
     */
    protected EventServiceClient eventServiceClient;

    public DefaultAnalyticsClient(String scheme, String hostname, int port, String proxyHost, Integer proxyPort,
                                  String proxyUsername, String proxyPassword, int socketTimeoutMillis,
                                  int connectionTimeoutMillis) {
        this.transport = new AnalyticsRestTransport(scheme, hostname, port, proxyHost, proxyPort, proxyUsername,
                proxyPassword, socketTimeoutMillis, connectionTimeoutMillis);
        // Assigned after transport, because it receives that transport.
        this.eventServiceClient = new DefaultEventServiceClient(transport);
    }

    /**
     * Turns alternating names and values into a query map. For example, params("start", null,
     * "end", "5") gives {start=null, end="5"}, and buildUri then sends only end=5.
     */
    private static Map<String, Object> params(Object... namesAndValues) {
        // LinkedHashMap keeps the argument order, so parameters appear in the URI in the order
        // they were given.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        // Stops at the last full pair, so an odd trailing name is dropped. Each name must be a
        // String, or the cast throws ClassCastException.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            params.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }

    private <T> List<T> readList(String json, Class<T> type) {
        // A Class cannot express List of T, so a collection JavaType is built from the shared
        // mapper and passed to the JavaType form of read.
        List<T> list = transport.read(json, AnalyticsRestTransport.OBJECT_MAPPER.getTypeFactory()
                .constructCollectionType(List.class, type));
        // An empty reply gives a new mutable empty list, so callers never receive null.
        return list == null ? new ArrayList<T>() : list;
    }

    private static String text(Object value) {
        // Keeps null as null. String.valueOf alone would turn it into the text "null", which
        // buildUri would then send instead of leaving the parameter out.
        return value == null ? null : String.valueOf(value);
    }

    // ---- EventServiceClient, through the eventServiceClient field

    @Override
    public void registerEventTypeCreator(EventTypeCreator... creators) {
        // Each EventServiceClient method in this block forwards its arguments unchanged to
        // eventServiceClient, so replacing that field changes all of them together.
        eventServiceClient.registerEventTypeCreator(creators);
    }

    @Override
    public String searchEvents(String accountName, String accessKey, String eventType, String query) {
        return eventServiceClient.searchEvents(accountName, accessKey, eventType, query);
    }

    @Override
    public String getEventType(String accountName, String accessKey, String eventType) {
        return eventServiceClient.getEventType(accountName, accessKey, eventType);
    }

    @Override
    public String relevantFields(String accountName, String accessKey, String eventType, String staQuery) {
        return eventServiceClient.relevantFields(accountName, accessKey, eventType, staQuery);
    }

    @Override
    public String getEventTypeUsageNumDocumentFragments(String accountName, String accessKey, String eventType,
                                                        String resolution, int count) {
        return eventServiceClient.getEventTypeUsageNumDocumentFragments(accountName, accessKey, eventType,
                resolution, count);
    }

    @Override
    public String getEventTypeUsageNumBytes(String accountName, String accessKey, String eventType,
                                            String resolution, int count) {
        return eventServiceClient.getEventTypeUsageNumBytes(accountName, accessKey, eventType, resolution, count);
    }

    @Override
    public Object hideFields(String accountName, String accessKey, String eventType, List<HiddenField> fields) {
        return eventServiceClient.hideFields(accountName, accessKey, eventType, fields);
    }

    @Override
    public Object unhideField(String accountName, String accessKey, String eventType, String fieldName) {
        return eventServiceClient.unhideField(accountName, accessKey, eventType, fieldName);
    }

    @Override
    public Object unhideFields(String accountName, String accessKey, String eventType, List<String> fieldNames) {
        return eventServiceClient.unhideFields(accountName, accessKey, eventType, fieldNames);
    }

    @Override
    public List<HiddenField> listHiddenFields(String accountName, String accessKey, String eventType) {
        return eventServiceClient.listHiddenFields(accountName, accessKey, eventType);
    }

    // ---- SchemaManagementClient

    @Override
    public String getEventSchema(String accountName, String accessKey, String eventType) {
        // Returns the stored schema as raw JSON text, or null when the reply is empty. eventType
        // is joined into the path unchanged.
        return transport.execute("GET", accountName, accessKey, "/v1/schemas/" + eventType, null, null);
    }

    @Override
    public String getEventSchemaNames(String accountName, String accessKey) {
        // Lists the schema names of the account as raw reply text.
        return transport.execute("GET", accountName, accessKey, "/v1/schemas", null, null);
    }

    @Override
    public void createEventSchema(String accountName, String accessKey, String eventType, String eventSchemaJson) {
        // eventSchemaJson is a String, so the transport sends it unchanged instead of serializing
        // it again as a quoted JSON string.
        transport.execute("POST", accountName, accessKey, "/v1/schemas/" + eventType, null, eventSchemaJson);
    }

    @Override
    public String updateEventSchema(String accountName, String accessKey, String eventType, String eventSchemaJson) {
        // The PATCH reply is ignored, and a second GET fetches the schema so the caller gets the
        // stored version. The two requests are separate, so a change made between them shows in
        // the result.
        transport.execute("PATCH", accountName, accessKey, "/v1/schemas/" + eventType, null, eventSchemaJson);
        return getEventSchema(accountName, accessKey, eventType);
    }

    @Override
    public void deleteEventSchema(String accountName, String accessKey, String eventType) {
        // A 404 reply surfaces as NotFoundRestException from the transport; nothing here catches
        // it.
        transport.execute("DELETE", accountName, accessKey, "/v1/schemas/" + eventType, null, null);
    }

    // ---- QueryEventsClient

    @Override
    public ResponseObjectIterable<String> streamedQueryEvents(String accountName, String accessKey, String query,
                                                              String start, String end, boolean chunk, String mode,
                                                              String scrollId, String size, String offset,
                                                              String limit, String others) {
        // One blocking request reads the whole reply into memory before any element is returned.
        // chunk is sent as "true" or "false", and null parameters are left out of the URI.
        String response = transport.execute("POST", accountName, accessKey, "/v1/query",
                params("start", start, "end", end, "chunk", chunk, "mode", mode, "scrollid", scrollId,
                        "size", size, "offset", offset, "limit", limit, "others", others), query);
        List<String> objects = new ArrayList<String>();
        // An empty reply yields an iterable with no elements.
        if (response != null) {
            // The reply is parsed as JSON before chunk is checked, so a reply that is not JSON
            // throws ClientException even when chunk is false.
            JsonNode node = transport.read(response, JsonNode.class);
            // With chunk true and the reply [{"a":1},{"a":2}], each element is written back to
            // text, giving the two strings {"a":1} and {"a":2}. A reply that is not an array, or
            // chunk false, gives the whole reply as one string.
            if (chunk && node != null && node.isArray()) {
                for (JsonNode element : node) {
                    objects.add(element.toString());
                }
            } else {
                objects.add(response);
            }
        }
        return new ResponseObjectIterable<String>(objects.iterator(), null);
    }

    @Override
    public Object streamedQueryEvents(String accountName, String accessKey, String query, Object start, Object end,
                                      boolean chunk, String mode, String scrollId, String size, String offset,
                                      String limit, String others) {
        // Converts start and end with text(), so a null stays absent from the query. The result is
        // the same iterable, typed as Object.
        return streamedQueryEvents(accountName, accessKey, query, text(start), text(end), chunk, mode, scrollId,
                size, offset, limit, others);
    }

    @Override
    public Object streamedQueryEvents(String accountName, String accessKey, String query, Object start, Object end,
                                      boolean chunk, Object mode, Object scrollId, Object size, Object offset,
                                      String limit, String others) {
        // Also converts mode, scrollId, size and offset with text(); limit and others are already
        // Strings.
        return streamedQueryEvents(accountName, accessKey, query, text(start), text(end), chunk, text(mode),
                text(scrollId), text(size), text(offset), limit, others);
    }

    // ---- AsyncQueryEventsClient

    @Override
    public void exportEventsQuery2(String accountName, String accessKey, String query, String start, String end,
                                   String limit, String timeZoneId, AsyncObjectResponseHandler<String> responseHandler) {
        // The request runs on asyncExecutor, and this method returns before it is sent. The
        // outcome reaches only responseHandler.
        runAsync(responseHandler, () -> {
            String response = transport.execute("POST", accountName, accessKey, "/v1/query/export",
                    params("start", start, "end", end, "limit", limit, "timezone", timeZoneId), query);
            // A non-empty reply is handed over whole, as one object. An empty reply delivers
            // nothing, and runAsync still completes the handler with true.
            if (response != null) {
                responseHandler.completeObject(response);
            }
        });
    }

    @Override
    public <T> void streamingObjectQuery(String accountName, String accessKey, String query, String start,
                                         String end, boolean chunk, String mode, String scrollId, String size,
                                         String offset, String limit, String others,
                                         AsyncObjectResponseHandler<T> responseHandler, Class<T> responseType) {
        // The blocking query runs on the worker thread, so every object has been fetched before
        // the first one is delivered.
        runAsync(responseHandler, () -> {
            for (String object : streamedQueryEvents(accountName, accessKey, query, start, end, chunk, mode,
                    scrollId, size, offset, limit, others)) {
                // A handler marked dead stops delivery: it is completed with false and the loop
                // ends. runAsync then sees it is dead and does not complete it a second time.
                if (responseHandler.isDead()) {
                    responseHandler.complete(false);
                    return;
                }
                // String results are passed through without parsing. Other types are parsed from
                // each element's JSON with the shared mapper, and a parse failure throws
                // ClientException, which ends the loop.
                responseHandler.completeObject(responseType == String.class
                        ? responseType.cast(object) : transport.read(object, responseType));
            }
        });
    }

    /**
     * Shared wrapper for the handler-based calls. It submits call to the pool and completes the
     * handler with true only when call returned normally and the handler is still alive.
     * RestException is caught before other runtime exceptions, so HTTP errors reach the handler as
     * their status code, and any other RuntimeException is passed as is. The Future from submit is
     * discarded, so callers learn the outcome only through the handler.
     */
    private void runAsync(AsyncObjectResponseHandler<?> responseHandler, Runnable call) {
        asyncExecutor.submit(() -> {
            try {
                call.run();
                if (!responseHandler.isDead()) {
                    responseHandler.complete(true);
                }
            } catch (RestException e) {
                responseHandler.failed(e.getStatusCode());
            } catch (RuntimeException e) {
                responseHandler.failed(e);
            }
        });
    }

    // ---- ExtractedFieldsClient

    private static String extractedFieldsPath(String eventType) {
        // eventType is joined into the path unchanged. Every extracted field call starts from this
        // path.
        return "/v1/extractedfields/" + eventType;
    }

    @Override
    public List<ExtractedFieldDefinition> getExtractedFields(String accountName, String accessKey, String eventType,
                                                             List<String> sourceTypes, boolean includeDisabled) {
        // includeDisabled is always sent. sourceTypes is added as one comma-joined value only when
        // there is at least one; for example, [a, b] gives sourceTypes=a,b.
        Map<String, Object> params = params("includeDisabled", includeDisabled);
        if (sourceTypes != null && !sourceTypes.isEmpty()) {
            params.put("sourceTypes", String.join(",", sourceTypes));
        }
        return readList(transport.execute("GET", accountName, accessKey, extractedFieldsPath(eventType), params, null),
                ExtractedFieldDefinition.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<ExtractedFieldDefinition> getExtractedFields(String accountName, String accessKey, String eventType,
                                                             Object sourceTypes, boolean includeDisabled) {
        // Normalizes sourceTypes. Null gives no filter, and a List is used as is, so its elements
        // must be Strings for the join. Any other value becomes a one-element list of its text;
        // for example, 7 gives sourceTypes=7.
        List<String> types;
        if (sourceTypes == null) {
            types = Collections.emptyList();
        } else if (sourceTypes instanceof List) {
            types = (List<String>) sourceTypes;
        } else {
            types = Collections.singletonList(String.valueOf(sourceTypes));
        }
        return getExtractedFields(accountName, accessKey, eventType, types, includeDisabled);
    }

    @Override
    public ExtractedFieldDefinition getExtractedField(String accountName, String accessKey, String eventType,
                                                      String fieldName) {
        // fieldName is appended as a path segment, and an empty reply reads as null.
        return transport.read(transport.execute("GET", accountName, accessKey,
                extractedFieldsPath(eventType) + "/" + fieldName, null, null), ExtractedFieldDefinition.class);
    }

    @Override
    public void createExtractedField(String accountName, String accessKey, String eventType,
                                     ExtractedFieldDefinition definition) {
        // Create uses POST and update uses PUT on the same collection path. The field to update is
        // identified only by the definition in the body.
        transport.execute("POST", accountName, accessKey, extractedFieldsPath(eventType), null, definition);
    }

    @Override
    public void updateExtractedField(String accountName, String accessKey, String eventType,
                                     ExtractedFieldDefinition definition) {
        transport.execute("PUT", accountName, accessKey, extractedFieldsPath(eventType), null, definition);
    }

    @Override
    public void deleteExtractedField(String accountName, String accessKey, String eventType, String fieldName) {
        // Deletes by name, appended as a path segment. No reply is read.
        transport.execute("DELETE", accountName, accessKey, extractedFieldsPath(eventType) + "/" + fieldName, null,
                null);
    }

    @Override
    public void validateExtractedField(String accountName, String accessKey, String eventType,
                                       ExtractedFieldDefinition definition) {
        // Returns nothing on success. A rejected definition comes back as a RestException for its
        // status, such as BadRequestRestException for a 400.
        transport.execute("POST", accountName, accessKey, extractedFieldsPath(eventType) + "/validate", null,
                definition);
    }

    @Override
    public String inferRegex(String accountName, String accessKey, String eventType, List<FieldExtractionLog> logs) {
        // The logs list is sent as a JSON array. The reply text is returned as is, or null when it
        // is empty.
        return transport.execute("POST", accountName, accessKey, extractedFieldsPath(eventType) + "/inferregex",
                null, logs);
    }

    @Override
    public String inferFieldName(String accountName, String accessKey, String eventType,
                                 LogFieldNameRecommendationEntity entity) {
        // Same pattern as inferRegex, with the entity as the JSON body.
        return transport.execute("POST", accountName, accessKey, extractedFieldsPath(eventType) + "/inferfieldname",
                null, entity);
    }

    // ---- AccountServiceClient

    @Override
    public void addOrUpdateAccounts(String controllerAccessKey, List<Account> accounts) {
        // Account calls authenticate with the fixed account name controller and the controller
        // access key, not with a customer account.
        transport.execute("POST", "controller", controllerAccessKey, "/v1/accounts", null, accounts);
    }

    @Override
    public boolean isAccountPresent(String controllerAccessKey, String accountName) {
        // Only a 404 means absent. Other error statuses and I/O failures still propagate as
        // exceptions.
        try {
            transport.execute("GET", "controller", controllerAccessKey, "/v1/accounts/" + accountName, null, null);
            return true;
        } catch (com.appdynamics.analytics.client.common.exceptions.NotFoundRestException e) {
            return false;
        }
    }

    // ---- ApiKeyStoreClient

    private static String apiKeysPath(String suffix) {
        // A null suffix gives the collection path /v1/apikeys; a suffix names one key, so abc
        // gives /v1/apikeys/abc.
        return "/v1/apikeys" + (suffix == null ? "" : "/" + suffix);
    }

    @Override
    public void addKey(String globalAccountName, String accessKey, ApiKeyInfo apiKeyInfo) {
        transport.execute("POST", globalAccountName, accessKey, apiKeysPath(null), null, apiKeyInfo);
    }

    @Override
    public void updateKeyDescription(String globalAccountName, String analyticsAccessKey, String keySuffix,
                                     String description) {
        // The body is a one-entry map, so only {"description": ...} is sent and no other key
        // setting is included.
        transport.execute("PATCH", globalAccountName, analyticsAccessKey, apiKeysPath(keySuffix), null,
                Collections.singletonMap("description", description));
    }

    @Override
    public void updateKeyStatus(String globalAccountName, String analyticsAccessKey, String keySuffix,
                                boolean enabled) {
        // Sends {"enabled": true} or {"enabled": false} as the whole body.
        transport.execute("PATCH", globalAccountName, analyticsAccessKey, apiKeysPath(keySuffix), null,
                Collections.singletonMap("enabled", enabled));
    }

    @Override
    public void deleteKey(String globalAccountName, String analyticsAccessKey, String keySuffix) {
        // The keySuffix selects the key to remove. No reply is read.
        transport.execute("DELETE", globalAccountName, analyticsAccessKey, apiKeysPath(keySuffix), null, null);
    }

    @Override
    public List<ApiKeyInfo> getApiKeyConfigurations(String globalAccountName, String analyticsAccessKey) {
        // The reply is a JSON array of key infos, and an empty reply gives an empty list.
        return readList(transport.execute("GET", globalAccountName, analyticsAccessKey, apiKeysPath(null), null, null),
                ApiKeyInfo.class);
    }

    // ---- MetricCorrelationClient

    @Override
    public String correlateMetricsAsync(Metric selectedMetric, List<Metric> metrics) {
        // LinkedHashMap writes selectedMetric before metrics in the JSON body.
        Map<String, Object> request = new LinkedHashMap<String, Object>();
        request.put("selectedMetric", selectedMetric);
        request.put("metrics", metrics);
        // The account name is null, so the transport adds no Authorization header. The reply text
        // is returned as is.
        return transport.execute("POST", null, null, "/v1/metriccorrelation", null, request);
    }

    @Override
    public CorrelatedMetricResults getCorrelatedMetrics(String guid) {
        // guid is joined into the path, and an empty reply reads as null.
        return transport.read(transport.execute("GET", null, null, "/v1/metriccorrelation/" + guid, null, null),
                CorrelatedMetricResults.class);
    }

    // ---- SlmPerfConfigsClient

    private static String slmPath(String suffix) {
        // Every SLM call builds its path from this prefix; the suffix is required and is not
        // checked for null.
        return "/v1/slm/" + suffix;
    }

    @Override
    public PerformanceConfiguration getSlmPerfConfig(String serviceKey, String perfConfigId) {
        try {
            // A 404 gives null instead of an exception; other errors propagate.
            return transport.read(transport.execute("GET", null, serviceKey, slmPath("perfconfigs/" + perfConfigId),
                    null, null), PerformanceConfiguration.class);
        } catch (com.appdynamics.analytics.client.common.exceptions.NotFoundRestException e) {
            return null;
        }
    }

    @Override
    public PaginatedPerformanceConfigurations getSlmPerfConfigs(String serviceKey, String accountName,
                                                                Boolean enabled, String search, Long offset,
                                                                Integer limit) {
        // Null filters are left out of the query. For example, with enabled and search null,
        // offset 0 and limit 50 send ?offset=0&limit=50.
        return transport.read(transport.execute("GET", accountName, serviceKey, slmPath("perfconfigs"),
                params("enabled", enabled, "search", search, "offset", offset, "limit", limit), null),
                PaginatedPerformanceConfigurations.class);
    }

    @Override
    public PaginatedAuditRecords getSlmAuditRecords(String serviceKey, String perfConfigId, Long offset,
                                                    Integer limit) {
        // perfConfigId is joined into the path. offset and limit are dropped when null.
        return transport.read(transport.execute("GET", null, serviceKey,
                slmPath("perfconfigs/" + perfConfigId + "/audit"), params("offset", offset, "limit", limit), null),
                PaginatedAuditRecords.class);
    }

    @Override
    public void updateSlmPerfConfig(String serviceKey, long userId, String perfConfigId,
                                    PerformanceConfiguration perfConfig) {
        // userId goes in the query string, and perfConfig is sent as the JSON body.
        transport.execute("PUT", null, serviceKey, slmPath("perfconfigs/" + perfConfigId), params("userId", userId),
                perfConfig);
    }

    @Override
    public String createSlmPerfConfig(String serviceKey, long userId, PerformanceConfiguration perfConfig) {
        // Returns the reply text as is, or null when it is empty.
        return transport.execute("POST", null, serviceKey, slmPath("perfconfigs"), params("userId", userId),
                perfConfig);
    }

    @Override
    public SlmRecordsQueryResponse querySlmRecords(String serviceKey, DateTime startDateTime, DateTime endDateTime,
                                                   String accountName, String whereClause) {
        // The DateTimes become query values through their toString, the ISO-8601 form. whereClause
        // is a String, so it is sent as the raw body rather than quoted as JSON.
        return transport.read(transport.execute("POST", accountName, serviceKey, slmPath("records/query"),
                params("start", startDateTime, "end", endDateTime), whereClause), SlmRecordsQueryResponse.class);
    }

    @Override
    public PaginatedSlmJobHistory getSlmJobHistories(String serviceKey, String perfConfigId,
                                                     SlmRecordType slmRecordType, DateTime reportStartTime,
                                                     DateTime reportEndTime, long offset, int limit) {
        // offset and limit are primitives, so they are always sent. slmRecordType and both times
        // are left out when null.
        return transport.read(transport.execute("GET", null, serviceKey,
                slmPath("perfconfigs/" + perfConfigId + "/jobs"),
                params("recordType", slmRecordType, "start", reportStartTime, "end", reportEndTime,
                        "offset", offset, "limit", limit), null), PaginatedSlmJobHistory.class);
    }

    // ---- BizOutcomeDefinitionClient

    private static String bizOutcomePath(String suffix) {
        // A null suffix gives the definitions collection; otherwise the suffix is appended after a
        // slash, as in drafts/{id} or {id}/enable.
        return "/v1/bizoutcome/definitions" + (suffix == null ? "" : "/" + suffix);
    }

    @Override
    public boolean isEnabled(String accountName, String accessKey) {
        // The reply is parsed as a JSON value. An empty reply gives false, and asBoolean turns a
        // JSON true into true.
        JsonNode node = transport.read(transport.execute("GET", accountName, accessKey, "/v1/bizoutcome/enabled",
                null, null), JsonNode.class);
        return node != null && node.asBoolean();
    }

    @Override
    public List<DefinitionSummary> getDefinitionSummaries(String accountName, String accessKey, long startTime,
                                                          long endTime) {
        // start and end are primitives, so they are always sent as numbers.
        return readList(transport.execute("GET", accountName, accessKey, bizOutcomePath(null),
                params("start", startTime, "end", endTime), null), DefinitionSummary.class);
    }

    @Override
    public Definition getDefinition(String accountName, String accessKey, String id) {
        // id is joined into the path, and an empty reply reads as null.
        return transport.read(transport.execute("GET", accountName, accessKey, bizOutcomePath(id), null, null),
                Definition.class);
    }

    @Override
    public String createDefinitionDraft(String accountName, String accessKey, Definition definition) {
        // Returns the reply text as is.
        return transport.execute("POST", accountName, accessKey, bizOutcomePath("drafts"), null, definition);
    }

    @Override
    public void updateDefinitionDraft(String accountName, String accessKey, String definitionId,
                                      Definition updatedDefinition) {
        // Replaces the draft named in the path with updatedDefinition as the body.
        transport.execute("PUT", accountName, accessKey, bizOutcomePath("drafts/" + definitionId), null,
                updatedDefinition);
    }

    @Override
    public String createValidDefinitionDraft(String accountName, String accessKey, Definition definition) {
        // Same request as createDefinitionDraft, plus validate=true in the query.
        return transport.execute("POST", accountName, accessKey, bizOutcomePath("drafts"),
                params("validate", true), definition);
    }

    @Override
    public void updateValidDefinitionDraft(String accountName, String accessKey, String definitionId,
                                           Definition updatedDefinition) {
        // Same request as updateDefinitionDraft, plus validate=true.
        transport.execute("PUT", accountName, accessKey, bizOutcomePath("drafts/" + definitionId),
                params("validate", true), updatedDefinition);
    }

    @Override
    public AuditRecord enableDefinition(String accountName, String accessKey, String definitionId, long userId) {
        // A POST with no body: the transport sets no entity when body is null. The reply is read
        // as an AuditRecord.
        return transport.read(transport.execute("POST", accountName, accessKey,
                bizOutcomePath(definitionId + "/enable"), params("userId", userId), null), AuditRecord.class);
    }

    @Override
    public void userDisableDefinition(String accountName, String accessKey, String definitionId, long userId) {
        // Same form as enableDefinition, but the reply is not read.
        transport.execute("POST", accountName, accessKey, bizOutcomePath(definitionId + "/disable"),
                params("userId", userId), null);
    }

    @Override
    public AuditRecord updateDefinition(String accountName, String accessKey, String definitionId,
                                        Definition updatedDefinition) {
        // Updates with PUT on the definition path itself, rather than on a draft path.
        return transport.read(transport.execute("PUT", accountName, accessKey, bizOutcomePath(definitionId), null,
                updatedDefinition), AuditRecord.class);
    }

    @Override
    public void unregisterDefinition(String accountName, String accessKey, String definitionId) {
        // No reply is read; error statuses arrive as RestExceptions.
        transport.execute("DELETE", accountName, accessKey, bizOutcomePath(definitionId), null, null);
    }

    @Override
    public EventDetailFlowMap getEventFlowMap(String accountName, String accessKey, String definitionId,
                                              String keyFieldValue) {
        // keyFieldValue is sent as the key parameter and dropped when null.
        return transport.read(transport.execute("GET", accountName, accessKey,
                bizOutcomePath(definitionId + "/flowmap"), params("key", keyFieldValue), null),
                EventDetailFlowMap.class);
    }

    @Override
    public List<String> getBizOutcomeEventTypes(String accountName, String accessKey) {
        // The reply is a JSON array of strings, and an empty reply gives an empty list.
        return readList(transport.execute("GET", accountName, accessKey, "/v1/bizoutcome/eventtypes", null, null),
                String.class);
    }

    // ---- MetricServiceClient

    @Override
    public void deleteMetricConfigurations(String accountName, String accessKey,
                                           ImmutableList<MetricIdentifier> metricIdentifiers) {
        // The cast selects the List overload. Without it, this call would resolve to this same
        // ImmutableList method and recurse without end.
        deleteMetricConfigurations(accountName, accessKey, (List<MetricIdentifier>) metricIdentifiers);
    }

    @Override
    public void createMetricConfigurations(String accountName, String accessKey,
                                           ImmutableList<MetricConfiguration> configsToCreate) {
        // Same cast, for the same reason, on the create side.
        createMetricConfigurations(accountName, accessKey, (List<MetricConfiguration>) configsToCreate);
    }

    @Override
    public void deleteMetricConfigurations(String accountName, String accessKey,
                                           List<MetricIdentifier> metricIdentifiers) {
        // Deletion is a POST to a delete path with the identifiers as the JSON body. The transport
        // allows a body only on POST, PUT and PATCH.
        transport.execute("POST", accountName, accessKey, "/v1/metrics/configurations/delete", null,
                metricIdentifiers);
    }

    @Override
    public void createMetricConfigurations(String accountName, String accessKey,
                                           List<MetricConfiguration> configsToCreate) {
        transport.execute("POST", accountName, accessKey, "/v1/metrics/configurations", null, configsToCreate);
    }

    @Override
    public AsyncResponse<MetricSearchResponse> searchMetrics(String accountName, String accessKey, String query,
                                                             MetricSearchRequest metricSearchRequest) {
        // The request runs inside the FutureTask on a pool thread. Any exception from execute or
        // read is kept in the task and rethrown by get, wrapped in ExecutionException.
        TaskAsyncResponse<MetricSearchResponse> response = new TaskAsyncResponse<MetricSearchResponse>(
                () -> transport.read(transport.execute("POST", accountName, accessKey, "/v1/metrics/search",
                        params("query", query), metricSearchRequest), MetricSearchResponse.class));
        // The task itself is the returned response, so execute is enough and no second Future is
        // made. After close, the pool refuses the task with RejectedExecutionException.
        asyncExecutor.execute(response);
        return response;
    }

    /**
     * Adds nothing to FutureTask: its inherited methods serve as the AsyncResponse methods, so one
     * object is both the task that runs and the handle returned to the caller.
     */
    private static final class TaskAsyncResponse<T> extends FutureTask<T> implements AsyncResponse<T> {
        TaskAsyncResponse(Callable<T> callable) {
            super(callable);
        }
    }

    @Override
    public void close() throws IOException {
        // shutdownNow refuses new tasks and interrupts running ones before the HTTP client is
        // closed. A request still in flight may then fail.
        asyncExecutor.shutdownNow();
        transport.close();
    }
}
