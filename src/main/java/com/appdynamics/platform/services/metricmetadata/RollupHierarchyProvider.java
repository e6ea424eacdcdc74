/*
 * Answers, for one object reference, how its metric data is stored and which parent and child
 * entities it has in the rollup hierarchy.
 */
package com.appdynamics.platform.services.metricmetadata;

import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata;

public interface RollupHierarchyProvider {
    MetricMetadata.MetricDataStorageType getStorageType(CommonModel.ObjectReference rr);
    CommonModel.ObjectReferenceArray getParentRollupEntities(CommonModel.ObjectReference rr);
    CommonModel.ObjectReferenceArray getChildRollupEntities(CommonModel.ObjectReference rr);
}
