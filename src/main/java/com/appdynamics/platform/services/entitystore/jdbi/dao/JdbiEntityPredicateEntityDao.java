/*
 * Supplies JdbiVersionedEntityDao with the SQL, binds and row mapping for named predicates stored
 * in entity_predicate. Account scoping lives entirely in the SQL text: every read query appends
 * READ_ACCOUNT_CONDITION and the update and delete statements append WRITE_ACCOUNT_CONDITION.
 * bindValues fills the five value columns for single creates, updates and batch parts alike, and
 * the row mapper rebuilds an entity from all seven columns. Natural-key lookups go by the name
 * column, one bound parameter per requested name.
 */
package com.appdynamics.platform.services.entitystore.jdbi.dao;

import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.dao.EntityPredicateEntityDao;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.mappers.EntityMapper;
import com.appdynamics.platform.services.entitystore.model.entity.EntityPredicateEntity;
import com.appdynamics.platform.services.entitystore.model.entity.Tag;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.key.EntityNaturalReference;
import com.appdynamics.platform.services.entitystore.model.key.NameNaturalKey;
import com.appdynamics.platform.services.rbac.AccessibleEntityType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.PreparedBatchPart;
import org.skife.jdbi.v2.Query;
import org.skife.jdbi.v2.SQLStatement;
import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.Update;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Jdbi DAO of the entity predicates (table entity_predicate): a named predicate query of an
 * account, looked up by its name. Reads see the rows of the current account (all rows for the root
 * account); writes need an exact account match.
 */
