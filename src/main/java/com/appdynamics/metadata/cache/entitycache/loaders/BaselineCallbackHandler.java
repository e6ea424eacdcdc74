/*
 * Turns metric baseline DTOs into Baseline protobuf messages through toProto. A static helper runs
 * a handler with a null callback only to add the built protos to a caller's map.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.MetricBaselineProto;
import com.appdynamics.platform.services.cache.ValueLoaderCallback;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

public class BaselineCallbackHandler extends DtoCallbackHandler<MetricBaseline, MetricBaselineProto.Baseline> {

    private static final Logger logger = Logger.getLogger(BaselineCallbackHandler.class.getName());

    public BaselineCallbackHandler(List<Long> ids, List<MetricBaseline> baselines,
            ValueLoaderCallback<Long, MetricBaselineProto.Baseline> callbackValue, Preloader cacheValue) {
        super(ids, baselines, callbackValue, cacheValue);
    }

    @Override
    protected MetricBaselineProto.Baseline toProto(MetricBaseline metricBaseline) {
        // Seasonality is mapped by ordinal, so the DTO enum's declaration order must match the
        // proto enum's numbers; an ordinal with no proto value gives null, which the builder
        // rejects. The name is set without a null check, so every baseline converted here needs a
        // name.
        MetricBaselineProto.Baseline.Builder builder = MetricBaselineProto.Baseline.newBuilder()
                .setId(metricBaseline.getId())
                .setVersion(metricBaseline.getVersion())
                .setApplicationId(metricBaseline.getApplicationId())
                .setSeasonality(MetricBaselineProto.Baseline.Seasonality.valueOf(metricBaseline.getSeasonality().ordinal()))
                .setDefault(metricBaseline.isDefaultBaseline())
                .setAllData(metricBaseline.isAllData())
                .setFixed(metricBaseline.isFixed())
                .setName(metricBaseline.getName())
                .setNumberOfDays(metricBaseline.getNumberOfDays());
        // Fixed start and end times are written only for fixed baselines, as epoch milliseconds
        // from Date.getTime. For a fixed baseline both dates must therefore be non-null.
        if (metricBaseline.isFixed()) {
            builder.setFixedStartTime(metricBaseline.getFixedStartTime().getTime());
            builder.setFixedEndTime(metricBaseline.getFixedEndTime().getTime());
        }
        return builder.build();
    }

    public static void collectProtosFromEntities(HashMap<Long, MetricBaselineProto.Baseline> collector, Preloader cache,
                                                 List<Long> ids, List<MetricBaseline> dtos) {
        BaselineCallbackHandler handler = new BaselineCallbackHandler(ids, dtos, null, cache);

        // Entries already in the collector under the same id are replaced.
        collector.putAll(handler.createProtosAndFillMap());
    }
}
