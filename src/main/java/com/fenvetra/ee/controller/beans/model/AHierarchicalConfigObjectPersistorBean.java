/*
 * Stores and reads hierarchical configuration: one global config entity per key of attached entity
 * and agent type, plus sub config entities under the same key. A subclass names its DTO and entity
 * classes in a HierarchicalConfig annotation and its chain of entity types in a Hierarchy
 * annotation, and the constructors turn these into query strings. Creating or updating a sub
 * config checks uniqueness, persists or merges the entity built from the DTO, then touches the
 * change timestamp of the matching global configs. Reads can climb from an entity to its parent
 * through the metadata cache while no overriding global config is found. Two thread-local
 * switches, the commit flush flag and a preloaded global config map, change how global configs are
 * looked up on the current thread.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.controller.mds.base.MdsFlags;
import com.appdynamics.db.JPADao;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metadata.protobuf.generated.TierProto;
import com.appdynamics.platform.RequestContextOptionalProvider;
import com.appdynamics.util.EntityDefinitionHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Throwables;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.SimplifiedAgentType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.AGlobalHierarchicalConfigObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ASubHierarchicalConfigObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AGlobalHierarchicalConfigEntity;
import com.fenvetra.ee.controller.entity.AHierarchicalConfigEntity;
import com.fenvetra.ee.controller.entity.ASubHierarchicalConfigEntity;
import com.fenvetra.ee.controller.entity.AgentTypeUtils;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.HierarchicalConfigKeyEmbeddable;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;
import javax.persistence.Table;
import javax.transaction.TransactionSynchronizationRegistry;
import javax.validation.constraints.NotNull;

import lombok.NonNull;

import org.hibernate.SQLQuery;
import org.hibernate.type.LongType;

/**
 * Subclasses must carry both the HierarchicalConfig and Hierarchy annotations, because both
 * constructors dereference getAnnotation results without checking them; a missing annotation ends
 * construction with a NullPointerException.
 */
public abstract class AHierarchicalConfigObjectPersistorBean extends AControllerSessionBean {

	// An ordered array of EntityTypes. The first element corresponds to the root entity type. 
	protected final EntityType[] hierarchy;
	
	// A GlobalConfig can be set at an entity corresponding to a node in a hierarchy. The class object of the 
	// entity that contains the GlobalConfig is saved in the variable.
	private final Class<? extends AGlobalHierarchicalConfigEntity> globalConfigEntityClass;
	
	// The class object of the GlobalConfig DTO is saved in this variable
	private final Class<? extends AGlobalHierarchicalConfigObject> globalConfigDTOClass;
	
	// A SubConfig can be set at an entity corresponding to a node in a hierarchy. The map holds the class object
	// of the DTO that holds the SubConfig as the key, and the class object of the Entity that the DTO resolves to as the value
	private final Map<Class, EntityAndStringsMapping> subConfigsDTOtoEntityAndStrings;
	
	// Query to find the ids of any GlobalConfig objects given the key
	private final String FIND_GLOBAL_CONFIG_IDS_BY_KEY;
	
	// Query to find the 0 or 1 GlobalConfig object given the entityDefn and agent types
	private final String FIND_GLOBAL_CONFIG_BY_KEY_SINGLE_ENTITY_MULTIPLE_AGENT_TYPES;

	// Query to find the all the GlobalConfig objects given the entityDefn
	private final String FIND_GLOBAL_CONFIGS_BY_ENTITY_DEF;
	
	// Query to find all the SubConfig objects given the entityDefn
	private final String FIND_SUB_CONFIGS_BY_ENTITY_DEF;
	
	//HQL to check uniqueness in a hierarchically aware fashion.
	private final String UNIQUENESS_CONSTRAINT;
	
	// Query to find the global config objects given the key
	private final String FIND_GLOBAL_CONFIG_FOR_MULTIPLE_ENTITIES_AND_MULTIPLE_AGENT_TYPES;
	
	/**
	 * Per sub config DTO class, holds the entity class it maps to and two queries: a native SQL id
	 * query built from the entity's table name, and a JPQL query built from the entity's simple
	 * class name.
	 */
	private static class EntityAndStringsMapping {

		private Class entityClass;
		private String findSubConfigIdByKey;
		private String findSubConfigByKey;
				
		public Class getEntityClass() {
			return entityClass;
		}
		
		public void setEntityClass(Class entityClass) {
			this.entityClass = entityClass;
		}
		
		public String getFindSubConfigIdByKey() {
			return findSubConfigIdByKey;
		}
		
		public void setFindSubConfigIdByKey(String findSubConfigByKey) {
			this.findSubConfigIdByKey = findSubConfigByKey;
		}
		
		public String getFindSubConfigByKey() {
			return findSubConfigByKey;
		}
		
		public void setFindSubConfigByKey(String findSubConfigByKey) {
			this.findSubConfigByKey = findSubConfigByKey;
		}
	}
	
	/**
	 * Maps DTO classes to the entity type they stand for; classToEntityType reads it, and any
	 * class other than the four registered here yields null.
	 */
	private static final Map<Class, EntityType> _classToEntityTypeMap;
	static {
		Map<Class, EntityType> tmpClassToEntityTypeMap = new HashMap<Class, EntityType>();
		tmpClassToEntityTypeMap.put(Application.class, EntityType.APPLICATION);
		tmpClassToEntityTypeMap.put(ApplicationComponent.class, EntityType.APPLICATION_COMPONENT);
		tmpClassToEntityTypeMap.put(ApplicationComponentNode.class, EntityType.APPLICATION_COMPONENT_NODE);
		tmpClassToEntityTypeMap.put(BusinessTransaction.class, EntityType.BUSINESS_TRANSACTION);
		_classToEntityTypeMap = Collections.unmodifiableMap(tmpClassToEntityTypeMap);
	}
	
	@Inject
	protected IApplicationManagerInternal appMgr;
	@Inject 
	protected IApplicationComponentManagerInternal appCompMgr;
	@Inject
	private AuditLogService auditLogService;
	@Inject
	private BtService btService;
	
	@Inject
	private DeleteEntitiesHelper deleteEntitiesHelper;
	
	/**
	 * If you want to use this state, make sure to toggle it using 
	 * {@link AHierarchicalConfigObjectPersistorBean#enableCommitFlushMode()} 
	 * {@link AHierarchicalConfigObjectPersistorBean#disableCommitFlushMode()}
	 * 
	 * Example:
	 * ---------
	 * try {
	 * 	  AHierarchicalConfigObjectPersistorBean.enableCommitFlushMode();
	 * 	  ...
	 * } finally {
	 *    AHierarchicalConfigObjectPersistorBean.disableCommitFlushMode();
	 * }
	 * 
	 */
	protected final static ThreadLocal<Boolean> FLUSH_MODE_COMMIT = new ThreadLocal<Boolean>(){
		// Each thread starts with FALSE, so the unboxing in getGlobalConfigsByEntityAndAgentTypes
		// has a value even on threads that never call enableCommitFlushMode.
		@Override
		protected Boolean initialValue() {
			return Boolean.FALSE;
		};
	};

	/**
	 * Affects only the calling thread; while TRUE, the global config lookup query runs with COMMIT
	 * flush mode, so pending changes in the persistence context are not flushed before it runs.
	 */
	public static void enableCommitFlushMode() {
		FLUSH_MODE_COMMIT.set(Boolean.TRUE);
	}
	
	/**
	 * The flag lives as long as the thread does, so a thread reused after enableCommitFlushMode
	 * keeps COMMIT mode until this is called.
	 */
	public static void disableCommitFlushMode() {
		FLUSH_MODE_COMMIT.set(Boolean.FALSE);
	}
	
	/**
	 * When a map is set for the current thread, getGlobalConfigsByEntityAndAgentTypes answers only
	 * from it and issues no query; when null, the database is queried.
	 */
	private static final ThreadLocal<Map<HierarchicalConfigKey,AGlobalHierarchicalConfigEntity>> globalConfigCacheTL = new ThreadLocal<Map<HierarchicalConfigKey,AGlobalHierarchicalConfigEntity>>();
	
