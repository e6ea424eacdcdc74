/*
 * Builds analytics query statements over the browser record and browser resource record indexes
 * and turns their rows into resource-performance views: top-N slowest or largest pages, domains
 * and resource types, resource counts, distinct value lists and a per-URL resource list. Each
 * public method maps the application id to an application key, parses the time range string,
 * builds select, from and where clauses, and passes them to fireQuery, which serializes the
 * statement and runs it through an EumAdqlQueryUtil. The top-N methods hand the raw rows to
 * getResult with a sorter and a row-to-TopNPage mapper; getResult sorts the array in place and
 * maps only the first limit rows. Every where clause starts with an appkey equality filter, and
 * source, size and caller-supplied filters are ANDed onto it.
 */
package com.appdynamics.ui.controllerWeb.services.eum.resourcesPerformance;

import com.appdynamics.analytics.framework.adql.OrderByInfo;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.OrderBy;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Comparison;
import com.appdynamics.analytics.framework.adql.statement.Filters;
import com.appdynamics.analytics.framework.adql.statement.FromClause;
import com.appdynamics.analytics.framework.adql.statement.LimitClause;
import com.appdynamics.analytics.framework.adql.statement.NameOnlyFieldReference;
import com.appdynamics.analytics.framework.adql.statement.OrderByClause;
import com.appdynamics.analytics.framework.adql.statement.RawSelectClause;
import com.appdynamics.analytics.framework.adql.statement.Statement;
import com.appdynamics.analytics.framework.adql.statement.WhereClause;
import com.appdynamics.ui.api.eum.common.analytics.AbstractFilter;
import com.appdynamics.ui.api.eum.common.analytics.FilterConditions;
import com.appdynamics.ui.api.eum.common.analytics.ListFilter;
import com.appdynamics.ui.api.eum.resourcePerformance.BrowserResourceRecord;
import com.appdynamics.ui.api.eum.resourcePerformance.EUMResourceDataQuery;
import com.appdynamics.ui.api.eum.resourcePerformance.EUMResourceListQuery;
import com.appdynamics.ui.api.eum.resourcePerformance.ResourceCountsInfo;
import com.appdynamics.ui.api.eum.resourcePerformance.ResourcePerformanceUiService;
import com.appdynamics.ui.api.eum.resourcePerformance.TopNPage;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.eum.impl.util.EumAdqlQueryUtil;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.dto.AnalyticsIndexType;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Optional;
import java.util.logging.Logger;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Holds no per-request state, so all data flows through method parameters and locals; the only
 * shared state is the static logger and the two static caps.
 */
public class ResourcePerformanceUiServiceImpl extends AUiService implements ResourcePerformanceUiService {
    /**
     * Source codes accepted from callers; addSourceFilter maps BRUM to REAL_USER and SYNTH to
     * SYNTHETIC, the values stored in the index's source field.
     */
    private static final String BRUM = "brum";
    private static final String SYNTH = "synth";
    private static final String REAL_USER = "Real User";
    private static final String SYNTHETIC = "Synthetic";
    private static Logger logger = Logger.getLogger(ResourcePerformanceUiServiceImpl.class.getName());

    /**
     * Caps the row count of most queries, the length of any top-N result, and the limit string
     * handed to the query util.
     */
    private static int MAX_ITEM_LIMIT = 2000;
    /**
     * Caps both queries in getResourceList and the length of the array it returns.
     */
    private static int MAX_RESOURCES_IN_RESOURCE_LIST = 100;

    public ResourcePerformanceUiServiceImpl() {
    }

