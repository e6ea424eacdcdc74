/*
 * Answers top summary stats requests as a pipeline worker. work validates the filter and then,
 * according to its cache control, reads either through the in-memory cache or straight from the
 * database. The cache route first fills in missing tier or node ids on the filter, then asks the
 * cache for row ids and queries those rows by id. The database route filters rows by time range,
 * applications, tiers or nodes, type and TO identifier. Rows become items with detail strings from
 * a second lookup and snapshot ids split from a pipe-joined string, and merge combines two partial
 * results by max time.
 */
package com.fenvetra.ee.controller.query.tss;

import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TopSummaryStatsFrequency;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataConnection;
import com.fenvetra.ee.controller.beans.agent.db.PerfDataUtils;
import com.fenvetra.ee.controller.beans.agent.tss.TopSummaryStatsDBTables;
import com.fenvetra.ee.controller.beans.agent.tss.cache.TopSummaryStatsMemoryCache;
import com.fenvetra.ee.controller.beans.agent.tss.cache.TopSummaryStatsMemoryStore;
import com.fenvetra.ee.util.data.pipeline.IWorker;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Every query in this worker runs against shard 0 of the injected connection source, and each
 * query opens and closes its own JDBC connection.
 */
public class TssRangeQueryWorker implements IWorker<TopSummaryStatsItem[], TopSummaryStatsFilter> {

	private static Logger logger = Logger.getLogger("com.appdynamics.TOP.SUMMARY.STATS.READ");

	/**
	 * Name of the system property that sets queryTimeout; it is read once, when the class
	 * initializes, so reassigning this field later does not change the timeout.
	 */
	public static volatile String QUERY_TIMEOUT = "query.timeout";

	private static final int SHARD_ID = 0;

	/**
	 * Seconds passed to Statement.setQueryTimeout; Integer.getInteger falls back to 180 when the
	 * property is absent or not an integer.
	 */
	private static volatile int queryTimeout = Integer.getInteger(QUERY_TIMEOUT, 180);

	/**
	 * String.split takes a regex, and a bare "|" is an empty alternation that would split between
	 * every character, so the pipe must be escaped.
	 */
	private static final String SNAPSHOT_DELIMITER_READ = "\\|";

	private PerfDataConnection shardConn = null;

	public TssRangeQueryWorker(PerfDataConnection shardConn) {
		this.shardConn = shardConn;
	}

	/**
	 * The three branches differ only in where the data comes from; each one validates the filter
	 * before any lookup, so malformed filters fail with IllegalArgumentException before any
	 * database work.
	 */
	@Override
	public TopSummaryStatsItem[] work(final TopSummaryStatsFilter filter) throws Exception {
		final int shardId = SHARD_ID;
		// Fixed to true, so every database read made from work applies queryTimeout.
		final boolean timeout = true;

		TopSummaryStatsMemoryStore topSummaryStatsMemoryStore = TopSummaryStatsMemoryStore.getInstance();

		// Writes ALL back into the caller's filter, so the later null check in validateFilter
		// passes and the request falls to the mixed branch below.
		if (filter.getCacheControl() == null) {
			filter.setCacheControl(TopSummaryStatsFilter.TssCacheControl.ALL);
		}

		switch (filter.getCacheControl()) {
		case CACHE_ONLY:
			validateFilter(filter);
			logger.fine("Getting from CACHE ONLY");
			return getTssStatsFromCache(filter, shardId);
		case DB_ONLY:
			validateFilter(filter);
			logger.fine("Getting from DB ONLY");
			return getTssStatsFromDB(filter, shardId, timeout);
		default:
			validateFilter(filter);
			// Mixed mode uses the cache only when the store reports data for this filter and
			// entity type; otherwise it queries the aggregated tables directly.
			if (topSummaryStatsMemoryStore.isDataAvailableInCache(filter, filter.getEntityType())) {
				logger.fine("MIXED GET - getting from CACHE");
				return getTssStatsFromCache(filter, shardId);
			} else {
				logger.fine("MIXED GET - getting from DB");
				return getTssStatsFromDB(filter, shardId, timeout);
			}
		}
	}

