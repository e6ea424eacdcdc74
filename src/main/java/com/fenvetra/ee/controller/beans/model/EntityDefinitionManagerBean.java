/*
 * Resolves batches of typed entity ids to an EntityTypeAndName each, one id at a time. The batch
 * method fans out per type and per id to the single-id lookup, which picks a source by type:
 * IDBMonService stores for the two DB monitoring types, a native query for universal agents, and
 * otherwise a JPA find against the class from the static type map. Diagnostic data ids are also
 * refined to the row's own type. A missing row yields a null name instead of an error; only an
 * unmapped type throws.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.dbmon.api.dtos.DBMonitorConfig;
import com.appdynamics.dbmon.api.dtos.DBServer;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.services.model.EntityTypeAndName;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.api.services.model.IEntityDefinitionManager;
import com.fenvetra.ee.controller.beans.AControllerBean;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.BusinessTransactionGroupEntity;
import com.fenvetra.ee.controller.entity.EventReactorEntity;
import com.fenvetra.ee.controller.entity.INamedEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.entity.InfoPointGathererConfigEntity;
import com.fenvetra.ee.controller.entity.JMXInstanceNameEntity;
import com.fenvetra.ee.controller.entity.MachineInstanceEntity;
import com.fenvetra.ee.controller.entity.MobileApplicationEntity;
import com.fenvetra.ee.controller.entity.PolicyEntity;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;
import com.fenvetra.ee.controller.entity.UserEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.persistence.EntityManager;

/**
 * Resolves entity ids to display names, and for diagnostic data to a more specific type. DB
 * monitoring types are looked up through IDBMonService and all other types through JPA.
 */
@Stateless
@Local(
        {
                // Callers can inject the bean through either of these local interfaces.
                IEntityDefinitionManager.class,
                IEntityDefinitionManagerInternal.class
        }
)
public class EntityDefinitionManagerBean extends AControllerBean implements IEntityDefinitionManagerInternal
{

    // Per-instance logger, written to only by the DB monitoring lookups.
    private final Logger logger = Logger.getLogger(EntityDefinitionManagerBean.class.getName());

    // The JPA class to load for each type. Many diagnostic subtypes share
    // ApplicationDiagnosticDataEntity, so their ids are ids of that table. EVENT, UNIVERSAL_AGENT,
    // the DB monitoring types and any unlisted type are not covered here.
    private static final Map<EntityType, Class<? extends INamedEntity>> entityClassByType;

    static
    {
        // Built in a local and assigned to the static final field only after every entry is in, so
        // no reader sees a partly filled map.
        Map<EntityType, Class<? extends INamedEntity>> entityClassByTypeMap = new HashMap<EntityType, Class<? extends INamedEntity>>(6);
        entityClassByTypeMap.put(EntityType.POLICY, PolicyEntity.class);
        entityClassByTypeMap.put(EntityType.EVENT_REACTOR, EventReactorEntity.class);
        entityClassByTypeMap.put(EntityType.APPLICATION, ApplicationEntity.class);
        entityClassByTypeMap.put(EntityType.MOBILE_APPLICATION, MobileApplicationEntity.class);
        entityClassByTypeMap.put(EntityType.BUSINESS_TRANSACTION, BusinessTransactionEntity.class);
        entityClassByTypeMap.put(EntityType.BUSINESS_TRANSACTION_GROUP, BusinessTransactionGroupEntity.class);
        entityClassByTypeMap.put(EntityType.APPLICATION_COMPONENT, ApplicationComponentEntity.class);
        entityClassByTypeMap.put(EntityType.MACHINE_INSTANCE, MachineInstanceEntity.class);
        entityClassByTypeMap.put(EntityType.APPLICATION_COMPONENT_NODE, ApplicationComponentNodeEntity.class);
        entityClassByTypeMap.put(EntityType.INFO_POINT, InfoPointGathererConfigEntity.class);
        entityClassByTypeMap.put(EntityType.BACKEND, UnresolvedBackendCallInfoEntity.class);
        entityClassByTypeMap.put(EntityType.JMX_INSTANCE_NAME, JMXInstanceNameEntity.class);
        entityClassByTypeMap.put(EntityType.USER, UserEntity.class);
        entityClassByTypeMap.put(EntityType.IDENTITY, IdentityEntity.class);
        
        // For these subtypes the requested type is returned unchanged, even if the stored row's
        // diagnostic type differs; only APPLICATION_DIAGNOSTIC_DATA is refined, and that happens
        // before this map is consulted.
        entityClassByTypeMap.put(EntityType.ERROR, ApplicationDiagnosticDataEntity.class);
        entityClassByTypeMap.put(EntityType.STACK_TRACE, ApplicationDiagnosticDataEntity.class);
        entityClassByTypeMap.put(EntityType.CUSTOM_MEMORY_STRUCTURE, ApplicationDiagnosticDataEntity.class);
        entityClassByTypeMap.put(EntityType.OBJECT_INSTANCE_TRACKING, ApplicationDiagnosticDataEntity.class);
        entityClassByTypeMap.put(EntityType.AUTOMATIC_LEAK_DETECTION, ApplicationDiagnosticDataEntity.class);
        entityClassByTypeMap.put(EntityType.THREAD_TASK, ApplicationDiagnosticDataEntity.class);
        entityClassByTypeMap.put(EntityType.BASE_PAGE, ApplicationDiagnosticDataEntity.class);
        entityClassByTypeMap.put(EntityType.IFRAME, ApplicationDiagnosticDataEntity.class);
        entityClassByTypeMap.put(EntityType.VIRTUAL_PAGE, ApplicationDiagnosticDataEntity.class);
        entityClassByTypeMap.put(EntityType.AJAX_REQUEST, ApplicationDiagnosticDataEntity.class);
        entityClassByTypeMap.put(EntityType.SYNTH_JOB_REF, ApplicationDiagnosticDataEntity.class);
        entityClassByTypeMap.put(EntityType.MOBILE_NETWORK_REQUEST, ApplicationDiagnosticDataEntity.class);
        entityClassByTypeMap.put(EntityType.SERVICE_END_POINT, ApplicationDiagnosticDataEntity.class);
        entityClassByTypeMap.put(EntityType.APPLICATION_DIAGNOSTIC_DATA, ApplicationDiagnosticDataEntity.class);
        // Filled once in the static initializer and only read afterwards.
        entityClassByType = entityClassByTypeMap;
    }

