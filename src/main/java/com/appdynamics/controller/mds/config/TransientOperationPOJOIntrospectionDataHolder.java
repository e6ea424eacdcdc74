/*
 * Keeps the most recent exploration interceptor responses for a POJO introspection operation,
 * along with the config the holder was built with, and turns them into an
 * UninstrumentedClassEntity on request. Inserts and the snapshot share the instance monitor.
 */
package com.appdynamics.controller.mds.config;

import com.google.common.collect.EvictingQueue;
import com.fenvetra.ee.controller.api.dto.transientoperations.ExplorationInterceptorResponse;
import com.fenvetra.ee.controller.api.dto.transientoperations.PojoIntrospectionOperationConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.UninstrumentedClassEntity;

public class TransientOperationPOJOIntrospectionDataHolder {

    private static final int MAX_SAMPLES = 1000;

    private final PojoIntrospectionOperationConfig pojoIntrospectionOperationConfig;

    /**
     * Guava's EvictingQueue drops the oldest element when an offer would go past 1000, so only the
     * newest 1000 responses remain.
     */
    private EvictingQueue<ExplorationInterceptorResponse> newestResponses = EvictingQueue.create(MAX_SAMPLES);

    public TransientOperationPOJOIntrospectionDataHolder(PojoIntrospectionOperationConfig pojoIntrospectionOperationConfig) {
        this.pojoIntrospectionOperationConfig = pojoIntrospectionOperationConfig;
    }

    public synchronized void processResponse(ExplorationInterceptorResponse response) {
        // Null responses are skipped because EvictingQueue does not accept null elements.
        if (response != null) {
            newestResponses.offer(response);
        }
    }

    public UninstrumentedClassEntity toEntity() {
        UninstrumentedClassEntity uninstrumentedClassEntity = new UninstrumentedClassEntity();

        ExplorationInterceptorResponse[] responses;
        // Only the copy is made under the lock and the entity is built outside it, so
        // processResponse waits only for the toArray.
        synchronized (this) {
            responses = newestResponses.toArray(new ExplorationInterceptorResponse[0]);
        }

        uninstrumentedClassEntity.setInterceptorSamples(responses);
        return uninstrumentedClassEntity;
    }

    public PojoIntrospectionOperationConfig getPojoIntrospectionOperationConfig() {
        return pojoIntrospectionOperationConfig;
    }
}
