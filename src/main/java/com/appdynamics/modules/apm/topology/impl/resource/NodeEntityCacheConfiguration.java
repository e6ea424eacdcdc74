/*
 * Supplies fixed cache settings for NodeEntity: the name, a 300-second local TTL, a HUGE key
 * bucket with IMMORTAL expiry, and the NODE cache family, each returned as a constant by its
 * getter.
 */
package com.appdynamics.modules.apm.topology.impl.resource;

import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.NodeEntity;
import com.appdynamics.platform.services.cache.CacheObjectKeyBucket;
import com.appdynamics.platform.services.entitystore.model.features.CacheConfiguration;

public class NodeEntityCacheConfiguration implements CacheConfiguration<NodeEntity> {

    private final String name = "NodeEntity";
    /**
     * Seconds, as reported by getLocalCacheTtlInSeconds.
     */
    private final int localCacheTTL = 300;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Class<NodeEntity> getType() {
        return NodeEntity.class;
    }

    @Override
    public int getLocalCacheTtlInSeconds() {
        return localCacheTTL;
    }

    @Override
    public CacheObjectKeyBucket.Size getBucketSize() {
        return CacheObjectKeyBucket.Size.HUGE;
    }

    @Override
    public CacheObjectKeyBucket.Life getExpiry() {
        return CacheObjectKeyBucket.Life.IMMORTAL;
    }

    @Override
    public CacheFamily getCacheFamily() {
        return CacheFamily.NODE;
    }

    @Override
    public String toString() {
        // Only the name and TTL are printed; bucket size, expiry and family are left out.
        final StringBuilder sb = new StringBuilder("NodeEntityCacheConfiguration{");
        sb.append("name='").append(name).append('\'');
        sb.append(", localCacheTTL=").append(localCacheTTL);
        sb.append('}');
        return sb.toString();
    }
}
