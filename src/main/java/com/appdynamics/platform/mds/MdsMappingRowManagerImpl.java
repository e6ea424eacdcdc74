/*
 * Keeps the mapping between controller entities (entity type plus numeric id) and MDS GUID
 * strings, stored in the mds_controller_entity_id_mapping table. Two caches sit in front of it,
 * one for each lookup direction. Single lookups go through a cache, and each cache's registered
 * value loader calls one of the batch database methods here. Bulk reads by type go straight to
 * SQL. Inserts and deletes run their SQL first and then update or invalidate both caches in a
 * finally block, so the cache work happens even when the statement fails. The class also maps MDS
 * entity type names to controller EntityType values, and diagnostic data types to MDS type names.
 */
package com.appdynamics.platform.mds;

import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.cache.MemoryEfficientEntityDefinition;
import com.appdynamics.platform.persistence.IPersistenceManager;
import com.appdynamics.platform.services.cache.RedisStoreBackedCache;
import com.appdynamics.platform.services.cache.StoreBackedCache;
import com.appdynamics.platform.services.cache.ValueLoader;
import com.google.common.base.Joiner;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;

import edu.emory.mathcs.backport.java.util.Collections;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Guice singleton, so both caches below are shared by every caller that gets this instance through
 * injection.
 */
@Singleton
public class MdsMappingRowManagerImpl implements MdsMappingRowManager {
  private static final Logger log = LoggerFactory.getLogger(MdsMappingRowManagerImpl.class);

  /**
   * Upper bound on the number of GUIDs bound into one IN list. Larger sets are split into several
   * queries.
   */
  private static final int RETRIEVE_IDS_BATCH_SIZE = 1000;

  // Used to retrieve the MDS GUID for a given controller entity
  private static final String GET_MDS_GUID =
      "select mds_entity_id from mds_controller_entity_id_mapping where controller_entity_id = ?"
          + " and entity_type = ?";

  // Used to retrieve all mapping rows for a given type
  private static final String GET_FOR_ENTITY_TYPE =
      "select mds_entity_id, entity_type, controller_entity_id,"
          + " account_id, create_time, last_update_time"
          + " from mds_controller_entity_id_mapping where entity_type = ?";

  /**
   * Ends with "IN ", so the caller must append a parenthesised list of "?" placeholders sized to
   * the batch before preparing it.
   */
  private static final String GET_LONG_IDS_PREFIX =
      "SELECT mds_entity_id, controller_entity_id, entity_type FROM "
          + "mds_controller_entity_id_mapping WHERE mds_entity_id IN ";

  // Used to create a new mapping. Note the "ignore" which skips the insert if the row already
  // exists
  private static final String INSERT_MDS_GUID =
      "insert ignore into mds_controller_entity_id_mapping "
          + "(controller_entity_id, entity_type, account_id, mds_entity_id, create_time) "
          + "values (?, ?, ?, ?, ?)";

  // Used to set the update time for a mapping for a given controller ID
  private static final String SET_LAST_UPDATE_TIME =
      "update mds_controller_entity_id_mapping set last_update_time = ? "
          + "where controller_entity_id = ? and entity_type = ? and account_id = ?";

  // Used to remove a mapping by the legacy id
  private static final String DELETE_MDS_GUID_BY_LEGACY_ID =
      "delete from mds_controller_entity_id_mapping "
          + "where controller_entity_id = ? and entity_type = ?";

  // Used to remove a mapping by the mds guid
  private static final String DELETE_BY_MDS_GUID =
      "delete from mds_controller_entity_id_mapping where mds_entity_id = ?";

  /**
   * Source of every JDBC connection used here. getDataSource is called afresh for each operation.
   */
  private IPersistenceManager persistenceManager;

  // Cache expiration of 10 minutes
  private static final int CACHE_EXPIRATION_IN_SECS = 600;
  /**
   * Passed to both caches as their maximum capacity. The same value applies to each cache
   * separately.
   */
  private static final int CACHE_CAPACITY = 10_000;

  /**
   * Builds placeholder lists such as "?,?,?" for the IN clause.
   */
  private static final Joiner COMMA_JOINER = Joiner.on(",");

