/*
 * Stores links between business transactions and applications as rows of (business_transaction_id,
 * application_id, account_id) in one table, using JDBI v2 SQL that is built once from string
 * constants. Each operation gets the handle from the base class, creates a query or statement from
 * one of the prebuilt SQL strings, and fills its named parameters through one of three bind
 * helpers. It then either executes the statement or maps the rows with the item result-set mapper.
 * The business transaction is the left-hand entity and the application the right-hand one. Every
 * statement also writes or filters account_id, so rows from another account are never matched.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers.BTApplicationEntityRelationshipItemResultSetMapper;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.BTApplicationEntityRelationshipDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BTApplicationEntityRelationshipItem;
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
import org.skife.jdbi.v2.SQLStatement;

public class JdbiBTApplicationEntityRelationshipDao
    extends JdbiEntityRelationshipDao<BTApplicationEntityRelationshipItem>
    implements BTApplicationEntityRelationshipDao {

  /**
   * Factory that reports the BT-application relationship type id; createDao passes the lifecycle
   * recorder and persistence handle to the constructor.
   */
  static DaoCreator<JdbiBTApplicationEntityRelationshipDao, Handle> CREATOR =
      new DaoCreator<JdbiBTApplicationEntityRelationshipDao, Handle>() {
        @Override
        public NameEntityId getPersistableTypeId() {
          return TopologyMetadata.BT_APP_ENTITY_RELATIONSHIP_ID;
        }

        @Override
        public JdbiBTApplicationEntityRelationshipDao createDao(
            IdentityAccessClient identityAccessClient,
            RequestContextSessionService requestContextSessionService,
            LifeCycleStateRecorder lifeCycleStateRecorder, Handle persistenceHandle) {
          return new JdbiBTApplicationEntityRelationshipDao(lifeCycleStateRecorder,
              persistenceHandle);
        }
      };

  /**
   * These column names also serve as the named-parameter names in the SQL below, so the keys used
   * in the bind helpers must equal these strings exactly.
   */
  static final String TABLE_NAME = "business_transaction_application_relationship";
  static final String BT_ID = "business_transaction_id";
  static final String APPLICATION_ID = "application_id";
  static final String ACCOUNT_ID = "account_id";

  private static final String COMMA = ", ";
  private static final String COLON = ":";
  private static final String EQ = " = ";
  private static final String AND = " and ";
  private static final String COLUMNS = BT_ID + COMMA + APPLICATION_ID + COMMA + ACCOUNT_ID;
  /**
   * Matches one exact row, for example " where application_id = :application_id and
   * business_transaction_id = :business_transaction_id and account_id = :account_id", and bindAll
   * supplies all three parameters.
   */
  private static final String WHERE =
      " where " + APPLICATION_ID + EQ + COLON + APPLICATION_ID + AND + BT_ID + EQ + COLON + BT_ID
          + AND + ACCOUNT_ID + EQ + COLON + ACCOUNT_ID;
  /**
   * Matches every row for one application within an account; bindApp fills it.
   */
  private static final String WHERE_APP =
      " where " + APPLICATION_ID + EQ + COLON + APPLICATION_ID + AND + ACCOUNT_ID + EQ + COLON
          + ACCOUNT_ID;
  /**
   * Matches every row for one business transaction within an account; bindBT fills it.
   */
  private static final String WHERE_BT =
      " where " + BT_ID + EQ + COLON + BT_ID + AND + ACCOUNT_ID + EQ + COLON + ACCOUNT_ID;

  /**
   * The values list follows the same BT, application, account order as COLUMNS.
   */
  private static final String INSERT =
      "insert into " + TABLE_NAME + " (" + COLUMNS + ") values (" + COLON + BT_ID + COMMA + COLON
          + APPLICATION_ID + COMMA + COLON + ACCOUNT_ID + ")";
  private static final String SELECT = "select " + COLUMNS + " from " + TABLE_NAME + WHERE;
  private static final String DELETE = "delete from " + TABLE_NAME + WHERE;
  private static final String GET_BY_APP = "select " + COLUMNS + " from " + TABLE_NAME + WHERE_APP;
  private static final String GET_BY_BT = "select " + COLUMNS + " from " + TABLE_NAME + WHERE_BT;
  private static final String DELETE_BY_APP = "delete from " + TABLE_NAME + WHERE_APP;
  private static final String DELETE_BY_BT = "delete from " + TABLE_NAME + WHERE_BT;

  public JdbiBTApplicationEntityRelationshipDao(LifeCycleStateRecorder recorder, Handle handle) {
    super(recorder, handle);
  }

  /**
   * Puts the left-hand entity into the BT column and the right-hand entity into the application
   * column, so swapping them would store the link reversed. It returns the same statement typed as
   * T so callers can chain execute, map or list.
   */
  private <T extends SQLStatement<T>> T bindAll(T statement,
      BTApplicationEntityRelationshipItem item) {
    return statement.bind(BT_ID, item.getLhsEntity().getIdString())
        .bind(APPLICATION_ID, item.getRhsEntity().getIdString())
        .bind(ACCOUNT_ID, item.getAccountId().getIdString());
  }

  /**
   * Binds the reference's id as the application id along with its account; used for right-hand
   * lookups and deletes.
   */
  private <T extends SQLStatement<T>> T bindApp(T statement, EntityReference<?> ref) {
    return statement.bind(APPLICATION_ID, ref.getId().getIdString())
        .bind(ACCOUNT_ID, ref.getAccountId().getIdString());
  }

  /**
   * Binds the reference's id as the BT id along with its account; used for left-hand lookups and
   * deletes.
   */
  private <T extends SQLStatement<T>> T bindBT(T statement, EntityReference<?> ref) {
    return statement.bind(BT_ID, ref.getId().getIdString())
        .bind(ACCOUNT_ID, ref.getAccountId().getIdString());
  }

  @Override
  protected boolean existsInternal(BTApplicationEntityRelationshipItem entityRelationshipItem) {
    // first() yields null when no row matches all three keys, which makes the method return false.
    BTApplicationEntityRelationshipItem result =
        bindAll(getHandle().createQuery(SELECT), entityRelationshipItem)
            .map(new BTApplicationEntityRelationshipItemResultSetMapper()).first();
    return (result != null);
  }

  @Override
  protected void createInternal(BTApplicationEntityRelationshipItem entityRelationshipItem) {
    bindAll(getHandle().createStatement(INSERT), entityRelationshipItem)
        .execute();
  }

  @Override
  protected void deleteInternal(BTApplicationEntityRelationshipItem entityRelationshipItem) {
    // Removes every row equal on all three columns; if none match, the delete affects zero rows
    // and returns normally.
    bindAll(getHandle().createStatement(DELETE), entityRelationshipItem)
        .execute();
  }

  protected List<BTApplicationEntityRelationshipItem> getRelationshipsByLhsInternal(
      EntityReference<?> lhsEntityReference) {
    // Treats the left-hand reference as a BT id and returns each linked application row in that
    // account, or an empty list when there are none.
    return bindBT(getHandle().createQuery(GET_BY_BT), lhsEntityReference)
        .map(new BTApplicationEntityRelationshipItemResultSetMapper()).list();
  }

  protected List<BTApplicationEntityRelationshipItem> getRelationshipsByRhsInternal(
      EntityReference<?> rhsEntityReference) {
    // Treats the right-hand reference as an application id and returns every BT linked to it in
    // that account.
    return bindApp(getHandle().createQuery(GET_BY_APP), rhsEntityReference)
        .map(new BTApplicationEntityRelationshipItemResultSetMapper()).list();
  }

  protected void clearLhsRelatedEntitiesInternal(EntityReference<?> lhsId) {
    // Deletes every link held by this BT in the reference's account, whatever the application.
    bindBT(getHandle().createStatement(DELETE_BY_BT), lhsId)
        .execute();
  }

  protected void clearRhsRelatedEntitiesInternal(EntityReference<?> rhsId) {
    // Deletes every link pointing at this application in the reference's account.
    bindApp(getHandle().createStatement(DELETE_BY_APP), rhsId)
        .execute();
  }

  public String getMappedTableName() {
    return TABLE_NAME;
  }
}
