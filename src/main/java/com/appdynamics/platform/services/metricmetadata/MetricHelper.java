/*
 * A stateless Guice singleton with helpers that build protobuf messages: rollup settings for a
 * metric and object references.
 */
package com.appdynamics.platform.services.metricmetadata;

import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.metricmetadata.dto.MetricMetadata;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class MetricHelper {
    @Inject
    public MetricHelper() {
    }

    /**
     * Parses the name with RollupType.valueOf, which throws IllegalArgumentException for an
     * unknown name and NullPointerException for null.
     */
    public MetricMetadata.RollupInfo getRollupInfo(String valueRollupType){
        return getRollupInfo(MetricMetadata.RollupType.valueOf(valueRollupType));
    }

    /**
     * Only the value rollup varies with the argument. Current, min and max map to their own types,
     * and both count and sum are set to SUM.
     */
    public MetricMetadata.RollupInfo getRollupInfo(MetricMetadata.RollupType valueRollupType){
        MetricMetadata.RollupInfo.Builder builder = MetricMetadata.RollupInfo.newBuilder();
        builder.setValue(valueRollupType);
        builder.setCurrent(MetricMetadata.RollupType.CURRENT);
        builder.setMin(MetricMetadata.RollupType.MIN);
        builder.setMax(MetricMetadata.RollupType.MAX);
        builder.setCount(MetricMetadata.RollupType.SUM);
        builder.setSum(MetricMetadata.RollupType.SUM);
        return builder.build();
    }

    public CommonModel.ObjectReference buildObjectReference(String entityId, String entityType, String accountId){
        return CommonModel.ObjectReference.newBuilder().setId(entityId).setType(entityType).setAccountId(accountId).build();
    }
}
