/*
 * Looks up session records in the EUM event store through query helpers inherited from
 * EUMUIAnalyticsUtil. Most lookups start from convertToGenericQuery for one application and event
 * type, add term, range or nested filters, and then read the hits either as DTOs or as raw
 * JsonNode records. Fields of raw records are read by name, ignoring case, through textOf. Mobile
 * session and crash counts come from a term aggregation per app key. The synthetic metric comes
 * from a histogram whose bucket counts are rescaled to per-minute rates. A null search response
 * leads to empty results, zero counts or a null metric rather than an error.
 */
package com.appdynamics.ui.eum.impl.util;

import com.appdynamics.eumanalytics.search.dto.BrowserRecord;
import com.appdynamics.eumanalytics.search.dto.UserData;
import com.appdynamics.eumanalytics.search.filter.FilterBuilders;
import com.appdynamics.eumanalytics.search.filter.RangeFilterElement;
import com.appdynamics.eumanalytics.search.filter.TermFilterElement;
import com.appdynamics.eumanalytics.search.query.AggregationQuery;
import com.appdynamics.eumanalytics.search.query.AggregationQueryResponse;
import com.appdynamics.eumanalytics.search.query.GenericSearchQuery;
import com.appdynamics.eumanalytics.search.query.GenericSearchResponse;
import com.appdynamics.eumanalytics.search.query.HistogramAggregator;
import com.appdynamics.eumanalytics.search.query.TermAggregator;
import com.appdynamics.eumanalytics.search.util.SortOrderEnum;
import com.appdynamics.eumanalytics.search.util.SortType;
import com.appdynamics.ui.api.eum.common.EUMSessionDetailsUserDataTuple;
import com.appdynamics.ui.api.eum.common.EUMSessionOrderInfo;
import com.appdynamics.ui.api.eum.mobile.EumMobileAppDashboardItem;
import com.fasterxml.jackson.databind.JsonNode;
import com.fenvetra.ee.controller.api.dto.MobileApplication;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.ui.GraphData;
import com.fenvetra.ee.controller.api.dto.ui.MetricViewData;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.ui.TimeRangeUtil;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Searches over the web, mobile and synthetic session records of EUM: a session and its order
 * among the sessions of the same user, the browser records of a session, and session and crash
 * counts of mobile apps.
 */
public class EumSessionAnalyticsQueryUtil extends EUMUIAnalyticsUtil {

    /**
     * Field names inside the stored session and browser records; textOf matches them regardless of
     * case, so a record's own casing does not have to match these strings.
     */
    static final String SESSION_START_FIELD = "startTimeMS";
    static final String SESSION_END_FIELD = "endTimeMS";
    static final String SESSION_GUID_FIELD = "sessionguid";
    static final String AGENT_ID_FIELD = "agentid";
    static final String MOBILE_APP_NAME_FIELD = "mobileappname";
    static final String BROWSER_RECORD_GUID_FIELD = "guid";
    static final String WEB_SESSION_BROWSER_RECORDS_PATH = "browserrecords";
    /**
     * These names are given to the aggregators and then used again to pull the same buckets out of
     * the response, so each pair must stay equal.
     */
    private static final String MOBILE_APP_AGGREGATION = "mobileApps";
    private static final String SYNTHETIC_HISTOGRAM = "syntheticRequests";

    /**
     * Type names of the user data lists, in the order the lists are passed: string, long,
     * boolean, double, date.
     */
    private static final String[] USER_DATA_TYPES = {"STRING", "LONG", "BOOLEAN", "DOUBLE", "DATE"};

    public EumSessionAnalyticsQueryUtil(String timestampFieldName) {
        super(timestampFieldName);
    }

    /**
     * A query util whose time ranges apply to the session start time.
     */
    public static EumSessionAnalyticsQueryUtil getSessionQueryUtil() {
        return new EumSessionAnalyticsQueryUtil(SESSION_START_FIELD);
    }

    public Optional<BrowserRecord> getBrowserRecordByClientGuid(String clientGuid, long applicationId) throws ServerException {
        // The result is optional: with a return size of 1, findRecord yields at most one browser
        // record, and a null result becomes absent.
        GenericSearchQuery query = convertToGenericQuery(applicationId, "BrowserRecord");
        query.addFilterElement(new TermFilterElement(BROWSER_RECORD_GUID_FIELD, clientGuid));
        query.setRetSize(1);
        return Optional.fromNullable(findRecord(query, BrowserRecord.class));
    }

