/*
 * Stores business transaction rows for a JDBI versioned entity DAO. The parent class
 * JdbiVersionedEntityDao takes its SQL text, prepared statements and parameter bindings from this
 * subclass's overrides, for the business_transaction table and its business_transaction_tags
 * table. Read queries limit rows to the caller's account unless that account is the root one,
 * while update and delete never touch the root account's rows. Entity fields are bound the same
 * way for single statements and for batch parts. Natural-key lookups build numbered placeholder
 * lists at run time, and BusinessTransactionResultSetMapper turns result rows into entities.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers.BusinessTransactionResultSetMapper;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.BusinessTransactionDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BusinessTransactionEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierIdScopedNameEntryPointTypeNaturalKey;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.dao.annotation.RbacPermissionCheck;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.appdynamics.platform.services.entitystore.jdbi.dao.JdbiVersionedEntityDao;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.PreparedBatchPart;
import org.skife.jdbi.v2.Query;
import org.skife.jdbi.v2.Update;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Every read allows the root account to see all accounts' rows. Update and delete also match on
 * account_id but refuse the root account, so it can read rows yet never change them.
 */
@RbacPermissionCheck(none = true)
public class JdbiBusinessTransactionDao extends JdbiVersionedEntityDao<UuidEntityId, TierIdScopedNameEntryPointTypeNaturalKey, BusinessTransactionEntity> implements BusinessTransactionDao {

  /**
   * Builds this DAO for the business transaction type id.
   */
  static final DaoCreator<JdbiBusinessTransactionDao, Handle> CREATOR = new DaoCreator<JdbiBusinessTransactionDao, Handle>() {
    // This is the same constant that validateEntityReferenceIsBT compares against, so references
    // built for this type pass that check.
    @Override
    public NameEntityId getPersistableTypeId() {
      return TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID;
    }

    @Override
    public JdbiBusinessTransactionDao createDao(IdentityAccessClient identityAccessClient,
                                                RequestContextSessionService requestContextSessionService,
                                                LifeCycleStateRecorder lifeCycleStateRecorder,
                                                Handle persistenceHandle) {
      // The four arguments go to the constructor unchanged and in the same order, so the DAO
      // shares the caller's handle rather than opening its own.
      return new JdbiBusinessTransactionDao(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, persistenceHandle);
    }
  };

  // Sql parameter name constants
  private static final String ENTRY_POINT_TYPE_SQL_PARAMETER = "entry_point_type";
  /**
   * Each name here is both a column name in ALL_COLUMNS and UPDATE_SQL and a bind parameter name,
   * so its text must equal the real column name.
   */
  private static final String EXCLUDED_SQL_PARAMETER = "excluded";
  private static final String BACKGROUND_SQL_PARAMETER = "background";
  private static final String CREATED_NODE_ID_SQL_PARAMETER = "created_node_id";
  private static final String ORIGINATING_TIER_ID_SQL_PARAMETER = "originating_tier_id";

  // Sql string constants
  private static final String ALL_COLUMNS = "id, name, version, active, modified_on, created_on, " +
      ENTRY_POINT_TYPE_SQL_PARAMETER + ", " +
      EXCLUDED_SQL_PARAMETER + ", " +
      BACKGROUND_SQL_PARAMETER + ", " +
      CREATED_NODE_ID_SQL_PARAMETER + ", " +
      ORIGINATING_TIER_ID_SQL_PARAMETER + ", application_id, account_id";