	/**
	 * Combines items of both result sets that share type, detail string and TO
	 * identifier into the first set, then keeps the entries with the highest max
	 * time.
	 */
	@Override
	public TopSummaryStatsItem[] merge(TopSummaryStatsItem[] one, TopSummaryStatsItem[] two) {
		// A null side counts as no result, which matches getTssStatsFromCache returning null when
		// the cache holds no ids.
		if (one == null) {
			return two;
		}

		if (two == null) {
			return one;
		}

		// Both inputs are changed in place: matched items in one absorb the values of their
		// partners, and those partners are nulled out of two.
		TopSummaryStatsItem[] mergedSet = null;

		// Each non-null item of one is compared against every non-null item of two. The match key
		// is type (ignoring case), detail string id and TO identifier, which mirrors the query's
		// GROUP BY. Items lacking a TO identifier on either side never match, so both copies go on
		// to the sort.
		for (TopSummaryStatsItem itemOne : one) {
			if (itemOne != null) {

				// Look for 'itemOne' in the second result set ('two')
				int i = 0;
				for (TopSummaryStatsItem itemTwo : two) {
					if (itemTwo != null) {
						// only interesting if type is same as well as detail-id
						if (itemOne.getType().equalsIgnoreCase(itemTwo.getType())
								&& itemOne.getDetailStringId() == itemTwo.getDetailStringId()) {
							// get TO identifiers - they are not guaranteed to exist
							TransactionFlowItemIdentifier toIdentifierOne = itemOne.getToIdentifier();
							TransactionFlowItemIdentifier toIdentifierTwo = itemTwo.getToIdentifier();

							// items are only merged when both have the same TO identifier
							if (toIdentifierOne != null) {
								long toIdenfierIdOne = toIdentifierOne.getComponentId();
								boolean resolvedOne = toIdentifierOne.isComponentIdentifier();

								if (toIdentifierTwo != null) {
									long toIdenfierIdTwo = toIdentifierTwo.getComponentId();
									boolean resolvedTwo = toIdentifierTwo.isComponentIdentifier();

									if (toIdenfierIdOne == toIdenfierIdTwo && resolvedOne == resolvedTwo) {
										// Counts and total times add up, max keeps the larger
										// value and min keeps the smaller. Example: one {count 3,
										// max 40, min 5} and two {count 2, max 55, min 8} become
										// count 5, max 55, min 5.
										itemOne.setCount(itemOne.getCount() + itemTwo.getCount());
										itemOne.setTotalTime(itemOne.getTotalTime() + itemTwo.getTotalTime());
										if (itemOne.getMaxTime() < itemTwo.getMaxTime()) {
											itemOne.setMaxTime(itemTwo.getMaxTime());
										}
										if (itemOne.getMinTime() > itemTwo.getMinTime()) {
											itemOne.setMinTime(itemTwo.getMinTime());
										}

										// remove this item from the second array so that further iteration over the
										// second set does not hit this item again
										two[i] = null;
									}
								}
							}
						}
					}
					// Advances for null slots too, so two[i] always refers to the current itemTwo.
					i++;
				}
			}
		}

		// The nulled slots of two are skipped by the sort, so a merged item appears only once.
		mergedSet = sortTopSummaryStats(one, two);

		return mergedSet;
	}

	/**
	 * Merges both arrays by descending max time into an array of the first array's
	 * length, skipping null entries.
	 *
	 * @param one
	 * @param two
	 * @return
	 */
	static TopSummaryStatsItem[] sortTopSummaryStats(TopSummaryStatsItem[] one, TopSummaryStatsItem[] two) {
		// The output length is one.length; with query results of ten slots, the output keeps at
		// most ten items. Example: maxes [90,50] and [70,60] give [90,70].
		TopSummaryStatsItem[] mergedSet = new TopSummaryStatsItem[one.length];

		int i = 0;
		int j = 0;
		int k = 0;

		// A two-way merge: the output is in descending max time only if both inputs already are,
		// which the query's ORDER BY provides.
		while (i < one.length && j < two.length && k < mergedSet.length) {
			TopSummaryStatsItem itemA = one[i];
			TopSummaryStatsItem itemB = two[j];
			// Null slots are skipped on the side where they occur without using an output slot.
			if (itemA == null && itemB == null) {
				i++;
				j++;
				continue;
			} else if (itemA == null) {
				i++;
				continue;
			} else if (itemB == null) {
				j++;
				continue;
			}

			// On equal max times the item from two is taken first.
			if (itemA.getMaxTime() > itemB.getMaxTime()) {
				mergedSet[k] = itemA;
				k++;
				i++;
			} else {
				mergedSet[k] = itemB;
				k++;
				j++;
			}
		}

		// When the main loop stops early, the side that still has items is the only one with
		// anything left. Its non-null items fill whatever output slots remain.
		if (k < mergedSet.length) {
			if (i < one.length) {
				// copy remaining items from one into set
				while (i < one.length && k < mergedSet.length) {
					TopSummaryStatsItem itemA = one[i];
					if (itemA != null) {
						mergedSet[k] = itemA;
						k++;
						i++;
					} else {
						i++;
					}
				}
			} else {
				while (j < two.length && k < mergedSet.length) {
					TopSummaryStatsItem itemB = two[j];
					if (itemB != null) {
						mergedSet[k] = itemB;
						k++;
						j++;
					} else {
						j++;
					}
				}
			}
		}

		return mergedSet;
	}

