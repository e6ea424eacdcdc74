/*
 * Declares the data-access contract for MetricConfigMapEntity rows keyed by Long ids. It adds
 * lookups by a btId together with mapped entity ids, by mapped entity ids alone, and by entity
 * type with or without an entity id. It also adds a row-limited delete.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.IJPADao;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.entity.MetricConfigMapEntity;

import java.util.Collection;
import java.util.List;

public interface IMetricConfigMapDao extends IJPADao<Long, MetricConfigMapEntity> {


    List<MetricConfigMapEntity> getByBTAndEntityIds(long btId, Collection<Long> mappedEntityIds);
    List<MetricConfigMapEntity> getByEntityIds(Collection<Long> mappedEntityIds);

    List<MetricConfigMapEntity> getErrorADDIdsForBT(long entityId);
    List<MetricConfigMapEntity> getByEntityTypeAndEntityIdForAppInfraTreeRootType(EntityType entityType, long entityId);
    List<MetricConfigMapEntity> getByEntityTypeForAppInfraTreeRootType(EntityType entityType);

    /**
     * The limit argument bounds how many rows one call may remove. Callers needing full removal
     * must call it again.
     */
    int batchDeleteByEntityId(EntityType entityType, long entityId, int limit);

    /**
     * Method checks if list of entityId exists where entity type is machine.
     * @param entityType
     * @param entityId
     */
    boolean moreRecordExistsToDeleteForMachine(EntityType entityType, long entityId);
}
