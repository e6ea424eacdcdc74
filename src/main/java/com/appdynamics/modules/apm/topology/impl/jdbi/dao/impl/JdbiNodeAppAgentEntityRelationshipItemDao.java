/*
 * Stores node-to-app-agent relationships as rows of node id, app agent id and account id in one
 * table, using jDBI v2 statements on the handle given to the constructor. The CREATOR factory lets
 * the entity store build this DAO for the relationship type id it reports. Each operation builds
 * its SQL from the shared column constants, binds ids through one of three bind helpers, and then
 * either runs an update or maps result rows back into items. The node is the left-hand side and
 * the app agent the right-hand side, and every statement also filters or writes by account id.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers.NodeAppAgentEntityRelationshipItemResultSetMapper;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.NodeAppAgentEntityRelationshipDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.NodeAppAgentEntityRelationshipItem;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.appdynamics.platform.services.entitystore.jdbi.dao.JdbiEntityRelationshipDao;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;

import java.util.List;
import java.util.Map;

import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.Query;
import org.skife.jdbi.v2.SQLStatement;
import org.skife.jdbi.v2.Update;

public class JdbiNodeAppAgentEntityRelationshipItemDao extends JdbiEntityRelationshipDao<NodeAppAgentEntityRelationshipItem> implements NodeAppAgentEntityRelationshipDao {
    /**
     * Factory tied to the node-to-app-agent relationship type id; it ignores the identity access
     * client and session service and passes only the recorder and handle to the constructor.
     */
    static final DaoCreator<JdbiNodeAppAgentEntityRelationshipItemDao, Handle> CREATOR = new DaoCreator<JdbiNodeAppAgentEntityRelationshipItemDao, Handle>() {
        @Override
        public NameEntityId getPersistableTypeId() {
            return TopologyMetadata.Node_appAgent_AppAgent_ENTITY_RELATIONSHIP_TYPE_ID;
        }

        @Override
        public JdbiNodeAppAgentEntityRelationshipItemDao createDao(IdentityAccessClient identityAccessClient, RequestContextSessionService requestContextSessionService, LifeCycleStateRecorder lifeCycleStateRecorder, Handle persistenceHandle) {
            return new JdbiNodeAppAgentEntityRelationshipItemDao(lifeCycleStateRecorder, persistenceHandle);
        }
    };

    static final String TABLE_NAME = "node_app_agent_relationship";
    /**
     * Each column constant serves as both the column name and the :name placeholder, so the bind
     * calls below match the SQL only while these names stay in step.
     */
    static final String NODE_ID = "node_id";
    static final String APP_AGENT_ID = "app_agent_id";
    static final String ACCOUNT_ID = "account_id";
    private static final String COMMA = ", ";
    private static final String COLON = ":";
    private static final String EQ = " = ";
    private static final String AND = " and ";

    private static final String COLUMNS = NODE_ID + COMMA + APP_AGENT_ID + COMMA + ACCOUNT_ID;

    /**
     * Expands to " where node_id = :node_id and app_agent_id = :app_agent_id and account_id =
     * :account_id", matching one exact relationship within one account.
     */
    private static final String WHERE = " where " + NODE_ID + EQ + COLON + NODE_ID + AND
            + APP_AGENT_ID + EQ + COLON + APP_AGENT_ID + AND
            + ACCOUNT_ID + EQ + COLON + ACCOUNT_ID;
    /**
     * Narrower filters that fix only one side plus the account, used for lookups and bulk deletes
     * from a single end.
     */
    private static final String WHERE_NODE = " where " + NODE_ID + EQ + COLON + NODE_ID + AND
            + ACCOUNT_ID + EQ + COLON + ACCOUNT_ID;
    private static final String WHERE_APP_AGENT = " where " + APP_AGENT_ID + EQ + COLON + APP_AGENT_ID + AND
            + ACCOUNT_ID + EQ + COLON + ACCOUNT_ID;

    /**
     * Expands to "insert into node_app_agent_relationship(node_id, app_agent_id, account_id)
     * values (:node_id, :app_agent_id, :account_id)".
     */
    private static final String INSERT = "insert into " + TABLE_NAME + "(" +
            COLUMNS +
            ") values (" +
            COLON + NODE_ID + COMMA +
            COLON + APP_AGENT_ID + COMMA +
            COLON + ACCOUNT_ID +
            ")";
    private static final String SELECT = "select " + COLUMNS + " from " + TABLE_NAME + WHERE;
    private static final String DELETE = "delete from " + TABLE_NAME + WHERE;
    private static final String GET_BY_NODE = "select " + COLUMNS + " from " + TABLE_NAME + WHERE_NODE;
    private static final String GET_BY_APP_AGENT = "select " + COLUMNS + " from " + TABLE_NAME + WHERE_APP_AGENT;
    private static final String DELETE_BY_NODE = "delete from " + TABLE_NAME + WHERE_NODE;
    private static final String DELETE_BY_APP_AGENT = "delete from " + TABLE_NAME + WHERE_APP_AGENT;

    public JdbiNodeAppAgentEntityRelationshipItemDao(LifeCycleStateRecorder lifeCycleStateRecorder, Handle handle) {
        super(lifeCycleStateRecorder, handle);
    }

    /**
     * Binds all three placeholders from the item, with the left entity's id as node_id and the
     * right entity's id as app_agent_id; the self-typed generic lets one helper return either a
     * Query or an Update.
     */
    private <T extends SQLStatement<T>> T bindAll(T statement, NodeAppAgentEntityRelationshipItem entityRelationshipItem) {
        NodeAppAgentEntityRelationshipItem item = entityRelationshipItem;
        return statement.bind(NODE_ID, item.getLhsEntity().getIdString())
                .bind(APP_AGENT_ID, item.getRhsEntity().getIdString())
                .bind(ACCOUNT_ID, item.getAccountId().getIdString());
    }

    /**
     * Binds only node_id and account_id, both taken from the reference, because the WHERE_NODE
     * statements name no other parameter.
     */
    private <T extends SQLStatement<T>> T bindNode(T statement, EntityReference<?> id) {
        return statement.bind(NODE_ID, id.getId().getIdString())
                .bind(ACCOUNT_ID, id.getAccountId().getIdString());
    }

    /**
     * Mirror of bindNode for the app agent side, feeding the WHERE_APP_AGENT statements.
     */
    private <T extends SQLStatement<T>> T bindAppAgent(T statement, EntityReference<?> id) {
        return statement.bind(APP_AGENT_ID, id.getId().getIdString())
                .bind(ACCOUNT_ID, id.getAccountId().getIdString());
    }

    @Override
    protected boolean existsInternal(NodeAppAgentEntityRelationshipItem entityRelationshipItem) {
        // Selects by all three ids; first() gives null when no row matches, so a null mapped item
        // means the relationship is absent.
        Query<Map<String, Object>> query = bindAll(getHandle().createQuery(SELECT), entityRelationshipItem);
        NodeAppAgentEntityRelationshipItem item = query.map(new NodeAppAgentEntityRelationshipItemResultSetMapper()).first();
        return item != null;
    }

    @Override
    protected void createInternal(NodeAppAgentEntityRelationshipItem entityRelationshipItem) {
        // No existence check is made here before the insert.
        Update query = bindAll(getHandle().createStatement(INSERT), entityRelationshipItem);
        query.execute();
    }

    @Override
    protected void deleteInternal(NodeAppAgentEntityRelationshipItem entityRelationshipItem) {
        // Deletes the row matching all three ids; when none matches, the update simply affects
        // zero rows.
        Update query = bindAll(getHandle().createStatement(DELETE), entityRelationshipItem);
        query.execute();
    }

    protected List<NodeAppAgentEntityRelationshipItem> getRelationshipsByLhsInternal(EntityReference<?> lhsEntityReference) {
        // Returns every relationship of one node within the reference's account, one mapped item
        // per row, or an empty list when there are none.
        Query<Map<String, Object>> query = bindNode(getHandle().createQuery(GET_BY_NODE), lhsEntityReference);
        return query.map(new NodeAppAgentEntityRelationshipItemResultSetMapper()).list();
    }

    protected List<NodeAppAgentEntityRelationshipItem> getRelationshipsByRhsInternal(EntityReference<?> rhsEntityReference) {
        // Same lookup from the app agent side, returning all nodes linked to that agent in its
        // account.
        Query<Map<String, Object>> query = bindAppAgent(getHandle().createQuery(GET_BY_APP_AGENT), rhsEntityReference);
        return query.map(new NodeAppAgentEntityRelationshipItemResultSetMapper()).list();
    }

    protected void clearLhsRelatedEntitiesInternal(EntityReference<?> lhsId) {
        // Removes all app agent links of one node, only within the account carried by the
        // reference.
        Update query = bindNode(getHandle().createStatement(DELETE_BY_NODE), lhsId);
        query.execute();
    }

    protected void clearRhsRelatedEntitiesInternal(EntityReference<?> rhsId) {
        // Removes all node links of one app agent, again scoped to the reference's account.
        Update query = bindAppAgent(getHandle().createStatement(DELETE_BY_APP_AGENT), rhsId);
        query.execute();
    }

    public String getMappedTableName() {
        return TABLE_NAME;
    }
}
