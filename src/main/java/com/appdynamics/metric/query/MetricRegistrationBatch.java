/*
 * Collects the pieces of one metric registration run before they are written: metric entities,
 * postprocess requests, and info point, business transaction and virtual-metric links that each
 * refer to a metric. Each add method wraps its input in a small part object and appends it to a
 * list for its kind. Dependent parts are also registered with the owning metric part through
 * addRelatedCancelable, so the metric part carries its dependents. The getters hand the lists and
 * the config-map insert helper to whatever consumes the batch. Parts made for metrics that cannot
 * be registered are cancelled at creation and refuse dependents.
 */
package com.appdynamics.metric.query;

import com.fenvetra.ee.controller.entity.MetricEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * The lists are plain ArrayLists with no locking, and each keeps parts in the order they were
 * added.
 */
class MetricRegistrationBatch {
    private final List<MetricRegistrationMetricPart> metrics = new ArrayList<>();
    private final List<MetricRegistrationMetricPostprocessPart> postprocesses = new ArrayList<>();
    /**
     * Held only so getMcmBatchInsert can return it; nothing in this class calls it.
     */
    private final MetricConfigMapInsert mcmBatchInsert;
    private final List<MetricRegistrationInfoPointPart> infoPoints = new ArrayList<>();
    private final List<MetricRegistrationBusinessTransactionPart> businessTransactions = new ArrayList<>();
    private final List<MetricRegistrationVirtualMetricMappingPart> virtualMetrics = new ArrayList<>();

    MetricRegistrationBatch(MetricConfigMapInsert mcmBatchInsert) {
        this.mcmBatchInsert = mcmBatchInsert;
    }

    /**
     * Wraps the entity without reading its id, so the metric may still lack one. The returned part
     * is the handle that the later add methods need.
     */
    MetricRegistrationMetricPart addMetric(MetricEntity metric) {
        MetricRegistrationMetricPart part = new MetricRegistrationMetricPart(metric);
        metrics.add(part);
        return part;
    }

    /**
     * Builds a bare entity that carries only the id and, when the name is not blank, the name set
     * through setNameWithSha1. A null, empty or whitespace name leaves the name unset. The part
     * goes into the same metrics list as registerable ones, but it is cancelled on construction.
     */
    MetricRegistrationUnregisterableMetricPart addUnregisterableMetric(long metricId, String metricName) {
        MetricEntity metric = new MetricEntity();
        metric.setId(metricId);
        if (StringUtils.isNotBlank(metricName)) {
            metric.setNameWithSha1(metricName);
        }
        MetricRegistrationUnregisterableMetricPart part = new MetricRegistrationUnregisterableMetricPart(metric);
        metrics.add(part);
        return part;
    }

    /**
     * Keeps the entity itself rather than its id, so the id can be read when the postprocess runs.
     * The map and the id set are stored as given. Passing a part from addUnregisterableMetric
     * makes addRelatedCancelable throw UnsupportedOperationException.
     */
    void addPostprocess(boolean shouldPersistMetricConfigMaps,
                        Map<Long, Set<MetricSimple>> machineIdToNewMetricsRequiringConfigMap,
                        long machineId, Set<Long> metricIds, MetricRegistrationMetricPart metricPart) {
        MetricRegistrationMetricPostprocessPart part = new MetricRegistrationMetricPostprocessPart(
            metricPart.getMetric(),
            shouldPersistMetricConfigMaps,
            machineIdToNewMetricsRequiringConfigMap,
            machineId, metricIds);
        postprocesses.add(part);
        metricPart.addRelatedCancelable(part);
    }

    /**
     * Reads the metric id at this point, so the metric part's entity must already have its id. The
     * same holds for addBusinessTransaction and addVirtualMetrics.
     */
    void addInfoPoint(long infoPointId, MetricRegistrationMetricPart metricPart) {
        MetricRegistrationInfoPointPart part = new MetricRegistrationInfoPointPart(infoPointId, metricPart.getMetric().getId());
        infoPoints.add(part);
        metricPart.addRelatedCancelable(part);
    }

    void addBusinessTransaction(long businessTransactionId, MetricRegistrationMetricPart metricPart) {
        MetricRegistrationBusinessTransactionPart part = new MetricRegistrationBusinessTransactionPart(businessTransactionId, metricPart.getMetric().getId());
        businessTransactions.add(part);
        metricPart.addRelatedCancelable(part);
    }

    /**
     * Adds one mapping per child id, all pointing to the same parent metric id. For childIds {7,
     * 9} and metric 42, it appends (7, 42) and (9, 42). An empty array adds and links nothing.
     */
    void addVirtualMetrics(long[] childIds, MetricRegistrationMetricPart metricPart) {
        for (long childId : childIds) {
            MetricRegistrationVirtualMetricMappingPart part = new MetricRegistrationVirtualMetricMappingPart(childId, metricPart.getMetric().getId());
            virtualMetrics.add(part);
            metricPart.addRelatedCancelable(part);
        }
    }