    /**
     * The guid of the web session that holds the browser record with the given guid.
     */
    public Optional<String> getWebSessionGuidByNestedBrowserRecordGuid(String browserRecordGuid, long applicationId) throws ServerException {
        GenericSearchQuery query = convertToGenericQuery(applicationId, "SessionRecord");
        // Browser records sit nested inside session records, so the term filter on
        // "browserrecords.guid" has to be wrapped in a nested filter on the "browserrecords" path.
        query.addFilterElement(FilterBuilders.nestedFilterElement(WEB_SESSION_BROWSER_RECORDS_PATH,
                FilterBuilders.termFilterElement(WEB_SESSION_BROWSER_RECORDS_PATH + "." + BROWSER_RECORD_GUID_FIELD, browserRecordGuid)));
        query.setRetSize(1);
        // The session is read as a raw JsonNode. If the guid field is missing or JSON null, textOf
        // returns null and the result is absent.
        JsonNode session = findRecord(query, JsonNode.class);
        if (session == null) {
            return Optional.absent();
        }
        return Optional.fromNullable(textOf(session, SESSION_GUID_FIELD));
    }

    /**
     * Keeps the sessions that were open at some time of the range: started before its end and
     * ended after its start.
     */
    public void addActiveSessionFilter(GenericSearchQuery query, TimeRange timeRange) {
        addOverlapFilter(query, SESSION_START_FIELD, SESSION_END_FIELD, timeRange);
    }

    public EUMSessionOrderInfo getWebSessionOrderInfo(String agentId, long startTimeMs, long applicationId) throws ServerException {
        // Web sessions are ordered over every SessionRecord of the application. The mobile variant
        // below first narrows its query to one app's internal name.
        return getSessionOrderInfo(convertToGenericQuery(applicationId, "SessionRecord"), agentId, startTimeMs);
    }

    public EUMSessionOrderInfo getMobileSessionOrderInfo(String agentId, long startTimeMs, long applicationId,
                                                         MobileApplication mobileApp) throws ServerException {
        GenericSearchQuery query = convertToGenericQuery(applicationId, "MobileSessionRecord");
        if (mobileApp != null) {
            query.addFilterElement(new TermFilterElement(MOBILE_APP_NAME_FIELD, mobileApp.getInternalName()));
        }
        return getSessionOrderInfo(query, agentId, startTimeMs);
    }

    /**
     * The place of the session started at startTimeMs among the sessions of the same agent (user),
     * by start time, with the guids of the sessions just before and after it.
     */
    private EUMSessionOrderInfo getSessionOrderInfo(GenericSearchQuery baseQuery, String agentId, long startTimeMs) throws ServerException {
        EUMSessionOrderInfo orderInfo = new EUMSessionOrderInfo();
        // The agent filter is added to the caller's query before it is copied, so both the earlier
        // and the later search keep only this user's sessions.
        baseQuery.addFilterElement(new TermFilterElement(AGENT_ID_FIELD, agentId));

        GenericSearchQuery earlier = copyQuery(baseQuery);
        // Ending the range at startTimeMs - 1 leaves out the current session itself. Sorting
        // descending with one result returns the nearest earlier session, while total hits still
        // counts every earlier one.
        earlier.addFilterElement(new RangeFilterElement(SESSION_START_FIELD, 0L, startTimeMs - 1));
        earlier.setRetSize(1);
        earlier.setSortTypeList(Collections.singletonList(new SortType(SESSION_START_FIELD, SortOrderEnum.DESC)));
        GenericSearchResponse<JsonNode> earlierResponse = doEventStoreSearch(earlier, JsonNode.class);

        GenericSearchQuery later = copyQuery(baseQuery);
        // Starting at startTimeMs + 1 also leaves out the current session. Any other session that
        // started in the very same millisecond falls into neither search and is not counted.
        later.addFilterElement(new RangeFilterElement(SESSION_START_FIELD, startTimeMs + 1, Long.MAX_VALUE));
        later.setRetSize(1);
        later.setSortTypeList(Collections.singletonList(new SortType(SESSION_START_FIELD, SortOrderEnum.ASC)));
        GenericSearchResponse<JsonNode> laterResponse = doEventStoreSearch(later, JsonNode.class);

        // If either search returns null, the order info comes back with its default values,
        // without previous or next guids or counts.
        if (earlierResponse == null || laterResponse == null) {
            return orderInfo;
        }
        if (!earlierResponse.getDtoList().isEmpty()) {
            orderInfo.prevSessionGuid = textOf(earlierResponse.getDtoList().get(0), SESSION_GUID_FIELD);
        }
        if (!laterResponse.getDtoList().isEmpty()) {
            orderInfo.nextSessionGuid = textOf(laterResponse.getDtoList().get(0), SESSION_GUID_FIELD);
        }
        // The position and total come from hit counts, not from the single returned records. For
        // example, 4 earlier hits and 2 later hits give session number 5 of 7.
        orderInfo.currentSessionNum = earlierResponse.getTotalHits() + 1;
        orderInfo.totalNumSessions = earlierResponse.getTotalHits() + 1 + laterResponse.getTotalHits();
        return orderInfo;
    }

