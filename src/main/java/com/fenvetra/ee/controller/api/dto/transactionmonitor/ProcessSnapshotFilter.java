package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.TimeRange;

/**
 * Selects process snapshots by node and time range.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ProcessSnapshotFilter extends RequestSegmentDataFilter {
    private static final long serialVersionUID = 1L;

    public ProcessSnapshotFilter() {
    }

    /**
     * True when the filter can be answered from the cache: it has no non cacheable items and its
     * start lies within the cached period.
     */
    public boolean isCacheable(long currentTimeInMinutes, long maximumCacheTimeInHours) {
        if (hasNonCacheableItems()) {
            return false;
        }
        if (getRangeSpecifier() == null) {
            return false;
        }
        TimeRange timeRange = getRangeSpecifier().getTimeRange();
        int startTimeInMinutes = (int) (timeRange.getStartTime().getTime() / (1000 * 60));
        if (currentTimeInMinutes - startTimeInMinutes > maximumCacheTimeInHours * 60L) {
            return false;
        }
        return true;
    }

    @Override
    public boolean hasNonCacheableItems() {
        return isArchived();
    }
}