	protected AHierarchicalConfigObjectPersistorBean() {
		HierarchicalConfig hierarchicalConfig = getClass().getAnnotation(HierarchicalConfig.class);
		this.globalConfigDTOClass = hierarchicalConfig.globalConfig().dto();
		this.globalConfigEntityClass = hierarchicalConfig.globalConfig().entity();
		this.subConfigsDTOtoEntityAndStrings = Collections.unmodifiableMap(getSubConfigsDTOtoEntityAndStrings(hierarchicalConfig));
		String tableName = getTableName(globalConfigEntityClass);
		this.FIND_GLOBAL_CONFIG_IDS_BY_KEY = "select e.id from " + tableName + " e where e.entity_type = :entityType and e.entity_id IN (:entityIds) and e.agent_type IN (:agentTypes)";
		this.FIND_GLOBAL_CONFIG_BY_KEY_SINGLE_ENTITY_MULTIPLE_AGENT_TYPES = "select e from " + globalConfigEntityClass.getSimpleName() + " e where e.hierarchicalConfigKey.attachedEntityType = :entityType and e.hierarchicalConfigKey.attachedEntityId = :entityId and e.hierarchicalConfigKey.agentType IN (:agentTypes)";
		this.FIND_GLOBAL_CONFIGS_BY_ENTITY_DEF = "select e from " + globalConfigEntityClass.getSimpleName() + " e where e.hierarchicalConfigKey.attachedEntityId = :entityId and e.hierarchicalConfigKey.attachedEntityType = :entityType";
		// The %s placeholder is filled with the sub config entity's simple name, and the agent
		// type and name clauses are appended, in validateSubConfigsUniquenessConstraint.
		this.FIND_SUB_CONFIGS_BY_ENTITY_DEF = "select e from %s e where e.hierarchicalConfigKey.attachedEntityType = :entityType and e.hierarchicalConfigKey.attachedEntityId = :entityId and e.id NOT IN (:ids)";
		// Excluding the DTO's own id lets an update keep its key without matching its own stored
		// row.
		this.UNIQUENESS_CONSTRAINT = "select e from " + globalConfigEntityClass.getSimpleName() + " e where e.hierarchicalConfigKey.attachedEntityType = :entityType and e.hierarchicalConfigKey.attachedEntityId = :entityId and e.hierarchicalConfigKey.agentType = :agentType and e.id != :id";
		this.FIND_GLOBAL_CONFIG_FOR_MULTIPLE_ENTITIES_AND_MULTIPLE_AGENT_TYPES = "select * from " + tableName + " e where e.entity_type = :entityType and e.entity_id IN (:entityIds) and e.agent_type IN (:agentTypes)";
		this.hierarchy = getClass().getAnnotation(Hierarchy.class).value();
	}
	/**
	 * Injects collaborators directly instead of through field injection, then builds the same
	 * annotation-driven state as the no-arg constructor; a change to that setup needs the same
	 * change in both constructors.
	 */
	@VisibleForTesting
	AHierarchicalConfigObjectPersistorBean(
			final @NonNull Provider<EntityManager> entityManagerProvider,
			@NonNull RequestContextOptionalProvider requestContextOptionalProvider,
			@NonNull final TransactionSynchronizationRegistry txnSyncRegistry,
			@NonNull IConfigurationManagerInternal configManager,
			@NonNull IEventProcessorBus eventProcessor,
			@NonNull IPermissionsManagerInternal permissionManager,
			@NonNull IIdentityManager identityManager,
			@NonNull IApplicationManagerInternal appMgr,
			@NonNull IMetadataCache metadataCache,
			@NonNull MdsFlags mdsFlags,
			@NonNull EntityDefinitionHelper edHelper,
			@NonNull IApplicationComponentManagerInternal appCompMgr,
			@NonNull AuditLogService auditLogService,
			@NonNull DeleteEntitiesHelper deleteEntitiesHelper)
	{
		super(
				entityManagerProvider, 
				requestContextOptionalProvider, 
				txnSyncRegistry, 
				configManager, 
				eventProcessor, 
				permissionManager, 
				identityManager, 
				metadataCache, 
				mdsFlags,
				edHelper);
		
		// These checks run after the superclass constructor, so the superclass receives its
		// arguments first; the first null found throws with that parameter's name.
		if (entityManagerProvider == null) {
			throw new NullPointerException("entityManagerProvider");
		}
		
		if (requestContextOptionalProvider == null) {
			throw new NullPointerException("requestContextOptionalProvider");
		}
		
		if (txnSyncRegistry == null) {
			throw new NullPointerException("txnSyncRegistry");
		}
		
		if (configManager == null) {
			throw new NullPointerException("configManager");
		}
		
		if (eventProcessor == null) {
			throw new NullPointerException("eventProcessor");
		}
		
		if (permissionManager == null) {
			throw new NullPointerException("permissionManager");
		}
		
		if (identityManager == null) {
			throw new NullPointerException("identityManager");
		}

		if (appMgr == null) {
			throw new NullPointerException("appMgr");
		}
		
		if (metadataCache == null) {
			throw new NullPointerException("metadataCache");
		}
		
		if (mdsFlags == null) {
			throw new NullPointerException("mdsFlags");
		}
		
		if (edHelper == null) {
			throw new NullPointerException("edHelper");
		}
		
		if (appCompMgr == null) {
			throw new NullPointerException("appCompMgr");
		}
		
		if (auditLogService == null) {
			throw new NullPointerException("auditLogService");
		}

		if (deleteEntitiesHelper == null) {
			throw new NullPointerException("deleteEntitiesHelper");
		}
		
		// Only these four parameters are kept here; the remaining ones are handed to the
		// superclass.
		this.appMgr = appMgr;
		this.appCompMgr = appCompMgr;
		this.auditLogService = auditLogService;
		this.deleteEntitiesHelper = deleteEntitiesHelper;
		HierarchicalConfig hierarchicalConfig = getClass().getAnnotation(HierarchicalConfig.class);
		this.globalConfigDTOClass = hierarchicalConfig.globalConfig().dto();
		this.globalConfigEntityClass = hierarchicalConfig.globalConfig().entity();
		this.subConfigsDTOtoEntityAndStrings = Collections.unmodifiableMap(getSubConfigsDTOtoEntityAndStrings(hierarchicalConfig));
		String tableName = getTableName(globalConfigEntityClass);
		this.FIND_GLOBAL_CONFIG_IDS_BY_KEY = "select e.id from " + tableName + " e where e.entity_type = :entityType and e.entity_id IN (:entityIds) and e.agent_type IN (:agentTypes)";
		this.FIND_GLOBAL_CONFIG_BY_KEY_SINGLE_ENTITY_MULTIPLE_AGENT_TYPES = "select e from " + globalConfigEntityClass.getSimpleName() + " e where e.hierarchicalConfigKey.attachedEntityType = :entityType and e.hierarchicalConfigKey.attachedEntityId = :entityId and e.hierarchicalConfigKey.agentType IN (:agentTypes)";
		this.FIND_GLOBAL_CONFIGS_BY_ENTITY_DEF = "select e from " + globalConfigEntityClass.getSimpleName() + " e where e.hierarchicalConfigKey.attachedEntityId = :entityId and e.hierarchicalConfigKey.attachedEntityType = :entityType";
		this.FIND_SUB_CONFIGS_BY_ENTITY_DEF = "select e from %s e where e.hierarchicalConfigKey.attachedEntityType = :entityType and e.hierarchicalConfigKey.attachedEntityId = :entityId and e.id NOT IN (:ids)";
		this.UNIQUENESS_CONSTRAINT = "select e from " + globalConfigEntityClass.getSimpleName() + " e where e.hierarchicalConfigKey.attachedEntityType = :entityType and e.hierarchicalConfigKey.attachedEntityId = :entityId and e.hierarchicalConfigKey.agentType = :agentType and e.id != :id";
		this.FIND_GLOBAL_CONFIG_FOR_MULTIPLE_ENTITIES_AND_MULTIPLE_AGENT_TYPES = "select * from " + tableName + " e where e.entity_type = :entityType and e.entity_id IN (:entityIds) and e.agent_type IN (:agentTypes)";
		this.hierarchy = getClass().getAnnotation(Hierarchy.class).value();
	}
	
	/**
	 * Forces the create path, so a new entity is always persisted; the DTO returned comes from the
	 * entity's toDTO and is cast unchecked to the caller's type.
	 */
	protected <T extends AGlobalHierarchicalConfigObject> T createGlobalHierarchicalConfig(T dto, boolean internal) throws ServerException {
		AGlobalHierarchicalConfigEntity entity = createOrUpdateGlobalConfig(dto, true, internal);
		return (T) entity.toDTO();
	}
	
	/**
	 * Update still persists a new entity when no stored entity has the DTO's id.
	 */
	protected <T extends AGlobalHierarchicalConfigObject> T updateGlobalHierarchicalConfig(T dto, boolean internal) throws ServerException {
		AGlobalHierarchicalConfigEntity entity = createOrUpdateGlobalConfig(dto, false, internal);
		return (T) entity.toDTO();
	}

	/**
	 * Keys the map by each sub config's DTO class; if two SubConfig entries share a DTO class, the
	 * later one overwrites the earlier.
	 */
	private Map<Class, EntityAndStringsMapping> getSubConfigsDTOtoEntityAndStrings(HierarchicalConfig hierarchicalConfig) {
		Map<Class, EntityAndStringsMapping> subConfigsDTOtoEntityAndStrings = new HashMap<Class, EntityAndStringsMapping>();
		for (SubConfig subConfig : hierarchicalConfig.subConfig()) {
			EntityAndStringsMapping values = new EntityAndStringsMapping();
			values.setEntityClass(subConfig.entity());
			values.setFindSubConfigIdByKey("select e.id from " + getTableName(subConfig.entity()) + " e where e.entity_type = :entityType and e.entity_id IN (:entityIds) and e.agent_type IN (:agentTypes)");
			values.setFindSubConfigByKey("select e from " + subConfig.entity().getSimpleName() + " e where e.hierarchicalConfigKey.attachedEntityType = :entityType and e.hierarchicalConfigKey.attachedEntityId = :entityId and e.hierarchicalConfigKey.agentType = :agentType");
			subConfigsDTOtoEntityAndStrings.put(subConfig.dto(), values);
		}
		return subConfigsDTOtoEntityAndStrings;
	}
	
