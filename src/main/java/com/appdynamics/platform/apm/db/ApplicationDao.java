/*
 * Reads application records for account-scoped lookups, id lists, purge batches, configuration
 * timestamps, end-user-monitoring settings and application counts. Each public method takes an
 * entity manager from the injected provider, runs one query and reshapes the rows into lists, id
 * sets, maps or Optionals. Most queries keep only rows that are active and not templates; the
 * account-level filters on purge, deletion and expiry are added either as fixed query text or by
 * the query builder near the middle of the class. The two count methods serve the metered-entity
 * contract, and a helper object filters ids by domain columns.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.limits.EntityState;
import com.appdynamics.limits.MeteredEntityDao;
import com.appdynamics.modules.apm.topology.model.TopologyMetadata;
import com.appdynamics.platform.IdFilter;
import com.appdynamics.platform.apm.paging.metadata.DomainColumn;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.EUMEnabledInfo;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.entity.ApplicationEntity;
import com.fenvetra.ee.controller.entity.EUMConfigurationEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.hibernate.SQLQuery;
import org.hibernate.type.LongType;

/**
 * One shared instance; every method asks emProvider for the entity manager at call time rather
 * than keeping one.
 */
@Singleton
public class ApplicationDao extends BaseApplicationDao<ApplicationEntity> implements MeteredEntityDao
{

	/**
	 * Selects (name, id) pairs so callers can check each id before returning only the names.
	 */
	private static final String APP_NAME_AND_ID_BY_ACCOUNT = "select e.name, e.id "
					+ " from ApplicationEntity e where e.active = true and e.template = false and e.account.id = :accountId";

	private static final String FIND_ALL_APP_IDS = "select e.id from ApplicationEntity e where e.active = true and e.template = false";

	private static final String FIND_ALL_APP_IDS_INCLUDING_INACTIVE = "select e.id from ApplicationEntity e where e.template = false";

	/**
	 * An account passes only if it is not marked for purge, not deleted, and either has no
	 * expiration date or expires after :curTime.
	 */
	private static final String FIND_ALL_NONEXPIRED_NONPURGED_NONDELETED_APP_IDS = "select e.id from ApplicationEntity e where e.active = true" +
					" and e.template = false and e.account.markedForPurge = false and e.account.deleted = false " +
					" and (e.account.expirationDate is null or e.account.expirationDate > :curTime) ";

	private static final String FIND_ALL_NONEXPIRED_NONPURGED_APP_IDS_USING_TS = "select e.id from ApplicationEntity e where e.active = true" +
					" and e.template = false and e.account.markedForPurge = false and e.account.deleted = false " +
					" and (e.account.expirationDate is null or e.account.expirationDate > :curTime) " +
					" and e.createdOn < :ts and e.account.id = :accountId";

	private static final String FIND_ALL_NONEXPIRED_NONPURGED_APP_IDS_FOR_ACCOUNT = "select e.id from ApplicationEntity e where e.active = true" +
					" and e.template = false and e.account.markedForPurge = false and e.account.deleted = false " +
					" and (e.account.expirationDate is null or e.account.expirationDate > :curTime) " +
					" and e.account.id = :accountId";

	private static final String FIND_BY_EUM_APP_NAME = "select e from ApplicationEntity e where e.active = true" +
					" and e.template = false and e.account.id = :accountId and e.eumAppName = :eumAppName";

	private static final String FIND_APPLICATION_BY_NAME =
			"select e.id from ApplicationEntity e where e.account.id = :accountId and e.name = :appName and e.template = false";

	/**
	 * Picks applications that are inactive or whose account is marked for purge, skipping any
	 * whose earlier purge failed.
	 */
	private static final String APPLICATIONS_TO_PURGE = "select application from ApplicationEntity application where (application.active = false or application.account.markedForPurge = true) " +
			"and application.purgeErrorOccurred = false";
         
	private static final String GET_LATEST_DATA_GATHERING_CONFIG_TIMESTAMP =
			"select app.applicationConfiguration.dataGathererConfigTimestampMillis from ApplicationEntity app where app.id = :applicationId";

