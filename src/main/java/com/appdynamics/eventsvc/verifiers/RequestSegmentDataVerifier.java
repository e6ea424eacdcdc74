/*
 * Builds verification queries that check request segment data the controller read from SQL against
 * the event service's rsd documents. Each verify method translates the RequestSegmentData list to
 * RequestSegmentDataPoint JSON as the expected result. It builds ESQL through RsdESQueryBuilder
 * from a RequestSegmentDataFilter and works out which fields to leave out of the comparison. It
 * then submits the query through the VerifierAsyncClient singleton. Failures while preparing are
 * logged and swallowed. The filter-based method narrows the caller's filter time range on
 * continuation calls and restores it in finally.
 */
package com.appdynamics.eventsvc.verifiers;

import com.appdynamics.controller.eventsvc.verifier.DTO;
import com.appdynamics.eventsvc.dto.RequestSegmentDataPoint;
import com.appdynamics.eventsvc.esql.RsdESQueryBuilder;
import com.appdynamics.eventsvc.translator.RequestSegmentDataTranslator;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ResponseHandle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RequestSegmentDataVerifier {
    private static final Logger logger = Logger.getLogger(RequestSegmentDataVerifier.class.getName());
    private static final RequestSegmentDataTranslator rsdTranslator = new RequestSegmentDataTranslator();
    private static final String RSD_PROPERTIES_FIELD_NAME = "rsdProperties";
    private static final String EXIT_CALLS_FIELD_NAME = "exitCalls";

    /**
     * Joined with each name below into dotted paths such as "rsdSummary.snapshotData".
     */
    private static final String RSD_SUMMARY_PREFIX = "rsdSummary.";
    private static final String[] RSD_SUMMARY_FIELD_NAMES = { "hasDeepDiveData", "originalLength", "snapshotData" };

    /**
     * Query Request Segment Data by ids.
     *
     * @param accountProto
     * @param url
     * @param rsdIds
     * @param rangeSpecifier optional, use only when querying for TimeRanged executions
     * @param rsds already converted to the json-ready
     * @param version controller version.
     */
    public static void verifyRSDByIds(AccountProto.Account accountProto, String url, long[] rsdIds, TimeRangeSpecifier rangeSpecifier,
                                         List<RequestSegmentData> rsds, String location, long qelapsed, String version) {
        try {
            // The translation can throw IOException, which the catch below logs.
            List<RequestSegmentDataPoint> rsdDataPoints = convertToRsdDataPoint(rsds);
            // A local filter turns the id lookup into a filter query; maxRows equals the id count,
            // and rangeSpecifier may be null.
            final RequestSegmentDataFilter filter = new RequestSegmentDataFilter();
            filter.setMaxRows(rsdIds.length);
            filter.setReqIds(rsdIds);
            filter.setRangeSpecifier(rangeSpecifier);

            String esql = RsdESQueryBuilder.newBuilder(filter).buildSelect("*");
            // With no range the debug message reads like "null;[11, 12]", because Jackson writes a
            // null value as null.
            DTO.VerificationQuery.Builder queryBuilder = DTO.VerificationQuery
                    .newBuilder()
                    .setEsQuery("")
                    .setESQL(esql)
                    .setDebugMsg(new ObjectMapper().writeValueAsString(rangeSpecifier) + ";" + Arrays.toString(rsdIds))
                    .setLocation(location)
                    .setDocType(DTO.DocType.rsd)
                    .setExpectedResult(new ObjectMapper().writeValueAsString(rsdDataPoints))
                    .setExpectedResultCount(rsdDataPoints.size())
                    .addAllExcludeFields(exclusionDrivenByData(rsds))
                    .setSqlQueryTime(qelapsed)
                    .setControllerVersion(version)
                    .setCountQuery(false);
            Utils.setTimeRange(rangeSpecifier, queryBuilder);

            VerifierAsyncClient.getInstance().verify(url, accountProto, queryBuilder);
        } catch (Throwable e) {
            logger.log(Level.WARNING, "verifySnapshotByIds verification preparation failure", e);

        }
    }

    /**
     * Query Request Segment Data by filter.
     *
     * @param accountProto
     * @param url
     * @param filter     RequestSegmentDataFilter
     * @param rsds       already json-ready
     * @param version    controller version.
     */
    public static void verifyRSDByFilter(AccountProto.Account accountProto, String url, RequestSegmentDataFilter filter,
                                                    List<RequestSegmentData> rsds, String location, long qelapsed, int maxQuerySize, ResponseHandle handle, String version) {
        // Declared outside try so the finally block can restore it; null means the filter was
        // never changed.
        TimeRange oldTimeRange = null;
        try {
            List<RequestSegmentDataPoint> rsdDataPoints = convertToRsdDataPoint(rsds);
            if (handle != null) {
                // On a continuation page, the limit becomes this page's row count.
                maxQuerySize = rsds.size();
                // a continuation call, narrow the range to the cursor positions
                oldTimeRange = filter.getRangeSpecifier().getTimeRange();
                final TimeRange newTimeRange = new TimeRange();
                newTimeRange.setStartTime(handle.getServerCursor().getScrollId() > 0l ?
                        new Date(handle.getServerCursor().getScrollId()) : oldTimeRange.getStartTime());
                // The end bound comes from the filter's own cursor when isRsdScrollIdSet is true;
                // otherwise the old end is kept.
                newTimeRange.setEndTime(filter.isRsdScrollIdSet() ? new Date(filter.getServerCursor().getScrollId()) : oldTimeRange.getEndTime());
                filter.getRangeSpecifier().setTimeRange(newTimeRange);
            }

            String esql = RsdESQueryBuilder.newBuilder(filter).withLimit(maxQuerySize).buildSelect("*");
            // if it's not necessary to dump the full RSD and programmatically exclude
            final List<String> excludeFields = RequestSegmentDataVerifier.getRsdSummaryExcludeFields();
            if (!filter.isNeedExitCalls()) {
                excludeFields.add(EXIT_CALLS_FIELD_NAME);
            }
            if (!filter.isNeedProps()) {
                excludeFields.add(RSD_PROPERTIES_FIELD_NAME);
            }
            // May add rsdSummary.originalLength, as decided in exclusionDrivenByData.
            excludeFields.addAll(exclusionDrivenByData(rsds));
            DTO.VerificationQuery.Builder queryBuilder = DTO.VerificationQuery
                    .newBuilder()
                    .setEsQuery("")
                    .setESQL(esql)
                    .setDebugMsg(new ObjectMapper().writeValueAsString(filter))
                    .setLocation(location)
                    .setDocType(DTO.DocType.rsd)
                    .setExpectedResult(new ObjectMapper().writeValueAsString(rsdDataPoints))
                    .setExpectedResultCount(rsdDataPoints.size())
                    .addAllExcludeFields(excludeFields)
                    .setSqlQueryTime(qelapsed)
                    .setArchiveOnly(filter.isArchived())
                    .setControllerVersion(version)
                    .setCountQuery(false);
            // The time handle is sent only on a continuation whose start cursor is positive, the
            // same case that moved the start bound.
            if (handle != null && handle.getServerCursor().getScrollId() > 0l) {
                queryBuilder.setTimeHandle(handle.getServerCursor().getScrollId());
            }
            // Sends the range as it stands now, which is the narrowed one on continuation calls.
            Utils.setTimeRange(filter.getRangeSpecifier(), queryBuilder);
            VerifierAsyncClient.getInstance().verify(url, accountProto, queryBuilder);
        } catch (Throwable e) {
            logger.log(Level.WARNING, "verifySnapshotByFilter preparation failure", e);
        } finally {
            if (oldTimeRange != null) {
                // Runs on success and on failure alike, so the caller's filter always gets back
                // its original range.
                filter.getRangeSpecifier().setTimeRange(oldTimeRange);
            }
        }
    }

    /**
     * Query Request Segment Data groupby counts by filter.
     *
     * @param accountProto
     * @param url
     * @param filter     RequestSegmentDataFilter
     * @param counts     [total, group1, group2, group3,...]
     * @param version    controller version.
     */
    public static void verifyRSDCountsByFilter(AccountProto.Account accountProto, String url, RequestSegmentDataFilter filter,
                                                int[] counts, String location, long qelapsed, String version) {
        try {
            // A count query uses limit 0 with no column list; the expected count is the length of
            // counts, for example 3 for [10,4,6].
            String esql = RsdESQueryBuilder.newBuilder(filter).withLimit(0).buildSelect();
            DTO.VerificationQuery.Builder queryBuilder = DTO.VerificationQuery
                    .newBuilder()
                    .setEsQuery("")
                    .setESQL(esql)
                    .setDebugMsg(new ObjectMapper().writeValueAsString(filter))
                    .setLocation(location)
                    .setDocType(DTO.DocType.rsd)
                    .setExpectedResult(new ObjectMapper().writeValueAsString(counts))
                    .setExpectedResultCount(counts.length)
                    .setSqlQueryTime(qelapsed)
                    .setArchiveOnly(filter.isArchived())
                    .setControllerVersion(version)
                    .setCountQuery(true);
            Utils.setTimeRange(filter.getRangeSpecifier(), queryBuilder);
            VerifierAsyncClient.getInstance().verify(url, accountProto, queryBuilder);
        } catch (Throwable e) {
            logger.log(Level.WARNING, "verifySnapshotCountsByFilter preparation failure", e);
        }
    }

    private static List<RequestSegmentDataPoint> convertToRsdDataPoint(List<RequestSegmentData> rsds) throws IOException {
        List<RequestSegmentDataPoint> userDataPoints = new ArrayList<RequestSegmentDataPoint>(rsds.size());
        for (RequestSegmentData rsd : rsds) {
            userDataPoints.add(rsdTranslator.toEventServiceDTO(rsd));
        }
        return userDataPoints;
    }

    /**
     * Returns a mutable ArrayList, so callers can append to it.
     */
    private static List<String> getRsdSummaryExcludeFields() {
        List<String> exclustions = new ArrayList();
        for (String summaryField : RSD_SUMMARY_FIELD_NAMES) {
            exclustions.add(RSD_SUMMARY_PREFIX + summaryField);
        }
        return exclustions;
    }

    // exclude originalLength when any deep-dive rsd comes without snapshot data
    private static List<String> exclusionDrivenByData(List<RequestSegmentData> rsds) {
        // Stops at the first deep-dive RSD with no snapshot data. Otherwise it returns an
        // immutable empty list, which callers only pass to addAll.
        for (RequestSegmentData rsd : rsds) {
            if (rsd.isHasDeepDiveData() && rsd.getSnapshotData() == null) {
                return Arrays.asList("rsdSummary.originalLength");
            }
        }
        return Collections.emptyList();
    }
}
