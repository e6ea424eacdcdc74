package com.appdynamics.platform.services.metricmetadata.impl;

import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.metricmetadata.CategoryResource;
import com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata;

/**
 * The metric categories of the metric metadata service. The controller runs no metric metadata
 * store, so it keeps no category: none is stored and none is found.
 */
public class CategoryResourceImpl implements CategoryResource {

    @Override
    public MetricMetadata.Category create(MetricMetadata.Category category) {
        return null;
    }

    @Override
    public void delete(CommonModel.ObjectReference ref) {
        // nothing is kept, so there is nothing to delete
    }

    @Override
    public MetricMetadata.Category get(CommonModel.ObjectReference ref) {
        return null;
    }

    @Override
    public MetricMetadata.Category get(CommonModel.NameNaturalReference ref) {
        return null;
    }
}
