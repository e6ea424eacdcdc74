/*
 * A mutable filter for top summary stats queries: the entity type, the application, component and
 * node ids to include, the target identifier, the call type, the rollup type, the frequency, the
 * time range and the cache control. Callers fill it through setters. copy gives a filter whose id
 * arrays can be changed without touching the original, while its object fields point at the same
 * objects as the original's.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TopSummaryStatsFrequency;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;

/**
 * Selects top summary stats by entity, target and time range.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class TopSummaryStatsFilter implements SingularitySerializable {
    private static final long serialVersionUID = 1L;

    private EntityType entityType;
    /**
     * Null and an empty array are distinct values here, and copy keeps a null as null.
     */
    private long[] applicationIds;
    private long[] applicationComponentIds;
    private long[] applicationComponentNodeIds;
    private TransactionFlowItemIdentifier toIdentifier;
    private String type;
    private int rollupType;
    private TopSummaryStatsFrequency frequency;
    private TimeRangeSpecifier timeRangeSpecifier;
    /**
     * Left null by the no-argument constructor; no default such as ALL is applied in this class.
     */
    private TssCacheControl cacheControl;

    public TopSummaryStatsFilter() {
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public long[] getApplicationIds() {
        return applicationIds;
    }

    public void setApplicationIds(long[] applicationIds) {
        this.applicationIds = applicationIds;
    }

    public long[] getApplicationComponentIds() {
        return applicationComponentIds;
    }

    public void setApplicationComponentIds(long[] applicationComponentIds) {
        this.applicationComponentIds = applicationComponentIds;
    }

    public long[] getApplicationComponentNodeIds() {
        return applicationComponentNodeIds;
    }

    public void setApplicationComponentNodeIds(long[] applicationComponentNodeIds) {
        this.applicationComponentNodeIds = applicationComponentNodeIds;
    }

    public TransactionFlowItemIdentifier getToIdentifier() {
        return toIdentifier;
    }

    public void setToIdentifier(TransactionFlowItemIdentifier toIdentifier) {
        this.toIdentifier = toIdentifier;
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

    public TopSummaryStatsFrequency getFrequency() {
        return frequency;
    }

    public void setFrequency(TopSummaryStatsFrequency frequency) {
        this.frequency = frequency;
    }

    public TimeRangeSpecifier getTimeRangeSpecifier() {
        return timeRangeSpecifier;
    }

    public void setTimeRangeSpecifier(TimeRangeSpecifier timeRangeSpecifier) {
        this.timeRangeSpecifier = timeRangeSpecifier;
    }

    public TssCacheControl getCacheControl() {
        return cacheControl;
    }

    public void setCacheControl(TssCacheControl cacheControl) {
        this.cacheControl = cacheControl;
    }

    /**
     * Where a query may read its stats from.
     */
    public enum TssCacheControl {
        ALL,
        CACHE_ONLY,
        DB_ONLY
    }

    /**
     * A new filter with the same values; arrays are copied.
     */
    public TopSummaryStatsFilter copy() {
        TopSummaryStatsFilter copy = new TopSummaryStatsFilter();
        copy.entityType = entityType;
        // clone gives a new array holding the same ids, so changing applicationIds[0] on the copy
        // leaves the original's first id unchanged; a null array stays null rather than becoming
        // empty.
        copy.applicationIds = applicationIds == null ? null : applicationIds.clone();
        copy.applicationComponentIds = applicationComponentIds == null ? null : applicationComponentIds.clone();
        copy.applicationComponentNodeIds = applicationComponentNodeIds == null ? null : applicationComponentNodeIds.clone();
        // toIdentifier and, below, timeRangeSpecifier are assigned by reference, so both filters
        // point at the same objects and any change to their state shows in both.
        copy.toIdentifier = toIdentifier;
        copy.type = type;
        copy.rollupType = rollupType;
        copy.frequency = frequency;
        copy.timeRangeSpecifier = timeRangeSpecifier;
        copy.cacheControl = cacheControl;
        return copy;
    }
}
