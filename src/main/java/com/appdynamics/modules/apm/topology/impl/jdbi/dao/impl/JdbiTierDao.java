/*
 * Persists tier entities in the `tier` table through JDBI. It supplies the SQL and bindings that
 * the generic versioned entity DAO base class runs for create, update, delete, lookup by id or by
 * (name, application id) key, lookup by tag, and listing all rows. Reads match rows of the bound
 * account, or every row when the bound account equals the root account id. UPDATE and DELETE match
 * only rows of the bound account and match nothing when that account is the root account. Field
 * bindings are written twice, once for single statements and once for batches, so a column change
 * must touch both. The exclusion queries go to a JDBI SQL object attached to this DAO's handle.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers.TierResultSetMapper;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.TierDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationIdScopedNameNaturalKey;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierEntity;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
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
import java.util.Collections;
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

public class JdbiTierDao extends JdbiVersionedEntityDao<
    UuidEntityId,
    ApplicationIdScopedNameNaturalKey,
    TierEntity>
    implements TierDao {

  /**
   * Pairs the tier entity type id with a factory that builds a tier DAO over a given JDBI Handle
   * and the identity, session and lifecycle collaborators.
   */
  static final DaoCreator<JdbiTierDao, Handle> CREATOR =
      new DaoCreator<JdbiTierDao, Handle>() {
        @Override
        public NameEntityId getPersistableTypeId() {
          return TopologyMetadata.TIER_ENTITY_TYPE_ID;
        }

        @Override
        public JdbiTierDao createDao(IdentityAccessClient identityAccessClient,
                                     RequestContextSessionService requestContextSessionService,
                                     LifeCycleStateRecorder lifeCycleStateRecorder,
                                     Handle persistenceHandle) {
          return new JdbiTierDao(
              identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, persistenceHandle);
        }
      };

  /**
   * The column order here must match the VALUES list in CREATE_SQL position by position, so a new
   * column is added to both strings and to both binding methods.
   */
  private static final String ALL_COLUMNS = "id, name, version, active, type,"
      + " description, modified_on, created_on, is_scaling_enabled, visualization, match_point_config_change_timestamp,"
      + " discovered_bt_limit, bt_timestamp_ms, application_id, account_id";

  private static final String CREATE_SQL =
      "INSERT INTO tier (" + ALL_COLUMNS + ") VALUES "
          + "(:id, :name, :version, :active, :type,"
          + " :description, :modified_on, :created_on, :is_scaling_enabled,  :visualization, :match_point_config_change_timestamp,"
          + " :discovered_bt_limit, :bt_timestamp_ms, :application_id, :account_id)";

  /**
   * Leaves created_on and account_id unchanged, so a row keeps its creation time and owning
   * account across updates.
   */
  private static final String UPDATE_SQL =
      "UPDATE tier SET name = :name, version = :version, active = :active, type = :type,"
          + " description = :description, modified_on = :modified_on,"
          + "  is_scaling_enabled = :is_scaling_enabled, visualization = :visualization, match_point_config_change_timestamp = :match_point_config_change_timestamp,"
          + "  discovered_bt_limit = :discovered_bt_limit, bt_timestamp_ms = :bt_timestamp_ms,"
          + "  application_id = :application_id"
          + "  WHERE id = :id AND (account_id = :account_id AND :account_id != :root_account_id)";

  private static final String DELETE_SQL =
      "DELETE FROM tier WHERE id = :id AND (account_id = :account_id AND :account_id != :root_account_id)";

  /**
   * The OR lets the root account read rows of any account, while any other account sees only its
   * own rows.
   */
  private static final String GET_BY_ID_SQL =
      "SELECT * FROM tier WHERE id = :id AND (account_id = :account_id OR :account_id = :root_account_id)";

  private static final String GET_BY_IDS_SQL =
      "SELECT * FROM tier WHERE id IN (:id) AND (account_id = :account_id OR :account_id = :root_account_id)";

  private static final String GET_BY_KEY_SQL =
      "SELECT * FROM tier WHERE name = :name and application_id = :application_id AND (account_id = :account_id OR :account_id = :root_account_id)";

  /**
   * `:keys` is a text token, not a bound parameter; getSelectByKeysSql replaces it with generated
   * name/application pairs before the query is created.
   */
  private static final String GET_BY_KEYS_SQL =
      "SELECT * FROM tier WHERE (:keys) AND (account_id = :account_id OR :account_id = :root_account_id)";

  private static final String GET_ALL_SQL =
      "SELECT * FROM tier WHERE (account_id = :account_id OR :account_id = :root_account_id)";
  /**
   * Joins each tier to its tag rows by id = tier_id and keeps tiers carrying the tag with both the
   * exact name and the exact value.
   */
  private static final String GET_ALL_BY_TAG_PREFIX =
      "SELECT * FROM tier, tier_tags WHERE id = tier_id AND (account_id = :account_id OR :account_id = :root_account_id)"
          + " AND tag_name = :tag_name AND tag_value = :tag_value";
  /**
   * Grouping by id returns one row per tier even when a tier has several tag rows that match the
   * filter.
   */
  private static final String GET_ALL_BY_TAG_SQL = GET_ALL_BY_TAG_PREFIX + " GROUP BY id";
  /**
   * These variants add an id filter on `:allowed_list` (IN) or `:denied_list` (NOT IN) ahead of
   * the grouping.
   */
  private static final String GET_ALL_BY_TAG_SQL_WITH_ALLOWED_LIST = GET_ALL_BY_TAG_PREFIX
      + " AND  id IN (:allowed_list) GROUP BY id";
  private static final String GET_ALL_BY_TAG_SQL_WITH_DENIED_LIST = GET_ALL_BY_TAG_PREFIX
      + " AND id NOT IN (:denied_list) GROUP BY id";

  public JdbiTierDao(final IdentityAccessClient identityAccessClient,
      final RequestContextSessionService requestContextSessionService,
      final LifeCycleStateRecorder lifeCycleStateRecorder,
      Handle handle) {
    super(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, handle);
  }

  public String getMappedTableName() {
    return "tier";
  }

  protected String getTagTableIdColumnName() {
    return "tier_id";
  }

  protected String getTagsTableName() {
    return "tier_tags";
  }

  /**
   * Scopes a new tier to its owning application: the single reference carries the entity's account
   * id, type APPLICATION and the entity's application id.
   */
  @Override
  protected Collection<CommonModel.ObjectReference> getScopeEntityReferencesForCreate(TierEntity entity) {
    return Collections.singleton(
        CommonModel.ObjectReference
            .newBuilder()
            .setAccountId(entity.getAccountId().getIdString())
            .setType(AccessibleEntityType.APPLICATION.name())
            .setId(entity.getApplicationId().getIdString())
            .build()
    );
  }

  /**
   * Binds the columns shared by INSERT and UPDATE; id, account_id and root_account_id are not
   * bound here. Each name must equal a placeholder in CREATE_SQL or UPDATE_SQL, and the tier type
   * is stored as its toString form.
   */
  private Update createOrUpdateTierMapper(Update statement, TierEntity entity) {
    return statement.bind("name", entity.getName())
        .bind("version", entity.getVersion())
        .bind("active", entity.isActive())
        .bind("type", entity.getType().toString())
        .bind("description", entity.getDescription())
        .bind("modified_on", entity.getModifiedOn())
        .bind("created_on", entity.getCreatedOn())
        .bind("is_scaling_enabled", entity.isScalingEnabled())
        .bind("visualization", entity.getVisualization())
        .bind("match_point_config_change_timestamp",
            entity.getMatchPointConfigChangeTimestamp())
        .bind("discovered_bt_limit", entity.getDiscoveredBtLimit())
        .bind("bt_timestamp_ms", entity.getBtTimestampMs())
        .bind("application_id", entity.getApplicationId().getIdString());
  }

  /**
   * Accepts only references whose type id is the tier type id; any other type throws
   * IllegalArgumentException naming the reference, so no SQL is built.
   */
  private void validateTierReference(EntityReference<UuidEntityId> ref) {
    if (TopologyMetadata.TIER_ENTITY_TYPE_ID.equals(ref.getTypeId())) return;

    throw new IllegalArgumentException(
        "Tier dao called with entity reference of wrong type: " + ref.toString());
  }

  private void validateTierReference(EntityNaturalReference<ApplicationIdScopedNameNaturalKey> ref) {
    if (TopologyMetadata.TIER_ENTITY_TYPE_ID.equals(ref.getTypeId())) return;

    throw new IllegalArgumentException(
        "Tier dao called with entity reference of wrong type: " + ref.toString());
  }

  @Override
  protected Update getCreateSql(final TierEntity entity) {
    return createOrUpdateTierMapper(getHandle().createStatement(CREATE_SQL), entity);
  }

  @Override
  protected Update getUpdateSql(final TierEntity entity) {
    return createOrUpdateTierMapper(getHandle().createStatement(UPDATE_SQL), entity);
  }

  protected Update getDeleteSql(final EntityReference<UuidEntityId> entityReference) {
    return getHandle().createStatement(DELETE_SQL);
  }

  /**
   * Checks the reference type before building the query; the id and account parameters are left
   * for the statement's executor to bind.
   */
  protected Query<Map<String, Object>> getSelectByIdSql(final EntityReference<UuidEntityId> entityId) {
    validateTierReference(entityId);

    return getHandle().createQuery(GET_BY_ID_SQL);
  }

  /**
   * Hands the references and the template containing `IN (:id)` to the inherited
   * replaceIdsInSqlTemplate and queries with the SQL it returns.
   */
  protected Query<Map<String, Object>> getSelectByIdsSql(final Collection<EntityReference<UuidEntityId>> entityReferences) {
    final String sql = replaceIdsInSqlTemplate(entityReferences, GET_BY_IDS_SQL);

    return getHandle().createQuery(sql);
  }

  /**
   * Looks up one tier by its natural key: the name and the scoping application id come from the
   * key and are bound to `:name` and `:application_id`.
   */
  protected Query<Map<String, Object>> getSelectByKeySql(final EntityNaturalReference<ApplicationIdScopedNameNaturalKey> key) {
    validateTierReference(key);

    return getHandle().createQuery(GET_BY_KEY_SQL)
        .bind("name", key.getKey().getName())
        .bind("application_id", key.getKey().getId().getIdString());
  }

  protected Query<Map<String, Object>> getSelectByKeysSql(Collection<EntityNaturalReference<ApplicationIdScopedNameNaturalKey>> keys) {
    // Each key becomes its own (name, application_id) pair, so only requested combinations match.
    // For example, keys (a, app1) and (b, app2) give
    // "(name = :key_name_0 AND application_id = :key_app_id_0) OR (name = :key_name_1 AND ...)".
    List<String> pairs = new ArrayList<>(keys.size());
    // Only the count of keys matters here; the pair strings differ only in their index suffix.
    for (int i = 0; i < keys.size(); i++) {
      pairs.add("(name = :key_name_" + i + " AND application_id = :key_app_id_" + i + ")");
    }

    // The token occurs once in GET_BY_KEYS_SQL and is swapped for the generated pairs.
    String getByKeysSql = GET_BY_KEYS_SQL.replace(":keys", StringUtils.join(pairs, " OR "));

    // The i-th key binds both placeholders of the i-th pair.
    Query<Map<String, Object>> query = getHandle().createQuery(getByKeysSql);
    // The post-increment in the second bind binds `key_app_id_i` with the current index and then
    // advances, so both placeholders of pair i get key i.
    int keyIndex = 0;
    for (EntityNaturalReference<ApplicationIdScopedNameNaturalKey> key : keys) {
      query.bind("key_name_" + keyIndex, key.getKey().getName());
      query.bind("key_app_id_" + keyIndex++, key.getKey().getId().getIdString());
    }
    return query;
  }

  /**
   * Builds indexed named placeholders, for example prefix "p" and count 3 give ":p0", ":p1",
   * ":p2"; a count of zero gives an empty list.
   */
  private static List<String> placeholders(String prefix, int count) {
    List<String> result = new ArrayList<>(count);
    for (int i = 0; i < count; i++) {
      result.add(":" + prefix + i);
    }
    return result;
  }



  protected Query<Map<String, Object>> getSelectAllSql() {
    return getHandle().createQuery(GET_ALL_SQL);
  }

  /**
   * The raw statement strings serve the batch path, where bindFieldsToBatchCreateOrUpdateStatement
   * fills their parameters.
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

  /**
   * A single binder serves both batch create and batch update because it binds the union of
   * placeholders in CREATE_SQL and UPDATE_SQL. Unlike createOrUpdateTierMapper, it also binds id,
   * account_id from the entity, and root_account_id as a fixed literal.
   */
  @Override
  protected void bindFieldsToBatchCreateOrUpdateStatement(PreparedBatchPart statement, TierEntity entity) {
    statement.bind("id", entity.getId().getIdString())
        .bind("account_id", entity.getAccountId().getIdString())
        .bind("root_account_id", "00000000-0000-0000-0000-000000000002")
        .bind("name", entity.getName())
        .bind("version", entity.getVersion())
        .bind("active", entity.isActive())
        .bind("type", entity.getType().toString())
        .bind("description", entity.getDescription())
        .bind("modified_on", entity.getModifiedOn())
        .bind("created_on", entity.getCreatedOn())
        .bind("is_scaling_enabled", entity.isScalingEnabled())
        .bind("visualization", entity.getVisualization())
        .bind("match_point_config_change_timestamp",
            entity.getMatchPointConfigChangeTimestamp())
        .bind("discovered_bt_limit", entity.getDiscoveredBtLimit())
        .bind("bt_timestamp_ms", entity.getBtTimestampMs())
        .bind("application_id", entity.getApplicationId().getIdString());
  }

  protected Query<Map<String, Object>> getSelectAllSqlWithAllowedList() {
    throw new IllegalStateException("Not used for now.");
  }

  protected Query<Map<String, Object>> getSelectAllSqlWithDeniedList() {
    throw new IllegalStateException("Not used for now.");
  }

  /**
   * Binds the tag's name and value to the shared prefix query, giving one row per tier that
   * carries that tag.
   */
  protected Query<Map<String, Object>> getSelectAllByTagSql(Tag tag) {
    Query<Map<String, Object>> query = getHandle().createQuery(GET_ALL_BY_TAG_SQL)
        .bind("tag_name", tag.getName())
        .bind("tag_value", tag.getValue());
    return query;
  }

  protected Query<Map<String, Object>> getSelectAllByTagSqlWithAllowedList(Tag tag) {
    Query<Map<String, Object>> query = getHandle().createQuery(GET_ALL_BY_TAG_SQL_WITH_ALLOWED_LIST)
        .bind("tag_name", tag.getName())
        .bind("tag_value", tag.getValue());
    return query;
  }

  protected Query<Map<String, Object>> getSelectAllByTagSqlWithDeniedList(Tag tag) {
    Query<Map<String, Object>> query = getHandle().createQuery(GET_ALL_BY_TAG_SQL_WITH_DENIED_LIST)
        .bind("tag_name", tag.getName())
        .bind("tag_value", tag.getValue());
    return query;
  }

  /**
   * Each call returns a new mapper that turns result rows into TierEntity objects.
   */
  protected ResultSetMapper<TierEntity> getResultSetMapper() {
    return new TierResultSetMapper();
  }

  /**
   * When the caller gives null or an empty list, a one-element list holding "" is used, which
   * renders as `NOT IN ('')` and drops only tiers with an empty id. A non-empty caller list is
   * passed through unchanged, not copied. The tierType string must match the stored `type` column,
   * which is written from the type's toString.
   */
  @Override
  public List<String> getAllTierIdsWithExclusions(String tierType, EntityReference<UuidEntityId> appEntityRef,
      List<String> excludeTierIdList) {
    List<String> localExcludeTierIdList = new ArrayList<>(1);
    // an empty NOT IN list is not valid SQL, so a blank placeholder is used instead
    if (excludeTierIdList == null || excludeTierIdList.size() == 0)
      localExcludeTierIdList.add("");
    else
      localExcludeTierIdList = excludeTierIdList;

    return getTransactionLocalInternalDaoInstance()
        .getAllTierIdsWithExclusions(tierType, appEntityRef.getId().getIdString(), localExcludeTierIdList);
  }

  /**
   * Behaves like the overload above but returns tiers of every type for the application.
   */
  @Override
  public List<String> getAllTierIdsWithExclusions(EntityReference<UuidEntityId> appEntityRef,
      List<String> excludeTierIdList) {
    List<String> localExcludeTierIdList = new ArrayList<>(1);
    if (excludeTierIdList == null || excludeTierIdList.size() == 0)
      localExcludeTierIdList.add("");
    else
      localExcludeTierIdList = excludeTierIdList;

    return getTransactionLocalInternalDaoInstance()
        .getAllTierIdsWithExclusions(appEntityRef.getId().getIdString(), localExcludeTierIdList);
  }


  /**
   * Attaches a fresh SQL object to this DAO's handle on each call, so its queries share the
   * handle's connection and open transaction.
   */
  private JdbiTierDaoInternal getTransactionLocalInternalDaoInstance() {
    return getHandle().attach(JdbiTierDaoInternal.class);
  }

  /**
   * Access control for these entities is checked as the TIER entity type.
   */
  protected AccessibleEntityType getRbacEntityType() {
    return AccessibleEntityType.TIER;
  }
}
