/*
 * Reads and maintains rows of the application_diagnostic_data table. It looks rows up by attached
 * entity, unique key, diagnostic type, name or id, finds rows eligible for purging, counts rows
 * per account or per controller, and batch-updates last-used timestamps. JPQL queries bind enum
 * parameters directly, while native SQL queries bind enum names as strings and, for scalar
 * results, declare the id column as Long. All queries share the entity manager from the
 * superclass. The timestamp update bypasses it and uses the injected DataSource over plain JDBC,
 * so entities already loaded in a session do not see that change.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.appdynamics.platform.ControllerDataSource;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataTypeHelper;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticDataFilter;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.entity.ApplicationDiagnosticDataEntity;
import com.fenvetra.ee.controller.entity.MobileApplicationEntity;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;
import javax.persistence.TypedQuery;
import javax.sql.DataSource;

import org.apache.commons.lang3.ArrayUtils;
import org.hibernate.FlushMode;
import org.hibernate.SQLQuery;
import org.hibernate.type.LongType;

/**
 * Most lookups build a fresh query per call from a constant below. The only instance state is the
 * DataSource used by the batch timestamp update.
 */
public class ApplicationDiagnosticDataDao extends JPADao<Long, ApplicationDiagnosticDataEntity> implements IApplicationDiagnosticDataDao {

  /**
   * Table name passed to Hibernate as a synchronized query space, declaring which table a native
   * query reads.
   */
  private static final String APPLICATION_DIAGNOSTIC_DATA = "application_diagnostic_data";

  /**
   * Reaches node-level rows of one application by joining node to component to application. The
   * other per-entity-type queries all bind the same :applicationId parameter.
   */
  private static final String GET_ACN_BASED_ADDS_FOR_APP =
    "select e.* from application_diagnostic_data e " +
    "join application_component_node acn on e.entity_id = acn.id " +
    "join application_component ac on acn.application_component_id = ac.id " +
    "where e.entity_type = 'APPLICATION_COMPONENT_NODE' and ac.application_id = :applicationId";

  private static final String GET_COMP_BASED_ADDS_FOR_APP =
    "select e.* from application_diagnostic_data e " +
    "join application_component ac on e.entity_id = ac.id " +
    "where e.entity_type = 'APPLICATION_COMPONENT' and ac.application_id = :applicationId";

  private static final String GET_APP_BASED_ADDS_FOR_APP =
    "select e.* from application_diagnostic_data e " +
    "where e.entity_type = 'APPLICATION' and e.entity_id = :applicationId";

  private static final String GET_MOBILE_APP_BASED_ADDS_FOR_APP =
    "select e.* from application_diagnostic_data e " +
    "join mobile_application m on e.entity_id = m.id " +
    "where e.entity_type = 'MOBILE_APPLICATION' and m.application_id = :applicationId";

  /**
   * Counts only rows attached directly to the application entity. Rows on its components, nodes or
   * mobile applications are not included.
   */
  private static final String GET_ADD_COUNT_FOR_APP_ID_AND_DIAGNOSTIC_TYPES =
    "select count(*) from application_diagnostic_data e " +
    "where e.entity_type = 'APPLICATION' and e.diagnostic_type in (:diagnosticTypes) " +
    "and e.entity_id = :applicationId";

  /**
   * The limit of 1 means the database can stop at the first match, since callers only need to know
   * whether any row exists.
   */
  private static final String IS_ADD_AVAILABLE_FOR_ENTITY_AND_DIAGNOSTIC_TYPES =
    "select e.entity_id from application_diagnostic_data e " +
    "where e.entity_type = :entityType and e.entity_id = :entityId " +
    "and e.diagnostic_type in (:diagnosticTypes) " +
    "limit 1";

  /**
   * Returns each matching entity id once, however many diagnostic rows it has.
   */
  private static final String FILTER_ENTITIES_HAVING_ENTITY_TYPE_AND_DIAGNOSTIC_TYPES =
    "select distinct(e.entity_id) from application_diagnostic_data e " +
    "where e.entity_type = :entityType and e.entity_id in (:entityIds) " +
    "and e.diagnostic_type in (:diagnosticTypes)";

  /**
   * Matches a row attached to any one of the four given entities. The clause ends in "and " so it
   * must be followed by further conditions, as it is in the query below.
   */
  private static final String NODE_WHERE_CLAUSE_NATIVE
    = "((e.entity_type = 'APPLICATION' and e.entity_id = :applicationId) or"
        + "(e.entity_type = 'APPLICATION_COMPONENT' and e.entity_id = :componentId) or "
        + " (e.entity_type = 'MOBILE_APPLICATION' and e.entity_id = :mobileApplicationId) or "
        + " (e.entity_type = 'APPLICATION_COMPONENT_NODE' and e.entity_id = :nodeId)) and ";

  private static final String FIND_DIAGNOSTIC_DATAS_BY_KEYS_AND_TYPES_NATIVE
    = "select * from application_diagnostic_data e where " + NODE_WHERE_CLAUSE_NATIVE
      + " e.unique_key IN (:keys) and e.diagnostic_type IN (:types)";

  /**
   * JPQL form, so entityType and diagnosticType are bound as enums and the entity mapping converts
   * them.
   */
  private static final String FIND_ADD_IDS_BY_ENTITY_ID_AND_KEY_AND_TYPE =
    "select e.id from ApplicationDiagnosticDataEntity e where "
        + "e.entityId = :entityId and e.uniqueKey =:key and e.entityType = :entityType and e.diagnosticType = :type";

  private static final String GET_EXCLUDED_ADDS =
    "select e from ApplicationDiagnosticDataEntity e where e.excluded = true";

