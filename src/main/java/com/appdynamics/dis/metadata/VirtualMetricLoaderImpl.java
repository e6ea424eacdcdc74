/*
 * Asks the metadata cache for the parent virtual metric ids of one metric by sending a
 * single-element set and taking that metric's entry from the returned map.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.google.common.base.Optional;
import com.google.inject.Inject;

import java.util.Collections;
import java.util.Set;

public class VirtualMetricLoaderImpl implements VirtualMetricLoader {

    private final IMetadataCache metadataCache;

    @Inject
    VirtualMetricLoaderImpl(IMetadataCache metadataCache) {
        this.metadataCache = metadataCache;
    }

    @Override
    public Optional<Set<Long>> getParentVirtualMetricIds(String backendId, long metricId) {
        // fromNullable makes a missing map entry an absent Optional instead of a null.
        return Optional.fromNullable(this.metadataCache.getParentVirtualMetricIds(Collections.singleton(metricId)).get(metricId));
    }
}