	private String getTableName(Class clazz) {
		try {
			Table table = (Table) clazz.getAnnotation(Table.class);
			return table.name();
		}
		catch (Exception e) {
			throw Throwables.propagate(e);
		}
	}
	
	/**
	 * The uniqueness check always runs first, even for internal calls; only key validation is
	 * skipped when internal is true. Either branch leaves an audit session attached to the
	 * returned entity.
	 */
	private <T extends AGlobalHierarchicalConfigObject> AGlobalHierarchicalConfigEntity createOrUpdateGlobalConfig(T dto, boolean create, boolean internal) throws ServerException {
		validateGlobalUniquenessConstraint(dto);
		if (!internal) {
			validateHierarchicalKey(dto.getHierarchicalConfigKey());
		}
		EntityManager entityManager = getEntityManager();
		AGlobalHierarchicalConfigEntity entity = null;
		if (create) {
			entity = (AGlobalHierarchicalConfigEntity) getEmptyEntity(globalConfigEntityClass);
			entity.fromDTO(dto, entityManager);
			entityManager.persist(entity);
		}
		else {
			// An id with no stored row falls back to creating a new entity, so update behaves as
			// create-or-update.
			AGlobalHierarchicalConfigEntity existingEntity = entityManager.find(globalConfigEntityClass, dto.getId());
			if (existingEntity == null) {
				entity = (AGlobalHierarchicalConfigEntity) getEmptyEntity(globalConfigEntityClass);
				entity.fromDTO(dto, entityManager);
				entityManager.persist(entity);
			}
			else {
				// existingEntity is managed, so fromDTO's changes are tracked directly; merge on a
				// managed instance returns that same instance, which is why existingEntity itself
				// is returned.
				existingEntity.fromDTO(dto, entityManager);
				entity = existingEntity;
				entityManager.merge(existingEntity);
			}
		}
		auditLogService.attachAuditSession(entity);
		return entity;
	}
	
	/**
	 * Returns early on empty sets, which also keeps an empty list out of the IN clauses. The
	 * entity type and agent types are bound as strings because the query is native SQL.
	 */
	protected void deleteGlobalHierarchicalConfig(EntityType entityType, Collection<AgentType> agentTypes, Set<Long> entityIds) throws ServerException {
		
		if (entityIds.isEmpty() || agentTypes.isEmpty()) {
			return;
		}
		EntityManager entityManager = getEntityManager();
		Query query = entityManager.createNativeQuery(FIND_GLOBAL_CONFIG_IDS_BY_KEY);
		query.setParameter("entityType", entityType.name());
		query.setParameter("entityIds", entityIds);
		query.setParameter("agentTypes", AgentTypeUtils.getStringList(agentTypes));
		// Declaring id as a Long scalar makes the result list hold Longs rather than whatever
		// numeric type the JDBC driver returns.
		SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
		sqlQuery.addScalar("id", new LongType());
		List<Long> ids = query.getResultList();
		if (ids.isEmpty()) {
			return;
		}
		deleteGlobalHierarchicalConfigEntities(entityType, agentTypes, entityIds, ids);
	}
	
	/**
	 * Maps native rows straight to the global config entity class. COMMIT flush mode means changes
	 * not yet flushed in this persistence context are not written before the query and may be
	 * missing from the result.
	 */
	protected List<AGlobalHierarchicalConfigEntity> getGlobalHierarchicalConfigsForMultipleEntitiesAndAgentTypes(EntityType entityType, 
				Collection<AgentType> agentTypes, Set<Long> entityIds) throws ServerException {
			if (entityIds.isEmpty() || agentTypes.isEmpty()) {
				return Collections.emptyList();
			}
		EntityManager entityManager = getEntityManager();
		Query query = entityManager.createNativeQuery(FIND_GLOBAL_CONFIG_FOR_MULTIPLE_ENTITIES_AND_MULTIPLE_AGENT_TYPES, globalConfigEntityClass);
		query.setParameter("entityType", entityType.name());
		query.setParameter("entityIds", entityIds);
		query.setParameter("agentTypes", AgentTypeUtils.getStringList(agentTypes));
		query.setFlushMode(FlushModeType.COMMIT);
		return (List<AGlobalHierarchicalConfigEntity>) query.getResultList();
	}
	
	
	
	/**
	 * Removes configs for every agent type in SimplifiedAgentType.getAppAgentTypes at the given
	 * entity ids; a class missing from the class map is rejected before any query.
	 */
	protected void deleteConfigOfAllAgentTypesOfAttachedEntities(Class<? extends APersistentObject> objectClass, Set<Long> ids) throws ServerException {
		Collection<AgentType> agentTypes = SimplifiedAgentType.getAppAgentTypes();
		EntityType entityType = classToEntityType(objectClass);
		if (entityType == null) {
			throw new IllegalOperationException("Class to be deleted is not" + "supported");
		}
		deleteGlobalHierarchicalConfig(entityType, agentTypes, ids);
	}

	protected EntityType classToEntityType(Class clazz) {
		return _classToEntityTypeMap.get(clazz);
	}
	
	/**
	 * Sub config rows are found by the same entity type, entity ids and agent types as the
	 * globals, not through globalConfigIds, and are deleted before the globals, one sub config
	 * class at a time.
	 */
	protected void deleteGlobalHierarchicalConfigEntities(EntityType entityType, Collection<AgentType> agentTypes, Set<Long> entityIds, List<Long> globalConfigIds) throws ServerException {
		
		// Sub configs are deleted first, then the global configs themselves.
		EntityManager entityManager = getEntityManager();
		for (Class subConfig : subConfigsDTOtoEntityAndStrings.keySet()) {
			Class subConfigEntity = subConfigsDTOtoEntityAndStrings.get(subConfig).getEntityClass();
			List<Long> subConfigIds = getSubConfigEntityIdsByKey(subConfig, entityType, entityIds, agentTypes);
			deleteSubHierarchicalEntities(subConfigEntity, subConfigIds);
		}
		deleteEntitiesHelper.deleteEntities(globalConfigEntityClass, globalConfigIds, entityManager);
	}
	
	protected void deleteSubHierarchicalEntities(Class subConfigEntityCls, List<Long> subConfigIds) throws ServerException {
		deleteEntitiesHelper.deleteEntities(subConfigEntityCls, subConfigIds, getEntityManager());
	}
	
	/**
	 * Only APPLICATION counts as root here, whatever the first element of hierarchy is.
	 */
	protected void validateNotRoot(HierarchicalConfigKey key)throws IllegalOperationException {
		if(key.getAttachedEntity().getEntityType().equals(EntityType.APPLICATION)){
			throw new IllegalOperationException("Cannot delete the root configuration");
		}
	}
	
	/**
	 * Batch form: agentTypeToSubConfigMap groups the DTOs by agent type, all attached to
	 * attachedEntity, and every DTO is persisted as new.
	 */
	protected <T extends APersistentObject, E extends ASubHierarchicalConfigEntity<T>> List<E>
	createSubHierarchicalConfigs(Class<E> subConfigEntityClass, Map<AgentType, List<T>> agentTypeToSubConfigMap, EntityDefinition attachedEntity, boolean internal)
	throws ServerException {
		return createOrUpdateSubConfigs(subConfigEntityClass, agentTypeToSubConfigMap, attachedEntity, true, internal);
	}
	
	/**
	 * Returns the DTO of the persisted entity; createSubHierarchicalConfigEntity below does the
	 * same work but returns the entity itself.
	 */
	protected <T extends APersistentObject, E extends ASubHierarchicalConfigEntity<T>>
	T createSubHierarchicalConfig(Class<E> subConfigEntityClass, T dto, boolean internal)throws ServerException, SecurityException {
		return createOrUpdateSubConfig(subConfigEntityClass, dto, true, internal).toDTO();
	}
	
	protected <T extends APersistentObject, E extends ASubHierarchicalConfigEntity<T>>
	E createSubHierarchicalConfigEntity(Class<E> subConfigEntityClass, T dto, boolean internal)throws ServerException, SecurityException{
			return createOrUpdateSubConfig(subConfigEntityClass, dto, true, internal);
	}
	
	/**
	 * Builds a fresh entity from the DTO and merges it over the stored row with the DTO's id.
	 */
	protected <T extends APersistentObject, E extends ASubHierarchicalConfigEntity<T>>
	T updateSubHierarchicalConfig(Class<E> subConfigEntityClass, T dto, boolean internal)throws ServerException {
		E entity = createOrUpdateSubConfig(subConfigEntityClass, dto, false, internal);
		return entity.toDTO();
	}
	
