/*
 * Persists the relationship between a tier and a node as rows of the tier_node_relationship table,
 * with one row per (tier id, node id, account id) triple. The tier is the left-hand entity of the
 * relationship and the node is the right-hand entity. Each SQL string is built once from the
 * column-name constants with named ":column" placeholders. One of three bind helpers then fills
 * those placeholders from either a full item or a single entity reference. The internal methods
 * are hooks of JdbiEntityRelationshipDao, and the static CREATOR lets a DAO module register this
 * DAO under the tier–node relationship type id.
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers.TierNodeEntityRelationshipItemResultSetMapper;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.TierNodeEntityRelationshipDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.TierNodeEntityRelationshipItem;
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

/**
 * Works on the handle supplied at construction, so all of its statements run on that handle's
 * connection and transaction.
 */
public class JdbiTierNodeEntityRelationshipItemDao extends JdbiEntityRelationshipDao<TierNodeEntityRelationshipItem>
    implements TierNodeEntityRelationshipDao {

  /**
   * Factory registered with the DAO module. Only the recorder and handle are passed on; the
   * identity-access client and session service it receives are not used by this DAO.
   */
  static final DaoCreator<JdbiTierNodeEntityRelationshipItemDao, Handle> CREATOR = new DaoCreator<JdbiTierNodeEntityRelationshipItemDao, Handle>() {
    @Override
    public NameEntityId getPersistableTypeId() {
      return TopologyMetadata.Tier_TierNodeRelationship_Node_ENTITY_RELATIONSHIP_ID;
    }

    @Override
    public JdbiTierNodeEntityRelationshipItemDao createDao(final IdentityAccessClient identityAccessClient, final RequestContextSessionService requestContextSessionService, final LifeCycleStateRecorder lifeCycleStateRecorder, final Handle persistenceHandle) {
      return new JdbiTierNodeEntityRelationshipItemDao(lifeCycleStateRecorder, persistenceHandle);
    }
  };

  /**
   * These column names double as the JDBI named-parameter names, so each bind(...) name must equal
   * its ":name" placeholder in the SQL.
   */
  static final String TABLE_NAME = "tier_node_relationship";
  static final String TIER_ID = "tier_id";
  static final String NODE_ID = "node_id";
  static final String ACCOUNT_ID = "account_id";

  private static final String COMMA = ", ";
  private static final String COLON = ":";
  private static final String EQ = " = ";
  private static final String AND = " and ";

  // columns
  private static final String COLUMNS = TIER_ID + COMMA + NODE_ID + COMMA + ACCOUNT_ID;

  // where clauses
  private static final String WHERE = " where " + TIER_ID + EQ + COLON + TIER_ID + AND + NODE_ID + EQ + COLON + NODE_ID + AND + ACCOUNT_ID + EQ + COLON + ACCOUNT_ID;
  /**
   * For example, this builds " where tier_id = :tier_id and account_id = :account_id", which
   * matches exactly the two names that bindTier binds.
   */
  private static final String WHERE_TIER = " where " + TIER_ID + EQ + COLON + TIER_ID + AND + ACCOUNT_ID + EQ + COLON + ACCOUNT_ID;
  private static final String WHERE_NODE = " where " + NODE_ID + EQ + COLON + NODE_ID + AND + ACCOUNT_ID + EQ + COLON + ACCOUNT_ID;

  // DML statements
  private static final String INSERT = "insert into " + TABLE_NAME + "(" + COLUMNS + ") values (" + COLON + TIER_ID + COMMA + COLON + NODE_ID + COMMA + COLON + ACCOUNT_ID + ")";

  // select/delete statements
  private static final String SELECT = "select " + COLUMNS + " from " + TABLE_NAME + WHERE;
  /**
   * The three-column WHERE pins a single triple, so this deletes only the exact relationship row
   * or rows that match it.
   */
  private static final String DELETE = "delete from " + TABLE_NAME + WHERE;
  private static final String GET_BY_TIER = "select " + COLUMNS + " from " + TABLE_NAME + WHERE_TIER;
  private static final String GET_BY_NODE = "select " + COLUMNS + " from " + TABLE_NAME + WHERE_NODE;
  /**
   * Removes every node link of one tier within one account; DELETE_BY_NODE does the same for one
   * node's tier links.
   */
  private static final String DELETE_BY_TIER = "delete from " + TABLE_NAME + WHERE_TIER;
  private static final String DELETE_BY_NODE = "delete from " + TABLE_NAME + WHERE_NODE;

  public JdbiTierNodeEntityRelationshipItemDao(final LifeCycleStateRecorder recorder, final Handle handle) {
    super(recorder, handle);
  }

  /**
   * binds all the variables
   */
  private <T extends SQLStatement<T>> T bindAll(final T statement, final TierNodeEntityRelationshipItem item) {
    // The left-hand id fills tier_id and the right-hand id fills node_id. Swapping them would
    // store or match the pair the wrong way round.
    return statement.bind(TIER_ID, item.getLhsEntity().getIdString())
        .bind(NODE_ID, item.getRhsEntity().getIdString())
        .bind(ACCOUNT_ID, item.getAccountId().getIdString());
  }

  /**
   * binds only the TierId
   */
  private <T extends SQLStatement<T>> T bindTier(final T statement, final EntityReference<?> ref) {
    // The tier id comes from the reference's id, and the account comes from the reference itself
    // rather than from an item.
    return statement.bind(TIER_ID, ref.getId().getIdString())
        .bind(ACCOUNT_ID, ref.getAccountId().getIdString());
  }

  /**
   * binds only the NodeId
   */
  private <T extends SQLStatement<T>> T bindNode(final T statement, final EntityReference<?> ref) {
    return statement.bind(NODE_ID, ref.getId().getIdString())
        .bind(ACCOUNT_ID, ref.getAccountId().getIdString());
  }

  @Override
  protected boolean existsInternal(final TierNodeEntityRelationshipItem entityRelationshipItem) {
    // JDBI's first() yields null when no row matches, which is how absence is detected here.
    final TierNodeEntityRelationshipItem existing = bindAll(getHandle().createQuery(SELECT), entityRelationshipItem)
        .map(new TierNodeEntityRelationshipItemResultSetMapper()).first();
    return (existing != null);
  }

  @Override
  protected void createInternal(final TierNodeEntityRelationshipItem entityRelationshipItem) {
    // Nothing here checks for an existing row first; duplicate handling is left to the caller or
    // to the table's constraints.
    bindAll(getHandle().createStatement(INSERT), entityRelationshipItem)
        .execute();
  }

  @Override
  protected void deleteInternal(final TierNodeEntityRelationshipItem entityRelationshipItem) {
    bindAll(getHandle().createStatement(DELETE), entityRelationshipItem)
        .execute();
  }

  protected List<TierNodeEntityRelationshipItem> getRelationshipsByLhsInternal(final EntityReference<?> lhsEntityReference) {
    // Lists all nodes related to the given tier in its account; the result is empty when the tier
    // has no rows.
    return bindTier(getHandle().createQuery(GET_BY_TIER), lhsEntityReference)
        .map(new TierNodeEntityRelationshipItemResultSetMapper()).list();
  }

  protected List<TierNodeEntityRelationshipItem> getRelationshipsByRhsInternal(final EntityReference<?> rhsEntityReference) {
    // Mirror of the lookup by tier: it lists the tiers related to the given node in its account.
    return bindNode(getHandle().createQuery(GET_BY_NODE), rhsEntityReference)
        .map(new TierNodeEntityRelationshipItemResultSetMapper()).list();
  }

  protected void clearLhsRelatedEntitiesInternal(final EntityReference<?> lhsId) {
    // Binds with the tier helper because DELETE_BY_TIER's placeholders are tier_id and account_id.
    bindTier(getHandle().createStatement(DELETE_BY_TIER), lhsId)
        .execute();
  }

  protected void clearRhsRelatedEntitiesInternal(final EntityReference<?> rhsId) {
    bindNode(getHandle().createStatement(DELETE_BY_NODE), rhsId)
        .execute();
  }

  /**
   * Reports the same table name that every statement in this DAO targets.
   */
  public String getMappedTableName() {
    return TABLE_NAME;
  }
}