    /**
     * Sets the number of sessions in the time range on each mobile app, found by app key and
     * internal app name. Apps without sessions get 0.
     */
    public void populateNumSessionsForMobileApps(Map<String, List<EumMobileAppDashboardItem>> mobileAppsByAppKey,
                                                 TimeRange timeRange) throws ServerException {
        for (Map.Entry<String, List<EumMobileAppDashboardItem>> entry : mobileAppsByAppKey.entrySet()) {
            // Each app key gets one aggregation request. The returned map is keyed by internal
            // mobile app name, which is why items are looked up with getInternalName.
            Map<String, Long> counts = countByMobileApp("MobileSessionRecord", SESSION_START_FIELD, entry.getKey(), timeRange);
            for (EumMobileAppDashboardItem item : entry.getValue()) {
                // A null map, which happens when the search returned nothing, and an app missing
                // from the map both give a count of 0.
                Long count = counts == null ? null : counts.get(item.getInternalName());
                item.setTotalSessions(count == null ? 0L : count);
            }
        }
    }

    /**
     * Sets the number of crashes in the time range on each mobile app, found by app key and
     * internal app name. Apps without crashes get 0.
     */
    public void populateNumCrashesForMobileApps(Map<String, List<EumMobileAppDashboardItem>> mobileAppsByAppKey,
                                                TimeRange timeRange) throws ServerException {
        for (Map.Entry<String, List<EumMobileAppDashboardItem>> entry : mobileAppsByAppKey.entrySet()) {
            // Crash reports are filtered on the crash timestamp field instead of the session start
            // time used for session counts.
            Map<String, Long> counts = countByMobileApp("MobileCrashReport", "appcrashtimestamp", entry.getKey(), timeRange);
            for (EumMobileAppDashboardItem item : entry.getValue()) {
                Long count = counts == null ? null : counts.get(item.getInternalName());
                item.setTotalCrashes(count == null ? 0L : count);
            }
        }
    }

    private Map<String, Long> countByMobileApp(String eventType, String timeField, String appKey, TimeRange timeRange) throws ServerException {
        GenericSearchQuery query = new GenericSearchQuery();
        // The query filters only by app key and time, with no application id filter, so it covers
        // every event of that key in the range.
        query.addFilterElement(new TermFilterElement(APP_KEY_FIELD_NAME, appKey));
        query.addFilterElement(new RangeFilterElement(timeField, timeRange.getStartTime().getTime(), timeRange.getEndTime().getTime()));
        AggregationQuery aggregationQuery = new AggregationQuery(eventType, query);
        TermAggregator byApp = new TermAggregator(MOBILE_APP_AGGREGATION, MOBILE_APP_NAME_FIELD);
        // At most 1000 app buckets are requested. An app left outside them finds no entry in the
        // map and is given 0 by the callers.
        byApp.setSize(1000);
        aggregationQuery.addAggregation(byApp);
        AggregationQueryResponse response = doEventStoreSearch(aggregationQuery);
        return response == null ? null : response.get(MOBILE_APP_AGGREGATION);
    }