	/**
	 * The three selected columns are read back by position in
	 * getConfigChangeTimestampForApplication, so their order here must match indexes 0, 1 and 2
	 * there.
	 */
	private static final String GET_CONFIG_CHANGE_TIMESTAMP =
			"select app.applicationConfiguration.configChangeTimestamp," +
          " app.applicationConfiguration.defaultBackgroundTransactionConfiguration.configChangeTimestamp," +
          " app.applicationConfiguration.defaultTransactionConfiguration.configChangeTimestamp from ApplicationEntity app where app.id = :applicationId";

	private static final String FIND_APP_ID_FOR_NODE_ID = "select e.applicationComponent.application.id from ApplicationComponentNodeEntity e where e.id = :nodeId";

	private static final String FIND_ALL_NON_SYSTEM_ACCOUNT_APPLICATION_IDS =
			"select e.id from ApplicationEntity e where e.active = true and e.template = false and e.account.name != 'system'";

	private static final String FIND_DESTINATION_APP_ID_FOR_UNRESOLVED_BACKEND_CALL =
		"select e.applicationComponentNode.applicationComponent.application.id from UnresolvedBackendCallInfoEntity e " +
		" where e.id = :callId";

	private static final String FIND_ALL_APP_IDS_WITH_NAME = "select e.id from ApplicationEntity e where e.active = true and e.template = false and e.name = :appName";

	private static final String APP_ID_BY_APP_NAME_AND_ACCOUNT = "select e.id "
					+ " from ApplicationEntity e where e.active = true and e.template = false and e.name = :appName and e.account.id = :accountId";

	private static final String FIND_APP_BY_EUM_CLOUD_CONFIG_KEY = "select e from ApplicationEntity e where "
					+ "e.applicationConfiguration.eumConfiguration.eumCloudApplicationKey = :eumCloudAppKey";

	/**
	 * Returns (application id, tier id) pairs, grouped per application by
	 * getApplicationComponentIds.
	 */
	private static final String FIND_ALL_APP_COMPONENT_IDS = "select e.application.id, e.id from ApplicationComponentEntity e "
					+ "where e.application.id IN (:applicationIds)";

	private static final String  FIND_ALL_ACTIVE_APP_BY_ACCOUNTS = "select e.id, e.account.id from ApplicationEntity e where e.active = true and e.template = false and e.account.id IN (:accountIds)";

	private static final String SORT_APPS_BY_NAME = "select e from ApplicationEntity e where e.id IN (:applicationIds) ORDER BY e.name";

	/**
	 * Native SQL: keeps APM-type applications whose end-user-monitoring configuration has the
	 * general, mobile, web and IoT flags all false.
	 */
	private static final String FIND_ALL_APM_APPS_BY_ACCOUNTS_SQL = "select a.id, a.account_id from application a, " +
					"application_configuration ac, eum_configuration e where " + "a.account_id IN (:accountIds) and a.type = 'APM' and" +
					" a.application_configuration_id = ac.id and ac.eum_configuration_id = e.id and e.enabled = false " +
					"and e.mobile_enabled = false and e.web_enabled = false and e.iot_enabled = false";

	/**
	 * Native base query handed to daoHelper, which applies the domain-column filters on top of it.
	 */
	private static final String FIND_ALL_APP_IDS_NATIVE_SQL = "select e.id from application e";

	private static final String COUNT_APPLICATIONS_QUERY = "select count(*) from ApplicationEntity";

	/**
	 * One (account id, count) row per account that is not deleted; accounts with no applications
	 * produce no row.
	 */
	private static final String COUNT_APPLICATIONS_BY_ACCOUNT_QUERY = "select e.account.id, count(*) "
					+ "from ApplicationEntity e where e.account.deleted is false  group by e.account.id";

	/**
	 * Native SQL: the hidden names are joined with "|" into one REGEXP alternation, so an
	 * application is dropped when its name matches any of them.
	 */
	private static final String FIND_NON_HIDDEN_APP_BY_ACCOUNTS = "SELECT id, account_id FROM application WHERE active = true AND "
					+ "template = false AND name NOT REGEXP '" +
					String.join("|", TopologyMetadata.HIDDEN_APPLICATION_NAMES) + "' AND account_id IN (:accountIds)";

	@Inject
	private AEntityDaoHelper daoHelper;

	@Inject
	public ApplicationDao(Provider<EntityManager> emProvider)
	{
		super(emProvider);
	}

