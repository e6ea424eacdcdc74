/*
 * Stores and reads per-application analytics type-conversion configs, keyed by APM config id and
 * field name, through JPQL on AnalyticsBTTypeConversionPersistenceConfigEntity. Writes turn the
 * incoming DTO into a fresh entity via fromDTO and hand it to the inherited JPADao create or
 * update, returning the entity's DTO form. Removal is a soft delete that sets the deleted flag,
 * and most reads filter on deleted = false, so removed rows drop out of them while staying in the
 * table. Read results are reshaped into lists or maps, with duplicates resolved in Java rather
 * than in the queries.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.appdynamics.eum.client.deps.org.apache.commons.lang3.tuple.ImmutablePair;
import com.appdynamics.eum.client.deps.org.apache.commons.lang3.tuple.Pair;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.dto.AnalyticsBTTypeConversionConfig;
import com.fenvetra.ee.controller.api.dto.AnalyticsBTTypeConversionPersistenceConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AnalyticsBTTypeConversionPersistenceConfigEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class AnalyticsBTTypeConversionPersistenceConfigDao extends JPADao<Long, AnalyticsBTTypeConversionPersistenceConfigEntity>
        implements IAnalyticsBTTypeConversionPersistenceConfigDao {

    private static final String APPLICATION_ID = "applicationId";
    private static final String APM_CONFIG_IDS = "apmConfigIds";
    private static final String ACCOUNT_ID = "accountId";
    private static final String CONFIG_TYPE = "configType";
    /**
     * Filters by application only, not by account, and skips soft-deleted rows.
     */
    private static final String GET_ALL_TYPE_CONVERSION_CONFIGS_APP_ID = "from AnalyticsBTTypeConversionPersistenceConfigEntity e where e.applicationId = :applicationId and e.deleted = false";
    private static final String GET_BT_TYPE_CONFIGS_BY_CONFIG_TYPE_AND__APP_ID =
            "select e from AnalyticsBTTypeConversionPersistenceConfigEntity e where e.applicationId = :applicationId and e.configType = :configType and e.accountId = :accountId and e.deleted = false";
    /**
     * Bulk soft delete: matching rows stay in the table with deleted set to true, scoped to one
     * application and one account.
     */
    private static final String UPDATE_BT_TYPE_CONFIGS_SOFT_DELETE =
            "update AnalyticsBTTypeConversionPersistenceConfigEntity set deleted = true where applicationId = :applicationId and accountId = :accountId and apmConfigId in (:apmConfigIds)";
    /**
     * This read has neither a deleted filter nor an application filter, so soft-deleted rows and
     * every application in the account contribute.
     */
    private static final String GET_DISPLAY_NAMES_AND_TYPES_FOR_ACCOUNT =
            "select e.fieldName, e.fieldType from AnalyticsBTTypeConversionPersistenceConfigEntity e " +
                    "where e.configType = :configType and e.accountId = :accountId";
    private static final String GET_BT_TYPE_CONFIGS_BY_APM_CONFIG_IDS =
            "select e from AnalyticsBTTypeConversionPersistenceConfigEntity e where e.accountId = :accountId and e.apmConfigId in (:apmConfigIds) and e.deleted = false";

    @Inject
    public AnalyticsBTTypeConversionPersistenceConfigDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    /**
     * Persists a new entity built from the DTO and returns that entity's DTO form after the
     * inherited create.
     */
    @Override
    public AnalyticsBTTypeConversionPersistenceConfig create(AnalyticsBTTypeConversionPersistenceConfig e)
            throws IllegalObjectStateException {
        AnalyticsBTTypeConversionPersistenceConfigEntity entity = createEntityAndPopulateFromDto(e);
        super.create(entity);
        return entity.toDTO();
    }

    /**
     * The DTO returned comes from the instance the inherited update hands back, not from the
     * entity built here.
     */
    @Override
    public AnalyticsBTTypeConversionPersistenceConfig update(AnalyticsBTTypeConversionPersistenceConfig e)
            throws IllegalObjectStateException {
        AnalyticsBTTypeConversionPersistenceConfigEntity entity  = createEntityAndPopulateFromDto(e);
        AnalyticsBTTypeConversionPersistenceConfigEntity updatedEntity = super.update(entity);
        return updatedEntity.toDTO();
    }

    @Override
    public List<AnalyticsBTTypeConversionConfig> getAllConfigsForApplication(Long applicationId) {
        Query query = getEntityManager().createQuery(GET_ALL_TYPE_CONVERSION_CONFIGS_APP_ID);
        query.setParameter(APPLICATION_ID, applicationId);
        List<AnalyticsBTTypeConversionPersistenceConfigEntity> detailResults = query.getResultList();
        List<AnalyticsBTTypeConversionConfig> typeConfigDTOs = new ArrayList<>();
        Set<Pair<String, String>> fieldNameAndConfigTypes = new HashSet();
        for (AnalyticsBTTypeConversionPersistenceConfigEntity e : detailResults) {
            String fieldName = e.getFieldName();
            String configType = e.getConfigType();
            // Set.add returns false for a pair already seen, so the first entity in result order
            // wins; e.g. rows (latency, T, id1), (latency, T, id2), (count, T, id3) yield two
            // DTOs, for id1 and id3.
            if(fieldNameAndConfigTypes.add(new ImmutablePair<String, String>(fieldName, configType))) {
                typeConfigDTOs.add(e.doToCompactDTO());
            }
        }
        return typeConfigDTOs;
    }

    @Override
    public void delete(List<String> apmConfigIds, long applicationId, long accountId) {
        Query deleteQuery = getEntityManager().createQuery(UPDATE_BT_TYPE_CONFIGS_SOFT_DELETE);
        deleteQuery.setParameter(APPLICATION_ID, applicationId);
        deleteQuery.setParameter(APM_CONFIG_IDS, apmConfigIds);
        deleteQuery.setParameter(ACCOUNT_ID, accountId);
        deleteQuery.executeUpdate();
    }

    @Override
    public Map<String, AnalyticsBTTypeConversionPersistenceConfig> getAllConfigsByType(String configType,
                                                                                      long applicationId, long accountId) {
        // Keys are apmConfigId; if two live rows share one, the later row in the result overwrites
        // the earlier.
        Map<String, AnalyticsBTTypeConversionPersistenceConfig> btTypeConfigsMap = new HashMap<>();
        List<AnalyticsBTTypeConversionPersistenceConfigEntity> results = getEntityManager()
                .createQuery(GET_BT_TYPE_CONFIGS_BY_CONFIG_TYPE_AND__APP_ID,AnalyticsBTTypeConversionPersistenceConfigEntity.class)
                .setParameter(APPLICATION_ID,applicationId)
                .setParameter(CONFIG_TYPE,configType)
                .setParameter(ACCOUNT_ID,accountId)
                .getResultList();

        for (AnalyticsBTTypeConversionPersistenceConfigEntity e :  results) {
                btTypeConfigsMap.put(e.getApmConfigId(), e.toDTO());
        }
        return btTypeConfigsMap;
    }

    @Override
    public Map<String, AnalyticsBTTypeConversionPersistenceConfig> getConfigsWithApmConfigIds(List<String> apmConfigIds,
                                                                                              long accountId) {
        Map<String, AnalyticsBTTypeConversionPersistenceConfig> btTypeConfigsMap = new HashMap<>();
        List<AnalyticsBTTypeConversionPersistenceConfigEntity> results = getEntityManager()
                .createQuery(GET_BT_TYPE_CONFIGS_BY_APM_CONFIG_IDS,AnalyticsBTTypeConversionPersistenceConfigEntity.class)
                .setParameter(APM_CONFIG_IDS, apmConfigIds)
                .setParameter(ACCOUNT_ID, accountId)
                .getResultList();

        for (AnalyticsBTTypeConversionPersistenceConfigEntity e :  results) {
            btTypeConfigsMap.put(e.getApmConfigId(), e.toDTO());
        }
        return btTypeConfigsMap;
    }

    @Override
    public Map<String, String> getDisplayNameToFieldTypeOfExistingConfigs(String configType, long accountId) {
        Query query = getEntityManager()
                .createQuery(GET_DISPLAY_NAMES_AND_TYPES_FOR_ACCOUNT);
        query.setParameter(CONFIG_TYPE, configType);
        query.setParameter(ACCOUNT_ID, accountId);

        List<Object[]> results = query.getResultList();
        // Keys are fieldName values and values are fieldType; the merge function keeps the later
        // value, so rows (latency, LONG) then (latency, STRING) yield latency -> STRING instead of
        // a duplicate-key IllegalStateException.
        return results.stream()
                .collect(Collectors.toMap(result -> result[0].toString(),
                        result -> result[1].toString(),
                        (a, b) -> b)
                );
    }


    /**
     * The entity is new and unmanaged; fromDTO receives the EntityManager, and any
     * IllegalObjectStateException it throws propagates to create or update.
     */
    private AnalyticsBTTypeConversionPersistenceConfigEntity createEntityAndPopulateFromDto(AnalyticsBTTypeConversionPersistenceConfig e)
            throws IllegalObjectStateException {
        AnalyticsBTTypeConversionPersistenceConfigEntity entity = new AnalyticsBTTypeConversionPersistenceConfigEntity();
        entity.fromDTO(e, getEntityManager());
        return entity;
    }
}
