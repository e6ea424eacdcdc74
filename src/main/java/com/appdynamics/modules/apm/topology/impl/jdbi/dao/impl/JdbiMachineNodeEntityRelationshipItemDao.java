/*
 * Stores and reads machine-to-node relationship rows in one table through JDBI, where each row is
 * a machine id, a node id and an account id. All SQL text is built once from the column constants.
 * Each column name is also used as the name of its `:parameter`. Each statement is filled by one
 * of three bind helpers: bindAll sets the full triple, and bindMachine and bindNode set one side
 * plus the account. The lhs of a relationship is the machine side and the rhs is the node side.
 * Every query maps its rows with MachineNodeEntityRelationshipItemResultSetMapper.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers.MachineNodeEntityRelationshipItemResultSetMapper;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.MachineNodeEntityRelationshipDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.MachineNodeEntityRelationshipItem;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.identityaccess.IdentityAccessClient;
import com.appdynamics.platform.services.common.RequestContextSessionService;
import com.appdynamics.platform.services.entitystore.entitylifecycle.LifeCycleStateRecorder;
import com.appdynamics.platform.services.entitystore.impl.DaoCreator;
import com.appdynamics.platform.services.entitystore.jdbi.dao.JdbiEntityRelationshipDao;
import com.appdynamics.platform.services.entitystore.model.id.EntityReference;
import com.appdynamics.platform.services.entitystore.model.id.NameEntityId;

import java.util.List;

import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.Query;
import org.skife.jdbi.v2.SQLStatement;
import org.skife.jdbi.v2.Update;

public class JdbiMachineNodeEntityRelationshipItemDao extends JdbiEntityRelationshipDao<MachineNodeEntityRelationshipItem>
        implements MachineNodeEntityRelationshipDao {

    /**
     * Ties this DAO to the type id returned by getPersistableTypeId. createDao discards the
     * identity access client and the session service because the constructor only accepts the
     * lifecycle recorder and the JDBI handle.
     */
    static final DaoCreator<JdbiMachineNodeEntityRelationshipItemDao, Handle> CREATOR = new DaoCreator<JdbiMachineNodeEntityRelationshipItemDao, Handle>() {

        @Override
        public NameEntityId getPersistableTypeId() {
            return TopologyMetadata.Machine_MachineNodeRelationship_Node_ENTITY_RELATIONSHIP_ID;
        }

        @Override
        public JdbiMachineNodeEntityRelationshipItemDao createDao(IdentityAccessClient identityAccessClient,
                                                                  RequestContextSessionService requestContextSessionService,
                                                                  LifeCycleStateRecorder lifeCycleStateRecorder, Handle persistenceHandle) {
            return new JdbiMachineNodeEntityRelationshipItemDao(lifeCycleStateRecorder, persistenceHandle);
        }
    };

    /**
     * Also returned by getMappedTableName.
     */
    static final String TABLE_NAME = "machine_node_relationship";
    // columns in database
    static final String MACHINE_ID = "machine_id";
    /**
     * Each column constant serves both as the SQL column name and as the JDBI named-parameter
     * name, so renaming one changes the SQL text and the bind helpers together.
     */
    static final String NODE_ID = "node_id";

    /**
     * account_id appears in every WHERE clause below, so no select or delete matches rows of
     * another account.
     */
    static final String ACCOUNT_ID = "account_id";

    // utility values
    private static final String COMMA = ", ";
    private static final String COLON = ":";
    /**
     * The surrounding spaces matter: concatenation yields text such as "machine_id = :machine_id
     * and node_id = :node_id".
     */
    private static final String EQ = " = ";
    private static final String AND = " and ";

    // constants for plain substitution
    private static final String COLUMNS =
            MACHINE_ID + COMMA
                    + NODE_ID + COMMA
                    + ACCOUNT_ID;

    /**
     * Matches one exact row, expanding to " where machine_id = :machine_id and node_id = :node_id
     * and account_id = :account_id". It is used by SELECT and DELETE, which therefore need
     * bindAll.
     */
    private static final String WHERE =
            " where "
                    + MACHINE_ID + EQ + COLON + MACHINE_ID + AND
                    + NODE_ID + EQ + COLON + NODE_ID + AND
                    + ACCOUNT_ID + EQ + COLON + ACCOUNT_ID;

    /**
     * Expands to " where machine_id = :machine_id and account_id = :account_id" and is paired with
     * bindMachine.
     */
    private static final String WHERE_MACHINE =
            " where "
                    + MACHINE_ID + EQ + COLON + MACHINE_ID + AND
                    + ACCOUNT_ID + EQ + COLON + ACCOUNT_ID;

    /**
     * Filters on node_id and account_id only and is paired with bindNode in GET_BY_NODE and
     * DELETE_BY_NODE.
     */
    private static final String WHERE_TIER =
            " where "
                    + NODE_ID + EQ + COLON + NODE_ID + AND
                    + ACCOUNT_ID + EQ + COLON + ACCOUNT_ID;

    /**
     * Expands to "insert into machine_node_relationship(machine_id, node_id, account_id) values
     * (:machine_id, :node_id, :account_id)". Values are bound by name, so only the names, not the
     * order, must match the bind calls.
     */
    private static final String INSERT =
            "insert into "
                    + TABLE_NAME + "(" + COLUMNS + ")"
                    + " values ("
                    + COLON + MACHINE_ID + COMMA
                    + COLON + NODE_ID + COMMA
                    + COLON + ACCOUNT_ID
                    + ")";

    /**
     * Used only by existsInternal.
     */
    private static final String SELECT =
            "select " + COLUMNS + " from " + TABLE_NAME + WHERE;

    private static final String DELETE =
            "delete from " + TABLE_NAME + WHERE;

    private static final String GET_BY_MACHINE =
            "select " + COLUMNS + " from " + TABLE_NAME
                    + WHERE_MACHINE;
    private static final String GET_BY_NODE =
            "select " + COLUMNS + " from " + TABLE_NAME
                    + WHERE_TIER;
    private static final String DELETE_BY_MACHINE =
            "delete from " + TABLE_NAME + WHERE_MACHINE;
    private static final String DELETE_BY_NODE =
            "delete from " + TABLE_NAME + WHERE_TIER;

    public JdbiMachineNodeEntityRelationshipItemDao(LifeCycleStateRecorder lifecycleRecorder, Handle handle) {
        super(lifecycleRecorder, handle);
    }

    /**
     * The bound T extends SQLStatement<T> lets one helper fill both a Query and an Update and
     * return the same type for chaining. The lhs entity id goes to machine_id, the rhs to node_id
     * and the account to account_id, all as id strings.
     */
    private <T extends SQLStatement<T>> T bindAll(T statement, MachineNodeEntityRelationshipItem entityRelationshipItem) {
        return statement
                .bind(MACHINE_ID, entityRelationshipItem.getLhsEntity().getIdString())
                .bind(NODE_ID, entityRelationshipItem.getRhsEntity().getIdString())
                .bind(ACCOUNT_ID, entityRelationshipItem.getAccountId().getIdString());
    }

    /**
     * Binds only the two parameters in WHERE_MACHINE. The account comes from the same reference as
     * the machine id, not from a separate argument.
     */
    private <T extends SQLStatement<T>> T bindMachine(T statement, EntityReference<?> machineEntityReference) {
        return statement
                .bind(MACHINE_ID, machineEntityReference.getId().getIdString())
                .bind(ACCOUNT_ID, machineEntityReference.getAccountId().getIdString());
    }

    /**
     * Binds only the two parameters in WHERE_TIER, taking the account from the node reference.
     */
    private <T extends SQLStatement<T>> T bindNode(T statement, EntityReference<?> nodeEntityReference) {
        return statement
                .bind(NODE_ID, nodeEntityReference.getId().getIdString())
                .bind(ACCOUNT_ID, nodeEntityReference.getAccountId().getIdString());
    }

    @Override
    protected boolean existsInternal(MachineNodeEntityRelationshipItem entityRelationshipItem) {
        // first() yields null when no row matches, so existence reduces to a non-null check.
        MachineNodeEntityRelationshipItem existing =
                bindAll(getHandle().createQuery(SELECT), entityRelationshipItem).
                        map(new MachineNodeEntityRelationshipItemResultSetMapper()).
                        first();

        return existing != null;
    }

    @Override
    protected void createInternal(MachineNodeEntityRelationshipItem entityRelationshipItem) {
        bindAll(getHandle().createStatement(INSERT), entityRelationshipItem).execute();
    }

    @Override
    protected void deleteInternal(MachineNodeEntityRelationshipItem entityRelationshipItem) {
        // Removes only the row matching all three values. The affected-row count from execute is
        // discarded, so deleting an absent row is silent.
        bindAll(getHandle().createStatement(DELETE), entityRelationshipItem).execute();
    }

    /**
     * Returns every relationship row for this machine within its account, or an empty list when
     * there is none.
     */
    protected List<MachineNodeEntityRelationshipItem> getRelationshipsByLhsInternal(EntityReference<?> lhsEntityReference) {
        return bindMachine(getHandle().createQuery(GET_BY_MACHINE), lhsEntityReference).
                map(new MachineNodeEntityRelationshipItemResultSetMapper()).list();
    }

    /**
     * Same as the machine lookup, but keyed on the node id and its account.
     */
    protected List<MachineNodeEntityRelationshipItem> getRelationshipsByRhsInternal(EntityReference<?> rhsEntityReference) {
        return bindNode(getHandle().createQuery(GET_BY_NODE), rhsEntityReference).
                map(new MachineNodeEntityRelationshipItemResultSetMapper()).list();
    }

    protected void clearLhsRelatedEntitiesInternal(EntityReference<?> lhsId) {
        // removes every relationship of the machine in this account
        bindMachine(getHandle().createStatement(DELETE_BY_MACHINE), lhsId).execute();
    }

    protected void clearRhsRelatedEntitiesInternal(EntityReference<?> rhsId) {
        // removes every relationship of the node in this account
        bindNode(getHandle().createStatement(DELETE_BY_NODE), rhsId).execute();
    }

    /**
     * Exposes the same table name used in all the SQL above.
     */
    public String getMappedTableName() {
        return TABLE_NAME;
    }
}
