/*
 * Immutable description of one rollup window: whether new data exists, its start and end bounds,
 * and the skipped and remaining counts. RollupStats reads it to derive processed, pending and lag
 * values.
 */
package com.fenvetra.ee.controller.beans.agent.db;

public class RollupBoundariesResult {

    /**
     * Shared instance with newData false and every bound and count 0. For it, RollupStats reports
     * a lag of 0 and processed as 0.
     */
    public static final RollupBoundariesResult NO_NEW_DATA = new RollupBoundariesResult(
            false, 0, 0, 0, 0);

    private final boolean newData;

    private final int start;

    private final int end;

    private final int skipped;

    private final int remaining;

    public RollupBoundariesResult(boolean newData, int start, int end,
            int skipped, int remaining) {
        this.newData = newData;
        this.start = start;
        this.end = end;
        this.skipped = skipped;
        this.remaining = remaining;
    }

    public boolean isNewData() {
        return newData;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getSkipped() {
        return skipped;
    }

    public int getRemaining() {
        return remaining;
    }

    @Override
    public String toString() {
        return "RollupBoundariesResult{" + "newData=" + newData + ", start="
                + start + ", end=" + end + ", skipped=" + skipped
                + ", remaining=" + remaining + '}';
    }
}