	/**
	 * Get TSS stats from DB
	 * 
	 * @param filter
	 * @param shardID
	 * @param timeout
	 * 
	 * @return
	 * @throws ServerException
	 */
	TopSummaryStatsItem[] getTssStatsFromDB(TopSummaryStatsFilter filter, int shardID, boolean timeout) throws ServerException {
		String query = null;
		// The non-caching form of the query, built from the filter's time range, applications,
		// tiers or nodes, type and TO identifier.
		query = getTSSQueryString(filter, filter.getEntityType(), filter.getFrequency(), false, null);
		return getSummaryStatsForAppComponentNodeInternal(query, shardID, filter.getEntityType(), timeout);
	}

	/**
	 * Get TSS stats from cache
	 * 
	 * 
	 * @param filter
	 * @param shardID
	 * 
	 * @return
	 * @throws Exception 
	 */
	TopSummaryStatsItem[] getTssStatsFromCache(TopSummaryStatsFilter filter, int shardID) throws Exception {
		TopSummaryStatsItem[] result = null;
		TopSummaryStatsMemoryStore topSummaryStatsMemoryStore = TopSummaryStatsMemoryStore.getInstance();

		// Must run before the cache lookup, which then sees tier or node ids on the filter. Note
		// that this mutates the filter passed by the caller.
		setComponentIdsForApplication(filter);

		TopSummaryStatsMemoryCache cache = topSummaryStatsMemoryStore.selectCache(filter.getFrequency(),
				filter.getEntityType());

		// The cache returns database row ids, not items; the rows themselves are then re-read and
		// aggregated by id.
		Collection<Long> list = cache.getTssItemIdSet(filter);

		// The id list is built only when FINE logging is on, avoiding string work otherwise.
		if (logger.isLoggable(Level.FINE)) {
			StringBuilder logBuilder = new StringBuilder();
			logBuilder.append("Frequency: ").append(filter.getFrequency());
			for (Long id : list) {
				logBuilder.append(id).append(", ");
			}
			logger.fine("CACHE GET  :" + logBuilder.toString());
		}
		// An empty id set returns null rather than an empty array, and no query is run.
		if (!list.isEmpty()) {
			Long[] fiveMinIdSet = list.toArray(new Long[list.size()]);
			String query = getTSSQueryString(filter, filter.getEntityType(), filter.getFrequency(), true, fiveMinIdSet);
			logger.fine("CACHE GET - query :" + query);
			// Passes true directly, so the cache route also applies queryTimeout.
			result = getSummaryStatsForAppComponentNodeInternal(query, shardID, filter.getEntityType(), true);
		}
		return result;
	}