    @Override
    public TopNPage[] getSlowestPages(EUMResourceDataQuery query, int limit, String source) throws ServerException {
        // The time range string is parsed before any query is built, so a range that does not
        // parse stops the call before the application lookup or any query runs.
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(query.timeRangeString);
        TimeRange timeRange = timeRangeSpecifier.getTimeRange();
        String appKey = getEumApplicationKey(query.applicationId);
        // Unlike the other top-N methods, source selects the index here and adds no filter: BRUM
        // reads the browser record index, while any other value, null included, reads the
        // SynthBrowserRecord index.
        FromClause fromClause = BRUM.equals(source) ? FromClause.from(AnalyticsIndexType.BROWSER_RECORD.name()) : FromClause.from("SynthBrowserRecord");
        // Rows are grouped per page; count is the number of distinct cguid values and
        // medianLoadTime is the 50th percentile of the page's end user response time metric.
        RawSelectClause rawSelectClause = RawSelectClause.newBuilder()
                .addAliasedField("pagename", "pageName")
                .addAliasedField("distinctcount(cguid)", "count")
                .addAliasedField("percentile(metrics.`End User Response Time (ms)`, 50)", "medianLoadTime")
                .build();
        BrowserResourceRecord[] results = fireQuery(rawSelectClause,
                fromClause,
                defaultWhereClauseBuilderHavingAppKey(appKey).build(),
                LimitClause.newBuilder().addLimit(MAX_ITEM_LIMIT).build(),
                null,
                Optional.of(timeRange));
        // The result length is the smallest of the requested limit, MAX_ITEM_LIMIT and the row
        // count, so getResult never reads past the array; with limit 10 and 3 rows it returns 3
        // pages.
        return getResult(results,
                browserResourceRecords -> sortResultOnMedianLoadTime(browserResourceRecords),
                browserResourceRecord -> createTopNPage(browserResourceRecord.pageName, Optional.of(browserResourceRecord.count), Optional.of(browserResourceRecord.medianLoadTime), Optional.empty()),
                NumberUtils.min(limit, MAX_ITEM_LIMIT, results.length));
    }


