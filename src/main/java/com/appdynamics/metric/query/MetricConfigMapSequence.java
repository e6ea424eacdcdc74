/*
 * Supplies ids for metric_config_map rows through the EntitySequence base, built with a bucket
 * size from ControllerFlags and a fixed allocation size of 1000. Whether the custom sequence is
 * enabled and the current bucket size are read from the flags on each call, so changed flags apply
 * to later calls. A candidate id range counts as available according to a one-row probe query over
 * that range.
 */
package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.entity.MetricConfigMapEntity;

import javax.persistence.EntityManager;

import org.hibernate.engine.SessionImplementor;

public class MetricConfigMapSequence extends EntitySequence
{
    private static final String METRIC_CONFIG_MAP_TABLE_NAME = "metric_config_map";
    /**
     * Filled by String.format, so a range of 5000 to 5999 gives "select id from metric_config_map
     * where id between 5000 and 5999 limit 1"; BETWEEN includes both ends.
     */
    private static final String METRIC_CONFIG_MAP_RANGE_QUERY = "select id from " + METRIC_CONFIG_MAP_TABLE_NAME
                                                                                        + " where id between %d and %d limit 1";
    public static final int ALLOCATION_SIZE = 1000;

    public static MetricConfigMapSequence getInstance(EntityManager entityManager) {
        // The cast assumes the base registry holds a MetricConfigMapSequence for this entity
        // class.
        return (MetricConfigMapSequence)EntitySequence.getInstance(MetricConfigMapEntity.class, entityManager);
    }

    public MetricConfigMapSequence() {
        super(ControllerFlags.getInstance().getCustomMetricConfigMapSequenceBucketSize(), ALLOCATION_SIZE);
    }

    @Override
    protected boolean isCustomSequenceEnabled() {
        return ControllerFlags.getInstance().isCustomMetricConfigMapSequenceEnabled();
    }

    @Override
    protected boolean isRangeAvailableForTable(SessionImplementor session, long rangeStart, long rangeEnd) {
        return customSequenceGenerator.isRangeAvailableInTables(session,
                                                                String.format(METRIC_CONFIG_MAP_RANGE_QUERY,
                                                                              rangeStart,
                                                                              rangeEnd));
    }

    @Override
    protected String getTableName() {
        return METRIC_CONFIG_MAP_TABLE_NAME;
    }

    @Override
    protected void updateBucketSizeIfNeeded() {
        long currentBucketSize = ControllerFlags.getInstance().getCustomMetricConfigMapSequenceBucketSize();
        // Leaves the generator untouched when the flag still matches its bucket size.
        if(currentBucketSize != customSequenceGenerator.getBucketSize()) {
            customSequenceGenerator.setBucketSize(currentBucketSize);
        }
    }
}
