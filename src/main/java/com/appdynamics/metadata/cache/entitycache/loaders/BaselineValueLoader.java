/*
 * Loads metric baselines by id for the cache. The baseline service, fetched from the Guice
 * injector, returns the DTOs. BaselineCallbackHandler converts them to protos, either with the
 * registered callback or, through its static helper, straight into a caller's map. callback, cache
 * and the persistence manager passed to super are held by the superclass.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.baselines.metadata.api.MetricBaselineService;
import com.appdynamics.metadata.cache.Preloader;
import com.appdynamics.metadata.protobuf.generated.MetricBaselineProto;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoaderCallbackSupport;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;

import java.util.HashMap;
import java.util.List;

public class BaselineValueLoader
        extends AbstractDataTypeValueLoader<MetricBaselineProto.Baseline, MetricBaseline>
        implements ValueLoaderCallbackSupport<Long, MetricBaselineProto.Baseline> {

    public BaselineValueLoader(IPersistenceManager pm, Preloader cache) {
        super(pm, cache);
    }

    @Override
    protected AbstractCallbackHandler createCallbackHandler(List<Long> ids, List<MetricBaseline> dtos) {
        // The handler receives the current callback, so the protos it builds can be pushed to
        // whoever registered for them.
        BaselineCallbackHandler handler = new BaselineCallbackHandler(ids, dtos, callback, cache);
        return handler;
    }

    @Override
    protected void collectProtosFromData(HashMap<Long, MetricBaselineProto.Baseline> collector, List<Long> ids,
            List<MetricBaseline> dtos) {
        BaselineCallbackHandler.collectProtosFromEntities(collector, cache, ids, dtos);
    }

    @Override
    protected List<MetricBaseline> getDataByIds(List<Long> ids) {
        // Resolved from the injector on each call instead of being stored on the loader.
        MetricBaselineService metricBaselineService =
                GuiceEJBInjectorHolder.getInjector().getInstance(MetricBaselineService.class);
        return metricBaselineService.getBaselineByIds(ids);
    }



}