	/**
	 * Looking up the global config before deleting means a missing sub config, a failed entity
	 * check or a missing global config stops the call before anything is removed; the timestamp is
	 * touched only after the delete call returns.
	 */
	protected <T extends APersistentObject> void deleteSubHierarchicalConfig(Class<T> subConfigDTOClass, long configId)throws ServerException {
		ASubHierarchicalConfigEntity entity = getSubConfigEntityById(subConfigDTOClass, configId, true);
		AGlobalHierarchicalConfigEntity globalEntity = getGlobalConfigEntityByKey(entity.getHierarchicalConfigKey().toDTO(),true);
		auditLogService.attachAuditSession(entity);
		deleteSubHierarchicalEntities(entity.getClass(), Collections.singletonList(configId));
		//Update timestamp only when delete successfully
		globalEntity.updateConfigChangeTimestamp();
	}
	
	/**
	 * Wraps the key's single agent type in a set; the first element of the list is returned, or
	 * null when the list is empty.
	 */
	protected AGlobalHierarchicalConfigEntity getGlobalConfigEntityByKey(HierarchicalConfigKey hierarchicalConfigKey, Boolean throwException) throws IllegalOperationException {
		List<AGlobalHierarchicalConfigEntity> globalConfigs = getGlobalConfigsByEntityAndAgentTypes(hierarchicalConfigKey.getAttachedEntity(), 
																								    Collections.singleton(hierarchicalConfigKey.getAgentType()),
																									throwException);
		if (globalConfigs.isEmpty()) {
			return null;
		}
		return globalConfigs.get(0);
	}
	
	/**
	 * With a thread cache set, the result has one entry per agent type in iteration order, null
	 * where the cache has no entry, and throwException is ignored. Without it, one JPQL query
	 * covers all agent types and the results come back in query order, not agent type order.
	 */
	protected List<AGlobalHierarchicalConfigEntity> getGlobalConfigsByEntityAndAgentTypes(EntityDefinition attachedEntity, 
														Collection<AgentType> agentTypes, Boolean throwException) throws IllegalOperationException {
		
		if(agentTypes.isEmpty()){
			return Collections.emptyList();
		}
		
		List<AGlobalHierarchicalConfigEntity> globalConfigs = new ArrayList<AGlobalHierarchicalConfigEntity>(agentTypes.size());
		Map<HierarchicalConfigKey,AGlobalHierarchicalConfigEntity> cache = globalConfigCacheTL.get();
		
		List<AgentType> configsToQuery = new ArrayList<AgentType>(agentTypes.size());
		
		if (cache != null) {
			for (AgentType agentType : agentTypes) {
				HierarchicalConfigKey key = new HierarchicalConfigKey(attachedEntity,agentType);
				globalConfigs.add(cache.get(key));
			}	
		} else {
			configsToQuery.addAll(agentTypes);
			
			Query getConfigByKeyQuery = getEntityManager().createQuery(FIND_GLOBAL_CONFIG_BY_KEY_SINGLE_ENTITY_MULTIPLE_AGENT_TYPES);
			getConfigByKeyQuery.setParameter("entityType", attachedEntity.getEntityType());
			getConfigByKeyQuery.setParameter("entityId", attachedEntity.getEntityId());
			if (FLUSH_MODE_COMMIT.get()) {
				getConfigByKeyQuery.setFlushMode(FlushModeType.COMMIT);
			}
		
			// Marks the query cacheable in Hibernate's query cache under the
			// custom.ConfigQueryCache region, so repeated lookups may be answered without hitting
			// the database.
			getConfigByKeyQuery.setHint("org.hibernate.cacheable", true);
			getConfigByKeyQuery.setHint("org.hibernate.cacheRegion", "custom.ConfigQueryCache");
			List resultList = findByAgentTypeInBatches(getConfigByKeyQuery, configsToQuery, "agentTypes");
			// Missing configs are detected by count only: with two agent types and a global config
			// for just one, 1 != 2 throws when throwException is true, and otherwise the single
			// found entity is returned.
			if ( resultList.size() != configsToQuery.size() ) {
				if (throwException) {
					throw new IllegalOperationException("No global config(s) entity exists for one of the given HierarchicalConfigKey(s)");
				}
			}
			for (Object result : resultList) {
				globalConfigs.add((AGlobalHierarchicalConfigEntity)result);
			}
		}
		return globalConfigs;
	}

	/**
	 * Binds the agent type list to the given list parameter of the query, padding the list to a bucket size,
	 * and runs the query. The query should have no other list condition.
	 */
	@SuppressWarnings("rawtypes")
	private static List findByAgentTypeInBatches(@NotNull final Query inputQuery, final List<AgentType> idCollection, @NotNull final String idParam) {
		// The only caller returns early on an empty agent type list, so an empty list never
		// reaches the IN parameter here.
		List<AgentType> idPartitionList = idCollection;
		// A list of exactly 1000 is bound as is; any other size is replaced by JPADao's padded
		// list for the bucket size it picks, and that list is bound to the caller's query object,
		// which is changed in place.
		if(idCollection.size() != 1000){
			int bucketSize = JPADao.getPaddingBucketSize(idCollection.size());
			idPartitionList = JPADao.padListWithFirstElementIfSizeNotExceeds(idPartitionList, bucketSize); 
		}
		Query query = inputQuery;
		query.setParameter(idParam, idPartitionList);
		List returnValue = query.getResultList();
		return returnValue;
	}
	/**
	 * The map is stored by reference for the current thread; lookups build HierarchicalConfigKey
	 * from attached entity and agent type, so its keys must be equal under HierarchicalConfigKey's
	 * equals and hashCode to be found.
	 */
	public static void initGlobalConfigCache(Map<HierarchicalConfigKey,AGlobalHierarchicalConfigEntity> preloadedKeys){
		AHierarchicalConfigObjectPersistorBean.globalConfigCacheTL.set(preloadedKeys);
	}
	/**
	 * Setting null returns later lookups on this thread to database queries; without this call the
	 * preloaded map stays attached to the thread.
	 */
	public static void clearGlobalConfigCache(){
		AHierarchicalConfigObjectPersistorBean.globalConfigCacheTL.set(null);
	}

	
	/**
	 * Returns every agent type's global config at one entity, with no entity validation, converted
	 * to DTOs of the configured global DTO class.
	 */
	protected AGlobalHierarchicalConfigObject[] getGlobalConfigsByEntityDef(EntityDefinition entityDef) {
		Query query = getEntityManager().createQuery(FIND_GLOBAL_CONFIGS_BY_ENTITY_DEF);
		query.setParameter("entityType", entityDef.getEntityType());
		query.setParameter("entityId", entityDef.getEntityId());
		Collection resultList = query.getResultList();
		return AEntity.toDTOs(resultList, globalConfigDTOClass);
	}
	
	/**
	 * subConfigClass must be a registered sub config DTO class; the lookup needs its mapping to
	 * get the JPQL key query.
	 */
	protected List<AHierarchicalConfigEntity> getSubConfigEntitiesByKey(Class subConfigClass, HierarchicalConfigKey key) throws IllegalOperationException{ 
		Query getSubConfigByKeyQuery = getEntityManager().createQuery(subConfigsDTOtoEntityAndStrings.get(subConfigClass).getFindSubConfigByKey());
		getSubConfigByKeyQuery.setParameter("entityType", key.getAttachedEntity().getEntityType());
		getSubConfigByKeyQuery.setParameter("entityId", key.getAttachedEntity().getEntityId());
		getSubConfigByKeyQuery.setParameter("agentType", key.getAgentType());
		return getSubConfigByKeyQuery.getResultList();
	}
	
	/**
	 * Adds a name filter to the sub config's key query and binds the name as a parameter; when
	 * several rows match, only the first converted DTO is returned, and no match gives null. A
	 * null name compares as unknown in JPQL equality and matches no row.
	 */
	public <T extends APersistentObject> T getSubConfigByName(HierarchicalConfigKey key, String name, Class subConfigClass) {
		String getSubConfigByKey = subConfigsDTOtoEntityAndStrings.get(subConfigClass).getFindSubConfigByKey();
		String getSubConfigByName = getSubConfigByKey + " and e.name = :name";
		Query getSubConfigByNameQuery = getEntityManager().createQuery(getSubConfigByName);
		getSubConfigByNameQuery.setParameter("entityType", key.getAttachedEntity().getEntityType());
		getSubConfigByNameQuery.setParameter("entityId", key.getAttachedEntity().getEntityId());
		getSubConfigByNameQuery.setParameter("agentType", key.getAgentType());
		getSubConfigByNameQuery.setParameter("name", name);
		List resultList = getSubConfigByNameQuery.getResultList();
		if (resultList.isEmpty()) {
			return null;
		}
		return (T) AEntity.toDTOs(resultList, subConfigClass)[0];
	}
	
