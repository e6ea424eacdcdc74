/*
 * Stores links from business transactions to their originating tiers as rows of
 * (business_transaction_id, originating_tier_id, account_id) in one table, using JDBI v2 SQL
 * assembled once from string constants. Every operation gets the handle from the base class and
 * builds a query or statement from one prebuilt string. It binds named parameters through bindAll,
 * bindBT or bindOriginatingTier, then executes the statement or maps the rows with the matching
 * result-set mapper. The business transaction is the left-hand entity and the originating tier the
 * right-hand one. account_id appears in every insert and every filter, which keeps lookups and
 * deletes inside one account.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers.BTOriginatingTierEntityRelationshipItemResultSetMapper;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.BTOriginatingTierEntityRelationshipDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.BTOriginatingTierEntityRelationshipItem;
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

public class JdbiBTOriginatingTierEntityRelationshipDao
    extends JdbiEntityRelationshipDao<BTOriginatingTierEntityRelationshipItem>
    implements BTOriginatingTierEntityRelationshipDao {
  /**
   * Factory that reports the BT-originating-tier relationship type id and builds a DAO from the
   * lifecycle recorder and the persistence handle it is given.
   */
  static DaoCreator<JdbiBTOriginatingTierEntityRelationshipDao, Handle> CREATOR =
      new DaoCreator<JdbiBTOriginatingTierEntityRelationshipDao, Handle>() {
        @Override
        public NameEntityId getPersistableTypeId() {
          return TopologyMetadata.BT_ORIGINATING_TIER_ENTITY_RELATIONSHIP_ID;
        }

        @Override
        public JdbiBTOriginatingTierEntityRelationshipDao createDao(
            IdentityAccessClient identityAccessClient,
            RequestContextSessionService requestContextSessionService,
            LifeCycleStateRecorder lifeCycleStateRecorder, Handle persistenceHandle) {
          return new JdbiBTOriginatingTierEntityRelationshipDao(lifeCycleStateRecorder, persistenceHandle);
        }
      };

  /**
   * The column names below double as SQL named-parameter names, so any rename must be mirrored in
   * the bind calls.
   */
  static final String TABLE_NAME = "business_transaction_originating_tier_relationship";
  static final String BT_ID = "business_transaction_id";
  static final String ORIGINATING_TIER_ID = "originating_tier_id";
  static final String ACCOUNT_ID = "account_id";

  private static final String COMMA = ", ";
  private static final String COLON = ":";
  private static final String EQ = " = ";
  private static final String AND = " and ";
  private static final String COLUMNS = BT_ID + COMMA + ORIGINATING_TIER_ID + COMMA + ACCOUNT_ID;
  /**
   * Requires all three columns to match, for example " where business_transaction_id =
   * :business_transaction_id and originating_tier_id = :originating_tier_id and account_id =
   * :account_id"; it is filled by bindAll.
   */
  private static final String WHERE =
      " where " + BT_ID + EQ + COLON + BT_ID + AND + ORIGINATING_TIER_ID + EQ + COLON
          + ORIGINATING_TIER_ID + AND + ACCOUNT_ID + EQ + COLON + ACCOUNT_ID;
  /**
   * Selects all rows for one tier in one account, with parameters from bindOriginatingTier.
   */
  private static final String WHERE_ORIGINATING_TIER =
      " where " + ORIGINATING_TIER_ID + EQ + COLON + ORIGINATING_TIER_ID + AND + ACCOUNT_ID + EQ + COLON
          + ACCOUNT_ID;
  /**
   * Selects all rows for one BT in one account, with parameters from bindBT.
   */
  private static final String WHERE_BT =
      " where " + BT_ID + EQ + COLON + BT_ID + AND + ACCOUNT_ID + EQ + COLON + ACCOUNT_ID;

  /**
   * Parameters follow the COLUMNS order: BT, tier, account.
   */
  private static final String INSERT =
      "insert into " + TABLE_NAME + " (" + COLUMNS + ") values (" + COLON + BT_ID + COMMA + COLON
          + ORIGINATING_TIER_ID + COMMA + COLON + ACCOUNT_ID + ")";
  private static final String SELECT = "select " + COLUMNS + " from " + TABLE_NAME + WHERE;
  private static final String DELETE = "delete from " + TABLE_NAME + WHERE;
  private static final String GET_BY_ORIGINATING_TIER = "select " + COLUMNS + " from " + TABLE_NAME + WHERE_ORIGINATING_TIER;
  private static final String GET_BY_BT = "select " + COLUMNS + " from " + TABLE_NAME + WHERE_BT;
  private static final String DELETE_BY_ORIGINATING_TIER = "delete from " + TABLE_NAME + WHERE_ORIGINATING_TIER;
  private static final String DELETE_BY_BT = "delete from " + TABLE_NAME + WHERE_BT;

  public JdbiBTOriginatingTierEntityRelationshipDao(LifeCycleStateRecorder recorder, Handle handle) {
    super(recorder, handle);
  }

  /**
   * The left-hand entity id goes to business_transaction_id and the right-hand id to
   * originating_tier_id. The statement comes back typed as T, so the caller can still call execute
   * or map on it.
   */
  private <T extends SQLStatement<T>> T bindAll(T statement,
      BTOriginatingTierEntityRelationshipItem item) {
    return statement.bind(BT_ID, item.getLhsEntity().getIdString())
        .bind(ORIGINATING_TIER_ID, item.getRhsEntity().getIdString())
        .bind(ACCOUNT_ID, item.getAccountId().getIdString());
  }

  /**
   * Binds the reference's id as the tier id plus its account id, matching WHERE_ORIGINATING_TIER.
   */
  private <T extends SQLStatement<T>> T bindOriginatingTier(T statement, EntityReference<?> ref) {
    return statement.bind(ORIGINATING_TIER_ID, ref.getId().getIdString())
        .bind(ACCOUNT_ID, ref.getAccountId().getIdString());
  }

  /**
   * Binds the reference's id as the BT id plus its account id, matching WHERE_BT.
   */
  private <T extends SQLStatement<T>> T bindBT(T statement, EntityReference<?> ref) {
    return statement.bind(BT_ID, ref.getId().getIdString())
        .bind(ACCOUNT_ID, ref.getAccountId().getIdString());
  }

  @Override
  protected boolean existsInternal(BTOriginatingTierEntityRelationshipItem entityRelationshipItem) {
    // The SELECT needs all three keys to match; first() returns null when no row does, and that
    // null turns into false below.
    BTOriginatingTierEntityRelationshipItem result =
        bindAll(getHandle().createQuery(SELECT), entityRelationshipItem)
            .map(new BTOriginatingTierEntityRelationshipItemResultSetMapper()).first();
    return (result != null);
  }

  @Override
  protected void createInternal(BTOriginatingTierEntityRelationshipItem entityRelationshipItem) {
    // Writes one row from the item's two entity ids and its account id.
    bindAll(getHandle().createStatement(INSERT), entityRelationshipItem)
        .execute();
  }

  @Override
  protected void deleteInternal(BTOriginatingTierEntityRelationshipItem entityRelationshipItem) {
    // Deleting a row that is not present affects zero rows and returns without error.
    bindAll(getHandle().createStatement(DELETE), entityRelationshipItem)
        .execute();
  }

  protected List<BTOriginatingTierEntityRelationshipItem> getRelationshipsByLhsInternal(
      EntityReference<?> lhsEntityReference) {
    // The left-hand reference is read as a BT id; the result holds every originating-tier link for
    // it in that account, and is empty if there are none.
    return bindBT(getHandle().createQuery(GET_BY_BT), lhsEntityReference)
        .map(new BTOriginatingTierEntityRelationshipItemResultSetMapper()).list();
  }

  protected List<BTOriginatingTierEntityRelationshipItem> getRelationshipsByRhsInternal(
      EntityReference<?> rhsEntityReference) {
    // The right-hand reference is read as a tier id; the result lists every BT that originates at
    // that tier in the account.
    return bindOriginatingTier(getHandle().createQuery(GET_BY_ORIGINATING_TIER), rhsEntityReference)
        .map(new BTOriginatingTierEntityRelationshipItemResultSetMapper()).list();
  }

  protected void clearLhsRelatedEntitiesInternal(EntityReference<?> lhsId) {
    // Removes all rows for the BT within the reference's account, whichever tiers they name.
    bindBT(getHandle().createStatement(DELETE_BY_BT), lhsId)
        .execute();
  }

  protected void clearRhsRelatedEntitiesInternal(EntityReference<?> rhsId) {
    // Removes all rows naming this tier within the reference's account.
    bindOriginatingTier(getHandle().createStatement(DELETE_BY_ORIGINATING_TIER), rhsId)
        .execute();
  }

  /**
   * Returns the same table name that all of the SQL above targets.
   */
  public String getMappedTableName() {
    return TABLE_NAME;
  }
}