    /**
     * Returns the list held in the field, so anything the caller changes alters the batch. The
     * other list getters work the same way.
     */
    List<MetricRegistrationMetricPart> getMetrics() {
        return metrics;
    }

    List<MetricRegistrationMetricPostprocessPart> getPostprocesses() {
        return postprocesses;
    }

    MetricConfigMapInsert getMcmBatchInsert() {
        return mcmBatchInsert;
    }

    List<MetricRegistrationInfoPointPart> getInfoPoints() {
        return infoPoints;
    }

    List<MetricRegistrationBusinessTransactionPart> getBusinessTransactions() {
        return businessTransactions;
    }

    List<MetricRegistrationVirtualMetricMappingPart> getVirtualMetrics() {
        return virtualMetrics;
    }

    /**
     * Base part for a metric. As an AbstractComposedCancelable, it accepts related parts through
     * addRelatedCancelable.
     */
    static class MetricRegistrationMetricPart extends AbstractComposedCancelable {
        private final MetricEntity metric;

        MetricRegistrationMetricPart(MetricEntity metric) {
            this.metric = metric;
        }

        MetricEntity getMetric() {
            return metric;
        }
    }

    static class MetricRegistrationInfoPointPart extends AbstractCancelable {
        private final long infoPointId;
        private final long metricId;

        MetricRegistrationInfoPointPart(long infoPointId, long metricId) {
            this.infoPointId = infoPointId;
            this.metricId = metricId;
        }

        long getInfoPointId() {
            return infoPointId;
        }

        long getMetricId() {
            return metricId;
        }
    }

    static class MetricRegistrationBusinessTransactionPart extends AbstractCancelable {
        private final long businessTransactionId;
        private final long metricId;

        private MetricRegistrationBusinessTransactionPart(long businessTransactionId, long metricId) {
            this.businessTransactionId = businessTransactionId;
            this.metricId = metricId;
        }

        long getBusinessTransactionId() {
            return businessTransactionId;
        }

        long getMetricId() {
            return metricId;
        }
    }

    /**
     * Holds the caller's map and id set by reference rather than private copies.
     */
    static class MetricRegistrationMetricPostprocessPart extends AbstractCancelable {
        private final MetricEntity metric;
        private final boolean shouldPersistMetricConfigMaps;
        private final Map<Long, Set<MetricSimple>> machineIdToNewMetricsRequiringConfigMap;
        private final long machineId;
        private final Set<Long> metricIds;

        private MetricRegistrationMetricPostprocessPart(MetricEntity metric,
                                                        boolean shouldPersistMetricConfigMaps,
                                                        Map<Long, Set<MetricSimple>> machineIdToNewMetricsRequiringConfigMap,
                                                        long machineId, Set<Long> metricIds) {
            this.metric = metric;
            this.shouldPersistMetricConfigMaps = shouldPersistMetricConfigMaps;
            this.machineIdToNewMetricsRequiringConfigMap = machineIdToNewMetricsRequiringConfigMap;
            this.machineId = machineId;
            this.metricIds = metricIds;
        }

        MetricEntity getMetric() {
            return metric;
        }

        boolean isShouldPersistMetricConfigMaps() {
            return shouldPersistMetricConfigMaps;
        }

        Map<Long, Set<MetricSimple>> getMachineIdToNewMetricsRequiringConfigMap() {
            return machineIdToNewMetricsRequiringConfigMap;
        }

        long getMachineId() {
            return machineId;
        }

        Set<Long> getMetricIds() {
            return metricIds;
        }
    }

    static class MetricRegistrationVirtualMetricMappingPart extends AbstractCancelable {
        private final long childId;
        private final long metricId;

        MetricRegistrationVirtualMetricMappingPart(long childId, long metricId) {
            this.childId = childId;
            this.metricId = metricId;
        }

        long getChildId() {
            return childId;
        }

        long getMetricId() {
            return metricId;
        }
    }

    /**
     * Starts cancelled and rejects dependents, so only the bare metric part exists for an id that
     * cannot be registered.
     */
    static class MetricRegistrationUnregisterableMetricPart extends MetricRegistrationMetricPart {
        private MetricRegistrationUnregisterableMetricPart(MetricEntity metric) {
            super(metric);
            // Created already cancelled
            cancel();
        }

        /**
         * @throws UnsupportedOperationException
         */
        @Override
        public void addRelatedCancelable(Cancelable part) {
            throw new UnsupportedOperationException();
        }
    }
}
