/*
 * A serializable record of the calls of one type from a source component to a target over a period
 * starting at startTime. It holds the call count, the minimum, maximum and total times, the detail
 * string with its id, and the snapshots that contributed. It is a plain bean: nothing in it
 * computes totals or checks that minTime does not exceed maxTime. getFakeSummaryEventItem gives a
 * starting item with -1 ids and minTime at Integer.MAX_VALUE.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;

import java.io.Serializable;

/**
 * Calls of one type from an entity to a target summed over a period.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class TopSummaryStatsItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to 0 on a new item; getFakeSummaryEventItem sets it to -1 instead.
     */
    private long id;
    private String type;
    private int rollupType;
    private long startTime;
    private long applicationId;
    private long applicationComponentId;
    private long applicationComponentNodeId;
    private long fromComponentId;
    private TransactionFlowItemIdentifier toIdentifier;
    private long detailStringId;
    private String detailString;
    /**
     * maxTime and minTime both default to 0, and only getFakeSummaryEventItem raises minTime, so a
     * plain new item reports a minimum of 0.
     */
    private int maxTime;
    private int minTime;
    private int totalTime;
    private int count;
    /**
     * snapshotIds is an array and snapshotsMerged a single string; nothing in this class derives
     * one from the other.
     */
    private String[] snapshotIds;
    private String snapshotsMerged;

    public TopSummaryStatsItem() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getRollupType() {
        return rollupType;
    }

    public void setRollupType(int rollupType) {
        this.rollupType = rollupType;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public long getApplicationComponentId() {
        return applicationComponentId;
    }

    public void setApplicationComponentId(long applicationComponentId) {
        this.applicationComponentId = applicationComponentId;
    }

    public long getApplicationComponentNodeId() {
        return applicationComponentNodeId;
    }

    public void setApplicationComponentNodeId(long applicationComponentNodeId) {
        this.applicationComponentNodeId = applicationComponentNodeId;
    }

    public long getFromComponentId() {
        return fromComponentId;
    }

    public void setFromComponentId(long fromComponentId) {
        this.fromComponentId = fromComponentId;
    }

    public TransactionFlowItemIdentifier getToIdentifier() {
        return toIdentifier;
    }

    public void setToIdentifier(TransactionFlowItemIdentifier toIdentifier) {
        this.toIdentifier = toIdentifier;
    }

    public long getDetailStringId() {
        return detailStringId;
    }

    public void setDetailStringId(long detailStringId) {
        this.detailStringId = detailStringId;
    }

    public String getDetailString() {
        return detailString;
    }

    public void setDetailString(String detailString) {
        this.detailString = detailString;
    }

    public int getMaxTime() {
        return maxTime;
    }

    public void setMaxTime(int maxTime) {
        this.maxTime = maxTime;
    }

    public int getMinTime() {
        return minTime;
    }

    public void setMinTime(int minTime) {
        this.minTime = minTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String[] getSnapshotIds() {
        return snapshotIds;
    }

    public void setSnapshotIds(String[] snapshotIds) {
        this.snapshotIds = snapshotIds;
    }

    public String getSnapshotsMerged() {
        return snapshotsMerged;
    }

    public void setSnapshotsMerged(String snapshotsMerged) {
        this.snapshotsMerged = snapshotsMerged;
    }

    /**
     * An item with no identity of its own, for callers that fill every value themselves.
     */
    public static TopSummaryStatsItem getFakeSummaryEventItem() {
        TopSummaryStatsItem item = new TopSummaryStatsItem();
        // The id and the detail string id are set to -1 instead of the default 0 that any other
        // new item has.
        item.setId(-1);
        item.setDetailStringId(-1);
        // If a caller folds times in with a minimum, MAX_VALUE lets the first real time win:
        // Math.min(Integer.MAX_VALUE, 250) is 250, while a start of 0 would stay 0 for every
        // positive time.
        item.setMinTime(Integer.MAX_VALUE);
        return item;
    }
}
