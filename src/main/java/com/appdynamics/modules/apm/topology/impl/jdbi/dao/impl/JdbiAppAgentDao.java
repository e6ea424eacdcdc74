/*
 * Stores app agent entities in the app_agent table for the generic JDBI entity DAO it extends.
 * Each override returns SQL text or a JDBI Query or Update built on the inherited handle, and none
 * of them runs a statement itself. Reads return rows of the bound account, or rows of any account
 * when the bound account equals the root account. Updates and deletes need a matching account that
 * is not the root one. Natural-key lookups use tier id plus name; the batch form builds numbered
 * parameters plus a pair filter so that only the requested combinations match. CREATOR lets the
 * entity store build instances for the app agent type id.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers.AppAgentResultSetMapper;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.AppAgentDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.AppAgentEntity;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierIdScopedNameNaturalKey;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.common.dto.CommonModel;
import com.appdynamics.platform.services.entitystore.dao.annotation.RbacPermissionCheck;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.appdynamics.platform.services.entitystore.jdbi.dao.JdbiEntityDao;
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

@RbacPermissionCheck(none = true)
public class JdbiAppAgentDao extends JdbiEntityDao<UuidEntityId, TierIdScopedNameNaturalKey, AppAgentEntity>
        implements AppAgentDao {

    /**
     * Factory tied to TopologyMetadata.APP_AGENT_ENTITY_TYPE_ID; createDao passes its four
     * arguments straight to the public constructor and returns a new DAO on each call.
     */
    static final DaoCreator<JdbiAppAgentDao, Handle> CREATOR = new DaoCreator<JdbiAppAgentDao, Handle>() {

        @Override
        public NameEntityId getPersistableTypeId() {
            return TopologyMetadata.APP_AGENT_ENTITY_TYPE_ID;
        }

        @Override
        public JdbiAppAgentDao createDao(IdentityAccessClient identityAccessClient,
                                         RequestContextSessionService requestContextSessionService,
                                         LifeCycleStateRecorder lifeCycleStateRecorder,
                                         Handle persistenceHandle) {
            return new JdbiAppAgentDao(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, persistenceHandle);
        }
    };

    /**
     * Placeholder name shared by every tier_id parameter and its bind calls; getSelectByKeysSql
     * also uses it as the prefix of numbered parameters such as tierId0, so renaming it changes
     * the SQL and the binds together.
     */
    protected static final String TIER_ID_SQL_PARAMETER = "tierId";

    /**
     * Column order must line up with the VALUES order in CREATE_SQL: id, tier, name, description,
     * account.
     */
    public static final String ALL_COLUMNS = "id, tier_id, name, description, account_id ";
    /**
     * The account filter here is repeated in GET_BY_IDS_SQL, both key queries and GET_ALL_SQL.
     */
    public static final String GET_BY_ID_SQL = "SELECT " + ALL_COLUMNS + " FROM app_agent"
            + " where id = :id" +
            " AND (account_id = :account_id OR :account_id = :root_account_id)";
    public static final String GET_BY_IDS_SQL = "SELECT " + ALL_COLUMNS + " FROM app_agent"
            + " WHERE id IN (:id)" +
            " AND (account_id = :account_id OR :account_id = :root_account_id)";
    public static final String GET_BY_KEY_SQL = "SELECT " + ALL_COLUMNS + " FROM app_agent"
            + " WHERE tier_id = :" + TIER_ID_SQL_PARAMETER + " AND name = :name" +
            " AND (account_id = :account_id OR :account_id = :root_account_id)";
    /**
     * :tierId and :name each occur once, and those are the single spots getSelectByKeysSql
     * rewrites into numbered lists.
     */
    public static final String GET_BY_KEYS_SQL = "SELECT " + ALL_COLUMNS + " FROM app_agent"
            + " WHERE tier_id IN (:" + TIER_ID_SQL_PARAMETER + ") AND name IN (:name)" +
            " AND (account_id = :account_id OR :account_id = :root_account_id)";
    public static final String GET_ALL_SQL = "SELECT " + ALL_COLUMNS + " FROM app_agent"
            + " WHERE (account_id = :account_id OR :account_id = :root_account_id)";
    public static final String CREATE_SQL = "INSERT INTO app_agent (" + ALL_COLUMNS + ") "
            + "VALUES (:id, :" + TIER_ID_SQL_PARAMETER + ", :name, :description, :account_id)";
    /**
     * Writes need the row's account to equal the bound account and that account to differ from
     * root_account_id, so binding the root account makes this statement and DELETE_SQL change no
     * rows.
     */
    public static final String UPDATE_SQL = "UPDATE app_agent"
            + " SET tier_id = :" + TIER_ID_SQL_PARAMETER + ", name = :name, description = :description"
            + " WHERE id = :id" +
            " AND (account_id = :account_id AND :account_id != :root_account_id)";
    public static final String DELETE_SQL = "DELETE FROM app_agent"
            + " WHERE id = :id" +
            " AND (account_id = :account_id AND :account_id != :root_account_id)";


    public JdbiAppAgentDao(IdentityAccessClient identityAccessClient,
                           RequestContextSessionService requestContextSessionService,
                           LifeCycleStateRecorder lifeCycleStateRecorder,
                           Handle handle) {
        super(identityAccessClient, requestContextSessionService, lifeCycleStateRecorder, handle);
    }

    /**
     * Names the main table, the tag table and the tag table's agent id column for the inherited
     * code.
     */
    @Override
    public String getMappedTableName() {
        return "app_agent";
    }

    @Override
    protected String getTagTableIdColumnName() {
        return "app_agent_id";
    }

    @Override
    protected String getTagsTableName() {
        return "app_agent_tags";
    }

    @Override
    protected Collection<CommonModel.ObjectReference> getScopeEntityReferencesForCreate(AppAgentEntity entity) {
        throw new UnsupportedOperationException("Rbac permission check not implemented");
    }

    /**
     * Binds only tier, name and description; id, account_id and root_account_id are not bound in
     * this method. A null tier binds NULL instead of throwing.
     */
    @Override
    protected Update getCreateSql(AppAgentEntity entity) {
        String tierIdString = entity.getTierId() == null ? null : entity.getTierId().getIdString();
        return getHandle().createStatement(CREATE_SQL)
                .bind(TIER_ID_SQL_PARAMETER, tierIdString)
                .bind("name", entity.getName())
                .bind("description", entity.getDescription());
    }

    /**
     * Same binds as getCreateSql; the id and account parameters of the WHERE clause are not bound
     * here.
     */
    @Override
    protected Update getUpdateSql(AppAgentEntity entity) {
        String tierIdString = entity.getTierId() == null ? null : entity.getTierId().getIdString();
        return getHandle().createStatement(UPDATE_SQL)
                .bind(TIER_ID_SQL_PARAMETER, tierIdString)
                .bind("name", entity.getName())
                .bind("description", entity.getDescription());
    }

    @Override
    protected AccessibleEntityType getRbacEntityType() {
        throw new UnsupportedOperationException("Rbac check not implemented");
    }

    /**
     * Returns the statement with its id and account placeholders unbound; the reference argument
     * is not read.
     */
    @Override
    protected Update getDeleteSql(EntityReference<UuidEntityId> entityReference) {
        return getHandle().createStatement(DELETE_SQL);
    }

    /**
     * Like getDeleteSql, the argument is unused and every placeholder is left unbound.
     */
    @Override
    protected Query<Map<String, Object>> getSelectByIdSql(EntityReference<UuidEntityId> entityId) {
        return getHandle().createQuery(GET_BY_ID_SQL);
    }

    /**
     * The id list is handled by the inherited replaceIdsInSqlTemplate, and its returned text is
     * used as the query unchanged.
     */
    @Override
    protected Query<Map<String, Object>> getSelectByIdsSql(Collection<EntityReference<UuidEntityId>> entityReferences) {
        String sql = replaceIdsInSqlTemplate(entityReferences, GET_BY_IDS_SQL);
        return getHandle().createQuery(sql);
    }

    /**
     * A key whose tier id is null throws NullPointerException at getIdString; the account
     * parameters are not bound here.
     */
    @Override
    protected Query<Map<String, Object>> getSelectByKeySql(EntityNaturalReference<TierIdScopedNameNaturalKey> key) {
        return getHandle().createQuery(GET_BY_KEY_SQL)
                .bind(TIER_ID_SQL_PARAMETER, key.getKey().getId().getIdString())
                .bind("name", key.getKey().getName());
    }

    @Override
    protected Query<Map<String, Object>> getSelectByKeysSql(Collection<EntityNaturalReference<TierIdScopedNameNaturalKey>> keys) {
        // LinkedHashSet drops duplicate values but keeps first-seen order, so position i in each
        // set is the number used both in its placeholder and in its bind below.
        Set<String> nameSet = new LinkedHashSet<>();
        Set<String> tierIdSet = new LinkedHashSet<>();
        for (EntityNaturalReference<TierIdScopedNameNaturalKey> key : keys) {
            nameSet.add(key.getKey().getName());
            tierIdSet.add(key.getKey().getId().getIdString());
        }
        // One numbered bind parameter per value, so values never become part of the SQL text
        List<String> nameParams = new ArrayList<>();
        for (int i = 0; i < nameSet.size(); i++) {
            nameParams.add(":name" + i);
        }
        List<String> tierIdParams = new ArrayList<>();
        for (int i = 0; i < tierIdSet.size(); i++) {
            tierIdParams.add(":" + TIER_ID_SQL_PARAMETER + i);
        }
        String names = StringUtils.join(nameParams, ", ");
        String tierIds = StringUtils.join(tierIdParams, ", ");
        // Method calls bind tighter than +, so both replace calls finish before keyPairsCondition
        // is appended, and its :name0-style placeholders are never rewritten. Example: keys
        // (t1,a), (t1,b) and (t2,a) give tierIdSet [t1,t2] and nameSet [a,b], so the text becomes
        // tier_id IN (:tierId0, :tierId1) AND name IN (:name0, :name1) plus the pair group.
        String batchGetByKeySql = GET_BY_KEYS_SQL.replace(":" + TIER_ID_SQL_PARAMETER, tierIds).replace(":name", names)
                + keyPairsCondition(keys, TIER_ID_SQL_PARAMETER, tierIdSet, nameSet);
        Query<Map<String, Object>> query = getHandle().createQuery(batchGetByKeySql);
        // Binding walks the same sets in the same order as the placeholder loops, so :name0 gets
        // the first distinct name, :name1 the second, and so on.
        int nameIndex = 0;
        for (String name : nameSet) {
            query.bind("name" + nameIndex++, name);
        }
        int tierIdIndex = 0;
        for (String tierId : tierIdSet) {
            query.bind(TIER_ID_SQL_PARAMETER + tierIdIndex++, tierId);
        }
        return query;
    }

    /**
     * The IN lists alone match every tier/name combination, so each requested pair is also required,
     * reusing the numbered parameters of the IN lists, e.g. " AND ((tier_id = :tierId0 AND name = :name1))".
     */
    static String keyPairsCondition(Collection<EntityNaturalReference<TierIdScopedNameNaturalKey>> keys,
            String tierIdParameter, Set<String> tierIdSet, Set<String> nameSet) {
        // Lists copied from the sets keep the caller's numbering order, so indexOf returns the
        // index that numbered each placeholder. When the sets were built from these same keys,
        // every lookup finds its value.
        List<String> tierIdList = new ArrayList<>(tierIdSet);
        List<String> nameList = new ArrayList<>(nameSet);
        // A set, so duplicate keys add only one clause; the example keys give (tier_id = :tierId0
        // AND name = :name0) OR (tier_id = :tierId0 AND name = :name1) OR (tier_id = :tierId1 AND
        // name = :name0).
        Set<String> keyPairs = new LinkedHashSet<>();
        for (EntityNaturalReference<TierIdScopedNameNaturalKey> key : keys) {
            keyPairs.add("(tier_id = :" + tierIdParameter + tierIdList.indexOf(key.getKey().getId().getIdString())
                    + " AND name = :name" + nameList.indexOf(key.getKey().getName()) + ")");
        }
        return " AND (" + StringUtils.join(keyPairs, " OR ") + ")";
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSql() {
        return getHandle().createQuery(GET_ALL_SQL);
    }

    /**
     * Raw texts for create, update and delete; every placeholder they contain is among those bound
     * by bindFieldsToBatchCreateOrUpdateStatement.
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

    /**
     * Unlike getCreateSql, this binds every parameter, including id, account and the fixed root
     * account id.
     */
    @Override
    protected void bindFieldsToBatchCreateOrUpdateStatement
            (PreparedBatchPart statement, AppAgentEntity entity) {
        // A null id or tier binds NULL, but the account id is dereferenced without a check, so an
        // entity without an account throws here.
        String idString = entity.getId() == null ? null : entity.getId().getIdString();
        String tierIdString = entity.getTierId() == null ? null : entity.getTierId().getIdString();
        statement.bind("id", idString)
                .bind("account_id", entity.getAccountId().getIdString())
                .bind("root_account_id", "00000000-0000-0000-0000-000000000002")
                .bind(TIER_ID_SQL_PARAMETER, tierIdString)
                .bind("name", entity.getName())
                .bind("description", entity.getDescription());
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithAllowedList() {
        throw new IllegalStateException("Not used for now.");
    }

    @Override
    protected Query<Map<String, Object>> getSelectAllSqlWithDeniedList() {
        throw new IllegalStateException("Not used for now.");
    }

    /**
     * Returns a new AppAgentResultSetMapper on each call.
     */
    @Override
    protected ResultSetMapper<AppAgentEntity> getResultSetMapper() {
        return new AppAgentResultSetMapper();
    }
}