	/**
	 * Resolves the entity class from the DTO class, then checks the attached entity against the
	 * current account; either a missing row or a failed check becomes ObjectNotFoundException when
	 * throwException is true, and null otherwise.
	 */
	protected <T extends ASubHierarchicalConfigEntity> T getSubConfigEntityById(Class subConfigDTOClass, long subConfigId, boolean throwException)throws ObjectNotFoundException {
		Class entityClass = subConfigsDTOtoEntityAndStrings.get(subConfigDTOClass).getEntityClass();
		T entity = (T) getEntityManager().find(entityClass, subConfigId);
		if (entity == null) {
			if (throwException) {
				throw new ObjectNotFoundException(subConfigDTOClass + " object of id:" + subConfigId + " does not exists");
			}
			else {
				return null;
			}
		}
		try {
			validateEntityDefinition( entity.getHierarchicalConfigKey().toDTO().getAttachedEntity() , false, _getCurrentAccount() );
		} catch (ServerException e) {
			if (throwException) {
				throw new ObjectNotFoundException(subConfigDTOClass + " object of id:" + subConfigId + " does not exist", e);
			} else {
				return null;
			}
		}
		return entity;
	}
		
	/**
	 * The globalConfigDTOClass argument only appears in error messages; the lookup always uses the
	 * configured global entity class.
	 */
	protected <T extends AGlobalHierarchicalConfigEntity> T getGlobalConfigEntityById(Class globalConfigDTOClass, long globalConfigId, boolean throwException)throws ObjectNotFoundException {
		T entity = (T) getEntityManager().find(globalConfigEntityClass, globalConfigId);
		if (throwException && entity == null) {
			throw new ObjectNotFoundException(globalConfigDTOClass + " object of id:" + globalConfigId + " does not exists");
		}
		if (entity == null) {
			return null;
		}
		try {
			validateEntityDefinition( entity.getHierarchicalConfigKey().toDTO().getAttachedEntity() , false, _getCurrentAccount() );
		} catch (ServerException e) {
			if (throwException) {
				throw new ObjectNotFoundException(globalConfigDTOClass + " object of id:" + globalConfigId + " does not exist", e);
			} else {
				return null;
			}
		}
		return entity;
	}
	
	/**
	 * Same native id lookup as for global configs, run against one sub config's table and
	 * returning Long ids through the declared scalar.
	 */
	private List<Long> getSubConfigEntityIdsByKey(Class subConfig, EntityType entityType, Set<Long> entityIds, Collection<AgentType> agentTypes) {
		EntityManager entityManager = getEntityManager();
		Query query = entityManager.createNativeQuery(subConfigsDTOtoEntityAndStrings.get(subConfig).getFindSubConfigIdByKey());
		query.setParameter("entityType", entityType.name());
		query.setParameter("entityIds", entityIds);
		query.setParameter("agentTypes", AgentTypeUtils.getStringList(agentTypes));
		SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
		sqlQuery.addScalar("id", new LongType());
		return query.getResultList();

	}
	
	/**
	 * Builds one JPQL query that finds stored rows at the attached entity whose agent type and
	 * name collide with the incoming DTOs, excluding the DTOs' own ids; any row found is a
	 * duplicate. Only stored rows are checked, so two incoming DTOs with the same name are not
	 * compared with each other.
	 */
	private <T extends APersistentObject> void validateSubConfigsUniquenessConstraint(EntityDefinition attachedEntity, String subConfigSimpleName, Map<AgentType, List<T>> agentTypeToSubConfigsList) throws IllegalOperationException, InternalServerException {
		if (agentTypeToSubConfigsList.size() <= 0) {
			return;
        }
        final String agentVarPrefix = "agentType";
        final String nameListPrefix = "names";
        Map<AgentType, List<String>> agentTypeToDtoNames = new LinkedHashMap<AgentType, List<String>>();
        List<Long> dtoIds = new ArrayList<Long>();
        // For one agent type with names "x" and "y" the query ends "e.id NOT IN (:ids) and
        // ((e.hierarchicalConfigKey.agentType = (:agentType0) and e.name IN (:names0)))"; a second
        // agent type adds " OR (...1...)" inside the same outer parentheses.
        StringBuilder sb = new StringBuilder(String.format(FIND_SUB_CONFIGS_BY_ENTITY_DEF, subConfigSimpleName));
        sb.append(" and (");
        int i =0;
        // Index i ties each agent type to its parameter names; agentTypeToDtoNames is a
        // LinkedHashMap, so the binding loop below walks the entries in this same order and reuses
        // the same indexes.
        for (Map.Entry<AgentType, List<T>> entry : agentTypeToSubConfigsList.entrySet()) { // Loop 1 - to build list of dto in the query
            if (i>0) {
                sb.append(" OR ");
            }
            sb.append(String.format("(e.hierarchicalConfigKey.agentType = (:%s%d)", agentVarPrefix, i));
            List<String> dtoNames = new ArrayList<String>(entry.getValue().size());
            for (T dto : entry.getValue()) {
                dtoIds.add(dto.getId());
                String dtoName;
                if (dto instanceof ASubHierarchicalConfigObject) {
                    dtoName = ((ASubHierarchicalConfigObject) dto).getName();
                } else {
                    try {
                        // DTOs outside ASubHierarchicalConfigObject must have a public no-arg
                        // getName returning String; any reflective failure becomes a
                        // RuntimeException with a fixed message and no cause.
                        Class c = Class.forName(dto.getClass().getName());
                        Method getName = c.getMethod("getName");
                        dtoName = (String) getName.invoke(dto, (Object[])null);
                    } catch (Exception e) {
                        throw new RuntimeException("The getName method is not specified");
                    }
                }
                // Null names are left out of the IN list; when every name of an agent type is
                // null, the clause tests e.name IS NULL instead.
                if (null != dtoName) {
                    dtoNames.add(dtoName);
                }
            }
            if (dtoNames.size() > 0) {
                sb.append(String.format(" and e.name IN (:%s%d)", nameListPrefix, i));
            } else {
                sb.append(" and e.name IS NULL");
            }
            agentTypeToDtoNames.put(entry.getKey(), dtoNames);
            sb.append(")");
            i++;
        }
        sb.append(")");
        Query uniquenessQuery = getEntityManager().createQuery(sb.toString());
        uniquenessQuery.setParameter("entityType", attachedEntity.getEntityType());
        uniquenessQuery.setParameter("entityId", attachedEntity.getEntityId());
        uniquenessQuery.setParameter("ids", dtoIds);
        i = 0;
        for (Map.Entry<AgentType, List<String>> entry : agentTypeToDtoNames.entrySet()) {
            uniquenessQuery.setParameter(agentVarPrefix+i, entry.getKey());
            // A names parameter is bound only when the clause above used one, because that
            // parameter exists in the query only in that case.
            if (entry.getValue().size() > 0) {
                uniquenessQuery.setParameter(nameListPrefix+i, entry.getValue());
            }
            i++;
        }
        List resultList = uniquenessQuery.getResultList();
        if (!resultList.isEmpty()) {
            throw new IllegalOperationException("Duplicate subconfig exists");
        }
	}
	
	/**
	 * Rejects the DTO when another row, with a different id, already has the same attached entity
	 * type, entity id and agent type.
	 */
	private <T extends AGlobalHierarchicalConfigObject> void validateGlobalUniquenessConstraint(T dto) throws IllegalOperationException {
		Query uniquenessQuery = getEntityManager().createQuery(UNIQUENESS_CONSTRAINT);
		HierarchicalConfigKey hierarchicalConfigKey = dto.getHierarchicalConfigKey();
		uniquenessQuery.setParameter("entityType", hierarchicalConfigKey.getAttachedEntity().getEntityType());
		uniquenessQuery.setParameter("entityId", hierarchicalConfigKey.getAttachedEntity().getEntityId());
		uniquenessQuery.setParameter("agentType", hierarchicalConfigKey.getAgentType());
		uniquenessQuery.setParameter("id", dto.getId());
		List resultList = uniquenessQuery.getResultList();
		if (!resultList.isEmpty()) {
			throw new IllegalOperationException(""+ dto.getClass().getSimpleName() + " already exists with the given key");
		}
	}
	
	/**
	 * Derives the key from the DTO, runs the batch path with a one-entry map, and returns its only
	 * entity.
	 */
	private <T extends APersistentObject, E extends ASubHierarchicalConfigEntity<T>> E createOrUpdateSubConfig(Class<E> subConfigEntityClass, T dto, boolean create, boolean internal)throws ServerException {
		List<T> subConfigList = new ArrayList<T>(1);
		subConfigList.add(dto);
		HierarchicalConfigKey key = AHierarchicalConfigEntity.getHierarchicalConfigKey(dto, getEntityManager());
		List<E> subConfigs = createOrUpdateSubConfigs(
			subConfigEntityClass, Collections.singletonMap(key.getAgentType(), subConfigList), key.getAttachedEntity(), create, internal
		);
		return subConfigs.get(0);
	}
	