    // Container-injected; used only for DB_SERVER and DB_MONITOR_CONFIG, never for JPA types.
    @EJB
    private IDBMonService dbMonService;

    // Returns one inner map per input type, keyed by every id given for that type, so the caller
    // can look up any requested id even when its name is null. An empty input gives an empty
    // result; an UnsupportedOperationException for any type aborts the whole batch.
    @Override
    public Map<EntityType, Map<Long, EntityTypeAndName>> findTypesAndNamesForEntityTypeAndIds(Map<EntityType, Set<Long>> typeIdsMap) {
        Map<EntityType, Map<Long, EntityTypeAndName>> resultMap = new HashMap<EntityType, Map<Long, EntityTypeAndName>>();
        for (Map.Entry<EntityType, Set<Long>> typeIdsEntry : typeIdsMap.entrySet()) {
            EntityType type = typeIdsEntry.getKey();
            Set<Long> ids = typeIdsEntry.getValue();
            // Each type is resolved independently, so a type's ids are looked up one by one with
            // no shared query.
            Map<Long, EntityTypeAndName> typesAndNamesForTypeIds = findTypesAndNamesForEntityTypeIds(type, ids);
            resultMap.put(type, typesAndNamesForTypeIds);
        }
        return resultMap;
    }

    // One lookup per id, so the cost grows linearly with the set size; an empty set yields an
    // empty map.
    private Map<Long, EntityTypeAndName> findTypesAndNamesForEntityTypeIds(EntityType entityType, Set<Long> entityIds) {
        Map<Long, EntityTypeAndName> resultMap = new HashMap<Long, EntityTypeAndName>();
        for (Long entityId : entityIds) {
            EntityTypeAndName entityTypeAndName = findTypeAndNameForEntityTypeAndId(entityType, entityId);
            // Ids with no row still get an entry, holding the resolved type and a null name.
            resultMap.put(entityId, entityTypeAndName);
        }
        return resultMap;
    }

