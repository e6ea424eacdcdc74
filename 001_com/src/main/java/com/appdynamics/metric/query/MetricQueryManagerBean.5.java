package com.appdynamics.metric.query;
import com.appdynamics.entity.api.HibernateSessionCacheHelper;
import com.appdynamics.entity.api.HibernateSessionFactoryWrapper;
import com.appdynamics.entity.impl.HibernateSessionFactoryWrapperImpl;
import com.appdynamics.metricbrowser.api.MetricBrowserHierarchy;
import com.appdynamics.metricbrowser.api.MetricBrowserService;
import com.appdynamics.metricbrowser.event.MetricTreeEvent;
import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.OptimisticLockRecoveryHelper;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.constants.MetricTreeRootType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.Metric;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;
import com.fenvetra.ee.controller.beans.AEntityUpdateStrategy;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.manage.entitycache.MetricLifecycleEvent;
import com.fenvetra.ee.controller.beans.model.AAppConfigObjectPersistorBean;
import com.fenvetra.ee.controller.beans.util.metrics.MetricPathParser;
import com.fenvetra.ee.controller.entity.ABusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountWideMetricEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.MetricConfigMapEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.sql.DataSource;
import org.hibernate.Session;
import org.hibernate.impl.SessionFactoryImpl;
import org.slf4j.Logger;
import org.slf4j.Marker;

