/*
 * Stores memory pool entities in the memory_pool table, with their tags in memory_pool_tags, by
 * supplying SQL and parameter bindings to the JdbiEntityDao base class. The base class calls the
 * get*Sql hooks to obtain Jdbi statements, maps result rows through MemoryPoolResultSetMapper, and
 * reads the table and tag-column names from the other overrides. Every read query shows rows of
 * the caller's account, or all rows when :account_id equals :root_account_id. Update and delete
 * statements touch only the caller's rows and match nothing when the caller's account equals the
 * root account. The single-reference selects reject references whose type id is not the memory
 * pool type.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers.MemoryPoolResultSetMapper;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MemoryPoolEntity;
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
import com.appdynamics.platform.services.entitystore.model.key.AccountAndNameNaturalKey;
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
 * RBAC checking is switched off for this DAO, so the RBAC hooks below throw
 * UnsupportedOperationException. Any code path that still reaches them fails instead of filtering.
 */
@RbacPermissionCheck(none = true)
public class JdbiMemoryPoolDao extends JdbiEntityDao<UuidEntityId, AccountAndNameNaturalKey,
                                        MemoryPoolEntity> {
    /**
     * Factory registered under the memory pool type id. It builds the DAO from the same four
     * collaborators the constructor takes and passes them through unchanged.
     */
    static final DaoCreator<JdbiMemoryPoolDao, Handle> CREATOR = new DaoCreator<JdbiMemoryPoolDao, Handle>() {

       public NameEntityId getPersistableTypeId() {
          return TopologyMetadata.MEMORY_POOL_ENTITY_TYPE_ID;
       }

       public JdbiMemoryPoolDao createDao(IdentityAccessClient identityAccessClient, RequestContextSessionService requestContextService,
                                 LifeCycleStateRecorder lifeCycleStateRecorder, Handle persistenceHandle) {
          return new JdbiMemoryPoolDao(identityAccessClient, requestContextService,
              lifeCycleStateRecorder, persistenceHandle);
       }
    };

    public static final String MEMORY_POOL_TABLE = "memory_pool";
    public static final String MEMORY_POOL_TAGS_TABLE = "memory_pool_tags";

    public JdbiMemoryPoolDao(IdentityAccessClient identityAccessClient, RequestContextSessionService requestContextService,
                        LifeCycleStateRecorder lifeCycleStateRecorder, Handle handle) {
        super(identityAccessClient, requestContextService, lifeCycleStateRecorder, handle);
    }

    @Override
    protected ResultSetMapper<MemoryPoolEntity> getResultSetMapper() {
        return new MemoryPoolResultSetMapper();
    }

    @Override
    public String getMappedTableName() {
        return MEMORY_POOL_TABLE;
    }

    @Override
    protected String getTagTableIdColumnName() {
        // Evaluates to "memory_pool_id", the column that the tag queries join on as id =
        // memory_pool_id. The two must stay in step.
        return "memory_pool" + "_id";
    }

    @Override
    protected AccessibleEntityType getRbacEntityType() {
        throw new UnsupportedOperationException("Rbac check not implemented");
    }

    @Override
    protected Collection<CommonModel.ObjectReference> getScopeEntityReferencesForCreate(MemoryPoolEntity entity) {
        throw new UnsupportedOperationException("Rbac check not implemented");
    }

    @Override
    protected String getTagsTableName() {
        return MEMORY_POOL_TAGS_TABLE;
    }

    /**
     * Shared by the single create and update statements and binds only name, version and
     * created_on. The other placeholders (:id, :account_id, :root_account_id) are left unbound
     * here. Because UPDATE_SQL uses :version both to match the row and to compute the new value,
     * the entity must carry the version it last read.
     */
    private Update createOrUpdateMapper(Update statement, MemoryPoolEntity entity) {
        statement.bind("name", entity.getName());
        statement.bind("version", entity.getVersion());
        statement.bind("created_on", entity.getCreatedOn());

        return statement;
    }

    /**
     * Guards the id-based lookup by comparing the reference's type id with the memory pool type
     * id. Any other type throws IllegalArgumentException before a query is built.
     */
    private void validateReference(EntityReference<UuidEntityId> ref) {
        if (TopologyMetadata.MEMORY_POOL_ENTITY_TYPE_ID.equals(ref.getTypeId())) {
            return;
        }
        throw new IllegalArgumentException("MemoryPoolDao called with entity reference of wrong type: " +
                ref.toString());
    }


    private void validateReference(EntityNaturalReference<AccountAndNameNaturalKey> ref) {
        if (TopologyMetadata.MEMORY_POOL_ENTITY_TYPE_ID.equals(ref.getTypeId())) {
            return;
        }
        throw new IllegalArgumentException("MemoryPoolDao called with entity reference of wrong type: " +
                ref.toString());
    }

    @Override
    protected Update getCreateSql(MemoryPoolEntity entity) {
        return createOrUpdateMapper(getHandle().createStatement(CREATE_SQL), entity);
    }

    @Override
    protected Update getUpdateSql(MemoryPoolEntity entity) {
        return createOrUpdateMapper(getHandle().createStatement(UPDATE_SQL), entity);
    }

    @Override
    protected Update getDeleteSql(EntityReference<UuidEntityId> entityId) {
        // Nothing is bound here. The :id, :account_id and :root_account_id placeholders in
        // DELETE_SQL stay open for the caller to fill.
        return getHandle().createStatement(DELETE_SQL);
    }

    @Override
    protected Query<Map<String, Object>> getSelectByIdSql(EntityReference<UuidEntityId> entityId) {
        // The type check runs before the query exists, so a wrong-type reference never reaches the
        // database.
        validateReference(entityId);
        return getHandle().createQuery(GET_BY_ID_SQL);
    }

    @Override
    protected Query<Map<String, Object>> getSelectByIdsSql(Collection<EntityReference<UuidEntityId>> entityIds) {
        // The inherited helper receives the references and the template, whose IN (:id) marks the
        // slot for the id list.
        String getByIdsSql = replaceIdsInSqlTemplate(entityIds, GET_BY_IDS_SQL);
        return getHandle().createQuery(getByIdsSql);
    }

    @Override
    protected Query<Map<String, Object>> getSelectByKeySql(EntityNaturalReference<AccountAndNameNaturalKey> key) {
        validateReference(key);
        // Only :name is bound. The two account placeholders in GET_BY_KEY_SQL must be bound
        // elsewhere before the query runs.
        return getHandle().createQuery(GET_BY_KEY_SQL).bind("name", key.getKey().getName());
    }

    @Override
    protected Query<Map<String, Object>> getSelectByKeysSql(Collection<EntityNaturalReference<AccountAndNameNaturalKey>> keys) {
        // A LinkedHashSet drops duplicate names but keeps first-seen order. For example, keys
        // named a, b, a give {a, b}, then placeholders ":name0, :name1", so the SQL reads name IN
        // (:name0, :name1).
        Set<String> names = new LinkedHashSet<String>();
        for (EntityNaturalReference<AccountAndNameNaturalKey> key: keys) {
            names.add(key.getKey().getName());
        }
        List<String> placeholders = new ArrayList<String>(names.size());
        // One placeholder per distinct name, numbered from 0, so the count matches the set and not
        // the key collection.
        for (int i = 0; i < names.size(); i++) {
            placeholders.add(":name" + i);
        }
        String nameList = StringUtils.join(placeholders, ", ");
        // one numbered placeholder per name is put in place of the :name placeholder
        String sql = GET_BY_KEYS_SQL.replace(":name", nameList);
        Query<Map<String, Object>> query = getHandle().createQuery(sql);
        // The set is iterated in the same order that built the placeholders, so nameN is bound to
        // the Nth distinct name. In the example, name0=a and name1=b.
        int index = 0;
        for (String name : names) {
            query.bind("name" + index, name);
            index++;
        }
        return query;
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSql() {
        return getHandle().createQuery(GET_ALL_SQL);
    }

    /**
     * Returns raw SQL text for the base class, unlike getCreateSql, which returns a statement
     * already bound through createOrUpdateMapper.
     */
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

    @Override
    protected void bindFieldsToBatchCreateOrUpdateStatement(PreparedBatchPart statement, MemoryPoolEntity entity) {
        // One binder serves both CREATE_SQL and UPDATE_SQL batches, so it binds every named
        // parameter that either statement uses, including id and account_id, which the
        // single-statement path leaves open.
        statement.bind("id", entity.getId().getIdString());
        statement.bind("name", entity.getName());
        statement.bind("version", entity.getVersion());
        statement.bind("created_on", entity.getCreatedOn());
        statement.bind("account_id", entity.getAccountId().getIdString());
        // root_account_id is bound to a fixed literal here, not read from the entity. It is
        // compared against :account_id in the update guard.
        statement.bind("root_account_id", "00000000-0000-0000-0000-000000000002");
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithAllowedList() {
        // Both allowed-list and denied-list variants of select-all are unavailable. Any call fails
        // with IllegalStateException.
        throw new IllegalStateException("Not used for now.");
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithDeniedList() {
        throw new IllegalStateException("Not used for now.");
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllByTagSql(Tag tag) {
        // Binds the tag's name and value. Rows match only when both equal a tag row joined to the
        // pool.
        return getHandle().createQuery(GET_ALL_BY_TAG_SQL)
                .bind("tag_name", tag.getName())
                .bind("tag_value", tag.getValue());
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllByTagSqlWithAllowedList(Tag tag) {
        // Only tag name and value are bound here. The :allowed_list placeholder in the template is
        // not filled by this method, and likewise :denied_list in the next one.
        return getHandle().createQuery(GET_ALL_BY_TAG_SQL_WITH_ALLOWED_LIST)
                .bind("tag_name", tag.getName())
                .bind("tag_value", tag.getValue());
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllByTagSqlWithDeniedList(Tag tag) {
        return getHandle().createQuery(GET_ALL_BY_TAG_SQL_WITH_DENIED_LIST)
                .bind("tag_name", tag.getName())
                .bind("tag_value", tag.getValue());
    }

    public List<MemoryPoolEntity> getMemoryPoolsForApplicationOrderedByName(CommonModel.ObjectReference appRef) {
        // Runs the query at once through list() and returns pools related to the given application
        // in name order. lhs_id comes from the reference's id and account_id from its account id.
        return getHandle().createQuery(GET_BY_APP_ORDERED_SQL)
                .bind("lhs_id", appRef.getId())
                .bind("account_id", appRef.getAccountId()).map(new MemoryPoolResultSetMapper()).list();
    }

    private static final String CREATE_SQL =
            "INSERT INTO memory_pool (id , name, version , created_on , account_id) VALUES (:id, :name, :version, :created_on, :account_id)";

    /**
     * Optimistic locking: the row matches only while its stored version equals the bound version,
     * and the stored version then becomes that value plus one. For example, an entity read at
     * version 1 updates the row to 2, and a second update still sending 1 matches no row.
     */
    private static final String UPDATE_SQL =
            "UPDATE memory_pool SET name = :name, version = :version + 1 WHERE id = :id AND version = :version AND (account_id = :account_id AND :account_id != :root_account_id)";

    /**
     * The same account guard as UPDATE_SQL. When the caller's account equals :root_account_id the
     * condition is false and no row is deleted.
     */
    private static final String DELETE_SQL =
            "DELETE FROM memory_pool WHERE id = :id AND (account_id = :account_id AND :account_id != :root_account_id)";

    /**
     * Read visibility: a row is returned if it belongs to the caller's account, or for any account
     * when :account_id equals :root_account_id.
     */
    private static final String GET_BY_ID_SQL =
            "SELECT * FROM memory_pool WHERE id = :id AND (account_id = :account_id OR :account_id = :root_account_id)";

    private static final String GET_BY_IDS_SQL =
            "SELECT * FROM memory_pool WHERE id IN (:id) AND (account_id = :account_id OR :account_id = :root_account_id)";

    private static final String GET_BY_KEY_SQL =
            "SELECT * FROM memory_pool WHERE name = :name AND (account_id = :account_id OR :account_id = :root_account_id)";

    /**
     * The :name token is rewritten into numbered placeholders by getSelectByKeysSql. It is the
     * only ":name" text in this template, so String.replace touches nothing else.
     */
    private static final String GET_BY_KEYS_SQL =
            "SELECT * FROM memory_pool WHERE name IN (:name) AND (account_id = :account_id OR :account_id = :root_account_id)";


    /**
     * The relationship type id is concatenated as a quoted literal. Only lhs_id and account_id
     * remain as bind parameters, and the account filter sits inside the subquery on relationship
     * rows.
     */
    private static final String GET_BY_APP_ORDERED_SQL = new StringBuilder()
            .append("SELECT * FROM memory_pool WHERE id IN ")
            .append("(SELECT rhs_id FROM entity_relationship")
            .append(" WHERE rel_type_id = '").append(TopologyMetadata.APP_MEMORY_POOL_RELATIONSHIP_ID.getIdString()).append("' AND ")
            .append("lhs_id").append(" = ").append(":").append("lhs_id").append(" AND ")
            .append("account_id").append(" = ").append(":").append("account_id")
            .append(") ORDER BY name").toString();

    private static final String GET_ALL_SQL =
            "SELECT * FROM memory_pool WHERE (account_id = :account_id OR :account_id = :root_account_id)";

    private static final String GET_ALL_BY_TAG_PREFIX =
            "SELECT * FROM  memory_pool , memory_pool_tags WHERE id = memory_pool_id AND (account_id = :account_id OR :account_id = :root_account_id) AND tag_name = :tag_name AND tag_value = :tag_value";

    /**
     * GROUP BY id collapses duplicate joined rows, so a pool with several matching tag rows is
     * returned once.
     */
    private static final String GET_ALL_BY_TAG_SQL =
            "SELECT * FROM  memory_pool , memory_pool_tags WHERE id = memory_pool_id AND (account_id = :account_id OR :account_id = :root_account_id) AND tag_name = :tag_name AND tag_value = :tag_value GROUP BY id";

    /**
     * Adds id IN (:allowed_list) to the tag query; the denied variant below uses NOT IN
     * (:denied_list) instead.
     */
    private static final String GET_ALL_BY_TAG_SQL_WITH_ALLOWED_LIST =
            "SELECT * FROM  memory_pool , memory_pool_tags WHERE id = memory_pool_id AND (account_id = :account_id OR :account_id = :root_account_id) AND tag_name = :tag_name AND tag_value = :tag_value AND  id IN (:allowed_list) GROUP BY id";

    private static final String GET_ALL_BY_TAG_SQL_WITH_DENIED_LIST =
            "SELECT * FROM  memory_pool , memory_pool_tags WHERE id = memory_pool_id AND (account_id = :account_id OR :account_id = :root_account_id) AND tag_name = :tag_name AND tag_value = :tag_value AND id NOT IN (:denied_list) GROUP BY id";
}