  /**
   * Forward cache from controller entity definition to GUID. Its loader is MdsGuidValueLoader, so
   * loading goes through getMdsGuidsForEntitiesFromDB.
   */
  private final StoreBackedCache<IEntityDefinition, String> legacyId2MdsGuidMappingCache =
      RedisStoreBackedCache.Builder.<IEntityDefinition, String>newInstance("Controller2MDSGuids")
          .localCacheWriteTtlInSeconds(CACHE_EXPIRATION_IN_SECS)
          .valueLoader(new MdsGuidValueLoader())
          .maximumCapacity(CACHE_CAPACITY)
          .build();
  /**
   * Reverse cache from GUID to controller entity definition. It is backed by LegacyValueLoader and
   * getControllerEntityDefinitionsForMdsGuidsFromDB.
   */
  private final StoreBackedCache<String, IEntityDefinition> mdsGuid2LegacyMappingIdCache =
      RedisStoreBackedCache.Builder.<String, IEntityDefinition>newInstance("MDSGuid2ControllerIds")
          .localCacheWriteTtlInSeconds(CACHE_EXPIRATION_IN_SECS)
          .valueLoader(new LegacyValueLoader())
          .maximumCapacity(CACHE_CAPACITY)
          .build();

  /**
   * Injected after construction by field injection. createEntityDefinition checks it for null and
   * falls back to a fresh instance when it is absent.
   */
  @Inject private IMetadataCache metadataCache;

  /**
   * Only the persistence manager comes through the constructor, and the caches are built at field
   * initialisation. Neither depends on metadataCache.
   */
  @Inject
  public MdsMappingRowManagerImpl(IPersistenceManager persistenceManager) {
    this.persistenceManager = persistenceManager;
  }

  private DataSource getDataSource() {
    return persistenceManager.getDataSource();
  }

  /**
   * Adapter that lets the forward cache load missing keys in one batch. The returned map may hold
   * null values for entities that have no row.
   */
  private class MdsGuidValueLoader implements ValueLoader<IEntityDefinition, String> {
    @Override
    public Map<IEntityDefinition, String> load(final Set<IEntityDefinition> keys) {
      return MdsMappingRowManagerImpl.this.getMdsGuidsForEntitiesFromDB(keys);
    }
  }

  /**
   * Adapter for the reverse cache. GUIDs with no row are simply absent from the returned map.
   */
  private class LegacyValueLoader implements ValueLoader<String, IEntityDefinition> {
    @Override
    public Map<String, IEntityDefinition> load(final Set<String> keys) {
      return MdsMappingRowManagerImpl.this.getControllerEntityDefinitionsForMdsGuidsFromDB(keys);
    }
  }

  /**
   * Interns the key through the metadata cache when one is injected, so equal definitions can
   * share one instance. Otherwise it builds a new one.
   */
  private MemoryEfficientEntityDefinition createEntityDefinition(
      EntityType entityType, long entityId) {
    return metadataCache != null
        ? metadataCache.internEntityDefinition(entityType, entityId)
        : new MemoryEfficientEntityDefinition(entityType, entityId);
  }

  @Override
  public String getMdsGuidForEntity(EntityType entityType, long entityId) {
    MemoryEfficientEntityDefinition cacheKey = createEntityDefinition(entityType, entityId);
    return legacyId2MdsGuidMappingCache.get(cacheKey);
  }

  /**
   * Runs one query for each definition on a single prepared statement, rebinding both parameters
   * each time. For example, three definitions means three executions. A definition with no row is
   * put with a null value rather than left out. If a SQLException occurs, it is logged and the map
   * is returned holding only the entries gathered before the failure.
   */
  @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
  public Map<IEntityDefinition, String> getMdsGuidsForEntitiesFromDB(
      final Set<IEntityDefinition> entityDefinitions) {
    final Map<IEntityDefinition, String> ret = new HashMap<>(entityDefinitions.size());
    try (Connection connection = this.getDataSource().getConnection();
        PreparedStatement statement = connection.prepareStatement(GET_MDS_GUID)) {
      for (IEntityDefinition entityDefinition : entityDefinitions) {
        statement.setLong(1, entityDefinition.getEntityId());
        // Binds the type with toString(), while the write and delete methods bind name(). Both
        // must yield the same stored text for the lookup to find those rows.
        statement.setString(2, entityDefinition.getEntityType().toString());
        try (ResultSet resultSet = statement.executeQuery()) {
          // Only the first matching row is used.
          if (resultSet.next()) {
            String guid = resultSet.getString(1);
            ret.put(entityDefinition, guid);
          } else {
            ret.put(entityDefinition, null);
          }
        }
      }
    } catch (SQLException se) {
      log.warn("ID000351 Failed to batch retrieve mds GUIDs by controller IDs.", se);
    }
    return ret;
  }