	/**
	 * Loads every active non-template application of the account and applies the filter in memory.
	 * A name is kept only when filter.isAllowed accepts its id, so a filter that rejects
	 * everything yields an empty list.
	 */
	public List<String> getNamesByAccount(long accountId, IdFilter filter) throws ServerException
	{
		Query query = this.emProvider.get().createQuery(APP_NAME_AND_ID_BY_ACCOUNT);
		query.setParameter("accountId", accountId);
		List<Object[]> rawResults = query.getResultList();

		List<String> filteredResults = new ArrayList<>(rawResults.size());
		for (Object[] rawResult : rawResults)
		{
			String name = (String) rawResult[0];
			Long entityId = (Long) rawResult[1];
			if (filter.isAllowed(entityId))
			{
				filteredResults.add(name);
			}
		}

		return filteredResults;
	}

	/**
	 * Groups active non-template application ids by account id. An account with no applications
	 * gets no key, and no matching rows at all gives an empty immutable map.
	 */
	public Map<Long, Set<Long>> getAppsByAccountIds(final Set<Long> accountIds)
	{
		Map<Long, Set<Long>> map = new HashMap<>();
		Query query = this.emProvider.get().createQuery(FIND_ALL_ACTIVE_APP_BY_ACCOUNTS);
		query.setParameter("accountIds", accountIds);
		List<Object[]> results = query.getResultList();
		if (results.isEmpty())
		{
			return Collections.emptyMap();
		}
		for (Object[] entry : results)
		{
			Long appId = (Long) entry[0];
			Long accountId = (Long) entry[1];
			if (!map.containsKey(accountId))
			{
				map.put(accountId, new HashSet<Long>());
			}
			map.get(accountId).add(appId);
		}
		return map;
	}

	public Map<Long, Set<Long>> getNonHiddenAppsByAccountIds(final Set<Long> accountIds)
	{
		// Delegates to the shared native-query grouping, so every requested account appears in the
		// result.
		return runQueryWithAccountParam(accountIds, FIND_NON_HIDDEN_APP_BY_ACCOUNTS);
	}

	public Map<Long, Set<Long>> getApmAppsByAccountIds(final Set<Long> accountIds)
	{
		return runQueryWithAccountParam(accountIds, FIND_ALL_APM_APPS_BY_ACCOUNTS_SQL);
	}

	/**
	 * Runs a native query that must select columns labelled id and account_id, and bind
	 * :accountIds, then groups application ids by account.
	 */
	private Map<Long, Set<Long>> runQueryWithAccountParam(final Set<Long> accountIds, final String queryString)
	{
		Query query = this.emProvider.get().createNativeQuery(queryString);
		query.setParameter("accountIds", accountIds);
		Map<Long, Set<Long>> map = new HashMap<>();
		SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
		// Declares both columns as Long so that the (Long) casts below hold whatever numeric type
		// the JDBC driver would otherwise return.
		sqlQuery.addScalar("id", new LongType());
		sqlQuery.addScalar("account_id", new LongType());
		List<Object[]> results = query.getResultList();
		// When nothing matches, the result is an empty immutable map with no keys. The requested
		// accounts are not filled in on this path.
		if (results.isEmpty())
		{
			return Collections.emptyMap();
		}
		for (Object[] entry : results)
		{
			Long appId = (Long) entry[0];
			Long accountId = (Long) entry[1];
			if (!map.containsKey(accountId))
			{
				map.put(accountId, new HashSet<Long>());
			}
			map.get(accountId).add(appId);
		}
		//for the accountIds not found, add empty set
		for (Long accountId : accountIds)
		{
			if (!map.containsKey(accountId))
			{
				map.put(accountId, Collections.<Long>emptySet());
			}
		}

		return map;
	}

	/**
	 * The limit caps the batch size. No order is set, so which matching rows come back is up to
	 * the database.
	 */
	public List<ApplicationEntity> findApplicationsToPurge(int limit)
	{
		@SuppressWarnings("unchecked") List<ApplicationEntity> list = this.emProvider.get().createQuery(APPLICATIONS_TO_PURGE)
						.setMaxResults(limit).getResultList();
		return list;
	}


