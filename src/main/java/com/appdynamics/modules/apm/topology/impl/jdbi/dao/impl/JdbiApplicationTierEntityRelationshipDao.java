/*
 * Stores links between an application and a tier as rows of application_tier_relationship, each
 * row holding the application id, tier id and account id as id strings. All SQL is built once from
 * the column constants as named-parameter statements. Three small binders fill those parameters,
 * either from a whole relationship item or from one entity reference. Each method then runs a
 * single statement on the handle from getHandle().
 */
package com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl;

import com.appdynamics.modules.apm.topology.impl.jdbi.dao.impl.mappers.ApplicationTierEntityRelationshipItemResultSetMapper;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.dao.ApplicationTierEntityRelationshipDao;
import com.appdynamics.modules.apm.topology.impl.persistenceapi.model.ApplicationTierEntityRelationshipItem;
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

public class JdbiApplicationTierEntityRelationshipDao extends
		JdbiEntityRelationshipDao<ApplicationTierEntityRelationshipItem> implements ApplicationTierEntityRelationshipDao {
	
	/**
	 * createDao passes on only the life-cycle recorder and handle; the identity-access client and
	 * request-context session service it receives are not used.
	 */
	static DaoCreator<JdbiApplicationTierEntityRelationshipDao, Handle> CREATOR = new DaoCreator<JdbiApplicationTierEntityRelationshipDao, Handle>() {
		@Override
		public NameEntityId getPersistableTypeId() {
			return TopologyMetadata.APPLICATION_TIER_ENTITY_RELATIONSHIP_TYPE_ID;
		}
		@Override
		public JdbiApplicationTierEntityRelationshipDao createDao(
				IdentityAccessClient identityAccessClient,
				RequestContextSessionService requestContextSessionService,
				LifeCycleStateRecorder lifeCycleStateRecorder,
				Handle persistenceHandle) {
			return new JdbiApplicationTierEntityRelationshipDao(lifeCycleStateRecorder, persistenceHandle);
		}
	};
	
	static final String TABLE_NAME = "application_tier_relationship";
	
	/**
	 * Column names double as the named-parameter names, so :application_id in the SQL is filled by
	 * bind(APPLICATION_ID, ...).
	 */
	static final String APPLICATION_ID = "application_id";
	static final String TIER_ID = "tier_id";
	static final String ACCOUNT_ID = "account_id";
	
	private static final String COMMA = ", ";
	private static final String COLON = ":";
	private static final String EQ = " = ";
	private static final String AND = " and ";
	
	private static final String COLUMNS = APPLICATION_ID + COMMA +
			TIER_ID + COMMA +
			ACCOUNT_ID;
	
	/**
	 * Expands to " where application_id = :application_id and tier_id = :tier_id and account_id =
	 * :account_id", matching one relationship. WHERE_APP and WHERE_TIER each drop one id condition
	 * but keep the account condition, so one-sided lookups stay within a single account.
	 */
	private static final String WHERE = " where " +
			APPLICATION_ID + EQ + COLON + APPLICATION_ID + AND +
			TIER_ID + EQ + COLON + TIER_ID + AND +
			ACCOUNT_ID + EQ + COLON + ACCOUNT_ID;
	
	private static final String WHERE_APP = " where " +
			APPLICATION_ID + EQ + COLON + APPLICATION_ID + AND +
			ACCOUNT_ID + EQ + COLON + ACCOUNT_ID;
	
	private static final String WHERE_TIER = " where " +
			TIER_ID + EQ + COLON + TIER_ID + AND +
			ACCOUNT_ID + EQ + COLON + ACCOUNT_ID;
	
	/**
	 * Expands to "insert into application_tier_relationship(application_id, tier_id, account_id)
	 * values (:application_id, :tier_id, :account_id)", so the three parameters bindAll sets are
	 * all it needs.
	 */
	private static final String INSERT = "insert into " +
			TABLE_NAME + "(" +
			COLUMNS + ") values (" +
			COLON + APPLICATION_ID + COMMA +
			COLON + TIER_ID + COMMA +
			COLON + ACCOUNT_ID + ")";
	
	private static final String SELECT = "select " +
			COLUMNS + " from " + 
			TABLE_NAME + 
			WHERE;
	
	private static final String DELETE = "delete from " +
			TABLE_NAME + 
			WHERE;
	
	private static final String GET_BY_APP = "select " +
			COLUMNS + " from " + 
			TABLE_NAME + 
			WHERE_APP;
	
	private static final String GET_BY_TIER = "select " +
			COLUMNS + " from " + 
			TABLE_NAME + 
			WHERE_TIER;

	private static final String DELETE_BY_APP = "delete from " +
			TABLE_NAME + 
			WHERE_APP;
	
	private static final String DELETE_BY_TIER = "delete from " +
			TABLE_NAME + 
			WHERE_TIER;

	public JdbiApplicationTierEntityRelationshipDao(
			LifeCycleStateRecorder lifeCycleStateRecorder,
			Handle handle) {
		super(lifeCycleStateRecorder, handle);
	}
	
	/**
	 * The self-typed bound lets one binder serve both Query and Update and return the same type,
	 * so callers can chain map() or execute(). The item's lhs entity is written as the application
	 * id and its rhs entity as the tier id.
	 */
	private <T extends SQLStatement<T>> T bindAll(T q, ApplicationTierEntityRelationshipItem item) {
		return q.bind(APPLICATION_ID, item.getLhsEntity().getIdString())
				.bind(TIER_ID, item.getRhsEntity().getIdString())
				.bind(ACCOUNT_ID, item.getAccountId().getIdString());
	}
	
	/**
	 * Binds only the parameters WHERE_APP uses, pairing with GET_BY_APP and DELETE_BY_APP;
	 * bindTier mirrors it for the tier side.
	 */
	private <T extends SQLStatement<T>> T bindApp(T q, EntityReference<?> ref) {
		return q.bind(APPLICATION_ID, ref.getId().getIdString())
				.bind(ACCOUNT_ID, ref.getAccountId().getIdString());
	}
	
	private <T extends SQLStatement<T>> T bindTier(T q, EntityReference<?> ref) {
		return q.bind(TIER_ID, ref.getId().getIdString())
				.bind(ACCOUNT_ID, ref.getAccountId().getIdString());
	}

	@Override
	protected boolean existsInternal(
			ApplicationTierEntityRelationshipItem entityRelationshipItem) {
		// first() yields null when no row matches all three ids, which is what makes the result
		// false.
		ApplicationTierEntityRelationshipItem existing = bindAll(getHandle().createQuery(SELECT), entityRelationshipItem).map(
				new ApplicationTierEntityRelationshipItemResultSetMapper()).first();
		return existing != null;
	}

	@Override
	protected void createInternal(
			ApplicationTierEntityRelationshipItem entityRelationshipItem) {
		bindAll(getHandle().createStatement(INSERT), entityRelationshipItem).
			execute();
	}

	@Override
	protected void deleteInternal(
			ApplicationTierEntityRelationshipItem entityRelationshipItem) {
		bindAll(getHandle().createStatement(DELETE), entityRelationshipItem).
			execute();
		
	}

	/**
	 * Lists the relationships matching the reference's application id and account, mapping each
	 * row through the result-set mapper; an application with no tiers gives an empty list.
	 */
	protected List<ApplicationTierEntityRelationshipItem> getRelationshipsByLhsInternal(
			EntityReference<?> lhsEntityReference) {
		// get by app
		return bindApp(getHandle().createQuery(GET_BY_APP), lhsEntityReference).map(
				new ApplicationTierEntityRelationshipItemResultSetMapper()).list();
	}

	protected List<ApplicationTierEntityRelationshipItem> getRelationshipsByRhsInternal(
			EntityReference<?> rhsEntityReference) {
		return bindTier(getHandle().createQuery(GET_BY_TIER), rhsEntityReference).map(
				new ApplicationTierEntityRelationshipItemResultSetMapper()).list();
	}

	/**
	 * Removes every tier link of one application within its account in a single delete;
	 * clearRhsRelatedEntitiesInternal does the same for one tier.
	 */
	protected void clearLhsRelatedEntitiesInternal(EntityReference<?> lhsId) {
		bindApp(getHandle().createStatement(DELETE_BY_APP), lhsId).execute();	
	}

	protected void clearRhsRelatedEntitiesInternal(EntityReference<?> rhsId) {
		bindTier(getHandle().createStatement(DELETE_BY_TIER), rhsId).execute();
	}

	public String getMappedTableName() {
		return TABLE_NAME;
	}
}