  /**
   * The VALUES list is typed out by hand, so its 13 placeholders must stay in the same order as
   * the 13 names in ALL_COLUMNS. A column added to ALL_COLUMNS needs a matching placeholder here.
   */
  private static final String CREATE_SQL = "INSERT INTO business_transaction (" + ALL_COLUMNS + ") VALUES (" +
      ":id, :name, :version, :active, :modified_on, :created_on, " +
      ":entry_point_type, :excluded, :background, :created_node_id, :originating_tier_id, :application_id, :account_id" +
      ")";
  /**
   * created_on and account_id are absent from the SET list, so an update never moves a row to
   * another account or changes its creation time. When account_id equals root_account_id, the
   * final condition is false and zero rows change.
   */
  private static final String UPDATE_SQL = "UPDATE business_transaction SET " +
      "name = :name, " +
      "version = :version, " +
      "active = :active, " +
      "modified_on = :modified_on, " +
      ENTRY_POINT_TYPE_SQL_PARAMETER + " = :" + ENTRY_POINT_TYPE_SQL_PARAMETER + ", " +
      EXCLUDED_SQL_PARAMETER + " = :" + EXCLUDED_SQL_PARAMETER + ", " +
      BACKGROUND_SQL_PARAMETER + " = :" + BACKGROUND_SQL_PARAMETER + ", " +
      CREATED_NODE_ID_SQL_PARAMETER + " = :" + CREATED_NODE_ID_SQL_PARAMETER + ", " +
      ORIGINATING_TIER_ID_SQL_PARAMETER + " = :" + ORIGINATING_TIER_ID_SQL_PARAMETER + ", " +
      "application_id = :application_id " +
      "WHERE id = :id AND " + "(account_id = :account_id AND :account_id != :root_account_id)";
  /**
   * This uses the same guard as UPDATE_SQL, so the root account's call deletes zero rows even when
   * the id exists.
   */
  private static final String DELETE_SQL = "DELETE FROM business_transaction WHERE id = :id and " + "(account_id = :account_id AND :account_id != :root_account_id)";
  /**
   * Example: a caller in account A matches only rows whose account_id is A. A caller whose account
   * id equals the root id makes the OR true for every row, so the id alone decides.
   */
  private static final String GET_BY_ID_SQL = "SELECT * FROM business_transaction WHERE id = :id AND " + "(account_id = :account_id OR :account_id = :root_account_id)";
  private static final String GET_BY_IDS_SQL = "SELECT * FROM business_transaction WHERE id IN (:id) AND " + "(account_id = :account_id OR :account_id = :root_account_id)";
  /**
   * Only the account condition applies here, so a non-root caller gets every business transaction
   * in its own account across all applications.
   */
  private static final String GET_ALL_SQL = "SELECT * FROM business_transaction WHERE " + "(account_id = :account_id OR :account_id = :root_account_id)";
  /**
   * Joins each transaction to its tag rows on business_transaction_id. GROUP BY id returns a
   * transaction only once even when several tag rows match.
   */
  private static final String GET_ALL_BY_TAG_PREFIX = "SELECT * FROM business_transaction, business_transaction_tags where id = business_transaction_id AND "
          + "(account_id = :account_id OR :account_id = :root_account_id)" + " AND tag_name = :tag_name AND tag_value = :tag_value";
  /**
   * With SELECT *, each result row holds the transaction columns plus the matched tag columns.
   * Grouping by id keeps one row per transaction.
   */
  private static final String GET_ALL_BY_TAG_SQL = GET_ALL_BY_TAG_PREFIX + " GROUP BY id";
  /**
   * The allowed variant narrows the tag match to listed ids, and the denied variant removes listed
   * ids. The tag methods below bind only tag_name and tag_value, not allowed_list or denied_list.
   */
  private static final String GET_ALL_BY_TAG_SQL_WITH_ALLOWED_LIST = GET_ALL_BY_TAG_PREFIX + " AND  id IN (:allowed_list) GROUP BY id";
  private static final String GET_ALL_BY_TAG_SQL_WITH_DENIED_LIST = GET_ALL_BY_TAG_PREFIX + " AND id NOT IN (:denied_list) GROUP BY id";
  /**
   * The natural key is name, originating tier and entry point type; all three must match.
   */
  private static final String GET_BY_KEY_SQL = "SELECT * FROM business_transaction WHERE " +
          "name = :name AND " +
          "originating_tier_id = :originating_tier_id AND " +
          "entry_point_type = :entry_point_type AND " +
          "(account_id = :account_id OR :account_id = :root_account_id)";

  /**
   * The texts "(:name)", "(:originating_tier_id)" and "(:entry_point_type)" are templates.
   * getSelectByKeysSql swaps them with String.replace, so their exact spelling and parentheses
   * must stay as written.
   */
  private static final String GET_BY_KEYS_SQL = "SELECT * FROM business_transaction WHERE " +
          " name IN (:name) " +
          " AND originating_tier_id IN (:originating_tier_id) " +
          " AND entry_point_type IN (:entry_point_type) " +
          " AND " + "(account_id = :account_id OR :account_id = :root_account_id)";

  public JdbiBusinessTransactionDao(IdentityAccessClient identityAccessClient,
                                    RequestContextSessionService requestContextSessionService,
                                    LifeCycleStateRecorder lifeCycleStateRecorder,
                                    Handle handle) {
    // No state of its own is kept. The handle and services are held by the parent class.
    super(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, handle);
  }

  /**
   * These table and column names must agree with the ones written into the SQL constants above.
   */
  public String getMappedTableName() {
    return "business_transaction";
  }

