/*
 * Builds all the SQL that the versioned entity DAO base class needs for an auth table, from pieces
 * each subclass supplies: table names, value columns, bindValues, a natural-key condition with its
 * binder, and a row mapper. Inserts, updates and deletes are SQL strings whose value parameters
 * bindValues fills. Selects are Query objects whose natural-key parameters are bound here, while
 * their account parameters are left unbound. Updates, deletes and the inherited selects filter on
 * the account conditions below; getById and setInactive match on id alone.
 */
package com.appdynamics.platform.services.auth.impl.jdbi.dao.impl;

import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.auth.impl.persistenceapi.model.AuthEntityToDtoMapper;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.jdbi.dao.JdbiVersionedEntityDao;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.entity.VersionedEntity;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.PreparedBatchPart;
import org.skife.jdbi.v2.Query;
import org.skife.jdbi.v2.SQLStatement;
import org.skife.jdbi.v2.Update;

/**
 * Common SQL of the auth DAOs whose table holds one row per entity with the columns id and
 * account_id plus the value columns of the entity. Reads see the rows of the current account (all
 * rows for the root account); writes need an exact account match. With soft delete, rows are
 * deactivated by {@link #setInactive} and the reads by id and by key only see active rows.
 */
public abstract class JdbiAuthEntityDao<K extends NaturalKey, T extends VersionedEntity<UuidEntityId, K>>
        extends JdbiVersionedEntityDao<UuidEntityId, K, T> {

    /**
     * Reads see rows of the current account, or any row when the current account is the root
     * account. Example: when :account_id equals :root_account_id, the second test is true, so the
     * condition holds for every row.
     */
    protected static final String READ_ACCOUNT_CONDITION = "(account_id = :account_id OR :account_id = :root_account_id)";

    /**
     * Writes need the row's own account, and they match no row when the current account is the
     * root account. In that case the second test is false, so the update or delete changes
     * nothing.
     */
    protected static final String WRITE_ACCOUNT_CONDITION = "(account_id = :account_id AND :account_id != :root_account_id)";

    protected JdbiAuthEntityDao(IdentityAccessClient identityAccessClient,
                                RequestContextSessionService requestContextSessionService,
                                LifeCycleStateRecorder lifeCycleStateRecorder,
                                Handle handle) {
        super(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, handle);
    }

    /**
     * The columns written from the entity, without id and account_id.
     */
    protected abstract List<String> getValueColumns();

    /**
     * Binds every value column of the entity.
     */
    protected abstract <S extends SQLStatement<S>> S bindValues(S statement, T entity);

    /**
     * The condition that selects the rows of a natural key, its parameters named with the suffix.
     */
    protected abstract String getNaturalKeyCondition(String suffix);

    /**
     * Binds each parameter named by getNaturalKeyCondition under the same suffix, taking the
     * values from the key.
     */
    protected abstract void bindNaturalKey(Query<Map<String, Object>> query, K key, String suffix);

    /**
     * Whether deleted rows stay in the table as inactive rows.
     */
    protected boolean isSoftDelete() {
        return false;
    }

    /**
     * The column of the tags table that points at the entity row is derived from the table name;
     * for table api_key it is api_key_id.
     */
    @Override
    protected String getTagTableIdColumnName() {
        return getMappedTableName() + "_id";
    }

    @Override
    protected Collection<CommonModel.ObjectReference> getScopeEntityReferencesForCreate(T entity) {
        return Collections.singletonList(AuthEntityToDtoMapper.toObjectReference(entity));
    }

    /**
     * The leading space lets the result be appended straight after another condition. Without soft
     * delete it is empty, so no filter is added.
     */
    protected String getActiveCondition() {
        return isSoftDelete() ? " AND active = true" : "";
    }

    /**
     * Columns are id, account_id, then the value columns, each with a named parameter of the same
     * name. Example with value columns version and name: INSERT INTO t (id, account_id, version,
     * name) VALUES (:id, :account_id, :version, :name). bindValues binds neither id nor
     * account_id, so both must be bound before the statement runs.
     */
    @Override
    protected String getCreateSqlString() {
        List<String> columns = new ArrayList<>();
        columns.add("id");
        columns.add("account_id");
        columns.addAll(getValueColumns());
        List<String> parameters = new ArrayList<>();
        for (String column : columns) {
            parameters.add(":" + column);
        }
        return "INSERT INTO " + getMappedTableName() + " (" + String.join(", ", columns) + ") VALUES ("
                + String.join(", ", parameters) + ")";
    }

    /**
     * Example with value columns version and name: UPDATE t SET version = version + 1, name =
     * :name WHERE id = :id AND the write account condition. The new version comes from the stored
     * row, not from the bound entity value.
     */
    @Override
    protected String getUpdateSqlString() {
        List<String> assignments = new ArrayList<>();
        for (String column : getValueColumns()) {
            // each update raises the stored version by one
            assignments.add("version".equals(column) ? "version = version + 1" : column + " = :" + column);
        }
        return "UPDATE " + getMappedTableName() + " SET " + String.join(", ", assignments)
                + " WHERE id = :id AND " + WRITE_ACCOUNT_CONDITION;
    }

    @Override
    protected String getDeleteSqlString() {
        return "DELETE FROM " + getMappedTableName() + " WHERE id = :id AND " + WRITE_ACCOUNT_CONDITION;
    }

    @Override
    protected Update getCreateSql(T entity) {
        return bindValues(getHandle().createStatement(getCreateSqlString()), entity);
    }

    @Override
    protected Update getUpdateSql(T entity) {
        return bindValues(getHandle().createStatement(getUpdateSqlString()), entity);
    }

    /**
     * The reference is not used for binding, so the returned statement still needs id and the
     * account parameters bound.
     */
    @Override
    protected Update getDeleteSql(EntityReference<UuidEntityId> entityReference) {
        return getHandle().createStatement(getDeleteSqlString());
    }

    @Override
    protected void bindFieldsToBatchCreateOrUpdateStatement(PreparedBatchPart statement, T entity) {
        bindValues(statement, entity);
    }

    @Override
    protected Query<Map<String, Object>> getSelectByIdSql(EntityReference<UuidEntityId> entityReference) {
        return getHandle().createQuery("SELECT * FROM " + getMappedTableName() + " WHERE id = :id AND "
                + READ_ACCOUNT_CONDITION + getActiveCondition());
    }

    /**
     * The id IN (:id) template is handed to replaceIdsInSqlTemplate together with the references
     * before the query is created.
     */
    @Override
    protected Query<Map<String, Object>> getSelectByIdsSql(Collection<EntityReference<UuidEntityId>> entityReferences) {
        String template = "SELECT * FROM " + getMappedTableName() + " WHERE id IN (:id) AND " + READ_ACCOUNT_CONDITION
                + getActiveCondition();
        return getHandle().createQuery(replaceIdsInSqlTemplate(entityReferences, template));
    }

    /**
     * Only the natural-key parameters are bound here, with an empty suffix.
     */
    @Override
    protected Query<Map<String, Object>> getSelectByKeySql(EntityNaturalReference<K> key) {
        Query<Map<String, Object>> query = getHandle().createQuery("SELECT * FROM " + getMappedTableName() + " WHERE "
                + getNaturalKeyCondition("") + " AND " + READ_ACCOUNT_CONDITION + getActiveCondition());
        bindNaturalKey(query, key.getKey(), "");
        return query;
    }

    /**
     * One set of bound key parameters per key, the key conditions OR-ed together.
     */
    @Override
    protected Query<Map<String, Object>> getSelectByKeysSql(Collection<EntityNaturalReference<K>> keys) {
        // Suffix _i keeps the parameters of each key apart. Example with two API keys: (name =
        // :name_0 AND account_id = :key_account_id_0) OR (name = :name_1 AND account_id =
        // :key_account_id_1).
        List<String> conditions = new ArrayList<>(keys.size());
        for (int i = 0; i < keys.size(); i++) {
            conditions.add("(" + getNaturalKeyCondition("_" + i) + ")");
        }
        Query<Map<String, Object>> query = getHandle().createQuery("SELECT * FROM " + getMappedTableName() + " WHERE ("
                + String.join(" OR ", conditions) + ") AND " + READ_ACCOUNT_CONDITION + getActiveCondition());
        // Binding walks the keys with its own counter, so key i gets suffix _i, matching the i-th
        // condition built above.
        int i = 0;
        for (EntityNaturalReference<K> key : keys) {
            bindNaturalKey(query, key.getKey(), "_" + i);
            i++;
        }
        return query;
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSql() {
        return getHandle().createQuery("SELECT * FROM " + getMappedTableName() + " WHERE " + READ_ACCOUNT_CONDITION
                + getActiveCondition());
    }

    /**
     * Unlike the other reads, this one filters on active even when soft delete is off.
     */
    @Override
    protected Query<Map<String, Object>> getSelectAllActiveSql() {
        return getHandle().createQuery("SELECT * FROM " + getMappedTableName() + " WHERE " + READ_ACCOUNT_CONDITION
                + " AND active = true");
    }

    /**
     * Joins the entity table to its tags table through the id column. GROUP BY id keeps one row
     * per entity even if several tag rows match.
     */
    @Override
    protected Query<Map<String, Object>> getSelectAllByTagSql(Tag tag) {
        return getHandle().createQuery("SELECT " + getMappedTableName() + ".* FROM " + getMappedTableName() + ", "
                + getTagsTableName() + " WHERE id = " + getTagTableIdColumnName() + " AND " + READ_ACCOUNT_CONDITION
                + getActiveCondition() + " AND tag_name = :tag_name AND tag_value = :tag_value GROUP BY id")
                .bind("tag_name", tag.getName())
                .bind("tag_value", tag.getValue());
    }

    /**
     * The entity with the given id in any account, or null.
     */
    public T getById(String id) {
        // The id string is bound as given, and only the active filter is added to the id test.
        return getHandle().createQuery("SELECT * FROM " + getMappedTableName() + " WHERE id = :id" + getActiveCondition())
                .bind("id", id)
                .map(getResultSetMapper())
                .first();
    }

    /**
     * Soft delete: marks the row of the entity inactive, so reads no longer see it.
     */
    public void setInactive(T entity) {
        // Matches on id alone, with no account condition, and leaves version and modified_on
        // unchanged.
        getHandle().createStatement("UPDATE " + getMappedTableName() + " SET active = false WHERE id = :id")
                .bind("id", entity.getId().getIdString())
                .execute();
        // Keeps the in-memory entity in step with the row, so a later write of this entity also
        // stores active = false.
        entity.setActive(false);
    }
}
