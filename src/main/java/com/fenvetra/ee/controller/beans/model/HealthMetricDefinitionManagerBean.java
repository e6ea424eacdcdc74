/*
 * Manages health metric definitions, each tying one metric of an application component to a
 * threshold and a display type, through create, read, update and delete calls that hand work to
 * inherited persistence helpers. Create, update and delete first resolve the owning application
 * from the definition's component through the metadata cache and check application-level
 * permission, while system-role callers skip that check. On top of the inherited name check, a
 * component may not hold two definitions with the same name or the same metric. As a config object
 * listener it seeds default definitions when a component is created and removes definitions whose
 * component or metric is about to be deleted.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HealthMetricDefinition;
import com.fenvetra.ee.controller.api.dto.Metric;
import com.fenvetra.ee.controller.api.dto.Threshold;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IHealthMetricDefinitionManager;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.HealthMetricDefinitionEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;

@Stateless
@Interceptors(GuiceInterceptor.class)
@Local( { IHealthMetricDefinitionManager.class, IHealthMetricDefinitionManagerInternal.class })
public class HealthMetricDefinitionManagerBean extends
		AAppComponentConfigObjectPersistorBean<HealthMetricDefinition, HealthMetricDefinitionEntity>
		implements IHealthMetricDefinitionManager, IHealthMetricDefinitionManagerInternal {
	// Names of the default definitions built by onCreate and
	// generateHealthMetricDefinitionsForAppComponent; the JVM heap one is added only for APP_AGENT
	// components.
	public final static String JVM_HEAP_UTILIZATION_HMD = "JVM % Heap Utilization";
	public final static String MEMORY_USED_HMD = "Memory % Used";
	public final static String CPU_BUSY_HMD = "CPU % Busy";

	// Application id returned when none can be resolved, so permission checks then run against
	// application 0.
	public static final long DEFAULT_APP_ID = 0;
	private static final String UNIQUE_HEALTH_METRICS_QUERY;
	private static final String FIND_ALL_HMDS_WITH_METRIC_IDS;
	// Literal token inside the native query below; it is swapped out by string replacement in
	// onBeforeDelete, not bound like a JPQL named parameter.
	private static final String Q_METRIC_IDS_PLACEHOLDER = ":metricIds";

	static {
		// JPQL that finds other definitions in the same component, excluding the one being saved
		// by its id, that share its name or its metric id; the entity name comes from the entity
		// class's simple name.
		StringBuilder sb = new StringBuilder();
		sb.append("select e from ").append(HealthMetricDefinitionEntity.class.getSimpleName())
				.append(" e where e.applicationComponent.id = :componentId and " //
						+ " e.id != :objectId and (e.name = :name or e.metric.id = :metricId)");
		UNIQUE_HEALTH_METRICS_QUERY = sb.toString();

		// Native SQL listing definition ids whose metric_id is in a list, using table and column
		// names rather than entity names.
		sb = new StringBuilder();
		sb.append(" select e.id from health_metric_definition e where e.metric_id IN ");
		sb.append("(").append(Q_METRIC_IDS_PLACEHOLDER).append(")");
		FIND_ALL_HMDS_WITH_METRIC_IDS = sb.toString();
	}

	// Resolves metric paths to metric ids when default definitions are built.
	@EJB
	private IMetricQueryManagerInternal metricMngr;

	// Does the bulk removal of the definition ids gathered in onBeforeDelete.
	@Inject
	private DeleteEntitiesHelper deleteEntitiesHelper;

	// Test-only constructor that sets the inherited permissions manager field directly instead of
	// waiting for container injection.
	@VisibleForTesting
	protected HealthMetricDefinitionManagerBean(IPermissionsManagerInternal permissionsManager) {
		this.permissionManager = permissionsManager;
	}

	// No-argument constructor the container needs to instantiate the stateless bean.
	public HealthMetricDefinitionManagerBean() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenvetra.ee.controller.api.services.model.IHealthMetricDefinitionManager#
	 * createHealthMetricDefinition(com.fenvetra.ee.controller.api.dto.HealthMetricDefinition)
	 */
	@Override
	public HealthMetricDefinition createHealthMetricDefinition(HealthMetricDefinition dto) throws ServerException {
		// System-role callers bypass the check; everyone else needs the health metric config
		// permission on the application that owns the definition's component.
		if (!UserLoginContext.isSystemRole()
				&& !checkPermission(new EntityDefinition(EntityType.APPLICATION, getAppIdFromDto(dto)),
						PermissionAction.CONFIG_HEALTH_METRIC_DEF, false)) {
			throw new PermissionException("Current user does not have access to method createHealthMetricDefinition");
		}
		return createHealthMetricDefinitionInternal(dto);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	protected HealthMetricDefinition createHealthMetricDefinitionInternal(HealthMetricDefinition dto)
			throws ServerException {
		return _create(dto);
	}

	// Looks up the application owning the DTO's component in the metadata cache; a null DTO yields
	// DEFAULT_APP_ID without touching the cache.
	protected long getAppIdFromDto(HealthMetricDefinition dto) {
		if (dto != null) {
			long componentId = dto.getApplicationComponentId();
			ApplicationProto.Application app = metadataCache.getApplicationForTier(componentId);
			return app.getId();
		}
		return DEFAULT_APP_ID;
	}

	// Loads the stored definition to find its application; any exception from the lookup is
	// swallowed and DEFAULT_APP_ID returned, so the delete permission check then targets
	// application 0 instead of failing here.
	protected long getAppIdFromDefinitionId(long definitionId) {
		try {
			HealthMetricDefinition dto = getHealthMetricDefinitionById(definitionId);
			return getAppIdFromDto(dto);
		} catch (Exception e) {
			return DEFAULT_APP_ID;
		}
	}

	// The inherited name check runs first, so its failure is reported before the stricter
	// name-or-metric check below.
	@Override
	protected void verifyUniqueName(HealthMetricDefinition object, long componentId) throws ObjectAlreadyExistsException {
		super.verifyUniqueName(object, componentId);
		verifyUniqueConstraints(object);
	}

	private void verifyUniqueConstraints(HealthMetricDefinition object) throws ObjectAlreadyExistsException {
		Query query = getEntityManager().createQuery(UNIQUE_HEALTH_METRICS_QUERY);
		query.setParameter("componentId", object.getApplicationComponentId());
		// Excluding the object's own id lets an update keep its current name and metric without
		// matching itself.
		query.setParameter("objectId", object.getId());
		query.setParameter("name", object.getName());
		query.setParameter("metricId", object.getMetricId());
		List<HealthMetricDefinitionEntity> duplicateObject = query.getResultList();
		if (!duplicateObject.isEmpty()) {
			// Only the first match is examined: if its name equals the submitted name the name
			// message is used, otherwise the metric-id message, e.g. saving a definition whose
			// metric is already used by 'Custom CPU' reports 'Custom CPU'.
			if (duplicateObject.get(0).getName().equals(object.getName())) {
				throw new ObjectAlreadyExistsException("Health metric " + object.getName()
						+ "is already present in application  component " + object.getApplicationComponentId());
			} else {
				throw new ObjectAlreadyExistsException("Cannot have two health metrics refering to same metric id. "
						+ duplicateObject.get(0).getName() + " also refers to the same metric id");
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenvetra.ee.controller.api.services.model.IHealthMetricDefinitionManager
	 * #deleteHealthMetricDefinition(long)
	 */
	@Override
	public void deleteHealthMetricDefinition(long definitionId) throws ServerException {
		// A delete carries only the id, so the application is found from the stored definition.
		if (!UserLoginContext.isSystemRole()
				&& !checkPermission(new EntityDefinition(EntityType.APPLICATION, getAppIdFromDefinitionId(definitionId)),
						PermissionAction.CONFIG_HEALTH_METRIC_DEF, false)) {
			throw new PermissionException("Current user does not have access to method deleteHealthMetricDefinition");
		}
		deleteHealthMetricDefinitionInternal(definitionId);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	protected void deleteHealthMetricDefinitionInternal(long definitionId) throws ServerException {
		_delete(definitionId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenvetra.ee.controller.api.services.model.IHealthMetricDefinitionManager
	 * #getAllHealthMetricDefinitionNames(long)
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String[] getAllHealthMetricDefinitionNames(long componentId) throws ObjectNotFoundException,
			ServerException {
		// Thin delegate to the inherited per-component lookup; the read methods are marked
		// SUPPORTS, so they join a caller's transaction when one exists and run without one
		// otherwise.
		return _getAllNamesForApplicationComponent(componentId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenvetra.ee.controller.api.services.model.IHealthMetricDefinitionManager
	 * #getAllHealthMetricDefinitions(long)
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public HealthMetricDefinition[] getAllHealthMetricDefinitions(long componentId) throws ObjectNotFoundException,
			ServerException {
		return _getAllForApplicationComponent(componentId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenvetra.ee.controller.api.services.model.IHealthMetricDefinitionManager
	 * #getHealthMetricDefinitionById(long)
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public HealthMetricDefinition getHealthMetricDefinitionById(long definitionId) throws ObjectNotFoundException,
			ServerException {
		return _getById(definitionId);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenvetra.ee.controller.api.services.model.IHealthMetricDefinitionManager
	 * #updateHealthMetricDefinition(com.fenvetra.ee.controller.api.dto.HealthMetricDefinition
	 * )
	 */
	@Override
	public HealthMetricDefinition updateHealthMetricDefinition(HealthMetricDefinition dto) throws ServerException {
		// As in create, the application comes from the component id on the incoming DTO.
		if (!UserLoginContext.isSystemRole()
				&& !checkPermission(new EntityDefinition(EntityType.APPLICATION, getAppIdFromDto(dto)),
						PermissionAction.CONFIG_HEALTH_METRIC_DEF, false)) {
			throw new PermissionException("Current user does not have access to method updateHealthMetricDefinition");
		}
		return updateHealthMetricDefinitionInternal(dto);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	protected HealthMetricDefinition updateHealthMetricDefinitionInternal(HealthMetricDefinition dto)
			throws ServerException {
		return _update(dto);
	}

	/**
	 * Figures out which HealthMetricDefinitionEntity objects will need to be deleted as a
	 * result of this object delete.
	 * <ul>
	 * <li>If the object being deleted is ApplicationComponent, that means all the
	 * HealthMetricDefinitionEntities associated with the component will need to be deleted.</li>
	 * <li>If the object being deleted is a Metric, we need to find all the
	 * HealthMetricDefinitionEntities that have been configured with this metric and delete them as
	 * well.</li>
	 * </ul>
	 * 
	 * @see com.fenvetra.ee.controller.beans.IConfigObjectListener#onBeforeDelete(java.lang.Class,
	 *      java.util.Set)
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void onBeforeDelete(Class<? extends APersistentObject> objectClass, Set<Long> objectIds)
			throws ServerException {
		// Only two cases act: any ApplicationComponent subtype, through isAssignableFrom, and
		// exactly Metric, through ==, which leaves Metric subclasses unmatched; any other class
		// passes through with no effect.
		EntityManager entityManager = getEntityManager();
		if (ApplicationComponent.class.isAssignableFrom(objectClass)) {
			// delete all HealthMetricDefinitionEntities for this component
			List<Long> hmdIds = getAllEntitiesForApplicationComponents(objectIds);
			// Definition ids under the deleted components are collected first, then removed in
			// bulk with the same entity manager.
			deleteEntitiesHelper.deleteEntities(HealthMetricDefinitionEntity.class, hmdIds, entityManager);
		} else if (Metric.class == objectClass) {
			// delete all HealthMetricDefinitionEntities that reference this Metric
			String queryString = FIND_ALL_HMDS_WITH_METRIC_IDS.replace(Q_METRIC_IDS_PLACEHOLDER,
					StringUtils.join(objectIds, ", "));
			// For objectIds {3, 7} the query text ends in 'IN (3, 7)'; the raw native result list
			// is passed straight to the helper.
			Query query = entityManager.createNativeQuery(queryString);
			deleteEntitiesHelper.deleteEntities(HealthMetricDefinitionEntity.class, query.getResultList(),
					entityManager);
		}
	}

	/**
	 * Listen for new component creations and add default entities
	 * 
	 * @see com.fenvetra.ee.controller.beans.IConfigObjectListener#onCreate(com.fenvetra.ee.controller.api.dto.APersistentObject)
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void onCreate(APersistentObject object) throws ServerException {
		// The object is checked against ApplicationComponent before the component entity is looked
		// up.
		ConfigObjectListenerHelper.assertAConfigObjectType(object, ApplicationComponent.class);
		EntityManager entityManager = getEntityManager();
		long componentId = object.getId();
		// The persisted component supplies both the application id used to resolve metric paths
		// and the component type that decides on the JVM definition.
		ApplicationComponentEntity component = entityManager.find(ApplicationComponentEntity.class, componentId);
		long applicationId = component.getApplication().getId();

		// Create default entities
		createHealthMetricDefinitionInternal(create(CPU_BUSY_HMD, "Hardware Resources|CPU|%Busy", "%",
				"Percentage CPU utilization of the machine", new Threshold(75, 90), componentId, applicationId));

		// Defaults are saved through the internal create path directly, so no user permission
		// check applies; all three use Threshold(75, 90) and display type '%'.
		createHealthMetricDefinitionInternal(create(MEMORY_USED_HMD, "Hardware Resources|Memory|Used %", "%",
				"Percentage of the memory used of the machine", new Threshold(75, 90), componentId, applicationId));

		// A null agent type is guarded before the switch because switching on a null enum throws
		// NullPointerException; null and non-APP_AGENT types get only the CPU and memory
		// definitions.
		AgentType agentType = component.getComponentType().getAgentType();
		if (agentType != null) {
			switch (agentType) {
			case APP_AGENT:
				createHealthMetricDefinitionInternal(create(JVM_HEAP_UTILIZATION_HMD, "JVM|Memory:Heap|Used %", "%",
						"Percentage of the Heap used by the JVM", new Threshold(75, 90), componentId, applicationId));
				break;
			default:
				break;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenvetra.ee.controller.beans.model.IHealthMetricDefinitionManagerInternal#
	 * generateHealthMetricDefinitionsForAppComponent
	 * (com.fenvetra.ee.controller.entity.ApplicationComponentEntity)
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Collection<HealthMetricDefinition> generateHealthMetricDefinitionsForAppComponent(
			ApplicationComponentEntity component) {
		// Builds the same defaults as onCreate from an already loaded component but returns them
		// unpersisted; editing one list does not change the other.
		long componentId = component.getId();
		long applicationId = component.getApplication().getId();
		Collection<HealthMetricDefinition> healthMetricDefinitions = new ArrayList<HealthMetricDefinition>();
		healthMetricDefinitions
				.add(create(CPU_BUSY_HMD, "Hardware Resources|CPU|%Busy", "%", "Percentage CPU utilization of the machine",
						new Threshold(75, 90), componentId, applicationId));

		healthMetricDefinitions.add(create(MEMORY_USED_HMD, "Hardware Resources|Memory|Used %", "%",
				"Percentage of the memory used of the machine", new Threshold(75, 90), componentId, applicationId));

		AgentType agentType = component.getComponentType().getAgentType();
		if (agentType != null) {
			switch (agentType) {
			case APP_AGENT:
				healthMetricDefinitions.add(create(JVM_HEAP_UTILIZATION_HMD, "JVM|Memory:Heap|Used %", "%",
						"Percentage of the Heap used by the JVM", new Threshold(75, 90), componentId, applicationId));
				break;
			default:
				break;
			}
		}
		// Holds two definitions, or three for APP_AGENT components.
		return healthMetricDefinitions;
	}

	// Builds a health metric definition DTO, resolving the metric id by name within the application
	private HealthMetricDefinition create(String name, String metricName, String displayType, String description,
			Threshold threshold, long componentId, long applicationId) {
		HealthMetricDefinition cpuHealth = new HealthMetricDefinition();
		cpuHealth.setName(name);
		cpuHealth.setDisplayType(displayType);
		cpuHealth.setDescription(description);
		cpuHealth.setApplicationComponentId(componentId);
		// The metric id is looked up by application id and metric path; the component id is only
		// stored on the DTO, and no definition id is set, so the DTO describes a new definition.
		cpuHealth.setMetricId(metricMngr.getMetricIdByName(applicationId, false, metricName));
		cpuHealth.setThreshold(threshold);
		return cpuHealth;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.fenvetra.ee.controller.beans.model.IHealthMetricDefinitionManagerInternal#
	 * getHealthMetricDefinitionEntitiesForComponent (long)
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Collection<HealthMetricDefinitionEntity> getHealthMetricDefinitionEntitiesForComponent(long componentId)
			throws ServerException {
		// Returns entities rather than DTOs for in-server callers.
		return _getAllEntitiesForApplicationComponent(componentId);
	}

}