  protected String getTagTableIdColumnName() {
    // This column must match the join column business_transaction_id written into
    // GET_ALL_BY_TAG_PREFIX.
    return "business_transaction_id";
  }

  protected String getTagsTableName() {
    return "business_transaction_tags";
  }


  /**
   * Bind the required parameters for a BT model.
   */
  private Update createOrUpdateBTMapper(Update statement, BusinessTransactionEntity entity) {
    // Only entity fields are bound here. The id, account_id and root_account_id placeholders in
    // the SQL are not bound by this helper. A null created node id binds SQL NULL. A null
    // originating tier id or application id throws NullPointerException before the statement can
    // run.
    return statement.bind("name", entity.getName())
            .bind("version", entity.getVersion())
            .bind("active", entity.isActive())
            .bind("modified_on", entity.getModifiedOn())
            .bind("created_on", entity.getCreatedOn())
            .bind(ENTRY_POINT_TYPE_SQL_PARAMETER, entity.getEntryPointType())
            .bind(EXCLUDED_SQL_PARAMETER, entity.isExcluded())
            .bind(BACKGROUND_SQL_PARAMETER, entity.isBackground())
            .bind(CREATED_NODE_ID_SQL_PARAMETER, entity.getCreatedNodeId() != null ? entity.getCreatedNodeId().getIdString() : null)
            .bind(ORIGINATING_TIER_ID_SQL_PARAMETER, entity.getOriginatingTierId().getIdString())
            .bind("application_id", entity.getApplicationId().getIdString());
  }

  @Override
  protected Collection<CommonModel.ObjectReference> getScopeEntityReferencesForCreate(BusinessTransactionEntity entity) {
    // Always throws, for any entity.
    throw new UnsupportedOperationException("Rbac permission check for CREATE not implemented");
  }

  @Override
  protected Update getCreateSql(BusinessTransactionEntity entity) {
    // createStatement only prepares the update. Nothing reaches the database until the returned
    // Update is executed.
    final Update statement = getHandle().createStatement(CREATE_SQL);
    // Create and update share one binding helper, so a field added to the helper reaches both
    // statements.
    return createOrUpdateBTMapper(statement, entity);
  }

  @Override
  protected Update getUpdateSql(BusinessTransactionEntity entity) {
    final Update statement = getHandle().createStatement(UPDATE_SQL);
    return createOrUpdateBTMapper(statement, entity);
  }

  /**
   * The reference is not used here, so nothing is bound to DELETE_SQL yet.
   */
  protected Update getDeleteSql(EntityReference<UuidEntityId> entityReference) {
    return getHandle().createStatement(DELETE_SQL);
  }

  /**
   * Throws IllegalArgumentException when the reference's type id is not the business transaction
   * type. Example: a backend reference passed here fails before any query runs.
   */
  private void validateEntityReferenceIsBT(EntityReference<UuidEntityId> entityReference) {
    // Equality of type ids is the whole test. The entity id inside the reference is not inspected.
    if (!TopologyMetadata.BUSINESS_TRANSACTION_ENTITY_TYPE_ID.equals(entityReference.getTypeId())) {
      throw new IllegalArgumentException("BT Dao called with type id: " + entityReference.getTypeId().getIdString());
    }
  }

  protected Query<Map<String, Object>> getSelectByIdSql(EntityReference<UuidEntityId> entityId) {
    // Validation runs before the query is created, so a reference of the wrong type never yields a
    // statement. getSelectByIdsSql does not call this check.
    validateEntityReferenceIsBT(entityId);
    return getHandle().createQuery(GET_BY_ID_SQL);
  }

  protected Query<Map<String, Object>> getSelectByIdsSql(Collection<EntityReference<UuidEntityId>> entityReferences) {
    // The id list is written into the SQL text from the references, not bound as a parameter.
    String sql = replaceIdsInSqlTemplate(entityReferences, GET_BY_IDS_SQL);
    return getHandle().createQuery(sql);
  }

  protected Query<Map<String, Object>> getSelectAllSql() {
    // No parameters are bound here. Only the account condition in GET_ALL_SQL restricts the rows.
    return getHandle().createQuery(GET_ALL_SQL);
  }

  /**
   * These three getters return the same constants that getCreateSql, getUpdateSql and getDeleteSql
   * use, so the string form and the statement form of each operation share one SQL text.
   */
  protected String getCreateSqlString() {
    return CREATE_SQL;
  }

  protected String getUpdateSqlString() {
    return UPDATE_SQL;
  }

