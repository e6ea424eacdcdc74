/*
 * Stores typed relationships between entities as rows of one table, keyed by the left id, the
 * right id, the relationship type and the account. Writes go through existsInternal,
 * createInternal and deleteInternal. Reads and clears pick rows by one side's id and account,
 * optionally narrowed to one type, and return them in ordinal order. The internal read and clear
 * variants use the type fixed at construction. The public variants take the type as an argument
 * and also report each item they read or delete to the lifecycle recorder.
 */
package com.appdynamics.platform.services.entitystore.jdbi.dao;

import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.entitystore.dao.DefaultEntityRelationshipItemDao;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.appdynamics.platform.services.entitystore.model.id.EntityId;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;
import com.appdynamics.platform.services.entitystore.model.id.UuidEntityId;
import com.appdynamics.platform.services.entitystore.model.relationship.DefaultEntityRelationshipItem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.Query;
import org.skife.jdbi.v2.SQLStatement;
import org.skife.jdbi.v2.StatementContext;
import org.skife.jdbi.v2.tweak.ResultSetMapper;

/**
 * Relationships of any type kept in the entity_relationship table. A DAO made for one relationship
 * type (see makeCreator) reads and clears only the relationships of that type.
 */
public class DefaultJdbiEntityRelationshipDao extends JdbiEntityRelationshipDao<DefaultEntityRelationshipItem>
        implements DefaultEntityRelationshipItemDao {

    public static final String TABLE_NAME = "entity_relationship";

    /**
     * INSERT_SQL pairs these columns by position with its VALUES list, so a column added here
     * needs its bound parameter there in the same place; MAPPER reads columns by name.
     */
    private static final String COLUMNS = "lhs_id, lhs_type, rhs_id, rhs_type, rel_type_id, ordinal, account_id";
    /**
     * A row is identified by both ends, the type and the account; lhs_type, rhs_type and ordinal
     * play no part, so rows that differ only in those match together.
     */
    private static final String MATCH_ITEM = " WHERE lhs_id = :lhs_id AND rhs_id = :rhs_id AND rel_type_id = :rel_type_id"
            + " AND account_id = :account_id";
    private static final String INSERT_SQL = "INSERT INTO " + TABLE_NAME + " (" + COLUMNS + ") VALUES "
            + "(:lhs_id, :lhs_type, :rhs_id, :rhs_type, :rel_type_id, :ordinal, :account_id)";
    /**
     * Selects full rows so the result can go through MAPPER; existsInternal only checks whether a
     * first row is returned.
     */
    private static final String EXISTS_SQL = "SELECT " + COLUMNS + " FROM " + TABLE_NAME + MATCH_ITEM;
    private static final String DELETE_SQL = "DELETE FROM " + TABLE_NAME + MATCH_ITEM;

    /**
     * Both ends go through toEntityId, since either end may hold a UUID or a name; the entity
     * types and the relationship type become name ids and the account a UUID id.
     */
    private static final ResultSetMapper<DefaultEntityRelationshipItem> MAPPER = new ResultSetMapper<DefaultEntityRelationshipItem>() {
        @Override
        public DefaultEntityRelationshipItem map(int index, ResultSet r, StatementContext ctx) throws SQLException {
            return new DefaultEntityRelationshipItem(toEntityId(r.getString("lhs_id")), new NameEntityId(r.getString("lhs_type")),
                    r.getInt("ordinal"), toEntityId(r.getString("rhs_id")), new NameEntityId(r.getString("rhs_type")),
                    new NameEntityId(r.getString("rel_type_id")), new UuidEntityId(r.getString("account_id")));
        }
    };

    /**
     * When null, as with the two-argument constructor, the internal reads and clears match every
     * relationship type.
     */
    private final NameEntityId relationshipType;

    public DefaultJdbiEntityRelationshipDao(LifeCycleStateRecorder recorder, Handle handle) {
        this(recorder, handle, null);
    }

    public DefaultJdbiEntityRelationshipDao(LifeCycleStateRecorder recorder, Handle handle, NameEntityId relationshipType) {
        super(recorder, handle);
        this.relationshipType = relationshipType;
    }

    /**
     * Creator of the DAO of the relationships of the given type.
     */
    public static DaoCreator<DefaultJdbiEntityRelationshipDao, Handle> makeCreator(final NameEntityId relationshipType) {
        // The identity client and session service given to createDao are not used; each DAO it
        // makes works on the given handle and is bound to the given type.
        return new DaoCreator<DefaultJdbiEntityRelationshipDao, Handle>() {
            @Override
            public NameEntityId getPersistableTypeId() {
                return relationshipType;
            }

            @Override
            public DefaultJdbiEntityRelationshipDao createDao(IdentityAccessClient identityAccessClient,
                                                              RequestContextSessionService rcss,
                                                              LifeCycleStateRecorder stateRecorder,
                                                              Handle persistenceContextHandle) {
                return new DefaultJdbiEntityRelationshipDao(stateRecorder, persistenceContextHandle, relationshipType);
            }
        };
    }

    @Override
    public String getMappedTableName() {
        return TABLE_NAME;
    }

    /**
     * A string that UUID.fromString parses becomes a UuidEntityId, anything else, such as
     * "node-1", a NameEntityId; UUID.fromString also accepts some non-canonical dash-separated hex
     * forms, which are read as UUIDs too.
     */
    private static EntityId toEntityId(String id) {
        try {
            return new UuidEntityId(UUID.fromString(id));
        } catch (IllegalArgumentException e) {
            return new NameEntityId(id);
        }
    }

    /**
     * Binds only the four parameters of MATCH_ITEM; createInternal adds the types and the ordinal
     * that only the insert needs.
     */
    private <S extends SQLStatement<S>> S bindItem(S statement, DefaultEntityRelationshipItem item) {
        return statement.bind("lhs_id", item.getLhsEntity().getIdString())
                .bind("rhs_id", item.getRhsEntity().getIdString())
                .bind("rel_type_id", item.getRelationshipType().getIdString())
                .bind("account_id", item.getAccountId().getIdString());
    }

    @Override
    protected boolean existsInternal(DefaultEntityRelationshipItem item) {
        return bindItem(getHandle().createQuery(EXISTS_SQL), item).map(MAPPER).first() != null;
    }

    @Override
    protected void createInternal(DefaultEntityRelationshipItem item) {
        bindItem(getHandle().createStatement(INSERT_SQL), item)
                .bind("lhs_type", item.getLhsType().getIdString())
                .bind("rhs_type", item.getRhsType().getIdString())
                .bind("ordinal", item.getOrdinal())
                .execute();
    }

    @Override
    protected void deleteInternal(DefaultEntityRelationshipItem item) {
        bindItem(getHandle().createStatement(DELETE_SQL), item).execute();
    }

    /**
     * side is always the literal "lhs" or "rhs" and is pasted into the column name. For example,
     * select("rhs", ref, null) runs "SELECT ... WHERE rhs_id = :id AND account_id = :account_id
     * ORDER BY ordinal". Rows with equal ordinals come back in no set order.
     */
    private List<DefaultEntityRelationshipItem> select(String side, EntityReference<?> ref, NameEntityId type) {
        StringBuilder sql = new StringBuilder("SELECT ").append(COLUMNS).append(" FROM ").append(TABLE_NAME)
                .append(" WHERE ").append(side).append("_id = :id AND account_id = :account_id");
        if (type != null) {
            sql.append(" AND rel_type_id = :rel_type_id");
        }
        sql.append(" ORDER BY ordinal");
        Query<Map<String, Object>> query = getHandle().createQuery(sql.toString())
                .bind("id", ref.getId().getIdString())
                .bind("account_id", ref.getAccountId().getIdString());
        // The type is bound only when its clause was appended, because a bound name missing from
        // the SQL, or the reverse, would not line up.
        if (type != null) {
            query.bind("rel_type_id", type.getIdString());
        }
        return query.map(MAPPER).list();
    }

    /**
     * Uses the same filter as select, so a select with equal arguments run beforehand returns
     * exactly the rows this deletes.
     */
    private void clear(String side, EntityReference<?> ref, NameEntityId type) {
        StringBuilder sql = new StringBuilder("DELETE FROM ").append(TABLE_NAME)
                .append(" WHERE ").append(side).append("_id = :id AND account_id = :account_id");
        if (type != null) {
            sql.append(" AND rel_type_id = :rel_type_id");
        }
        org.skife.jdbi.v2.Update update = getHandle().createStatement(sql.toString())
                .bind("id", ref.getId().getIdString())
                .bind("account_id", ref.getAccountId().getIdString());
        if (type != null) {
            update.bind("rel_type_id", type.getIdString());
        }
        update.execute();
    }

    /**
     * Unlike the public variants, the internal reads and clears do not report items to the
     * recorder.
     */
    @Override
    protected List<DefaultEntityRelationshipItem> getRelationshipsByLhsInternal(EntityReference<?> lhsEntityReference) {
        return select("lhs", lhsEntityReference, relationshipType);
    }

    @Override
    protected List<DefaultEntityRelationshipItem> getRelationshipsByRhsInternal(EntityReference<?> rhsEntityReference) {
        return select("rhs", rhsEntityReference, relationshipType);
    }

    @Override
    protected void clearLhsRelatedEntitiesInternal(EntityReference<?> lhsId) {
        clear("lhs", lhsId, relationshipType);
    }

    @Override
    protected void clearRhsRelatedEntitiesInternal(EntityReference<?> rhsId) {
        clear("rhs", rhsId, relationshipType);
    }

    /**
     * A null relationshipName matches every type; each returned item is marked read on the
     * recorder.
     */
    @Override
    public List<DefaultEntityRelationshipItem> getRelationshipsByLhs(EntityReference<?> lhs, NameEntityId relationshipName) {
        List<DefaultEntityRelationshipItem> items = select("lhs", lhs, relationshipName);
        for (DefaultEntityRelationshipItem item : items) {
            recorder.markRelationshipRead(item);
        }
        return items;
    }

    @Override
    public List<DefaultEntityRelationshipItem> getRelationshipsByRhs(EntityReference<?> rhs, NameEntityId relationshipName) {
        List<DefaultEntityRelationshipItem> items = select("rhs", rhs, relationshipName);
        for (DefaultEntityRelationshipItem item : items) {
            recorder.markRelationshipRead(item);
        }
        return items;
    }

    @Override
    public void clearLhsRelatedEntities(EntityReference<?> lhs, NameEntityId relationshipName) {
        // The rows are selected before the delete because they are gone afterwards, and the
        // recorder must be told about each deleted item.
        List<DefaultEntityRelationshipItem> items = select("lhs", lhs, relationshipName);
        clear("lhs", lhs, relationshipName);
        for (DefaultEntityRelationshipItem item : items) {
            recorder.markRelationshipDeleted(item);
        }
    }

    @Override
    public void clearRhsRelatedEntities(EntityReference<?> rhs, NameEntityId relationshipName) {
        List<DefaultEntityRelationshipItem> items = select("rhs", rhs, relationshipName);
        clear("rhs", rhs, relationshipName);
        for (DefaultEntityRelationshipItem item : items) {
            recorder.markRelationshipDeleted(item);
        }
    }

    /**
     * Runs one query per reference and keeps the input order. A reference listed twice is queried
     * twice, and only one map entry is kept for it.
     */
    @Override
    public <I extends EntityId> Map<EntityReference<I>, List<DefaultEntityRelationshipItem>> getRelationshipsByLhs(
            List<EntityReference<I>> lhsEntities, NameEntityId relationshipName) {
        Map<EntityReference<I>, List<DefaultEntityRelationshipItem>> result = new LinkedHashMap<>();
        for (EntityReference<I> lhs : lhsEntities) {
            result.put(lhs, new ArrayList<>(getRelationshipsByLhs(lhs, relationshipName)));
        }
        return result;
    }

    @Override
    public <I extends EntityId> Map<EntityReference<I>, List<DefaultEntityRelationshipItem>> getRelationshipsByRhs(
            List<EntityReference<I>> rhsEntities, NameEntityId relationshipName) {
        Map<EntityReference<I>, List<DefaultEntityRelationshipItem>> result = new LinkedHashMap<>();
        for (EntityReference<I> rhs : rhsEntities) {
            result.put(rhs, new ArrayList<>(getRelationshipsByRhs(rhs, relationshipName)));
        }
        return result;
    }
}