	/**
	 * With no statuses given, the query keeps only active non-template applications and adds no
	 * account filters.
	 */
	public Collection<Long> getAllApplicationIds(Account.Status... avoidStatuses)
	{
		final String queryString = buildAllApplicationIdsQuery(avoidStatuses);
		final EntityManager em = emProvider.get();
		@SuppressWarnings("unchecked")
		Collection<Long> ids = em.createQuery(queryString).getResultList();
		return ids;
	}

	public Collection<Long> getAllApplicationIdsIncludingInactive(Account.Status... avoidStatuses)
	{
		// Starts from the template-only filter, so inactive applications are included. Order
		// direction 0 adds no ORDER BY.
		final String queryString = buildAllApplicationIdsQuery(FIND_ALL_APP_IDS_INCLUDING_INACTIVE, 0, avoidStatuses);
		final EntityManager em = emProvider.get();
		@SuppressWarnings("unchecked")
		Collection<Long> ids = em.createQuery(queryString).getResultList();
		return ids;
	}

	/**
	 * A positive orientation sorts names ascending, a negative one descending, and 0 leaves the
	 * order unsorted.
	 */
	public List<Long> getAllApplicationIdsSortedByName(int orderByOrientation, Account.Status... avoidStatuses)
	{
		final String queryString = buildAllApplicationIdsQuery(orderByOrientation, avoidStatuses);
		@SuppressWarnings("unchecked") List<Long> ids = emProvider.get().createQuery(queryString).getResultList();
		return ids;
	}

	/**
	 * Unlike the builder-based methods, this one also drops applications of deleted accounts.
	 */
	public Collection<Long> getAllActiveApplicationIdsWithActiveAccount()
	{
		final EntityManager em = emProvider.get();
		@SuppressWarnings("unchecked")
		Query query = em.createQuery(FIND_ALL_NONEXPIRED_NONPURGED_NONDELETED_APP_IDS);
		//never use the query cache for this method
		query.setHint("org.hibernate.cacheable", false);
		// The expiry comparison uses the clock read at call time, so an account that has just
		// expired drops out on the next call.
		query.setParameter("curTime", ClockUtils.getCurrentTime());
		final Collection<Long> ids = query.getResultList();
		return ids;
	}

	/**
	 * Same filters as the method above, restricted to one account and to applications whose
	 * createdOn is strictly earlier than timeStamp.
	 */
	public Collection<Long> getAllActiveAppIdsWithActiveAccountAndCreatedBefore(long timeStamp, long accountId)
	{
		final EntityManager em = emProvider.get();
		@SuppressWarnings("unchecked")
		final Query query = em.createQuery(FIND_ALL_NONEXPIRED_NONPURGED_APP_IDS_USING_TS);
		//never use the query cache for this method
		query.setHint("org.hibernate.cacheable", false);
		query.setParameter("curTime", ClockUtils.getCurrentTime());
		query.setParameter("ts", timeStamp);
		query.setParameter("accountId", accountId);
		final Collection<Long> ids = query.getResultList();
		return ids;
	}


	/**
	 * Same filters as getAllActiveApplicationIdsWithActiveAccount, limited to a single account.
	 */
	public Collection<Long> getAllActiveAppIdsWithActiveAccountId(long accountId)
	{
		final EntityManager em = emProvider.get();
		@SuppressWarnings("unchecked")
		final Query query = em.createQuery(FIND_ALL_NONEXPIRED_NONPURGED_APP_IDS_FOR_ACCOUNT);
		//never use the query cache for this method
		query.setHint("org.hibernate.cacheable", false);
		query.setParameter("curTime", ClockUtils.getCurrentTime());
		query.setParameter("accountId", accountId);
		final Collection<Long> ids = query.getResultList();
		return ids;
	}

	public Collection<Long> getAllAnalyticsApplicationIds()
	{
		// The builder output ends without an ORDER BY (direction 0), so the name condition can be
		// appended directly.
		final String queryString = buildAllApplicationIdsQuery(Account.Status.EXPIRED, Account.Status.MARKED_FOR_PURGE);
		// LIKE with a trailing % keeps applications whose names start with this fixed prefix.
		final String queryString2 = queryString + " and e.name like 'AppDynamics Analytics-%'";
		@SuppressWarnings("unchecked")
		Collection<Long> ids = emProvider.get().createQuery(queryString2).getResultList();
		return ids;
	}

