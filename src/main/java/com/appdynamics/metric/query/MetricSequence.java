/*
 * Supplies ids for metric entities through EntitySequence and chooses between a custom range-based
 * generator and the standard Hibernate generator. The custom path is used only while the
 * ControllerFlags switch is on and MySQL metric data writes are not disabled. That second check is
 * computed once and then cached. A candidate id range is accepted only when neither the metric
 * table nor metricdata_hour_agg_app holds an id in it. The bucket size is re-read from
 * ControllerFlags on each updateBucketSizeIfNeeded call.
 */
package com.appdynamics.metric.query;

import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.inject.Injector;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.blitz.BlitzConfigurationManager;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.entity.MetricEntity;

import javax.persistence.EntityManager;

import org.hibernate.engine.SessionImplementor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetricSequence extends EntitySequence {
    private static final Logger LOGGER = LoggerFactory.getLogger(MetricSequence.class.getName());
    private static final String METRIC_TABLE_NAME = "metric";
    private static final String METRIC_TABLE_RANGE_QUERY =
        "select id from metric where id between %d and %d limit 1";
    private static final String METRICDATA_HOUR_AGG_APP_QUERY =
        "select metric_id from metricdata_hour_agg_app where metric_id between %d and %d limit 1";
    /**
     * Passed to the base class as the allocation size, alongside the bucket size read from
     * ControllerFlags at construction.
     */
    public static final int ALLOCATION_SIZE = 100;
    /**
     * 'null' means not-fetched yet
     */
    private volatile Boolean useStandardSequenceGeneratorWhenMetricDataWriteDisabled = null;

    /**
     * Casts the shared sequence registered for MetricEntity. If that registration is not a
     * MetricSequence, this throws ClassCastException.
     */
    public static MetricSequence getInstance(EntityManager entityManager) {
        return (MetricSequence) EntitySequence.getInstance(MetricEntity.class, entityManager);
    }

    public MetricSequence() {
        super(ControllerFlags.getInstance().getCustomMetricSequenceBucketSize(), ALLOCATION_SIZE);
    }

    @Override
    protected boolean isCustomSequenceEnabled() {
        // The cached fallback check runs first, so the ControllerFlags switch is read only when
        // that check returns false.
        return !useStandardSequenceGeneratorWhenMetricDataWriteDisabled() &&
            ControllerFlags.getInstance().isCustomMetricSequenceEnabled();
    }

    /**
     * Uses double-checked locking on a volatile field: once a value is stored, later calls skip
     * the lock. While the Guice injector is not initialized, the method returns false without
     * storing anything, so the check repeats on the next call. Writes count as disabled only when
     * isBlitzReadEnabled is true, a BlitzConfigurationManager instance exists, and
     * isMysqlWriteEnabled returns false.
     */
    private boolean useStandardSequenceGeneratorWhenMetricDataWriteDisabled() {
        if (null == useStandardSequenceGeneratorWhenMetricDataWriteDisabled) {
            synchronized (this) {
                if (null == useStandardSequenceGeneratorWhenMetricDataWriteDisabled) {
                    if (!GuiceEJBInjectorHolder.isInitialized()) {
                        return false;
                    }

                    Injector injector = GuiceEJBInjectorHolder.getInjector();
                    IConfigurationManagerInternal configManager = injector.getInstance(IConfigurationManagerInternal.class);
                    BlitzConfigurationManager blitzConfigManager = BlitzConfigurationManager.getInstance();

                    boolean isMySqlMetricDataWriteDisabled = configManager.isBlitzReadEnabled()
                        && blitzConfigManager != null && !blitzConfigManager.isMysqlWriteEnabled();
                    if (isMySqlMetricDataWriteDisabled) {
                        LOGGER.info("ID000208: Falling back to using hibernate sequence generator for metric table");
                    } else {
                        LOGGER.info("ID000208: Using custom sequence generator for metric table");
                    }
                    useStandardSequenceGeneratorWhenMetricDataWriteDisabled = isMySqlMetricDataWriteDisabled;
                }
            }
        }
        return useStandardSequenceGeneratorWhenMetricDataWriteDisabled;
    }

    /**
     * The end bound is exclusive while SQL between is inclusive, hence the minus one. For example,
     * start 1000 and end 1100 query ids 1000 through 1099. The second table is queried only when
     * the first reports the range free.
     */
    @Override
    protected boolean isRangeAvailableForTable(SessionImplementor si, long startingFrom, long endingWithInexcession) {
        // Filtering on / checking for metric Id in both metric and metricdata_hour_agg_app tables
        return customSequenceGenerator.isRangeAvailableInTables(si,
            String.format(METRIC_TABLE_RANGE_QUERY, startingFrom, endingWithInexcession-1)) &&
        customSequenceGenerator.isRangeAvailableInTables(si,
            String.format(METRICDATA_HOUR_AGG_APP_QUERY, startingFrom, endingWithInexcession-1));
    }

    @Override
    protected String getTableName() {
        return METRIC_TABLE_NAME;
    }

    /**
     * Reads the flag on every call and updates the generator only when the value differs, so a
     * changed flag takes effect on the next call.
     */
    @Override
    protected void updateBucketSizeIfNeeded() {
        long currentBucketSize = ControllerFlags.getInstance().getCustomMetricSequenceBucketSize();
        if (currentBucketSize != customSequenceGenerator.getBucketSize()) {
            customSequenceGenerator.setBucketSize(currentBucketSize);
        }
    }
}