	/**
	 * Order of work: entity check unless internal, uniqueness check, then one new entity per DTO,
	 * then timestamp updates. The entity class for each DTO comes from the mapping by the DTO's
	 * runtime class; subConfigEntityClass is used only for the uniqueness query name and the
	 * update-time find.
	 */
	private <T extends APersistentObject, E extends ASubHierarchicalConfigEntity<T>> List<E>
	createOrUpdateSubConfigs(Class<E> subConfigEntityClass, Map<AgentType, List<T>> agentTypeToSubConfigMap, EntityDefinition attachedEntity, boolean create, boolean internal)throws ServerException {
		EntityManager entityManager = getEntityManager();
		if (!internal) {
			validateEntityDefinition(attachedEntity, false, _getCurrentAccount());
		}
		String subConfigSimpleName = subConfigEntityClass.getSimpleName();
		validateSubConfigsUniquenessConstraint(attachedEntity, subConfigSimpleName, agentTypeToSubConfigMap);
		List<E> entities = new ArrayList<E>();
		for (List<T> subConfigs : agentTypeToSubConfigMap.values()) {
			for (T dto : subConfigs) {
				Class subConfigEntity = subConfigsDTOtoEntityAndStrings.get(dto.getClass()).getEntityClass();
				E entity = (E) getEmptyEntity(subConfigEntity);
				entity.fromDTO(dto, entityManager);
				if (create) {
					auditLogService.attachAuditSession(entity);
					entityManager.persist(entity);
				}
				else {
					// existingEntity may be null when no row has the DTO's id; it is passed to the
					// hook as is.
					E existingEntity = entityManager.find(subConfigEntityClass, dto.getId());
					setSubConfigCustomUpdateProperties(entity, dto, existingEntity);
					// Back up the property changes and restore them after the merge.
					Collection<PropertyChangeEvent> propertyChanges = new ArrayList<PropertyChangeEvent>();
					// merge returns a different managed instance, so the change events recorded on
					// the fresh entity by fromDTO are copied out first and set on the merged
					// instance afterwards.
					propertyChanges.addAll(entity.getPropertyChanges());
					entity = entityManager.merge(entity);
					auditLogService.attachAuditSession(entity);
					entity.setPropertyChanges(propertyChanges);
				}
				entities.add(entity);
			}
		}
		// Touch the change timestamp of the global configs the sub configs belong to
		for (AGlobalHierarchicalConfigEntity config : getGlobalConfigsByEntityAndAgentTypes(attachedEntity, agentTypeToSubConfigMap.keySet(), true)) {
			config.updateConfigChangeTimestamp();
		}
		return entities;
	}
	
	/**
	 * Give a chance for implementing class to modify the entity which is being persisted because of update operation of sub config DTO.
	 *
	 * @param entity the entity built from the DTO, about to be merged
	 * @param object the sub config DTO
	 * @param existingEntity the currently persisted entity
	 * @throws ServerException 
	 */
	protected <E extends ASubHierarchicalConfigEntity<T>, T extends APersistentObject> void setSubConfigCustomUpdateProperties(E entity,
			T object, E existingEntity) throws ServerException {
	}
	
	/**
	 * Sets override on the key's own global config, then clears override and sets the timestamp on
	 * every descendant's global config with the same agent type. The bulk UPDATE runs in the
	 * database and does not change entity instances already loaded in the persistence context.
	 */
	protected void overrideChildrenConfigurations(HierarchicalConfigKey key)throws ServerException {
		AGlobalHierarchicalConfigEntity globalEntity = getGlobalConfigEntityByKey(key,true);
		globalEntity.setOverride(true);
		globalEntity.updateConfigChangeTimestamp();
		HashSet<EntityDefinition> childDefs = new HashSet<EntityDefinition>();
		populateAllChildEntityDefinitions(key.getAttachedEntity(), childDefs);
		// No descendants means there is nothing to reset; the key's own override and timestamp are
		// already set.
		if(childDefs.isEmpty()){
			return;
		}
		StringBuilder buildQuery = buildWhereClauseForEntityDefinitions
				(childDefs,"hierarchicalConfigKey.attachedEntityType","hierarchicalConfigKey.attachedEntityId");
		Query query = getEntityManager().createQuery("UPDATE " + globalConfigEntityClass.getSimpleName() + " e set e.override = false, e.configChangeTimestamp = :currentTime " 
				+ " where " + buildQuery.toString() + " and e.hierarchicalConfigKey.agentType = :agentType");
		query.setParameter("agentType", key.getAgentType());
		query.setParameter("currentTime", ClockUtils.getCurrentTime());
		query.executeUpdate();
	}
	