	/**
	 * Obtain the top 'N' summary stats items returned by the given query from the
	 * database
	 *
	 * 
	 * @param query      to execute
	 * @param shardID
	 * @param entityType
	 * @param timeout
	 * 
	 * @return TopSummaryStatsItems
	 * @throws ServerException
	 */
	private TopSummaryStatsItem[] getSummaryStatsForAppComponentNodeInternal(String query, int shardID, EntityType entityType,
			boolean timeout) throws ServerException {

		int i;

		String numberOfToTransactionsToReturn = "10";

		// Ten slots, matching the LIMIT 10 that getTSSQueryString writes into every query.
		int resultSize = new Integer(numberOfToTransactionsToReturn);

		// Slots beyond the rows returned stay null, and callers such as merge skip them.
		TopSummaryStatsItem[] items = new TopSummaryStatsItem[resultSize];

		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;

		logger.log(Level.FINE, "Final instrumented query for TSS node five min: " + query);

		try {

			DataSource shardDS = this.shardConn.getShardDataSource(shardID);
			conn = shardDS.getConnection();
			stmt = conn.prepareStatement(query);
			if (timeout) {
				stmt.setQueryTimeout(queryTimeout);
			}

			rs = stmt.executeQuery();

			// Parallel to items by index; slots past the last row keep 0 and are still sent to the
			// detail string lookup.
			long[] detailStringIds = new long[resultSize];

			// The break stops reading if the driver returns more rows than there are slots.
			for (i = 0; rs.next(); i++) {

				if (i >= resultSize) {
					break;
				}

				TopSummaryStatsItem item = new TopSummaryStatsItem();
				// Column positions follow the select list in getTSSQueryString: 1 id, 2 type, 3
				// ts_ms, 4 detail string id, 5-8 aggregated max, min, total and count, 9-10 TO
				// type and id, 11 concatenated snapshot ids, then 12-14 for the entity ids.
				item.setId(rs.getLong(1));
				item.setType(rs.getString(2));
				item.setStartTime(rs.getLong(3));
				detailStringIds[i] = rs.getLong(4);
				item.setDetailStringId(rs.getLong(4));
				item.setMaxTime(rs.getInt(5));
				item.setMinTime(rs.getInt(6));
				item.setTotalTime(rs.getInt(7));
				item.setCount(rs.getInt(8));

				String toCompType = rs.getString(9);
				long toCompId = rs.getLong(10);

				TransactionFlowItemIdentifier toIdentifier = new TransactionFlowItemIdentifier();
				// Only the type "component_id", compared ignoring case, marks a resolved
				// component. A null or any other type is read as an unresolved backend call id,
				// which pairs with the 'unresolved' type the query writes.
				if (toCompType != null && toCompType.equalsIgnoreCase("component_id")) {
					toIdentifier.setComponentIdentifier(true);
					toIdentifier.setComponentId(toCompId);
				} else {
					// any other type means the value stored in to_component_id is an
					// unresolved backend call id
					toIdentifier.setComponentIdentifier(false);
					toIdentifier.setUnresolvedBackendCallId(toCompId);
				}
				item.setToIdentifier(toIdentifier);

				String rsdIds = rs.getString(11);
				String[] snapshotIds = getSnapShotIdsAsArray(rsdIds);
				item.setSnapshotIds(snapshotIds);

				// entityType must match the one used to build the query, since columns 12 to 14
				// exist only for the entity levels it selected.
				switch (entityType) {
				case APPLICATION:
					item.setApplicationId(rs.getLong(12));
					break;
				case APPLICATION_COMPONENT:
					item.setApplicationId(rs.getLong(12));
					item.setApplicationComponentId(rs.getLong(13));
					break;
				case APPLICATION_COMPONENT_NODE:
					item.setApplicationId(rs.getLong(12));
					item.setApplicationComponentId(rs.getLong(13));
					item.setApplicationComponentNodeId(rs.getLong(14));
					break;
				default:
					throw new IllegalArgumentException(entityType + " is not supported");
				}
				items[i] = item;
			}

			// getting detail strings
			Map<Long, String> map = getDetailStringById(detailStringIds, shardID);

			for (TopSummaryStatsItem item : items) {
				if (item != null) {
					long id = item.getDetailStringId();
					// An id missing from the map leaves the item's detail string null.
					String detailString = map.get(id);
					item.setDetailString(detailString);
				}
			}

		} catch (SQLException e) {
			logger.log(Level.SEVERE, "Failed to get Top Summary Stats data: ", e);
		} finally {
			// Runs on both success and failure, so the statement, result set and connection are
			// released either way.
			PerfDataUtils.close(stmt, rs);
			PerfDataUtils.close(conn);
		}

		return items;
	}

	/**
	 * Validate common cache and database fetch filters
	 * 
	 * @param filter
	 *            TSS stats filter
	 */
	public void validateFilter(TopSummaryStatsFilter filter) throws ServerException {

		// getTimeRangeSpecifier() is dereferenced before any check, so the specifier itself must
		// be non-null.
		long[] applicationIds = filter.getApplicationIds();
		EntityType entityType = filter.getEntityType();
		TimeRange range = filter.getTimeRangeSpecifier().getTimeRange();

		// Each missing part raises IllegalArgumentException naming that part, checked in this
		// order.
		if (entityType == null) {
			throw new IllegalArgumentException("Entity type cannot be null");
		}
		if (range == null) {
			throw new IllegalArgumentException("Time range cannot be null");
		}
		if (range.getStartTime() == null) {
			throw new IllegalArgumentException("Start time cannot be null");
		}
		if (range.getEndTime() == null) {
			throw new IllegalArgumentException("End time cannot be null");
		}
		if (filter.getFrequency() == null) {
			throw new IllegalArgumentException("Frequency cannot be null");
		}
		if (filter.getCacheControl() == null) {
			throw new IllegalArgumentException("Cache control cannot be null");
		}
		// Application ids are required for every entity type; an empty array passes this check.
		if (applicationIds == null) {
			throw new IllegalArgumentException("Application ID can not be null for EntityType " + entityType);
		}
	}

	/**
	 * Fills in the component or node ids of the filter's applications when the
	 * filter has none for its entity type.
	 *
	 * @param filter
	 * @return
	 * @throws ServerException
	 */
	public TopSummaryStatsFilter setComponentIdsForApplication(TopSummaryStatsFilter filter) throws ServerException {
		long[] applicationIds = filter.getApplicationIds();
		EntityType entityType = filter.getEntityType();

		if (entityType == null) {
			throw new IllegalArgumentException("Entity type cannot be null");
		}

		if (applicationIds == null) {
			throw new IllegalArgumentException("Application ID can not be null for EntityType " + entityType);
		}

		// Ids are looked up only when the filter has none for its level, so ids already present,
		// even an empty array, are kept. A null lookup result, from no rows or a failed query, is
		// stored as an empty array, which also makes a later call skip the lookup.
		switch (entityType) {
		case APPLICATION:
			break;
		case APPLICATION_COMPONENT:
			if (filter.getApplicationComponentIds() == null) {
				long[] componentIds = getComponentIdsByApplicationIds(applicationIds, SHARD_ID);
				if (componentIds == null) {
					componentIds = new long[0];
				}
				filter.setApplicationComponentIds(componentIds);
			}
			break;
		case APPLICATION_COMPONENT_NODE:
			if (filter.getApplicationComponentNodeIds() == null) {
				long[] nodeIds = getNodeIdsByApplicationIds(applicationIds, SHARD_ID);
				if (nodeIds == null) {
					nodeIds = new long[0];
				}
				filter.setApplicationComponentNodeIds(nodeIds);
			}
			break;
		default:
			throw new IllegalArgumentException("EnitytType " + entityType + " Not supported");
		}
		return filter;

	}