	/**
	 * The count query comes from a static method on ApplicationEntity.
	 */
	public int getTierCount(long applicationId)
	{
		EntityManager entityManager = emProvider.get();
		return ApplicationEntity.countApplicationComponentsForApplication(applicationId, entityManager);
	}

	public long getApplicationCountForAccount(long accountId)
	{
		return ApplicationEntity.countApplicationsForAccount(accountId, emProvider.get());
	}

	/**
	 * Returns the newest of the application's three configuration-change timestamps. For example,
	 * 100, 250 and 180 give 250. Absent means no application has this id.
	 */
	public Optional<Long> getConfigChangeTimestampForApplication(long appId)
	{
		@SuppressWarnings("unchecked")
		final Query query = this.emProvider.get().createQuery(GET_CONFIG_CHANGE_TIMESTAMP);
		query.setParameter("applicationId", appId);
		// COMMIT flush mode stops pending changes in the persistence context from being flushed
		// before this query, so edits not yet flushed in the current transaction may not be
		// visible.
		query.setFlushMode(FlushModeType.COMMIT);
		// Allows Hibernate's query cache for this lookup, unlike the expiry-based id queries
		// above.
		query.setHint("org.hibernate.cacheable", true);
		List<Object[]> results = query.getResultList();
		if (results.isEmpty())
		{
			return Optional.absent();
		}

		Object[] timestamps = results.get(0);
		Long configChangeTS = (Long) timestamps[0];
		Long defaultBackgroundTS = (Long) timestamps[1];
		Long defaultTransactionTS = (Long) timestamps[2];

		return Optional.of(Math.max(configChangeTS, Math.max(defaultBackgroundTS, defaultTransactionTS)));
	}
	
	/**
	 * Absent when no application has this id. Otherwise it holds the single stored data-gatherer
	 * configuration timestamp.
	 */
	public Optional<Long> getDataGathererConfigUpdateTimestamp(long appId)
	{
		@SuppressWarnings("unchecked")
		final Query query = this.emProvider.get().createQuery(GET_LATEST_DATA_GATHERING_CONFIG_TIMESTAMP);
		query.setParameter("applicationId", appId);
		query.setFlushMode(FlushModeType.COMMIT);
		query.setHint("org.hibernate.cacheable", true);
		List<Long> resultList = query.getResultList();
		if (resultList.isEmpty())
		{
			return Optional.absent();
		}
		else
		{
			return Optional.of(resultList.get(0));
		}
	}

	/**
	 * Maps each application id to its tier ids. Applications without tiers get no key, and the
	 * results are cached in a dedicated Hibernate cache region.
	 */
	public Map<Long, Set<Long>> getApplicationComponentIds(Set<Long> appIds)
	{
		@SuppressWarnings("unchecked")
		Query query = this.emProvider.get().createQuery(FIND_ALL_APP_COMPONENT_IDS);
		query.setParameter("applicationIds", appIds);
		query.setHint("org.hibernate.cacheable", true);
		query.setHint("org.hibernate.cacheRegion", "custom.FindAllAppComponentsRegion");
		List<Object[]> rawResults = query.getResultList();

		Map<Long, Set<Long>> map = new HashMap<>();

		for (Object[] rawResult : rawResults)
		{
			Long appId = (Long) rawResult[0];
			Long tierId = (Long) rawResult[1];
			if (!map.containsKey(appId))
			{
				map.put(appId, new HashSet<Long>());
			}
			map.get(appId).add(tierId);
		}

		return map;

	}

	private String buildAllApplicationIdsQuery(Account.Status... avoidStatuses)
	{
		return buildAllApplicationIdsQuery(0, avoidStatuses);
	}

	/**
	 * The default base query keeps only active non-template applications.
	 */
	private String buildAllApplicationIdsQuery(int orderByDirection, Account.Status... avoidStatuses)
	{
		return buildAllApplicationIdsQuery(FIND_ALL_APP_IDS, orderByDirection, avoidStatuses);
	}