    @Override
    public EntityTypeAndName findTypeAndNameForEntityTypeAndId(EntityType entityType, Long entityId) {
        // Computed once and reused below to pick the DB monitoring branch, so that decision and
        // the choice to skip getEntityManager always agree.
        final boolean isDBMonEntity = isDBMonEntityType(entityType);
        // the entity manager is only needed for non-db-mon entities
        EntityManager em = isDBMonEntity
                ? null
                : getEntityManager();

        final EntityType specificType;
        final String name;

        // for diagnostic data, resolve the more specific type from the entity if
        // it exists, otherwise stick with the original
        if (entityType == EntityType.APPLICATION_DIAGNOSTIC_DATA) {
            // em is never null here because APPLICATION_DIAGNOSTIC_DATA is not a DB monitoring
            // type.
            ApplicationDiagnosticDataEntity add = em.find(ApplicationDiagnosticDataEntity.class, entityId);
            if (add != null) {
                // For example, if the row's diagnostic type maps to STACK_TRACE, the caller
                // receives STACK_TRACE with the row's name instead of APPLICATION_DIAGNOSTIC_DATA.
                specificType = ApplicationDiagnosticDataEntity.getEntityTypeOfADDType(add.getDiagnosticType());
                name = add.getName();
            } else {
                specificType = entityType;
                name = null;
            }
        } else if (entityType == EntityType.EVENT) {
            // Events have no name source here, so no database access happens, though an entity
            // manager was still obtained above.
            specificType = EntityType.EVENT;
            name = null;
        } else if (entityType == EntityType.UNIVERSAL_AGENT) {
            // universal agents are stored in ua_agent, which has no JPA entity
            specificType = entityType;
            // The id is bound as a named parameter rather than concatenated; a single-column
            // native query returns the column values themselves, which is why each element is cast
            // straight to String.
            List<?> names = em.createNativeQuery("SELECT name FROM ua_agent WHERE id = :id")
                    .setParameter("id", entityId).getResultList();
            // No row gives a null name, like the other branches; if several rows matched, only the
            // first is used.
            name = names.isEmpty()
                    ? null
                    : (String) names.get(0);
        } else {
            specificType = entityType;
            if (isDBMonEntity) {
                name = getDBMonEntityName(entityType, entityId);
            } else {
                final Class<? extends INamedEntity> namedEntityClass = entityClassByType.get(entityType);
                // Reached for any type other than EVENT, UNIVERSAL_AGENT and the DB monitoring types
                // that has no entry in entityClassByType.
                if (namedEntityClass == null) {
                    throw new UnsupportedOperationException("Cannot retrieve Entity for unrecognized EntityType " + entityType);
                }
                // find returns null when no row has this id, which becomes a null name below
                // instead of an exception.
                INamedEntity namedEntity = (INamedEntity) em.find(namedEntityClass, entityId);
                name = namedEntity == null
                		? null
                		: namedEntity.getName();
            }
        }
        
        // The name may be null in every branch, and the type is the requested one except when
        // diagnostic data resolves to a subtype.
        return new EntityTypeAndName(specificType, name);
    }

    // Only these two types are read from IDBMonService; every other type goes through JPA or the
    // universal agent query.
    private boolean isDBMonEntityType(EntityType entityType) {
        return entityType == EntityType.DB_SERVER || entityType == EntityType.DB_MONITOR_CONFIG;
    }

    // Any lookup failure, Throwable included, is logged at WARNING and returned as a null name. A
    // failing DB monitoring store therefore doesn't break name resolution for the rest of the
    // batch.
    private String getDBMonEntityName(EntityType entityType, Long entityId) {
        switch (entityType) {
            case DB_SERVER: {
                DBServer dbServer = null;
                try {
                    // Catching Throwable also swallows Errors from the store, leaving dbServer
                    // null and the name null.
                    dbServer = dbMonService.dbServerStore().getById(entityId);
                } catch (Throwable t) {
                    logger.log(Level.WARNING, "Could not find db server " + entityId, t);
                }
                // A null name results both from a missing server and from a failed lookup; callers
                // cannot tell the two apart.
                return dbServer == null
                    ? null
                    : dbServer.getName();
            }
            case DB_MONITOR_CONFIG: {
                DBMonitorConfig dbConfig = null;
                try {
                    // Same pattern as DB_SERVER: a failure is logged and leaves dbConfig null.
                    dbConfig = dbMonService.dbMonitorConfigStore().getById(entityId);
                } catch (Throwable t) {
                    logger.log(Level.WARNING, "Could not find db monitor config " + entityId, t);
                }
                return dbConfig == null
                    ? null
                    : dbConfig.getName();
            }
            // Not reached from findTypeAndNameForEntityTypeAndId, which only passes DB_SERVER or
            // DB_MONITOR_CONFIG.
            default:
                // Returns null instead of throwing, matching the null name for a missing entity.
                logger.log(Level.WARNING, "Unexpected DBMon entityType: " + entityType);
                return null;
        }
    }
}
