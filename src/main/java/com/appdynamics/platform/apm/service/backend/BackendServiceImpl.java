/*
 * Keeps the records of outbound backend calls for each application and runs their whole lifecycle.
 * Calls reported by agents are registered, and fall back to a shared overflow backend once a limit
 * is reached. Calls can be resolved to a tier, a node or a federated backend, annotated or
 * renamed, and deleted singly, per application, or by the stale-backend and orphaned-metric
 * purgers. Reads go through the DAO and the entity manager. Writes adjust metering counts, enqueue
 * metric-tree events and register after-commit listeners that stamp the config cache. Two static
 * maps are shared by every instance: a per-application cache of resolution info, rebuilt lazily
 * under each entry's lock, and a per-node queue of pending node resolutions that
 * resolveBackendsToNodes drains. The purge path gathers calls-per-minute metric ids per
 * application from the metric browser, narrows them with metric queries over widening time
 * windows, and deletes the backends whose metrics showed no traffic.
 */
package com.appdynamics.platform.apm.service.backend;

import com.appdynamics.apm.backend.PurgerDeletedBackendInfo;
import com.appdynamics.apm.backend.UnresolvedBackendFilterInfo;
import com.appdynamics.apm.federation.api.IFederationBackendManagerInternal;
import com.appdynamics.apm.metric.MetricQueryServiceAdapter;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.lifecycle.IEntityLifeCycleCallBackHandler;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.metering.ControllerMeteringClient;
import com.appdynamics.metric.query.IMetricQueryManagerInternal;
import com.appdynamics.metric.query.MetricConfigMapService;
import com.appdynamics.metric.query.MetricQueryManagerTestBean;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.metricbrowser.event.BackendCallMetricTreeEvent;
import com.appdynamics.platform.Container;
import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.platform.OptimisticLockRecoveryHelper;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.apm.IConfigCache;
import com.appdynamics.platform.apm.db.UnresolvedBackendCallInfoDao;
import com.appdynamics.platform.apm.paging.metadata.DomainColumn;
import com.appdynamics.platform.logging.AgentReportingHelper;
import com.appdynamics.platform.persistence.EntityManagerProvider;
import com.appdynamics.platform.services.metering.model.id.MeterReference;
import com.appdynamics.util.ExpiringMap;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.inject.name.Named;
import com.fenvetra.ee.controller.api.bt.TimestampedObject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.AMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.LeafMetricTreeItem;
import com.fenvetra.ee.controller.api.dto.LivenessStatus;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricValue;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NodeResolutionInfo;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.federation.FederatedBackendResolution;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.federation.FederatedResolvedBackendResolution;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.RegistrationObjects;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.api.services.model.IDBMonService;
import com.fenvetra.ee.controller.beans.AEntityUpdateStrategy;
import com.fenvetra.ee.controller.beans.ConfigObjectListenerHelper;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.events.IEvent;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.AgentDiagnosticMetricsReporter;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BTMetricType;
import com.fenvetra.ee.controller.entity.DeletedEntity;
import com.fenvetra.ee.controller.entity.UnresolvedBackendCallInfoEntity;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.collections.CollectionHelper;
import com.fenvetra.ee.util.logging.ILogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.ejb.EJBException;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceException;
import javax.sql.DataSource;

import org.agrona.collections.LongHashSet;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.hibernate.exception.ConstraintViolationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements BackendService with collaborators injected through the constructor; backendsCache and
 * backendResolutionMap are static, so every instance in the JVM reads and writes the same two
 * maps.
 */