	/**
	 * Appends a condition for each avoided status: MARKED_FOR_PURGE excludes purge-marked
	 * accounts, and EXPIRED excludes accounts whose expiration date is at or before now. Any other
	 * status adds nothing. A status listed twice appends the same condition twice, which leaves
	 * the result unchanged.
	 */
	private String buildAllApplicationIdsQuery(String baseQuery, int orderByDirection, Account.Status... avoidStatuses)
	{
		StringBuilder queryString = new StringBuilder(baseQuery);

		for (Account.Status status : avoidStatuses)
		{
			if (Account.Status.MARKED_FOR_PURGE == status)
			{
				queryString.append(" and e.account.markedForPurge = false  ");
			} else if (Account.Status.EXPIRED == status)
			{
				// The current time is written into the query text as a literal, not bound as a
				// parameter, so each call produces a different query string.
				long currentTime = System.currentTimeMillis();
				queryString.append(" and (e.account.expirationDate is null or e.account.expirationDate > ").append(currentTime).append(") ");
			}
		}

		// Example: EXPIRED with direction -1 gives base + " and (e.account.expirationDate is null
		// or e.account.expirationDate > <now>) order by e.name DESC". ORDER BY is appended last
		// because conditions cannot follow it.
		if (orderByDirection != 0)
		{
			queryString.append(" order by e.name");
			if (orderByDirection > 0)
			{
				queryString.append(" ASC");
			}
			else
			{
				queryString.append(" DESC");
			}
		}
		return queryString.toString();
	}


	/**
	 * Returns -1 when no node has this id, so callers must check for that value before using the
	 * result.
	 */
	public long getApplicationIdByNodeId(long nodeId)
	{
		@SuppressWarnings("unchecked")
		Query query = this.emProvider.get().createQuery(FIND_APP_ID_FOR_NODE_ID);
		query.setParameter("nodeId", nodeId);
		query.setHint("org.hibernate.cacheable", true);
		List<Long> results = query.getResultList();
		if (results.isEmpty())
		{
			return -1;
		}

		return results.get(0);
	}

	/**
	 * Resolves the call record to the application that owns its node. Returns -1 when no record
	 * has this id, and does not flush pending changes first.
	 */
	public long getDestinationApplicationIdForUnresolvedBackendCallInfoInternal(long callId)
	{
		@SuppressWarnings("unchecked")
		Query query = emProvider.get().createQuery(FIND_DESTINATION_APP_ID_FOR_UNRESOLVED_BACKEND_CALL);
		query.setParameter("callId", callId);
		query.setFlushMode(FlushModeType.COMMIT);
		@SuppressWarnings("unchecked") List<Long> results = query.getResultList();
		if (results.isEmpty())
		{
			return -1;
		}

		return results.get(0);
	}

	/**
	 * @return a collection of application ids that are just active, they do not have to be non-expired etc.
	 */
	public Collection<Long> findAllNonSystemAccountApplicationIds()
	{
		@SuppressWarnings("unchecked") final
		Query query = this.emProvider.get().createQuery(FIND_ALL_NON_SYSTEM_ACCOUNT_APPLICATION_IDS);
		final Collection<Long> applicationIds = query.getResultList();
		return applicationIds;
	}

	/**
	 * distinct collapses tiers of the same application into one id. Ids matching no tier
	 * contribute nothing.
	 */
	public List<Long> findByComponentIDs(final Collection<Long> componentIDs)
	{
		Query query = this.emProvider.get().createQuery("select distinct(e.application.id) from ApplicationComponentEntity e where " +
						"e.id IN (:componentIds)");
		query.setParameter("componentIds", componentIDs);
		return (List<Long>)query.getResultList();
	}

	/**
	 * Node ids map through their tier to the application, and duplicates are collapsed by
	 * distinct.
	 */
	public List<Long> findByNodeIds(final Set<Long> nodeIds)
	{
		Query query = this.emProvider.get().createQuery("select distinct(e.applicationComponent.application.id) from ApplicationComponentNodeEntity e where " +
				"e.id IN (:nodeIds)");
		query.setParameter("nodeIds", nodeIds);
		return (List<Long>)query.getResultList();
	}

	/**
	 * Not scoped to an account, so the same name can return ids from several accounts.
	 */
	public List<Long> findAllAppIdsWithAppName(String appName)
	{
		@SuppressWarnings("unchecked")
		Query query = this.emProvider.get().createQuery(FIND_ALL_APP_IDS_WITH_NAME);
		query.setParameter("appName", appName);
		return query.getResultList();
	}