	/**
	 * Get app component ids for the given application ids
	 *
	 * @param applicationIds
	 * @param shardID
	 * @return
	 * @throws ServerException
	 */
	private long[] getComponentIdsByApplicationIds(long[] applicationIds, int shardID) throws ServerException {

		// Stays null when the query finds no rows or fails, since SQL errors are only logged.
		long[] componentIds = null;
		List<Long> list = new LinkedList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;

		String query = "SELECT id FROM application_component  WHERE application_id IN <APPLICATION_IDS> ";

		String applicationIdsStr = PerfDataUtils.getInClause(applicationIds);
		// The placeholder becomes the IN list text built by PerfDataUtils.getInClause from the
		// ids.
		query = PerfDataUtils.strReplace(query, "<APPLICATION_IDS>", applicationIdsStr);

		try {

			DataSource shardDS = this.shardConn.getShardDataSource(shardID);
			conn = shardDS.getConnection();
			stmt = conn.prepareStatement(query);
			rs = stmt.executeQuery();

			while (rs.next()) {
				Long id = rs.getLong("id");
				list.add(id);
			}

		} catch (SQLException e) {
			logger.log(Level.SEVERE, "Failed to get Top Summary Stats data: ", e);
		} finally {
			PerfDataUtils.close(stmt, rs);
			PerfDataUtils.close(conn);
		}

		int count = list.size();
		// Copies the collected ids into a primitive array in result-set order.
		if (count > 0) {
			componentIds = new long[count];
			int i = 0;
			for (Long idLong : list) {
				componentIds[i] = idLong;
				i++;
			}
		}

		return componentIds;
	}
	

	/**
	 * Get app component node ids for the given application ids
	 *
	 * @param applicationIds
	 * @param shardID
	 * @return
	 * @throws ServerException
	 */
	private long[] getNodeIdsByApplicationIds(long[] applicationIds, int shardID) throws ServerException {
		long[] nodeIds = null;
		List<Long> list = new LinkedList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;

		// Nodes are reached through their components: first the components of the given
		// applications, then the nodes of those components.
		String query = "SELECT id FROM application_component_node "
				+ " WHERE application_component_id IN " + " ( "
				+ "  SELECT id FROM application_component  "
				+ " WHERE application_id IN <APPLICATION_IDS> " + " )";

		String applicationIdsStr = PerfDataUtils.getInClause(applicationIds);
		query = PerfDataUtils.strReplace(query, "<APPLICATION_IDS>", applicationIdsStr);
		
		try {

			DataSource shardDS = this.shardConn.getShardDataSource(shardID);
			conn = shardDS.getConnection();
			stmt = conn.prepareStatement(query);
			rs = stmt.executeQuery();

			while (rs.next()) {
				Long id = rs.getLong("id");
				list.add(id);
			}

		} catch (SQLException e) {
			logger.log(Level.SEVERE, "Failed to get Top Summary Stats data: ", e);
		} finally {
			PerfDataUtils.close(stmt, rs);
			PerfDataUtils.close(conn);
		}

		int count = list.size();
		if (count > 0) {
			nodeIds = new long[count];
			int i = 0;
			for (Long idLong : list) {
				nodeIds[i] = idLong;
				i++;
			}
		}

		return nodeIds;
	}

	/**
	 * Get detail strings for the given ids
	 *
	 * @param ids
	 * @param shardID
	 * @return
	 * @throws ServerException
	 */
	private Map<Long, String> getDetailStringById(long[] ids, int shardID) throws ServerException {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;

		Map<Long, String> map = new HashMap<Long, String>();

		// Only the first two columns are read; the timestamps and ORDER BY do not affect the
		// resulting map.
		String query = "SELECT t.id, t.detail_string, t.create_ts_ms, t.last_modified_ts_ms"
				+ " FROM top_summary_stats_detail_string_map t" + " WHERE t.id IN <TSS_DETAIL_STRING_IDS>"
				+ " ORDER BY t.id desc ";

		String detailStringIds = PerfDataUtils.getInClause(ids);
		query = PerfDataUtils.strReplace(query, "<TSS_DETAIL_STRING_IDS>", detailStringIds);

		try {
			DataSource shardDS = this.shardConn.getShardDataSource(shardID);
			conn = shardDS.getConnection();
			stmt = conn.prepareStatement(query);
			rs = stmt.executeQuery();

			while (rs.next()) {
				long id = rs.getLong(1);
				String detailString = rs.getString(2);
				map.put(id, detailString);
			}

		} catch (SQLException e) {
			logger.log(Level.SEVERE, "Failed to get Top Summary Stats data: ", e);
		} finally {
			PerfDataUtils.close(stmt, rs);
			PerfDataUtils.close(conn);
		}

		// On failure the map is empty or partial, and the affected items keep a null detail
		// string.
		return map;
	}

