/*
 * Keeps the most recent exploration interceptor responses for one instrumentation operation and
 * turns them into an entity. processResponse and the snapshot inside toEntity both run under this
 * object's lock. Because of that, responses can arrive on other threads while an entity is being
 * built.
 */
package com.appdynamics.controller.mds.config;

import com.google.common.collect.EvictingQueue;
import com.fenvetra.ee.controller.api.dto.transientoperations.ExplorationInterceptorResponse;
import com.fenvetra.ee.controller.api.dto.transientoperations.InstrumentationOperation;
import com.fenvetra.ee.controller.api.dto.transientoperations.UninstrumentedClassEntity;

public class UninstrumentedClassEntityHolder {

    private static final int MAX_SAMPLES = 10;

    private final InstrumentationOperation instrumentationOperation;
    /**
     * EvictingQueue drops its oldest element when full: after 11 offers, the first response is
     * gone and the 10 newest remain.
     */
    private EvictingQueue<ExplorationInterceptorResponse> newestResponses = EvictingQueue.create(MAX_SAMPLES);


    public UninstrumentedClassEntityHolder(InstrumentationOperation operation) {
        this.instrumentationOperation = operation;
    }

    public synchronized void processResponse(ExplorationInterceptorResponse response) {
        // Nulls are skipped because Guava's EvictingQueue rejects null elements with a
        // NullPointerException.
        if (response != null) {
            newestResponses.offer(response);
        }
    }

    public UninstrumentedClassEntity toEntity() {
        UninstrumentedClassEntity uninstrumentedClassEntity = new UninstrumentedClassEntity();
        ExplorationInterceptorResponse[] responses;
        synchronized (this) {
            // The copy is taken under the same lock as processResponse, since EvictingQueue is not
            // thread-safe; the array is in arrival order, oldest first.
            responses = newestResponses.toArray(new ExplorationInterceptorResponse[0]);
        }
        uninstrumentedClassEntity.setInterceptorSamples(responses);

        return uninstrumentedClassEntity;
    }

    public InstrumentationOperation getInstrumentationOperation() {
        return instrumentationOperation;
    }

}
