/*
 * Builds a request segment search from the filter's guid, application, time range, archived flag
 * and optional row limit, then sorts the results by time taken, slowest first. Walking that order,
 * it reports failed segments until maxErrors is reached and segments at or above the threshold
 * until maxExitCalls is reached. A segment that is both failed and slow yields two entries. Each
 * entry has the request guid as its name and a count of one.
 */
package com.appdynamics.dis.snapshots.read.mysql.potentialproblems;

import com.appdynamics.dis.db.DBI3Cache;
import com.appdynamics.dis.db.MetadataDataSourceCache;
import com.appdynamics.dis.snapshots.read.api.dto.PotentialProblem;
import com.appdynamics.dis.snapshots.read.api.filter.PotentialProblemsFilter;
import com.appdynamics.dis.snapshots.read.api.view.RSDPotentialProblemAnalyzer;
import com.appdynamics.dis.snapshots.read.mysql.RsdQueries;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentDataFilter;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the request segments of a snapshot's request that failed or ran longer than the
 * threshold, slowest first within the segment limit.
 */
public class RSDPotentialProblemAnalyzerImpl implements RSDPotentialProblemAnalyzer {

    /**
     * Type labels written into PotentialProblem.type.
     */
    static final String ERROR = "ERROR";
    static final String SLOW_SEGMENT = "SLOW_SEGMENT";

    private final DBI3Cache<MetadataDataSourceCache> dbiCache;

    @Inject
    public RSDPotentialProblemAnalyzerImpl(DBI3Cache<MetadataDataSourceCache> dbiCache) {
        this.dbiCache = dbiCache;
    }

    @Override
    public List<PotentialProblem> getPotentialProblems(PotentialProblemsFilter filter) {
        RequestSegmentDataFilter rsdFilter = RsdQueries.newFilter(filter.getStartTime(), filter.getEndTime());
        rsdFilter.setGuids(filter.getGuid());
        rsdFilter.setApplicationIds(new long[]{filter.getAppId()});
        rsdFilter.setArchived(filter.isArchived());
        // Only a positive value limits rows; the limit applies to the query, so sorting only
        // orders the rows the query returned.
        if (filter.getMaxRSDs() > 0) {
            rsdFilter.setMaxRows(filter.getMaxRSDs());
        }
        // The search time limit comes from the filter; zero or less means none.
        List<RequestSegmentData> segments = RsdQueries.search(dbiCache, filter.getBackendId(), rsdFilter, filter.getTimeOut());
        // Descending order: times 120, 900 and 40 become 900, 120, 40.
        segments.sort((a, b) -> Integer.compare(b.getTimeTakenInMilliSecs(), a.getTimeTakenInMilliSecs()));

        List<PotentialProblem> problems = new ArrayList<>();
        int errors = 0;
        int slow = 0;
        for (RequestSegmentData segment : segments) {
            // With maxErrors 1, only the slowest failed segment is reported.
            if (segment.isErrorOccured() && errors < filter.getMaxErrors()) {
                problems.add(problem(ERROR, segment, segment.getErrorSummary()));
                errors++;
            }
            // With threshold 100 and maxExitCalls 1, the order 900, 120, 40 reports only 900; the
            // error and slow checks are independent, so one segment can match both.
            if (segment.getTimeTakenInMilliSecs() >= filter.getExecutionTimeThreshold() && slow < filter.getMaxExitCalls()) {
                problems.add(problem(SLOW_SEGMENT, segment, segment.getSummary()));
                slow++;
            }
        }
        return problems;
    }

    /**
     * The segment's time is copied as a long and the count is fixed at 1.
     */
    private static PotentialProblem problem(String type, RequestSegmentData segment, String details) {
        PotentialProblem problem = new PotentialProblem();
        problem.setType(type);
        problem.setName(segment.getRequestGUID());
        problem.setDetails(details);
        problem.setTimeTakenInMillis(segment.getTimeTakenInMilliSecs());
        problem.setCount(1);
        return problem;
    }
}