	/**
	 * Build the TSS query, either for the given cached item ids or for the time
	 * range, applications, tiers/nodes, type and TO identifier of the filter.
	 * 
	 * @param filter      used when not querying cached ids
	 * @param entityType
	 * @param frequency   - required for choosing the table
	 * @param caching
	 * @param entityIdSet ids to query when caching
	 * @return
	 */
	private static String getTSSQueryString(TopSummaryStatsFilter filter, EntityType entityType,
			TopSummaryStatsFrequency frequency, boolean caching, Long[] entityIdSet) {
		String selectReplaceStr = null;

		// The two templates differ only in their WHERE part: rows by cached id, or rows by time,
		// application, tier or node, type and TO identifier. Their column order must match the
		// reads in getSummaryStatsForAppComponentNodeInternal. GROUP_CONCAT with SEPARATOR is
		// MySQL syntax.
		String query = caching
				? "SELECT t.id, t.type, t.ts_ms, t.detail_string_id, MAX(t.max_time), MIN(t.min_time), SUM(t.total_time),SUM(t.count), t.to_component_type, t.to_component_id, GROUP_CONCAT(DISTINCT t.rsd_ids SEPARATOR '|'), <SELECT_APP_COMPONENT_NODE>"
						+ "FROM <FROM_TABLE> t WHERE t.id in <ID_IN_CLAUSE> <GROUP_BY_CLAUSE>"
						+ "ORDER BY <ORDER_BY_MAX_COL> desc LIMIT <LIMIT_NUMBER> "
				: "SELECT t.id, t.type, t.ts_ms, t.detail_string_id, MAX(t.max_time), MIN(t.min_time), SUM(t.total_time),SUM(t.count), t.to_component_type, t.to_component_id, GROUP_CONCAT(DISTINCT t.rsd_ids SEPARATOR '|'), <SELECT_APP_COMPONENT_NODE>"
						+ "FROM <FROM_TABLE> t WHERE <TIME_RANGE> AND t.application_id IN <APPLICATION_IDS> <AND_CLAUSE_NODE_OR_TIER> <STATS_TYPE_CHECK> <TO_COMPONENT_ITENTIFIER> <GROUP_BY_CLAUSE>"
						+ "ORDER BY <ORDER_BY_MAX_COL> desc LIMIT <LIMIT_NUMBER> ";

		// The trailing space keeps the clause apart from the ORDER BY that follows it in the
		// template.
		String groupByClause = "GROUP BY t.type, t.detail_string_id , t.to_component_type, t.to_component_id ";

		// Adds one to three trailing columns by entity level. The leading and trailing spaces
		// separate them from the preceding comma and from FROM. Example: APPLICATION_COMPONENT
		// yields "..., MAX(t.application_id), MAX(t.component_id) FROM ...".
		switch (entityType) {
		case APPLICATION:
			selectReplaceStr = " MAX(t.application_id) ";
			break;
		case APPLICATION_COMPONENT:
			selectReplaceStr = " MAX(t.application_id), MAX(t.component_id) ";
			break;
		case APPLICATION_COMPONENT_NODE:
			selectReplaceStr = " MAX(t.application_id), MAX(t.component_id), MAX(t.node_id) ";
			break;
		default:
			throw new IllegalArgumentException(entityType + " is not supported");
		}

		query = PerfDataUtils.strReplace(query, "<SELECT_APP_COMPONENT_NODE>", selectReplaceStr);
		query = PerfDataUtils.strReplace(query, "<GROUP_BY_CLAUSE>", groupByClause);

		// The table depends on both frequency and entity level; see getGoToTabe.
		String fromTable = getGoToTabe(frequency, entityType);
		query = PerfDataUtils.strReplace(query, "<FROM_TABLE>", fromTable);

		if (caching) {
			String entityIdSetClause = PerfDataUtils.getInClause(entityIdSet);
			query = PerfDataUtils.strReplace(query, "<ID_IN_CLAUSE>", entityIdSetClause);
		} else {
			TimeRangeSpecifier timeRangeSpecifier = filter.getTimeRangeSpecifier();
			TimeRange timeRange = timeRangeSpecifier.getTimeRange();
			// Restricts rows to the filter's time range on the ts_ms column.
			String whereTime = PerfDataUtils.getTimeWhereClause(null, "ts_ms", timeRange, false);
			query = PerfDataUtils.strReplace(query, "<TIME_RANGE>", whereTime);

			String appIdsStr = getApplicationCheckString(filter);
			query = PerfDataUtils.strReplace(query, "<APPLICATION_IDS>", appIdsStr);

			String andClauseTierNode = getTierNode(filter, entityType);
			query = PerfDataUtils.strReplace(query, "<AND_CLAUSE_NODE_OR_TIER>", andClauseTierNode);

			String type = filter.getType();
			String statsTypeStr = "";
			if (type != null) {
				// escape the type so it cannot leave the quoted SQL literal
				statsTypeStr = PerfDataUtils.strReplace("AND t.type = '<STATS_TYPE>' ", "<STATS_TYPE>",
						type.replace("\\", "\\\\").replace("'", "''"));
			}
			query = PerfDataUtils.strReplace(query, "<STATS_TYPE_CHECK>", statsTypeStr);

			// A resolved identifier matches on its component id with type 'component_id'.
			// Otherwise the query matches the unresolved backend call id with type 'unresolved'.
			// With no identifier, the placeholder is removed.
			TransactionFlowItemIdentifier toIdentifierIncoming = filter.getToIdentifier();
			if (toIdentifierIncoming == null) {
				query = PerfDataUtils.strReplace(query, "<TO_COMPONENT_ITENTIFIER>", "");
			} else {
				StringBuilder builderS = new StringBuilder();
				if (toIdentifierIncoming.isComponentIdentifier()) {
					String toId = PerfDataUtils.strReplace(" AND t.to_component_id = <TO_IDENTIFIER_ID> ",
							"<TO_IDENTIFIER_ID>", toIdentifierIncoming.getComponentId() + "");

					String toType = PerfDataUtils.strReplace(" AND t.to_component_type = '<TO_IDENTIFIER_TYPE>' ",
							"<TO_IDENTIFIER_TYPE>", "component_id");

					builderS.append(toId);
					builderS.append(toType);
				} else {
					String toId = PerfDataUtils.strReplace(" AND t.to_component_id = <TO_IDENTIFIER_ID> ",
							"<TO_IDENTIFIER_ID>", toIdentifierIncoming.getUnresolvedBackendCallId() + "");

					String toType = PerfDataUtils.strReplace(" AND t.to_component_type = '<TO_IDENTIFIER_TYPE>' ",
							"<TO_IDENTIFIER_TYPE>", "unresolved");
					builderS.append(toId);
					builderS.append(toType);
				}

				query = PerfDataUtils.strReplace(query, "<TO_COMPONENT_ITENTIFIER>", builderS.toString());
			}
		}

		// Sorting by the aggregated max time puts the slowest groups first, and the ten-row limit
		// equals the reader's array size.
		query = PerfDataUtils.strReplace(query, "<ORDER_BY_MAX_COL>", "max(t.max_time)");
		query = PerfDataUtils.strReplace(query, "<LIMIT_NUMBER>", "10");

		return query;
	}

