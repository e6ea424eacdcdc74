package com.appdynamics.platform.apm.db;

import com.appdynamics.db.IJPADao;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DAO for ApplicationDiagnosticDataEntity rows, keyed by Long primary key through IJPADao, so ids
 * returned by the lookups below are of the same type.
 */
public interface IApplicationDiagnosticDataDao extends IJPADao<Long, ApplicationDiagnosticDataEntity> {

    /**
     * @param diagnosticDataType : an event type like ADVANCED_THREAD_DIAGNOSTIC
     *
     * @return Ids for the ApplicationDiagnosticDataEntity
     */

    List<Long> getIdsByDiagnosticTypeNotExcluded(ApplicationDiagnosticDataType diagnosticDataType);

    List<ApplicationDiagnosticDataEntity> getByKeysAndTypes(long applicationId, long mobileApplicationId, long componentId, long nodeId, Set<String> keys,
                                                            Set<ApplicationDiagnosticDataType> diagnosticTypes);

    /**
     * @param entityType
     * @param entityId
     * @param name
     * @param diagnosticType
     * @return Id for the ApplicationDiagnosticDataEntity
     */
    Long getIdForEntity(EntityType entityType, long entityId, String name, ApplicationDiagnosticDataType diagnosticType);

    /**
     * Method fetches a list of ADD entities with the same key.
     * @param diagName
     */
    List<ApplicationDiagnosticDataEntity> getByName(String diagName);

    /**
     * The Set-returning lookups here and below hold each id at most once, so callers need not
     * remove duplicates.
     */
    Set<Long> getIdsByEntities(EntityType entityType, Set<Long> entityIds);

    Set<Long> getIdsByEntityAndDiagnosticType(EntityType entityType, Set<Long> entityIds, ApplicationDiagnosticDataType diagnosticType);

    Set<Long> getIdsByEntityAndDiagnosticTypeNotSingularity(EntityType entityType, Set<Long> entityIds, ApplicationDiagnosticDataType diagnosticType);

    Set<Long> getNonExcludeIdsByEntityAndDiagnosticType(EntityType entityType, Set<Long> entityIds, ApplicationDiagnosticDataType diagnosticType);

    Set<Long> getIdsByName(EntityType entityType, Set<Long> entityIds, ApplicationDiagnosticDataType diagnosticType, String name);

    List<ApplicationDiagnosticDataEntity> getByEntityAndDiagnosticType(EntityType entityType, long accountId, ApplicationDiagnosticDataType diagnosticType);

    List<ApplicationDiagnosticDataEntity> getAllExcluded();

    List<ApplicationDiagnosticDataEntity> getAllExcludedByEntity(EntityType entityType, long entityId);

    List<Long> getCollectionsIdsOlderThanJvmRestart(long nodeId, int limit);

    List<Long> getStacktraceIdsNotArchivedAndOlderThan(long olderThanTime, int limit);

    List<Long> getPurgeableErrorApplicationDiagnosticDataIds(long olderThanInMs, int limit);

    /**
     * Declares the checked InternalServerException, so every caller must handle or propagate it.
     */
    void updateUsedTimeInBatch(Map<Long, Long> addIdUsedTime)
            throws InternalServerException;

    Collection<ApplicationDiagnosticDataEntity> getApplicationDiagnosticDataByEntityType(EntityType accountEntityType, ApplicationDiagnosticDataFilter addFilter,
                                                                                         long applicationId);

    /**
     * Returns the count of all ADD's belonging to the given applications and of the given types.
     * @param diagnosticTypes diagnosticTypes to filter on
     */
    long getNumberOfADDForApplicationIdAndDiagnosticTypes(String[] diagnosticTypes, long applicationId);

    /**
     * Checks if the passed in entityType and entityId is available in add. Returns true if it is found, else false
     */
    boolean isADDAvailableForEntityAndDiagnosticTypes(EntityType entityType, long entityId, String[] addDataTypes);

    List<Long> filterEntitiesHavingEntityTypeAndDiagnosticTypes(EntityType entityType, Set<Long> backendIds, String[] addTypes);


    /**
     * Returns a list of ADD ids for the given ids
     * @param commaSeparatedIds
     */
    List<Long> getADDIdsForApplicationComponentsByType(Collection<Long> commaSeparatedIds, String diagnosticType, String entityType, int entityId);

    /**
     * Takes a Collection rather than a Set, so the ids passed in may contain duplicates.
     */
    List<ApplicationDiagnosticDataEntity> getADDsById(Collection<Long> ids);

    /**
     * diagnosticType is a Guava Optional, so callers pass Optional.absent() rather than null when
     * they have no type to give.
     */
    List<ApplicationDiagnosticDataEntity> getADDsForApplication(Collection<Long> commaSeparatedIds, Optional<ApplicationDiagnosticDataType> diagnosticType);

    /**
     * Same parameters as getADDsForApplication, but returns a Set of ids instead of entities.
     */
    Set<Long> getADDIdsForApplicationByType(Collection<Long> commaSeparatedIds, Optional<ApplicationDiagnosticDataType> diagnosticType);
}
