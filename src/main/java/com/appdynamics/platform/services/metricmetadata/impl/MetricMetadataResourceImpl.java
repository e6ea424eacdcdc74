package com.appdynamics.platform.services.metricmetadata.impl;

import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.metricmetadata.MetricContextContainer;
import com.appdynamics.platform.services.metricmetadata.MetricMetadataResource;
import com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata;

/**
 * The metric contexts of the metric metadata service by the entity they are aggregated at. The
 * controller runs no metric metadata store, so it keeps no metric context: none is stored and
 * none is found.
 */
public class MetricMetadataResourceImpl implements MetricMetadataResource {

    @Override
    public MetricMetadata.MetricContext createMetricContextIfNotExists(MetricContextContainer metricContextContainer) {
        return null;
    }

    @Override
    public MetricMetadata.MetricContext getMetricContext(CommonModel.ObjectReference metricCtxAggregatedAtRef) {
        return null;
    }

    @Override
    public void deleteMetricContext(CommonModel.ObjectReference metricCtxAggregatedAtRef) {
        // nothing is kept, so there is nothing to delete
    }

    @Override
    public void clearAssociateEntityRelationshipForMetricContext(CommonModel.ObjectReference metricCtxRef) {
        // nothing is kept, so no relationship to clear
    }
}