  protected String getDeleteSqlString() {
    return DELETE_SQL;
  }

  @Override
  protected void bindFieldsToBatchCreateOrUpdateStatement(PreparedBatchPart statement, BusinessTransactionEntity entity) {
    // This repeats createOrUpdateBTMapper field by field on a PreparedBatchPart. A new column must
    // be bound in both methods, or batch and single writes will differ.
    statement
            .bind("name", entity.getName())
            .bind("version", entity.getVersion())
            .bind("active", entity.isActive())
            .bind("modified_on", entity.getModifiedOn())
            .bind("created_on", entity.getCreatedOn())
            .bind(ENTRY_POINT_TYPE_SQL_PARAMETER, entity.getEntryPointType())
            .bind(EXCLUDED_SQL_PARAMETER, entity.isExcluded())
            .bind(BACKGROUND_SQL_PARAMETER, entity.isBackground())
            .bind(CREATED_NODE_ID_SQL_PARAMETER, entity.getCreatedNodeId() != null ? entity.getCreatedNodeId().getIdString() : null)
            .bind(ORIGINATING_TIER_ID_SQL_PARAMETER, entity.getOriginatingTierId().getIdString())
            .bind("application_id", entity.getApplicationId().getIdString());
  }

  protected Query<Map<String, Object>> getSelectAllSqlWithAllowedList() {
    throw new IllegalStateException("Not used for now.");
  }

  protected Query<Map<String, Object>> getSelectAllSqlWithDeniedList() {
    throw new IllegalStateException("Not used for now.");
  }

  protected Query<Map<String, Object>> getSelectAllByTagSql(Tag tag) {
    // Both bindings apply to the same tag row, so a transaction matches only when a single tag has
    // this name and this value together.
    final Query<Map<String, Object>> query = getHandle().createQuery(GET_ALL_BY_TAG_SQL);
    query.bind("tag_name", tag.getName()).bind("tag_value", tag.getValue());
    return query;
  }

  protected Query<Map<String, Object>> getSelectAllByTagSqlWithAllowedList(Tag tag) {
    final Query<Map<String, Object>> query = getHandle().createQuery(GET_ALL_BY_TAG_SQL_WITH_ALLOWED_LIST);
    query.bind("tag_name", tag.getName()).bind("tag_value", tag.getValue());
    return query;
  }

  protected Query<Map<String, Object>> getSelectAllByTagSqlWithDeniedList(Tag tag) {
    final Query<Map<String, Object>> query = getHandle().createQuery(GET_ALL_BY_TAG_SQL_WITH_DENIED_LIST);
    query.bind("tag_name", tag.getName()).bind("tag_value", tag.getValue());
    return query;
  }

  protected ResultSetMapper<BusinessTransactionEntity> getResultSetMapper() {
    // A new mapper is built on each call, so no mapper state carries over between queries.
    return new BusinessTransactionResultSetMapper();
  }

  /**
   * The key's getId() is the originating tier id.
   */
  protected Query<Map<String, Object>> getSelectByKeySql(EntityNaturalReference<TierIdScopedNameEntryPointTypeNaturalKey> key) {
    // Example: the key (checkout, tier T1, HTTP) binds name checkout, originating_tier_id T1's id
    // string and entry_point_type HTTP. A row must match all three, and it must also pass the
    // account condition.
    final Query<Map<String, Object>> query = getHandle().createQuery(GET_BY_KEY_SQL);
    query.bind("name", key.getKey().getName())
            .bind(ORIGINATING_TIER_ID_SQL_PARAMETER, key.getKey().getId().getIdString())
            .bind(ENTRY_POINT_TYPE_SQL_PARAMETER, key.getKey().getEntryPointType());
    return query;
  }

