/*
 * Pairs one rollup pass's boundaries with its row count, and fixes a lag value when the object is
 * constructed.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.fenvetra.ee.util.clock.ClockUtils;

public class RollupStats {

    private final RollupBoundariesResult boundaries;

    private final int rowCount;

    private final long lagInMillis;

    public RollupStats(RollupBoundariesResult boundaries, int rowCount) {
        this.boundaries = boundaries;
        this.rowCount = rowCount;
        // The clock is read once here, so the lag does not change later. When there is no new data
        // the lag is 0, rather than the distance to a zero end bound.
        this.lagInMillis = boundaries.isNewData() ? (ClockUtils
                .getCurrentTime() - PerfDataUtils.minToMilli(boundaries
                        .getEnd())) : 0;
    }

    public RollupBoundariesResult getBoundaries() {
        return boundaries;
    }

    public int getSkipped() {
        return boundaries.getSkipped();
    }

    public int getProcessed() {
        // Negative spans are clamped to zero. Start 120 and end 100 give 0 rather than -20, and
        // start 100 and end 130 give 30.
        return Math.max(0, boundaries.getEnd() - boundaries.getStart());
    }

    public int getPending() {
        return boundaries.getRemaining();
    }

    public int getRowCount() {
        return rowCount;
    }

    public long getLagInMillis() {
        return lagInMillis;
    }

    @Override
    public String toString() {
        return "RollupStats{" + "newData=" + boundaries.isNewData()
                + ", start=" + boundaries.getStart() + ", end="
                + boundaries.getEnd() + ", skipped=" + getSkipped()
                + ", processed=" + getProcessed() + ", pending=" + getPending()
                + ", rowCount=" + getRowCount() + ", lagInMillis="
                + getLagInMillis() + '}';
    }
}