public class JdbiEntityPredicateEntityDao extends JdbiVersionedEntityDao<UuidEntityId, NameNaturalKey, EntityPredicateEntity>
        implements EntityPredicateEntityDao {

    private static final String TABLE = "entity_predicate";

    /**
     * True for every row when :account_id equals :root_account_id; for any other account A only
     * rows with account_id A pass, so a row of account B stays hidden. Neither parameter is bound
     * in this class.
     */
    private static final String READ_ACCOUNT_CONDITION = "(account_id = :account_id OR :account_id = :root_account_id)";

    /**
     * The second clause is false whenever the current account is the root account, so an update or
     * delete issued as root matches no row, even one whose account_id equals the root id.
     */
    private static final String WRITE_ACCOUNT_CONDITION = "(account_id = :account_id AND :account_id != :root_account_id)";

    /**
     * SET list of the update; id and account_id are left out, so an update never moves a row to
     * another id or account. Parameter names match those bound in bindValues.
     */
    private static final String VALUES = "version = :version, modified_on = :modified_on, active = :active, "
            + "name = :name, adql_query = :adql_query";

    public JdbiEntityPredicateEntityDao(IdentityAccessClient identityAccessClient,
                                        RequestContextSessionService requestContextSessionService,
                                        LifeCycleStateRecorder lifeCycleStateRecorder,
                                        Handle handle) {
        super(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, handle);
    }

    @Override
    public String getMappedTableName() {
        return TABLE;
    }

    /**
     * The only scope reference for a create is the new predicate's own reference.
     */
    @Override
    protected Collection<CommonModel.ObjectReference> getScopeEntityReferencesForCreate(EntityPredicateEntity entity) {
        return Collections.singletonList(EntityMapper.convert(entity.getEntityReference()));
    }

    @Override
    protected String getCreateSqlString() {
        // Unlike VALUES this also lists id and account_id, which bindValues does not bind.
        return "INSERT INTO " + TABLE + " (id, account_id, version, modified_on, active, name, adql_query) "
                + "VALUES (:id, :account_id, :version, :modified_on, :active, :name, :adql_query)";
    }

    @Override
    protected String getUpdateSqlString() {
        return "UPDATE " + TABLE + " SET " + VALUES + " WHERE id = :id AND " + WRITE_ACCOUNT_CONDITION;
    }

    @Override
    protected String getDeleteSqlString() {
        return "DELETE FROM " + TABLE + " WHERE id = :id AND " + WRITE_ACCOUNT_CONDITION;
    }

    @Override
    protected Update getCreateSql(EntityPredicateEntity entity) {
        return bindValues(getHandle().createStatement(getCreateSqlString()), entity);
    }

    @Override
    protected Update getUpdateSql(EntityPredicateEntity entity) {
        return bindValues(getHandle().createStatement(getUpdateSqlString()), entity);
    }

    /**
     * entityReference is not used, and :id and the account parameters are left unbound here.
     */
    @Override
    protected Update getDeleteSql(EntityReference<UuidEntityId> entityReference) {
        return getHandle().createStatement(getDeleteSqlString());
    }

    /**
     * Batch parts get the same five binds as a single create or update.
     */
    @Override
    protected void bindFieldsToBatchCreateOrUpdateStatement(PreparedBatchPart statement, EntityPredicateEntity entity) {
        bindValues(statement, entity);
    }

    @Override
    protected Query<Map<String, Object>> getSelectByIdSql(EntityReference<UuidEntityId> entityReference) {
        return getHandle().createQuery("SELECT * FROM " + TABLE + " WHERE id = :id AND " + READ_ACCOUNT_CONDITION);
    }

    @Override
    protected Query<Map<String, Object>> getSelectByIdsSql(Collection<EntityReference<UuidEntityId>> entityReferences) {
        // The template with its :id placeholder is passed with the references to the inherited
        // replaceIdsInSqlTemplate before the query is created.
        String template = "SELECT * FROM " + TABLE + " WHERE id IN (:id) AND " + READ_ACCOUNT_CONDITION;
        return getHandle().createQuery(replaceIdsInSqlTemplate(entityReferences, template));
    }

    @Override
    protected Query<Map<String, Object>> getSelectByKeySql(EntityNaturalReference<NameNaturalKey> key) {
        // Read as root, several accounts may each return a row for the same name, since the
        // account condition then admits every row.
        return getHandle().createQuery("SELECT * FROM " + TABLE + " WHERE name = :name AND " + READ_ACCOUNT_CONDITION)
                .bind("name", key.getKey().getName());
    }

    /**
     * One bound name parameter per key.
     */
    @Override
    protected Query<Map<String, Object>> getSelectByKeysSql(Collection<EntityNaturalReference<NameNaturalKey>> keys) {
        // The first loop uses only the count, the second binds names in the collection's iteration
        // order; with keys a, b, c the clause becomes name IN (:name_0, :name_1, :name_2) with
        // name_0 = a, name_1 = b and name_2 = c.
        List<String> parameters = new ArrayList<>(keys.size());
        for (int i = 0; i < keys.size(); i++) {
            parameters.add(":name_" + i);
        }
        Query<Map<String, Object>> query = getHandle().createQuery("SELECT * FROM " + TABLE + " WHERE name IN ("
                + String.join(", ", parameters) + ") AND " + READ_ACCOUNT_CONDITION);
        int i = 0;
        for (EntityNaturalReference<NameNaturalKey> key : keys) {
            query.bind("name_" + i, key.getKey().getName());
            i++;
        }
        return query;
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSql() {
        return getHandle().createQuery("SELECT * FROM " + TABLE + " WHERE " + READ_ACCOUNT_CONDITION);
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithAllowedList() {
        throw new IllegalStateException("Not used yet.");
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithDeniedList() {
        throw new IllegalStateException("Not used yet.");
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllByTagSqlWithAllowedList(Tag tag) {
        throw new IllegalStateException("Not used yet.");
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllByTagSqlWithDeniedList(Tag tag) {
        throw new IllegalStateException("Not used yet.");
    }

    @Override
    protected ResultSetMapper<EntityPredicateEntity> getResultSetMapper() {
        // A new mapper on each call. The constructor takes id, name, query and account; version,
        // modifiedOn and active are applied through setters afterwards.
        return new ResultSetMapper<EntityPredicateEntity>() {
            @Override
            public EntityPredicateEntity map(int index, ResultSet r, StatementContext ctx) throws SQLException {
                UuidEntityId id = UuidEntityId.createEntityId(r.getString("id"), UuidEntityId.class);
                UuidEntityId accountId = UuidEntityId.createEntityId(r.getString("account_id"), UuidEntityId.class);
                EntityPredicateEntity entity = new EntityPredicateEntity(id, r.getString("name"),
                        r.getString("adql_query"), accountId);
                entity.setVersion(r.getLong("version"));
                entity.setModifiedOn(r.getLong("modified_on"));
                entity.setActive(r.getBoolean("active"));
                return entity;
            }
        };
    }

    @Override
    protected AccessibleEntityType getRbacEntityType() {
        return AccessibleEntityType.GLOBAL_CONFIGURATION;
    }

    /**
     * The self-typed bound S lets one method bind an Update or a PreparedBatchPart and hand back
     * the same type for chaining. Only the five VALUES columns are bound here.
     */
    private static <S extends SQLStatement<S>> S bindValues(S statement, EntityPredicateEntity entity) {
        return statement
                .bind("version", entity.getVersion())
                .bind("modified_on", entity.getModifiedOn())
                .bind("active", entity.isActive())
                .bind("name", entity.getName())
                .bind("adql_query", entity.getAdqlQuery());
    }
}
