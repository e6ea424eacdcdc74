/*
 * Persists thread entities in the thread table through JDBI v2, giving the base entity DAO its SQL
 * statements, parameter bindings, row mapper and the thread_tags table for tag lookups. Each
 * select, update and delete statement is scoped by account. Reads match the caller's own rows, or
 * every row when the caller's account equals the root account. Update and delete match only the
 * caller's own rows and match nothing for the root account. Natural keys pair a tier id with a
 * thread name, and the batch key lookup rewrites its IN lists into numbered placeholders, then
 * binds them in the same order.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers.ThreadResultSetMapper;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.ThreadDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ThreadEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierIdScopedNameNaturalKey;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.dao.annotation.RbacPermissionCheck;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.appdynamics.platform.services.entitystore.jdbi.dao.JdbiEntityDao;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.PreparedBatchPart;
import org.skife.jdbi.v2.Query;
import org.skife.jdbi.v2.Update;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

@RbacPermissionCheck(none = true)
public class JdbiThreadDao extends JdbiEntityDao<UuidEntityId, TierIdScopedNameNaturalKey, ThreadEntity> implements ThreadDao {
  // Dao Creator factory
  static final DaoCreator<JdbiThreadDao, Handle> CREATOR = new DaoCreator<JdbiThreadDao, Handle>() {
    @Override
    public NameEntityId getPersistableTypeId() {
      return TopologyMetadata.THREAD_ENTITY_TYPE_ID;
    }

    // Each call builds a new DAO over the supplied handle; nothing is cached between calls.
    @Override
    public JdbiThreadDao createDao(final IdentityAccessClient identityAccessClient, final RequestContextSessionService requestContextSessionService,
                                   final LifeCycleStateRecorder lifeCycleStateRecorder, final Handle persistenceHandle) {
      return new JdbiThreadDao(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, persistenceHandle);
    }
  };
  /**
   * Serves both as the tier_id placeholder in the SQL templates and as the text searched for in
   * getSelectByKeysSql, so the templates and the replace calls must keep using this constant.
   */
  private static final String TIER_ID_SQL_PARAMETER = "tier_id";

  public JdbiThreadDao(IdentityAccessClient identityAccessClient, RequestContextSessionService requestContextSessionService, LifeCycleStateRecorder lifeCycleStateRecorder, Handle handle) {
    super(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, handle);
  }

  @Override
  public String getMappedTableName() {
    return "thread";
  }

  @Override
  protected String getTagTableIdColumnName() {
    return "thread_id";
  }

  /**
   * Every SELECT and INSERT below names these columns in this order.
   */
  private static String ALL_COLUMNS = "id, name, active, version, tier_id, account_id";

  // Value placeholders follow the column order of ALL_COLUMNS
  private static final String CREATE_SQL = "INSERT INTO thread (" + ALL_COLUMNS + ") VALUES (:" + "id" +
      ",  :" + "name" + ",  :" + "active" + ",  :" + "version" + ",  :" + TIER_ID_SQL_PARAMETER +
      ",  :" + "account_id" + ")";
  private static final String BATCH_CREATE_SQL = "INSERT INTO thread (" + ALL_COLUMNS + ") VALUES :" + "values";

  /**
   * Sets only name, version and tier_id, so active and account_id keep their stored values. The
   * row must belong to the caller, and the caller must not be the root account: when :account_id
   * equals :root_account_id the WHERE clause is false and no row changes.
   */
  private static final String UPDATE_SQL = "UPDATE thread SET name = :name, version = :version, tier_id = :tier_id" + " WHERE " + " id = " + ":id" + " AND (account_id = :account_id AND :account_id != :root_account_id)";
  /**
   * Reads use OR instead of AND, so a caller whose account equals the root account matches rows of
   * any account.
   */
  private static final String GET_BY_ID_SQL = "SELECT " + ALL_COLUMNS +" FROM thread WHERE id = :" + "id" + " AND " + "(account_id = :account_id OR :account_id = :root_account_id)";
  private static final String GET_BY_IDS_SQL = "SELECT " + ALL_COLUMNS + " FROM thread WHERE id IN (:" + "id" + ") AND " + "(account_id = :account_id OR :account_id = :root_account_id)";
  /**
   * Follows the same account rule as UPDATE_SQL, so a root-account caller deletes nothing.
   */
  private static final String DELETE_SQL = "DELETE FROM thread WHERE id = :id AND (account_id = :account_id AND :account_id != :root_account_id)";
  private static final String DELETE_BY_IDS_SQL =  "DELETE FROM thread WHERE id IN (:id) AND (account_id = :account_id AND :account_id != :root_account_id)";
  private static final String GET_ALL_SQL =  "SELECT " + ALL_COLUMNS + " FROM thread WHERE " + "(account_id = :account_id OR :account_id = :root_account_id)";
  private static final String GET_ALL_BY_TAG_PREFIX = "SELECT " + ALL_COLUMNS + " FROM thread, thread_tags where id = thread_id AND " + "(account_id = :account_id OR :account_id = :root_account_id)" +
      " AND tag_name = :" + "tag_name" + " AND tag_value = :" + "tag_value";
  /**
   * Joins each thread to its tag rows on id = thread_id; GROUP BY id leaves one row per thread
   * when several tag rows match.
   */
  private static final String GET_ALL_BY_TAG_SQL = GET_ALL_BY_TAG_PREFIX + " GROUP BY id";
  /**
   * The :allowed_list and :denied_list parameters are not bound by the methods below that build
   * these two queries.
   */
  private static final String GET_ALL_BY_TAG_SQL_WITH_ALLOWED_LIST = GET_ALL_BY_TAG_PREFIX + " AND " + " id IN (:allowed_list)" + " GROUP BY id";
  private static final String GET_ALL_BY_TAG_SQL_WITH_DENIED_LIST = GET_ALL_BY_TAG_PREFIX + " AND " + "id NOT IN (:denied_list)" + " GROUP BY id";
  private static final String GET_BY_KEY_SQL = "SELECT " + ALL_COLUMNS + " FROM thread WHERE " + " tier_id = :" + TIER_ID_SQL_PARAMETER + " AND " + "name" + " = :" + "name" + " AND " + "(account_id = :account_id OR :account_id = :root_account_id)";
  /**
   * Matches rows whose tier is in the tier list and whose name is in the name list;
   * getSelectByKeysSql swaps both single-parameter lists for numbered placeholders and appends a
   * further condition.
   */
  private static final String GET_BY_KEYS_SQL = "SELECT " + ALL_COLUMNS + " FROM thread WHERE " + " tier_id" + " IN " + "(:" + TIER_ID_SQL_PARAMETER + ")" + " AND " + "name" + " IN " + "(:" + "name" + ")" + " AND " + "(account_id = :account_id OR :account_id = :root_account_id)";

  @Override
  protected String getTagsTableName() {
    return "thread_tags";
  }

  /**
   * Binds only the entity's own columns; the id, account_id and root_account_id parameters are not
   * bound here. getTierId() must be non-null, since its id string is read.
   */
  private Update createOrUpdateBackendMapper(Update statement, ThreadEntity entity) {
    //Bind entity fields to the statement
    statement.bind("name", entity.getName())
        .bind("version", entity.getVersion())
        .bind("active", entity.isActive())
        .bind(TIER_ID_SQL_PARAMETER, entity.getTierId().getIdString());
    return statement;
  }

  @Override
  protected Update getCreateSql(ThreadEntity entity) {
    return createOrUpdateBackendMapper(this.getHandle().createStatement(CREATE_SQL), entity);
  }

  @Override
  protected Update getUpdateSql(ThreadEntity entity) {
    // Shares the binding helper with create, so the two statements stay in step on name, version
    // and tier_id.
    return createOrUpdateBackendMapper(this.getHandle().createStatement(UPDATE_SQL), entity);
  }

  @Override
  protected Update getDeleteSql(EntityReference<UuidEntityId> entityId) {
    // Returns the statement with nothing bound; entityId is not read here.
    return this.getHandle().createStatement(DELETE_SQL);
  }

  @Override
  protected Query<Map<String, Object>> getSelectByIdSql(EntityReference<UuidEntityId> entityId) {
    return this.getHandle().createQuery(GET_BY_ID_SQL);
  }

  @Override
  protected Query<Map<String, Object>> getSelectByIdsSql(Collection<EntityReference<UuidEntityId>> entityReferences) {
    // The IN (:id) template and the references go to the inherited helper, which produces the SQL
    // text actually run.
    String sql = replaceIdsInSqlTemplate(entityReferences, GET_BY_IDS_SQL);
    return this.getHandle().createQuery(sql);
  }

  @Override
  protected Query<Map<String, Object>> getSelectAllSql() {
    return this.getHandle().createQuery(GET_ALL_SQL);
  }

  @Override
  protected String getCreateSqlString() {
    return CREATE_SQL;
  }

  @Override
  protected String getUpdateSqlString() {
    return UPDATE_SQL;
  }

  @Override
  protected String getDeleteSqlString() {
    return DELETE_SQL;
  }

  /**
   * Binds the same four fields as createOrUpdateBackendMapper, so a column change must be made in
   * both places.
   */
  @Override
  protected void bindFieldsToBatchCreateOrUpdateStatement(PreparedBatchPart statement, ThreadEntity entity) {
    //Bind entity fields to the statement
    statement.bind("name", entity.getName())
        .bind("version", entity.getVersion())
        .bind("active", entity.isActive())
        .bind(TIER_ID_SQL_PARAMETER, entity.getTierId().getIdString());
  }

  @Override
  protected Query<Map<String,Object>> getSelectAllSqlWithAllowedList() {
    throw new IllegalStateException("Not used for now.");
  }

  @Override
  protected Query<Map<String,Object>> getSelectAllSqlWithDeniedList() {
    throw new IllegalStateException("Not used for now.");
  }

  @Override
  protected Query<Map<String, Object>> getSelectAllByTagSql(Tag tag) {
    // Binds only the tag name and value; the account parameters are not bound here.
    return this.getHandle().createQuery(GET_ALL_BY_TAG_SQL).bind("tag_name", tag.getName()).bind("tag_value", tag.getValue());
  }

  @Override
  protected Query<Map<String, Object>> getSelectAllByTagSqlWithAllowedList(Tag tag) {
    return this.getHandle().createQuery(GET_ALL_BY_TAG_SQL_WITH_ALLOWED_LIST).bind("tag_name", tag.getName()).bind("tag_value", tag.getValue());
  }

  @Override
  protected Query<Map<String, Object>> getSelectAllByTagSqlWithDeniedList(Tag tag) {
    return this.getHandle().createQuery(GET_ALL_BY_TAG_SQL_WITH_DENIED_LIST).bind("tag_name", tag.getName()).bind("tag_value", tag.getValue());
  }

  @Override
  protected ResultSetMapper<ThreadEntity> getResultSetMapper() {
    return new ThreadResultSetMapper();
  }

  @Override
  protected Query<Map<String, Object>> getSelectByKeySql(EntityNaturalReference<TierIdScopedNameNaturalKey> key) {
    // The key's id is the tier id and its name is the thread name, matching the (tier_id, name)
    // natural key.
    return this.getHandle().createQuery(GET_BY_KEY_SQL)
        .bind(TIER_ID_SQL_PARAMETER, key.getKey().getId().getIdString())
        .bind("name", key.getKey().getName());
  }

  @Override
  protected Query<Map<String, Object>> getSelectByKeysSql(Collection<EntityNaturalReference<TierIdScopedNameNaturalKey>> keys) {
    // LinkedHashSet drops duplicates but keeps first-seen order, so the placeholder numbering and
    // bindInList give each value the same index. Example: keys (T1,a), (T1,b) and (T2,a) give
    // tierIdSet [T1, T2] and nameSet [a, b].
    Set<String> tierIdSet = new LinkedHashSet<>();
    Set<String> nameSet = new LinkedHashSet<>();
    for (EntityNaturalReference<TierIdScopedNameNaturalKey> key : keys) {
      tierIdSet.add(key.getKey().getId().getIdString());
      nameSet.add(key.getKey().getName());
    }
    // With those sets, tier_id IN (:tier_id) becomes tier_id IN (:tier_id0, :tier_id1) and name IN
    // (:name) becomes name IN (:name0, :name1). The IN lists alone also admit pairs that were
    // never requested, such as (T2, b). The text from keyPairsCondition is built from the keys and
    // both sets and appended after the account clause.
    String sql = GET_BY_KEYS_SQL
        .replace("(:" + TIER_ID_SQL_PARAMETER + ")", "(" + inListPlaceholders(TIER_ID_SQL_PARAMETER, tierIdSet.size()) + ")")
        .replace("(:name)", "(" + inListPlaceholders("name", nameSet.size()) + ")")
        + JdbiAppAgentDao.keyPairsCondition(keys, TIER_ID_SQL_PARAMETER, tierIdSet, nameSet);
    Query<Map<String, Object>> query = this.getHandle().createQuery(sql);
    // Binding has to walk the same sets that sized the placeholders; any other collection would
    // leave placeholders unbound or bind names the SQL lacks.
    bindInList(query, TIER_ID_SQL_PARAMETER, tierIdSet);
    bindInList(query, "name", nameSet);
    return query;
  }

  /**
   * Example: parameter "name" with count 3 gives ":name0, :name1, :name2"; a count of 0 gives an
   * empty string.
   */
  private static String inListPlaceholders(String parameter, int count) {
    StringBuilder placeholders = new StringBuilder();
    for (int i = 0; i < count; i++) {
      if (i > 0) {
        placeholders.append(", ");
      }
      placeholders.append(':').append(parameter).append(i);
    }
    return placeholders.toString();
  }

  /**
   * Binds the value at iteration position i to parameter + i, matching the numbering from 0 used
   * by inListPlaceholders.
   */
  private static void bindInList(Query<?> query, String parameter, Collection<String> values) {
    int i = 0;
    for (String value : values) {
      query.bind(parameter + i++, value);
    }
  }

  @Override
  protected AccessibleEntityType getRbacEntityType() {
    return AccessibleEntityType.THREAD;
  }

  @Override
  protected Collection<CommonModel.ObjectReference> getScopeEntityReferencesForCreate(final ThreadEntity entity) {
    throw new UnsupportedOperationException("Rbac permission check for CREATE not implemented");
  }
}