  private static final String GET_EXCLUDED_ADDS_BY_ENTITY_DEFINITIONS =
    "select e.* from application_diagnostic_data e where "
        + "e.entity_type = :entityType and e.entity_id = :entityId and e.excluded = :excluded";

  private static final String GET_ADD_IDS_BY_ENTITY_DEFINITIONS =
    "select e.id from application_diagnostic_data e where "
        + "e.entity_type = :entityType and e.entity_id IN (:entityIds) ";

  private static final String GET_ADDS_BY_ENTITY_AND_DIAGNOSTIC_TYPE =
    "select e from ApplicationDiagnosticDataEntity e "
        + "where e.entityType = :entityType and e.entityId = :entityId and e.diagnosticType = :diagnosticType";

  /**
   * A node's COLLECTIONS row qualifies when its creation time plus the retention period is still
   * earlier than the node agent's last start. For example, createdOn 1000 plus retention 500 gives
   * 1500, which is below a last start of 2000, so the row's id is returned.
   */
  private static final String FIND_COLLECTIONS_ADDS_OLDER_THAN_NODE_JVM_RESTART =
    "select add.id from ApplicationDiagnosticDataEntity add, ApplicationComponentNodeEntity acn "
        + "where "
        + "add.entityType = 'APPLICATION_COMPONENT_NODE' "
        + "and add.diagnosticType = 'COLLECTIONS' "
        + "and add.entityId = acn.id "
        + "and ((add.createdOn + :retentionPeriod) < acn.appAgent.lastAgentStartTimestamp)";

  /**
   * UNIX_TIMESTAMP() * 1000 is the current time in milliseconds, so :retentionPeriod must be in
   * milliseconds. Rows still referenced by an archived request property of type 'Stack Traces' are
   * kept.
   */
  private static final String FIND_STACKTRACE_ADDS_OLDER_THAN_EXPIRATION_TIME =
    "select add1.id from application_diagnostic_data add1 where "
        + "add1.entity_type = 'APPLICATION_COMPONENT' "
        + "and add1.diagnostic_type = 'STACK_TRACE' "
        + "and add1.last_used_timestamp < UNIX_TIMESTAMP() * 1000 - :retentionPeriod and not exists (select * from "
        + "requestdata_archive_properties rap where rap.type = 'Stack Traces' and rap.prop_num = add1.id)";

  /**
   * Ordering by id ascending makes a size-limited batch take the lowest ids first, so repeated
   * calls walk through candidates in a stable order.
   */
  private static final String FIND_PURGEABLE_ERROR_ADDS_SQL =
    "select id from application_diagnostic_data where diagnostic_type = 'ERROR' and "
        + "last_used_timestamp < ((UNIX_TIMESTAMP() * 1000) - :retentionTimeInMillis) order by id ASC";

  /**
   * Filters on name alone; no application or entity condition is applied.
   */
  private static final String GET_ADDS_FOR_APP = "select distinct e from ApplicationDiagnosticDataEntity e where e.name = :name";

  /**
   * Positional parameters: first the new timestamp, then the row id.
   */
  private static final String QUERY_UPDATE_ADD_USED_TIME =
    "update application_diagnostic_data set last_used_timestamp = ? where id = ?";

  private static final String GET_ADD_IDS_OF_DIAGNOSTIC_TYPE_AND_ENTITY_DEFINITIONS =
    "select e.id from application_diagnostic_data e where "
    + "e.entity_type = :entityType and e.entity_id IN (:entityIds)  and e.diagnostic_type = :diagnosticType";

  private static final String GET_ADD_IDS_OF_DIAGNOSTIC_TYPE_AND_ENTITY_DEFINITIONS_BY_NAME =
    "select e.id from application_diagnostic_data e where "
    + "e.entity_type = :entityType and e.entity_id IN (:entityIds)  and e.diagnostic_type = :diagnosticType and name = :name";

  private static final String GET_ADD_IDS_OF_DIAGNOSTIC_TYPE_AND_ENTITY_DEFINITIONS_EXCLUDED_OPTIONAL =
    "select e.id from application_diagnostic_data e where "
    + "e.entity_type = :entityType and e.entity_id IN (:entityIds)  and e.diagnostic_type = :diagnosticType and e.excluded = :excluded";


  /**
   * Used with a LIKE pattern such as "com.fenvetra.%", so every row whose unique key starts
   * with that prefix is dropped.
   */
  private static final String GET_ADD_IDS_OF_DIAGNOSTIC_TYPE_AND_ENTITY_DEFINITIONS_FILTER_BY_UNIQUE_KEY =
    "select e.id from application_diagnostic_data e where "
    + "e.entity_type = :entityType and e.entity_id IN (:entityIds)  and e.diagnostic_type = :diagnosticType and unique_key not like :uniqueKeyString";

  /**
   * JPQL count over all rows of one entity type and diagnostic type, with no account grouping.
   */
  private static final String COUNT_ADDS_BY_ENTITY_TYPE_PER_CONTROLLER =
    "select count(*) from ApplicationDiagnosticDataEntity e where e.entityType = :entityType and e.diagnosticType = :diagnosticType";

  /**
   * Each per-account count query joins from the attached entity up to ApplicationEntity to reach
   * its account, and groups by that account. Each result row is [account id, count].
   */
  private static final String COUNT_ADDS_BY_APPLICATION_ENTITY_TYPE_BASED_ON_ACCOUNT_QUERY =
    "select a.account.id, count(*) from ApplicationDiagnosticDataEntity e, "
        + "ApplicationEntity a "
        + "where e.entityType = :entityType and e.diagnosticType = :diagnosticType and e.entityId = a.id group by a.account";

