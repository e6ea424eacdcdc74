/*
 * Loads the set of metric ids configured for one entity, keyed by a
 * MemoryEfficientEntityDefinition, inside a REQUIRED transaction. The DAO is queried by the key's
 * entity type and entity id, and each returned config map contributes the id of its metric. No
 * callback is registered, so results reach the cache only through the returned map.
 */
package com.appdynamics.metadata.cache.entitycache.loaders;

import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.metric.query.MetricConfigMapDao;
import com.appdynamics.platform.persistence.IPersistenceCallable;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.fenvetra.ee.controller.entity.MetricConfigMapEntity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttributeType;

public class MetricConfigMapValueLoader implements ValueLoader<MemoryEfficientEntityDefinition, Set<Long>> {

    private final MetricConfigMapDao metricConfigMapDao;
    private final IPersistenceManager persistenceManager;

    public MetricConfigMapValueLoader(MetricConfigMapDao metricConfigMapDao, IPersistenceManager persistenceManager) {
        this.metricConfigMapDao = metricConfigMapDao;
        this.persistenceManager = persistenceManager;
    }
    @Override
    public Map<MemoryEfficientEntityDefinition, Set<Long>> load(final Set<MemoryEfficientEntityDefinition> entityKeys) {
        return persistenceManager.runWithinTransactionAttributeBlock(TransactionAttributeType.REQUIRED, new IPersistenceCallable<Map<MemoryEfficientEntityDefinition, Set<Long>>, RuntimeException>() {
            @Override
            public Map<MemoryEfficientEntityDefinition, Set<Long>> call() {
                // Only single-key loads are supported; a batch of zero keys or of several keys
                // throws UnsupportedOperationException inside the transaction block.
                if (entityKeys.size() != 1) {
                    throw new UnsupportedOperationException();
                }
                MemoryEfficientEntityDefinition entityKey = entityKeys.iterator().next();
                List<MetricConfigMapEntity> metricConfigMaps = metricConfigMapDao.getByEntityTypeAndEntityIdForAppInfraTreeRootType(entityKey.getEntityType(), entityKey.getEntityId());
                Map<MemoryEfficientEntityDefinition, Set<Long>> map = new HashMap<MemoryEfficientEntityDefinition, Set<Long>>();
                // Stays null when no config maps are found, so an entity with no metrics is mapped
                // to null rather than to an empty set. If two config maps both point at metric 7,
                // the set holds just 7.
                Set<Long> metricIds = null;
                if (!metricConfigMaps.isEmpty()) {
                    metricIds = new HashSet<Long>();
                    for (MetricConfigMapEntity configMapEntity : metricConfigMaps) {
                        metricIds.add(configMapEntity.getMetric().getId());
                    }
                }
                map.put(entityKey, metricIds);
                return map;
            }
        });
    }
}