  @Override
  public Optional<EntityType> getControllerEntityTypeForMdsEntityType(String mdsEntityType) {
    if (mdsEntityType.endsWith("BusinessTransactionEntity")) {
      return Optional.of(EntityType.BUSINESS_TRANSACTION);
    }
    if (mdsEntityType.endsWith("AccountEntity")) {
      return Optional.of(EntityType.ACCOUNT);
    }
    if (mdsEntityType.endsWith("ApplicationEntity")) {
      return Optional.of(EntityType.APPLICATION);
    }
    if (mdsEntityType.endsWith("ApplicationComponentEntity")) {
      return Optional.of(EntityType.APPLICATION_COMPONENT);
    }
    if (mdsEntityType.endsWith("TierEntity")) {
      return Optional.of(EntityType.APPLICATION_COMPONENT);
    }
    // Any name ending in "ApplicationComponentNodeEntity" also ends in "NodeEntity", and both
    // branches return APPLICATION_COMPONENT_NODE, so their order does not change the result.
    if (mdsEntityType.endsWith("ApplicationComponentNodeEntity")) {
      return Optional.of(EntityType.APPLICATION_COMPONENT_NODE);
    }
    if (mdsEntityType.endsWith("NodeEntity")) {
      return Optional.of(EntityType.APPLICATION_COMPONENT_NODE);
    }
    if (mdsEntityType.endsWith("BackendEntity")) {
      return Optional.of(EntityType.BACKEND);
    }
    if (mdsEntityType.endsWith("ThreadEntity")) {
      return Optional.of(EntityType.THREAD_TASK);
    }
    if (mdsEntityType.endsWith("MachineEntity")) {
      return Optional.of(EntityType.MACHINE_INSTANCE);
    }
    if (mdsEntityType.endsWith("ErrorEntity")) {
      return Optional.of(EntityType.ERROR);
    }
    if (mdsEntityType.endsWith("MemoryEntity")) {
      return Optional.of(EntityType.MEMORY);
    }
    if (mdsEntityType.endsWith("CollectionsEntity")) {
      return Optional.of(EntityType.COLLECTIONS);
    }
    if (mdsEntityType.endsWith("ServiceEndpointEntity")) {
      return Optional.of(EntityType.SERVICE_END_POINT);
    }
    if (mdsEntityType.endsWith("StackTraceEntity")) {
      return Optional.of(EntityType.STACK_TRACE);
    }
    if (mdsEntityType.endsWith("TrackedObjectEntity")) {
      return Optional.of(EntityType.TRACKED_OBJECT);
    }
    return Optional.empty();
  }

  @Override
  public Optional<String> getMdsEntityTypeForADDType(ApplicationDiagnosticDataType type) {
    // A null type throws NullPointerException at the switch. Constants without a case fall out of
    // the switch to the empty result.
    switch (type) {
      case ERROR:
        return Optional.of("com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ErrorEntity");
      case MEMORY:
        return Optional.of("com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MemoryEntity");
      case COLLECTIONS:
        return Optional.of("com.appdynamics.modules.apm.topology.impl.persistenceapi.model.CollectionsEntity");
      case SERVICE_ENDPOINT:
        return Optional.of("com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ServiceEndpointEntity");
      case STACK_TRACE:
        return Optional.of("com.appdynamics.modules.apm.topology.impl.persistenceapi.model.StackTraceEntity");
      case TRACKED_OBJECT:
        return Optional.of("com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TrackedObjectEntity");
      case THREAD_TASK:
        return Optional.of("com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ThreadEntity");
    }
    return Optional.empty();
  }

  /**
   * Deletes by controller id and type, then drops the mapping from both caches in the finally
   * block. The cache work runs even when the delete throws, and a SQLException is rethrown
   * unchecked.
   */
  @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
  public void deleteMdsGuid(EntityType entityType, long entityId) {
    try (Connection connection = this.getDataSource().getConnection()) {
      try (PreparedStatement statement = connection.prepareStatement(DELETE_MDS_GUID_BY_LEGACY_ID)) {
        statement.setLong(1, entityId);
        statement.setString(2, entityType.name());
        statement.executeUpdate();
      }
    } catch (SQLException ex) {
      throw new RuntimeException(ex);
    } finally {
      // remove from the cache
      MemoryEfficientEntityDefinition mappingCacheKey =
          new MemoryEfficientEntityDefinition(entityType, entityId);
      // The GUID is read before the invalidate because it is the only way to find the
      // reverse-cache key to drop as well.
      String mdsGuid = legacyId2MdsGuidMappingCache.getIfPresent(mappingCacheKey);
      legacyId2MdsGuidMappingCache.invalidate(mappingCacheKey);
      if (mdsGuid != null) {
        mdsGuid2LegacyMappingIdCache.invalidate(mdsGuid);
      }
    }
  }