	/**
	 * Appends the direction after ORDER BY e.name, so it applies to the name sort. Ids that match
	 * no application are simply missing from the result.
	 */
	public List<ApplicationEntity> sortAppsByNames(List<Long> appIds, boolean ascendingOrder)
	{
		StringBuilder sql = new StringBuilder(SORT_APPS_BY_NAME);
		if (ascendingOrder)
		{
			sql.append(" ASC");
		}
		else
		{
			sql.append(" DESC");
		}
		@SuppressWarnings("unchecked")
		Query query = this.emProvider.get().createQuery(sql.toString());
		query.setParameter("applicationIds", appIds);
		return query.getResultList();
	}

	/**
	 * Null or empty input returns an empty list without touching the database. Otherwise daoHelper
	 * narrows the given ids using the column and criteria lists.
	 */
	public List<Long> filterApplications(List<Long> appIds, List<DomainColumn> filteringColumns, List<String> filteringCriterias)
	{
		if (appIds == null || appIds.isEmpty())
		{
			return Collections.emptyList();
		}

		return daoHelper.filterIdsInEntities(FIND_ALL_APP_IDS_NATIVE_SQL, appIds, filteringColumns, filteringCriterias);
	}

	/**
	 * Returns the first matching id, or -1 when no active non-template application in that account
	 * has this name.
	 */
	public long getIdByAppNameAndAccount(String appName, long accountId)
	{
		Query query = this.emProvider.get().createQuery(APP_ID_BY_APP_NAME_AND_ACCOUNT);
		query.setParameter("appName", appName);
		query.setParameter("accountId", accountId);
		@SuppressWarnings("unchecked") List<Long> results = query.getResultList();
		if (results.isEmpty())
		{
			return -1;
		}
		return results.get(0);
	}

	/**
	 * Converts the ids collected by ApplicationEntity into an array sized to match.
	 */
	public Long[] getApplicationsWithTiers(long accountId) throws ServerException
	{
		Collection<Long> coll = ApplicationEntity.getApplicationsWithTiersInAccount(accountId, emProvider.get());
		return coll.toArray(new Long[coll.size()]);
	}

	/**
	 * Not limited by account or active flag, so one key can match several applications. An empty
	 * match is returned as absent rather than as an empty list.
	 */
	public Optional<List<ApplicationEntity>> getApplicationsByEumCloudAppKey(String eumCloudAppKey)
	{
		Query query = this.emProvider.get().createQuery(FIND_APP_BY_EUM_CLOUD_CONFIG_KEY);
		query.setParameter("eumCloudAppKey", eumCloudAppKey);
		@SuppressWarnings("unchecked") List<ApplicationEntity> results = query.getResultList();
		if (results.isEmpty())
		{
			return Optional.absent();
		}
		return Optional.of(results);
	}

	/**
	 * Returns null when nothing matches. When several match, it takes the first row, whose order
	 * the query does not fix.
	 */
	public ApplicationEntity findByEumAppName(long accountId, String eumAppName)
	{
		Query query = this.emProvider.get().createQuery(FIND_BY_EUM_APP_NAME);
		query.setParameter("accountId", accountId);
		query.setParameter("eumAppName", eumAppName);
		List<ApplicationEntity> results = query.getResultList();
		if (results.isEmpty())
		{
			return null;
		}
		else
		{
			return results.get(0);
		}
	}

	/**
	 * An application that belongs to a different account is treated as missing. For example, id 7
	 * owned by account 2 but requested for account 5 gives null, or ObjectNotFoundException when
	 * throwException is true.
	 */
	public ApplicationEntity getApplicationEntity(long accountId, long applicationId, boolean throwException)
			throws ServerException
	{
		ApplicationEntity entity = findById(applicationId);
		if (entity != null && entity.getAccount().getId() != accountId)
		{
			entity = null;
		}
		if (throwException && entity == null)
		{
			throw new ObjectNotFoundException("Invalid application id: " + applicationId + " specified");
		}
		else
		{
			return entity;
		}
	}