  private static final String COUNT_ADDS_BY_APPLICATION_COMPONENT_ENTITY_TYPE_BASED_ON_ACCOUNT_QUERY =
    "select a.account.id, count(*) from ApplicationDiagnosticDataEntity e, "
        + "ApplicationComponentEntity ac, ApplicationEntity a "
        + "where e.entityType = :entityType and e.diagnosticType = :diagnosticType and e.entityId = ac.id "
        + "and ac.application.id = a.id group by a.account";

  private static final String COUNT_ADDS_BY_APPLICATION_COMPONENT_NODE_ENTITY_TYPE_BASED_ON_ACCOUNT_QUERY =
    "select a.account.id, count(*) from ApplicationDiagnosticDataEntity e, "
        + "ApplicationComponentNodeEntity acn, ApplicationComponentEntity ac, ApplicationEntity a "
        + "where e.entityType = :entityType and e.diagnosticType = :diagnosticType and e.entityId = acn.id "
        + "and acn.applicationComponent.id = ac.id and ac.application.id = a.id group by a.account";

  private static final String COUNT_ADDS_BY_MOBILE_APPLICATION_ENTITY_TYPE_BASED_ON_ACCOUNT_QUERY =
    "select a.account.id, count(*) from ApplicationDiagnosticDataEntity e, "
        + "MobileApplicationEntity m, ApplicationEntity a "
        + "where e.entityType = :entityType and e.diagnosticType = :diagnosticType and e.entityId = m.id "
        + "and m.application.id = a.id group by a.account";

  /**
   * Treats a NULL excluded flag the same as false, so rows never marked either way are still
   * returned.
   */
  private final static String getADDIdsOfType = "select e.id from ApplicationDiagnosticDataEntity e where " +
      "e.diagnosticType = :type and (e.excluded IS NULL or e.excluded = false)";

  /**
   * Picks component-level rows of one type that no error mapping, event filter mapping,
   * match-criteria mapping or archived request property of :propType refers to.
   */
  private static final String GET_ERROR_OR_SEP_ADD_IDS_FOR_STALE_CHECK = "select id from application_diagnostic_data " +
      " where entity_type = 'APPLICATION_COMPONENT' and diagnostic_type =:addType  and entity_id in (:tierIds) " +
      " and id not in " +
      "(select distinct error_id from errors_affected_match_criteria_error_mapping " +
      " union select distinct error_id from event_filter_error_mapping " +
      " union select distinct add_id from add_affected_match_criteria_add_mapping " +
      " union select distinct prop_num from requestdata_archive_properties where type =:propType)";
  /**
   * distinct * removes duplicate ids from the lookup.
   */
  private static final String GET_ADDS_BY_IDS = "select distinct *  " +
      " from application_diagnostic_data where id in (:addIds)";
  /**
   * Joins entity_id to application_component ids and then to application, selecting rows for any
   * of the given applications.
   */
  private static final String GET_ADDS_BY_APP_ID ="select distinct * " +
      " from application_diagnostic_data ad inner join application_component ac " +
      " on ad.entity_id = ac.id " +
      " inner join  application app on ac.application_id = app.id where app.id in (:applicationIds) ";

  private static final String GET_ADD_IDS_BY_APP_ID = "select distinct ad.id " +
      " from application_diagnostic_data ad inner join application_component ac " +
      " on ad.entity_id = ac.id " +
      " inner join  application app on ac.application_id = app.id where app.id in (:applicationIds)";

  /**
   * Begins with " and" so it can be appended after the WHERE clause of the two app-id queries.
   */
  private static final String WHERE_CONDITION_FOR_ADD_TYPE = " and diagnostic_type = :addType";
  /**
   * Used only for the raw JDBC batch update, outside the entity manager.
   */
  private DataSource dataSource;

  @Inject
  public ApplicationDiagnosticDataDao(Provider<EntityManager> emProvider,
                                      @ControllerDataSource DataSource datasource) {
    // The superclass keeps the entity manager provider used by every query method here.
    super(emProvider);  
    dataSource = datasource;
  }

  /** {@inheritDoc} */
  @Override
  public List<Long> getIdsByDiagnosticTypeNotExcluded(ApplicationDiagnosticDataType type) {
      // JPQL query, so the enum parameter is bound as is.
      Query query = getEntityManager().createQuery(getADDIdsOfType);
      query.setParameter("type", type);
      return query.getResultList();
  }

  /** {@inheritDoc} */
  @Override
  public List<ApplicationDiagnosticDataEntity> getByKeysAndTypes(long applicationId, long mobileApplicationId,
                                                                 long componentId, long nodeId,
                                                                 Set<String> keys, Set<ApplicationDiagnosticDataType> types) {
      // Native query mapped to the entity class, so the full rows come back as managed entities.
      Query query = getEntityManager().createNativeQuery(FIND_DIAGNOSTIC_DATAS_BY_KEYS_AND_TYPES_NATIVE,
          ApplicationDiagnosticDataEntity.class);
      // All four entity ids are bound, and a row matches if it belongs to any of them (see the
      // shared WHERE clause).
      query.setParameter("applicationId", applicationId);
      query.setParameter("mobileApplicationId", mobileApplicationId);
      query.setParameter("componentId", componentId);
      query.setParameter("nodeId", nodeId);
      query.setParameter("keys", keys);

    // The native query compares diagnostic_type to text, so each enum is converted to its name
    // before binding.
    List<String> addts = new ArrayList<>();
    for (ApplicationDiagnosticDataType addty : types) {
      addts.add(addty.name());
    }

    query.setParameter("types", addts);
    List<ApplicationDiagnosticDataEntity> resultList =  query.getResultList();
    return resultList;
  }