public class BackendServiceImpl
implements BackendService
{
	private static final Logger log = LoggerFactory.getLogger(BackendServiceImpl.class);

	/**
	 * Used as the IllegalObjectStateException message by registerUnresolvedBackendCallDupsNotOk
	 * and matched with equals in registerUnresolvedBackendCallsDupsOk to recognise a duplicate
	 * insert; any other message sends the call to the invalid bucket, so the thrown text and the
	 * compared text must stay this one constant.
	 */
	private static final String CONSTRAINT_VIOLATION_MESSAGE = "Constraint Violation";

	/**
	 * Hold the list of unresolved backends by applicationId
	 * Key: appId Val: Map of BackendId:ResolutionInfo
	 */
	private static final ConcurrentHashMap<Long, TimestampedObject<ConcurrentHashMap<Long, NodeResolutionInfo>>> backendsCache = new ConcurrentHashMap<>();

	/**
	 * Passed together with a one-minute window to RepetitiveMessageLogManager.getLogger when
	 * repetitiveMessageLogger is built.
	 */
	private static final int MAX_LOG_MESSAGE_PER_MIN = 10;

	/**
	 * Used for messages that can recur on every scheduled run: the per-node debug line in
	 * resolveBackendsToNodes and the timestamp-update warning in detectNewBackendMetrics.
	 */
	private static final Logger repetitiveMessageLogger = RepetitiveMessageLogManager.getLogger("com.appdynamics.BACKEND_SERVICE",
	                                                                                            MAX_LOG_MESSAGE_PER_MIN,
	                                                                                            TimeUnit.MINUTES.toMillis(1),
	                                                                                            Markers.BACKEND_SERVICE);

	/**
	 * System property read with Integer.getInteger in deleteStaleBackends; when set, its integer
	 * value replaces the configured permanent deletion period in hours, and a value of zero or
	 * less makes the purge return without deleting anything.
	 */
	public static final String BACKEND_PERMANENT_DELETION_PERIOD_OVERRIDE = "backend.permanent.deletion.period.override";

	/**
	 * Lists ids of active, non-template applications that have metric config rows whose
	 * tree_root_type equals the BACKENDS enum's string form, which is concatenated into the
	 * literal; used by getAppsWithBackendMetrics when all applications are wanted.
	 */
	private static final String FIND_ALL_APPS_WITH_BACKEND = "SELECT DISTINCT(a.id) FROM application a " +
	                                                         "LEFT JOIN metric m ON a.id = m.application_id " +
	                                                         "LEFT JOIN metric_config_map mcm ON m.id = mcm.metric_id " +
	                                                         "WHERE a.active = true " +
	                                                         "AND a.template = false " +
	                                                         "AND tree_root_type = '" +
	                                                         MetricTreeRootType.BACKENDS +
	                                                         "'";

	/**
	 * Same selection as FIND_ALL_APPS_WITH_BACKEND with an extra join to account that leaves out
	 * applications whose account name is "system"; getAppsWithBackendMetrics uses it when
	 * includeAllApps is false, as the stale purge does.
	 */
	private static final String FIND_ALL_NON_SYSTEM_APPS_WITH_BACKEND = "SELECT DISTINCT (a.id) FROM application a " +
	                                                                    "LEFT JOIN account acc ON a.account_id = acc.id " +
	                                                                    "LEFT JOIN metric m ON a.id = m.application_id " +
	                                                                    "LEFT JOIN metric_config_map mcm ON m.id = mcm.metric_id " +
	                                                                    "WHERE a.active = true " +
	                                                                    "AND a.template = false " +
	                                                                    "AND tree_root_type = '" +
	                                                                    MetricTreeRootType.BACKENDS +
	                                                                    "'" +
	                                                                    " " +
	                                                                    "AND acc.name" +
	                                                                    " != '" +
	                                                                    "system" + "'";

	/**
	 * Key: EPB's componentNodeId Value: Pair of (EPB's UnresolvedBackendCallInfo IDs, EPL)
	 */
	private static final ConcurrentHashMap<Long, Pair<Set<Long>, ILogger>> backendResolutionMap = new ConcurrentHashMap<>();

	/**
	 * Registers SuccessfulTransactionListener callbacks that run only after a commit succeeds;
	 * used for cache eviction and resolve-timestamp updates.
	 */
	private final Container container;
	/**
	 * Raw JDBC source for the two application-listing queries and the orphaned-metric query, which
	 * bypass the entity manager.
	 */
	private final DataSource dataSource;
	/**
	 * Supplies write-locked entity loads and the retrying doEntityUpdate loop used by node
	 * resolution.
	 */
	private final OptimisticLockRecoveryHelper optimisticLockRecoveryHelper;
	private final IConfigurationManagerInternal configManager;
	private final ControllerMeteringClient meteringClient;
	private final BackendMeterReferenceFactory backendMeterReferenceFactory;
	private final IApplicationManagerInternal applicationManager;
	private final IApplicationComponentManagerInternal applicationComponentManager;
	private final UnresolvedBackendCallInfoDao unresolvedBackendCallInfoDao;
	private final EntityManagerProvider entityManagerProvider;
	private final IMetadataCache metadataCache;
	private final IPermissionsManagerInternal permissionManager;
	private final IControllerRequestContextService requestContextService;
	private final IEventProcessorBus eventProcessor;
	private final IEventManagerInternal eventManager;
	private final IDBMonService dbMonService;
	private final IConfigCache configCache;
	private final IAccountConfigurationManagerInternal accountConfigManager;
	private final Set<IEntityLifeCycleCallBackHandler> callBackHandlers;
	private final IFederationBackendManagerInternal federatedBackendManager;
	/**
	 * Gates resolution of a call id to a node through isBackendResolvable; when it is disabled
	 * every call is treated as resolvable.
	 */
	private final ExpiringMap<Long> backendResolutionIntervalExpiringMap;
	private final IMetricQueryManagerInternal metricManager;
	private final MetricQueryServiceAdapter metricQueryServiceAdapter;
	private final MetricConfigMapService metricConfigMapService;
	private final MetricBrowserService metricBrowser;
	private final DeleteEntitiesHelper deleteEntitiesHelper;
	/**
	 * Per-controller switches and limits read at call time: send-cache flag, cross-app
	 * correlation, stale purge caps and the metric-less purge option.
	 */
	private final ControllerFlags.DTO controllerFlags;

	/**
	 * Answers metric queries in getMetricData instead of metricQueryServiceAdapter when
	 * MetricQueryManagerTestBean reports test data mode as enabled.
	 */
	private final MetricQueryManagerTestBean metricTestManager = new MetricQueryManagerTestBean();

	/**
	 * Stores each injected collaborator and does nothing else; the static caches are not touched
	 * here, so they fill only on first use.
	 */
	@Inject
	public BackendServiceImpl(Container container,
	                         @ControllerDataSource DataSource dataSource,
	                         OptimisticLockRecoveryHelper optimisticLockRecoveryHelper,
	                         IConfigurationManagerInternal configManager,
	                         ControllerMeteringClient meteringClient,
	                         BackendMeterReferenceFactory backendMeterReferenceFactory,
	                         IApplicationManagerInternal applicationManager,
	                         IApplicationComponentManagerInternal applicationComponentManager,
	                         UnresolvedBackendCallInfoDao unresolvedBackendCallInfoDao,
	                         EntityManagerProvider entityManagerProvider,
	                         IMetadataCache metadataCache,
	                         IPermissionsManagerInternal permissionManager,
	                         IControllerRequestContextService requestContextService,
	                         IEventProcessorBus eventProcessor,
	                         IEventManagerInternal eventManager,
	                         IDBMonService dbMonService,
	                         IConfigCache configCache,
	                         IAccountConfigurationManagerInternal accountConfigManager,
	                         Set<IEntityLifeCycleCallBackHandler> callBackHandlers,
	                         IFederationBackendManagerInternal federatedBackendManager,
	                         @Named("expiring-map") ExpiringMap<Long> backendResolutionIntervalExpiringMap,
	                         IMetricQueryManagerInternal metricManager,
	                         MetricQueryServiceAdapter metricQueryServiceAdapter,
	                         MetricConfigMapService metricConfigMapService,
	                         MetricBrowserService metricBrowser,
	                         DeleteEntitiesHelper deleteEntitiesHelper,
	                         ControllerFlags.DTO controllerFlags)
	{
		this.container = container;
		this.dataSource = dataSource;
		this.optimisticLockRecoveryHelper = optimisticLockRecoveryHelper;
		this.configManager = configManager;
		this.meteringClient = meteringClient;
		this.backendMeterReferenceFactory = backendMeterReferenceFactory;
		this.applicationManager = applicationManager;
		this.applicationComponentManager = applicationComponentManager;
		this.unresolvedBackendCallInfoDao = unresolvedBackendCallInfoDao;
		this.entityManagerProvider = entityManagerProvider;
		this.metadataCache = metadataCache;
		this.permissionManager = permissionManager;
		this.requestContextService = requestContextService;
		this.eventProcessor = eventProcessor;
		this.eventManager = eventManager;
		this.dbMonService = dbMonService;
		this.configCache = configCache;
		this.accountConfigManager = accountConfigManager;
		this.callBackHandlers = callBackHandlers;
		this.federatedBackendManager = federatedBackendManager;
		this.backendResolutionIntervalExpiringMap = backendResolutionIntervalExpiringMap;
		this.metricManager = metricManager;
		this.metricQueryServiceAdapter = metricQueryServiceAdapter;
		this.metricConfigMapService = metricConfigMapService;
		this.metricBrowser = metricBrowser;
		this.deleteEntitiesHelper = deleteEntitiesHelper;
		this.controllerFlags = controllerFlags;
	}


	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public UnresolvedBackendCallInfo[] getAllUnresolvedBackendCallInfos(long applicationId)
	throws ServerException
	{
		// Checks that the application exists before querying, so an unknown id fails with
		// ObjectNotFoundException instead of yielding an empty array; the entities are then
		// converted to DTOs.
		Application application = applicationManager.getApplicationById(applicationId);
		if (application == null)
		{
			throw new ObjectNotFoundException("Invalid application id = " + applicationId);
		}
		return AEntity.toDTOs(getAllUnresolvedBackendCallInfoEntities(applicationId),
		                      UnresolvedBackendCallInfo.class);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<UnresolvedBackendCallInfoEntity> getAllUnresolvedBackendCallInfoEntities(long applicationId)
	{
		// Plain DAO query with no existence or permission check;
		// refreshBackendsCacheForApplication also uses it to rebuild an application's cache entry.
		return unresolvedBackendCallInfoDao.findUnresolvedCallsByApplication(applicationId);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public UnresolvedBackendCallInfo[] getAllUnresolvedBackendCallInfosById(Collection<Long> ids)
	{
		// Passes the ids straight to the DAO with no current-account filter, unlike
		// getUnresolvedBackendCallInfoEntities, which restricts results to the current account.
		return unresolvedBackendCallInfoDao.findAllUnresolvedBackendsByIds(ids);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public UnresolvedBackendCallInfoEntity getUnresolvedBackendCallInfo(UnresolvedBackendCallInfo call)
	{
		// Finds the stored row matching the call's application, exit point type and serialized
		// identifier properties; registerUnresolvedBackendCallsDupsOk relies on it after a
		// constraint violation to fetch the row a concurrent insert created. The call must carry
		// resolution info, since it is dereferenced here.
		NodeResolutionInfo resolutionInfo = call.getResolutionInfo();
		String identifierPropertiesAsString = UnresolvedBackendCallInfoEntity.getIdentifierPropertiesAsString(resolutionInfo.getProperties());
		TransactionExitPointType exitPointType = resolutionInfo.getExitPointType();
		return unresolvedBackendCallInfoDao.findUniqueUnresolvedCallByResolutionInfo(call.getApplicationId(),
		                                                                             exitPointType,
		                                                                             identifierPropertiesAsString);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public UnresolvedBackendCallInfo[] getResolvedBackendCallInfosForApplicationComponent(long componentId)
	throws ServerException
	{
		// validates access permissions on the component
		applicationComponentManager.getApplicationComponentEntity(componentId, true);

		// Tier-level resolutions are added first, then calls resolved to any node of the tier, and
		// the combined list is converted to DTOs in that order.
		List<UnresolvedBackendCallInfoEntity> list = new ArrayList<>();
		list.addAll(unresolvedBackendCallInfoDao.findBackendCallsResolvedToComponent(componentId));
		list.addAll(unresolvedBackendCallInfoDao.findBackendCallsResolvedToNodesOfComponent(componentId));
		return AEntity.toDTOs(list, UnresolvedBackendCallInfo.class);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<UnresolvedBackendCallInfoEntity> getAllBackendsByApplicationId(long applicationId)
	{
		// Returns entities from the DAO as they are; getAllBackendDtosByApplicationId runs the
		// same query and converts each row.
		return unresolvedBackendCallInfoDao.findAllBackendsByApplication(applicationId);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<UnresolvedBackendCallInfo> getAllBackendDtosByApplicationId(long applicationId) {
		// Same DAO query as getAllBackendsByApplicationId; the DTO list is presized to the entity
		// count and keeps the DAO's order.
		List<UnresolvedBackendCallInfoEntity> entities = unresolvedBackendCallInfoDao.findAllBackendsByApplication(applicationId);
		List<UnresolvedBackendCallInfo> dtos = new ArrayList<>(entities.size());
		for (UnresolvedBackendCallInfoEntity entity : entities) {
			dtos.add(entity.toDTO());
		}
		return dtos;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<UnresolvedBackendCallInfoEntity> getBackendsBySha1OfIdentifierProperties(long appId, List<String> sha1OfIdentifierProperties) {
		// Looks up existing backends of one application by the given digests of their identifier
		// properties, letting callers test for existence without serializing full property
		// strings.
		return unresolvedBackendCallInfoDao.getExistingBackendsBySha1OfIdentifierProperties(appId, sha1OfIdentifierProperties);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public ConcurrentHashMap<Long, NodeResolutionInfo> getAllUnresolvedBackendCallInfoMap(long applicationId)
	{
		// When the send-application-backends-cache flag is off, a fresh empty map is returned on
		// every call and the shared cache is neither read nor filled; when on, the application's
		// entry is loaded on first use and its stored map is returned.
		if (controllerFlags.isSendApplicationBackendsCacheEnabled()) {
			return refreshBackendsCacheForApplication(applicationId, false).getObject();
		}
		return new ConcurrentHashMap<>();
	}

	@VisibleForTesting
	TimestampedObject<ConcurrentHashMap<Long, NodeResolutionInfo>> refreshBackendsCacheForApplication(long appId, boolean forceRefresh)
	{
		TimestampedObject<ConcurrentHashMap<Long, NodeResolutionInfo>> newObj = new TimestampedObject<>();
		TimestampedObject<ConcurrentHashMap<Long, NodeResolutionInfo>> existingObj = backendsCache.putIfAbsent(appId, newObj);
		// A null from putIfAbsent means newObj was inserted and is now the shared entry; otherwise
		// newObj is dropped and the existing entry is used.
		if (existingObj == null) {
			existingObj = newObj;
		}
		// The lock is taken on the shared entry, and the finally block releases it even when the
		// database load throws, leaving the entry unfilled so a later caller tries the load again.
		existingObj.lock();
		try {
			if (forceRefresh || existingObj.getObject() == null) {
				// The map is built aside and swapped in whole, so a reader holding the previous
				// map keeps a complete snapshot, and ids deleted since the last load drop out
				// instead of lingering as they would with a merge.
				ConcurrentHashMap<Long, NodeResolutionInfo> newCache = new ConcurrentHashMap<>();
				List<UnresolvedBackendCallInfoEntity> backends = getAllUnresolvedBackendCallInfoEntities(appId);
				for (UnresolvedBackendCallInfoEntity backend : backends) {
					newCache.put(backend.getId(), backend.getResolutionInfo());
				}

				// The debug line compares the entry counts and identity hashes of the old and new
				// maps, which shows in the logs whether a reader could still hold the previous
				// instance.
				if (log.isDebugEnabled()) {
					ConcurrentHashMap<Long, NodeResolutionInfo> oldCache = existingObj.getObject();
					log.debug(String.format("refreshBackendsCacheForApplication: backend cache updated for app %s. Old count: %s , new count: %s,  old cachedId: %s , new cacheId: %s",
					                        appId,
					                        oldCache == null ? 0 : oldCache.size(),
					                        newCache.size(),
					                        System.identityHashCode(oldCache),
					                        System.identityHashCode(newCache)));
					if (log.isTraceEnabled()) {
						log.trace(String.format("refreshBackendsCacheForApplication: new backend cache dump for app %s. Entries: %s", appId, newCache));
					}
				}
				existingObj.setObject(newCache, 0);
			}
		} finally {
			existingObj.unlock();
		}
		return existingObj;
	}

	/**
	 * Exposes the static map itself, so a caller can see and change the entries of every
	 * application, not only one.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public ConcurrentHashMap<Long, TimestampedObject<ConcurrentHashMap<Long, NodeResolutionInfo>>> getBackendsCache() {
		return backendsCache;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void reportMetrics()
	{
		// Only cache-size metrics are reported; a failure is logged inside
		// reportBackendsCacheMetrics and does not reach the caller.
		reportBackendsCacheMetrics();
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Map<Long, NodeResolutionInfo> getBackendResolutionInfo(long accountId)
	{
		// Merges the cached maps of every application of the account into one new HashMap, loading
		// any application not yet cached. Unlike getAllUnresolvedBackendCallInfoMap it ignores the
		// send-cache flag, so it fills the shared cache even when that flag is off. If two
		// applications hold the same backend id, one entry overwrites the other.
		Set<Long> appIds = metadataCache.getAppIdsByAccount(accountId);
		Map<Long, NodeResolutionInfo> allBackendResolutionInfo = new HashMap<>();
		for (Long appId : appIds) {
			TimestampedObject<ConcurrentHashMap<Long, NodeResolutionInfo>> timestampedObject = refreshBackendsCacheForApplication(appId, false);
			ConcurrentHashMap<Long, NodeResolutionInfo> backendResolutionInfoCache = timestampedObject.getObject();
			allBackendResolutionInfo.putAll(backendResolutionInfoCache);
		}
		return allBackendResolutionInfo;
	}

	/**
	 * Reads the cache without taking locks.
	 */
	private void reportBackendsCacheMetrics() {
		// Reports the number of cached applications and the total property count of all cached
		// resolution infos. Entries whose map has not been loaded yet count toward the size but
		// add no properties. Example: two cached apps, one loaded with backends of 3 and 2
		// properties, the other unloaded, report size 2 and 5 properties. Any Throwable is logged,
		// so reporting never breaks the caller.
		try {
			Collection<TimestampedObject<ConcurrentHashMap<Long, NodeResolutionInfo>>> cachedBackends = backendsCache.values();
			AgentReportingHelper.reportAverageMetric("JVM|Caches|Backends|Cache Size", cachedBackends.size());
			int numPropertiesInCache = 0;
			for (TimestampedObject<ConcurrentHashMap<Long, NodeResolutionInfo>> cachedBackend : cachedBackends) {
				if (cachedBackend == null) {
					continue;
				}
				ConcurrentHashMap<Long, NodeResolutionInfo> concurrentHashMap = cachedBackend.getObject();
				if (concurrentHashMap == null) {
					continue;
				}
				for (NodeResolutionInfo nodeResolutionInfo : concurrentHashMap.values()) {
					if (nodeResolutionInfo == null) {
						continue;
					}
					numPropertiesInCache += nodeResolutionInfo.getNumberOfProperties();
				}
			}
			AgentReportingHelper.reportAverageMetric("JVM|Caches|Backends|Num Properties", numPropertiesInCache);
		} catch (Throwable throwable) {
			log.error("Error while reporting backnds cache metrics", throwable);
		}
	}


	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public UnresolvedBackendCallInfo getUnresolvedBackendCallInfoById(long callId)
	throws ServerException
	{
		// Takes element 0 of the strict lookup, which throws ObjectNotFoundException for a missing
		// id or for one that belongs to another account.
		return getUnresolvedBackendCallInfosById(callId)[0];
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public UnresolvedBackendCallInfo[] getUnresolvedBackendCallInfosById(long... callIds)
	throws ServerException
	{
		// Strict variant: a missing id, an id of another account or a permission denial raises an
		// exception instead of being skipped.
		return getUnresolvedBackendCallInfosById(false, callIds);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public UnresolvedBackendCallInfo[] getUnresolvedBackendCallInfosById(boolean errorsOK, long... callIds)
	throws ServerException
	{
		// Null or empty input returns an empty array without touching the entity manager, since
		// ArrayUtils.isEmpty accepts null.
		if (ArrayUtils.isEmpty(callIds))
		{
			return new UnresolvedBackendCallInfo[]{};
		}
		EntityManager entityManager = getEntityManager();

		UnresolvedBackendCallInfo dto;
		// The current account is read once, so every id in the batch is judged against the same
		// account.
		long currentAccountId = requestContextService.getCurrentAccountId();
		List<UnresolvedBackendCallInfo> dtos = new ArrayList<>(callIds.length);
		// For each id: missing means an exception unless errorsOK, in which case it is skipped;
		// another account's backend is skipped or rejected with the same message as a missing id,
		// so callers cannot tell the two apart; without VIEW permission on its application it is
		// either thrown by checkPermission or dropped with a debug line. Results keep the input
		// order of the ids that pass. Example: ids 5 and 9 with 5 in another account and errorsOK
		// true return only 9.
		for (long callId : callIds)
		{
			UnresolvedBackendCallInfoEntity entity = entityManager.find(UnresolvedBackendCallInfoEntity.class, callId);
			if (entity == null)
			{
				if (!errorsOK)
				{
					throw new ObjectNotFoundException("Invalid unresolved backend call id :" + callId);
				}
			} else
			{
				ApplicationEntity application = entity.getApplication();
				if (!application.isAssignedToAccount(currentAccountId))
				{
					// Backends that do not belong to the current account are skipped or rejected

					if (errorsOK)
					{
						continue;
					} else
					{
						throw new ObjectNotFoundException("Invalid unresolved backend call id :" + callId);
					}
				}
				// Lenient callers ask checkPermission for a boolean; strict callers ask it to
				// throw on denial.
				boolean throwExceptionOnPermissionDenied = !errorsOK;
				long applicationId = application.getId();

				boolean hasPermission = checkPermission(new EntityDefinition(EntityType.APPLICATION, applicationId), PermissionAction.VIEW,
				                                        throwExceptionOnPermissionDenied);
				if (hasPermission)
				{
					dto = entity.toDTO();
					dtos.add(dto);
				} else if (log.isDebugEnabled())
				{
					log.debug("Skipping call: {} - no permission for application: {}.", callId, applicationId);
				}
			}
		}
		return dtos.toArray(new UnresolvedBackendCallInfo[dtos.size()]);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public UnresolvedBackendCallInfo[] getUnresolvedBackendCallInfosByIdErrorsOK(long... callIds)
	throws ServerException
	{
		// Lenient variant: missing, foreign-account and unpermitted ids are dropped instead of
		// failing the whole request.
		return getUnresolvedBackendCallInfosById(true, callIds);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public UnresolvedBackendCallInfo getUnresolvedBackendCallInfoInternal(long callId)
	{
		UnresolvedBackendCallInfo dto;
		// No account or permission check, and a missing id yields null instead of an exception, so
		// only internal callers that already trust the id should use it.
		UnresolvedBackendCallInfoEntity backend = getEntityManager().find(UnresolvedBackendCallInfoEntity.class, callId);
		if (backend == null)
		{
			return null;
		}
		dto = backend.toDTO();
		return dto;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Set<UnresolvedBackendCallInfoEntity> getUnresolvedBackendCallInfoEntities(long[] backendIds)
	throws ServerException
	{
		// An empty array returns an immutable empty set; a null array is not accepted, as its
		// length is read first.
		if (backendIds.length == 0)
		{
			return Collections.emptySet();
		}

		// Filter returned list by current account ID
		return Sets.newHashSet(unresolvedBackendCallInfoDao.findBackendsFilteredByAccountId(Sets.newHashSet(ArrayUtils.toObject(backendIds)),
		                                                                                    requestContextService.getCurrentAccountId()));
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<Object[]> getBackendsResolvedToOnlyNodesForApplication(long applicationId)
	{
		// Returns raw DAO rows; the column layout of each Object[] is fixed by the DAO query, not
		// here.
		return unresolvedBackendCallInfoDao.findBackendCallsResolvedToOnlyNodesForApplication(applicationId);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<Object[]> getBackendsResolvedToOnlyComponentsForApplication(long applicationId)
	{
		// Raw DAO rows for calls resolved to a tier only; column layout is set by the DAO query.
		return unresolvedBackendCallInfoDao.findBackendCallsResolvedToOnlyComponentsForApplication(applicationId);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<Object[]> getBackendsResolvedToNodesInOtherAppsForApplication(long applicationId)
	{
		// Raw DAO rows for calls resolved to nodes of other applications; column layout is set by
		// the DAO query.
		return unresolvedBackendCallInfoDao.findBackendCallsResolvedToOtherAppsForApplication(applicationId);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<FederatedResolvedBackendResolution> getBackendCallsResolvedToFederatedBackend(long applicationId)
	{
		// For each call marked as resolved to a federated backend, fetches its federated
		// resolution. Calls with no resolution found are left out, so the result can be shorter
		// than the DAO list. Each result pairs the resolution with a new DTO built only from the
		// call's id and resolution info.
		List<UnresolvedBackendCallInfoEntity> federatedResolvedList = unresolvedBackendCallInfoDao.findBackendCallsResolvedToFederatedBackend(applicationId);
		List<FederatedResolvedBackendResolution> federatedResolvedBackendsList = new ArrayList<FederatedResolvedBackendResolution>();
		for (UnresolvedBackendCallInfoEntity federatedResolvedEntity : federatedResolvedList)
		{
			FederatedBackendResolution federatedBackendResolution = federatedBackendManager.fetchResolvedFederatedBackend(
			federatedResolvedEntity.getId());
			if (federatedBackendResolution == null)
			{
				continue;
			}
			FederatedResolvedBackendResolution resolvedFederatedBackend = new FederatedResolvedBackendResolution();
			resolvedFederatedBackend.setFederatedBackendResolution(federatedBackendResolution);
			resolvedFederatedBackend.setUnresolvedBackendCallInfo(new UnresolvedBackendCallInfo(federatedResolvedEntity.getId(),
			                                                                                    federatedResolvedEntity.getResolutionInfo()));
			federatedResolvedBackendsList.add(resolvedFederatedBackend);
		}
		return federatedResolvedBackendsList;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public UnresolvedBackendCallInfoEntity getBackendCallInternal(long callId)
	throws ServerException
	{
		// Resolved calls are allowed; a missing id still throws ObjectNotFoundException.
		return getBackendCall(callId, false);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public UnresolvedBackendCallInfoEntity getBackendCallInternalNoErrorIfNotFound(long callId)
	throws ServerException
	{
		// Resolved calls are allowed and a missing id returns null instead of throwing.
		return getBackendCall(callId, false, false);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public UnresolvedBackendCallInfoEntity getBackendCall(long callId, boolean restrictResolvedBackends)
	throws ServerException
	{
		// Missing ids always throw here; restrictResolvedBackends decides whether a resolved call
		// is rejected.
		return getBackendCall(callId, restrictResolvedBackends, true);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public UnresolvedBackendCallInfoEntity getBackendCall(long callId, boolean restrictResolvedBackends, boolean throwErrorIfNotFound)
	throws ServerException
	{
		// The DAO lookup applies no account or permission filter, so public callers that act for a
		// user check permission themselves afterwards. Outcomes: missing and throwErrorIfNotFound
		// gives ObjectNotFoundException, missing otherwise gives null, and a resolved call with
		// restrictResolvedBackends set gives IllegalOperationException.
		UnresolvedBackendCallInfoEntity call = unresolvedBackendCallInfoDao.findById(callId);
		if (throwErrorIfNotFound && (call == null))
		{
			throw new ObjectNotFoundException("ID000508: Invalid Unresolved backend call id:" + callId);
		}
		if ((call != null) && restrictResolvedBackends && call.isResolved())
		{
			throw new IllegalOperationException("Call id:" + callId + " is RESOLVED");
		}
		return call;
	}


	@Override
	@TransactionAttribute(TransactionAttributeType.MANDATORY)
	public void deleteBackends(Collection<Long> backendIds)
	throws ServerException{
		// MANDATORY means the container rejects the call unless a transaction is already active;
		// an empty collection returns before any metric or metering work.
		if (backendIds.isEmpty()) {
			return;
		}

		// Metric rows of the backends are cleaned up before the backend rows themselves are
		// removed.
		metricManager.onBeforeDelete(UnresolvedBackendCallInfo.class, Sets.newHashSet(backendIds));

		EntityManager entityManager = getEntityManager();

		// Every id must exist, since its entity is dereferenced without a check. Each backend
		// lowers the metering count of its own account by one, using that account's key to pick
		// the meter references.
		for (Long backendId : backendIds) {
			UnresolvedBackendCallInfoEntity callInfo = entityManager.find(UnresolvedBackendCallInfoEntity.class, backendId);
			AccountEntity accountEntity = callInfo.getApplication().getAccount();
			String mdsAccountId = accountEntity.getKey();
			Set<MeterReference> meterReferences = backendMeterReferenceFactory.getReferences(mdsAccountId);
			meteringClient.addCounts(meterReferences, -1);
		}
		// Unlike deleteBackendCallInfosInternal, this path writes no DeletedEntity rows, enqueues
		// no DELETE events and runs no lifecycle callbacks; cache eviction is left to
		// onBeforeDelete's listener.
		deleteEntitiesHelper.deleteEntities(UnresolvedBackendCallInfoEntity.class,
		                                                       backendIds,
		                                                       entityManager);
	}


	/**
	 * Delete all backends registered on the applications and evict the applications from the backends cache
	 * once the transaction succeeds.
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void onBeforeDelete(Class<? extends APersistentObject> objectClass, final Set<Long> objectIds)
	throws ServerException
	{
		// Checks the object class before any listener is registered or row deleted.
		ConfigObjectListenerHelper.assertType(objectClass, Application.class);

		// An empty id set is rejected instead of ignored; a null set fails earlier on isEmpty,
		// before this message is built.
		if (objectIds.isEmpty())
		{
			throw new IllegalArgumentException("Application object ids cannot be null or empty");
		}
		final Set<Long> applicationIds = objectIds;
		// Eviction is deferred until the transaction commits, so a rolled-back delete keeps the
		// cache entries that still match the surviving rows.
		container.registerTransactionListener(new SuccessfulTransactionListener()
		{
			@Override
			protected void doSuccessfulAfterCompletion()
			{
				for (Long appId : applicationIds)
				{
					backendsCache.remove(appId);
				}
			}
		});
		// All backend ids of the applications are gathered in one query and deleted through
		// deleteBackends in this same transaction, which meets deleteBackends' MANDATORY
		// requirement.
		Collection<Long> backendIdsToDelete = unresolvedBackendCallInfoDao.findUnresolvedCallsByApplicationIds(applicationIds);
		deleteBackends(backendIdsToDelete);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void refreshCache(long appId) {
		// Forces a reload from the database even when the entry is already filled, creating the
		// entry if the application had none.
		refreshBackendsCacheForApplication(appId, true);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public RegistrationObjects<UnresolvedBackendCallInfo> registerUnresolvedBackendCallsDupsOk(long componentNodeId,
	                                                                                          Collection<UnresolvedBackendCallInfo> calls,
	                                                                                          ILogger logger)
	throws ServerException
	{
		// Null or empty input returns an empty result, and no diagnostic metrics are reported for
		// the node.
		if (calls == null || calls.isEmpty())
		{
			return new RegistrationObjects<>();
		}

		// The application id comes from the node's metadata and overrides whatever application id
		// the agent put on each call; the node must be present in the metadata cache.
		NodeProto.Node node = metadataCache.getNodeById(componentNodeId);
		long applicationId = node.getApplication();

		for (UnresolvedBackendCallInfo call : calls)
		{
			// Set the application id and default values for some properties
			call.setApplicationId(applicationId);
			NodeResolutionInfo resolutionInfo = call.getResolutionInfo();

			// A missing subtype defaults to the exit type's name, e.g. a call with exit type JDBC
			// and no subtype gets subtype "JDBC"; calls with neither keep a null subtype.
			String exitSubtype = resolutionInfo.getExitPointSubtype();
			if (exitSubtype == null)
			{
				TransactionExitPointType exitType = resolutionInfo.getExitPointType();
				if (exitType != null)
				{
					resolutionInfo.setExitPointSubtype(exitType.name());
				}
			}
		}

		// splitCalls sorts the calls into already registered, not yet registered and invalid,
		// using one DAO query for the whole batch.
		RegistrationObjects<UnresolvedBackendCallInfo> registrationObjects = splitCalls(applicationId, calls);
		Iterator<UnresolvedBackendCallInfo> iterator = registrationObjects.getUnRegisteredObjects().iterator();

		while (iterator.hasNext())
		{
			UnresolvedBackendCallInfo call = iterator.next();
			try
			{
				// registerUnresolvedBackendCallDupsNotOk may return the overflow backend when a
				// limit is hit, so a call can end up registered under the overflow backend's id.
				call.setId(registerUnresolvedBackendCallDupsNotOk(call)
					.getId());
				// Removing from the unregistered bucket before adding to the registered one keeps
				// each call in only one bucket.
				iterator.remove();
				// Doing a atomic move here. If there are any exceptions thrown after this point, it is ok
				// ; un-predicted transaction retries are not performance critical
				// ; Alternatively, can commit the transaction and continue.
				registrationObjects.addToRegisteredObjects(call);
			}
			catch (IllegalObjectStateException e)
			{
				// Whatever the outcome of the recovery below, the call leaves the unregistered
				// bucket.
				iterator.remove();
				if (CONSTRAINT_VIOLATION_MESSAGE.equals(e.getMessage()))
				{
					//transaction retry should take care of this case, handling just in case.
					UnresolvedBackendCallInfoEntity alreadyRegisteredCall = getUnresolvedBackendCallInfo(call);
					// A null lookup means the conflicting row could not be found, so the call is
					// reported invalid instead of being given an id.
					if (alreadyRegisteredCall == null)
					{
						logger.warn("Problem registering the discovered call due to concurrent creation of the discovered call and could not get ", e);
						registrationObjects.addToInvalidObjects(call);
					}
					else
					{
						// The call takes the existing row's id and tier id, and the cross-app
						// sanitising then zeroes that tier id when it points into another
						// application.
						call.setId(alreadyRegisteredCall.getId());
						// populate the app component id as well
						call.setApplicationComponentId(alreadyRegisteredCall.getSafeComponentId());
						sanitizeCrossAppBackendForAgents(call, alreadyRegisteredCall);
						registrationObjects.addToRegisteredObjects(call);
					}
				}
				else
				{
					registrationObjects.addToInvalidObjects(call);
				}
			} catch(EJBException e) {
				// EJBException happens when the transaction is rolling back on the commit
				logger.warn("Failed to register unresolved backend, trying to recover", e);
			}
		}

		// Only the registered and invalid buckets are counted; a call left unregistered after an
		// EJBException shows in neither of these node metrics.
		AgentDiagnosticMetricsReporter.getInstance()
			.reportMetricValueForNode(componentNodeId, "Agent|Discovered Backends|Registration Successful",
		                              registrationObjects.getRegisteredObjects()
			                              .size());
		AgentDiagnosticMetricsReporter.getInstance()
			.reportMetricValueForNode(componentNodeId, "Agent|Discovered Backends|Registration Failed",
		                              registrationObjects.getInvalidObjects()
			                              .size());
		return registrationObjects;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public UnresolvedBackendCallInfo registerUnresolvedBackendCallDupsNotOk(UnresolvedBackendCallInfo call)
	throws ServerException
	{
		// Order: the overflow check may return without inserting anything; otherwise the call is
		// persisted as discovered, flushed, announced with an ADD event and onCreate, mapped to DB
		// servers when it is a database call, and counted once in metering. The +1 here pairs with
		// the -1 applied on every delete path.
		EntityManager entityManager = getEntityManager();

		// If a backend limit has been reached, get or create the overflow backend and return it
		UnresolvedBackendCallInfo overFlowBackEnd = createOverFlowBackEndIfLimitsReached(call);
		// When a limit applies, the returned DTO stands for the overflow backend and the incoming
		// call is not persisted.
		if (overFlowBackEnd != null)
		{
			return overFlowBackEnd;
		}

		UnresolvedBackendCallInfoEntity entity = new UnresolvedBackendCallInfoEntity();
		entity.fromDTO(call, entityManager);

		entity.markDiscovered();
		entityManager.persist(entity);
		UnresolvedBackendCallInfo dto = entity.toDTO();

		try
		{
			// Flushing forces the INSERT now, so a unique-key violation surfaces inside this catch
			// instead of at commit, where the caller could only see an EJBException.
			getEntityManager().flush();

			eventProcessor.enqueueEvent(new BackendCallMetricTreeEvent(ApplicationMetricTreeEventType.ADD,
			                                                                     entity.getApplication()
				                                                                     .getAccount()
				                                                                     .getId(),
			                                                                     dto.getApplicationId(),
			                                                                     dto.getId()));
			eventManager.onCreate(dto);
		}
		catch (PersistenceException persistenceException)
		{
			// Only constraint violations become IllegalObjectStateException with the shared
			// message that the batch registration recognises; other persistence errors propagate
			// unchanged.
			if (persistenceException.getCause() instanceof ConstraintViolationException)
			{
				throw new IllegalObjectStateException(CONSTRAINT_VIOLATION_MESSAGE, persistenceException);
			}
			else
			{
				throw persistenceException;
			}
		}

		long backendId = dto.getId();

		// Attempt to map a backend to all matching DB servers.
		if ( isDB(dto))
		{
			// Mapping to DB servers is best effort: any failure is logged and the backend stays
			// registered.
			try
			{
				List<Long> backendIds= new ArrayList<>();
				backendIds.add(backendId);
				dbMonService.backendMapper()
					.mapBackendsToMatchingDBServers(
					backendIds);
			}
			catch (Exception e)
			{
				log.warn("Unable to automatically map backend " + backendId + " to any DB server.", e);
			}
		}

		log.info("Registered backend " + dto);

		// The metering increment runs only on this non-overflow path; the overflow path increments
		// inside createOverFlowBackEndIfLimitsReached, and only when it creates a new overflow
		// row.
		String mdsAccountId = entity.getApplication().getAccount().getKey();
		Set<MeterReference> meterReferences = backendMeterReferenceFactory.getReferences(mdsAccountId);
		meteringClient.addCounts(meterReferences, 1);
		return dto;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void unresolveBackEnd(long unresolvedBackEndCallId)
	throws ServerException
	{
		// No permission check is made here. Overflow backends keep their state; any other call is
		// marked unresolved, and after commit its application's resolve-backend timestamp is set
		// to now.
		UnresolvedBackendCallInfoEntity call = getBackendCall(unresolvedBackEndCallId, false);
		if (!call.isOverFlow())
		{
			call.markAsUnresolvedBackend();
			registerSetResolveBackendModifiedTimestampTransactionListenter(Collections.singletonList(call.getApplication().getId()));
		}
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void resolveBackendCallInfoToFederatedBackend(long callId)
	throws ServerException
	{
		// Check if the current user has permissions to perform backend config actions on the applications.
		// System or agent user should skip permission check.
		UnresolvedBackendCallInfoEntity call = getBackendCall(callId, false);
		EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, call.getApplication().getId());
		if (!UserLoginContext.isSystemRole() && !UserLoginContext.isAgentUser() &&
		    !checkPermission(entityDefinition, PermissionAction.CONFIG_BACKEND_DETECTION, false))
		{
			throw new PermissionException("Current user does not have access to method resolveBackendCallInfoToFederatedBackend");
		}

		resolveBackendCallInfoToFederatedBackendInternal(call);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void resolveBackendCallInfoToFederatedBackendInternal(UnresolvedBackendCallInfoEntity call)
	throws ServerException
	{
		// No permission check is made; an overflow backend is left unchanged and no after-commit
		// listener is registered for it.
		if (!call.isOverFlow())
		{
			call.markAsResolvedToFederatedBackend();
			registerSetResolveBackendModifiedTimestampTransactionListenter(Collections.singletonList(call.getApplication().getId()));
		}
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void resolveBackendCallInfoToApplicationComponent(long callId, long componentId)
	throws ServerException
	{
		// The tier is loaded with the flag set to true, as in
		// getResolvedBackendCallInfosForApplicationComponent, and before the call, so a bad tier
		// id fails before the call is read.
		ApplicationComponentEntity component = applicationComponentManager.getApplicationComponentEntity(componentId, true);
		UnresolvedBackendCallInfoEntity call = getBackendCall(callId, false);
		// Check if the current user has permissions to perform backend config actions on the applications.
		// System or agent user should skip permission check.
		EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, call.getApplication().getId());
		if (!UserLoginContext.isSystemRole() && !UserLoginContext.isAgentUser() &&
		    !checkPermission(entityDefinition, PermissionAction.CONFIG_BACKEND_DETECTION, false))
		{
			throw new PermissionException("Current user does not have access to method resolveBackendCallInfoToApplicationComponent");
		}

		resolveBackendCallInfoToApplicationComponentInternal(call, component);
	}

	@VisibleForTesting
	void resolveBackendCallInfoToApplicationComponentInternal(UnresolvedBackendCallInfoEntity call, ApplicationComponentEntity component)
	throws ServerException
	{
		// An overflow backend is never resolved. A call discovered through federation first has
		// its federated resolution reset. The cross-app flag comes from the tier's account, and
		// the after-commit listener stamps the call's own application.
		if (!call.isOverFlow())
		{
			if (call.isFederatedDiscovery())
			{
				federatedBackendManager.resetUnresolvedBackEnd(call.getId());
			}
			call.resolveToApplicationComponent(component, shouldResolveCrossAppCallsForAccount(component.getApplication().getAccount().getId()));
			registerSetResolveBackendModifiedTimestampTransactionListenter(Collections.singletonList(call.getApplication().getId()));
		}
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void resolveBackendCallInfoToApplicationComponentNode(long callId, long nodeId)
	throws ServerException
	{
		// Returns without any change when isBackendResolvable says the call may not move yet, so
		// rapid repeated reports do not bounce a backend between nodes.
		if (!isBackendResolvable(callId)) {
			return; // prevent back and forth resolution
		}

		// Get the locks up front
		ApplicationComponentNodeEntity node = applicationComponentManager.getComponentNodeForUpdate(nodeId);
		UnresolvedBackendCallInfoEntity call = optimisticLockRecoveryHelper.getEntityWithWriteLock(UnresolvedBackendCallInfoEntity.class, callId);

		// Check if the current user has permissions to perform backend config actions on the applications.
		// System or agent user should skip permission check.
		EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, call.getApplication().getId());
		if (!UserLoginContext.isSystemRole() && !UserLoginContext.isAgentUser() &&
		    !checkPermission(entityDefinition, PermissionAction.CONFIG_BACKEND_DETECTION, false))
		{
			throw new PermissionException("Current user does not have access to method resolveBackendCallInfoToApplicationComponentNode");
		}

		resolveBackendCallInfoToApplicationComponentNodeInternal(call, node);
	}


	void resolveBackendCallInfoToApplicationComponentNodeInternal(UnresolvedBackendCallInfoEntity call, ApplicationComponentNodeEntity node)
	throws ServerException
	{
		// This reset runs even for an overflow call, before the overflow branch decides whether to
		// resolve.
		if (call.isFederatedDiscovery())
		{
			federatedBackendManager.resetUnresolvedBackEnd(call.getId());
		}

		if (!call.isOverFlow())
		{
			if (call.isFederatedDiscovery())
			{
				federatedBackendManager.resetUnresolvedBackEnd(call.getId());
			}
			// The cross-app flag is taken from the node's account; the node's tier becomes the
			// resolution target through the entity method.
			call.resolveToApplicationComponentNode(node, shouldResolveCrossAppCallsForAccount(node.getAccountId()));
			log.info("Resolving backend : " + call.getId() + " to node : " + node.getId());
			registerSetResolveBackendModifiedTimestampTransactionListenter(Collections.singletonList(call.getApplication().getId()));
			//Call back is performed only if the backend is successfully resolved and not overflow
		} else if (log.isDebugEnabled()) {
			log.debug("Skipped self resolution for overflow backend Id: " + call.getId() + " to node : " + node.getId());
		}
		// beforeReturn on the lock helper runs on both the overflow and the resolved path, before
		// any callback is invoked.
		optimisticLockRecoveryHelper.beforeReturn();
		if (!call.isOverFlow()) {
			// Lifecycle handlers receive the tier id of the node, not the node id, and are skipped
			// for overflow backends.
			doBackendResolutionCallBacks(call.getId(), node.getComponent().getId());
		}
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void addBackendsToResolutionQueue(Set<Long> callIds,
	                                         long componentNodeId,
	                                         ILogger logger)
	{
		// Null or empty sets are ignored. The queue is keyed by node id, so a later call for the
		// same node replaces the earlier set and logger instead of merging them, and only the most
		// recent set is resolved when resolveBackendsToNodes drains the queue.
		if (callIds == null || callIds.isEmpty())
		{
			return;
		}

		backendResolutionMap.put(componentNodeId, Pair.of(callIds, logger));
		return;
	}

	@VisibleForTesting
	void resolveBackendsToNodeInternal(long callId, long componentId, long componentNodeId)
	throws ServerException
	{
		// Each attempt runs the full node resolution through BackendresolutionStrategy, which
		// optimisticLockRecoveryHelper.doEntityUpdate can repeat when an update conflicts.
		optimisticLockRecoveryHelper.doEntityUpdate(new BackendresolutionStrategy(callId, componentNodeId, this));
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void resolveBackendsToNode(Set<Long> callIds, long componentNodeId, ILogger iLogger)
	{
		// NEVER means the container rejects the call inside an active transaction. Null input
		// returns at once; an empty set simply runs no iterations.
		if (callIds == null)
		{
			return;
		}

		// The node's tier is looked up once for the whole set; the node must be present in the
		// metadata cache.
		long componentId = metadataCache.getNodeById(componentNodeId).getTier();

		UnresolvedBackendCallInfoEntity call = null;
		// Per id: load the entity, check permission with the same system/agent bypass as the other
		// resolve methods, then resolve. Exceptions are logged per id and the loop continues, so
		// one bad id does not stop the rest.
		for (long callId: callIds)
		{
			try
			{
				call = loadUnresolvedBackendCallInfoEntityById(callId);
				// Check if the current user has permissions to perform backend config actions on the applications.
				// System or agent user should skip permission check.
				EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, call.getApplication().getId());
				if (!UserLoginContext.isSystemRole() && !UserLoginContext.isAgentUser() &&
				    !checkPermission(entityDefinition, PermissionAction.CONFIG_BACKEND_DETECTION, false))
				{
					throw new PermissionException("Current user does not have access to method resolveBackendsToNode");
				}

				resolveBackendsToNodeInternal(callId, componentId, componentNodeId);
			}
			catch (ObjectNotFoundException e)
			{
				if ( call == null)
				{
					iLogger.debug("Failed to resolve backend : " + callId + " to node : " + componentNodeId + "; backend missing" + ", probably deleted (not necessarily a bug).", e);
				}
				else
				{
					iLogger.error("Failed to resolve backend : " + callId + " to node : " + componentNodeId + "; unexpected ObjectNotFoundException.", e);
				}
			}
			catch (ServerException e)
			{
				iLogger.error("Failed to resolve backend : " + callId + " to node : " + componentNodeId, e);
			}
		}
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void resolveBackendsToNodes() {
		// Iterates the live concurrent map, whose iteration is weakly consistent, so entries added
		// during a run may or may not be seen. Each entry is removed in a finally block once
		// processed, so a failing node is not retried on the next run.
		for (Map.Entry<Long, Pair<Set<Long>, ILogger>> entry : backendResolutionMap.entrySet()) {
			long componentNodeId = entry.getKey();
			Set<Long> callIds = entry.getValue().getKey();
			ILogger iLogger = entry.getValue().getValue();

			try {
				repetitiveMessageLogger.debug(Markers.BACKEND_SERVICE, "Resolving backends for nodeId: " + componentNodeId);
				resolveBackendsToNode(callIds, componentNodeId, iLogger);
			} finally {
				backendResolutionMap.remove(componentNodeId);
			}
		}
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<Long> filterUnresolvedBackendCallInfoEntities(List<Long> backendIds,
	                                                          List<DomainColumn> filteringColumns,
	                                                          List<String> filteringCriterias)
	{
		// Delegates to the DAO; the column list and criteria list are passed on as they are.
		return unresolvedBackendCallInfoDao.filterUnresolvedBackendCallInfoEntities(backendIds,
		                                                                            filteringColumns,
		                                                                            filteringCriterias);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<Long> sortUnresolvedBackendCallInfoEntitiesByName(List<Long> backendIds, boolean ascendingOrder)
	{
		// Ordering by name is done by the DAO query; this method adds nothing.
		return unresolvedBackendCallInfoDao.sortBackendsByName(backendIds, ascendingOrder);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public List<Long> sortUnresolvedBackendCallInfoEntitiesByType(List<Long> backendIds, boolean ascendingOrder)
	{
		// Ordering by type is done by the DAO query; this method adds nothing.
		return unresolvedBackendCallInfoDao.sortBackendsByType(backendIds, ascendingOrder);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public int deleteBackendCallInfosInternal(Collection<Long> callIds)
	throws ServerException
	{
		// Only ids found in the database are counted and deleted; missing ids are ignored. Order:
		// metric rows, lifecycle callbacks, bulk delete, then per row a DeletedEntity record, a
		// DELETE event for unresolved calls only, and a metering -1. Example: ids 1, 2 and 3 with
		// 3 missing and 2 resolved return 2, write two DeletedEntity rows, enqueue one DELETE
		// event (for 1) and lower the meter by 2.
		int numDeleted = 0;
		if (callIds.isEmpty())
		{
			return numDeleted;
		}

		EntityManager entityManager = getEntityManager();

		List<UnresolvedBackendCallInfoEntity> results = unresolvedBackendCallInfoDao.findCallIds(callIds);
		if (results.isEmpty())
		{
			return numDeleted;
		}
		// From here on only the ids that still exist are used, so metric cleanup and callbacks
		// never see ids that were not found.
		Set<Long> existingCallIds = AEntity.getIdSet(results);

		numDeleted = existingCallIds.size();

		//Delete the metric before the call info
		metricManager.onBeforeDelete(UnresolvedBackendCallInfo.class, existingCallIds);

		// The listener invocation occurs before the backend entities are deleted from the database.
		doBeforeDeleteCallBacks(existingCallIds);

		deleteEntitiesHelper.deleteEntities(UnresolvedBackendCallInfoEntity.class, existingCallIds, entityManager);

		List<IEvent> events = new ArrayList<>(numDeleted);
		List<Long> appIdsForDeletedBackends = new ArrayList<>();

		for (UnresolvedBackendCallInfoEntity callInfo : results)
		{
			long callId = callInfo.getId();
			long applicationId = callInfo.getApplication().getId();
			appIdsForDeletedBackends.add(applicationId);

			// Resolved calls get no DELETE metric-tree event; unresolved ones do.
			if (!callInfo.isResolved())
			{
				BackendCallMetricTreeEvent event = new BackendCallMetricTreeEvent(ApplicationMetricTreeEventType.DELETE,
				                                        callInfo.getApplication().getAccount()
					                                        .getId(),
				                                        applicationId,
				                                        callId);
				events.add(event);
			}


			DeletedEntity deletedEntity = new DeletedEntity();
			deletedEntity.setDeletedEntityDefinition(EntityType.BACKEND, callId);
			deletedEntity.setParentEntityDefinition(EntityType.APPLICATION, applicationId);
			deletedEntity.setCounter(2);

			entityManager.persist(deletedEntity);
			AccountEntity accountEntity = callInfo.getApplication().getAccount();
			String mdsAccountId = accountEntity.getKey();
			Set<MeterReference> meterReferences = backendMeterReferenceFactory.getReferences(mdsAccountId);
			meteringClient.addCounts(meterReferences, -1);
		}
		// Events are enqueued together after the loop, and the after-commit listener stamps each
		// application in the list, once per deleted backend.
		eventProcessor.enqueueEvents(events);
		registerSetResolveBackendModifiedTimestampTransactionListenter(appIdsForDeletedBackends);

		return numDeleted;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public Set<Long> getAllUnresolvedBackendsWithNoBackendMetrics(long maxAllowedBackendCreationTimestamp, long unresolvedBackendIdToStartFrom, int limit)
	{
		// Pages through unresolved backends created before the cutoff, starting after the given
		// id. Each page is narrowed to ids with no metric rows, sorted ascending and added until
		// the limit is reached, and the cursor moves to the last id added. Example: limit 3 and a
		// page of 11, 12 and 13 where 12 has metrics adds 11 and 13, so count is 2 and the next
		// page starts after 13. A limit of zero or less returns an empty set without querying.
		long maxUnresolvedBackendId = unresolvedBackendIdToStartFrom;
		int countOfBackendsWithoutMetric = 0;
		Set<Long> resultSet = new HashSet<>();

		while (countOfBackendsWithoutMetric < limit) {
			/**
			 * 1. Find unresolved backends with id greater than last processed backend id and limit to backends having a
			 *    id greater than maxUnresolvedBackendId
			 * 2. For all  unresolved backends id currentBatch, we find backend Ids with no backend metrics.
			 */

			Set<Long> unResolvedBackendIds = unresolvedBackendCallInfoDao
				.findAllUnresolvedBackendsCreatedBeforeMaxAllowedTimeStamp(maxAllowedBackendCreationTimestamp, limit, maxUnresolvedBackendId);
			LongHashSet set = metricConfigMapService.collectEntityIdsWithoutMetrics(EntityType.BACKEND, unResolvedBackendIds);

			// Stops when the page is empty or none of its backends lacks metrics, returning what
			// has been gathered so far.
			if (CollectionUtils.isEmpty(unResolvedBackendIds) || CollectionUtils.isEmpty(set)) {
				return resultSet;
			}
			List<Long> sortedBackendIdsWithoutMetrics = set.stream().sorted().collect(Collectors.toList());

			for (Long backendId : sortedBackendIdsWithoutMetrics) {
				if (limit - countOfBackendsWithoutMetric <= 0) {
					// returning resultset without proceeding further
					break;
				}
				resultSet.add(backendId);
				countOfBackendsWithoutMetric++;
				maxUnresolvedBackendId = backendId; //last processed backend Id
			}
		}

		return resultSet;
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public PurgerDeletedBackendInfo deleteStaleBackends(long unresolvedBackendIdToStartFrom)
	{
		// Determine backend stale period
		long retentionPeriodInHrs = Integer.getInteger(
			BACKEND_PERMANENT_DELETION_PERIOD_OVERRIDE,
			configManager
				.getBackendPermanentDeletionPeriod());
		long maxUnresolvedBackendId = unresolvedBackendIdToStartFrom;
		PurgerDeletedBackendInfo nothingToDelete = new PurgerDeletedBackendInfo(0, unresolvedBackendIdToStartFrom);
		if (retentionPeriodInHrs <= 0)
		{
			return nothingToDelete;
		}
		String operationName = "BACKEND PURGER";
		log.info(operationName + " running with retention period [" + retentionPeriodInHrs + "] hrs");
		long retentionPeriodInMins = retentionPeriodInHrs * 60;
		long unroundedMaxTimestamp = ClockUtils.getCurrentTime() - (retentionPeriodInMins * 60 * 1000);
		long maxAllowedBackendCreationTimestamp = ClockUtils.roundDownTimestampToLastMinute(unroundedMaxTimestamp);

		BackendFilter filter = buildBackendFilterForStaleBackends(operationName, maxAllowedBackendCreationTimestamp);
		// Candidates come from non-system applications only, and each is the calls-per-minute
		// metric of a backend passing the stale filter.
		BackendMetrics backendMetrics = getUnresolvedBackendMetricsPassingFilter(filter, false);
		if (backendMetrics.appVsMetricIds.isEmpty())
		{
			log.info(operationName + " exiting since there are no candidate unresolved backends");
			return nothingToDelete;
		}
		int maxNumberOfBackendsToDelete = controllerFlags.getMaxStaleBackendsToDelete();

		// Each pass hands at most 10 candidate metrics to the traffic checks and removes them from
		// backendMetrics, so the loop ends when candidates run out or the cap is reached.
		int maxNumberOfbackendsToCheck = 10;
		Set<Long> clampedBackendIdsToDelete = new HashSet<>();
		while (clampedBackendIdsToDelete.size() < maxNumberOfBackendsToDelete &&
		       !backendMetrics.appVsMetricIds.isEmpty())
		{
			log.info(operationName + " checking the next [" + maxNumberOfbackendsToCheck + "] unresolved backends");
			Set<Long> backendIdsToDelete = getPurgeableBackendsClamped(retentionPeriodInMins,
			                                                           backendMetrics,
			                                                           maxNumberOfbackendsToCheck,
			                                                           operationName);
			log.info(operationName + " found stale unresolved backends ids:" + backendIdsToDelete);
			if (!backendIdsToDelete.isEmpty())
			{
				// At most the room left under the cap is added; e.g. with a cap of 100, 95 already
				// chosen and 8 found, at most 5 more are added.
				clampedBackendIdsToDelete.addAll(CollectionHelper.getElementsOfMaxSize(backendIdsToDelete,
				                                                                       maxNumberOfBackendsToDelete -
				                                                                       clampedBackendIdsToDelete.size()));
			}
		}

		// With this flag, the ids of old backends that have no metric rows at all fill the
		// remaining room up to the cap.
		if (controllerFlags.isPurgeOldBackendsWithNoBackendMetrics()) {
			Set<Long> allUnresolvedBackendsWithNoBackendMetrics =
				getAllUnresolvedBackendsWithNoBackendMetrics(maxAllowedBackendCreationTimestamp,
			                                             unresolvedBackendIdToStartFrom,
			                                             maxNumberOfBackendsToDelete - clampedBackendIdsToDelete.size());
			clampedBackendIdsToDelete.addAll(allUnresolvedBackendsWithNoBackendMetrics);

			if (!CollectionUtils.isEmpty(allUnresolvedBackendsWithNoBackendMetrics)) {
				// The returned cursor only moves forward when this pass found ids; otherwise it
				// stays at the value passed in.
				maxUnresolvedBackendId = Collections.max(allUnresolvedBackendsWithNoBackendMetrics);
			}
		}

		if (clampedBackendIdsToDelete.isEmpty())
		{
			log.info(operationName + " found no stale unresolved backends");
			return nothingToDelete;
		}

		log.info(operationName + " deleting unresolved stale backend ids:" + clampedBackendIdsToDelete);
		int numDeleted = 0;


		try
		{
			// The whole set is first deleted in one call; if that throws a ServerException, each
			// id is retried alone so one failing backend does not block the others.
			numDeleted = deleteBackendCallInfosInternal(clampedBackendIdsToDelete);
		}
		catch (ServerException e)
		{
			// try deleting one by one if we encounter a deletion exception
			log.warn("Error while deleting stale unresolved backends, trying one by one", e);
			for(Long backendId: clampedBackendIdsToDelete) {
				try {
					deleteBackendCallInfosInternal(Collections.singleton(backendId));
				} catch (ServerException e1) {
					// log warn and continue deleting
					log.warn("Error while deleting a single stale unresolved backend id " + backendId + ", continuing", e1);
				}
			}
		}

		return new PurgerDeletedBackendInfo(numDeleted, maxUnresolvedBackendId);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public UnresolvedBackendCallInfo setUnresolvedBackendCallInfoDisplayName(long callId, String displayName)
	throws ServerException
	{
		// The call must exist, and resolved calls may be renamed too; the check below exempts
		// system-role and agent users.
		UnresolvedBackendCallInfoEntity call = getBackendCall(callId, false);

		// Check if the current user has permissions to perform backend config actions on the applications.
		// System or agent user should skip permission check.
		EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, call.getApplication().getId());
		if (!UserLoginContext.isSystemRole() && !UserLoginContext.isAgentUser() &&
		    !checkPermission(entityDefinition, PermissionAction.CONFIG_BACKEND_DETECTION, false))
		{
			throw new PermissionException("Current user does not have access to method setUnresolvedBackendCallInfoDisplayName");
		}

		return setUnresolvedBackendCallInfoDisplayNameInternal(call, displayName);
	}



	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public UnresolvedBackendCallInfo markUnresolvedBackendCallInfoAsDb2OnzOS(long callId, boolean value)
	throws ServerException
	{
		// Same access rule as the rename: system-role and agent users skip the check, others need
		// CONFIG_BACKEND_DETECTION on the call's application.
		UnresolvedBackendCallInfoEntity call = getBackendCall(callId, false);

		EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, call.getApplication().getId());
		if (!UserLoginContext.isSystemRole() && !UserLoginContext.isAgentUser() &&
		    !checkPermission(entityDefinition, PermissionAction.CONFIG_BACKEND_DETECTION, false))
		{
			throw new PermissionException("Current user does not have access to method markUnresolvedBackendCallInfoAsDb2OnzOS");
		}

		return markUnresolvedBackendCallInfoAsDb2OnzOSInternal(call, value);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public UnresolvedBackendCallInfo setUnresolvedBackendCallInfoVisualization(long callId, NameValuePair[] visualizationProperties)
	throws ServerException
	{
		UnresolvedBackendCallInfoEntity call = getBackendCall(callId, false);

		// Check if the current user has permissions to perform backend config actions on the applications.
		// System user should skip permission check.
		EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, call.getApplication().getId());
		// Unlike the rename and the zOS flag, only the system role skips the check here; agent
		// users need the permission too.
		if (!UserLoginContext.isSystemRole() &&
		    !checkPermission(entityDefinition, PermissionAction.CONFIG_BACKEND_DETECTION, false))
		{
			throw new PermissionException("Current user does not have access to method setUnresolvedBackendCallInfoVisualization");
		}

		return setUnresolvedBackendCallInfoVisualizationInternal(call, visualizationProperties);
	}


	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public void deleteBackendCallInfos(long... callIds)
	throws ServerException
	{
		// Every id is loaded and checked before anything is deleted, so a missing id or a denied
		// permission fails the whole request with nothing removed. Duplicate ids collapse in the
		// set, and agent users are not exempt.
		Set<Long> callInfoIds = new HashSet<>();
		for (long callId : callIds)
		{
			UnresolvedBackendCallInfoEntity call = getBackendCall(callId, false);
			// Check if the current user has permissions to perform backend config actions on the applications.
			// System user should skip permission check.
			EntityDefinition entityDefinition = new EntityDefinition(EntityType.APPLICATION, call.getApplication().getId());
			if (!UserLoginContext.isSystemRole() &&
			    !checkPermission(entityDefinition, PermissionAction.CONFIG_BACKEND_DETECTION, false))
			{
				throw new PermissionException("Current user does not have access to method deleteBackendCallInfos");
			}
			callInfoIds.add(callId);
		}

		deleteBackendCallInfosInternal(callInfoIds);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public int setDetectedBackendMetricsTimestamp(Set<Long> callIds, long timestamp) {
		// An empty set returns 0 without a query; otherwise the DAO's updated-row count is
		// returned, which detectNewBackendMetrics compares with the batch size.
		if (callIds.isEmpty()) {
			return 0;
		}
		return unresolvedBackendCallInfoDao.bulkSetBackendMetricsDetectedTimestamp(timestamp, callIds);
	}

	/**
	 * Name of the metaInfo entry that markUnresolvedBackendCallInfoAsDb2OnzOSInternal writes; its
	 * value is stored as the string "true" or "false".
	 */
	private static final String IS_DB2_ZOS_PROPERTY = "is-db2-zos";

	@VisibleForTesting
	UnresolvedBackendCallInfo markUnresolvedBackendCallInfoAsDb2OnzOSInternal(UnresolvedBackendCallInfoEntity call, boolean value)
	{
		// The first entry with this name is updated in place; if there is none, a new pair is
		// appended by copying into an array one element longer. Example: metaInfo [a, b] with
		// value true becomes [a, b, is-db2-zos=true], and a null metaInfo becomes a one-element
		// array.
		NameValuePair[] metaInfo = call.getMetaInfo();
		boolean updated = false;
		if (metaInfo != null)
		{
			for (NameValuePair nameValuePair : metaInfo)
			{
				if (nameValuePair.getName().equals(IS_DB2_ZOS_PROPERTY))
				{
					nameValuePair.setValue(Boolean.toString(value));
					updated = true;
					break;
				}
			}
		}

		if (!updated)
		{
			NameValuePair newMetaInfo = new NameValuePair(IS_DB2_ZOS_PROPERTY, Boolean.toString(value));
			if (metaInfo == null)
			{
				metaInfo = new NameValuePair[]{newMetaInfo};
			}
			else
			{
				NameValuePair[] newMetaInfoArray = new NameValuePair[metaInfo.length+1];
				System.arraycopy(metaInfo, 0, newMetaInfoArray, 0, metaInfo.length);
				newMetaInfoArray[metaInfo.length] = newMetaInfo;
				metaInfo = newMetaInfoArray;
			}
		}
		call.setMetaInfo(metaInfo);
		// The DTO is built from the entity the DAO update returns, not from the instance passed
		// in.
		call = unresolvedBackendCallInfoDao.update(call);
		return call.toDTO();
	}

	@VisibleForTesting
	UnresolvedBackendCallInfo setUnresolvedBackendCallInfoVisualizationInternal(UnresolvedBackendCallInfoEntity call, NameValuePair[] visualizationProperties)
	{
		// The whole visualization array is replaced, not merged with earlier properties.
		call.setVisualizationProperties(visualizationProperties);
		call = unresolvedBackendCallInfoDao.update(call);
		return call.toDTO();
	}

	@VisibleForTesting
	UnresolvedBackendCallInfo setUnresolvedBackendCallInfoDisplayNameInternal(UnresolvedBackendCallInfoEntity call, String displayName)
	{
		call.setDisplayName(displayName);
		call = unresolvedBackendCallInfoDao.update(call);

		// A RENAME event for the call's account, application and id follows the update so the
		// metric tree can show the new name.
		eventProcessor.enqueueEvent(new BackendCallMetricTreeEvent(ApplicationMetricTreeEventType.RENAME,
		                                                                     call.getApplication().getAccount()
			                                                                     .getId(),
		                                                                     call.getApplication().getId(),
		                                                                     call.getId()));

		return call.toDTO();
	}

	@VisibleForTesting
	UnresolvedBackendCallInfoEntity loadUnresolvedBackendCallInfoEntityById(long callId)
	throws ServerException
	{
		// Fails with the same message as getBackendCall but reads through the entity manager, so
		// the instance returned is the one managed by the current persistence context.
		EntityManager entityManager = getEntityManager();

		UnresolvedBackendCallInfoEntity call = entityManager.find(UnresolvedBackendCallInfoEntity.class, callId);
		if (call == null)
		{
			throw new ObjectNotFoundException("ID000508: Invalid Unresolved backend call id:" + callId);
		}

		return call;
	}

	/**
	 * ExpiringMap abstraction to avoid backends rapidly bouncing back and forth between nodes.
	 * If the map is disabled, the backend is always resolvable.
	 * @param callId callId to check
	 * @return If the given callId is resolvable
	 */
	@VisibleForTesting
	boolean isBackendResolvable(long callId)
	{
		// When the map is disabled the OR short-circuits and wasKeyExpired is never called.
		return !backendResolutionIntervalExpiringMap.isEnabled() || backendResolutionIntervalExpiringMap.wasKeyExpired(callId);
	}

	private void doBackendResolutionCallBacks(Long backendId, Long componentId)
	throws ServerException
	{
		// Handlers are called in the set's iteration order; an exception from one stops the rest
		// and propagates to the caller.
		for (IEntityLifeCycleCallBackHandler handler : callBackHandlers)
		{
			handler.backendResolved(backendId, componentId);
		}
	}

	private void registerSetResolveBackendModifiedTimestampTransactionListenter(final Collection<Long> applicationIds)
	{
		// The timestamps move only after a successful commit, so a rolled-back change never stamps
		// its applications; an id repeated in the collection is stamped again.
		container.registerTransactionListener(new SuccessfulTransactionListener()
		{
			@Override
			protected void doSuccessfulAfterCompletion()
			{
				for (long applicationId : applicationIds)
				{
					configCache.setResolveBackendModifiedTimestampToCurrentForApp(applicationId);
				}
			}
		});
	}

	/**
	 * Cross app call resolution is the logical AND of the controller flag value and the account setting.
	 *
	 * @return true if both controller flag and account setting are true and false otherwise.
	 * @throws ServerException
	 */
	private boolean shouldResolveCrossAppCallsForAccount(long accountId)
	throws ServerException
	{
		// The AND short-circuits, so the account setting is not read when the controller flag is
		// off.
		return controllerFlags.isCrossAppCorrelationEnabled() &&
		       accountConfigManager.isCrossAppResolutionEnabledForAccount(accountId);
	}

	private UnresolvedBackendCallInfo createOverFlowBackEndIfLimitsReached(UnresolvedBackendCallInfo call) throws ServerException{
		// An overflow is used when the agent reported an overflow backend itself, the account's
		// metering limit is reached, the per-application count of this exit type reaches the
		// registration limit (zero or less disables it), or the serialized identifier properties
		// are longer than 760 characters. The overflow row for the application and exit type is
		// found or created, and null means no limit applies, so the caller inserts normally.
		// Example: with a limit of 500 and 500 JDBC backends, a new JDBC call maps to "All other
		// traffic for JDBC".
		EntityManager entityManager = getEntityManager();
		long appId = call.getApplicationId();
		Set<Long> appIdsSet = new HashSet<>();
		appIdsSet.add(appId);

		boolean agentRequestedOverflowReg = false;
		NodeResolutionInfo nri = call.getResolutionInfo();
		// An agent-requested overflow is recognised by exactly one property whose name starts with
		// the overflow prefix and whose value is the limit-reached reason, the same shape built
		// below.
		if (nri != null && nri.getProperties() != null && nri.getProperties().length == 1) {
			NameValuePair nameValuePair = nri.getProperties()[0];
			if (nameValuePair.getName().startsWith("All other traffic for ") &&
			    nameValuePair.getValue().equals("Reason: Backend limit reached")) {
				agentRequestedOverflowReg = true;
			}
		}

		// The per-type count is skipped for agent-requested overflows, since such calls go to
		// overflow anyway.
		long noOfBackendsOfType = agentRequestedOverflowReg ? 0 : unresolvedBackendCallInfoDao.countAllBackendsOfTypeByApplicationIds(appIdsSet, call.getResolutionInfo().getExitPointType());

		long backendRegistrationLimitPerApp = configManager.getBackendRegistrationLimit();

		String identifierPropertiesAsString = UnresolvedBackendCallInfoEntity.getIdentifierPropertiesAsString(call.getResolutionInfo().getProperties());

		// Get the account id
		AccountProto.Account account = metadataCache.getAccountForApplication(appId);
		String mdsAccountId = account.getKey();
		Set<MeterReference> meterReferences = backendMeterReferenceFactory.getReferences(mdsAccountId);
		if (agentRequestedOverflowReg || meteringClient.isLimitReached(meterReferences) || (backendRegistrationLimitPerApp > 0 && noOfBackendsOfType >= backendRegistrationLimitPerApp) || identifierPropertiesAsString.length() > 760)
		{
			//Backend limit has been reached. Return a backend corresponding to the "overflow" delineation.

			TransactionExitPointType exitType = call.getResolutionInfo().getExitPointType();

			Map<String, String> overFlowIdentifyingProperties = new HashMap<>();

			// <key> names the exit type whose traffic goes to the overflow backend
			// <value> Reason: why this backend is going to OVERFLOW
			String exitName = exitType.name();
			// The overflow identifier is a single property keyed by exit type name, so each
			// application has at most one overflow row per exit type, which the lookup below finds
			// again.
			String rawKey = "All other traffic for " + exitName;
			overFlowIdentifyingProperties.put(rawKey, "Reason: Backend limit reached");
			NodeResolutionInfo overflowResolutionInfo = new NodeResolutionInfo(exitType, exitName,
																			   NameValuePair.convertMap(overFlowIdentifyingProperties));

			UnresolvedBackendCallInfo newOverFlowDTO = new UnresolvedBackendCallInfo();
			newOverFlowDTO.setResolutionInfo(overflowResolutionInfo);
			newOverFlowDTO.setMetaInfo(NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY);
			newOverFlowDTO.setDisplayName(rawKey);
			newOverFlowDTO.setApplicationId(call.getApplicationId());

			String overflowIdentifierPropertiesAsString = UnresolvedBackendCallInfoEntity.getIdentifierPropertiesAsString(
			overflowResolutionInfo.getProperties());

			UnresolvedBackendCallInfoEntity newOverFlowEntity = unresolvedBackendCallInfoDao.findUniqueUnresolvedOverflowByResolutionInfo(
			newOverFlowDTO.getApplicationId(),
			exitType,
			overflowIdentifierPropertiesAsString);


			// A new overflow row is flushed at once and then counted in metering, announced with
			// an ADD event and passed to onCreate, like a normal registration.
			if ( newOverFlowEntity == null)
			{
				newOverFlowEntity = new UnresolvedBackendCallInfoEntity();
				newOverFlowEntity.fromDTO(newOverFlowDTO, entityManager);
				newOverFlowEntity.markOverflow();
				entityManager.persist(newOverFlowEntity);
				UnresolvedBackendCallInfo overFlowDTO = newOverFlowEntity.toDTO();

				getEntityManager().flush();

				long applicationId = overFlowDTO.getApplicationId();


				meteringClient.addCounts(meterReferences, 1);
				eventProcessor.enqueueEvent(new BackendCallMetricTreeEvent(ApplicationMetricTreeEventType.ADD,
				                                                                     newOverFlowEntity.getApplication()
					                                                                     .getAccount()
					                                                                     .getId(),
				                                                                     applicationId,
				                                                                     overFlowDTO.getId()));
				eventManager.onCreate(overFlowDTO);
			}

			// The returned DTO is built from the incoming call but carries the overflow row's id
			// and creation time, so the call is recorded against the overflow backend.
			UnresolvedBackendCallInfo copyOriginal = new UnresolvedBackendCallInfo(call);
			copyOriginal.setCreatedOn(newOverFlowEntity.getCreatedOn());
			copyOriginal.setId(newOverFlowEntity.getId());
			return copyOriginal;
		}
		else
		{
			return null;
		}
	}

	private RegistrationObjects<UnresolvedBackendCallInfo> splitCalls(long applicationId, Collection<UnresolvedBackendCallInfo> calls)
	{
		// Validates each call: its identifier properties are serialized, and its exit type is
		// normalized and written back to the call; a missing value puts the call in the invalid
		// bucket. Valid calls are indexed by identifier string and exit type, then one DAO query
		// finds existing rows. Matches go to registered with the stored id and tier id, the rest
		// to unregistered. Two calls with the same identifier and exit type share one index slot,
		// and only the later one is kept. Example: A (props p, JDBC) and B (props q, HTTP) with
		// stored row 42 for (p, JDBC) give A registered as 42 and B unregistered.
		Collection<String> identifierPropsList = new HashSet<>();
		Collection<TransactionExitPointType> exitTypes = new HashSet<>();

		Map<String, Map<TransactionExitPointType, UnresolvedBackendCallInfo>> identifierVsCall = new HashMap<>();

		RegistrationObjects<UnresolvedBackendCallInfo> registrationObjects = new RegistrationObjects<>();
		for (UnresolvedBackendCallInfo call : calls)
		{
			NodeResolutionInfo resolutionInfo = call.getResolutionInfo();

			try
			{
				String identifierProps = null;
				NameValuePair[] nvp = resolutionInfo.getProperties();
				if (nvp != null)
				{
					identifierProps = UnresolvedBackendCallInfoEntity.getIdentifierPropertiesAsString(nvp);
				}
				if (identifierProps == null)
				{
					throw new IllegalArgumentException(
					"Identifier properties for backend call [" + call.getDisplayName() + "] is null");
				}

				// The normalization is written back to the call, so a CASSANDRA or THRIFT call is
				// stored and looked up as CUSTOM.
				TransactionExitPointType exitPointType = getValidExitPointType(resolutionInfo.getExitPointType());
				resolutionInfo.setExitPointType(exitPointType);

				if (exitPointType == null)
				{
					throw new IllegalArgumentException(
					"Exit point type for backend call [" + call.getDisplayName() + "] is null");
				}
				identifierPropsList.add(identifierProps);
				exitTypes.add(exitPointType);

				Map<TransactionExitPointType, UnresolvedBackendCallInfo> exitTypeVsCall = identifierVsCall.get(
				identifierProps);
				if (exitTypeVsCall == null)
				{
					exitTypeVsCall = new HashMap<>();
					identifierVsCall.put(identifierProps, exitTypeVsCall);
				}
				exitTypeVsCall.put(exitPointType, call);
			}
			catch (IllegalArgumentException e)
			{
				registrationObjects.addToInvalidObjects(call);
				if (log.isDebugEnabled())
				{
					log.debug("Skipping invalid Unresolved backend call info. Cause : " + e.getMessage() + ". " + call);
				}
			}
		}

		if (identifierPropsList.isEmpty())
		{
			return registrationObjects;
		}

		// The query takes all identifiers and all exit types separately, so a returned row can
		// pair an identifier with a different exit type than the batch sent; both keys are checked
		// against the index below.
		List<Object[]> callEntities = unresolvedBackendCallInfoDao.findByIdentifierPropsForApplication(identifierPropsList, exitTypes,
		                                                                                              applicationId);

		for (Object[] callInfo : callEntities)
		{
			Long callId = (Long)callInfo[0];
			TransactionExitPointType exitPointType = (TransactionExitPointType)callInfo[1];
			String identifierProps = (String)callInfo[2];
			Map<TransactionExitPointType, UnresolvedBackendCallInfo> exitTypeVsCall = identifierVsCall.get(identifierProps);
			if (exitTypeVsCall == null)
			{
				continue;
			}
			UnresolvedBackendCallInfo call = exitTypeVsCall.get(exitPointType);
			if (call == null)
			{
				continue;
			}
			call.setId(callId);

			// The stored tier id is loaded with a separate findById for each matched row, then
			// sanitized for cross-app destinations.
			UnresolvedBackendCallInfoEntity entity = unresolvedBackendCallInfoDao.findById(callId);
			call.setApplicationComponentId(entity.getSafeComponentId());
			sanitizeCrossAppBackendForAgents(call, entity);

			registrationObjects.addToRegisteredObjects(call);
			// Removing the matched entry leaves only new calls in the index, which the loop below
			// moves to unregistered.
			exitTypeVsCall.remove(exitPointType);
		}
		for (Map<TransactionExitPointType, UnresolvedBackendCallInfo> entry : identifierVsCall.values())
		{
			for (UnresolvedBackendCallInfo newCall : entry.values())
			{
				registrationObjects.addToUnregisteredObjects(newCall);
			}
		}

		return registrationObjects;
	}

	private TransactionExitPointType getValidExitPointType(TransactionExitPointType exitPointType)
	{
		// Null stays null so splitCalls can reject the call; CASSANDRA and THRIFT are both folded
		// into CUSTOM and every other type passes through unchanged.
		if (exitPointType == null)
		{
			return null;
		}
		if (exitPointType.equals(TransactionExitPointType.CASSANDRA) || exitPointType.equals(TransactionExitPointType.THRIFT))
		{
			return TransactionExitPointType.CUSTOM;
		}
		return exitPointType;
	}

	private void sanitizeCrossAppBackendForAgents(UnresolvedBackendCallInfo dto, UnresolvedBackendCallInfoEntity entity)
	{
		// A non-zero tier id is reset to 0 when the stored backend's destination application
		// differs from the call's application; a tier id already 0 is left as it is.
		if (dto.getApplicationComponentId() != 0L)
		{
			long destAppId = entity.getSafeDestinationApplicationId();
			if (destAppId != dto.getApplicationId())
			{
				dto.setApplicationComponentId(0);
			}
		}
	}

	private static boolean isDB(UnresolvedBackendCallInfo unresolvedBackendCallInfo){
		// Only JDBC, ADODOTNET and DB count as database calls; a null DTO or missing resolution
		// info gives false. Once resolution info is present, its exit type must be non-null.
		if (unresolvedBackendCallInfo != null && unresolvedBackendCallInfo.getResolutionInfo() != null) {
			TransactionExitPointType transactionExitPointType = unresolvedBackendCallInfo.getResolutionInfo()
				.getExitPointType();
			if (transactionExitPointType.equals(TransactionExitPointType.JDBC) ||
			    transactionExitPointType.equals(TransactionExitPointType.ADODOTNET) ||
			    transactionExitPointType.equals(TransactionExitPointType.DB)) {
				return true;
			}
		}
		return false;
	}

	private boolean checkPermission(EntityDefinition affectedEntity, PermissionAction action, boolean throwExceptionOnPermissionDenied)
	throws UnauthorizedAccessException, PermissionException{
		// Delegates to the permissions manager; the flag chooses between a denial exception and a
		// false return.
		return permissionManager.checkPermission(affectedEntity, action, throwExceptionOnPermissionDenied);
	}


	private void doBeforeDeleteCallBacks(Set<Long> entityIds)
	throws ServerException{
		// Each handler receives the full id set with type BACKEND before any row is removed, so it
		// can still read the backends.
		for (IEntityLifeCycleCallBackHandler handler: callBackHandlers)
		{
			handler.beforeDelete(entityIds, EntityType.BACKEND);
		}
	}

	@VisibleForTesting
	BackendFilter buildBackendFilterForStaleBackends(String operationName, long maxAllowedBackendCreationTimestamp)
	{
		// Passes when the backend's metrics were first detected at or before the cutoff. With the
		// metric-less purge flag on, it also passes a backend never detected and created at or
		// before the cutoff; the flag is read on every evaluation. Example: cutoff T, detected at
		// T-5 passes, detected at T+1 fails, never detected and created at T-100 passes only with
		// the flag on.
		return new BackendFilter()
		{
			@Override
			public String getName()
			{
				return operationName;
			}
			@Override
			public boolean backendPassesFilter(UnresolvedBackendFilterInfo filterInfo)
			{
				Long backendDetectedTime = filterInfo.getDetectedBackendMetricsTimestamp();
				boolean filterValue = backendDetectedTime != null && backendDetectedTime <= maxAllowedBackendCreationTimestamp;
				// If feature is enabled, we have to check the created timestamp of the backend
				if (controllerFlags.isPurgeOldBackendsWithNoBackendMetrics()) {
					filterValue = filterValue || (backendDetectedTime == null &&
								     filterInfo.getCreatedOnTimestamp() <= maxAllowedBackendCreationTimestamp);
				}
				return filterValue;
			}
		};
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void detectNewBackendMetrics() {
		// Stamps the current minute as the detection time on backends that have none yet and
		// showed calls-per-minute traffic in the last 60 minutes of cached data. System-account
		// applications are included in the query, but getUnresolvedBackendFilterInfoMap yields
		// nothing for them.
		String operationName = "BACKEND METRICS_PURGER DETECTOR";
		log.info(operationName + " running");
		BackendFilter filter = new BackendFilter() {
			@Override
			public String getName() {
				return operationName;
			}

			@Override
			public boolean backendPassesFilter(UnresolvedBackendFilterInfo unresolvedBackendFilterInfo) {
				return unresolvedBackendFilterInfo.getDetectedBackendMetricsTimestamp() == null;
			}
		};
		BackendMetrics backendMetrics = getUnresolvedBackendMetricsPassingFilter(filter, true);

		if (backendMetrics.appVsMetricIds.isEmpty()) {
			log.info(operationName + " exiting since there are no candidate unresolved backends");
			return;
		}

		Set<Long> backendIds = getBackendsWithNewlyDetectedBackendMetrics(backendMetrics, operationName);

		long timestamp = ClockUtils.roundDownTimestampToLastMinute(ClockUtils.getCurrentTime());

		//batch up the backendIds and set the timestamp. Log a warning if backendIds is not equal to set backends count;
		while (!backendIds.isEmpty()) {
			// Each batch of at most 100 ids is taken out of backendIds, so the loop ends even when
			// an update throws. A failure is logged through the rate-limited logger, and the count
			// mismatch below then reports the batch with 0 updated.
			Set<Long> currentBatch = CollectionHelper.getElementsOfMaxSize(backendIds, 100);
			int numUpdatedBackends = 0;
			log.info(operationName + " setting detected backend metrics timestamp on backends ids:" + currentBatch);
			try {
				numUpdatedBackends = setDetectedBackendMetricsTimestamp(currentBatch, timestamp);
			} catch (Exception e) {
				repetitiveMessageLogger.warn(Markers.BACKEND_SERVICE, "Error while setting detected backend metrics timestamp", e);
			}

			if (currentBatch.size() != numUpdatedBackends) {
				log.warn(operationName + " set backend metrics timestamp [" + timestamp + "] on [" + numUpdatedBackends +
				         "] backends when should have set on [" + currentBatch.size() + "] backends. backendIds " + currentBatch);
			}
		}
	}

	private Set<Long> getBackendsWithNewlyDetectedBackendMetrics(BackendMetrics backendMetrics, String operationName) {
		// A null metric answer means the query failed, and no backend is returned, so nothing is
		// stamped this run. Only the first timeslice's sum is read; a sum above zero counts as
		// traffic, and each metric maps back to its backend.
		boolean isDebugLogging = log.isDebugEnabled();
		// Look back 60 minutes for newly detected backend metrics
		long duration = 60;
		Map<Long, MetricData[]> cachedMetricDatas = getCrossAppCachedMetricData(backendMetrics.appVsMetricIds, duration);
		if (cachedMetricDatas == null) {
			return Collections.emptySet();
		}

		Map<Long, Long> metricIdVsBackendId = backendMetrics.metricIdVsBackendId;
		Set<Long> backendIds = new HashSet<>();

		for (MetricData[] metricData : cachedMetricDatas.values()) {
			if (metricData == null) {
				continue;
			}

			for (MetricData cPMValue : metricData) {
				if (cPMValue == null) {
					continue;
				}

				MetricValue metricValue = MetricData.getMetricValueForFirstTimeslice(cPMValue);
				if (isDebugLogging) {
					log.debug(operationName + " checking for cached metric data; metric id:" + cPMValue.getMetricId() +
					          " metric value:" + metricValue);
				}
				if (metricValue == null || metricValue.getSum() <= 0) {
					continue;
				}

				Long backendId = metricIdVsBackendId.get(cPMValue.getMetricId());
				if (backendId != null) {
					backendIds.add(backendId);
				}
			}
		}

		return backendIds;
	}

	private Set<Long> getPurgeableBackendsClamped(long retentionPeriodInMins,
	                                              BackendMetrics backendMetrics,
	                                              int clampSize, String operationName) {
		// The next clampSize metrics are taken out of backendMetrics before any query, so a batch
		// whose query fails is not retried in this run.
		Map<Long, Set<Long>> appVsMetricIds = backendMetrics.getNextBackendMetricsClamped(clampSize);

		//Filter on candidate unresolved backend metric ids which have non zero CACHED metric data for last few hrs
		log.debug(operationName + " filtering out candidate unresolved backends with CACHED CpM>0");
		// The cached window is the shorter of the retention and the cache retention converted from
		// hours, and getCrossAppCachedMetricData caps it again at 1440 minutes.
		long cachedDuration = Math.min(retentionPeriodInMins, configManager.getMetricCacheRetentionPeriod()*60);
		Map<Long, MetricData[]> cachedMetricDatas = getCrossAppCachedMetricData(appVsMetricIds, cachedDuration);
		if (cachedMetricDatas != null) {
			filterOutMetricsWithMetricDataValues(appVsMetricIds, cachedMetricDatas, operationName);
		}
		if (appVsMetricIds.isEmpty()) {
			log.debug(operationName + " aborting since the next [" + clampSize +
			          "] unresolved backends had recent CACHED CpM>0 values");
			return Collections.emptySet();
		}

		long currentTime = ClockUtils.roundDownTimestampToLastMinute(ClockUtils.getCurrentTime());
		// The stored-data window is the shorter of the retention and 1441 minutes, i.e. one day
		// plus a minute.
		long durationInMins = Math.min(retentionPeriodInMins, 24 * 60 + 1);

		//Now filter out candidate unresolved backend metric ids which have non zero metric data for last day
		log.debug(operationName + " filtering out candidate unresolved backends with CpM>0 within the last day");
		Map<Long, MetricData[]> metricDatas = getCrossAppMetricData(appVsMetricIds, durationInMins);
		if (metricDatas == null) {
			return Collections.emptySet();
		}
		filterOutMetricsWithMetricDataValues(appVsMetricIds, metricDatas, operationName);
		if (appVsMetricIds.isEmpty()) {
			log.debug(operationName + " aborting since the next [" + clampSize +
			          "] unresolved backends ALL had CpM>0 within the last day");
			return Collections.emptySet();
		}

		// With a retention of at most one day, the first two windows cover the full period and the
		// survivors are returned.
		if (retentionPeriodInMins <= 24 * 60) {
			return backendMetrics.getBackendIdsForAppMetricsIds(appVsMetricIds);
		}

		//The last day has no CPM, check from the last day to the last week
		Date endTime = new Date(currentTime - 24 * 60 * 60 * 1000);
		// The week cap, 604,800,000 ms, fits in an int, while the retention side is computed in
		// long; the window runs from the earlier of retention and one week ago up to one day ago.
		long adjustedRetentionPeriodInMillis = Math.min(retentionPeriodInMins * 60 * 1000, 7 * 24 * 60 * 60 * 1000);
		Date startTime = new Date(currentTime - adjustedRetentionPeriodInMillis);
		log.debug(operationName +
		          " filtering out candidate unresolved backends with CpM>0 from last day to last week");
		metricDatas = getCrossAppMetricWithinRange(appVsMetricIds, startTime, endTime);
		if (metricDatas == null) {
			return Collections.emptySet();
		}
		filterOutMetricsWithMetricDataValues(appVsMetricIds, metricDatas, operationName);
		if (appVsMetricIds.isEmpty()) {
			log.debug(operationName + " aborting since the next [" + clampSize +
			          "] unresolved backends ALL had CpM>0 within the last week");
			return Collections.emptySet();
		}

		// With a retention of at most a week, the day-to-week window has covered the rest of the
		// period.
		if (retentionPeriodInMins <= 7 * 24 * 60) {
			return backendMetrics.getBackendIdsForAppMetricsIds(appVsMetricIds);
		}

		//From the last week to the purge retention period
		endTime = new Date(currentTime - 7 * 24 * 60 * 60 * 1000);
		startTime = new Date(currentTime - retentionPeriodInMins * 60 * 1000);
		log.debug(operationName +
		          " filtering out candidate unresolved backends with CpM>0 from last week to retention period");
		metricDatas = getCrossAppMetricWithinRange(appVsMetricIds, startTime, endTime);
		if (metricDatas == null) {
			return Collections.emptySet();
		}
		filterOutMetricsWithMetricDataValues(appVsMetricIds, metricDatas, operationName);
		return backendMetrics.getBackendIdsForAppMetricsIds(appVsMetricIds);
	}

	private void filterOutMetricsWithMetricDataValues(Map<Long, Set<Long>> appVsMetricIds,
	                                                  Map<Long, MetricData[]> metricDataValues,
	                                                  String operationName) {
		boolean isDebugLogging = log.isDebugEnabled();
		Set<Long> metricIdsWithMetricData = new HashSet<>();
		for (MetricData[] metricData : metricDataValues.values()) {
			if (metricData == null) {
				continue;
			}

			for (MetricData cPMValue : metricData) {
				if (cPMValue == null) {
					continue;
				}

				MetricValue metricValue = MetricData.getMetricValueForFirstTimeslice(cPMValue);
				if (isDebugLogging) {
					log.debug(operationName + " checking for metric data; metric id:" + cPMValue.getMetricId() +
					          " metric value:" + metricValue);
				}
				if (metricValue != null && metricValue.getSum() > 0) {
					metricIdsWithMetricData.add(cPMValue.getMetricId());
				}
			}
		}

		Iterator<Map.Entry<Long, Set<Long>>> iter = appVsMetricIds.entrySet().iterator();
		while (iter.hasNext()){
			Map.Entry<Long, Set<Long>> entry = iter.next();
			Set<Long> metricIds = entry.getValue();
			metricIds.removeAll(metricIdsWithMetricData);
			if (metricIds.isEmpty()) {
				iter.remove();
			}
		}
	}

	@VisibleForTesting
	static class BackendMetrics {
		//key is the mds application ID
		//value is a LinkedHashSet since we want to preserve order so the next iteration
		//we can switch to the next item
		final Map<Long, Set<Long>> appVsMetricIds = new HashMap<>();
		/**
		 * Filled together with appVsMetricIds; ids missing here are skipped when metrics are
		 * turned back into backends.
		 */
		final Map<Long, Long> metricIdVsBackendId = new HashMap<>();

		/**
		 * Returns a map containing the next clampSize metrics, taken in order and removed from this instance.
		 * @return clamped map of apps and their metrics
		 */
		Map<Long, Set<Long>> getNextBackendMetricsClamped(int clampSize) {
			// Example: clampSize 10 with app A holding 6 ids and app B holding 7 returns all 6 of
			// A and 4 of B, removes A and leaves 3 in B. Which application is taken first follows
			// the HashMap's iteration order.
			Map<Long, Set<Long>> nextAppVsMetricIds = new HashMap<>();
			int currentNum = 0;
			Iterator<Map.Entry<Long, Set<Long>>> iter = appVsMetricIds.entrySet().iterator();
			while (iter.hasNext() && currentNum < clampSize){
				Map.Entry<Long, Set<Long>> entry = iter.next();
				Long applicationId = entry.getKey();
				Set<Long> metricIds = entry.getValue();

				Set<Long> newMetricIds = new LinkedHashSet<>();
				Iterator<Long> metricIdIter = metricIds.iterator();
				while (metricIdIter.hasNext() && currentNum < clampSize) {
					Long metricId = metricIdIter.next();
					newMetricIds.add(metricId);
					metricIdIter.remove();
					currentNum++;
				}
				nextAppVsMetricIds.put(applicationId, newMetricIds);

				if (metricIds.isEmpty()) {
					iter.remove();
				}
			}
			return nextAppVsMetricIds;
		}

		Set<Long> getBackendIdsForAppMetricsIds(Map<Long, Set<Long>> appVsMetricIds) {
			// Metrics with no backend mapping are skipped, and the LinkedHashSet keeps the order
			// in which backends are first met.
			Set<Long> backendIds = new LinkedHashSet<>();
			for (Set<Long> appMetricIds : appVsMetricIds.values()) {
				for (Long metricId : appMetricIds) {
					Long backendId = metricIdVsBackendId.get(metricId);
					if (backendId != null) {
						backendIds.add(backendId);
					}
				}
			}
			return backendIds;
		}
	}

	@VisibleForTesting
	interface BackendFilter {
		String getName();

		boolean backendPassesFilter(UnresolvedBackendFilterInfo filterInfo);
	}

	@VisibleForTesting
	BackendMetrics getUnresolvedBackendMetricsPassingFilter(BackendFilter filter, boolean includeSystemAccountApps) {
		// Walks each application's Backends subtree of the metric tree; an application whose query
		// fails is logged and skipped, and one with no children adds nothing. Each application
		// adds its own key, so the per-application merge never overwrites another application's
		// set.
		BackendMetrics backendMetrics = new BackendMetrics();

		Collection<Long> applicationIds = getAppsWithBackendMetrics(includeSystemAccountApps);
		for (Long applicationId : applicationIds) {
			// Clear the persistence context so that stale entities are not reused
			getEntityManager().clear();
			AMetricTreeItem[] backendItems;
			try {
				backendItems = metricBrowser.getMetricTreeChildrenOfPathInternal(applicationId, null,
				                                                                 LivenessStatus.ALL,
				                                                                 new String[]{"Backends"});
			} catch (ServerException e) {
				log.warn("Error while querying for application id:" + applicationId + " backend metrics", e);
				continue;
			}

			if (backendItems.length == 0) {
				continue;
			}

			BackendMetrics currentAppBackendMetrics =
				getBackendsMetrics(filter, backendItems, applicationId);
			backendMetrics.appVsMetricIds.putAll(currentAppBackendMetrics.appVsMetricIds);
			backendMetrics.metricIdVsBackendId.putAll(currentAppBackendMetrics.metricIdVsBackendId);
		}

		return backendMetrics;
	}

	@VisibleForTesting
	Collection<Long> getAppsWithBackendMetrics(boolean includeAllApps){
		// Plain JDBC outside the entity manager; any failure, including a checked SQLException, is
		// rethrown as a RuntimeException.
		Collection<Long> appIds = new HashSet<>();

		String sql = includeAllApps ? FIND_ALL_APPS_WITH_BACKEND : FIND_ALL_NON_SYSTEM_APPS_WITH_BACKEND;
		try (Connection connection = dataSource.getConnection();
		     Statement statement = connection.createStatement();
		     ResultSet resultSet = statement.executeQuery(sql)){
			while(resultSet.next()){
				long appId = resultSet.getLong(1);
				appIds.add(appId);
			}
		}catch(Exception e){
			throw new RuntimeException("Unable to execute query", e);
		}
		return appIds;
	}

	private BackendMetrics getBackendsMetrics(BackendFilter filter, AMetricTreeItem[] backendItems,
	                                          long applicationId)
	{
		// Items are handled in batches of 50, so each filter-info query carries at most 50 backend
		// ids. Example: 120 items run as batches of 50, 50 and 20, whose metric ids are merged
		// into one set for the application.
		int BATCH_SIZE = 50;
		List<List<AMetricTreeItem>> metricTreeItemPartitions = Lists.partition(Arrays.asList(backendItems), BATCH_SIZE);
		BackendMetrics backendMetrics = new BackendMetrics();
		for(List<AMetricTreeItem> backendItemsInCurrentPartition: metricTreeItemPartitions) {
			BackendMetrics currentParitionBackendMetrics = processBackendMetricsInBatch(filter, backendItemsInCurrentPartition, applicationId);
			Set<Long> metricIds = backendMetrics.appVsMetricIds.get(applicationId);
			// The first batch that has results (or any batch without them) goes through putAll;
			// later batches add their ids to the existing set.
			if (metricIds == null || !currentParitionBackendMetrics.appVsMetricIds.containsKey(applicationId)) {
				backendMetrics.appVsMetricIds.putAll(currentParitionBackendMetrics.appVsMetricIds);
			} else {
				metricIds.addAll(currentParitionBackendMetrics.appVsMetricIds.get(applicationId));
			}
			backendMetrics.metricIdVsBackendId.putAll(currentParitionBackendMetrics.metricIdVsBackendId);
		}
		return backendMetrics;
	}

	private BackendMetrics processBackendMetricsInBatch(BackendFilter filter, List<AMetricTreeItem> backendItems, long applicationId)
	{
		// Two passes over the batch: the first collects backend ids from items that are not tier
		// identifiers, one DAO lookup fetches their filter info for the account, and the second
		// keeps the calls-per-minute child metric of each backend that passes the filter. An
		// unknown account returns an empty result.
		boolean isDebugLogging = log.isDebugEnabled();
		String cPMMetricName = BTMetricType.CALLS_PER_MINUTE.getMetricName();
		Set<Long> backendIds = new HashSet<>(backendItems.size());
		BackendMetrics backendMetrics = new BackendMetrics();
		for (AMetricTreeItem item : backendItems) {
			if (!(item instanceof ApplicationComponentMetricTreeItem)) {
				continue;
			}
			ApplicationComponentMetricTreeItem backendItem = (ApplicationComponentMetricTreeItem)item;
			TransactionFlowItemIdentifier identifier = backendItem.getIdentifier();
			if (identifier.isComponentIdentifier()) {
				continue;
			}
			backendIds.add(identifier.getUnresolvedBackendCallId());
		}

		AccountProto.Account account = metadataCache.getAccountForApplication(applicationId);
		if(account == null){
			return backendMetrics;
		}
		Map<Long, UnresolvedBackendFilterInfo> backendInfo = getUnresolvedBackendFilterInfoMap(backendIds, account);
		for (AMetricTreeItem item : backendItems) {
			// Skip the same items that were filtered out above
			if (!(item instanceof ApplicationComponentMetricTreeItem)) {
				continue;
			}
			ApplicationComponentMetricTreeItem backendItem = (ApplicationComponentMetricTreeItem)item;
			TransactionFlowItemIdentifier identifier = backendItem.getIdentifier();
			if (identifier.isComponentIdentifier()) {
				continue;
			}
			long backendId = identifier.getUnresolvedBackendCallId();
			UnresolvedBackendFilterInfo unresolvedBackendFilterInfo = backendInfo.get(backendId);
			// Backends with no filter info, which includes every backend of a system account, are
			// never candidates.
			if (unresolvedBackendFilterInfo == null || !filter.backendPassesFilter(unresolvedBackendFilterInfo)) {
				continue;
			}

			AMetricTreeItem[] metricItems = backendItem.getChildren();
			for (AMetricTreeItem metricTreeItem : metricItems) {
				if (!cPMMetricName.equals(metricTreeItem.getName())) {
					continue;
				}

				// The calls-per-minute child is assumed to be a LeafMetricTreeItem; another item
				// type with that name would fail the cast.
				Long metricId = ((LeafMetricTreeItem)metricTreeItem).getMetricId();
				if (isDebugLogging) {
					log.debug("Found UNRESOLVED backend metric passing " + filter.getName() + " filter; CpM metric id:" + metricId);
				}
				Set<Long> metrics = backendMetrics.appVsMetricIds
					.computeIfAbsent(applicationId, k -> new LinkedHashSet<>());
				metrics.add(metricId);
				backendMetrics.metricIdVsBackendId.put(metricId, backendId);
			}
		}
		return backendMetrics;
	}


	@Override
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	public void deleteOrphanedBackendMetrics()
	{
		// Runs bucket after bucket until one deletes nothing; the persistence context is cleared
		// before each bucket. NOT_SUPPORTED runs this outside any transaction.
		int rows;
		do
		{
			getEntityManager().clear();
			try
			{
				rows = deleteOrphanedBackendMetricsBucket();
			}
			catch (Exception e)
			{
				// Catching Exception here since we log a Warning and continue. Any FatalError on the other hand
				// will escape and propagate up.
				log.warn("Aborting deleteOrphanedBackendMetrics due to an exception", e);
				return;
			}

		}
		while (rows > 0);
	}


	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public int deleteOrphanedBackendMetricsBucket()
	throws ServerException
	{
		// 60L forces long arithmetic: a 720-hour period gives 2,592,000,000 ms, which exceeds the
		// int maximum of 2,147,483,647. The query picks metrics mapped to BACKEND entities that
		// have no backend row and were created before the cutoff, capped at the bucket size read
		// from ControllerFlags.getInstance() rather than from the injected flags.
		long purgeTS = ClockUtils.getCurrentTime() -
		               (configManager.getBackendPermanentDeletionPeriod() * 60L * 60 * 1000);
		Set<Long> metricIDs = new HashSet<Long>();
		String sql = "select distinct mcm.metric_id " +
		             "from metric_config_map mcm " +
		             "left join unresolved_backend_call_info ubci on mcm.config_entity_id = ubci.id " +
		             "left join metric m on mcm.metric_id = m.id " +
		             "where m.created_on < " + purgeTS +
		             " and mcm.config_entity_type = 'BACKEND'" +
		             " and ubci.id is null limit " +
		             ControllerFlags.getInstance().getOrphanedBackendMetricsBucketSize();
		try (Connection connection = dataSource.getConnection();
		     PreparedStatement preparedStatement = connection.prepareStatement(sql);
		     ResultSet resultSet = preparedStatement.executeQuery())
		{
			while (resultSet.next())
			{
				long metricID = resultSet.getLong(1);
				metricIDs.add(metricID);
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException("Unable to execute query", e);
		}

		log.info("ID000085 Deleting orphaned backend metrics {}", metricIDs);
		// The number of metric ids found is returned, and deleteOrphanedBackendMetrics stops when
		// it drops to zero.
		metricManager.deleteMetricsWithReferencesInternal(metricIDs);
		return metricIDs.size();
	}


	@VisibleForTesting
	Map<Long, UnresolvedBackendFilterInfo> getUnresolvedBackendFilterInfoMap(Set<Long> backendIds,
	                                                                         AccountProto.Account account)
	{
		// An empty id set or a system account returns an empty map without a query, so no backend
		// of a system account ever passes a filter.
		if (backendIds.isEmpty()) {
			return Collections.emptyMap();
		}

		if (AccountEntity.isSystemAccount(account)) {
			return Collections.emptyMap();
		}

		Map<Long, UnresolvedBackendFilterInfo> unresolvedBackendCallFilterMap =
			unresolvedBackendCallInfoDao.findBackendsFilterInfoByAccountId(backendIds, account.getId());
		return unresolvedBackendCallFilterMap;
	}

	private Map<Long, MetricData[]> getCrossAppCachedMetricData(Map<Long, Set<Long>> appVsMetricIds, long duration)
	{
		// Flattens the map into parallel arrays, where entityIds[i] is an application id and
		// metricIds[i] holds that application's metric ids.
		long entityIds[] = new long[appVsMetricIds.size()];
		long metricIds[][] = new long[appVsMetricIds.size()][];
		int i = 0;
		for (Map.Entry<Long, Set<Long>> entry:appVsMetricIds.entrySet()) {
			entityIds[i] = entry.getKey();

			Set<Long> value = entry.getValue();
			metricIds[i] = ArrayUtils.toPrimitive(value.toArray(new Long[value.size()]));
			i++;
		}

		// Allows for only 1 day of cache retention
		duration = Math.min(duration, 1440);

		//Setup the time range for cached data to last x minutes
		TimeRangeSpecifier range = new TimeRangeSpecifier();
		range.setType(TimeRangeSpecifierType.BEFORE_NOW);
		range.setDurationInMinutes((int)duration);

		return getMetricData(entityIds, metricIds, range, true);
	}

	private Map<Long, MetricData[]> getCrossAppMetricData(Map<Long, Set<Long>> appVsMetricIds, long duration)
	{
		// Same flattening as the cached variant, but the duration is not capped and stored rather
		// than cached data is requested.
		long entityIds[] = new long[appVsMetricIds.size()];
		long metricIds[][] = new long[appVsMetricIds.size()][];
		int i = 0;
		for (Map.Entry<Long, Set<Long>> entry:appVsMetricIds.entrySet()) {
			entityIds[i] = entry.getKey();

			Set<Long> value = entry.getValue();
			metricIds[i] = ArrayUtils.toPrimitive(value.toArray(new Long[value.size()]));
			i++;
		}

		//Setup the time range to last x minutes
		TimeRangeSpecifier range = new TimeRangeSpecifier();
		range.setType(TimeRangeSpecifierType.BEFORE_NOW);
		range.setDurationInMinutes((int)duration);

		return getMetricData(entityIds, metricIds, range, false);
	}

	private Map<Long, MetricData[]> getCrossAppMetricWithinRange(Map<Long, Set<Long>> appVsMetricIds, Date startTime, Date endTime)
	{
		// Same flattening as the other two helpers, but the query uses an explicit start and end
		// time instead of a duration before now.
		long entityIds[] = new long[appVsMetricIds.size()];
		long metricIds[][] = new long[appVsMetricIds.size()][];
		int i = 0;
		for (Map.Entry<Long, Set<Long>> entry:appVsMetricIds.entrySet()){
			entityIds[i] = entry.getKey();

			Set<Long> value = entry.getValue();
			metricIds[i] = ArrayUtils.toPrimitive(value.toArray(new Long[value.size()]));
			i++;
		}

		//Setup the time range between the start and end times
		TimeRangeSpecifier range = new TimeRangeSpecifier();
		range.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
		range.setStartTime(startTime);
		range.setEndTime(endTime);

		return getMetricData(entityIds, metricIds, range, false);
	}

	@VisibleForTesting
	Map<Long, MetricData[]> getMetricData(long entityIds[], long metricIds[][], TimeRangeSpecifier range,
	                                      boolean useCacheData) {
		// A ServerException is logged and null returned; callers treat null as no answer and purge
		// or stamp nothing from that query. useCacheData is passed on only in test-data mode.
		Map<Long, MetricData[]> metricDatas = null;
		try {
			if (MetricQueryManagerTestBean.isTestDataModeEnabled()) {
				metricDatas = metricTestManager.getMetricDataInternal(EntityType.APPLICATION, entityIds, metricIds, range,
						true, true, useCacheData, true);
			} else {
				metricDatas = metricQueryServiceAdapter.getMetricDataInternalRollup(EntityType.APPLICATION, entityIds, metricIds,
						range, true, true);
			}
		} catch (ServerException e) {
			log.warn("Error while querying for metric data", e);
		}
		return metricDatas;
	}

	private EntityManager getEntityManager()
	{
		// The provider is asked on each call, so every caller uses the entity manager of the
		// current context.
		return entityManagerProvider.get();
	}

	public static class BackendresolutionStrategy extends AEntityUpdateStrategy<UnresolvedBackendCallInfoEntity>
	{
		private final long callId;
		private final long nodeId;
		private final BackendService backendService;

		BackendresolutionStrategy(long callId, long nodeId, BackendService backendService)
		{
			super("Trying to resolve backend call with id: " + callId + " to node id: " + nodeId);
			this.callId = callId;
			this.nodeId = nodeId;
			this.backendService = backendService;
		}

		@Override
		public UnresolvedBackendCallInfoEntity doEntityUpdate()
		throws ServerException
		{
			backendService.resolveBackendCallInfoToApplicationComponentNode(callId, nodeId);
			return null;
		}
	}
}
