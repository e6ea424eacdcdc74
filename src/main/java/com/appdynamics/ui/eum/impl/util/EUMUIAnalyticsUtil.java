/*
 * Runs searches and aggregations over EUM records for the current account. Each query starts from
 * a filter on the app key of one application and may add a time range filter on the configured
 * timestamp field. Before sending, each query is turned into a search-engine JSON body: filters go
 * into a bool filter, and aggregators become nested aggs. The body goes to the event service
 * client of the account, or to an override host. Hits are mapped into record classes and
 * aggregation buckets into count maps. Queries built here remember their event type in a
 * per-instance map, so a query has to come from this instance, or from copyQuery, to search that
 * event type.
 */
package com.appdynamics.ui.eum.impl.util;

import com.appdynamics.analytics.shared.rest.client.eventservice.EventServiceClient;
import com.appdynamics.eumanalytics.esclient.ESClientRest;
import com.appdynamics.eumanalytics.search.filter.FilterElement;
import com.appdynamics.eumanalytics.search.filter.NestedFilterElement;
import com.appdynamics.eumanalytics.search.filter.NotFilterElement;
import com.appdynamics.eumanalytics.search.filter.RangeFilterElement;
import com.appdynamics.eumanalytics.search.filter.TermFilterElement;
import com.appdynamics.eumanalytics.search.filter.TermsFilterElement;
import com.appdynamics.eumanalytics.search.query.AggregationQuery;
import com.appdynamics.eumanalytics.search.query.AggregationQueryResponse;
import com.appdynamics.eumanalytics.search.query.AggregationResponse;
import com.appdynamics.eumanalytics.search.query.Aggregator;
import com.appdynamics.eumanalytics.search.query.CardinalityAggregator;
import com.appdynamics.eumanalytics.search.query.FilterAggregator;
import com.appdynamics.eumanalytics.search.query.GenericSearchQuery;
import com.appdynamics.eumanalytics.search.query.GenericSearchResponse;
import com.appdynamics.eumanalytics.search.query.HistogramAggregator;
import com.appdynamics.eumanalytics.search.query.MaxAggregator;
import com.appdynamics.eumanalytics.search.query.PercentileAggregator;
import com.appdynamics.eumanalytics.search.query.StatsAggregator;
import com.appdynamics.eumanalytics.search.query.TermAggregator;
import com.appdynamics.eumanalytics.search.util.SortOrderEnum;
import com.appdynamics.eumanalytics.search.util.SortType;
import com.appdynamics.ui.api.eum.common.EUMBaseQuery;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.services.UiServiceLocator;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvetra.ee.controller.api.dto.AccountKeysInfo;
import com.fenvetra.ee.controller.api.dto.AllApplications;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.ui.GraphData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Builds searches and aggregations over the EUM records of the event service and runs them for the
 * current account. Queries are scoped to an application through the EUM app key of the
 * application; the time range of a query is applied on the timestamp field given to the
 * constructor (none when that is null). A search is sent as an event store (search engine) query to
 * the EUM event service and its hits and aggregations are read back into the query DTOs.
 * <p>
 * A search response is null when EUM analytics is not configured, so callers treat null as "no
 * data".
 */
public class EUMUIAnalyticsUtil {

    /**
     * One logger shared by all instances. Failed searches are logged at SEVERE, searches skipped
     * because no client is configured at FINE, and failed application lookups at WARNING.
     */
    protected static final Logger logger = Logger.getLogger(EUMUIAnalyticsUtil.class.getName());

    /** The field of every EUM record that holds the app key of its application. */
    public static final String APP_KEY_FIELD_NAME = "appkey";

    /**
     * Used when a search query's return size is zero or negative.
     */
    private static final int DEFAULT_RETURN_SIZE = 100;
    /**
     * These timeouts apply only to the client created for an override host; the configured client
     * keeps its own settings.
     */
    private static final int SOCKET_TIMEOUT_MS = 600000;
    private static final int CONNECTION_TIMEOUT_MS = 30000;