    /**
     * Synthetic sessions per minute of the application over the time range, as a metric with at
     * most maxDataPoints points. Null when EUM analytics is not configured.
     */
    public MetricViewData getSyntheticRequestsForTimeRange(long applicationId, TimeRangeSpecifier specifier, int maxDataPoints)
            throws ServerException {
        // A relative specifier is first turned into fixed start and end times, so the range
        // filter, the interval and the graph all work on the same concrete milliseconds.
        TimeRangeSpecifier fixed = TimeRangeUtil.convertToFixedTimeRange(specifier);
        long start = fixed.getStartTime().getTime();
        long end = fixed.getEndTime().getTime();
        GenericSearchQuery query = buildGenericSearchQueryForEvent(applicationId, "SynthSessionRecord");
        query.addFilterElement(new RangeFilterElement(SESSION_START_FIELD, start, end));
        // A non-positive maxDataPoints is replaced by 1 before the bucket interval, in
        // milliseconds, is worked out from the range.
        int interval = calculateTimeSeriesInterval(start, end, maxDataPoints > 0 ? maxDataPoints : 1);
        AggregationQuery aggregationQuery = new AggregationQuery("SynthSessionRecord", query);
        aggregationQuery.addAggregation(new HistogramAggregator(SYNTHETIC_HISTOGRAM, SESSION_START_FIELD, interval));
        AggregationQueryResponse response = doEventStoreSearch(aggregationQuery);
        if (response == null) {
            return null;
        }
        GraphData graphData = convertToGraphData(response.get(SYNTHETIC_HISTOGRAM), fixed, interval, true);
        // The interval is in milliseconds, so this gives minutes per bucket. Each bucket count is
        // then divided by it into a per-minute rate using integer division. For example, 12
        // sessions in a 5-minute bucket become 2.
        long minutesPerPoint = interval / TimeRangeUtil.MILLISECONDS_PER_MINUTE;
        Long[] perMinute = graphData.getData();
        for (int i = 0; i < perMinute.length; i++) {
            perMinute[i] = perMinute[i] / minutesPerPoint;
        }
        // The range in minutes is at least 1, so a range shorter than a minute does not divide by
        // zero. For example, 120 hits over 60 minutes give an average of 2.0 per minute.
        long minutes = Math.max(1, (end - start) / TimeRangeUtil.MILLISECONDS_PER_MINUTE);
        // A null hit total counts as 0. The sum is the raw session total, while the count is the
        // number of graph points.
        long total = response.getHits() == null ? 0 : response.getHits();
        MetricViewData metricViewData = new MetricViewData(0, (float) total / minutes, "Synthetic Requests per Minute", graphData);
        metricViewData.setSum(total);
        metricViewData.setCount(perMinute.length);
        return metricViewData;
    }

    /**
     * One tuple per user data entry, typed by the list it is in (lists in the order string, long,
     * boolean, double, date). Null lists are skipped.
     */
    public static List<EUMSessionDetailsUserDataTuple> convertUserDataToNameValueTuple(List[] userDataLists) {
        List<EUMSessionDetailsUserDataTuple> tuples = new ArrayList<EUMSessionDetailsUserDataTuple>();
        // The list's position selects its type name from USER_DATA_TYPES. Lists past the fifth
        // position get a null data type instead of failing.
        for (int i = 0; i < userDataLists.length; i++) {
            if (userDataLists[i] == null) {
                continue;
            }
            for (Object entry : userDataLists[i]) {
                // Every entry is cast to UserData, so an entry of any other type throws
                // ClassCastException.
                UserData userData = (UserData) entry;
                EUMSessionDetailsUserDataTuple tuple = new EUMSessionDetailsUserDataTuple();
                tuple.name = userData.getKeyWithValueType();
                tuple.dataType = i < USER_DATA_TYPES.length ? USER_DATA_TYPES[i] : null;
                // A null value stays null; any other value is stored as its toString text.
                tuple.value = userData.getValue() == null ? null : userData.getValue().toString();
                tuples.add(tuple);
            }
        }
        return tuples;
    }

    /**
     * One name and value pair per user data entry of the lists. Null lists are skipped.
     */
    public static List<NameValuePair> convertUserDataToNameValuePairs(List[] userDataLists) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // This builds the same name and value as the tuple version above, but without the type
        // taken from the list's position.
        for (List userDataList : userDataLists) {
            if (userDataList == null) {
                continue;
            }
            for (Object entry : userDataList) {
                UserData userData = (UserData) entry;
                pairs.add(new NameValuePair(userData.getKeyWithValueType(),
                        userData.getValue() == null ? null : userData.getValue().toString()));
            }
        }
        return pairs;
    }

    private static String textOf(JsonNode record, String fieldName) {
        // Field names are scanned one by one so the match can ignore case. The first matching
        // field holding a non-null value wins, and null is returned when none matches.
        java.util.Iterator<String> names = record.fieldNames();
        while (names.hasNext()) {
            String name = names.next();
            if (name.equalsIgnoreCase(fieldName) && !record.get(name).isNull()) {
                return record.get(name).asText();
            }
        }
        return null;
    }
}
