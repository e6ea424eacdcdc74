/*
 * Keeps backend-to-application relationships in the backend_application_relationship table through
 * JDBI by filling in the storage hooks of the generic entity-relationship DAO it extends. Each row
 * holds a backend id, an application id and an account id as id strings. The left-hand entity of
 * an item is the backend and the right-hand entity is the application. SQL text is built once from
 * constant fragments with named parameters. Three bind helpers fill those parameters for
 * whole-row, backend-side and application-side statements, and every statement runs on the handle
 * returned by getHandle().
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers.BackendApplicationEntityRelationshipItemResultSetMapper;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.BackendApplicationEntityRelationshipDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BackendApplicationEntityRelationshipItem;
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

public class JdbiBackendApplicationEntityRelationshipDao extends JdbiEntityRelationshipDao<BackendApplicationEntityRelationshipItem> implements BackendApplicationEntityRelationshipDao {

    /**
     * Factory that registers this DAO under the BACKEND_APP_ENTITY_RELATIONSHIP_ID type id;
     * createDao uses only the recorder and the handle and ignores the identity and session
     * services.
     */
    static DaoCreator<JdbiBackendApplicationEntityRelationshipDao, Handle> CREATOR = new DaoCreator<JdbiBackendApplicationEntityRelationshipDao, Handle>() {

        @Override
        public NameEntityId getPersistableTypeId() {
            return TopologyMetadata.BACKEND_APP_ENTITY_RELATIONSHIP_ID;
        }

        @Override
        public JdbiBackendApplicationEntityRelationshipDao createDao(IdentityAccessClient identityAccessClient, RequestContextSessionService requestContextSessionService, LifeCycleStateRecorder lifeCycleStateRecorder, Handle persistenceHandle) {
            return new JdbiBackendApplicationEntityRelationshipDao(lifeCycleStateRecorder, persistenceHandle);
        }
    };

    static final String TABLE_NAME = "backend_application_relationship";
    static final String BACKEND_ID = "backend_id";
    static final String APPLICATION_ID = "application_id";
    static final String ACCOUNT_ID = "account_id";

    private static final String COMMA = ", ";
    private static final String COLON = ":";
    private static final String EQ = " = ";
    private static final String AND = " and ";
    private static final String COLUMNS = BACKEND_ID + COMMA + APPLICATION_ID + COMMA + ACCOUNT_ID;
    /**
     * Expands to " where application_id = :application_id and backend_id = :backend_id and
     * account_id = :account_id", so any statement using it needs all three names bound, which
     * bindAll does; the account column appears in every filter, so matches never cross accounts.
     */
    private static final String WHERE = " where " + APPLICATION_ID + EQ + COLON + APPLICATION_ID
            + AND + BACKEND_ID + EQ + COLON + BACKEND_ID + AND + ACCOUNT_ID + EQ + COLON + ACCOUNT_ID;
    private static final String WHERE_APP = " where " + APPLICATION_ID + EQ + COLON + APPLICATION_ID
            + AND + ACCOUNT_ID + EQ + COLON + ACCOUNT_ID;
    private static final String WHERE_BACKEND = " where " + BACKEND_ID + EQ + COLON + BACKEND_ID
            + AND + ACCOUNT_ID + EQ + COLON + ACCOUNT_ID;

    /**
     * The columns (backend, application, account) and the placeholders in values come in the same
     * order, so each bound value lands in its own column.
     */
    private static final String INSERT = "insert into " + TABLE_NAME + " (" + COLUMNS + ") values " +
            "(" + COLON + BACKEND_ID + COMMA + COLON + APPLICATION_ID + COMMA + COLON + ACCOUNT_ID + ")";
    private static final String SELECT = "select " + COLUMNS + " from " + TABLE_NAME + WHERE;
    private static final String DELETE = "delete from " + TABLE_NAME + WHERE;

    private static final String GET_BY_APP = "select " + COLUMNS + " from " + TABLE_NAME + WHERE_APP;
    private static final String GET_BY_BACKEND = "select " + COLUMNS + " from " + TABLE_NAME + WHERE_BACKEND;

    private static final String DELETE_BY_APP = "delete from " + TABLE_NAME + WHERE_APP;
    private static final String DELETE_BY_BACKEND = "delete from " + TABLE_NAME + WHERE_BACKEND;

    public JdbiBackendApplicationEntityRelationshipDao(LifeCycleStateRecorder lifeCycleStateRecorder, Handle handle) {
        super(lifeCycleStateRecorder, handle);
    }

    /**
     * Binds the left-hand entity to backend_id and the right-hand entity to application_id, then
     * the account; swapping them would store and look up reversed rows. It returns the same
     * statement type, so callers can go on to execute or map.
     */
    private <T extends SQLStatement<T>> T bindAll(T sql, BackendApplicationEntityRelationshipItem entityRelationshipItem) {
        return sql.bind(BACKEND_ID, entityRelationshipItem.getLhsEntity().getIdString())
                .bind(APPLICATION_ID, entityRelationshipItem.getRhsEntity().getIdString())
                .bind(ACCOUNT_ID, entityRelationshipItem.getAccountId().getIdString());
    }

    /**
     * Binds only the two names that WHERE_APP uses, taking both the id and the account from the
     * application reference.
     */
    private <T extends SQLStatement<T>> T bindApp(T sql, EntityReference<?> rhsEntityReference) {
        return sql.bind(APPLICATION_ID, rhsEntityReference.getId().getIdString())
                .bind(ACCOUNT_ID, rhsEntityReference.getAccountId().getIdString());
    }

    private <T extends SQLStatement<T>> T bindBackend(T sql, EntityReference<?> lhsEntityReference) {
        return sql.bind(BACKEND_ID, lhsEntityReference.getId().getIdString())
                .bind(ACCOUNT_ID, lhsEntityReference.getAccountId().getIdString());
    }

    /**
     * Runs the full three-column match and maps only the first row, which is null when nothing
     * matches, so the result is true when at least one matching row exists.
     */
    @Override
    protected boolean existsInternal(BackendApplicationEntityRelationshipItem entityRelationshipItem) {
        BackendApplicationEntityRelationshipItem result = bindAll(getHandle().createQuery(SELECT), entityRelationshipItem)
                .map(new BackendApplicationEntityRelationshipItemResultSetMapper()).first();
        return result != null;
    }

    @Override
    protected void createInternal(BackendApplicationEntityRelationshipItem entityRelationshipItem) {
        bindAll(getHandle().createStatement(INSERT), entityRelationshipItem).execute();
    }

    /**
     * Deletes the rows that match all three columns; when none match, the statement simply affects
     * zero rows.
     */
    @Override
    protected void deleteInternal(BackendApplicationEntityRelationshipItem entityRelationshipItem) {
        bindAll(getHandle().createStatement(DELETE), entityRelationshipItem).execute();
    }

    /**
     * Returns every relationship of one backend within its account, or an empty list when there
     * are none.
     */
    protected List<BackendApplicationEntityRelationshipItem> getRelationshipsByLhsInternal(EntityReference<?> lhsEntityReference) {
        List<BackendApplicationEntityRelationshipItem> entityRelationshipItems = bindBackend(getHandle().createQuery(GET_BY_BACKEND), lhsEntityReference)
                .map(new BackendApplicationEntityRelationshipItemResultSetMapper()).list();
        return entityRelationshipItems;
    }

    protected List<BackendApplicationEntityRelationshipItem> getRelationshipsByRhsInternal(EntityReference<?> rhsEntityReference) {
        List<BackendApplicationEntityRelationshipItem> entityRelationshipItems = bindApp(getHandle().createQuery(GET_BY_APP), rhsEntityReference)
                .map(new BackendApplicationEntityRelationshipItemResultSetMapper()).list();
        return entityRelationshipItems;
    }

    /**
     * Deletes every application link of the given backend within its account and leaves the rows
     * of other backends untouched.
     */
    protected void clearLhsRelatedEntitiesInternal(EntityReference<?> lhsId) {
        bindBackend(getHandle().createStatement(DELETE_BY_BACKEND), lhsId).execute();
    }

    protected void clearRhsRelatedEntitiesInternal(EntityReference<?> rhsId) {
        bindApp(getHandle().createStatement(DELETE_BY_APP), rhsId).execute();
    }

    /**
     * Exposes the same table name that every SQL constant above is built from.
     */
    public String getMappedTableName() {
        return TABLE_NAME;
    }

}
