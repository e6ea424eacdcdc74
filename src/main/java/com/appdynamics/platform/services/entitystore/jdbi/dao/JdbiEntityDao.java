/*
 * Implements the entity DAO on one relational table per entity type, plus a tags table derived
 * from its name. Subclasses supply the table name, the entity SQL and a row mapper. This class
 * binds the id, account and permission parameters, runs single and batch statements, and writes,
 * replaces or loads tags after each entity statement. Reads pick one of three query forms from the
 * caller's permission: unrestricted, allowed ids, or all but denied ids. Lists of ids are expanded
 * into one bound parameter per id. Every statement runs on the one handle given at construction.
 */
package com.appdynamics.platform.services.entitystore.jdbi.dao;

import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.dao.BaseEntityDao;
import com.appdynamics.platform.services.entitystore.model.entity.Entity;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.entity.TagType;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.key.NaturalKey;
import com.appdynamics.platform.services.rbac.dto.AccessManagement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.skife.jdbi.v2.Binding;
import org.skife.jdbi.v2.ColonPrefixNamedParamStatementRewriter;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.PreparedBatch;
import org.skife.jdbi.v2.PreparedBatchPart;
import org.skife.jdbi.v2.Query;
import org.skife.jdbi.v2.SQLStatement;
import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.Update;
import org.skife.jdbi.v2.tweak.ResultSetMapper;
import org.skife.jdbi.v2.tweak.RewrittenStatement;
import org.skife.jdbi.v2.tweak.StatementRewriter;

/**
 * Entity DAO on a relational table accessed through a JDBI handle. Subclasses give the SQL of their
 * table; this class binds the common parameters (:id, :account_id, :root_account_id, :allowed_list,
 * :denied_list, :tag_name, :tag_value), runs the statements and keeps the entity tags in the tags
 * table of the entity table.
 */
