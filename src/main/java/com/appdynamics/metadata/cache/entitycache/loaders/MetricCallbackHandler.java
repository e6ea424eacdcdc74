/*
 * Converts metric entities to Metric protobufs for the entity cache through the generic
 * EntityCallbackHandler. Unlike the node and machine-instance handlers, conversion calls toProto
 * directly with no Preloader step. A static helper reuses the handler with a null callback just to
 * fill a caller's map.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.MetricProto.Metric;
import com.appdynamics.platform.services.cache.ValueLoaderCallback;
import com.fenvetra.ee.controller.entity.MetricEntity;

import java.util.HashMap;
import java.util.List;

public class MetricCallbackHandler extends EntityCallbackHandler<MetricEntity, Metric> {

    public MetricCallbackHandler(List<Long> applicationIds, List<MetricEntity> metricEntities, ValueLoaderCallback<Long, Metric> callbackValue, Preloader cacheValue) {
        super(applicationIds, metricEntities, callbackValue, cacheValue);
    }


    @Override
    protected Metric toProto(MetricEntity entity) {
        return entity.toProto();
    }

    /**
     * The ids argument is passed where the constructor expects application ids; putAll overwrites
     * entries already in collector under the same key.
     */
    public static void collectProtosFromEntities(HashMap<Long, Metric> collector, Preloader cache, List<Long> ids, List<MetricEntity> metricEntities) {
        MetricCallbackHandler metricCallbackHandler = new MetricCallbackHandler(ids, metricEntities, null, cache);
        collector.putAll(metricCallbackHandler.createProtosAndFillMap());
    }

}