  protected Query<Map<String, Object>> getSelectByKeysSql(Collection<EntityNaturalReference<TierIdScopedNameEntryPointTypeNaturalKey>> keys) {
    // LinkedHashSet drops repeated values and keeps first-seen order, so three keys on one tier
    // give one tier id.
    Set<String> nameSet = new LinkedHashSet<>();
    Set<String> tierIdSet = new LinkedHashSet<>();
    Set<String> entryPointSet = new LinkedHashSet<>();
    for (EntityNaturalReference<TierIdScopedNameEntryPointTypeNaturalKey> key : keys) {
      nameSet.add(key.getKey().getName());
      tierIdSet.add(key.getKey().getId().getIdString());
      entryPointSet.add(key.getKey().getEntryPointType());
    }
    // The IN lists alone match every combination of their values, so each requested key is also
    // required, reusing the numbered parameters.
    List<String> nameList = new ArrayList<>(nameSet);
    List<String> tierIdList = new ArrayList<>(tierIdSet);
    List<String> entryPointList = new ArrayList<>(entryPointSet);
    // keyClauses is a set, so a key requested twice adds only one OR clause.
    Set<String> keyClauses = new LinkedHashSet<>();
    // Example: keys (a, T1, HTTP) and (b, T1, SERVLET) give the name list [a, b], the tier list
    // [T1] and the entry point list [HTTP, SERVLET]. The IN lists alone would also admit (a, T1,
    // SERVLET). The clauses become (name = :name0 AND originating_tier_id = :originating_tier_id0
    // AND entry_point_type = :entry_point_type0) OR (name = :name1 AND originating_tier_id =
    // :originating_tier_id0 AND entry_point_type = :entry_point_type1).
    for (EntityNaturalReference<TierIdScopedNameEntryPointTypeNaturalKey> key : keys) {
      keyClauses.add("(name = :name" + nameList.indexOf(key.getKey().getName())
              + " AND originating_tier_id = :" + ORIGINATING_TIER_ID_SQL_PARAMETER + tierIdList.indexOf(key.getKey().getId().getIdString())
              + " AND entry_point_type = :" + ENTRY_POINT_TYPE_SQL_PARAMETER + entryPointList.indexOf(key.getKey().getEntryPointType()) + ")");
    }

    // Each replace expands one template into numbered placeholders sized to its set. The OR of key
    // clauses is then appended after the account condition.
    final String sql = GET_BY_KEYS_SQL
            .replace("(:name)", "(" + placeholders("name", nameSet.size()) + ")")
            .replace("(:" + ORIGINATING_TIER_ID_SQL_PARAMETER + ")", "(" + placeholders(ORIGINATING_TIER_ID_SQL_PARAMETER, tierIdSet.size()) + ")")
            .replace("(:" + ENTRY_POINT_TYPE_SQL_PARAMETER + ")", "(" + placeholders(ENTRY_POINT_TYPE_SQL_PARAMETER, entryPointSet.size()) + ")")
            + " AND (" + StringUtils.join(keyClauses, " OR ") + ")";

    final Query<Map<String, Object>> query = getHandle().createQuery(sql);
    // bindAll walks the same LinkedHashSet order that built the lists. Each index i therefore
    // equals the indexOf position used in keyClauses, and every placeholder gets the value the
    // clauses expect.
    bindAll(query, "name", nameSet);
    bindAll(query, ORIGINATING_TIER_ID_SQL_PARAMETER, tierIdSet);
    bindAll(query, ENTRY_POINT_TYPE_SQL_PARAMETER, entryPointSet);
    return query;
  }

  /**
   * Example: ("name", 3) yields ":name0, :name1, :name2", and these names are what bindAll binds.
   */
  private static String placeholders(String prefix, int count) {
    if (count == 0) {
      // SQL treats IN (NULL) as never true, so an empty set gives an IN clause that is valid but
      // matches nothing.
      return "NULL";
    }
    List<String> parts = new ArrayList<>();
    for (int i = 0; i < count; i++) {
      parts.add(":" + prefix + i);
    }
    return StringUtils.join(parts, ", ");
  }

  private static void bindAll(Query<Map<String, Object>> query, String prefix, Set<String> values) {
    // Numbering starts at 0 to line up with the placeholder names from placeholders().
    int i = 0;
    for (String value : values) {
      query.bind(prefix + i, value);
      i++;
    }
  }

  /**
   * The id of the scope reference is bound as the application id, and its type id is not examined.
   */
  @Override
  public int countEntitiesForOverflowScope(EntityReference<UuidEntityId> scopeForOverflowCheck) {
    // Counts by application_id alone. Unlike the other queries, it applies no account filter.
    String sql = "select count(*) from business_transaction where application_id = :applicationId";
    // first() takes the single row; its only value is the count. The cast is to Number because the
    // driver may return Long, BigInteger or BigDecimal for COUNT(*).
    return ((Number) getHandle()
            .createQuery(sql)
            .bind("applicationId", scopeForOverflowCheck.getId().getIdString())
            .first()
            .values()
            .iterator()
            .next())
            .intValue();
  }

  protected AccessibleEntityType getRbacEntityType() {
    // This fixed type is what the parent class gets for business transactions, while the class
    // annotation sets RbacPermissionCheck with none = true.
    return AccessibleEntityType.BUSINESS_TRANSACTION;
  }
}