    /**
     * One mapper is shared by every instance, both to build request bodies and to read responses.
     * It ignores unknown JSON fields, matches property names without regard to case, and sees
     * fields of any access level, so record classes need neither getters nor setters.
     */
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);

    /**
     * When this is null, the time range of an EUMBaseQuery is ignored and the search covers all
     * time.
     */
    protected String timestampFieldName;

    /** Event service host that replaces the configured one, or null. */
    private String hostNameOverride;

    /** The event type each query built here is for; queries are keys by identity. */
    private final Map<GenericSearchQuery, String> eventTypeByQuery =
            Collections.synchronizedMap(new WeakHashMap<GenericSearchQuery, String>());

    public EUMUIAnalyticsUtil(String timestampFieldName) {
        this.timestampFieldName = timestampFieldName;
    }

    /**
     * Sends the searches of this instance to the event service on the given host (a URL or host
     * name) instead of the configured one.
     */
    public void overrideHostName(String hostName) {
        this.hostNameOverride = hostName;
    }

    /**
     * A search over the records of the application, with no time range. A null event type leaves
     * the event type to the record class the search is read into.
     */
    public GenericSearchQuery buildGenericSearchQueryForEvent(long applicationId, String eventType) throws ServerException {
        // Every query built here filters on the application's app key first. getAppKey throws when
        // the application has no key, so no query is built for such an application.
        GenericSearchQuery query = new GenericSearchQuery();
        query.addFilterElement(new TermFilterElement(APP_KEY_FIELD_NAME, getAppKey(applicationId)));
        if (eventType != null) {
            // The event type is kept beside the query rather than inside it. doEventStoreSearch
            // looks it up again later, and copyQuery carries it over to the copy.
            eventTypeByQuery.put(query, eventType);
        }
        return query;
    }

    /**
     * Same as buildGenericSearchQueryForEvent, and also registers the event type.
     */
    public GenericSearchQuery convertToGenericQuery(long applicationId, String eventType) throws ServerException {
        return buildGenericSearchQueryForEvent(applicationId, eventType);
    }

    /**
     * A search over the records of the query's application within the query's time range.
     */
    public GenericSearchQuery convertToGenericQuery(EUMBaseQuery query, String eventType) throws ServerException {
        GenericSearchQuery searchQuery = buildGenericSearchQueryForEvent(query.getApplicationId(), eventType);
        // The time filter is added only when a timestamp field is configured and the query has a
        // time range string. Otherwise the search is limited by the app key alone.
        if (timestampFieldName != null && query.getTimeRangeString() != null) {
            TimeRangeSpecifier specifier = TimeRangeUtil.getFixedTimeRangeSpecifierForUnknownDelimiter(query.getTimeRangeString());
            // The range filter is inclusive at both ends (gte/lte), with the times in epoch
            // milliseconds taken from the parsed fixed range.
            searchQuery.addFilterElement(new RangeFilterElement(timestampFieldName, specifier.getStartTime().getTime(),
                    specifier.getEndTime().getTime()));
        }
        return searchQuery;
    }

    public AggregationQuery convertToAggregationQuery(long applicationId, String eventType) throws ServerException {
        // The same event type goes into the AggregationQuery, which carries it to the search
        // directly, and into the query map.
        return new AggregationQuery(eventType, buildGenericSearchQueryForEvent(applicationId, eventType));
    }

    /**
     * Runs the aggregations of the query. Returns null when EUM analytics is not configured.
     */
    public AggregationQueryResponse doEventStoreSearch(AggregationQuery query) throws UiServiceException {
        // Size 0 asks the store for no hits, only the total and the aggregations.
        ObjectNode body = toSearchBody(query.getSearchQuery(), 0);
        ObjectNode aggs = body.putObject("aggs");
        for (Aggregator aggregator : query.getAggregations()) {
            // Aggregator names are used as keys both in the request and in the result maps. A
            // second aggregator with the same name replaces the first in the body.
            aggs.set(aggregator.getName(), toAggregation(aggregator));
        }
        JsonNode response = search(query.getEventType(), body);
        if (response == null) {
            return null;
        }
        Map<String, Map<String, Long>> results = new HashMap<String, Map<String, Long>>();
        Map<String, Map<String, AggregationResponse>> subResults = new HashMap<String, Map<String, AggregationResponse>>();
        JsonNode aggregations = response.path("aggregations");
        for (Aggregator aggregator : query.getAggregations()) {
            // An aggregation the response lacks is skipped, so its name is simply absent from the
            // results rather than mapped to an empty value.
            JsonNode node = aggregations.get(aggregator.getName());
            if (node != null) {
                readAggregation(aggregator, node, results, subResults);
            }
        }
        return new AggregationQueryResponse(getTotalHits(response), results, subResults);
    }

    /**
     * Runs the search and reads its hits into records of the given class. Returns null when EUM
     * analytics is not configured.
     */
    public <T> GenericSearchResponse<T> doEventStoreSearch(GenericSearchQuery query, Class<T> recordClass) throws UiServiceException {
        // A query not registered here, for example one created outside this class, searches the
        // event type named after the record class's simple name.
        String eventType = eventTypeByQuery.get(query);
        if (eventType == null) {
            eventType = recordClass.getSimpleName();
        }
        // A return size of zero or less falls back to 100 hits; any positive size is sent as
        // given.
        int size = query.getRetSize() > 0 ? query.getRetSize() : DEFAULT_RETURN_SIZE;
        JsonNode response = search(eventType, toSearchBody(query, size));
        if (response == null) {
            return null;
        }
        List<T> records = new ArrayList<T>();
        // Hits without a _source are skipped and still counted in the total. Because of this, the
        // returned list can be shorter than both the size and the total.
        for (JsonNode hit : response.path("hits").path("hits")) {
            JsonNode source = hit.get("_source");
            if (source == null) {
                continue;
            }
            try {
                records.add(MAPPER.treeToValue(source, recordClass));
            } catch (Exception e) {
                throw new UiServiceException("Could not read " + eventType + " record from the event service", e);
            }
        }
        return new GenericSearchResponse<T>(records, getTotalHits(response));
    }

    /**
     * The first record the search finds, or null when it finds none.
     */
    public <T> T findRecord(GenericSearchQuery query, Class<T> recordClass) throws UiServiceException {
        List<T> records = findRecords(query, recordClass);
        // Returns the first hit in the order the store returns them, which is the query's sort
        // order when a sort is set. Only up to the query's size is fetched.
        return records.isEmpty() ? null : records.get(0);
    }

    /**
     * The records the search finds; empty when it finds none or EUM analytics is not configured.
     */
    public <T> List<T> findRecords(GenericSearchQuery query, Class<T> recordClass) throws UiServiceException {
        GenericSearchResponse<T> response = doEventStoreSearch(query, recordClass);
        // A null response, meaning analytics is not configured, becomes an empty list, so callers
        // of findRecords and findRecord do not need a null check for that case.
        return response == null ? new ArrayList<T>() : response.getDtoList();
    }

    /**
     * An interval in ms, a whole number of minutes, that splits start..end into at most maxPoints
     * buckets.
     */
    public int calculateTimeSeriesInterval(long startTime, long endTime, int maxPoints) {
        long minute = TimeRangeUtil.MILLISECONDS_PER_MINUTE;
        // The duration is at least one minute, so an empty or reversed range still gives a
        // one-minute interval.
        long duration = Math.max(endTime - startTime, minute);
        // Integer ceiling division. Example: a 60-minute range with maxPoints 7 gives about 8.57
        // minutes here. The next step rounds that up to 9 minutes, which makes 7 buckets, and 7 is
        // within maxPoints.
        long interval = (duration + maxPoints - 1) / Math.max(maxPoints, 1);
        // Ceiling to whole minutes, with a floor of one minute. With maxPoints 20 over 60 minutes,
        // the result is exactly 3 minutes.
        long minutes = Math.max(1, (interval + minute - 1) / minute);
        return (int) (minutes * minute);
    }

    /**
     * Lays histogram buckets (time in ms as key) out over the whole time range, one point per
     * interval. Points without a bucket, and buckets with a null value, stay null unless nullToZero.
     */
    public static GraphData convertToGraphData(Map<String, Long> buckets, TimeRangeSpecifier timeRangeSpecifier, long interval,
                                               boolean nullToZero) {
        long start = timeRangeSpecifier.getStartTime().getTime();
        long end = timeRangeSpecifier.getEndTime().getTime();
        // The start is aligned down to an interval boundary. Example: start 125,000 with interval
        // 60,000 becomes 120,000.
        start = start - (start % interval);
        Map<Long, Long> valuesByTime = new HashMap<Long, Long>();
        if (buckets != null) {
            for (Map.Entry<String, Long> bucket : buckets.entrySet()) {
                // Bucket keys must be whole numbers written in decimal. readAggregation writes
                // numeric keys this way, so histogram results can be passed in directly.
                long time = Long.parseLong(bucket.getKey());
                // Buckets before the range pull the start earlier, aligned down, and buckets after
                // it push the end later. The graph always covers every bucket given.
                start = Math.min(start, time - (time % interval));
                end = Math.max(end, time);
                valuesByTime.put(time, bucket.getValue());
            }
        }
        // Example: start 120,000, end 300,000 and interval 60,000 give (180,000 / 60,000) + 1 = 4
        // points.
        int length = (int) ((end - start) / interval) + 1;
        Long[] data = new Long[length];
        // Indexes are computed only after the first loop, so they use the final, possibly earlier
        // start. A bucket at 180,000 lands at index 1.
        for (Map.Entry<Long, Long> value : valuesByTime.entrySet()) {
            int index = (int) ((value.getKey() - start) / interval);
            data[index] = value.getValue();
        }
        // Points are null where there is no bucket. Turning them into 0 makes the series
        // continuous instead of showing gaps.
        if (nullToZero) {
            for (int i = 0; i < data.length; i++) {
                if (data[i] == null) {
                    data[i] = 0L;
                }
            }
        }
        return new GraphData(start, interval, data);
    }

    /**
     * Ids of the applications the current user can see: APM applications, EUM web and IoT
     * applications, and mobile app containers. None when they cannot be read (logged).
     */
    public static long[] getVisibleApplicationIds() {
        AllApplications all;
        try {
            // The lookup goes through the service locator, so it reflects the applications of the
            // user in the current request context.
            all = UiServiceLocator.instance().getApplicationManager().getApplicationsAllTypes();
        } catch (ServerException e) {
            logger.log(Level.WARNING, "Could not read the applications of the user", e);
            return new long[0];
        }
        // The set drops an id that appears in more than one group. The order kept is APM
        // applications, then EUM web applications, then mobile app containers, then IoT
        // applications, each in the order they were returned.
        Set<Long> ids = new LinkedHashSet<Long>();
        addIds(ids, all.getApmApplications());
        addIds(ids, all.getEumWebApplications());
        addIds(ids, all.getMobileAppContainers());
        addIds(ids, all.getIotApplications());
        long[] result = new long[ids.size()];
        int i = 0;
        for (Long id : ids) {
            result[i++] = id;
        }
        return result;
    }

    /**
     * A null group adds nothing.
     */
    private static void addIds(Set<Long> ids, Application[] applications) {
        if (applications != null) {
            for (Application application : applications) {
                ids.add(application.getId());
            }
        }
    }

    protected String getAppKey(long applicationId) throws ServerException {
        Optional<String> appKey = UiServiceLocator.instance().getEUMManager().getAppKeyForApplication(applicationId);
        if (!appKey.isPresent()) {
            // Thrown when the application has no EUM app key, so no query is built for an
            // application without one.
            throw new UiServiceException("No EUM app key for application " + applicationId, true);
        }
        return appKey.get();
    }

    /**
     * A new query with the filters and event type of the given one, and no size or sort.
     */
    protected GenericSearchQuery copyQuery(GenericSearchQuery query) {
        GenericSearchQuery copy = new GenericSearchQuery();
        // The copy shares the same filter element objects as the original; only the list holding
        // them is new. Size and sort are not copied, so the caller sets them again on the copy.
        for (FilterElement element : query.getFilterElements()) {
            copy.addFilterElement(element);
        }
        String eventType = eventTypeByQuery.get(query);
        if (eventType != null) {
            eventTypeByQuery.put(copy, eventType);
        }
        return copy;
    }

    /**
     * A filter that only keeps records whose time range, start to end, overlaps the given one.
     */
    protected static void addOverlapFilter(GenericSearchQuery query, String startField, String endField, TimeRange timeRange) {
        // The record is kept when its start is at or before the range end and its end is at or
        // after the range start. Example: a record from 5 to 15 overlaps a range from 10 to 20.
        query.addFilterElement(new RangeFilterElement(startField, 0L, timeRange.getEndTime().getTime()));
        // Long.MAX_VALUE leaves the end bound effectively open, so any record ending after the
        // range start passes.
        query.addFilterElement(new RangeFilterElement(endField, timeRange.getStartTime().getTime(), Long.MAX_VALUE));
    }

    // ---- the event service

    private JsonNode search(String eventType, ObjectNode body) throws UiServiceException {
        EventServiceClient client;
        AccountKeysInfo keys;
        try {
            client = getEventServiceClient();
            // A missing client means EUM analytics is not configured. That becomes a null result
            // here, not an error.
            if (client == null) {
                logger.fine("EUM analytics is not configured; no search for " + eventType);
                return null;
            }
            // The account keys are read for every search, so each search runs under the account of
            // the current context.
            keys = UiServiceLocator.instance().getAccountManagerInternal().getCurrentAccountKeysInfo();
        } catch (ServerException e) {
            throw new UiServiceException("Could not reach the EUM event service", e);
        }
        // The body is serialized once here, then both sent and, if the search fails, written to
        // the log.
        String query = body.toString();
        try {
            String response = client.searchEvents(keys.getEumAccountName(), keys.getEumEventServiceKey(), eventType, query);
            // A null response body is passed on as null, which callers treat the same way as no
            // analytics configuration.
            return response == null ? null : MAPPER.readTree(response);
        } catch (Exception e) {
            // Every failure, whether in transport or in parsing the response, is logged together
            // with the full query and then rethrown as a UiServiceException.
            logger.log(Level.SEVERE, "EUM event service search on " + eventType + " failed: " + query, e);
            throw new UiServiceException("An error occurred querying the EUM event service.", e);
        }
    }

    private EventServiceClient getEventServiceClient() throws ServerException {
        // An empty override counts as no override. A non-empty override builds a new client on
        // every search.
        if (hostNameOverride != null && !hostNameOverride.isEmpty()) {
            return new ESClientRest(hostNameOverride, null, -1, null, null, SOCKET_TIMEOUT_MS, CONNECTION_TIMEOUT_MS)
                    .getAnalyticsClient();
        }
        return UiServiceLocator.instance().getAnalyticsClientProvider().getEumEventServiceClient();
    }

    private static long getTotalHits(JsonNode response) {
        // If the response has no total, path returns a missing node and the total reads as 0.
        JsonNode total = response.path("hits").path("total");
        // Newer stores answer {"value": n, "relation": ...}.
        return total.isObject() ? total.path("value").asLong() : total.asLong();
    }

    // ---- query to search body

    private static ObjectNode toSearchBody(GenericSearchQuery query, int size) {
        ObjectNode body = MAPPER.createObjectNode();
        body.put("size", size);
        // Filters go into bool filter context, so they only include or exclude records and add no
        // score. An empty filter list matches every record.
        body.set("query", toBoolFilter(query.getFilterElements()));
        if (query.getSortTypeList() != null && !query.getSortTypeList().isEmpty()) {
            ArrayNode sort = body.putArray("sort");
            for (SortType sortType : query.getSortTypeList()) {
                ObjectNode order = MAPPER.createObjectNode();
                // Each sort entry is an object with one field. Only DESC becomes desc; any other
                // order, null included, is sent as asc.
                order.putObject(sortType.getFieldName())
                        .put("order", sortType.getSortOrder() == SortOrderEnum.DESC ? "desc" : "asc");
                sort.add(order);
            }
        }
        return body;
    }

    private static ObjectNode toBoolFilter(List<FilterElement> filterElements) {
        ObjectNode query = MAPPER.createObjectNode();
        ArrayNode filters = query.putObject("bool").putArray("filter");
        for (FilterElement element : filterElements) {
            filters.add(toFilter(element));
        }
        return query;
    }

    private static ObjectNode toFilter(FilterElement element) {
        ObjectNode filter = MAPPER.createObjectNode();
        if (element instanceof TermFilterElement) {
            // valueToTree keeps the JSON type of the value, so numbers and booleans are matched as
            // numbers and booleans, not as strings.
            filter.putObject("term").set(element.getFieldName(),
                    MAPPER.valueToTree(((TermFilterElement) element).getValue()));
        } else if (element instanceof TermsFilterElement) {
            ArrayNode values = filter.putObject("terms").putArray(element.getFieldName());
            for (Object value : ((TermsFilterElement) element).getValues()) {
                values.add(MAPPER.<JsonNode>valueToTree(value));
            }
        } else if (element instanceof RangeFilterElement) {
            RangeFilterElement range = (RangeFilterElement) element;
            // Both ends of the range are inclusive.
            filter.putObject("range").putObject(element.getFieldName()).put("gte", range.getFrom()).put("lte", range.getTo());
        } else if (element instanceof NotFilterElement) {
            // The negated filter is built recursively, so Not and Nested filters can wrap each
            // other to any depth.
            filter.putObject("bool").putArray("must_not").add(toFilter(((NotFilterElement) element).getFilter()));
        } else if (element instanceof NestedFilterElement) {
            NestedFilterElement nested = (NestedFilterElement) element;
            ObjectNode nestedNode = filter.putObject("nested");
            nestedNode.put("path", nested.getPath());
            nestedNode.set("query", toFilter(nested.getFilter()));
        } else {
            // An unsupported filter type throws an unchecked exception, which doEventStoreSearch
            // does not turn into a UiServiceException.
            throw new IllegalArgumentException("Unsupported filter " + element.getClass().getName());
        }
        return filter;
    }

    private static ObjectNode toAggregation(Aggregator aggregator) {
        ObjectNode node = MAPPER.createObjectNode();
        if (aggregator instanceof TermAggregator) {
            ObjectNode terms = node.putObject("terms").put("field", aggregator.getFieldName());
            // A size of zero or less is left out, so the store uses its own default size for terms
            // buckets.
            if (((TermAggregator) aggregator).getSize() > 0) {
                terms.put("size", ((TermAggregator) aggregator).getSize());
            }
        } else if (aggregator instanceof CardinalityAggregator) {
            ObjectNode cardinality = node.putObject("cardinality").put("field", aggregator.getFieldName());
            if (((CardinalityAggregator) aggregator).getPrecisionThreshold() > 0) {
                cardinality.put("precision_threshold", ((CardinalityAggregator) aggregator).getPrecisionThreshold());
            }
        } else if (aggregator instanceof HistogramAggregator) {
            // The interval sent is at least 1, even when the aggregator holds zero or a negative
            // value.
            node.putObject("histogram").put("field", aggregator.getFieldName())
                    .put("interval", Math.max(1, ((HistogramAggregator) aggregator).getInterval()));
        } else if (aggregator instanceof MaxAggregator) {
            node.putObject("max").put("field", aggregator.getFieldName());
        } else if (aggregator instanceof StatsAggregator) {
            node.putObject("stats").put("field", aggregator.getFieldName());
        } else if (aggregator instanceof PercentileAggregator) {
            ArrayNode percents = node.putObject("percentiles").put("field", aggregator.getFieldName()).putArray("percents");
            for (double percent : ((PercentileAggregator) aggregator).getPercentiles()) {
                percents.add(percent);
            }
        } else if (aggregator instanceof FilterAggregator) {
            // A filter aggregation filters on its query's elements. Its sub-aggregation, added
            // below, is the inner aggregation that readAggregation later reports under the
            // filter's name.
            node.set("filter", toBoolFilter(((FilterAggregator) aggregator).getFilter().getFilterElements()));
        } else {
            throw new IllegalArgumentException("Unsupported aggregation " + aggregator.getClass().getName());
        }
        Aggregator sub = aggregator.getSubAggregation();
        if (sub != null) {
            // Only one sub-aggregation is allowed per level. Chained sub-aggregations become
            // nested aggs through the recursion.
            node.putObject("aggs").set(sub.getName(), toAggregation(sub));
        }
        return node;
    }

    // ---- search response to results

    /**
     * Reads one aggregation: bucket aggregations give the count per bucket key and, with a
     * sub-aggregation, its result per bucket key; metric aggregations give their values by name
     * ("value" for a cardinality, "max", the stats names, the percents). A filter aggregation gives
     * the result of the aggregation inside it.
     */
    private static void readAggregation(Aggregator aggregator, JsonNode node, Map<String, Map<String, Long>> results,
                                        Map<String, Map<String, AggregationResponse>> subResults) {
        if (aggregator instanceof FilterAggregator) {
            Aggregator inner = aggregator.getSubAggregation();
            Map<String, Map<String, Long>> innerResults = new HashMap<String, Map<String, Long>>();
            Map<String, Map<String, AggregationResponse>> innerSubResults = new HashMap<String, Map<String, AggregationResponse>>();
            // When the inner result is present, the filter's name maps to the inner aggregation's
            // result, and to its per-bucket results if it has any. Otherwise only the filter's
            // document count is reported, under the key doc_count.
            if (inner != null && node.get(inner.getName()) != null) {
                readAggregation(inner, node.get(inner.getName()), innerResults, innerSubResults);
                results.put(aggregator.getName(), innerResults.get(inner.getName()));
                if (innerSubResults.containsKey(inner.getName())) {
                    subResults.put(aggregator.getName(), innerSubResults.get(inner.getName()));
                }
            } else {
                results.put(aggregator.getName(), Collections.singletonMap("doc_count", node.path("doc_count").asLong()));
            }
            return;
        }
        if (aggregator instanceof TermAggregator || aggregator instanceof HistogramAggregator) {
            Map<String, Long> counts = new LinkedHashMap<String, Long>();
            Map<String, AggregationResponse> perBucket = new LinkedHashMap<String, AggregationResponse>();
            Aggregator sub = aggregator.getSubAggregation();
            for (JsonNode bucket : node.path("buckets")) {
                // Numeric keys are written as whole numbers, so a histogram key 1.6E12 becomes
                // "1600000000000"; other keys use their text. Bucket order is kept by the linked
                // maps.
                String key = bucket.get("key").isNumber() ? Long.toString(bucket.get("key").asLong()) : bucket.get("key").asText();
                counts.put(key, bucket.path("doc_count").asLong());
                // Each bucket's sub-result holds only the sub-aggregation's own values. Any deeper
                // per-bucket results are read into a throwaway map and dropped.
                if (sub != null && bucket.get(sub.getName()) != null) {
                    Map<String, Map<String, Long>> bucketResults = new HashMap<String, Map<String, Long>>();
                    readAggregation(sub, bucket.get(sub.getName()), bucketResults,
                            new HashMap<String, Map<String, AggregationResponse>>());
                    perBucket.put(key, new AggregationResponse(bucketResults.get(sub.getName())));
                }
            }
            results.put(aggregator.getName(), counts);
            if (sub != null) {
                subResults.put(aggregator.getName(), perBucket);
            }
            return;
        }
        Map<String, Long> values = new LinkedHashMap<String, Long>();
        if (aggregator instanceof CardinalityAggregator) {
            values.put("value", node.path("value").asLong());
        } else if (aggregator instanceof MaxAggregator) {
            // A max over no documents comes back as null, in which case the max key is left out
            // instead of being set to 0.
            if (!node.path("value").isNull() && !node.path("value").isMissingNode()) {
                values.put("max", node.path("value").asLong());
            }
        } else if (aggregator instanceof StatsAggregator) {
            Iterator<String> names = node.fieldNames();
            while (names.hasNext()) {
                String name = names.next();
                // Only numeric stats fields are kept, as longs, so an average of 2.5 becomes 2.
                // Fields that are null because there were no documents are skipped.
                if (node.get(name).isNumber()) {
                    values.put(name, node.get(name).asLong());
                }
            }
        } else if (aggregator instanceof PercentileAggregator) {
            JsonNode percentValues = node.path("values");
            Iterator<String> names = percentValues.fieldNames();
            while (names.hasNext()) {
                String name = names.next();
                JsonNode value = percentValues.get(name);
                if (value.isNumber()) {
                    // Percent names are normalized through double parsing, so "95" and "95.0" both
                    // become "95.0". Values are cut to longs, and null values are skipped.
                    values.put(String.valueOf(Double.parseDouble(name)), value.asLong());
                }
            }
        }
        results.put(aggregator.getName(), values);
    }
}