	/**
	 * Get go to table for TSS
	 * 
	 * @param freq
	 * @param scope
	 * @return
	 */
	private static String getGoToTabe(TopSummaryStatsFrequency freq, EntityType scope) {
		// freq must be FIVE_MIN, HOUR or HALF_DAY and scope one of the three entity levels. Any
		// other pair leaves table null, and the final call throws NullPointerException.
		TopSummaryStatsDBTables table = null;
		if (freq == TopSummaryStatsFrequency.FIVE_MIN) {
			switch (scope) {
			case APPLICATION:
				table = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_APP_FIVE_MIN;
				break;
			case APPLICATION_COMPONENT:
				table = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_TIER_FIVE_MIN;
				break;
			case APPLICATION_COMPONENT_NODE:
				table = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_NODE_FIVE_MIN;
				break;
			default:
				break;
			}
		}

		else if (freq == TopSummaryStatsFrequency.HOUR) {
			switch (scope) {
			case APPLICATION:
				table = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_APP_ONE_HOUR;
				break;
			case APPLICATION_COMPONENT:
				table = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_TIER_ONE_HOUR;
				break;
			case APPLICATION_COMPONENT_NODE:
				table = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_NODE_ONE_HOUR;
				break;
			default:
				break;
			}
		}

		else if (freq == TopSummaryStatsFrequency.HALF_DAY) {
			switch (scope) {
			case APPLICATION:
				table = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_APP_HALF_DAY;
				break;
			case APPLICATION_COMPONENT:
				table = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_TIER_HALF_DAY;
				break;
			case APPLICATION_COMPONENT_NODE:
				table = TopSummaryStatsDBTables.TOP_SUMMARY_STATS_NODE_HALF_DAY;
				break;
			default:
				break;
			}
		}

		return table.getTopSummaryStatsTableName();
	}