  /**
   * Only the GUID is known here, so the forward-cache key cannot be named. The forward cache is
   * nuked and only the reverse entry is invalidated by key. Both steps run even if the delete
   * fails.
   */
  @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
  public void deleteMdsGuid(String guid) {
    try (Connection connection = this.getDataSource().getConnection()) {
      try (PreparedStatement statement = connection.prepareStatement(DELETE_BY_MDS_GUID)) {
        statement.setString(1, guid);
        statement.executeUpdate();
      }
    } catch (SQLException ex) {
      throw new RuntimeException(ex);
    } finally {
      // remove from the cache
      legacyId2MdsGuidMappingCache.nuke();
      mdsGuid2LegacyMappingIdCache.invalidate(guid);
    }
  }

  /**
   * Inserts with "insert ignore", so an existing row for the same key leaves the table unchanged
   * and reports zero affected rows.
   */
  @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
  public void setMdsGuidForEntity(
      EntityType entityType, long entityId, String mdsAccountId, String guid, Date createTime) {
    boolean inserted = false;
    try (Connection connection = this.getDataSource().getConnection()) {
      try (PreparedStatement statement = connection.prepareStatement(INSERT_MDS_GUID)) {
        statement.setLong(1, entityId);
        statement.setString(2, entityType.name());
        statement.setString(3, mdsAccountId);
        statement.setString(4, guid);
        // A null createTime throws NullPointerException here, before execution. The finally block
        // still runs with inserted false.
        statement.setTimestamp(5, new Timestamp(createTime.getTime()));
        // When one or more rows are affected, inserted becomes true and the new pair is written
        // into both caches. Otherwise, whether the row already existed or the statement threw,
        // both keys are invalidated so the next read reloads the stored value.
        inserted = statement.executeUpdate() > 0;
      }
    } catch (SQLException ex) {
      throw new RuntimeException(ex);
    } finally {
      MemoryEfficientEntityDefinition mappingCacheKey =
          createEntityDefinition(entityType, entityId);
      if (inserted) {
        legacyId2MdsGuidMappingCache.put(mappingCacheKey, guid);
        mdsGuid2LegacyMappingIdCache.put(guid, mappingCacheKey);
      } else {
        legacyId2MdsGuidMappingCache.invalidate(mappingCacheKey);
        mdsGuid2LegacyMappingIdCache.invalidate(guid);
      }
    }
  }

  /**
   * Sets last_update_time on the row matching the controller id, type and account. If no row
   * matches, nothing changes and no error is raised. Neither cache is touched, because the caches
   * hold only ids.
   */
  @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
  public void setUpdateTimeForEntity(
      EntityType entityType, long entityId, String mdsAccountId, Date updateTime) {
    try (Connection connection = this.getDataSource().getConnection()) {
      try (PreparedStatement statement = connection.prepareStatement(SET_LAST_UPDATE_TIME)) {
        statement.setTimestamp(1, new Timestamp(updateTime.getTime()));
        statement.setLong(2, entityId);
        statement.setString(3, entityType.name());
        statement.setString(4, mdsAccountId);
        statement.executeUpdate();
      }
    } catch (SQLException ex) {
      throw new RuntimeException(ex);
    }
  }

  /**
   * Reads every mapping row of one type straight from the database, bypassing the caches. The map
   * is keyed by controller id, so two rows with the same id (for example, different accounts)
   * leave only the last one read.
   */
  @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
  public Map<Long, MappingRow> loadRowsForEntityType(EntityType type) {
    try (Connection connection = this.getDataSource().getConnection()) {
      try (PreparedStatement statement = connection.prepareStatement(GET_FOR_ENTITY_TYPE)) {
        statement.setString(1, type.name());
        try (ResultSet resultSet = statement.executeQuery()) {
          Map<Long, MappingRow> result = new HashMap<Long, MappingRow>();
          while (resultSet.next()) {
            String mdsGuid = resultSet.getString(1);
            // EntityType.valueOf throws IllegalArgumentException if the stored text is not a
            // constant name, and this aborts the whole load.
            EntityType entityType = EntityType.valueOf(resultSet.getString(2));
            long entityId = resultSet.getLong(3);
            String accountKey = resultSet.getString(4);
            Date createTime = resultSet.getTimestamp(5);
            Timestamp lastUpdateTimestamp = resultSet.getTimestamp(6);
            // A null last-update column stays null. A non-null value is copied into a plain Date.
            Date lastUpdateTime =
                lastUpdateTimestamp == null ? null : new Date(lastUpdateTimestamp.getTime());

            MappingRow mappingRow =
                new MappingRow(
                    mdsGuid, entityType, entityId, accountKey, createTime, lastUpdateTime);
            result.put(entityId, mappingRow);
          }
          return result;
        }
      }
    } catch (SQLException ex) {
      throw new RuntimeException(ex);
    }
  }

