/*
 * Buffers the newest URL introspection data items for a servlet introspection operation and
 * packages them as TransientOperationURLIntrospectionData. processResponse and toEntity both
 * synchronize on the instance, so a snapshot never interleaves with an insert.
 */
package com.appdynamics.controller.mds.config;

import com.google.common.collect.EvictingQueue;
import com.fenvetra.ee.controller.api.dto.transientoperations.ServletIntrospectionOperationConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientOperationURLIntrospectionData;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientOperationURLIntrospectionDataItem;

public class TransientOperationURLIntrospectionDataHolder {

    private static final int MAX_SAMPLES = 1000;

    private final ServletIntrospectionOperationConfig servletIntrospectionOperationConfig;

    /**
     * Capped at 1000 items; once the queue is full, each new offer evicts the oldest, so a
     * snapshot holds at most the 1000 latest items in arrival order.
     */
    private EvictingQueue<TransientOperationURLIntrospectionDataItem> newestResponses = EvictingQueue.create(MAX_SAMPLES);

    public TransientOperationURLIntrospectionDataHolder(ServletIntrospectionOperationConfig servletIntrospectionOperationConfig) {
        this.servletIntrospectionOperationConfig = servletIntrospectionOperationConfig;
    }

    public synchronized void processResponse(TransientOperationURLIntrospectionDataItem response) {
        // Nulls are ignored here because Guava's EvictingQueue does not accept null elements.
        if (response != null) {
            newestResponses.offer(response);
        }
    }

    public synchronized TransientOperationURLIntrospectionData toEntity() {

        TransientOperationURLIntrospectionData transientOperationURLIntrospectionData = new TransientOperationURLIntrospectionData();

        TransientOperationURLIntrospectionDataItem[] responses;
        // The method is already synchronized on this, so this block re-enters the same reentrant
        // monitor, which stays held for the whole method and not only for the copy.
        synchronized (this) {
            responses = newestResponses.toArray(new TransientOperationURLIntrospectionDataItem[0]);
        }

        transientOperationURLIntrospectionData.setTransientOperationURLIntrospectionDataItems(responses);

        return transientOperationURLIntrospectionData;
    }

    public ServletIntrospectionOperationConfig getServletIntrospectionOperationConfig() {
        return servletIntrospectionOperationConfig;
    }
}