	/**
	 * Builds the IN clause of the filter's application ids, using id 0 when there
	 * are none.
	 *
	 * @param filter
	 * @return
	 */
	private static String getApplicationCheckString(final TopSummaryStatsFilter filter) {
		long[] appIds = filter.getApplicationIds();

		// A null id array becomes the single id 0 so the IN clause is never built from null.
		if (appIds == null) {
			appIds = new long[1];
			appIds[0] = 0L;
		}

		String appIdsStr = PerfDataUtils.getInClause(appIds);

		return appIdsStr;
	}

	/**
	 * Builds the tier/node restriction of the query for the given entity type.
	 *
	 * @param filter
	 * @param entityType
	 * @return
	 */
	private static String getTierNode(final TopSummaryStatsFilter filter, final EntityType entityType) {

		String tierNodeOrClause = "";

		long[] componentIds = filter.getApplicationComponentIds();
		long[] nodeIds = filter.getApplicationComponentNodeIds();

		// APPLICATION adds no restriction. APPLICATION_COMPONENT restricts by component ids when
		// present. APPLICATION_COMPONENT_NODE matches rows on either list when both are given, on
		// the one list when only one is, and adds nothing when neither is.
		switch (entityType) {
		case APPLICATION:
			// Nothing
			break;
		case APPLICATION_COMPONENT:
			if (componentIds != null) {
				tierNodeOrClause = "AND t.component_id IN <COMPONENT_LIST>";
				String componentIdsStr = PerfDataUtils.getInClause(componentIds);
				tierNodeOrClause = PerfDataUtils.strReplace(tierNodeOrClause, "<COMPONENT_LIST>", componentIdsStr);
			}

			break;
		case APPLICATION_COMPONENT_NODE:
			if (componentIds == null && nodeIds == null) {
				return tierNodeOrClause;
			} else {
				if (componentIds != null && nodeIds != null) {
					String componentIdsStr = PerfDataUtils.getInClause(componentIds);
					String nodeIdsStr = PerfDataUtils.getInClause(nodeIds);

					tierNodeOrClause = "AND ( t.component_id IN <COMPONENT_LIST> "
							+ " OR t.node_id IN <NODE_LIST> )";

					tierNodeOrClause = PerfDataUtils.strReplace(tierNodeOrClause, "<COMPONENT_LIST>", componentIdsStr);
					tierNodeOrClause = PerfDataUtils.strReplace(tierNodeOrClause, "<NODE_LIST>", nodeIdsStr);
				} else if (componentIds != null) {
					tierNodeOrClause = "AND t.component_id IN <COMPONENT_LIST>";
					String componentIdsStr = PerfDataUtils.getInClause(componentIds);
					tierNodeOrClause = PerfDataUtils.strReplace(tierNodeOrClause, "<COMPONENT_LIST>", componentIdsStr);
				} else if (nodeIds != null) {
					tierNodeOrClause = "AND t.node_id IN <NODE_LIST>";
					String nodeIdsStr = PerfDataUtils.getInClause(nodeIds);
					tierNodeOrClause = PerfDataUtils.strReplace(tierNodeOrClause, "<NODE_LIST>", nodeIdsStr);
				}
			}
			break;
		default:
			throw new IllegalArgumentException(entityType + " is not supported");
		}

		return tierNodeOrClause;
	}

	/**
	 * Internal helper to convert the snapshot list string to an array, skipping
	 * empty entries.
	 *
	 * @param snapshots
	 * @return
	 */
	private String[] getSnapShotIdsAsArray(String snapshots) {

		int nextIndex;
		// Stays 0, so indexOf below only tests whether the string contains a pipe.
		int prevIndex = 0;

		List<String> list = new ArrayList<String>();

		// Null or empty input gives an empty array. A string without a pipe becomes a one-element
		// array. Otherwise the pieces are split on the pipe with empty pieces dropped, for example
		// "12||15|" gives ["12","15"]. Duplicates are kept, so "7|7" gives ["7","7"].
		if (snapshots != null && snapshots.length() > 0) {
			// SAMPLE DATA
			// 49447|49443|49440|49436|49436|49435|49433|49418|49416|49416

			nextIndex = snapshots.indexOf("|", prevIndex);
			if (nextIndex != -1) {
				String array[] = snapshots.split(SNAPSHOT_DELIMITER_READ);
				for (String snapshot : array) {
					if (snapshot.isEmpty()) {
						continue;
					}

					list.add(snapshot);
				}
			} else {
				list.add(snapshots);
			}
		}

		return list.toArray(new String[list.size()]);
	}
}