/** The Metric Query Manager Implementation */
@Interceptors(GuiceInterceptor.class)
@Stateless
@Local({IMetricQueryManager.class, IMetricQueryManagerInternal.class})
public class MetricQueryManagerBean extends AAppConfigObjectPersistorBean<Metric, MetricEntity>
    implements IMetricQueryManager, IMetricQueryManagerInternal
{

	private static final RepetitiveMessageLogger REPETITIVE_LOGGER = new RepetitiveMessageLogger(ServiceMarker.MQS, ModuleMarker.QUERY_SERVICE, LOGGER,
			2L,
			60L,
			1000L);
	private static final Logger METRIC_REGISTRATION_LOGGER = RepetitiveMessageLogManager.getLogger("com.appdynamics.METRICS.WRITE",
			10, 10 * STALE_METRIC_PURGER_METRIC_BUCKET_LIMIT,
			new Marker[] {Markers.WRITE_METRICS});
	
	@Inject
	private MetricBrowserService metricBrowser;
	
	@Inject
	private MetricConfigMapService metricConfigMapService;
	
	@Inject
	private OptimisticLockRecoveryHelper optimisticLockRecoveryHelper;

	@Inject
	private HibernateSessionCacheHelper hibernateSessionCacheHelper;

	@ControllerDataSource @Inject
	private DataSource datasource;

	private boolean isTestSHA1Collisions() {
		return true == testSha1Collisions;
	}

	private boolean testSha1Collisions = false;

	@Override
	@VisibleForTesting
	public void testSHA1Collisions(boolean yesno) {
		testSha1Collisions = yesno;
	}


	/**
	 * Describes how a metric should be updated in case of optimistic locking conflicts.
	 */
	public static class MetricUpdateStrategy extends AEntityUpdateStrategy<MetricEntity> {

		private final MetricTimeRollupType timeRollupType;
		private final MetricClusterRollupType clusterRollupType;
		private final MetricHoleHandlingType holeHandlingType;
		private final AgentType agentType;
		private final IMetricQueryManagerInternal metricMgr;
		private final long metricId;
		private final Long accountWideMetricId;


		/**
		 * Create a new strategy instance for handling optimistic locking conflicts
		 *
		 * @see IMetricQueryManagerInternal#updateMetricWithOptimisticLock(long, MetricTimeRollupType, MetricClusterRollupType, MetricHoleHandlingType, AgentType, Long)
		 * @see #doEntityUpdate()
		 */
		MetricUpdateStrategy( long metricId, MetricTimeRollupType timeRollupType, MetricClusterRollupType clusterRollupType,
										MetricHoleHandlingType holeHandlingType, AgentType agentType, IMetricQueryManagerInternal metricMgr,Long accountWideMetricId) {
			// This message goes to the superclass and names the metric id the conflict was on.
			super("Optimistic locking failure when attempting to update the metric id:" + metricId);
			this.metricId = metricId;
			this.timeRollupType = timeRollupType;
			this.clusterRollupType = clusterRollupType;
			this.holeHandlingType = holeHandlingType;
			this.agentType = agentType;
			this.metricMgr = metricMgr;
			this.accountWideMetricId=accountWideMetricId;

		}

		/**
		 * Calls the {@link IMetricQueryManagerInternal#updateMetricWithOptimisticLock(long, MetricTimeRollupType, MetricClusterRollupType, MetricHoleHandlingType, AgentType, Long)}
		 * method.
		 */
		@Override
		public MetricEntity doEntityUpdate()
			throws ServerException
		{
			// Repeats the whole locked update with the arguments captured when this strategy was
			// built.
			return metricMgr
					.updateMetricWithOptimisticLock(metricId, timeRollupType, clusterRollupType, holeHandlingType, agentType,accountWideMetricId);
		}
	}
	
	/**
	 * Updates the aggregation types of a metric, taking a write lock on the metric entity.
	 * Use with {@link MetricUpdateStrategy} to handle optimistic locking failures.
	 *
	 * @param metricId The id of the metric to update
	 * @param timeRollupType used for aggregating time buckets
	 * @param clusterRollupType used for aggregating values within a bucket
	 * @param holeHandlingType used to figure out what to do with missing buckets
	 * @param agentType value of the agent type the metric belongs to
	 * @param accountWideMetricId id of the account wide metric to associate, or null
	 * @throws ServerException
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	@Override
	public MetricEntity updateMetricWithOptimisticLock(long metricId, MetricTimeRollupType timeRollupType,
			MetricClusterRollupType clusterRollupType, MetricHoleHandlingType holeHandlingType, AgentType agentType,Long accountWideMetricId)
		throws ServerException
	{
		AccountWideMetricEntity accountWideMetricEntity = null;
		//If accountwideMetricId specified, use it
		if (accountWideMetricId != null) {
			//retrieve AccountWideMetric entity to associate it to metric entity
			accountWideMetricEntity = optimisticLockRecoveryHelper.getEntityWithWriteLock(AccountWideMetricEntity.class,accountWideMetricId);
			if(accountWideMetricEntity==null)
				throw new ObjectNotFoundException("No such account wide metric as " + accountWideMetricId + " to go with " + metricId);
		}


		MetricEntity metric = optimisticLockRecoveryHelper.getEntityWithWriteLock(MetricEntity.class, metricId);

		if (accountWideMetricEntity != null)
			metric.setAccountWideMetric(accountWideMetricEntity);

		metric.setAgentType(agentType);
		metric.setClusterRollupType(clusterRollupType);
		metric.setHoleHandlingType(holeHandlingType);
		metric.setTimeRollupType(timeRollupType);

		// The update event is queued in this transaction. The config map cache is cleared only
		// after it completes.
		eventProcessor.enqueueEvent(MetricLifecycleEvent.newUpdateTypeInstance(metric.getApplication().getAccount().getId(), Collections.singleton(metricId), Collections.<String, String>emptyMap()));
		invalidateMetricConfigMapCacheAfterTXCompletion(Collections.singleton(metric.getApplication().getId()));
		
		// Called after every change to the metric, just before it is returned.
		optimisticLockRecoveryHelper.beforeReturn();
		
		return metric;
	}
	
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public long[] registerMetrics(long appId, String[] metricNames, MetricTimeRollupType[] timeRollupTypes,
			MetricClusterRollupType[] clusterRollupTypes, MetricHoleHandlingType[] holeTypes, AgentType[] agentTypes,
			long[] accountWideMetricIds) throws ServerException {

		ApplicationEntity app = getEntityManager().find(ApplicationEntity.class, appId);
		long accountId = app.getAccount().getId();
		MetricRegistrationBatch.MetricRegistrationMetricPart[] metricParts =
				new MetricRegistrationBatch.MetricRegistrationMetricPart[metricNames.length];

		Set<Long> metricIds = new HashSet<>(metricNames.length);
		MetricRegistrationBatch metricRegistrationBatch = new MetricRegistrationBatch(metricConfigMapService.createBatchInsert());
		// The rollup, hole, agent and (when given) account-wide arrays are read by the same index,
		// so each must be at least as long as metricNames.
		for (int pos = 0; pos < metricNames.length; pos++) {
			Long accountWideMetricId = null;
			if (accountWideMetricIds != null) {
				// -2 marks a metric the caller has already rejected. It is recorded as
				// unregisterable with that status and skips the limit check, so no counters move.
				if (accountWideMetricIds[pos] == -2L) {
					//file bad metric
					metricParts[pos] = metricRegistrationBatch.addUnregisterableMetric(-2L, metricNames[pos]);
					continue;
				}
				accountWideMetricId = accountWideMetricIds[pos];
			}

			// Counters are bumped here for every metric that passes the check, before it is
			// created. A nonnull part means the limit was hit.
			MetricRegistrationBatch.MetricRegistrationUnregisterableMetricPart limitReached =
					checkAndAdjustMetricLimit(metricNames[pos], accountId, appId, 0, 0, metricRegistrationBatch);

			if (null != limitReached) {
				metricParts[pos] = limitReached;
				continue;
			}

			// The batch variant only queues rows. Everything is written once, by
			// processMetricRegistrationBatch after the loop.
			MetricRegistrationBatch.MetricRegistrationMetricPart metricPart = createMetricDupsNotOkInternal(
					app, metricNames[pos], timeRollupTypes[pos], clusterRollupTypes[pos], holeTypes[pos], agentTypes[pos],
					false, accountWideMetricId, Optional.<Long>absent() /* machineId */, metricRegistrationBatch,
					new long[0]);
			metricParts[pos] = metricPart;
			metricRegistrationBatch.addPostprocess(false, null, -1, metricIds, metricPart);
		}
		processMetricRegistrationBatch(metricRegistrationBatch, Collections.<MetricUpdateStrategy>emptySet(), false);
		// Events and cache invalidation happen only when the batch produced metric ids, so a batch
		// of only rejected names sends nothing.
		if (!metricIds.isEmpty()) {
			eventProcessor.enqueueEvent(new MetricLifecycleEvent(ApplicationMetricTreeEventType.ADD,
				app.getAccount().getId(), metricIds));
			invalidateMetricConfigMapCacheAfterTXCompletion(Collections.singleton(appId));
			eventProcessor.enqueueEvent(MetricTreeEvent.metricsCreatedEvent(app.getAccount().getId(),  appId, metricIds));
		}

		// Each position gets either the new metric id or the status stored in its unregisterable
		// part.
		return metricPartsToMetricIds(metricParts);
	}

	/*
	 * Adds an unregisterable metric part to the batch when a metric limit is hit; otherwise
	 * bumps the metric limit counters and returns null.
	 */
	private MetricRegistrationBatch.MetricRegistrationUnregisterableMetricPart checkAndAdjustMetricLimit(String metricName,
		long accountId, long applicationId, long tierId, long agentId,
		MetricRegistrationBatch metricRegistrationBatch)
	{
		long status = checkMetricLimits(metricName, applicationId, accountId, tierId, agentId);
		if (status != 0L) {
			return metricRegistrationBatch.addUnregisterableMetric(status, metricName);
		} else {
			// Every accepted name adds 1 to the all-metrics counter. Custom metric names also add
			// 1 to the custom counter.
			adjustAllMetricLimitCounters(accountId, applicationId, 1/*allMetricCountDelta*/, isCustomMetricName(metricName) ? 1/*customMetricCountDelta*/: 0);
			return null;
		}
	}
	
	
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRED)
	public long createMetricDupsNotOk(ApplicationEntity app, String name,
			MetricTimeRollupType timeRollupType, MetricClusterRollupType clusterRollupType,
			MetricHoleHandlingType holeType, AgentType agentType, boolean isVirtual,
			Long accountWideMetricId, long... childIds)
		throws ServerException
	{
		long appId = app.getId();
		long accountId = app.getAccount().getId();
		// A nonzero status is returned in place of an id. Counters move only when a metric was
		// created, and after creation, unlike the batch path.
		long status = checkMetricLimits(name, app.getId(), app.getAccount().getId(), 0, 0);
		final long metricId;
		if (status != 0L) {
			metricId = status;
		} else {
			metricId = createMetricDupsNotOkInternal(app, name, timeRollupType, clusterRollupType, 
					holeType, agentType, isVirtual, accountWideMetricId, Optional.<Long>absent(), childIds);
			adjustAllMetricLimitCounters(accountId, appId, 1, isCustomMetricName(name) ? 1: 0);
		}
		eventProcessor.enqueueEvent(new MetricLifecycleEvent(ApplicationMetricTreeEventType.ADD, app.getAccount().getId(), Collections.singleton(metricId)));
		invalidateMetricConfigMapCacheAfterTXCompletion(Collections.singleton(app.getId()));
		return metricId;
	}
	
	private long createMetricDupsNotOkInternal(ApplicationEntity app, String name,
			MetricTimeRollupType timeRollupType, MetricClusterRollupType clusterRollupType,
			MetricHoleHandlingType holeType, AgentType agentType, boolean isVirtual,
			Long accountWideMetricId, Optional<Long> machineId, long... childIds)
		throws ServerException
	{

		// Single-metric path: it builds its own batch and writes it at once. The id is already
		// assigned from the sequence before the write.
		MetricRegistrationBatch metricRegistrationBatch = new MetricRegistrationBatch(metricConfigMapService.createBatchInsert());
		MetricRegistrationBatch.MetricRegistrationMetricPart metricPart = createMetricDupsNotOkInternal(app,
				name, timeRollupType, clusterRollupType, holeType, agentType, isVirtual, accountWideMetricId,
				machineId, metricRegistrationBatch, childIds);

		processMetricRegistrationBatch(metricRegistrationBatch, Collections.<MetricUpdateStrategy>emptySet(), false);
		return metricPart.getMetric().getId();
	}

	private MetricRegistrationBatch.MetricRegistrationMetricPart createMetricDupsNotOkInternal(ApplicationEntity app, String name,
			MetricTimeRollupType timeRollupType, MetricClusterRollupType clusterRollupType,
			MetricHoleHandlingType holeType, AgentType agentType, boolean isVirtual,
			Long accountWideMetricId, Optional<Long> machineId, MetricRegistrationBatch metricRegistrationBatch,
			long... childIds) throws ServerException {
		METRIC_REGISTRATION_LOGGER.debug("ID000022 Creating metric {} in app {} ", name, app.getId());

		long appId = app.getId();
		Long ipId = validateMetricForInfoPoint(appId, name);

		MetricEntity metricE = new MetricEntity();
		metricE.setApplication(app);
		metricE.setNameWithSha1(name);
		metricE.setCacheable(isCacheableMetricName(name));
		metricE.setBaselineCacheable(isBaselineCacheableMetric(name));
		metricE.setClusterRollupType(clusterRollupType);
		metricE.setHoleHandlingType(holeType);
		metricE.setTimeRollupType(timeRollupType);
		metricE.setAgentType(agentType);
		metricE.setIsVirtual(isVirtual);

		// figure out the configEntities and metricTreeRootType for this metric
		// and add it to the metricConfigMap table
		final Set<EntityDefinition> uniqueEntityDefinitions;
		final MetricTreeRootType rootType;
		try {
			// The hierarchy is built from the proto before an id is assigned. Any failure is
			// rethrown as IllegalObjectStateException.
			final MetricBrowserHierarchy hierarchy = metricBrowser
					.getMetricBrowserHierarchyForMetric(metricE.toProto());

			uniqueEntityDefinitions = hierarchy.getConfigEntities();
			rootType = hierarchy.getRootType();
		} catch (Exception e) {
			throw new IllegalObjectStateException(e);
		}

		// Assign the next id from the metric sequence
		EntityManager entityManager = getEntityManager();
		// The id is taken from the metric sequence here because the row goes in through the batch
		// insert. Version starts at 0.
		metricE.setId(AEntity.getNextSequenceId(MetricEntity.class,entityManager));
		metricE.setVersion(0);

		setAccountWideMetricOnMetricEntityIfNeeded(metricE, accountWideMetricId, name, app.getName());

		// Test switch: every new name gets one fixed hash, so any second metric in the app drives
		// the collision loop below.
		if (isTestSHA1Collisions() ) {
			String sha1FF = "0000000000000000000000000000000000000000";
			metricE.setSha1OfName(sha1FF);
		}
		// Probe at most 100 hashes for this app. A hash held by a metric whose name differs,
		// ignoring case, is bumped and tried again. A free hash, or one held by the same name in
		// any case, ends the search. If all 100 tries collide, the metric goes on with the last
		// bumped hash.
		int retry_count = 0;
		try {
			try (Connection connection = datasource.getConnection()) {
				try (PreparedStatement preparedStatement = connection
						.prepareStatement("select `name` from `metric` where `application_id`=? and `name_sha1`=?")) {
					// bump the sha1 until it no longer collides with a differently named metric in the app
					while (retry_count++ < 100) {
						// Reset on every pass because the prepared statement is reused with the
						// new hash.
						int paramIndex = 1; // 1 based for JDBC
						preparedStatement.setLong(paramIndex++, metricE.getApplication().getId());
						preparedStatement.setString(paramIndex++, metricE.getSha1OfName());
						try (ResultSet resultSet = preparedStatement.executeQuery()) {
							// The name comparison ignores case, so a row whose name differs only
							// in case counts as the same metric, not as a collision.
							if (resultSet.next()
									&& !resultSet.getString("name").equalsIgnoreCase(
											metricE.getName())) {
								// Warn only on the first collision of this metric so one name
								// cannot flood the log.
								if (retry_count == 1) {
									REPETITIVE_LOGGER.throttleWithArgumentLogWarn("ID000599",
											"Detected SHA1 collision for metrics {},{}", metricE.getName(), resultSet.getString("name"));
								}
								metricE.incrementNameSha1();
							} else
								break;
						}
					}
				}
			}

		} catch (Exception e) {
			if (REPETITIVE_LOGGER.isTraceEnabled())
				REPETITIVE_LOGGER.throttleWithArgumentLogTrace("ID000599", "Exception during createMetric. Cant get name_sha1 ", e);
			// Any JDBC failure while checking the hash aborts the creation. The trace above is
			// written only when trace logging is on.
			throw new IllegalObjectStateException("Unable to create metric due to an error with fetching name_sha1", e);
		}

		MetricRegistrationBatch.MetricRegistrationMetricPart metricPart = metricRegistrationBatch.addMetric(metricE);
		String metricName = metricE.getName();
		long metricId = metricE.getId();
		addMetricConfigMaps(appId, machineId, uniqueEntityDefinitions, rootType, metricId, metricName, metricRegistrationBatch, metricPart);

		if (ipId!=null) {
			// There is a infopoint, add metric Id to InfoPoint table
			// Stat for that info point is named "Number of Calls"
			if (name.endsWith("Number of Calls")){
				metricRegistrationBatch.addInfoPoint(ipId, metricPart);
			}
		}

		// The virtual map is written only for virtual metrics with at least one child id.
		if (isVirtual && null != childIds && 0 < childIds.length) {
			// add the virtual metric map
			metricRegistrationBatch.addVirtualMetrics(childIds, metricPart);
		}
		
		if(MetricEntity.isMetricNameEndToEndLatencyBTSpecificName(metricName)){
			long btId = MetricPathParser.getBTIdFromMetricName(metricName);
			// -1 means no business transaction id was parsed. The link is added only if that
			// entity still exists.
			if (btId != -1) {
				ABusinessTransactionEntity aBusinessTransactionEntity = getEntityManager().find(ABusinessTransactionEntity.class, btId);
				if (aBusinessTransactionEntity != null) {
					// add the BT metric map
					metricRegistrationBatch.addBusinessTransaction(btId, metricPart);
				}
			}
		}
		
		registerAnchorMetricToEntityLivenessTracker(appId, metricId, metricName);

		Session hibernateSession = AEntity.getHibernateSession(entityManager);
		final HibernateSessionFactoryWrapper sessionFactory = new HibernateSessionFactoryWrapperImpl(
				(SessionFactoryImpl) hibernateSession.getSessionFactory());
		// Second-level caches for metrics and config maps are cleared only after a successful
		// commit. The session factory is captured now for use then.
		registerTransactionListener(new SuccessfulTransactionListener() {
			@Override
			protected void doSuccessfulAfterCompletion() {
				hibernateSessionCacheHelper.invalidate2ndLevelCaches(MetricEntity.class, sessionFactory);
				hibernateSessionCacheHelper.invalidate2ndLevelCaches(MetricConfigMapEntity.class,sessionFactory);
			}
		});

		reportMetricChurn(metricE.getName());
		return metricPart;
	}

	// Metric rows are written first. Config map, info point, business transaction and virtual
	// mapping rows all name metric ids, so they follow.
	private void processMetricRegistrationBatch(MetricRegistrationBatch batch,
		Set<MetricUpdateStrategy> metricUpdateStrategies, boolean tryOneByOne) throws ServerException {

		insertMetricsBatch(batch.getMetrics(), metricUpdateStrategies, tryOneByOne);
		postprocessMetricBatch(batch.getPostprocesses());
		metricConfigMapService.batchInsert(batch.getMcmBatchInsert());
		insertInfoPointsBatch(batch.getInfoPoints());
		insertBusinesstransactionsBatch(batch.getBusinessTransactions());
		insertVirtualMetricsMapping(batch.getVirtualMetrics());

	}
}
