package com.appdynamics.metric.query;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.eum.dis.core.add.EUMCloudManagerADDHelper;
import com.appdynamics.eum.dis.core.metadata.convert.ADDConvertHelper;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.appdynamics.metric.query.db.MetricTable;
import com.appdynamics.metricbrowser.api.EUMMetricChainParser;
import com.appdynamics.metricbrowser.api.EUMMetricChainVisitor;
import com.appdynamics.netviz.common.constants.metrics.NetVizMetricsHelper;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentDiagnosticMetrics;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.ApplicationDiagnosticDataType;
import com.fenvetra.ee.controller.api.constants.CompareDirection;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.Metric;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDeviationData;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IMetricQueryManager;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataPersistor;
import com.fenvetra.ee.controller.beans.manage.IHealthMetricsManagerInternal;
import com.fenvetra.ee.controller.beans.model.AAppConfigObjectPersistorBean;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.BTMetricType;
import com.fenvetra.ee.controller.entity.BusinessTransactionEntity;
import com.fenvetra.ee.controller.entity.MetricEntity;
import com.fenvetra.ee.metrics.BusinessTransactionMetrics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.Query;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Local({IMetricQueryManager.class, IMetricQueryManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class MetricQueryManagerBean extends AAppConfigObjectPersistorBean<Metric, MetricEntity>
		implements IMetricQueryManager, IMetricQueryManagerInternal {

	private static final Logger LOGGER = LoggerFactory.getLogger(MetricQueryManagerBean.class.getName());
	private static final RepetitiveMessageLogger REPETITIVE_LOGGER = new RepetitiveMessageLogger(ServiceMarker.MQS,
			ModuleMarker.QUERY_SERVICE, LOGGER, 2L, 60L, 1000L);

	@Inject
	private BtService btService;

	@EJB
	private IApplicationManagerInternal appMgr;

	@EJB
	private IHealthMetricsManagerInternal healthMetricsMgr;

	@Inject
	private IMetadataCache entityCache;

	@Inject
	private MetricMetadataService metricMetadataService;

	@Inject
	private AvailabilityMetricsManager availabilityMetricsManager;

	@Inject
	private MetricDao metricDao;

	@Inject
	private MQMB_MetricDataHelper dataFacade;

	@Override
	@PermitAll
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@Deprecated
	public MetricData[] getMetricDataByName(long appId, String[] metricNames,
			IEntityDefinition scope, TimeRangeSpecifier timeRangeSpecifier, boolean rollupDataPoints,
			boolean aggregateMetrics) throws ServerException
	{
		// A null scope is rejected before the permission check runs.
		if (scope == null)
		{
			throw new IllegalOperationException("null scope is not allowed in metric query");
		}
		checkPermission(new EntityDefinition(EntityType.APPLICATION, appId), PermissionAction.VIEW, true);

		// Queries a single entity with a single row of metric ids, so only the first result
		// element is returned.
		return getAppropriateMetricQueryManager().getMetricDataEx(scope.getEntityType(), new long[] {scope.getEntityId()},
				new long[][]{getMetricIdsByName(appId, true, metricNames)}, timeRangeSpecifier, rollupDataPoints)[0];
	}

	@Override
	public Map<Long, String> getNonExcludedEUMChainMetricsForADD(long applicationId, ApplicationDiagnosticDataType addType,
			long addId) throws ServerException {

		String firstItemInChainPrefix =
				EUMCloudManagerADDHelper.aDDTypeToBTMItemPrefixOrException(ADDConvertHelper.convert(addType));

		Query query = createQueryToFindMetricsWithPrefix(applicationId,
				BusinessTransactionMetrics.EUM_CHAIN_METRICS_PREFIX + firstItemInChainPrefix + ":" + addId + "|",
				"e.id, e.name");
		query.setHint("org.hibernate.cacheable", true);
		return filterNonExcludedEUMChainMetricsFromResults(applicationId, query);
	}

	@Override
	@PermitAll
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public Metric getMetricById(long metricId)
	{
		MetricProto.Metric protoMetric = metricMetadataService.getMetricProto(metricId);
		Metric metric = new Metric();
		metric.setId(protoMetric.getId());
		metric.setName(protoMetric.getName());
		metric.setClusterRollupType(MetricClusterRollupType.valueOf(protoMetric.getClusterRollupType()));
		metric.setTimeRollupType(MetricTimeRollupType.valueOf(protoMetric.getTimeRollupType()));
		metric.setHoleHandlingType(MetricHoleHandlingType.valueOf(protoMetric.getHoleHandlingType()));
		metric.setAgentType(AgentType.valueOf(protoMetric.getAgentType()));
		metric.setApplicationId(protoMetric.getApplicationId());
		metric.setVirtual(protoMetric.getIsVirtual());

		return metric;
	}

	@Override
	@PermitAll
	@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
	public List<MetricProto.Metric> getMetricsByIds(List<Long> metricIds) {
		return metricMetadataService.getMetricsProtos(metricIds);
	}

	public static void validateTypeForMetricDataQueries(EntityType type)
			throws IllegalOperationException {
		if (type == null) {
			throw new IllegalOperationException("Entity type is not specified");
		}
		// Only these three entity types are accepted. Any other type, or null, raises
		// IllegalOperationException.
		switch (type) {
			case APPLICATION:
			case APPLICATION_COMPONENT:
			case APPLICATION_COMPONENT_NODE:
				break;
			default:
				throw new IllegalOperationException(type + " is not supported");
		}
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@PermitAll
	public AvailabilityMetricIds getAgentAvailabilityMetrics(long applicationId)
	{
		return getAgentAvailabilityMetrics(applicationId, true, true);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	@PermitAll
	public AvailabilityMetricIds getAgentAvailabilityMetrics(long applicationId, boolean fetchAppAvailabilityMetric,
            boolean fetchMachineAvailabilityMetric)
	{
		IAvailabilityMetricSpecifier specifier = new DefaultAvailabilityMetricsSpecifier();
		List<String> metricNames = new ArrayList<>();
		if (fetchAppAvailabilityMetric)
		{
			metricNames.addAll(specifier.getAppAvailabilityMetricNames());
		}
		if (fetchMachineAvailabilityMetric)
		{
			metricNames.addAll(specifier.getMachineAvailabilityMetricNames());
		}
		// With both flags false the name list is empty, and the lookup receives no names.
		List<Long> ids = entityCache.getMetricIdsByNames(applicationId,metricNames);
		List<MetricProto.Metric> metrics = metricMetadataService.getMetricsProtos(ids);
		return getAvailabilityMetrics(metrics);
	}

	public static boolean isBaselineCacheableMetric(final String metricName) {
		// Both conditions are required: the name ends in one of the three BT metric names, and it
		// starts with one of the three category prefixes.
		if ((metricName.endsWith(BTMetricType.AVERAGE_RESPONSE_TIME.getMetricName()) ||
				metricName.endsWith(BTMetricType.CALLS_PER_MINUTE.getMetricName()) ||
				metricName.endsWith(BTMetricType.ERRORS_PER_MINUTE.getMetricName())) &&
				(metricName.startsWith(BusinessTransactionEntity.BTS_METRIC_CATEGORY_TRIMMED) ||
						metricName.startsWith(BusinessTransactionMetrics.APPLICATION_METRICS_PREFIX) ||
						metricName.startsWith(BusinessTransactionMetrics.BACKENDS_METRICS_PREFIX))) {
			return true;
		}
		return false;
	}


	@Override
	@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
	@PermitAll
	public int getMetricDataMaxTsMin(MetricTable metricTable) throws Exception
	{
		PerfDataPersistor query = new PerfDataPersistor();
		return query.getMetricMetadataTracker().getMetricDataMaxTsMin(metricTable);
	}

	@Override
	@PermitAll
	@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
	public void cacheMetrics()
	{
		EntityManager entityManager = getEntityManager();
		// The persistence context is cleared before the loop and after each application. This
		// keeps entities loaded for one application from accumulating across all active
		// applications.
		entityManager.clear();
		LOGGER.info("ID000331: Using metric cacheable index for cacheMetrics");

		Collection<Long> allActiveApplicationIds = appMgr.getAllActiveApplicationIds();

		for (Long appId : allActiveApplicationIds)
		{
			try
			{
				registerApplicationMetrics(
						appId, AgentDiagnosticMetrics.class, null, null, null,
						true, true, false, true, "Agent");
			} catch (ServerException e) {
				LOGGER.error("Failed to register application metrics", e);
			}
			healthMetricsMgr.cacheGCMemoryPoolMetricsOfApplication(appId);
			entityManager.clear();
		}
	}

	@Override
	@PermitAll
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public MetricDeviationData[] getTopDeviatingMetrics(final long appId, final long nodeId, final String metricPrefix,
													final long baselineId, final TimeRangeSpecifier timeRangeSpecifier,
													final CompareDirection direction, final int limit)
			throws ServerException
	{
		return dataFacade.getTopDeviatingMetrics(appId, nodeId, metricPrefix, baselineId, timeRangeSpecifier, direction, limit);
	}

	private static boolean isCustomMetricName(final String metricName) {
		// Matches the marker anywhere in the name, not only at the start.
		return StringUtils.contains(metricName, "Custom Metrics|");
	}

	private static boolean isCacheableMetricName(String metricName) {
		return isCacheableMetricName(metricName, ControllerFlags.getInstance());
	}

	private static boolean isCacheableEumGeoMetricName(String metricName, final ControllerFlags.DTO controllerFlags) {
		// When this flag is on, every geo metric is cached regardless of depth or country.
		if (controllerFlags.isEumGeoMetricDataCachingEnableAll()) {
			return true;
		}

		// Depth counts '|' separators, so names with up to four segments are always cached.
		// Example: "A|B|C|D" has depth 3 and is cached; "A|B|C|D|E" has depth 4 and goes to the
		// country check.
		final int depth = StringUtils.countMatches(metricName, "|");
		if (depth <= 3) {
			return true;
		}

		if(isCountryWhitelisted(metricName, controllerFlags)) {
			return true;
		}

		// by default do not cache Geo metric
		return false;
	}

	private static boolean isCacheableNetVizMetricName(String metricName) {
		if (metricName.startsWith("ADVANCED_NETWORK|Flows|")){
			//NetViz Dependency metric: "ADVANCED_NETWORK|Flows|Outbound|Remote Application Name|Remote Application Node Name|PUBLISHES")
			//NetViz Dependency metric Parent: "ADVANCED_NETWORK|Flows|Outbound|Remote Application Name|Remote Application Node Name"
			final int depth = StringUtils.countMatches(metricName, "|");
			// Only names with the flows prefix and at most three '|' qualify, which means one
			// segment after "Flows|". Deeper dependency names, like the examples above, return
			// false. The decision then rests on the last segment alone.
			if (depth <= 3) {
				return NetVizMetricsHelper.isCacheableMetric(StringUtils.substringAfterLast(metricName, "|"));
			}
		}
		return false;
	}

	private static boolean isCountryWhitelisted(final String metricName, final ControllerFlags.DTO controllerFlags) {
		// the country is the third "|"-separated token
		String[] metricNameSplit = StringUtils.split(metricName, "|");
		// This is reached only when the name has more than three '|'. The third token is read as
		// the country.
		String country = metricNameSplit[2];

		// Matching is exact and case-sensitive. Whitespace around the commas in the flag value is
		// not trimmed, so " US" does not match "US".
		for (String whitelistedCountry: controllerFlags.getEumGeoMetricDataCachingCountriesWhitelistCommaSeparated().split(",")){
			if (country.equals(whitelistedCountry)) {
				return true;
			}
		}

		return false;
	}

	private ApplicationEntity checkAppSecurity(long appId) throws ServerException {
		ApplicationEntity app = getEntityManager().find(ApplicationEntity.class, appId);
		// A missing application and an application of another account raise the same not-found
		// error, so callers cannot tell the two apart.
		if (app == null || !app.getAccount().getId().equals(_getCurrentAccountProto().getId())) {
			throw new ObjectNotFoundException("Application of id:" + appId + " is not present");
		}
		return app;
	}
	
	//returns resolved string, abstracts whether its component, federation or resolved cross-app string
	private Optional<String> getResolvedExitCallDestinationStringForMetric(long fromApplicationId,long toApplicationId,
																 Optional<Long> toComponentId, String metricName,
																 boolean isFederation)
	{
		if(isFederation)
		{
			 // Federation always resolves to "ExApp:" plus the target application id, whatever the
			 // metric name or component.
			 return Optional.of("ExApp:" + toApplicationId);
		}
		// different app, then cross-app string
		if(toApplicationId != fromApplicationId && !metricName.contains("From:App"))
		{
			return Optional.of(UnresolvedBackendCallInfo.getCrossAppResolvedString(toApplicationId));
		}
		// Same-app calls, and names containing "From:App", resolve to the target component id. An
		// absent component yields absent, and the caller then skips the metric.
		return toComponentId.transform(id -> String.valueOf(id));
	}


	private Map<String, LinkedList<MetricProto.Metric>> getAndResolveMatchedMetricsForBackend(
			long fromApplicationId, long backendId, long toApplicationId, Optional<Long> toComponentId, int maxMetricCount,
			boolean isFederation) {

		// Without federation there is nothing to resolve to unless a component is known, so the
		// result is an empty map rather than a partial one.
		if(!isFederation && !toComponentId.isPresent())
		{
			REPETITIVE_LOGGER.throttleWithArgumentLogWarn("ID000571",
					"Non-federation backend must have component but doesnt, fromApplicationId: {}, backendId: {}, toApplicationId: {}",
					fromApplicationId,
					backendId,
					toApplicationId);
			return Collections.emptyMap();
		}


		final Set<MetricQueryEntityDefinition> configEntities = Collections.singleton(new MetricQueryEntityDefinition(EntityType.BACKEND, backendId));
		// At most maxMetricCount metric ids are returned for the single BACKEND config entity.
		final List<Long> matchedMetrics = metricDao.getMetricIdsOfConfigMapEntities(null, configEntities, false, 0L, false, maxMetricCount);

		if (matchedMetrics.isEmpty()) {
              return Collections.emptyMap();
         }

		final Map<String, LinkedList<MetricProto.Metric>> newResolvedNameVsMetric = new HashMap<>();
		String match2 = null;
		String match1 = new UnresolvedBackendCallInfo(backendId).toUnresolvedString(); 

		// federation or cross-app calls may also carry the component-prefixed unresolved string
		if (isFederation || fromApplicationId != toApplicationId)
		{
			// Federation and cross-app exit calls may record the backend under either the plain
			// unresolved string or this "Component:"-prefixed one, so both spellings are
			// rewritten.
			match2 = "Component:" + match1;
		}
		
		String replacement;
		
		List<MetricProto.Metric> metrics = metricMetadataService.getMetricsProtos(matchedMetrics);


		for(MetricProto.Metric metric : metrics)
		{
			String oldMetricName = metric.getName();

			Optional<String> replacementOpt = getResolvedExitCallDestinationStringForMetric(fromApplicationId,toApplicationId,toComponentId,
					oldMetricName,isFederation);

			if(!replacementOpt.isPresent())
			{
				continue;
			}
			replacement = replacementOpt.get();
			String newName;
			// The component-prefixed form must be replaced before the bare form because match1 is
			// a suffix of match2. Replacing match1 first would leave a dangling "Component:" in
			// front of the replacement.
			if (match2 != null) {
				newName = replaceAll(oldMetricName, match2, replacement);
				newName = replaceAll(newName, match1, replacement);
			} else {
				newName = replaceAll(oldMetricName, match1, replacement);
			}
			// Several backend metrics can resolve to the same name. They are grouped under that
			// name in iteration order instead of overwriting each other.
			newResolvedNameVsMetric.computeIfAbsent(newName, name -> new LinkedList<>()).add(metric);
		}

		return newResolvedNameVsMetric;
	}

	// literal (non-regex) replacement of every occurrence of match
	private static String replaceAll(String name, String match, String replacement) {
		StringBuilder newValue = new StringBuilder(name.length());
		int start = 0;
		int end;
		// Scans left to right and replaces non-overlapping literal occurrences, so characters such
		// as '|' are not treated as regex syntax. Example: replaceAll("A|X|B|X", "X", "7") gives
		// "A|7|B|7".
		while ((end = name.indexOf(match, start)) != -1) {
			newValue.append(name.substring(start, end)).append(replacement);
			start = end + match.length();
		}
		newValue.append(name.substring(start));
		return newValue.toString();
	}

	public IMetricQueryManagerInternal getAppropriateMetricQueryManager() {
		// In test data mode every call returns a new test bean instead of this bean.
		if (MetricQueryManagerTestBean.isTestDataModeEnabled()) {
			return new MetricQueryManagerTestBean();
		} else {
			return this;
		}
	}

	private Query createQueryToFindMetricsWithPrefix(long applicationId,
																			String metricPrefix,
																			String selectedColumns) {
		String queryString = "select " + selectedColumns +
				" from MetricEntity e where e.application.id = :applicationId and e.name like :metricPrefix" +
				" and e.application.account.markedForPurge = false";
		Query query = getEntityManager().createQuery(queryString);
		query.setParameter("applicationId", applicationId);
		query.setParameter("metricPrefix", metricPrefix + "%");
		return query;
	}

	private Map<Long, String> filterNonExcludedEUMChainMetricsFromResults(long applicationId, Query results)
			throws ServerException {
		final List resultList = results.getResultList();
		HashSet<Long> allBtIds = collectAllBtIds(resultList);

		List<BusinessTransaction> bts = btService.findByIds(new ArrayList<Long>(allBtIds));
		AccountEntity currentAccount = applicationManager.getApplicationEntity(applicationId, true).getAccount();
		HashSet<Long> nonExcludedBtIdsForCurrentAccount = new HashSet<Long>();
		long btApplicationId;
		for (BusinessTransaction bt : bts) {
			btApplicationId = bt.getApplicationId();
			AccountProto.Account btAccount = entityCache.getAccountForApplication(btApplicationId);
			// A BT counts only if it is not excluded and its application belongs to the same
			// account as applicationId. BTs from other accounts are dropped even when they are not
			// excluded.
			if (!bt.isExcluded() && Long.valueOf(btAccount.getId()).equals(currentAccount.getId())) {
				nonExcludedBtIdsForCurrentAccount.add(bt.getId());
			}
		}

		Map<Long, String> goodMetricIdsAndNames = new HashMap<Long, String>(resultList.size());
		for (Object result : results.getResultList()) {
			// Each row holds [id, name], matching the "e.id, e.name" columns selected by the
			// caller.
			long metricId = (Long)((Object[])result)[0];
			String metricPath = (String)((Object[])result)[1];
			if (isGoodMetricChain(metricPath, nonExcludedBtIdsForCurrentAccount)) {
				goodMetricIdsAndNames.put(metricId, metricPath);
			}
		}
		return goodMetricIdsAndNames;
	}

	private HashSet<Long> collectAllBtIds(List resultList) {
		final HashSet<Long> allBtIds = new HashSet<Long>();
		for (Object result : resultList) {
			String metricPath = (String)((Object[])result)[1];
			EUMMetricChainParser.parse(metricPath, new EUMMetricChainVisitor() {
				@Override
				protected void visitBT(long btId) {
					// Gathers every BT id across all result rows, so the BTs can be loaded with
					// one findByIds call.
					allBtIds.add(btId);
				}
			});
		}
		return allBtIds;
	}

	private static boolean isGoodMetricChain(String metricPath, final Set<Long> goodBtIds) {
		// This is a one-element array so the anonymous visitor can write the flag. A chain is good
		// only if every BT id it visits is in goodBtIds. A chain with no BT ids stays good.
		final boolean[] isGood = new boolean[]{true};
		EUMMetricChainParser.parse(metricPath, new EUMMetricChainVisitor() {
			@Override
			protected void visitBT(long btId) {
				if (!goodBtIds.contains(btId)) {
					isGood[0] = false;
				}
			}
		});
		return isGood[0];
	}

	private AvailabilityMetricIds getAvailabilityMetrics(Collection<MetricProto.Metric> metrics)
	{
		AvailabilityMetricIds metricIds = new AvailabilityMetricIds();
		for(MetricProto.Metric metric : metrics)
		{
			// Null entries are skipped. The application check runs first, so a name recognised as
			// both types is recorded as APPLICATION.
			if(metric != null)
			{
				Optional<AvailabilityMetricIds.AvailabilityMetricType> metricType = Optional.absent();
				if(availabilityMetricsManager.isAppAvailabilityMetric(metric.getName()))
				{
					metricType = Optional.of(AvailabilityMetricIds.AvailabilityMetricType.APPLICATION);
				}
				else if(availabilityMetricsManager.isMachineAvailabilityMetric(metric.getName()))
				{
					metricType = Optional.of(AvailabilityMetricIds.AvailabilityMetricType.MACHINE);
				}
				if(metricType.isPresent())
				{
					metricIds.add(metric.getName(),metric.getId(),metricType.get() );
				}
			}

		}
		return metricIds;
	}
	private Set<Long> getMetricsAssociatedWithAppsFromOtherApps(Set<Long> applicationIds){
		// Selects metrics that belong to applications outside the given set but are mapped through
		// APPLICATION config entries to applications inside it.
		final Query query = getEntityManager().createQuery("select mcme.metric.id from MetricConfigMapEntity mcme where "
			+ " mcme.configEntityType = 'APPLICATION'"
			+ " and mcme.metric.application.id not in (:applicationIds)"
			+ " and "
			+ " mcme.configEntityId in (:applicationIds)");
		query.setParameter("applicationIds",applicationIds);
		// Wrapping the results in a set removes duplicate ids when a metric is mapped to more than
		// one of the applications.
		return new HashSet<>(query.getResultList());
	}
}
