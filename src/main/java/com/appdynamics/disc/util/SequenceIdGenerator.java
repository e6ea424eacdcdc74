package com.appdynamics.disc.util;

import com.appdynamics.dis.db.DBI3Cache;
import com.appdynamics.dis.db.MetadataDataSourceCache;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Id generator over the sequence table of each backend's metadata database, reserving the
 * given number of ids at a time.
 */
public class SequenceIdGenerator implements IdGenerator {

    private final DBI3Cache<MetadataDataSourceCache> dbiCache;
    private final int chunkSize;
    private final Map<String, SequenceChunkAllocator> allocators = new ConcurrentHashMap<>();

    public SequenceIdGenerator(DBI3Cache<MetadataDataSourceCache> dbiCache, int chunkSize) {
        this.dbiCache = dbiCache;
        this.chunkSize = chunkSize;
    }

    @Override
    public long getNextId(String backendId, String sequenceName, String metricPrefix) {
        return allocators.computeIfAbsent(backendId,
                b -> new SequenceChunkAllocator(dbiCache.getWithBackendIdResolution(b), chunkSize))
                .next(sequenceName);
    }
}