public abstract class JdbiEntityDao<I extends EntityId, K extends NaturalKey, T extends Entity<I, K>>
        extends BaseEntityDao<I, K, T> {

    /**
     * These names double as the keys of the column map in loadTags, so the tag names must also
     * match the tag table's column names.
     */
    protected static final String ID_SQL_PARAMETER = "id";
    protected static final String ACCOUNT_ID_SQL_PARAMETER = "account_id";
    protected static final String ROOT_ACCOUNT_ID_SQL_PARAMETER = "root_account_id";
    protected static final String ALLOWED_LIST_SQL_PARAMETER = "allowed_list";
    protected static final String DENIED_LIST_SQL_PARAMETER = "denied_list";
    protected static final String TAG_NAME_SQL_PARAMETER = "tag_name";
    protected static final String TAG_VALUE_SQL_PARAMETER = "tag_value";
    protected static final String TAG_TYPE_SQL_PARAMETER = "tag_type";

    /**
     * Every statement of this DAO, tag statements included, runs on this handle.
     */
    private final Handle handle;

    protected JdbiEntityDao(IdentityAccessClient identityAccessClient,
                            RequestContextSessionService requestContextSessionService,
                            LifeCycleStateRecorder lifeCycleStateRecorder,
                            Handle handle) {
        super(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder);
        this.handle = handle;
    }

    protected Handle getHandle() {
        return handle;
    }

    // ---------------------------------------------------------------- SQL of the subclass

    public abstract String getMappedTableName();

    /**
     * For a mapped table "service", the tags table is "service_tags"; its id column, below, is
     * "service_id".
     */
    protected String getTagsTableName() {
        return getMappedTableName() + "_tags";
    }

    protected String getTagTableIdColumnName() {
        return getMappedTableName() + "_id";
    }

    /**
     * The scope entities whose create permission allows creating the entity.
     */
    protected abstract Collection<CommonModel.ObjectReference> getScopeEntityReferencesForCreate(T entity);

    /**
     * The returned statement does not need :id, :account_id or :root_account_id bound;
     * createInternal binds them through bindForWrite, as updateInternal and deleteInternal do for
     * theirs.
     */
    protected abstract Update getCreateSql(T entity);

    protected abstract Update getUpdateSql(T entity);

    protected abstract Update getDeleteSql(EntityReference<I> entityReference);

    /**
     * getInternal binds :id and the account parameters after this returns.
     */
    protected abstract Query<Map<String, Object>> getSelectByIdSql(EntityReference<I> entityReference);

    protected abstract Query<Map<String, Object>> getSelectByIdsSql(Collection<EntityReference<I>> entityReferences);

    protected abstract Query<Map<String, Object>> getSelectByKeySql(EntityNaturalReference<K> key);

    protected abstract Query<Map<String, Object>> getSelectByKeysSql(Collection<EntityNaturalReference<K>> keys);

    protected abstract Query<Map<String, Object>> getSelectAllSql();

    protected abstract Query<Map<String, Object>> getSelectAllSqlWithAllowedList();

    protected abstract Query<Map<String, Object>> getSelectAllSqlWithDeniedList();

    /**
     * Matches the current account's rows, or every account's rows when the current account is the
     * root account, because the second clause then compares two equal values.
     */
    protected Query<Map<String, Object>> getSelectAllActiveSql() {
        return getHandle().createQuery("SELECT * FROM " + getMappedTableName()
                + " WHERE active = true AND (account_id = :account_id OR :account_id = :root_account_id)");
    }

    /**
     * The tag argument is not used here; getAllByTagInternal binds :tag_name and :tag_value. GROUP
     * BY id folds the joined rows to one per entity.
     */
    protected Query<Map<String, Object>> getSelectAllByTagSql(Tag tag) {
        return getHandle().createQuery(selectByTagPrefix() + " GROUP BY id");
    }

    protected Query<Map<String, Object>> getSelectAllByTagSqlWithAllowedList(Tag tag) {
        return getHandle().createQuery(selectByTagPrefix() + " AND id IN (:allowed_list) GROUP BY id");
    }

    protected Query<Map<String, Object>> getSelectAllByTagSqlWithDeniedList(Tag tag) {
        return getHandle().createQuery(selectByTagPrefix() + " AND id NOT IN (:denied_list) GROUP BY id");
    }

    /**
     * Joins the entity table to its tags table on the entity id and the tag table's id column, and
     * carries the same account filter as getSelectAllActiveSql.
     */
    private String selectByTagPrefix() {
        return "SELECT " + getMappedTableName() + ".* FROM " + getMappedTableName() + ", " + getTagsTableName()
                + " WHERE id = " + getTagTableIdColumnName()
                + " AND (account_id = :account_id OR :account_id = :root_account_id)"
                + " AND tag_name = :tag_name AND tag_value = :tag_value";
    }

    /**
     * Insert statement of the batch create; it binds the same parameters as getCreateSql plus :id
     * and :account_id.
     */
    protected abstract String getCreateSqlString();

    /**
     * Each batch part is bound by bindForWrite, and for updates also by
     * bindFieldsToBatchCreateOrUpdateStatement.
     */
    protected abstract String getUpdateSqlString();

    /**
     * Each batch part is bound only by bindForWrite, so the statement can use only :id,
     * :account_id and :root_account_id.
     */
    protected abstract String getDeleteSqlString();

    /**
     * Binds the entity fields of a batch create or update statement, as getCreateSql and
     * getUpdateSql bind them.
     */
    protected abstract void bindFieldsToBatchCreateOrUpdateStatement(PreparedBatchPart statement, T entity);

    protected abstract ResultSetMapper<T> getResultSetMapper();

    // ---------------------------------------------------------------- permissions

    @Override
    protected boolean permitCreate(T entity) {
        // With checks turned off for the action, every permit method allows it. Create is checked
        // against the entity's reference and its scope entities; the others are checked against
        // the reference alone.
        return !shouldCheckPermission(AccessManagement.Permission.Action.CREATE)
                || checkCreatePermission(entity.getEntityReference(), getScopeEntityReferencesForCreate(entity));
    }

    @Override
    protected boolean permitUpdate(T entity) {
        return !shouldCheckPermission(AccessManagement.Permission.Action.UPDATE)
                || checkPermission(entity.getEntityReference(), AccessManagement.Permission.Action.UPDATE);
    }

    @Override
    protected boolean permitDelete(EntityReference<I> entityReference) {
        return !shouldCheckPermission(AccessManagement.Permission.Action.DELETE)
                || checkPermission(entityReference, AccessManagement.Permission.Action.DELETE);
    }

    @Override
    protected boolean permitGet(EntityReference<I> entityReference) {
        return !shouldCheckPermission(AccessManagement.Permission.Action.READ)
                || checkPermission(entityReference, AccessManagement.Permission.Action.READ);
    }

    // ---------------------------------------------------------------- writes

    @Override
    protected void createInternal(T entity) {
        // The entity row is written before its tags.
        bindForWrite(getCreateSql(entity), entity.getEntityReference()).execute();
        insertTags(entity);
    }

    @Override
    protected void batchCreateInternal(Collection<T> entities) {
        // An empty collection returns before any batch is prepared.
        if (entities.isEmpty()) {
            return;
        }
        PreparedBatch batch = getHandle().prepareBatch(getCreateSqlString());
        for (T entity : entities) {
            PreparedBatchPart part = batch.add();
            bindForWrite(part, entity.getEntityReference());
            bindFieldsToBatchCreateOrUpdateStatement(part, entity);
        }
        // Tags are written only after the entity batch has run, with one tag batch per entity.
        batch.execute();
        for (T entity : entities) {
            insertTags(entity);
        }
    }

    @Override
    protected void updateInternal(T entity) {
        // Tags are replaced as a whole: all stored tags are deleted, then the current ones are
        // inserted, so an entity updated with no tags ends with none.
        bindForWrite(getUpdateSql(entity), entity.getEntityReference()).execute();
        deleteTags(entity.getEntityReference());
        insertTags(entity);
    }

    @Override
    protected void batchUpdateInternal(Collection<T> entities) {
        if (entities.isEmpty()) {
            return;
        }
        PreparedBatch batch = getHandle().prepareBatch(getUpdateSqlString());
        for (T entity : entities) {
            PreparedBatchPart part = batch.add();
            bindForWrite(part, entity.getEntityReference());
            bindFieldsToBatchCreateOrUpdateStatement(part, entity);
        }
        batch.execute();
        for (T entity : entities) {
            deleteTags(entity.getEntityReference());
            insertTags(entity);
        }
    }

    @Override
    protected void deleteInternal(EntityReference<I> entityReference) {
        // Tags are removed before the entity row.
        deleteTags(entityReference);
        bindForWrite(getDeleteSql(entityReference), entityReference).execute();
    }

    @Override
    protected void batchDeleteInternal(Collection<EntityReference<I>> entityReferences) {
        if (entityReferences.isEmpty()) {
            return;
        }
        PreparedBatch batch = getHandle().prepareBatch(getDeleteSqlString());
        for (EntityReference<I> entityReference : entityReferences) {
            // Each tag delete runs at once, while the row deletes wait in the batch until execute.
            deleteTags(entityReference);
            bindForWrite(batch.add(), entityReference);
        }
        batch.execute();
    }

    // ---------------------------------------------------------------- reads

    @Override
    protected T getInternal(EntityReference<I> entityReference) {
        // :id is bound here, so getSelectByIdSql only needs to build the SQL.
        T entity = bindForRead(getSelectByIdSql(entityReference))
                .bind(ID_SQL_PARAMETER, entityReference.getId().getIdString())
                .map(getResultSetMapper())
                .first();
        return loadTags(entity);
    }

    @Override
    protected Collection<T> batchGetInternal(Collection<EntityReference<I>> entityReferences) {
        if (entityReferences.isEmpty()) {
            return Collections.emptyList();
        }
        // The by-ids SQL is built by the subclass from the references, so only the account
        // parameters are bound here.
        return loadTags(bindForRead(getSelectByIdsSql(entityReferences)).map(getResultSetMapper()).list());
    }

    @Override
    protected T getInternal(EntityNaturalReference<K> key) {
        return loadTags(bindForRead(getSelectByKeySql(key)).map(getResultSetMapper()).first());
    }

    @Override
    protected Collection<T> batchGetByNaturalKeyInternal(Collection<EntityNaturalReference<K>> keys) {
        if (keys.isEmpty()) {
            return Collections.emptyList();
        }
        return loadTags(bindForRead(getSelectByKeysSql(keys)).map(getResultSetMapper()).list());
    }

    @Override
    protected EntityReference<I> getEntityReferenceInternal(EntityNaturalReference<K> key) {
        // Tags are not loaded, since only the reference is returned; no match gives null.
        T entity = bindForRead(getSelectByKeySql(key)).map(getResultSetMapper()).first();
        return entity == null ? null : entity.getEntityReference();
    }

    @Override
    protected Collection<T> getAllInternal(AccessManagement.EntityActionPermission permission) {
        Query<Map<String, Object>> query;
        // A null permission, or allow-all with no denied ids, reads unrestricted. Allow-all with
        // denied ids reads all but those. Otherwise the allowed ids are read, and with none the
        // result is empty without a query. For example, allowAll false with allowed ids a and b
        // binds :allowed_list_0 = a and :allowed_list_1 = b.
        if (permission == null || (permission.getAllowAll() && permission.getDeniedIdCount() == 0)) {
            query = getSelectAllSql();
        } else if (permission.getAllowAll()) {
            query = withIdList(getSelectAllSqlWithDeniedList(), DENIED_LIST_SQL_PARAMETER, permission.getDeniedIdList());
        } else if (permission.getAllowedIdCount() > 0) {
            query = withIdList(getSelectAllSqlWithAllowedList(), ALLOWED_LIST_SQL_PARAMETER, permission.getAllowedIdList());
        } else {
            return Collections.emptyList();
        }
        return loadTags(bindForRead(query).map(getResultSetMapper()).list());
    }

    @Override
    protected Collection<T> getAllActiveInternal(AccessManagement.EntityActionPermission permission) {
        // Only the unrestricted case filters on active in SQL; a restricted permission loads every
        // permitted entity, with its tags, and keeps the active ones in memory.
        if (permission == null || (permission.getAllowAll() && permission.getDeniedIdCount() == 0)) {
            return loadTags(bindForRead(getSelectAllActiveSql()).map(getResultSetMapper()).list());
        }
        List<T> result = new ArrayList<>();
        for (T entity : getAllInternal(permission)) {
            if (entity.isActive()) {
                result.add(entity);
            }
        }
        return result;
    }

    @Override
    protected Collection<T> getAllByTagInternal(Tag tag, AccessManagement.EntityActionPermission permission) {
        Query<Map<String, Object>> query;
        if (permission == null || (permission.getAllowAll() && permission.getDeniedIdCount() == 0)) {
            query = getSelectAllByTagSql(tag);
        } else if (permission.getAllowAll()) {
            query = withIdList(getSelectAllByTagSqlWithDeniedList(tag), DENIED_LIST_SQL_PARAMETER, permission.getDeniedIdList());
        } else if (permission.getAllowedIdCount() > 0) {
            query = withIdList(getSelectAllByTagSqlWithAllowedList(tag), ALLOWED_LIST_SQL_PARAMETER, permission.getAllowedIdList());
        } else {
            return Collections.emptyList();
        }
        // The tag parameters are bound after the query form is chosen, so all three forms must use
        // :tag_name and :tag_value.
        return loadTags(bindForRead(query)
                .bind(TAG_NAME_SQL_PARAMETER, tag.getName())
                .bind(TAG_VALUE_SQL_PARAMETER, tag.getValue())
                .map(getResultSetMapper())
                .list());
    }

    /**
     * The entities carrying every one of the tags.
     */
    @Override
    protected Collection<T> getAllByTagsInternal(Collection<Tag> tags, AccessManagement.EntityActionPermission permission) {
        // Keeps the entities carrying every tag by intersecting the per-tag results: with entities
        // 1 and 2 tagged A and entities 2 and 3 tagged B, only 2 is returned. result stays null
        // until the first tag, so an empty tag collection gives an empty list. The loop stops once
        // nothing is left, and the order follows the last tag's query.
        Map<EntityReference<I>, T> result = null;
        for (Tag tag : tags) {
            Map<EntityReference<I>, T> withTag = new LinkedHashMap<>();
            for (T entity : getAllByTagInternal(tag, permission)) {
                if (result == null || result.containsKey(entity.getEntityReference())) {
                    withTag.put(entity.getEntityReference(), entity);
                }
            }
            result = withTag;
            if (result.isEmpty()) {
                break;
            }
        }
        return result == null ? Collections.<T>emptyList() : new ArrayList<>(result.values());
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Replaces the "(:id)" of the template with the quoted ids of the references.
     */
    protected String replaceIdsInSqlTemplate(Collection<EntityReference<I>> entityReferences, String template) {
        // For a template ending "WHERE id IN (:id)" and ids x and y, this gives "WHERE id IN ('x',
        // 'y')"; every literal "(:id)" is replaced, and the ids are quoted inline rather than
        // bound.
        List<String> ids = new ArrayList<>(entityReferences.size());
        for (EntityReference<I> entityReference : entityReferences) {
            ids.add(quote(entityReference.getId().getIdString()));
        }
        return template.replace("(:" + ID_SQL_PARAMETER + ")", "(" + String.join(", ", ids) + ")");
    }

    /**
     * The value as an SQL string literal, with its quotes and backslashes escaped.
     */
    protected static String quote(String value) {
        // For o'k\ this gives 'o''k\\': backslashes are doubled, then quotes.
        return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
    }

    /**
     * Expands the list parameter of the query into one bound parameter per id.
     */
    private Query<Map<String, Object>> withIdList(Query<Map<String, Object>> query, final String parameter, List<String> ids) {
        // For parameter denied_list and ids p and q, this binds :denied_list_0 = p and
        // :denied_list_1 = q. The rewriter turns "(:denied_list)" into "(:denied_list_0,
        // :denied_list_1)" before the standard colon rewriter parses the names. Callers reach this
        // only with a non-empty list.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            String name = parameter + "_" + i;
            names.append(i == 0 ? "" : ", ").append(':').append(name);
            query.bind(name, ids.get(i));
        }
        final String replacement = names.toString();
        final StatementRewriter delegate = new ColonPrefixNamedParamStatementRewriter();
        query.setStatementRewriter(new StatementRewriter() {
            @Override
            public RewrittenStatement rewrite(String sql, Binding params, StatementContext ctx) {
                return delegate.rewrite(sql.replace(":" + parameter, replacement), params, ctx);
            }
        });
        return query;
    }

    /**
     * Reads use the account of the current request, which the account filters compare with the
     * root account.
     */
    private <S extends SQLStatement<S>> S bindForRead(S statement) {
        return statement.bind(ACCOUNT_ID_SQL_PARAMETER, getCurrentAccount().getIdString())
                .bind(ROOT_ACCOUNT_ID_SQL_PARAMETER, ROOT_ACCOUNT_UUID.getIdString());
    }

    /**
     * Writes take the account from the entity reference, not from the request; a reference without
     * an account binds SQL NULL.
     */
    private <S extends SQLStatement<S>> S bindForWrite(S statement, EntityReference<I> entityReference) {
        UuidEntityId accountId = entityReference.getAccountId();
        return statement.bind(ID_SQL_PARAMETER, entityReference.getId().getIdString())
                .bind(ACCOUNT_ID_SQL_PARAMETER, accountId == null ? null : accountId.getIdString())
                .bind(ROOT_ACCOUNT_ID_SQL_PARAMETER, ROOT_ACCOUNT_UUID.getIdString());
    }

    /**
     * Writes the tags of the entity to the tags table.
     */
    protected void insertTags(T entity) {
        // Entities with no tags prepare no statement; a tag without a type stores a null tag_type.
        if (entity.getTags() == null || entity.getTags().isEmpty()) {
            return;
        }
        PreparedBatch batch = getHandle().prepareBatch("INSERT INTO " + getTagsTableName() + " ("
                + getTagTableIdColumnName() + ", tag_name, tag_value, tag_type) VALUES (:id, :tag_name, :tag_value, :tag_type)");
        for (Tag tag : entity.getTags()) {
            batch.add()
                    .bind(ID_SQL_PARAMETER, entity.getId().getIdString())
                    .bind(TAG_NAME_SQL_PARAMETER, tag.getName())
                    .bind(TAG_VALUE_SQL_PARAMETER, tag.getValue())
                    .bind(TAG_TYPE_SQL_PARAMETER, tag.getType().isPresent() ? tag.getType().get().name() : null);
        }
        batch.execute();
    }

    /**
     * Removes the tags of the entity from the tags table.
     */
    protected void deleteTags(T entity) {
        // Deletes by the entity's reference, with the same statement the delete and update paths
        // use.
        deleteTags(entity.getEntityReference());
    }

    private void deleteTags(EntityReference<I> entityReference) {
        getHandle().createStatement("DELETE FROM " + getTagsTableName() + " WHERE " + getTagTableIdColumnName() + " = :id")
                .bind(ID_SQL_PARAMETER, entityReference.getId().getIdString())
                .execute();
    }

    /**
     * A null entity passes through, so a missed first() still returns null. Runs one query per
     * entity and adds each stored tag to the entity. A null tag_type becomes NO_TAG_TYPE; any
     * other value goes through TagType.valueOf, which throws IllegalArgumentException for a name
     * it does not know.
     */
    private T loadTags(T entity) {
        if (entity == null) {
            return null;
        }
        List<Map<String, Object>> rows = getHandle()
                .createQuery("SELECT tag_name, tag_value, tag_type FROM " + getTagsTableName() + " WHERE "
                        + getTagTableIdColumnName() + " = :id")
                .bind(ID_SQL_PARAMETER, entity.getId().getIdString())
                .list();
        for (Map<String, Object> row : rows) {
            Object type = row.get(TAG_TYPE_SQL_PARAMETER);
            entity.addTag(new Tag((String) row.get(TAG_NAME_SQL_PARAMETER), (String) row.get(TAG_VALUE_SQL_PARAMETER),
                    type == null ? Tag.NO_TAG_TYPE : TagType.valueOf(type.toString())));
        }
        return entity;
    }

    /**
     * Fills the tags of each entity in place, one query per entity, and returns the same list.
     */
    private List<T> loadTags(List<T> entities) {
        for (T entity : entities) {
            loadTags(entity);
        }
        return entities;
    }
}