	/**
	 * Returns only descendant entity definitions, not config objects; the key's own entity is not
	 * included.
	 */
	protected Set<EntityDefinition> getAllChildrenConfigurations(HierarchicalConfigKey key)throws ServerException {
		HashSet<EntityDefinition> childDefs = new HashSet<EntityDefinition>();
		populateAllChildEntityDefinitions(key.getAttachedEntity(), childDefs);
		return childDefs;
	}
	
	
	/**
	 * Fetches only id, version, key and override for the entity and all its descendants, so the
	 * returned DTOs have every other field at the default set by the DTO's no-arg constructor.
	 */
	protected <T extends AGlobalHierarchicalConfigObject> T[] getAllGlobalConfigurations 
													(EntityDefinition def)throws ServerException {
		validateEntityDefinition(def, false, _getCurrentAccount() );
		HashSet<EntityDefinition> childDefs = new HashSet<EntityDefinition>();
		childDefs.add(def);
		populateAllChildEntityDefinitions(def, childDefs);
		
		// def is added before this test, so the set holds at least one element when the query is
		// built.
		if(childDefs.isEmpty()){
			return (T[]) Array.newInstance(globalConfigDTOClass, 0);
		}
		StringBuilder buildQuery = buildWhereClauseForEntityDefinitions
							(childDefs,"hierarchicalConfigKey.attachedEntityType","hierarchicalConfigKey.attachedEntityId");
		
		Query query = getEntityManager().createQuery	("select e.id, e.version, e.hierarchicalConfigKey, e.override from " 
						+ globalConfigEntityClass.getSimpleName() + " e where " + buildQuery.toString());
		List<Object[]> resultList = query.getResultList();
		Collection<AGlobalHierarchicalConfigObject> dtos = new ArrayList<AGlobalHierarchicalConfigObject>(resultList.size());
		for (Object[] element : resultList) {
			T dto = (T) getEmptyDTO(globalConfigDTOClass);
			dto.setId((Long) element[0]);
			dto.setVersion((Integer) element[1]);
			dto.setHierarchicalConfigKey(((HierarchicalConfigKeyEmbeddable) element[2]).toDTO());
			dto.setOverride((Boolean) element[3]);	
			dtos.add(dto);
		}
		// The array is created with globalConfigDTOClass as its component type so the cast to T[]
		// holds at run time.
		return  (T[])dtos.toArray((AGlobalHierarchicalConfigObject[]) Array.newInstance(globalConfigDTOClass, dtos.size()));
	}
	
	
	/**
	 * Collects descendants depth first into childDefs. With hierarchy APPLICATION,
	 * APPLICATION_COMPONENT, APPLICATION_COMPONENT_NODE and an application with tiers 1 and 2, the
	 * set ends as tier 1, its nodes, tier 2 and its nodes; node and business transaction children
	 * are not descended into further.
	 */
	private void populateAllChildEntityDefinitions(EntityDefinition entityDefinition, Set<EntityDefinition> childDefs)throws ServerException {
		EntityType childType = getChildType(entityDefinition.getEntityType());
		if(childType == null){
			return;
		}
		switch(childType) {
		
		case APPLICATION_COMPONENT:
			ApplicationEntity application = appMgr.getApplicationEntity(entityDefinition.getEntityId(), true);
			Collection<Long> componentIds = metadataCache.getTierIdsByAppId(application.getId());
			for (Long compId : componentIds) {
				EntityDefinition childDef = new EntityDefinition(EntityType.APPLICATION_COMPONENT, compId);
				childDefs.add(childDef);
				populateAllChildEntityDefinitions(childDef, childDefs);
			}
			break;
		
		case APPLICATION_COMPONENT_NODE:
			List<Long> nodeIds = appCompMgr.getNodeIdsByComponentId(entityDefinition.getEntityId());
			if (nodeIds != null) {
				for (Long nodeId : nodeIds) {
					childDefs.add(new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId));
				}
			}
			break;
	
		case BUSINESS_TRANSACTION:
			// Business transactions are read by application id, so here the entity id is treated
			// as an application id.
			ApplicationEntity appEntity = appMgr.getApplicationEntity(entityDefinition.getEntityId(), true);
			for (Long btEntityId : btService.getBusinessTransactionIds(appEntity.getId())) {
				childDefs.add(new EntityDefinition(childType, btEntityId));
			}
			break;
		
		}
	}
	
	/**
	 * Returns the type after the given one in hierarchy; the last type and a type not in the
	 * hierarchy both give null, which stops the descent. With hierarchy APPLICATION,
	 * BUSINESS_TRANSACTION, the child of APPLICATION is BUSINESS_TRANSACTION.
	 */
	private EntityType getChildType(EntityType entityType) {
		for (int i = 0; i < hierarchy.length - 1; i++) {
			if (hierarchy[i] == entityType) {
				return hierarchy[i + 1];
			}
		}
		return null;
	}
	
	/**
	 * Returns the type before the given one in hierarchy; the root type and a type not in the
	 * hierarchy both give null, which stops the climb in the read methods.
	 */
	private EntityType getParentType(EntityType entityType) {
		if (hierarchy[0] == entityType) {
			return null;
		}
		for (int i = 1; i < hierarchy.length; i++) {
			if (hierarchy[i] == entityType) {
				return hierarchy[i-1];
			}
		}
		return null;
	}
	
	/**
	 * A missing source does nothing. An existing destination is deleted first, together with its
	 * sub configs for that agent type, then the deep copy with the destination key is created; the
	 * hooks run around the create, and the after hook sees the created DTO with its new id.
	 */
	public void copyGlobalConfiguration(HierarchicalConfigKey srcKey, HierarchicalConfigKey destKey, boolean internal)throws ServerException{
		AGlobalHierarchicalConfigEntity globalConfigEntity = getGlobalConfigEntityByKey(srcKey,false);
		if (globalConfigEntity == null) {
			return;
		}
		AGlobalHierarchicalConfigObject globalConfigDTO = (AGlobalHierarchicalConfigObject)globalConfigEntity.toDTO();
		AGlobalHierarchicalConfigEntity destGlobalConfigEntity = getGlobalConfigEntityByKey(destKey, false);
		if (destGlobalConfigEntity != null) {
			deleteGlobalHierarchicalConfig(destKey.getAttachedEntity().getEntityType(), Collections.singleton(destKey.getAgentType()), Collections.singleton(destKey.getAttachedEntity().getEntityId()));
		}
		AGlobalHierarchicalConfigObject globalConfigDTOCopy = (AGlobalHierarchicalConfigObject)getEmptyDTO(globalConfigDTOClass);
		doDeepCopy(globalConfigDTOCopy, globalConfigDTO);
		globalConfigDTOCopy.setHierarchicalConfigKey(destKey);
		setCustomPropertiesOnGlobalConfigBeforeCopy(globalConfigDTO, globalConfigDTOCopy);
		globalConfigDTOCopy = createGlobalHierarchicalConfig(globalConfigDTOCopy, internal);
		setCustomPropertiesOnGlobalConfigAfterCopy(globalConfigDTO, globalConfigDTOCopy);
	}
	
	/**
	 * Copies every registered sub config class found at srcKey, not only subConfigEntityClass;
	 * that class is used for the uniqueness query and lookups while each entity's own class still
	 * comes from the DTO's class. Each copy is created separately, so each runs its own uniqueness
	 * check and timestamp update.
	 */
	public void copySubConfiguration(
			Class<? extends ASubHierarchicalConfigEntity> subConfigEntityClass, HierarchicalConfigKey srcKey, HierarchicalConfigKey destKey, boolean internal)throws ServerException {
		Map<APersistentObject, APersistentObject> copyObjVsOldObj = new HashMap<APersistentObject, APersistentObject>();
		List<APersistentObject> subConfigDTOs = new ArrayList<APersistentObject>();
		for (Class subConfigClass : subConfigsDTOtoEntityAndStrings.keySet()) {
			List<AHierarchicalConfigEntity> subConfigEntities = getSubConfigEntitiesByKey(subConfigClass, srcKey);
			for (AHierarchicalConfigEntity entity : subConfigEntities) {
				subConfigDTOs.add(entity.toDTO());
			}
		}
		for (APersistentObject subConfigDTO : subConfigDTOs) {
			APersistentObject subConfigDTOCopy = getEmptyDTO(subConfigDTO.getClass());
			if (subConfigDTO instanceof ASubHierarchicalConfigObject) {
				doDeepCopy(subConfigDTOCopy, subConfigDTO);
				((ASubHierarchicalConfigObject)subConfigDTOCopy).setHierarchicalConfigKey(destKey);
			}
			else {
				try {
					Class c = Class.forName(subConfigDTO.getClass().getName());
					doDeepCopy(subConfigDTOCopy, subConfigDTO);
					Method setAttachedEntity = c.getMethod("setAttachedEntity", EntityDefinition.class);
					Method setAgentType  = c.getMethod("setAgentType", AgentType.class);
					setAttachedEntity.invoke(subConfigDTOCopy, destKey.getAttachedEntity());
					setAgentType.invoke(subConfigDTOCopy, destKey.getAgentType());
				} catch (Exception e) {
					throw new RuntimeException("Unable to deep copy by reflection", e);
				}
			}
			copyObjVsOldObj.put(subConfigDTOCopy, subConfigDTO);
		}
		// HashMap iteration order is unspecified, so copies are not created in source order.
		for (Map.Entry<APersistentObject, APersistentObject> newVsOld : copyObjVsOldObj.entrySet()) {
			APersistentObject newObj = newVsOld.getKey();
			APersistentObject oldObj = newVsOld.getValue();
			setCustomPropertiesOnSubConfigBeforeCopy(oldObj, newObj);
			newObj = createSubHierarchicalConfig(subConfigEntityClass, newObj, internal);
			setCustomPropertiesOnSubConfigAfterCopy(oldObj, newObj);
		}
	}

	/**
	 * Calls a public deepCopy method on the source whose parameter type is exactly the source's
	 * runtime class, passing the empty copy as argument; any failure is wrapped in a
	 * RuntimeException.
	 */
	private void doDeepCopy(APersistentObject copy, APersistentObject dto) {
		try {
			Method deepCopy = dto.getClass().getMethod("deepCopy", dto.getClass());
			deepCopy.invoke(dto, copy);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * No-op hook; subclasses can adjust the copy before it is created.
	 */
	protected void setCustomPropertiesOnGlobalConfigBeforeCopy(AGlobalHierarchicalConfigObject src, AGlobalHierarchicalConfigObject dest) {
	}

	protected void setCustomPropertiesOnGlobalConfigAfterCopy(AGlobalHierarchicalConfigObject src, AGlobalHierarchicalConfigObject dest) {
	}
	
	/**
	 * No-op hook called per sub config copy before it is created; the after hook below receives
	 * the created DTO instead of the uncreated copy.
	 */
	protected void setCustomPropertiesOnSubConfigBeforeCopy(APersistentObject srcObj, APersistentObject destObj) {
	}

	protected void setCustomPropertiesOnSubConfigAfterCopy(APersistentObject srcObj, APersistentObject destObj)throws IllegalObjectStateException, ServerException {
	}
	
	/**
	 * With checkTillRoot set, a level with no global config, or one without override, hands the
	 * search to the parent: for a node key the search moves to its tier, then to the application.
	 * Each step revalidates the new key when not internal and validateKey is set.
	 */
	protected Map<Class, List<AHierarchicalConfigEntity>> safeGetGlobalAndSubConfigurationEntitiesAt
							(HierarchicalConfigKey key, HierarchicalConfigurationFilter filter, boolean internal)throws ServerException {
		if (!internal && filter.validateKey) {
			validateHierarchicalKey(key);
		}
		// Looked up without throwing, so an absent config yields null and sends the search to the
		// parent instead of failing.
		AGlobalHierarchicalConfigEntity globalConfigEntity = getGlobalConfigEntityByKey(key,false);
		if (filter.checkTillRoot && (globalConfigEntity == null || !globalConfigEntity.isOverride())) {
			return checkParentForConfigs(key, filter, internal);
		}
		return getSubAndGlobalConfigs(key, filter);
	}
	

	/**
	 * Same upward walk for global configs only, but at the root the root's own config is returned
	 * if one exists. The result maps the global DTO class to a one-element array, or is empty when
	 * no config was found.
	 */
	protected Map<Class, APersistentObject[]> 
			safeGetGlobalConfigurationAt(HierarchicalConfigKey key, HierarchicalConfigurationFilter filter, boolean internal)throws ServerException {
		if (!internal && filter.validateKey) {
			validateHierarchicalKey(key);
		}
		AGlobalHierarchicalConfigEntity globalConfigEntity = getGlobalConfigEntityByKey(key,false);
		if (filter.checkTillRoot && (globalConfigEntity == null || !globalConfigEntity.isOverride())) {
			EntityType parentType = getParentType(key.getAttachedEntity().getEntityType());
			if (parentType != null) {
				HierarchicalConfigKey newKey = new HierarchicalConfigKey(new EntityDefinition(parentType, getParentId(key.getAttachedEntity())), key.getAgentType()); 
				return safeGetGlobalConfigurationAt(newKey, filter,internal);
			}
		}
		if (null != globalConfigEntity) {
			Map<Class, APersistentObject[]> classToGlobalEntityMap = new HashMap<Class, APersistentObject[]>(1);
			classToGlobalEntityMap.put(globalConfigDTOClass, AEntity.toDTOs(Collections.singleton(globalConfigEntity), globalConfigDTOClass));
			return classToGlobalEntityMap;
		} else {
			return Collections.emptyMap();
		}
	}

	/**
	 * Always runs as a non-internal call, then keeps only the entity list stored under configClass
	 * and converts it to DTOs of that class.
	 */
	protected APersistentObject[] safeGetGlobalAndSubConfigurationsAt
												(HierarchicalConfigKey key,HierarchicalConfigurationFilter filter, Class configClass)throws ServerException {
		Map<Class, List<AHierarchicalConfigEntity>> globalAndSubConfigEntities = safeGetGlobalAndSubConfigurationEntitiesAt(key, filter, false);	
		APersistentObject[] globalAndSubConfigDTOofClass = AEntity.toDTOs(globalAndSubConfigEntities.get(configClass),configClass);
		return globalAndSubConfigDTOofClass;
	}
	
	/**
	 * Agent type is checked before the attached entity, then the entity is checked against the
	 * current account by validateEntityDefinition.
	 */
	private void validateHierarchicalKey(HierarchicalConfigKey key)throws ServerException {
		if (key.getAgentType() == null) {
			throw new IllegalOperationException("AgentType not specified");
		}
		if (key.getAttachedEntity() == null) {
			throw new IllegalOperationException("EntityDefinition not specified");
		}
		validateEntityDefinition(key.getAttachedEntity(), false, _getCurrentAccount());
	}
	
	/**
	 * Sub configs are returned only when a global config exists at this exact key; without one,
	 * every requested class maps to an empty list. A specific sub config type in the filter limits
	 * the map to that single class.
	 */
	private Map<Class, List<AHierarchicalConfigEntity>>	getSubAndGlobalConfigs(HierarchicalConfigKey key, HierarchicalConfigurationFilter filter)throws IllegalOperationException {
		AGlobalHierarchicalConfigEntity globalConfigEntity = getGlobalConfigEntityByKey(key,false);
		if (globalConfigEntity == null) {
			Map<Class, List<AHierarchicalConfigEntity>> configsMap = new HashMap<Class, List<AHierarchicalConfigEntity>>();
			if(filter.getSpecificSubConfigType() == null){
				configsMap.put(globalConfigDTOClass, Collections.EMPTY_LIST);
				for (Class subConfigDTOClass : subConfigsDTOtoEntityAndStrings.keySet()) {
					configsMap.put(subConfigDTOClass, Collections.EMPTY_LIST);
				}
				return configsMap;
			}
			configsMap.put(filter.getSpecificSubConfigType(), Collections.EMPTY_LIST);
			return configsMap;
		}
		Map<Class, List<AHierarchicalConfigEntity>> configsMap = new HashMap<Class, List<AHierarchicalConfigEntity>>();
			Class specificSubConfigType = filter.getSpecificSubConfigType();
			if(specificSubConfigType == null){
				List<AHierarchicalConfigEntity> globalConfigList = new ArrayList<AHierarchicalConfigEntity>();
				globalConfigList.add(globalConfigEntity);
				configsMap.put(globalConfigDTOClass, globalConfigList);
				for (Class subConfigDTOClass : subConfigsDTOtoEntityAndStrings.keySet()) {
					configsMap.put(subConfigDTOClass, getSubConfigEntitiesByKey(subConfigDTOClass, key));
				}
				return configsMap;
			}	
			configsMap.put(specificSubConfigType, getSubConfigEntitiesByKey(specificSubConfigType, key));
			return configsMap;
	}
	
	/**
	 * Moves to the parent when climbing is allowed and a parent type exists; otherwise returns the
	 * same empty-list map shape as getSubAndGlobalConfigs.
	 */
	private Map<Class, List<AHierarchicalConfigEntity>>	checkParentForConfigs(HierarchicalConfigKey key, HierarchicalConfigurationFilter filter, boolean internal)throws ServerException {
		EntityType parentType = getParentType(key.getAttachedEntity().getEntityType()); 
		if (filter.isCheckTillRoot() && parentType != null){
			HierarchicalConfigKey newKey = new HierarchicalConfigKey(new EntityDefinition(parentType, getParentId(key.getAttachedEntity())), key.getAgentType());
			return safeGetGlobalAndSubConfigurationEntitiesAt(newKey, filter, internal);
		}
		Map<Class, List<AHierarchicalConfigEntity>> configsMap = new HashMap<Class, List<AHierarchicalConfigEntity>>();
		if(filter.getSpecificSubConfigType() == null){
			configsMap.put(globalConfigDTOClass, Collections.EMPTY_LIST);
			for (Class subConfigDTOClass : subConfigsDTOtoEntityAndStrings.keySet()) {
				configsMap.put(subConfigDTOClass, Collections.EMPTY_LIST);
			}
			return configsMap;
		}
		configsMap.put(filter.getSpecificSubConfigType(), Collections.EMPTY_LIST);
		return configsMap;
	}
	
	/**
	 * Uses a fixed mapping regardless of the hierarchy field: tier to application, node to tier,
	 * business transaction to application, each read from the metadata cache.
	 */
	private long getParentId(EntityDefinition attachedEntity) {
		long entityId = attachedEntity.getEntityId();
		switch(attachedEntity.getEntityType()) {
		case APPLICATION_COMPONENT:
			return metadataCache.getTierById(entityId).getAppId();
		case APPLICATION_COMPONENT_NODE:
			return metadataCache.getNodeById(entityId).getTier();
		case BUSINESS_TRANSACTION:
			return metadataCache.getBTById(entityId).getApplicationId();
		}
		//All other entity types have no parent. Return 0.
		return 0;
	}
	
	/**
	 * validateKey has no getter; the outer class reads the field directly, which is allowed for
	 * nested classes.
	 */
	public static class HierarchicalConfigurationFilter {
		private boolean checkTillRoot;
		private Class specificSubConfigType;
		private boolean validateKey;
		
		public HierarchicalConfigurationFilter(boolean checkTillRoot, Class specificSubConfigType, boolean validateKey) {
			this.checkTillRoot = checkTillRoot;
			this.specificSubConfigType = specificSubConfigType;
			this.validateKey = validateKey;
		}
		
		public boolean isCheckTillRoot() {
			return checkTillRoot;
		}

		public void setCheckTillRoot(boolean checkTillRoot) {
			this.checkTillRoot = checkTillRoot;
		}

		public Class getSpecificSubConfigType() {
			return specificSubConfigType;
		}

		public void setSpecificSubConfigType(Class specificSubConfigType) {
			this.specificSubConfigType = specificSubConfigType;
		}
		
	}

	/**
	 * Requires a public no-arg constructor; any reflective failure becomes
	 * InternalServerException. The new instance gets an audit session before it is filled from a
	 * DTO.
	 */
	private AHierarchicalConfigEntity getEmptyEntity(Class configClass)throws InternalServerException {
		try {
			AHierarchicalConfigEntity newInstance = (AHierarchicalConfigEntity) configClass.getConstructor().newInstance();
			auditLogService.attachAuditSession(newInstance);
			return newInstance;
		} 
		catch (Exception e) {
			throw new InternalServerException(e);
		}
	}
	
	private APersistentObject getEmptyDTO(Class configClass)throws InternalServerException {
		try {
			return (APersistentObject) configClass.getConstructor().newInstance();
		} 
		catch (Exception e) {
			throw new InternalServerException(e);
		}
	}
	
	/**
	 * Returns null when the tier is unknown to the metadata cache or has no agent type;
	 * AgentType.valueOf throws IllegalArgumentException if the stored string names no constant.
	 */
	public HierarchicalConfigKey getHierarchicalConfigKeyByComponentId(long componentId) {
		TierProto.Tier tier = metadataCache.getTierById(componentId);
		if (tier != null && tier.hasAgentType()) {
			AgentType agentType = AgentType.valueOf(tier.getAgentType());
			return new HierarchicalConfigKey(
					new EntityDefinition(EntityType.APPLICATION_COMPONENT, componentId), agentType);
		}
		else{
			return null;
		}
	}
	
	/**
	 * Same rule as for components, applied to a node: an unknown node or a node without agent type
	 * gives null.
	 */
	public HierarchicalConfigKey getHierarchicalConfigKeyByComponentNodeIdInternal(long nodeId) {
		NodeProto.Node node = metadataCache.getNodeById(nodeId);
		if (node != null && node.hasAgentType()) {
			AgentType agentType = AgentType.valueOf(node.getAgentType());
			return new HierarchicalConfigKey(
					new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, nodeId), agentType);
		}
		else{
			return null;
		}
	
	}
	
	
}