  /** {@inheritDoc} */
  @Override
  public Long getIdForEntity(EntityType entityType, long entityId, String key, ApplicationDiagnosticDataType type) {
    // COMMIT flush mode runs the query without first flushing pending changes, so rows persisted
    // but not yet flushed in this transaction are not found.
    TypedQuery<Long> query = emProvider.get().createQuery(FIND_ADD_IDS_BY_ENTITY_ID_AND_KEY_AND_TYPE, Long.class);
    query.setParameter("entityId", entityId);
    query.setParameter("entityType", entityType);
    query.setParameter("key", key);
    query.setParameter("type", type);
    query.setFlushMode(FlushModeType.COMMIT);
    List<Long> result = query.getResultList();
    // Returns the first id when there are matches; the query has no ORDER BY, so which of several
    // ids comes first is not fixed. With no match the result is null, not an exception.
    if (!result.isEmpty()) {
      return result.get(0);
    }
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public List<ApplicationDiagnosticDataEntity> getByName(String name) {
    EntityManager em = getEntityManager();
    Query query = em.createQuery(GET_ADDS_FOR_APP);
    query.setParameter("name", name);
    return (List<ApplicationDiagnosticDataEntity>) query.getResultList();
  }

  @Override
  public Set<Long> getIdsByEntities(EntityType entityType, Set<Long> entityIds) {
    EntityManager em = getEntityManager();
    // Native SQL, so the entity type is bound by name below.
    Query query = em.createNativeQuery(GET_ADD_IDS_BY_ENTITY_DEFINITIONS);
    query.setParameter("entityType", entityType.name());
    query.setParameter("entityIds", entityIds);
    SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
    // Declaring the id column as LongType makes each result a Long, whatever numeric type the JDBC
    // driver reports.
    sqlQuery.addScalar("id", LongType.INSTANCE);
    // Registers a query space that names no mapped table, so Hibernate does not treat this native
    // read as touching every entity when deciding what to flush first.
    sqlQuery.addSynchronizedQuerySpace("");
    // Copying into a HashSet drops duplicate ids and gives the Set return type.
    return new HashSet<>(query.getResultList());
  }

  /** {@inheritDoc} */
  @Override
  public Set<Long> getIdsByEntityAndDiagnosticType(EntityType entityType, Set<Long> entityIds,
      ApplicationDiagnosticDataType diagnosticDataType) {
    EntityManager em = getEntityManager();
    Query query = em.createNativeQuery(GET_ADD_IDS_OF_DIAGNOSTIC_TYPE_AND_ENTITY_DEFINITIONS);
    query.setParameter("entityType", entityType.name());
    query.setParameter("entityIds", entityIds);
    // Only one diagnostic type is matched, compared by enum name.
    query.setParameter("diagnosticType", diagnosticDataType.name());
    SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
    sqlQuery.addScalar("id", LongType.INSTANCE);
    sqlQuery.addSynchronizedQuerySpace("");
    return new HashSet<>(query.getResultList());
  }

  /** {@inheritDoc} */
  @Override
  public Set<Long> getIdsByEntityAndDiagnosticTypeNotSingularity(EntityType entityType, Set<Long> entityIds,
      ApplicationDiagnosticDataType diagnosticDataType) {
    EntityManager em = getEntityManager();
    Query query = em.createNativeQuery(GET_ADD_IDS_OF_DIAGNOSTIC_TYPE_AND_ENTITY_DEFINITIONS_FILTER_BY_UNIQUE_KEY);
    query.setParameter("entityType", entityType.name());
    query.setParameter("entityIds", entityIds);
    query.setParameter("diagnosticType", diagnosticDataType.name());
    // Rows whose unique_key is NULL are also left out, because NOT LIKE against NULL is not true
    // in SQL.
    query.setParameter("uniqueKeyString", "com.fenvetra.%");
    SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
    sqlQuery.addScalar("id", LongType.INSTANCE);
    sqlQuery.addSynchronizedQuerySpace("");
    return new HashSet<>(query.getResultList());
  }

  @Override
  public Set<Long> getNonExcludeIdsByEntityAndDiagnosticType(
    EntityType entityType,
    Set<Long> entityIds,
    ApplicationDiagnosticDataType diagnosticType
  ) {
    EntityManager em = getEntityManager();
    Query query = em.createNativeQuery(GET_ADD_IDS_OF_DIAGNOSTIC_TYPE_AND_ENTITY_DEFINITIONS_EXCLUDED_OPTIONAL);
    query.setParameter("entityType", entityType.name());
    query.setParameter("entityIds", entityIds);
    query.setParameter("diagnosticType", diagnosticType.name());
    // The excluded = false comparison does not match NULL, so rows with no excluded value are left
    // out. The JPQL id query above keeps them.
    query.setParameter("excluded", false);
    SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
    sqlQuery.addScalar("id", LongType.INSTANCE);
    sqlQuery.addSynchronizedQuerySpace("");
    return new HashSet<>(query.getResultList());
  }

  @Override
  public Set<Long> getIdsByName(EntityType entityType, Set<Long> entityIds,
                                ApplicationDiagnosticDataType diagnosticType, String name) {
    // Same shape as the other id lookups, with an extra exact match on the name column.
    Query query = getEntityManager().createNativeQuery(GET_ADD_IDS_OF_DIAGNOSTIC_TYPE_AND_ENTITY_DEFINITIONS_BY_NAME);
    query.setParameter("entityType", entityType.name());
    query.setParameter("entityIds", entityIds);
    query.setParameter("diagnosticType", diagnosticType.name());
    query.setParameter("name", name);
    SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
    sqlQuery.addScalar("id", LongType.INSTANCE);
    sqlQuery.addSynchronizedQuerySpace("");
    return new HashSet<>(query.getResultList());
  }

  /** {@inheritDoc} */
  @Override
  public List<ApplicationDiagnosticDataEntity> getByEntityAndDiagnosticType(EntityType entityType,
                                                                            long entityId, ApplicationDiagnosticDataType diagnosticType) {
    EntityManager em = getEntityManager();
    Query query = em.createQuery(GET_ADDS_BY_ENTITY_AND_DIAGNOSTIC_TYPE);
    // JPQL binds the enums directly, unlike the native lookups.
    query.setParameter("entityType", entityType);
    query.setParameter("entityId", entityId);
    query.setParameter("diagnosticType", diagnosticType);
    // Asks Hibernate to cache the result in its query cache.
    query.setHint("org.hibernate.cacheable", true);
    return (List<ApplicationDiagnosticDataEntity>) query.getResultList();
  }

  /** {@inheritDoc} */
  @Override
  public List<ApplicationDiagnosticDataEntity> getAllExcluded() {
    EntityManager em = getEntityManager();
    // Returns excluded rows across all entities and types.
    Query query = em.createQuery(GET_EXCLUDED_ADDS);
    return (List<ApplicationDiagnosticDataEntity>) query.getResultList();
  }

  /** {@inheritDoc} */
  @Override
  public List<ApplicationDiagnosticDataEntity> getAllExcludedByEntity(final EntityType entityType, final long entityId) {
    EntityManager em = getEntityManager();
    // Native query mapped to the entity class. The boolean parameter is compared against the
    // excluded column.
    Query query = em.createNativeQuery(GET_EXCLUDED_ADDS_BY_ENTITY_DEFINITIONS, ApplicationDiagnosticDataEntity.class);
    query.setParameter("entityType", entityType.name());
    query.setParameter("entityId", entityId);
    query.setParameter("excluded", true);
    // Query caching is combined with COMMIT flush mode, so pending changes are neither flushed nor
    // seen.
    query.setHint("org.hibernate.cacheable", true);
    query.setFlushMode(FlushModeType.COMMIT);
    SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
    // Query space with no table name, as in the id lookups.
    sqlQuery.addSynchronizedQuerySpace("");
    return (List<ApplicationDiagnosticDataEntity>) query.getResultList();
  }

  /**
   * <p>
   * Find the ADD ids of the type 'collections' whose creation time plus the
   * retention period is older than the node's last agent start time.
   * <p/>
   *
   * @return List of Ids of collections ADDs older than node JVM Start time.
   */
  @Override
  public List<Long> getCollectionsIdsOlderThanJvmRestart(long time, int limit) {
    // time is the retention period added to each row's creation time before comparing with the
    // agent start time.
    EntityManager em = getEntityManager();

    Query query = em.createQuery(FIND_COLLECTIONS_ADDS_OLDER_THAN_NODE_JVM_RESTART);
    query.setParameter("retentionPeriod", time);
    // Caps the number of ids returned per call so callers can purge in batches.
    query.setMaxResults(limit);
    return query.getResultList();
  }

  /** {@inheritDoc} */
  @Override
  public List<Long> getStacktraceIdsNotArchivedAndOlderThan(long time, int limit) {
    // The query space is added before parameters are bound; the order does not matter to
    // Hibernate, since all of it is applied when the query runs.
    Query query = getEntityManager().createNativeQuery(FIND_STACKTRACE_ADDS_OLDER_THAN_EXPIRATION_TIME);
    SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
    sqlQuery.addSynchronizedQuerySpace(APPLICATION_DIAGNOSTIC_DATA);
    sqlQuery.addScalar("id", LongType.INSTANCE);
    // time is in milliseconds, matching the UNIX_TIMESTAMP() * 1000 arithmetic.
    query.setParameter("retentionPeriod", time);
    query.setMaxResults(limit);
    return query.getResultList();
  }

  /** {@inheritDoc} */
  @Override
  public List<Long> getPurgeableErrorApplicationDiagnosticDataIds(long retentionTimeInMillis, int maxPurgeLimit) {
    // An ERROR row qualifies when its last use is older than now minus the retention time. For
    // example, 86400000 selects rows unused for more than a day.
    Query query = getEntityManager().createNativeQuery(FIND_PURGEABLE_ERROR_ADDS_SQL);
    SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
    sqlQuery.addSynchronizedQuerySpace(APPLICATION_DIAGNOSTIC_DATA);
    sqlQuery.addScalar("id", LongType.INSTANCE);
    query.setParameter("retentionTimeInMillis", retentionTimeInMillis);
    // Limits the batch; with ascending ids the lowest matching ids are returned.
    query.setMaxResults(maxPurgeLimit);
    return query.getResultList();
  }

  @Override
  public void updateUsedTimeInBatch(Map<Long, Long> usedTimes) throws InternalServerException {
    // Both the connection and the statement are closed by try-with-resources, including on
    // failure.
    try (Connection connection = dataSource.getConnection()) {
      try (PreparedStatement preparedStatement = connection.prepareStatement(QUERY_UPDATE_ADD_USED_TIME)) {
        // Each map entry becomes one batched update: the value is the new timestamp and the key is
        // the row id.
        for (Map.Entry<Long, Long> id2Time : usedTimes.entrySet()) {
          preparedStatement.setLong(1, id2Time.getValue());
          preparedStatement.setLong(2, id2Time.getKey());
          preparedStatement.addBatch();
        }
        // All updates are sent in a single batch. An empty map sends nothing, and an id with no
        // row updates zero rows without an error.
        preparedStatement.executeBatch();
      }
    } catch (SQLException e) {
      // Any SQLException is wrapped, and the whole map is included in the message for diagnosis.
      throw new InternalServerException("Failed to update used time for ADDs: " + usedTimes, e);
    }
  }

  @Override
  public Collection<ApplicationDiagnosticDataEntity> getApplicationDiagnosticDataByEntityType(EntityType entityType,
                                                                                      ApplicationDiagnosticDataFilter filter,
                                                                                      long appId) {
    String sql;
    // Each supported entity type has its own join path from the row to the application; any other
    // type is rejected before a query is built.
    switch(entityType) {
      case APPLICATION_COMPONENT_NODE:
        sql = GET_ACN_BASED_ADDS_FOR_APP;
        break;
      case APPLICATION_COMPONENT :
        sql = GET_COMP_BASED_ADDS_FOR_APP;
        break;
      case APPLICATION:
        sql = GET_APP_BASED_ADDS_FOR_APP;
        break;
      case MOBILE_APPLICATION:
        sql = GET_MOBILE_APP_BASED_ADDS_FOR_APP;
        break;
      default:
        throw new IllegalArgumentException("Entity type is not supported : " + entityType);
    }

    // The shared builder adds filter conditions and binds :applicationId, which every chosen query
    // uses.
    return getApplicationDiagnosticDatasBySQLQuery(sql, entityType, filter, appId);
  }

  @Override
  public long getNumberOfADDForApplicationIdAndDiagnosticTypes(String[] diagnosticTypes, long appId) {
    // Each element of the string array is passed as a diagnostic type name in the IN list.
    Query query = getEntityManager().createNativeQuery(GET_ADD_COUNT_FOR_APP_ID_AND_DIAGNOSTIC_TYPES);
    query.setParameter("diagnosticTypes", Arrays.asList(diagnosticTypes));
    query.setParameter("applicationId", appId);
    // The cast expects the native count(*) to arrive as BigInteger.
    BigInteger count = (BigInteger) query.getSingleResult();
    return count.longValue();
  }

  @Override
  public boolean isADDAvailableForEntityAndDiagnosticTypes(EntityType entityType,
                                                           long entityId, String[] diagnosticTypes) {
    Query query = getEntityManager().createNativeQuery(IS_ADD_AVAILABLE_FOR_ENTITY_AND_DIAGNOSTIC_TYPES);
    query.setParameter("entityType", entityType.name());
    query.setParameter("entityId", entityId);
    query.setParameter("diagnosticTypes", Arrays.asList(diagnosticTypes));
    // Reads without flushing pending changes, so rows not yet flushed do not count as available.
    query.setFlushMode(FlushModeType.COMMIT);

    List resultList = query.getResultList();
    // With limit 1 the list holds at most one element, so non-empty means at least one row exists.
    return !resultList.isEmpty();
  }

  @Override
  public List<Long> filterEntitiesHavingEntityTypeAndDiagnosticTypes(EntityType entityType, Set<Long> entityIds,
                                                           String[] diagnosticTypes) {
    // Example: entityIds {1, 2, 3} where only entity 2 has a row of a listed type returns [2].
    Query query = getEntityManager().createNativeQuery(FILTER_ENTITIES_HAVING_ENTITY_TYPE_AND_DIAGNOSTIC_TYPES);
    SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
    // Maps the entity_id column to Long for each result.
    sqlQuery.addScalar("entity_id", LongType.INSTANCE);
    sqlQuery.addSynchronizedQuerySpace(APPLICATION_DIAGNOSTIC_DATA);
    query.setParameter("entityType", entityType.name());
    query.setParameter("entityIds", entityIds);
    query.setParameter("diagnosticTypes", Arrays.asList(diagnosticTypes));
    query.setFlushMode(FlushModeType.COMMIT);
    return (List<Long>)query.getResultList();
  }

  @Override
  public List<Long> getADDIdsForApplicationComponentsByType(Collection<Long> tierIds,
                                                            String addType, String propType, int limit) {
    // Returns an immutable empty list before building a query, so an empty IN list never reaches
    // the database.
    if (tierIds == null || tierIds.isEmpty()) {
      return Collections.EMPTY_LIST;
    }

    Query query = getEntityManager().createNativeQuery(GET_ERROR_OR_SEP_ADD_IDS_FOR_STALE_CHECK);
    SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
    // The limit is set through the Hibernate query, which shares state with the JPA query it was
    // unwrapped from.
    sqlQuery.setMaxResults(limit);
    sqlQuery.addSynchronizedQuerySpace(APPLICATION_DIAGNOSTIC_DATA);
    // addType selects the diagnostic type of the component rows; propType selects which archived
    // request properties count as references.
    query.setParameter("addType", addType);
    query.setParameter("tierIds", tierIds);
    query.setParameter("propType", propType);
    sqlQuery.addScalar("id", LongType.INSTANCE);
    sqlQuery.addSynchronizedQuerySpace(APPLICATION_DIAGNOSTIC_DATA);
    return query.getResultList();
  }

  @Override
  public List<ApplicationDiagnosticDataEntity> getADDsForApplication(Collection<Long> applicationIds,
                                                                     Optional<ApplicationDiagnosticDataType> addType){
    // With no applications there is nothing to query, so an immutable empty list is returned.
    if (applicationIds == null || applicationIds.isEmpty()) {
      return  Collections.emptyList();
    }
    StringBuilder query = new StringBuilder().append(GET_ADDS_BY_APP_ID);
    // The type condition is appended only when a type is given. The matching parameter is bound
    // only under the same condition, since JPA rejects binding a parameter the query does not
    // declare.
    if (addType.isPresent()) {
      query.append(WHERE_CONDITION_FOR_ADD_TYPE);
    }
    Query nativeQuery = getEntityManager().createNativeQuery(query.toString(), ApplicationDiagnosticDataEntity.class);
    SQLQuery sqlQuery = nativeQuery.unwrap(SQLQuery.class);
    sqlQuery.addSynchronizedQuerySpace(APPLICATION_DIAGNOSTIC_DATA);
    nativeQuery.setParameter("applicationIds", applicationIds);
    if (addType.isPresent()) {
      nativeQuery.setParameter("addType", addType.get().name());
    }
    // Sets COMMIT flush mode through the Hibernate API on the unwrapped query.
    sqlQuery.setFlushMode(FlushMode.COMMIT);
    List<ApplicationDiagnosticDataEntity> list = (List<ApplicationDiagnosticDataEntity>) nativeQuery.getResultList();
    return list;
  }

  @Override
  public Set<Long> getADDIdsForApplicationByType(Collection<Long> applicationIds,
                                                 Optional<ApplicationDiagnosticDataType> addType) {
    // Same guard as the entity variant, returning an immutable empty set.
    if (applicationIds == null || applicationIds.isEmpty()) {
      return  Collections.emptySet();
    }
    StringBuilder queryBuilder = new StringBuilder().append(GET_ADD_IDS_BY_APP_ID);
    if (addType.isPresent()) {
      queryBuilder.append(WHERE_CONDITION_FOR_ADD_TYPE);
    }
    Query nativeQuery = getEntityManager().createNativeQuery(queryBuilder.toString());
    SQLQuery sqlQuery = nativeQuery.unwrap(SQLQuery.class);
    // The id is declared as Long so the cast list below holds Long values.
    sqlQuery.addScalar("id", LongType.INSTANCE);
    sqlQuery.addSynchronizedQuerySpace(APPLICATION_DIAGNOSTIC_DATA);
    nativeQuery.setParameter("applicationIds", applicationIds);
    if (addType.isPresent()) {
      nativeQuery.setParameter("addType", addType.get().name());
    }
    // Copying into a HashSet removes duplicate ids.
    return new HashSet<>((List<Long>) nativeQuery.getResultList());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<ApplicationDiagnosticDataEntity> getADDsById(Collection<Long> addIds){
    // Null or empty input returns an immutable empty list without a query.
    if (addIds == null || addIds.isEmpty()) {
      return Collections.EMPTY_LIST;
    }
    // Results are mapped to the entity class, so each row comes back as an entity.
    Query query = getEntityManager().createNativeQuery(GET_ADDS_BY_IDS, ApplicationDiagnosticDataEntity.class);
    SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
    query.setParameter("addIds", addIds);
    sqlQuery.addSynchronizedQuerySpace(APPLICATION_DIAGNOSTIC_DATA);
    return query.getResultList();
  }

  private Collection<ApplicationDiagnosticDataEntity> getApplicationDiagnosticDatasBySQLQuery(String sql,
                                                                              EntityType entityType,
                                                                              ApplicationDiagnosticDataFilter filter,
                                                                              long appId) {
    // Starts from the per-entity-type base query and appends AND conditions taken from the filter.
    StringBuilder queryBuilder = new StringBuilder(sql);
    // runQuery stays false only when types are given and none of them belongs to this entity type.
    final String [] types = filter.getTypes();
    boolean runQuery = false;
    if (types != null && types .length > 0) {
        StringBuilder filterBuilder = new StringBuilder();
        boolean first = true;
        for (String type : types) {
            if (!first) {
                filterBuilder.append(", ");
            }
            // valueOf throws IllegalArgumentException for an unknown name. This happens before the
            // name is appended, so only valid constant names end up in the SQL text.
            ApplicationDiagnosticDataType diagnosticDataType = ApplicationDiagnosticDataType.valueOf(type);
            EntityType parentEntityType = ApplicationDiagnosticDataTypeHelper.getParentEntityType(diagnosticDataType);
            // Example: for APPLICATION_COMPONENT with types [ERROR, STACK_TRACE], the query runs
            // if the helper gives APPLICATION_COMPONENT as the parent of either type. All listed
            // types still go into the IN list.
            if (parentEntityType == entityType) {
                runQuery = true;
            }
            filterBuilder.append("'");
            filterBuilder.append(type);
            filterBuilder.append("'");
            first = false;
        }
        // Produces text such as " and e.diagnostic_type in ('ERROR', 'STACK_TRACE')" from the
        // quoted, comma-separated names.
        String filterString = " and e.diagnostic_type in (" + filterBuilder.toString() + ")";
        queryBuilder.append(filterString);
    } else {
        // A null or empty type array means no type condition, so the query always runs.
        runQuery = true;
    }

    // Skips the database when no requested type can be attached to this entity type, returning an
    // immutable empty set.
    if(!runQuery){
        return Collections.emptySet();
    }
  
    boolean setIDs = false;
    // Each optional condition is added only for a non-empty filter array. The flags record which
    // named parameters must be bound later.
    if (!ArrayUtils.isEmpty(filter.getApplicationDiagnosticDataIds())) {
      setIDs = true;
      queryBuilder.append(" and e.id in (:ids)");
    }

    boolean setNames = false;
    if (!ArrayUtils.isEmpty(filter.getNames())) {
      setNames = true;
      queryBuilder.append(" and e.name in (:names)");
    }

      // The component id filter applies only to component-level queries; for other entity types it
      // is ignored.
      boolean filterByComponents = entityType == EntityType.APPLICATION_COMPONENT && !ArrayUtils.isEmpty(filter.getApplicationComponentIds());
      if(filterByComponents) {
          queryBuilder.append(" and e.entity_id in (:componentIds)");
      }

    ApplicationDiagnosticDataFilter.ExcludeMode excludeMode = filter.getExcludeMode();
    // FILTER_EXCLUDED keeps rows with excluded = 0, and RETURN_ONLY_EXCLUDED keeps rows with
    // excluded = 1. Any other mode, including null, adds no condition.
    if(ApplicationDiagnosticDataFilter.ExcludeMode.FILTER_EXCLUDED.equals(excludeMode)) {
      queryBuilder.append(" and e.excluded = 0");
    } else if (ApplicationDiagnosticDataFilter.ExcludeMode.RETURN_ONLY_EXCLUDED.equals(excludeMode)) {
      queryBuilder.append(" and e.excluded = 1");
    }
    
    EntityManager entityManager = getEntityManager();
    // The SQL text is complete only here, because parameters can be bound only after the query is
    // created.
    Query query = entityManager.createNativeQuery(queryBuilder.toString(), ApplicationDiagnosticDataEntity.class);
    
    if(setNames){
      query.setParameter("names", Arrays.asList(filter.getNames()));
    }

      if (filterByComponents) {
          // Boxing the primitive ids into a set also drops duplicates.
          Set<Long> compIds = new HashSet<>();

          for (long id : filter.getApplicationComponentIds()) {
              compIds.add(id);
          }

          query.setParameter("componentIds", compIds);
      }

    // Every base query declares :applicationId, so it is always bound.
    query.setParameter("applicationId", appId);
    if (setIDs) {
      // ArrayUtils.toObject boxes the long[] so it can be bound as a collection for the IN list.
      Collection<Long> addIds = Arrays.asList(ArrayUtils.toObject(filter.getApplicationDiagnosticDataIds()));
      query.setParameter("ids", addIds);
    }
    // Reads without flushing pending changes and stores results in the named query cache region.
    query.setFlushMode(FlushModeType.COMMIT);
    query.setHint("org.hibernate.cacheable", true);
    query.setHint("org.hibernate.cacheRegion", "custom.ApplicationDiagnosticDataQueryCache");
    List<ApplicationDiagnosticDataEntity> results = query.getResultList();
    return results;
  }

  public MobileApplicationEntity getMobileApplication(ApplicationDiagnosticDataEntity aDD) {
      // The lookup is delegated to the entity, which is given this DAO's entity manager.
      return aDD.getMobileApplication(getEntityManager());
  }

  public int getCountRegisteredADDsPerController(EntityType entityType, ApplicationDiagnosticDataType diagnosticType) {
    // JPQL binds the enum parameters directly.
    Query query = emProvider.get().createQuery(COUNT_ADDS_BY_ENTITY_TYPE_PER_CONTROLLER);
    query.setParameter("entityType", entityType);
    query.setParameter("diagnosticType", diagnosticType);
    query.setFlushMode(FlushModeType.COMMIT);
    // The count is read as Number and narrowed to int, so it is exact only up to
    // Integer.MAX_VALUE.
    return ((Number) query.getSingleResult()).intValue();
  }

    private Map<Long, Long> getCountRegisteredADDsByAccount(EntityType entityType, ApplicationDiagnosticDataType diagnosticType) {
        // The query is chosen by entity type, and an unsupported type throws before any query
        // runs.
        String sql = getCountSql(entityType);
        Query query = emProvider.get().createQuery(sql);
        query.setParameter("diagnosticType", diagnosticType);
        query.setParameter("entityType", entityType);
        query.setFlushMode(FlushModeType.COMMIT);
        List<Object[]> results = query.getResultList();
        // No rows gives an immutable empty map.
        if(results.isEmpty()){
            return Collections.emptyMap();
        }
        Map<Long, Long> counts = new HashMap<>();
        for (Object[] entry : results) {
            // Each row is [account id, count], and the grouping guarantees one row per account.
            Long accountId = (Long) entry[0];
            Long count = (Long) entry[1];
            counts.put(accountId, count);
        }
      return counts;
    }

  public Map<Long, Long> getCounts(EntityType scopeEntityType,
                                   EntityType entityType,
                                   ApplicationDiagnosticDataType diagnosticType) {
      // ACCOUNT scope returns one entry per account that has matching rows.
      if (scopeEntityType == EntityType.ACCOUNT) {
          return getCountRegisteredADDsByAccount(entityType,
                  diagnosticType);
      } else if (scopeEntityType == EntityType.CONTROLLER_INSTANCE) {
          // CONTROLLER_INSTANCE scope returns a single entry under key 1. For example, 42 matching
          // rows gives {1=42}.
          return Collections.singletonMap(1L, (long) getCountRegisteredADDsPerController(entityType, diagnosticType));
      } else {
          throw new UnsupportedOperationException("Unsupported scope entity type: " + scopeEntityType);
      }
  }

    private String getCountSql(EntityType entityType) {
        String sql;
        // Each supported type uses its own join chain up to the application's account; any other
        // type throws IllegalArgumentException.
        switch(entityType) {
            case APPLICATION_COMPONENT_NODE:
                sql = COUNT_ADDS_BY_APPLICATION_COMPONENT_NODE_ENTITY_TYPE_BASED_ON_ACCOUNT_QUERY;
                break;
            case APPLICATION_COMPONENT:
                sql = COUNT_ADDS_BY_APPLICATION_COMPONENT_ENTITY_TYPE_BASED_ON_ACCOUNT_QUERY;
                break;
            case APPLICATION:
                sql = COUNT_ADDS_BY_APPLICATION_ENTITY_TYPE_BASED_ON_ACCOUNT_QUERY;
                break;
            case MOBILE_APPLICATION:
                sql = COUNT_ADDS_BY_MOBILE_APPLICATION_ENTITY_TYPE_BASED_ON_ACCOUNT_QUERY;
                break;
            default:
                throw new IllegalArgumentException("Entity type is not supported : " + entityType);
        }
        return sql;
    }
}