  @Override
  @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
  public Map<Long, String> getMdsIdsForLegacyIdsOfType(EntityType type, Long[] legacyIds) {
    // Loads all rows of the type, then keeps those whose controller id was asked for. For example,
    // asking for {5, 7} when rows exist for 5 and 9 gives {5: guid of 5}. Ids without a row are
    // left out of the result rather than mapped to null.
    Set<Long> legacyIdsQueried = new HashSet<>(Arrays.asList(legacyIds));
    Map<Long, MappingRow> mappingRowMap = loadRowsForEntityType(type);
    Map<Long, String> legacyIdToMdsIdMap = new HashMap<>();
    for (Map.Entry<Long, MdsMappingRowManager.MappingRow> entry : mappingRowMap.entrySet()) {
      Long legacyId = entry.getKey();
      if (legacyIdsQueried.contains(legacyId)) {
        String mdsId = entry.getValue().getMdsGuid();
        legacyIdToMdsIdMap.put(legacyId, mdsId);
      }
    }
    return legacyIdToMdsIdMap;
  }

  @Override
  public Long getControllerIdByMdsGuid(String mdsGuid) {
    Optional<IEntityDefinition> entityDefinition = this.getControllerEntityDefinitionByMdsGuid(mdsGuid);
    return entityDefinition.isPresent() ? entityDefinition.get().getEntityId() : null;
  }

  @Override
  public Optional<IEntityDefinition> getControllerEntityDefinitionByMdsGuid(String mdsGuid) {
    IEntityDefinition result = mdsGuid2LegacyMappingIdCache.get(mdsGuid);
    return Optional.ofNullable(result);
  }

  /**
   * Queries in slices of RETRIEVE_IDS_BATCH_SIZE over one connection. For example, 2500 GUIDs run
   * as slices [0,1000), [1000,2000) and [2000,2500), with 1000, 1000 and 500 placeholders. An
   * empty set runs no query and returns an empty map. Unlike the forward loader, a SQLException is
   * rethrown unchecked rather than logged.
   */
  @TransactionAttribute(value = TransactionAttributeType.REQUIRED)
  public Map<String, IEntityDefinition> getControllerEntityDefinitionsForMdsGuidsFromDB(
      final Set<String> mdsGuids) {
    Map<String, IEntityDefinition> result;
    final List<String> mdsGuidList = new ArrayList<>(mdsGuids);
    try (Connection connection = this.getDataSource().getConnection()) {
      result = new HashMap<>();
      for (int i = 0; i < mdsGuidList.size(); i += RETRIEVE_IDS_BATCH_SIZE) {
        // Fetch IDs RETRIEVE_IDS_BATCH_SIZE at a time
        List<String> batchIdsToRetrieve =
            mdsGuidList.subList(i, Math.min(mdsGuidList.size(), i + RETRIEVE_IDS_BATCH_SIZE));
        // Create a string of commas separated "?"
        String bindPlaceHolders = COMMA_JOINER.join(Collections.nCopies(batchIdsToRetrieve.size(), "?"));
        // The SQL text changes with the slice size, so a new statement is prepared for each slice.
        String sql = GET_LONG_IDS_PREFIX + " (" + bindPlaceHolders + ")";
        // create a statement
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
          // initialize the index of the question mark place holders
          int index = 1;
          // set the ids in the statement
          for (String id : batchIdsToRetrieve) {
            // JDBC parameter indexes start at 1, which is why the index starts there and advances
            // once per bound GUID.
            statement.setString(index, id);
            ++index;
          }
          // execute query
          try (ResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
              String mdsGuid = resultSet.getString(1);
              long entityId = resultSet.getLong(2);
              EntityType entityType = EntityType.valueOf(resultSet.getString(3));
              // A new definition is built here instead of going through createEntityDefinition, so
              // these values are not interned.
              IEntityDefinition entityDefinition = new MemoryEfficientEntityDefinition(entityType, entityId);
              result.put(mdsGuid, entityDefinition);
            }
          }
        }
      }
      // GUIDs that match no row are absent from the map.
      return result;
    } catch (SQLException se) {
      throw new RuntimeException("ID000351 Failed to batch retrieve controller IDs by mds GUIDs.", se);
    }
  }
}