	/**
	 * Relies on the inherited getByAccountAndId for the account check. An absent result becomes
	 * ObjectNotFoundException, so this method never returns null.
	 */
	public ApplicationEntity getApplicationEntity(long accountId, long id)
					throws ObjectNotFoundException, UnauthorizedAccessException
	{
		ApplicationEntity application = null;
		Optional<ApplicationEntity> optional = getByAccountAndId(accountId, id);
		if (optional.isPresent())
		{
			application = optional.get();
		}
		if (application == null)
		{
			throw new ObjectNotFoundException("Invalid application id:" + id);
		}
		return application;
	}

	public EUMEnabledInfo[] getEumEnabledInfoForAllApplicationsIncludingHidden(long accountId) throws ServerException
	{
		Collection<EUMEnabledInfo> coll = ApplicationEntity
						.getEUMEnabledInfoForAllApplicationsInAccount(accountId, emProvider.get());
		return coll.toArray(new EUMEnabledInfo[coll.size()]);
	}

	public boolean isEumEnabledForApp(long accountId, long appId) throws ServerException
	{
		// Throws when the application is missing or belongs to another account. A missing
		// end-user-monitoring configuration is reported as false.
		ApplicationEntity app = getApplicationEntity(accountId, appId, true);
		EUMConfigurationEntity ec = app.getApplicationConfiguration().getEumConfiguration();
		return ec != null && ec.isEnabled();
	}

	public boolean isEumMobileEnabledForApp(long accountId, long appId) throws ServerException
	{
		ApplicationEntity application = getApplicationEntity(accountId, appId, true);
		EUMConfigurationEntity ec = application.getApplicationConfiguration().getEumConfiguration();
		// Returns true only when both the general flag and the mobile flag are set.
		return ec != null && ec.isEnabled() && ec.isMobileEnabled();
	}

	/**
	 * Counts every ApplicationEntity row, with no active, template or account filter. The count is
	 * narrowed to int.
	 */
	public int getNumRegisteredApplicationsPerController()
	{
		Query query = this.emProvider.get().createQuery(COUNT_APPLICATIONS_QUERY);
		return ((Number) query.getSingleResult()).intValue();
	}

	/**
	 * Maps account id to application count. Accounts with no applications are absent, and an empty
	 * result returns an immutable empty map.
	 */
	private Map<Long, Long> getNumRegisteredApplicationsByAccount()
	{
		Query query = this.emProvider.get().createQuery(COUNT_APPLICATIONS_BY_ACCOUNT_QUERY);
		List<Object[]> results = query.getResultList();
		if (results.isEmpty())
		{
			return Collections.emptyMap();
		}

		Map<Long, Long> counts = new HashMap<>();
		for (Object[] entry : results)
		{
			Long accountId = (Long) entry[0];
			Long count = (Long) entry[1];
			counts.put(accountId, count);
		}
		return counts;
	}

	@Override
	public int count(final EntityState state, final EntityDefinition scope)
	{
		// Only the controller-wide scope (null) is supported. The state argument is not used, and
		// any non-null scope throws.
		if (scope == null)
		{
			return getNumRegisteredApplicationsPerController();
		}
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<Long, Long> getCounts(EntityType scopeEntityType)
	{
		// ACCOUNT gives per-account counts. CONTROLLER_INSTANCE gives a single entry keyed 1
		// holding the total, and any other type throws.
		if (scopeEntityType == EntityType.ACCOUNT)
		{
			return getNumRegisteredApplicationsByAccount();
		}
		else if (scopeEntityType == EntityType.CONTROLLER_INSTANCE)
		{
			return Collections.singletonMap(1L, (long) getNumRegisteredApplicationsPerController());
		}
		throw new UnsupportedOperationException("Unsupported scope entity type: " + scopeEntityType);
	}

	/**
	 * The name check includes inactive applications and ignores only templates. It skips the flush
	 * and may use the query cache, so a name saved but not yet flushed in the same transaction may
	 * not be seen.
	 */
	public boolean isApplicationByNamePresent(final String appName, final long accountId)
	{
		final TypedQuery<Long> query = this.emProvider.get()
				.createQuery(FIND_APPLICATION_BY_NAME, Long.class)
				.setParameter("accountId", accountId)
				.setParameter("appName", appName);
		query.setFlushMode(FlushModeType.COMMIT);
		query.setHint("org.hibernate.cacheable", true);

		return !query.getResultList().isEmpty();
	}

}
