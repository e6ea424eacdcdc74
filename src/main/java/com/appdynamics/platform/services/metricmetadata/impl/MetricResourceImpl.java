package com.appdynamics.platform.services.metricmetadata.impl;

import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.metricmetadata.MetricResource;
import com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata;

/**
 * The metrics of the metric metadata service. The controller runs no metric metadata store, so it
 * keeps no metric of that service: none is stored and none is found.
 */
public class MetricResourceImpl implements MetricResource {

    @Override
    public MetricMetadata.Metric create(MetricMetadata.Metric context) {
        return null;
    }

    @Override
    public MetricMetadata.Metric createIfNotExists(MetricMetadata.Metric context) {
        return null;
    }

    @Override
    public void delete(CommonModel.ObjectReference ref) {
        // nothing is kept, so there is nothing to delete
    }

    @Override
    public MetricMetadata.Metric get(CommonModel.ObjectReference ref) {
        return null;
    }

    @Override
    public MetricMetadata.Metric get(CommonModel.NameNaturalReference ref) {
        return null;
    }
}