    @Override
    public TopNPage[] getLargestPages(EUMResourceDataQuery query, int limit, String source) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(query.timeRangeString);
        TimeRange timeRange = timeRangeSpecifier.getTimeRange();
        String appKey = getEumApplicationKey(query.applicationId);
        WhereClause.Builder whereClauseBuilder = defaultWhereClauseBuilderHavingAppKey(appKey);
        // Only rows that have resource details and a positive encoded size are counted, so
        // resources with no size data do not pull the averages down.
        whereClauseBuilder.and(Filters.compare(NameOnlyFieldReference.from("hasResourceDetails"), ConstantReference.of(true), Comparison.EQ))
                .and(Filters.compare(NameOnlyFieldReference.from("encodedSize"), ConstantReference.of(0L), Comparison.GT));
        addSourceFilter(whereClauseBuilder, source);
        // encodedSizeAvg is the total encoded size divided by the distinct cguid count rather than
        // by the resource count; for sizes 100, 200 and 300 spread over 2 cguid values it is 300.
        RawSelectClause rawSelectClause = RawSelectClause.newBuilder()
                .addField("pageName")
                .addAliasedField("distinctcount(cguid)", "count")
                .addAliasedField("sum(encodedSize)/distinctcount(cguid)", "encodedSizeAvg")
                .build();
        BrowserResourceRecord[] results = fireQuery(rawSelectClause,
                FromClause.from(AnalyticsIndexType.BROWSER_RESOURCE_RECORD.name()),
                whereClauseBuilder.build(),
                LimitClause.newBuilder().addLimit(MAX_ITEM_LIMIT).build(),
                null,
                Optional.of(timeRange));
        // Sorted descending by encodedSizeAvg, so the first limit entries are the largest pages;
        // medianLoadTime is left unset on each TopNPage.
        return getResult(results,
                browserResourceRecords -> sortResultOnAverageEncodedSize(browserResourceRecords),
                browserResourceRecord -> createTopNPage(browserResourceRecord.pageName, Optional.of(browserResourceRecord.count), Optional.empty(), Optional.of(browserResourceRecord.encodedSizeAvg)),
                NumberUtils.min(limit, MAX_ITEM_LIMIT, results.length));
    }

    @Override
    public TopNPage[] getSlowestDomains(EUMResourceDataQuery query, int limit, String source) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(query.timeRangeString);
        TimeRange timeRange = timeRangeSpecifier.getTimeRange();
        String appKey = getEumApplicationKey(query.applicationId);
        WhereClause.Builder whereClauseBuilder = defaultWhereClauseBuilderHavingAppKey(appKey);
        // No size filter is applied here, so every resource row of the chosen source enters the
        // median load time.
        addSourceFilter(whereClauseBuilder, source);
        // count(*) counts resource rows per domain, not distinct cguid values as the page and
        // resource type queries do.
        RawSelectClause rawSelectClause = RawSelectClause.newBuilder()
                .addField("domain")
                .addAliasedField("count(*)", "count")
                .addAliasedField("percentile(loadTime, 50)", "medianLoadTime")
                .build();
        BrowserResourceRecord[] results = fireQuery(rawSelectClause,
                FromClause.from(AnalyticsIndexType.BROWSER_RESOURCE_RECORD.name()),
                whereClauseBuilder.build(),
                LimitClause.newBuilder().addLimit(MAX_ITEM_LIMIT).build(),
                null,
                Optional.of(timeRange));
        return getResult(results,
                browserResourceRecords -> sortResultOnMedianLoadTime(browserResourceRecords),
                browserResourceRecord -> createTopNPage(browserResourceRecord.domain, Optional.of(browserResourceRecord.count), Optional.of(browserResourceRecord.medianLoadTime), Optional.empty()),
                NumberUtils.min(limit, MAX_ITEM_LIMIT, results.length));
    }

    @Override
    public TopNPage[] getLargestDomains(EUMResourceDataQuery query, int limit, String source) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(query.timeRangeString);
        TimeRange timeRange = timeRangeSpecifier.getTimeRange();
        String appKey = getEumApplicationKey(query.applicationId);
        WhereClause.Builder whereClauseBuilder = defaultWhereClauseBuilderHavingAppKey(appKey);
        whereClauseBuilder.and(Filters.compare(NameOnlyFieldReference.from("hasResourceDetails"), ConstantReference.of(true), Comparison.EQ))
                .and(Filters.compare(NameOnlyFieldReference.from("encodedSize"), ConstantReference.of(0L), Comparison.GT));
        addSourceFilter(whereClauseBuilder, source);
        // Unlike the page and resource type variants, avg(encodedSize) averages over resource
        // rows, so sizes 100, 200 and 300 give 200 no matter how many cguid values they span.
        RawSelectClause rawSelectClause = RawSelectClause.newBuilder()
                .addField("domain")
                .addAliasedField("count(*)", "count")
                .addAliasedField("avg(encodedSize)", "encodedSizeAvg")
                .build();
        BrowserResourceRecord[] results = fireQuery(rawSelectClause,
                FromClause.from(AnalyticsIndexType.BROWSER_RESOURCE_RECORD.name()),
                whereClauseBuilder.build(),
                LimitClause.newBuilder().addLimit(MAX_ITEM_LIMIT).build(),
                null,
                Optional.of(timeRange));
        return getResult(results,
                browserResourceRecords -> sortResultOnAverageEncodedSize(browserResourceRecords),
                browserResourceRecord -> createTopNPage(browserResourceRecord.domain, Optional.of(browserResourceRecord.count), Optional.empty(), Optional.of(browserResourceRecord.encodedSizeAvg)),
                NumberUtils.min(limit, MAX_ITEM_LIMIT, results.length));
    }

    @Override
    public TopNPage[] getSlowestResourceTypes(EUMResourceDataQuery query, int limit, String source) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(query.timeRangeString);
        TimeRange timeRange = timeRangeSpecifier.getTimeRange();
        String appKey = getEumApplicationKey(query.applicationId);
        WhereClause.Builder whereClauseBuilder = defaultWhereClauseBuilderHavingAppKey(appKey);
        addSourceFilter(whereClauseBuilder, source);
        RawSelectClause rawSelectClause = RawSelectClause.newBuilder()
                .addField("resourceType")
                .addAliasedField("distinctcount(cguid)", "count")
                .addAliasedField("percentile(loadTime, 50)", "medianLoadTime")
                .build();
        BrowserResourceRecord[] results = fireQuery(rawSelectClause,
                FromClause.from(AnalyticsIndexType.BROWSER_RESOURCE_RECORD.name()),
                whereClauseBuilder.build(),
                LimitClause.newBuilder().addLimit(MAX_ITEM_LIMIT).build(),
                null,
                Optional.of(timeRange));
        return getResult(results,
                browserResourceRecords -> sortResultOnMedianLoadTime(browserResourceRecords),
                browserResourceRecord -> createTopNPage(browserResourceRecord.resourceType, Optional.of(browserResourceRecord.count), Optional.of(browserResourceRecord.medianLoadTime), Optional.empty()),
                NumberUtils.min(limit, MAX_ITEM_LIMIT, results.length));
    }

    @Override
    public TopNPage[] getLargestResourceTypes(EUMResourceDataQuery query, int limit, String source) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(query.timeRangeString);
        TimeRange timeRange = timeRangeSpecifier.getTimeRange();
        String appKey = getEumApplicationKey(query.applicationId);
        WhereClause.Builder whereClauseBuilder = defaultWhereClauseBuilderHavingAppKey(appKey);
        whereClauseBuilder.and(Filters.compare(NameOnlyFieldReference.from("hasResourceDetails"), ConstantReference.of(true), Comparison.EQ))
                .and(Filters.compare(NameOnlyFieldReference.from("encodedSize"), ConstantReference.of(0L), Comparison.GT));
        addSourceFilter(whereClauseBuilder, source);
        // Same per-cguid average as getLargestPages, grouped by resourceType instead of pageName.
        RawSelectClause rawSelectClause = RawSelectClause.newBuilder()
                .addField("resourceType")
                .addAliasedField("distinctcount(cguid)", "count")
                .addAliasedField("sum(encodedSize)/distinctcount(cguid)", "encodedSizeAvg")
                .build();
        BrowserResourceRecord[] results = fireQuery(rawSelectClause,
                FromClause.from(AnalyticsIndexType.BROWSER_RESOURCE_RECORD.name()),
                whereClauseBuilder.build(),
                LimitClause.newBuilder().addLimit(MAX_ITEM_LIMIT).build(),
                null,
                Optional.of(timeRange));
        return getResult(results,
                browserResourceRecords -> sortResultOnAverageEncodedSize(browserResourceRecords),
                browserResourceRecord -> createTopNPage(browserResourceRecord.resourceType, Optional.of(browserResourceRecord.count), Optional.empty(), Optional.of(browserResourceRecord.encodedSizeAvg)),
                NumberUtils.min(limit, MAX_ITEM_LIMIT, results.length));
    }

    @Override
    public ResourceCountsInfo getResourceCountsInfo(EUMResourceDataQuery query) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(query.timeRangeString);
        TimeRange timeRange = timeRangeSpecifier.getTimeRange();
        String appKey = getEumApplicationKey(query.applicationId);
        // Groups the resource rows by hasResourceDetails, so the query returns at most one row for
        // each value of that field.
        RawSelectClause rawSelectClause = RawSelectClause.newBuilder()
                .addField("hasResourceDetails")
                .addAliasedField("count(*)", "count")
                .build();
        // Both limit and order clauses are passed as null, since the result needs every group and
        // no order.
        BrowserResourceRecord[] results = fireQuery(rawSelectClause,
                FromClause.from(AnalyticsIndexType.BROWSER_RESOURCE_RECORD.name()),
                defaultWhereClauseBuilderHavingAppKey(appKey).build(),
                null,
                null,
                Optional.of(timeRange));
        ResourceCountsInfo resourceCountsInfo = new ResourceCountsInfo();
        // With rows (true, 30) and (false, 70), corsResourceCount becomes 30 and
        // totalResourceCount 100; with no rows both stay at the values a new ResourceCountsInfo
        // holds.
        for (int i = 0; i < results.length; i++) {
            if (results[i].hasResourceDetails)
                resourceCountsInfo.corsResourceCount = results[i].count;
            resourceCountsInfo.totalResourceCount += results[i].count;
        }
        return resourceCountsInfo;
    }


    @Override
    public TopNPage[] getAllPages(EUMResourceDataQuery query) throws ServerException {
        // The supplier builds a DISTINCT pageName select and the mapper fills only the name,
        // leaving count, medianLoadTime and size unset.
        return getAll(query,
                () -> createDistinctSelectClause("pageName"),
                browserResourceRecord -> createTopNPage(browserResourceRecord.pageName, Optional.empty(), Optional.empty(), Optional.empty()));
    }

    @Override
    public TopNPage[] getAllDomains(EUMResourceDataQuery query) throws ServerException {
        return getAll(query,
                () -> createDistinctSelectClause("domain"),
                browserResourceRecord -> createTopNPage(browserResourceRecord.domain, Optional.empty(), Optional.empty(), Optional.empty()));
    }

    @Override
    public TopNPage[] getAllResourceTypes(EUMResourceDataQuery query) throws ServerException {
        return getAll(query,
                () -> createDistinctSelectClause("resourceType"),
                browserResourceRecord -> createTopNPage(browserResourceRecord.resourceType, Optional.empty(), Optional.empty(), Optional.empty()));
    }

    @Override
    public BrowserResourceRecord[] getResourceList(EUMResourceListQuery query) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = getTimeRangeFromUrlParam(query.timeRangeString);
        TimeRange timeRange = timeRangeSpecifier.getTimeRange();
        // Must run before generateWhereClauseFromFilterConditions, which streams the filter list
        // without checking it for null.
        initializeFilterConditionsIfNeeded(query);
        String appKey = getEumApplicationKey(query.applicationId);
        // The first query only finds which URLs occur most often; load time and size are fetched
        // in the second query, for those URLs alone.
        RawSelectClause rawSelectClause = RawSelectClause.newBuilder()
                .addAliasedField("DISTINCT url", "url")
                .addAliasedField("count(*)", "count")
                .build();
        // The same builder is extended and built twice, so the second where clause keeps the
        // appkey and caller filters and adds the URL list filter after them.
        final WhereClause.Builder whereClauseBuilder = defaultWhereClauseBuilderHavingAppKey(appKey);
        generateWhereClauseFromFilterConditions(whereClauseBuilder, query.filterConditions);
        BrowserResourceRecord[] topNResourceUrls = fireQuery(rawSelectClause,
                FromClause.from(AnalyticsIndexType.BROWSER_RESOURCE_RECORD.name()),
                whereClauseBuilder.build(),
                LimitClause.newBuilder().addLimit(MAX_RESOURCES_IN_RESOURCE_LIST).build(),
                OrderByClause.of(new OrderBy(FieldReference.named("count"), OrderByInfo.DESC, QualifiedName.singleName("count"))),
                Optional.of(timeRange));
        // Returns the empty array at once, so the URL list filter is never built from an empty
        // value list.
        if (topNResourceUrls.length == 0) return topNResourceUrls;
        // Restrict the second query to the most frequent URLs found above
        ListFilter resourceListFilter = new ListFilter();
        resourceListFilter.fieldName = "url";
        resourceListFilter.values = new LinkedList<>();
        // Collects the URLs in descending count order, at most MAX_RESOURCES_IN_RESOURCE_LIST of
        // them because of the first query's limit.
        for (BrowserResourceRecord resourceUrl : topNResourceUrls) {
            resourceListFilter.values.add(resourceUrl.url);
        }
        resourceListFilter.generateWhereClause(whereClauseBuilder);
        // Adds name, resourceType, average encoded size per row and median load time to the
        // per-URL counts for the chosen URLs.
        rawSelectClause = RawSelectClause.newBuilder()
                .addAliasedField("DISTINCT url", "url")
                .addAliasedField("count(*)", "count")
                .addAliasedField("avg(encodedSize)", "encodedSizeAvg")
                .addAliasedField("percentile(loadTime, 50)", "medianLoadTime")
                .addField("name")
                .addField("resourceType")
                .build();
        BrowserResourceRecord[] topNResourceUrlsHavingMedianLoadTimeAndAverageEncodedSize = fireQuery(rawSelectClause,
                FromClause.from(AnalyticsIndexType.BROWSER_RESOURCE_RECORD.name()),
                whereClauseBuilder.build(),
                LimitClause.newBuilder().addLimit(MAX_RESOURCES_IN_RESOURCE_LIST).build(),
                OrderByClause.of(new OrderBy(FieldReference.named("count"), OrderByInfo.DESC, QualifiedName.singleName("count"))),
                Optional.of(timeRange));
        if (topNResourceUrlsHavingMedianLoadTimeAndAverageEncodedSize.length == 0)
            return topNResourceUrlsHavingMedianLoadTimeAndAverageEncodedSize;
        // The rows come back ordered by count, but the caller gets them re-sorted descending by
        // median load time.
        sortResultOnMedianLoadTime(topNResourceUrlsHavingMedianLoadTimeAndAverageEncodedSize);
        // Truncates to at most MAX_RESOURCES_IN_RESOURCE_LIST entries; a shorter array is copied
        // at its own length, so no null padding is added.
        return Arrays.copyOf(topNResourceUrlsHavingMedianLoadTimeAndAverageEncodedSize,
                topNResourceUrlsHavingMedianLoadTimeAndAverageEncodedSize.length > MAX_RESOURCES_IN_RESOURCE_LIST ? MAX_RESOURCES_IN_RESOURCE_LIST : topNResourceUrlsHavingMedianLoadTimeAndAverageEncodedSize.length);
    }

    /**
     * Lists distinct values over all time: the query gets no time range, and the no-op sorter
     * leaves rows in the order the query util returned them.
     */
    TopNPage[] getAll(final EUMResourceDataQuery query, SelectorBuilder selectorBuilder, ResultRecordBuilder resultRecordBuilder) throws ServerException {
        String appKey = getEumApplicationKey(query.applicationId);
        BrowserResourceRecord[] results = fireQuery(selectorBuilder.buildRawClause(),
                FromClause.from(AnalyticsIndexType.BROWSER_RESOURCE_RECORD.name()),
                defaultWhereClauseBuilderHavingAppKey(appKey).build(),
                LimitClause.newBuilder().addLimit(MAX_ITEM_LIMIT).build(),
                null,
                Optional.empty());
        // The length is the row count capped at MAX_ITEM_LIMIT; the caller has no limit parameter
        // here.
        return getResult(results,
                browserResourceRecords -> {
                },
                resultRecordBuilder,
                Math.min(results.length, MAX_ITEM_LIMIT));
    }

    /**
     * Precondition: limit must lie between zero and the array length. A larger value makes the
     * loop throw ArrayIndexOutOfBoundsException, and a negative one makes the array allocation
     * throw NegativeArraySizeException; callers keep it in range with a min against
     * results.length.
     */
    TopNPage[] getResult(BrowserResourceRecord[] browserResourceRecords, Sorter sorter, ResultRecordBuilder resultRecordBuilder, final int limit) {
        // Sorts the caller's array in place before mapping, so the first limit rows are the top
        // ones under that sorter's order.
        sorter.sort(browserResourceRecords);
        // The lambda captures limit and maps indexes 0 to limit-1 one to one, so the result has
        // exactly limit entries in sorted order.
        ResultBuilder resultBuilder = (browserResourceRecords1, resultRecordBuilder1) -> {
            TopNPage[] returnData = new TopNPage[limit];
            for (int i = 0; i < limit; i++) {
                returnData[i] = resultRecordBuilder1.buildResultRecord(browserResourceRecords1[i]);
            }
            return returnData;
        };
        return resultBuilder.buildResult(browserResourceRecords, resultRecordBuilder);
    }

    @VisibleForTesting
    void generateWhereClauseFromFilterConditions(WhereClause.Builder whereClauseBuilder, FilterConditions filterConditions) {
        // Each filter appends its own condition to the shared builder in list order; an empty list
        // leaves the builder unchanged.
        filterConditions.filters.stream().forEach(filter -> filter.generateWhereClause(whereClauseBuilder));
    }

    private BrowserResourceRecord[] fireQuery(RawSelectClause rawSelectClause, FromClause fromClause, WhereClause whereClause
            , LimitClause limitClause, OrderByClause orderByClause, Optional<TimeRange> timeRange) throws UiServiceException {
        // Null limit or order clauses are passed through to the statement builder unchanged.
        Statement adqlObject = Statement.newBuilder()
                .addAllSelectFields(rawSelectClause)
                .fromClause(fromClause)
                .whereClause(whereClause)
                .limitClause(limitClause)
                .orderByClause(orderByClause)
                .build();
        EumAdqlQueryUtil queryUtil = getEumAdqlQueryUtil();
        BrowserResourceRecord[] results;
        // Optional.empty, used only by getAll, picks the query util method that takes no time
        // range.
        if (timeRange.isPresent()) {
            // MAX_ITEM_LIMIT is also passed to the query util, as a decimal string, on both
            // branches.
            results = queryUtil.queryAnalyticsNoRbac(adqlObject.serializeToString(), timeRange.get(), BrowserResourceRecord[].class, Integer.toString(MAX_ITEM_LIMIT));
        } else {
            results = queryUtil.queryAnalyticsNoRbacWithoutTimeRange(adqlObject.serializeToString(), BrowserResourceRecord[].class, Integer.toString(MAX_ITEM_LIMIT));
        }
        // A null reply becomes an empty array, so callers can read results.length and loop without
        // a null check.
        return results != null ? results : new BrowserResourceRecord[0];
    }

    private void addSourceFilter(WhereClause.Builder whereClauseBuilder, String source) {
        // A null or unknown source adds no condition, so rows of every source are counted; the
        // null check comes first so equals is never called on null.
        if (source != null && (source.equals(BRUM) || source.equals(SYNTH))) {
            String sourceFilter = source.equals(BRUM) ? REAL_USER : SYNTHETIC;
            whereClauseBuilder.and(Filters.compare(NameOnlyFieldReference.from("source"), ConstantReference.of(sourceFilter), Comparison.EQ));
        }
    }

    private WhereClause.Builder defaultWhereClauseBuilderHavingAppKey(String appKey){
        WhereClause.Builder whereClauseBuilder = WhereClause.newBuilder();
        // setFilter puts the appkey condition first; later filters are added with and, so every
        // query stays limited to this application's rows.
        whereClauseBuilder.setFilter(Filters.compare(NameOnlyFieldReference.from("appkey"), ConstantReference.of(appKey), Comparison.EQ));
        return whereClauseBuilder;
    }
    // Sorts descending by average encoded size
    private void sortResultOnAverageEncodedSize( BrowserResourceRecord[] results) {
        // Double.compare with the arguments swapped gives descending order; with averages 50.0 and
        // 200.0, 200.0 comes first.
        Arrays.sort(results, (o1,o2) -> Double.compare(o2.encodedSizeAvg, o1.encodedSizeAvg));
    }

    // Sorts descending by median load time
    private void sortResultOnMedianLoadTime(BrowserResourceRecord[] results) {
        // Subtracting o1 from o2 orders descending: for medians 80 and 120, compare(80, 120)
        // returns 40, so 120 sorts ahead of 80.
        Arrays.sort(results, (o1,o2) -> {
            java.lang.Long value = o2.medianLoadTime - o1.medianLoadTime;
            return value.intValue();
        });
    }

    /**
     * The field name is joined after DISTINCT as raw text with no quoting, so callers pass a plain
     * field name.
     */
    private RawSelectClause createDistinctSelectClause(String type) {
        RawSelectClause rawSelectClause = RawSelectClause.newBuilder()
                .addField("DISTINCT " + type)
                .build();
        return rawSelectClause;
    }

    private void initializeFilterConditionsIfNeeded(EUMResourceListQuery query) {
        // Fills in an empty FilterConditions and filter list on the query object itself, so the
        // caller's query is changed by this call.
        if (query.filterConditions == null) query.filterConditions = new FilterConditions();
        if (query.filterConditions.filters == null) query.filterConditions.filters = new LinkedList<AbstractFilter>();
    }

    /**
     * Empty Optionals leave the matching TopNPage field at whatever value a new TopNPage holds, so
     * callers set only the metrics that their query selected.
     */
    private TopNPage createTopNPage(String name, Optional<Long> count, Optional<Long> medianLoadTime, Optional<Double> size) {
        TopNPage topNPage = new TopNPage();
        topNPage.name = name;
        if (count.isPresent()) topNPage.count = count.get();
        if (medianLoadTime.isPresent()) topNPage.medianLoadTime = medianLoadTime.get();
        if (size.isPresent()) topNPage.size = size.get();
        return topNPage;
    }

    @VisibleForTesting
    EumAdqlQueryUtil getEumAdqlQueryUtil(){
        return new EumAdqlQueryUtil(logger);
    }

    @VisibleForTesting
    String getEumApplicationKey(long applicationId) throws ServerException {
        return getUIServiceLocator().getApplicationManager().getApplicationConfiguration(applicationId).getEumConfiguration().getEumCloudApplicationKey();
    }

    /**
     * Functional interfaces used so the top-N methods and getAll can pass their sort order, row
     * mapping and select clause to the shared helpers as lambdas.
     */
    interface Sorter {
        void sort(BrowserResourceRecord[] browserResourceRecords);
    }

    interface ResultRecordBuilder {
        TopNPage buildResultRecord(BrowserResourceRecord browserResourceRecord);
    }

    interface ResultBuilder {
        TopNPage[] buildResult(BrowserResourceRecord[] browserResourceRecords, ResultRecordBuilder resultRecordBuilder);
    }

    interface SelectorBuilder {
        RawSelectClause buildRawClause();
    }
}
