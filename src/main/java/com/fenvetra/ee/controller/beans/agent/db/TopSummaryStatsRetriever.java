/*
 * Top-ten lists of top summary stats are read from the shard databases by one of three routes, and
 * partial results from different roll-up frequencies are stitched into one list. When the TSS
 * aggregator is enabled, the request goes to the query processor built in the constructor.
 * Otherwise the in-memory store picks the route. It either takes row ids for the time range from
 * the five-minute and hourly memory caches, or it splits the range over the half-day, hour and
 * five-minute tables. Each partial query returns at most ten grouped rows. Partial arrays are
 * combined pairwise by mergeAndSortTopSummaryStats, which sums matching entries and keeps the
 * entries with the largest max time first. Further helpers read the detail-string map, count table
 * rows and load rolled-up rows for filling the memory caches.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.constants.TopSummaryStatsFrequency;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsFilter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TopSummaryStatsItem;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionFlowItemIdentifier;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.agent.tss.TopSummaryStatsDBTables;
import com.fenvetra.ee.controller.beans.agent.tss.TssDetailString;
import com.fenvetra.ee.controller.beans.agent.tss.cache.TopSummaryStatsMemoryCache;
import com.fenvetra.ee.controller.beans.agent.tss.cache.TopSummaryStatsMemoryStore;
import com.fenvetra.ee.controller.query.tss.TssQueryProcessorFactory;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.data.pipeline.IQueryProcessor;
import com.fenvetra.ee.util.data.pipeline.IQueryProcessorFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * Holds no per-request state apart from the shard connection, logger and factory given at
 * construction. Every JDBC method opens and closes its own connection. SQLExceptions from the JDBC
 * reads are logged and swallowed, so those reads return 0, null or partial results instead of
 * throwing.
 */
public class TopSummaryStatsRetriever 	
{

	/**
	 * Supplies the per-shard data sources for nearly all reads, and the metadata data source for
	 * getTssTableRecordCount.
	 */
	private PerfDataConnection shardConn;
	private final Logger logger;

	/**
	 * Name of the system property read once, when the class is initialised, into queryTimeout,
	 * with a default of 180 seconds. That initialiser runs after this field is set, so a later
	 * change to this field does not change the timeout already read.
	 */
	public static volatile String QUERY_TIMEOUT = "query.timeout";
	/**
	 * Width of the id window of detail strings that getTSSDetailStringList loads, counted back
	 * from the current sequence value.
	 */
	public static final int DETAIL_STRING_CACHE_LIMIT =25000;
	// query timeout in seconds
	private static volatile int queryTimeout = Integer.getInteger(QUERY_TIMEOUT, 180);
	
	/**
	 * The pipe is escaped because String.split takes a regular expression, in which a bare "|"
	 * means alternation and would split between every character.
	 */
	private static final String SNAPSHOT_DELIMITER_READ = "\\|";
    /**
     * Built over the same shard connection and used only when the TSS aggregator is enabled.
     */
    private final IQueryProcessorFactory tssQueryProcessorFactory;
	
	/**
	 * The factory is created here so that getTopSummaryStats can ask it for an aggregator on each
	 * call without building it again.
	 */
	public TopSummaryStatsRetriever(PerfDataConnection parentShard, Logger log) 
	{
		shardConn = parentShard;
		logger=log;
		tssQueryProcessorFactory = new TssQueryProcessorFactory(parentShard);
	}

	/**
	 * Passes the min/max query for top_summary_stats to the shard connection and returns its array
	 * unchanged.
	 */
	public long[] getTopSummaryStatsDataStats() throws InternalServerException
	{
		long[] result=shardConn.executeMinMaxQuery("SELECT min(ts_ms), max(ts_ms) FROM top_summary_stats ");
		return result;
	}
	
	
	/**
	 * Returns 0 when the table is empty or the query fails, because result keeps its initial value
	 * and the loop only overwrites it with the single aggregate row.
	 */
	public long getTSSDetailStringMaxID(int shardID) throws ServerException
	{
		long result = 0;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;

		String query = "SELECT MAX(t.id) FROM top_summary_stats_detail_string_map t ";

		try
		{
			DataSource shardDS = shardConn.getShardDataSource(shardID);
			conn = shardDS.getConnection();
			stmt = conn.prepareStatement(query);
			rs = stmt.executeQuery();

			// The aggregate query yields one row, so the loop runs at most once. A NULL MAX on an
			// empty table is read by getLong as 0.
			while (rs.next())
			{
				result = rs.getLong(1);
			}
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE, "Failed to get Top Summary Stats Detail String Max ID: ", e);
		}
		finally
		{
			PerfDataUtils.close(stmt, rs);
			PerfDataUtils.close(conn);
		}

		return result;
	}
	
	/**
	 * Same pattern as the max-id lookup: 0 is returned for an empty table, a NULL aggregate or a
	 * logged SQL failure.
	 */
	public long getTSSDetailStringMinID(int shardID) throws ServerException
	{
		long result = 0;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;

		String query = "SELECT MIN(t.id) FROM top_summary_stats_detail_string_map t ";

		try
		{
			DataSource shardDS = shardConn.getShardDataSource(shardID);
			conn = shardDS.getConnection();
			stmt = conn.prepareStatement(query);
			rs = stmt.executeQuery();

			while (rs.next())
			{
				result = rs.getLong(1);
			}
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE, "Failed to get Top Summary Stats Detail String Max ID: ", e);
		}
		finally
		{
			PerfDataUtils.close(stmt, rs);
			PerfDataUtils.close(conn);
		}

		return result;
	}

	/**
	 * Turns the detail-string sequence value into the exclusive lower id bound for cache loading.
	 * Example: a sequence value of 30000 gives 30000 - 25000 = 5000, so ids above 5000 are loaded.
	 * A value of 20000, or a failed read, gives 0, so every id is loaded.
	 */
	private long getTSSDetailStringMaxSequence(int shardID) throws ServerException
	{
		long result = 0;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;

		String query = "SELECT seq_value FROM sequence WHERE seq_name = 'top_summary_stats_detail_string_map'";
		
		try
		{
			DataSource shardDS = shardConn.getShardDataSource(shardID);
			conn = shardDS.getConnection();
			stmt = conn.prepareStatement(query);
			rs = stmt.executeQuery();

			while (rs.next())
			{
				result = rs.getLong(1);
			}
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE, "Failed to get Top Summary Stats Detail String Sequence ID: ", e);
		}
		finally
		{
			PerfDataUtils.close(stmt, rs);
			PerfDataUtils.close(conn);
		}

		// Clamps at zero instead of letting the bound go negative when fewer ids than the cache
		// limit have been issued.
		if(result>DETAIL_STRING_CACHE_LIMIT)
		{
			result=result-DETAIL_STRING_CACHE_LIMIT;
		}
		else
		{
			result=0;
		}
		
		return result;
	}
	
	/**
	 * Loads the newest detail strings, those with ids above the bound from
	 * getTSSDetailStringMaxSequence, as TssDetailString objects in result-set order. On a SQL
	 * failure the list may be partly filled or empty, never null.
	 */
	public List<TssDetailString> getTSSDetailStringList(int shardID, boolean timeout) throws ServerException
	{
		List<TssDetailString> list=new ArrayList<TssDetailString>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;

		// The bound is a long computed here, so splicing it into the SQL text cannot carry quotes
		// or other SQL syntax.
		long detailStringCacheLowerLimit = getTSSDetailStringMaxSequence(shardID);
		
		String query = "SELECT t.id, t.detail_string, t.create_ts_ms, t.last_modified_ts_ms FROM top_summary_stats_detail_string_map t WHERE t.id > <LOWER_LIMIT> ";
		query=PerfDataUtils.strReplace(query, "<LOWER_LIMIT>", detailStringCacheLowerLimit+""); 
		
		
		try
		{
			DataSource shardDS = shardConn.getShardDataSource(shardID);
			conn = shardDS.getConnection();
			stmt = conn.prepareStatement(query);
			// The timeout is applied only on request, so a caller can let this unbounded read run
			// without the statement limit.
			if(timeout){
				stmt.setQueryTimeout(queryTimeout);
			}
			rs = stmt.executeQuery();

			while (rs.next())
			{
				TssDetailString item =new TssDetailString(rs.getLong(1), rs.getString(2), rs.getLong(3), rs.getLong(4));
				list.add(item);
			}
			
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE, "Failed to get Top Summary Stats data: ", e);
		}
		finally
		{
			PerfDataUtils.close(stmt, rs);
			PerfDataUtils.close(conn);
		}

		return list;
	}
	
	/**
	 * Chooses one of three sources for the same filter: the configured aggregator, the in-memory
	 * caches, or the tiered database read. The database route always asks for query timeouts.
	 */
	public TopSummaryStatsItem[] getTopSummaryStats(TopSummaryStatsFilter filter, int shardID, EntityType entityType)
	throws ServerException
	{
		// In aggregator mode the memory store and the tiered database read are not used at all.
		// Any failure is wrapped as an InternalServerException.
		if (KAppServerConstants.isTssAggregatorEnabled()) {
			try {
				IQueryProcessor<TopSummaryStatsItem[], TopSummaryStatsFilter> queryAggregator = tssQueryProcessorFactory.getAggregator();
				// The caller's filter object is changed here, because the aggregator takes the
				// entity type from the filter and not from a parameter.
				filter.setEntityType(entityType);
				return queryAggregator.getResults(filter);
			} catch (Exception e) {
				throw new InternalServerException("Error getting results", e);
			}
		}
		
		// The singleton store decides per request whether the caches hold the range and entity
		// type asked for.
		TopSummaryStatsMemoryStore topSummaryStatsMemoryStore=TopSummaryStatsMemoryStore.getInstance();
		
		// Use the in-memory cache only if it holds the requested data, otherwise go to the DB
		if (topSummaryStatsMemoryStore.isDataAvailableInCache(filter,entityType)) 
		{
			logger.fine("MIXED GET - getting from CACHE");
			return getTopSummaryStatsFromCache(filter, shardID, entityType);
		}
		else
		{
			logger.fine("MIXED GET - getting from DB");
			return getThreeWayMergedSummaryStatsFromDB(filter, shardID, entityType, true);
		}
	}

	
	/**
	 * Prepares a filter for the id-set cache path and returns the same filter object after
	 * changing it. Application ids are required. Missing component or node ids are filled from the
	 * shard, with an empty array when none exist, so later code never sees null for the entity's
	 * own level.
	 */
	public TopSummaryStatsFilter validateFilterForCacheQuery(TopSummaryStatsFilter filter, int shardID, EntityType entityType) throws ServerException
	{
		long[] applicationIds=filter.getApplicationIds();
		// Rejected for every entity type, because the component and node lookups below both start
		// from application ids.
		if(applicationIds==null){
			throw new IllegalArgumentException("Application ID can not be null for EnitytType "+entityType);
		}
		
		switch (entityType)
		{
			case APPLICATION:
				break;
				
			case APPLICATION_COMPONENT:
				if(filter.getApplicationComponentIds()==null){
					long[] componentIds=getComponentIdsByApplicationIds(applicationIds,shardID);
					// The lookup returns null both when no components exist and when its query
					// fails, so the empty array stands for both cases.
					if(componentIds==null){
						componentIds=new long[0];
					}
					filter.setApplicationComponentIds(componentIds);
				}
				break;
				
			case APPLICATION_COMPONENT_NODE:
				if(filter.getApplicationComponentNodeIds()==null){
					long nodeIds[]=getNodeIdsByApplicationIds(applicationIds,shardID);
					if(nodeIds==null){
						nodeIds=new long[0];
					}
					filter.setApplicationComponentNodeIds(nodeIds);
				}
				break;
				
			default:
				throw new IllegalArgumentException("EnitytType "+entityType+" Not supported");
		}
		return filter;
	}
	
	/**
	 * Reads the range from the caches in up to three pieces. An hourly piece runs from the first
	 * hour boundary to one hour before the last whole hour that both the five-minute cache head
	 * and the end have passed. Five-minute data covers the lead-in before that piece and the tail
	 * after it. Each piece turns cache ids into a query by id, and the pieces are merged. If the
	 * hourly piece is not used, the whole range is read from the five-minute cache.
	 */
	public TopSummaryStatsItem[] getTopSummaryStatsFromCache(TopSummaryStatsFilter filter, int shardID, EntityType entityType)
	throws ServerException
	{
		TopSummaryStatsMemoryStore topSummaryStatsMemoryStore=TopSummaryStatsMemoryStore.getInstance();
		
		// This must run before any sub-filter is made, because getFilter copies the component and
		// node ids that this call may fill in.
		filter=validateFilterForCacheQuery(filter, shardID, entityType);
		
		// Ten matches the LIMIT in every query built by getTSSQueryString. This array of nulls is
		// used only if the hourly branch never replaces it.
		int resultSize = Integer.parseInt("10");
		TopSummaryStatsItem[] hourlyResult = new TopSummaryStatsItem[resultSize];
		
		//Get time boundaries from the filter
		TimeRange timeRange = filter.getTimeRangeSpecifier().getTimeRange();
		Date startDate = timeRange.getStartTime();
		Date endDate = timeRange.getEndTime();
		
		long start = startDate.getTime();
		long end = endDate.getTime();
		long fiveMinuteStartAfterHourly = start;
		
		TopSummaryStatsMemoryCache fiveMinCache = topSummaryStatsMemoryStore.selectCache(TopSummaryStatsFrequency.FIVE_MIN, entityType);
		long fiveMinHeadTimestamp = fiveMinCache.getHeadTime();
		
		TopSummaryStatsMemoryCache oneHourCache = topSummaryStatsMemoryStore.selectCache(TopSummaryStatsFrequency.HOUR, entityType);
		long oneHourTailTimestamp = oneHourCache.getTailTime();
		
		// hourlyStart is the value returned by ClockUtils.roundUpTimestampToNextHour for the
		// start. It marks where the hourly piece would begin, and it is also the end of the
		// five-minute lead-in.
		long hourlyStart = ClockUtils.roundUpTimestampToNextHour(start);
		
		// The hourly cache is used only when that start is not earlier than the oldest entry the
		// hour cache holds.
		if (hourlyStart >= oneHourTailTimestamp)
		{
			long hourStart = hourlyStart;
			
			// Worked example: end 10:37 and five-minute head 10:50 give min 10:37, floored to
			// 10:00, minus one hour, so hourEnd is 09:00. Hour rows stamped up to 09:00 are read,
			// and the five-minute tail starts at 10:00.
			long hourEnd = ( (Math.min(end, fiveMinHeadTimestamp) / (60 * 60 * 1000)) * (60 * 60 * 1000) ) - (60 * 60 * 1000);
			
			if (hourStart <= hourEnd)
			{
				logger.fine("CACHE GET - hourStart time :" + new Date(hourStart));
				logger.fine("CACHE GET - hourEnd time :" + new Date(hourEnd));
				logger.fine("CACHE GET - GETTING one hour results");
				
				TopSummaryStatsFilter hourFilter = this.getFilter(filter,hourStart,hourEnd);
				
				logger.fine("CACHE GET - getting hour results");
				
				hourlyResult = getTopSummaryStatsFromOneHourCache(hourFilter, shardID, entityType);
				
				// Moving the five-minute start past the last hourly row keeps the two frequencies
				// from counting the same hour twice.
				fiveMinuteStartAfterHourly = hourEnd + (60 *60 *1000);
			}
			
		}
		
		logger.fine("CACHE GET - GETTING five min results before hourly data");
		logger.fine("CACHE GET - fiveMinStart time :" + new Date(start));
		logger.fine("CACHE GET - fiveMinEnd time :" + new Date(hourlyStart));
			
		TopSummaryStatsItem[] mergedResult = null;
		
		// True only when the hourly piece ran, so only then is there a gap between start and
		// hourlyStart to fill from the five-minute cache.
		if (fiveMinuteStartAfterHourly > start)
		{
			TopSummaryStatsFilter fiveMinFilterBeforeHourlyData = this.getFilter(filter,start,hourlyStart);
	
			TopSummaryStatsItem[] fiveMinuteResultBeforeHourlyData = getTopSummaryStatsFromFiveMinCache(fiveMinFilterBeforeHourlyData, shardID,
					entityType);
			
			mergedResult = TopSummaryStatsRetriever.mergeAndSortTopSummaryStats (fiveMinuteResultBeforeHourlyData, hourlyResult);
		}
		
		
		if (logger.isLoggable(Level.FINE))
		{
			logger.fine("CACHE GET - GETTING five min results");
			
			logger.fine("CACHE GET - fiveMinStart time :" + new Date(fiveMinuteStartAfterHourly));
			logger.fine("CACHE GET - fiveMinEnd time :" + new Date(end));
		}
		
		// When no hourly piece was used, this covers the whole requested range, because
		// fiveMinuteStartAfterHourly still equals start.
		TopSummaryStatsFilter fiveMinFilter = this.getFilter(filter,fiveMinuteStartAfterHourly,end);
		
		TopSummaryStatsItem[] fiveMinuteResultAfterHourlyData = getTopSummaryStatsFromFiveMinCache(fiveMinFilter, shardID,
				entityType);
		
		//merge result and sort
		TopSummaryStatsItem[] finalResult = TopSummaryStatsRetriever.mergeAndSortTopSummaryStats(fiveMinuteResultAfterHourlyData, mergedResult);
		
		// May be null when no piece found any cache ids, because the five-minute helper returns
		// null for an empty id set and merging two nulls yields null.
		return finalResult;
	}

	/**
	 * Asks the five-minute cache for the row ids matching the filter's range and ids, then fetches
	 * and groups those rows by id from the five-minute table. Returns null when the cache has no
	 * matching ids, and otherwise a ten-slot array.
	 */
	private TopSummaryStatsItem[] getTopSummaryStatsFromFiveMinCache(TopSummaryStatsFilter fiveMinFilter, int shardID, EntityType entityType)
			throws ServerException
	{
		TopSummaryStatsItem[] fiveMinuteResult = null;
		
		TopSummaryStatsMemoryStore topSummaryStatsMemoryStore=TopSummaryStatsMemoryStore.getInstance();

		TopSummaryStatsMemoryCache fiveMinCache = topSummaryStatsMemoryStore.selectCache(TopSummaryStatsFrequency.FIVE_MIN, entityType);
		Collection<Long> fiveMinList = fiveMinCache.getTssItemIdSet(fiveMinFilter);
		
		if (logger.isLoggable(Level.FINE))
		{
			StringBuilder logBuilder = new StringBuilder();
			for (Long id : fiveMinList)
			{
				logBuilder.append(id).append(", ");
			}
			
			logger.fine("CACHE GET - 5 min cache ID set :" + logBuilder.toString());
		}
		
		// An empty id set would produce an empty IN clause, so no query is run and null is
		// returned.
		if (!fiveMinList.isEmpty())
		{
			Long[] fiveMinIdSet = fiveMinList.toArray(new Long[fiveMinList.size()]);
			String queryFiveMin =getTSSQueryString(fiveMinFilter , entityType, TopSummaryStatsFrequency.FIVE_MIN, true,fiveMinIdSet);
			
			logger.fine("CACHE GET - db query :" + queryFiveMin);
			
			fiveMinuteResult =getSummaryStatsForAppComponentNodeInternal(queryFiveMin, shardID, entityType, true);
		}
		
		return fiveMinuteResult;
	}
	
	/**
	 * Hour-frequency twin of the five-minute cache helper. It takes ids from the hour cache,
	 * queries the hour table by id, and returns null when the cache has no matching ids.
	 */
	private TopSummaryStatsItem[] getTopSummaryStatsFromOneHourCache(TopSummaryStatsFilter oneHourFilter, int shardID, EntityType entityType)
	throws ServerException
	{
		TopSummaryStatsItem[] oneHourResult = null;
		
		TopSummaryStatsMemoryStore topSummaryStatsMemoryStore=TopSummaryStatsMemoryStore.getInstance();

		TopSummaryStatsMemoryCache oneHourCache = topSummaryStatsMemoryStore.selectCache(TopSummaryStatsFrequency.HOUR, entityType);
		Collection<Long> oneHourList = oneHourCache.getTssItemIdSet(oneHourFilter);
		
		if (logger.isLoggable(Level.FINE))
		{
			StringBuilder logBuilder = new StringBuilder();
			for (Long id : oneHourList)
			{
				logBuilder.append(id).append(", ");
			}
			
			logger.fine("CACHE GET - 1 hour cache ID set :" + logBuilder.toString());
		}
		
		// Skips the query for an empty id set, so callers must accept null in place of a ten-slot
		// array.
		if (!oneHourList.isEmpty())
		{
					
			Long[] fiveMinIdSet = oneHourList.toArray(new Long[oneHourList.size()]);
			String queryOneHour =getTSSQueryString(oneHourFilter , entityType, TopSummaryStatsFrequency.HOUR, true,fiveMinIdSet);
			
			logger.fine("CACHE GET - queryOneHour :" + queryOneHour);
			
			oneHourResult =getSummaryStatsForAppComponentNodeInternal(queryOneHour, shardID, entityType, true);
				
		}
		return oneHourResult;
	}
	
	/**
	 * Covers the range from coarse to fine tables. The half-day rows run from the first 12-hour
	 * boundary after start up to the last full half-day before end, capped by the newest half-day
	 * row. The hour rows run from there up to one hour before end's hour, capped by the newest
	 * hour row. Five-minute rows fill the lead-in before the first coarse row and the tail after
	 * the last one. Boundaries are whole multiples of 12 hours or 1 hour of epoch time, so they
	 * fall on UTC hours.
	 */
	public TopSummaryStatsItem[] getThreeWayMergedSummaryStatsFromDB(TopSummaryStatsFilter filter, int shardID, EntityType entityType, boolean timeout)
			throws ServerException
	{
		// Both coarse result arrays start as ten nulls, so they can be passed to the merge even
		// when their tier is skipped.
		int resultSize = Integer.parseInt("10");
		TopSummaryStatsItem[] halfDayResult = new TopSummaryStatsItem[resultSize];
		TopSummaryStatsItem[] hourResult = new TopSummaryStatsItem[resultSize];
		TopSummaryStatsItem[] fiveMinuteResult = null;
		TopSummaryStatsItem[] mergedResult = null;

		// Get time boundaries from the filter
		TimeRangeSpecifier timeRangeSpecifier=filter.getTimeRangeSpecifier();
		TimeRange timeRange = timeRangeSpecifier.getTimeRange();
		Date startDate = timeRange.getStartTime();
		Date endDate = timeRange.getEndTime();

		// Set it to startTime and endTime
		long start = startDate.getTime();
		long end = endDate.getTime();
		
		long lastBoundaryHalfDay = start;

		// Merge half day table results
		logger.log(Level.FINE, "--------------- HALF DAY TABLE -----------------------");
		logger.log(Level.FINE, "original end = " + new Date(end));
		logger.log(Level.FINE, "original start = " + new Date(start));
		
		// The boundary is floor(start) plus 12 hours, so it lies strictly after start even when
		// start is already on a boundary. Example: start 03:00 UTC gives 12:00 UTC the same day.
		long lastPassingTwelveHourBeforeStartTimeCount = start / (12 * 60 * 60 * 1000);
		long lastPassingTwelveHourBeforeStartTime = lastPassingTwelveHourBeforeStartTimeCount * (12 * 60 * 60 * 1000);
		lastPassingTwelveHourBeforeStartTime += (12 * 60 * 60 * 1000);

		// The boundary is floor(end) minus 12 hours. Example: end 20:00 UTC gives 12:00, and then
		// 00:00 the same day, the timestamp of the last half-day row that ends before end.
		long lastPassingTwelveHourBeforeEndTimeCount = end / (12 * 60 * 60 * 1000);
		long lastPassingTwelveHourBeforeEndTime = lastPassingTwelveHourBeforeEndTimeCount * (12 * 60 * 60 * 1000);
		lastPassingTwelveHourBeforeEndTime -= (12 * 60 * 60 * 1000);
		logger.log(Level.FINE, "lastPassingTwelveHourBeforeEndTime = " + new Date(lastPassingTwelveHourBeforeEndTime));

		// The roll-up handler reports the newest timestamp present in each roll-up table, so a
		// tier is never asked for more than has been rolled up.
		PerfDataPersistor qhelper = new PerfDataPersistor();
		TopSummaryStatsRollupHandler tssRollupHandler = qhelper.getTopSummaryStatsRollupHandler();

		logger.log(Level.FINE, "lastPassingTwelveHourBeforeStartTime = " + new Date(lastPassingTwelveHourBeforeStartTime));
		
		// With the times above (start 03:00 day 1, end 20:00 day 2), 00:00 day 2 is not earlier
		// than 12:00 day 1, so the half-day tier is considered.
		if (lastPassingTwelveHourBeforeEndTime >= lastPassingTwelveHourBeforeStartTime)
		{
			long maxSourceHalfDay = 0;
			try
			{
				// Index 1 is taken as the newest timestamp. A failure is logged at FINE only, and
				// the value stays 0, which skips this tier.
				long[] resultHalfDay = tssRollupHandler.getTopSummaryStatsStats(TopSummaryStatsFrequency.HALF_DAY, entityType);
				maxSourceHalfDay = resultHalfDay[1];
				logger.log(Level.FINE, "maxSourceHalfDay = " + new Date(maxSourceHalfDay));
			}
			catch (SQLException e)
			{
				logger.log(Level.FINE, "Error while getting max from half day table while getting TSS data", e);
			}
			
			// The newest half-day row must lie after the first boundary, otherwise no whole
			// half-day in range has been rolled up yet.
			if ( (maxSourceHalfDay != 0) && (maxSourceHalfDay > lastPassingTwelveHourBeforeStartTime))
			{
				Date startHalfDay = new Date(lastPassingTwelveHourBeforeStartTime);
				Date endHalfDay = new Date(lastPassingTwelveHourBeforeEndTime);
				lastBoundaryHalfDay = lastPassingTwelveHourBeforeEndTime;
				
				// Caps the half-day end at the newest rolled-up row, so that the hour and
				// five-minute tiers cover what the half-day table does not have yet.
				if (lastPassingTwelveHourBeforeEndTime > maxSourceHalfDay)
				{
					endHalfDay = new Date(maxSourceHalfDay);
					lastBoundaryHalfDay = maxSourceHalfDay;
				}
				
				logger.log(Level.FINE, "endHalfDay = " + endHalfDay);
				logger.log(Level.FINE, "startHalfDay = " + startHalfDay);
				
				TopSummaryStatsFilter filterHalfDay = this.getFilter(filter,startHalfDay.getTime(),endHalfDay.getTime());
				
				String queryHalfDay = getTSSQueryString(filterHalfDay, entityType, TopSummaryStatsFrequency.HALF_DAY, false, null);
				
				halfDayResult =getSummaryStatsForAppComponentNodeInternal(queryHalfDay, shardID, entityType, true);
				// Moves the boundary to the end of the last half-day row read. In the example,
				// 00:00 day 2 becomes 12:00 day 2, where the hour tier starts.
				lastBoundaryHalfDay += (12 * 60 * 60 * 1000);
			}
			else
			{
				logger.log(Level.FINE, "Nothing to pick from half day table as maxSourceHalfDay: " + new Date(maxSourceHalfDay) + " is zero OR less than lastPassingTwelveHourBeforeStartTime: " + new Date(lastPassingTwelveHourBeforeStartTime));
			}
		}
		else
		{
			logger.log(Level.FINE, "Nothing to pick from half day table as lastPassingTwelveHourBeforeEndTime: " + new Date(lastPassingTwelveHourBeforeEndTime) + " is not more than or equal to lastPassingTwelveHourBeforeStartTime: " + new Date(lastPassingTwelveHourBeforeStartTime));
		}
		
		logger.log(Level.FINE, "--------------- HOUR TABLE -----------------------");
		logger.log(Level.FINE, "original end = " + new Date(end));
		logger.log(Level.FINE, "original start = " + new Date(start));
		
		logger.log(Level.FINE, "lastBoundaryHalfDay = " + new Date(lastBoundaryHalfDay));

		// If the hour tier is skipped, this stays at the half-day boundary, and the five-minute
		// tail then starts there.
		long lastBoundaryHour = lastBoundaryHalfDay;

		// Floor(end) minus one hour is the timestamp of the last hour row that ends before end.
		// Example: end 20:00 gives 19:00.
		long lastPassingHourBeforeEndTimeCount = end / (60 * 60 * 1000);
		long lastPassingHourBeforeEndTime = lastPassingHourBeforeEndTimeCount * (60 * 60 * 1000);
		lastPassingHourBeforeEndTime -= (60 * 60 * 1000);
		logger.log(Level.FINE, "lastPassingHourBeforeEndTime = " + new Date(lastPassingHourBeforeEndTime));
		
		long hourStartTime = lastBoundaryHalfDay;
		
		// Equality means the half-day tier was skipped, because a used half-day tier always moves
		// the boundary past start. In that case hours start at the first whole hour strictly after
		// start, for example 03:20 gives 04:00.
		if (start == lastBoundaryHalfDay)
		{
			long hourStartTimeCount = lastBoundaryHalfDay / (60 * 60 * 1000);
			hourStartTime = hourStartTimeCount * (60 * 60 * 1000);
			hourStartTime += (60 * 60 * 1000);
		}
		
		// Continuing the example, the hours run from 12:00 day 2 to 19:00 day 2.
		if (lastPassingHourBeforeEndTime >= hourStartTime)
		{
			long maxSourceHour = 0;
			try
			{
				long[] resultHour = tssRollupHandler.getTopSummaryStatsStats(TopSummaryStatsFrequency.HOUR, entityType);
				maxSourceHour = resultHour[1];
				logger.log(Level.FINE, "maxSourceHour = " + new Date(maxSourceHour));
			}
			catch (SQLException e)
			{
				logger.log(Level.FINE, "Error while getting max from hour table while getting TSS data", e);
			}
			
			// The roll-up check works like the half-day one: a zero or failed read, or a newest
			// row not after hourStartTime, skips the hour table.
			if ( (maxSourceHour != 0) && (maxSourceHour > hourStartTime))
			{
				lastBoundaryHour = lastPassingHourBeforeEndTime;
				
				if (maxSourceHour < lastPassingHourBeforeEndTime) // end should be before the maxSourceHour
				{
					lastBoundaryHour = maxSourceHour;
				}
				
				TopSummaryStatsFilter filterHour = this.getFilter(filter,hourStartTime,lastBoundaryHour);		
				logger.log(Level.FINE, "endHour = " + new Date(lastBoundaryHour));
				logger.log(Level.FINE, "startHour = " + new Date(hourStartTime));
				
				String queryHour = getTSSQueryString(filterHour, entityType, TopSummaryStatsFrequency.HOUR, false, null);
				
				hourResult =getSummaryStatsForAppComponentNodeInternal(queryHour, shardID, entityType, true);
				// One hour past the last hour row read is where the five-minute tail starts. In
				// the example, 19:00 becomes 20:00.
				lastBoundaryHour += (60 * 60 * 1000);
			}
			else
			{
				logger.log(Level.FINE, "Nothing to pick from HOUR table as maxSourceHour could be zero OR maxSourceHour:" + new Date(maxSourceHour) + " is not more than hourStartTime: " + new Date(hourStartTime)); 
			}
		}
		else
		{
			logger.log(Level.FINE, "Nothing to pick from HOUR table as lastPassingHourBeforeEndTime: " + new Date(lastPassingHourBeforeEndTime) + " is not more than or equal to hourStartTime: " + new Date(hourStartTime));
		}
		
		if (logger.isLoggable(Level.FINE))
		{
			logger.log(Level.FINE, "lastBoundaryHour = " + new Date(lastBoundaryHour));
	
			logger.log(Level.FINE, "--------------- FIVE MINUTE TABLE -----------------------");
			logger.log(Level.FINE, "original end = " + new Date(end));
			logger.log(Level.FINE, "original start = " + new Date(start));
			logger.log(Level.FINE, "lastBoundaryHour = " + new Date(lastBoundaryHour));
	
			logger.log(Level.FINE, "endMin = " + new Date(end));
			logger.log(Level.FINE, "startMin = " + new Date(lastBoundaryHour));
		}
		
		// Only when no half-day data was used, the stretch from start to the first whole hour is
		// read as five-minute data through the five-minute memory cache's id set and merged with
		// the hourly results. With half-day data the stretch from start to the first half-day
		// boundary is read from the five-minute table and merged with the hourly results.
		if (lastBoundaryHour> start && (lastBoundaryHalfDay == start))
		{
			TopSummaryStatsFilter fiveMinFilterBeforeHourlyData = this.getFilter(filter,start,hourStartTime);
			TopSummaryStatsItem[] fiveMinuteResultBeforeHourlyData =getTopSummaryStatsFromFiveMinCache(fiveMinFilterBeforeHourlyData, shardID, entityType);
			mergedResult = TopSummaryStatsRetriever.mergeAndSortTopSummaryStats (fiveMinuteResultBeforeHourlyData, hourResult);
		}
		else if (lastBoundaryHour> start)
		{
			// The lead-in runs from start to the first 12-hour boundary. It is queried by time
			// range from the five-minute table, because the id-set cache path is used only in the
			// branch above.
			TopSummaryStatsFilter fiveMinFilterBeforeHalfDayData = this.getFilter(filter,start,lastPassingTwelveHourBeforeStartTime);
			String queryFiveMinBeforeHalfDayData = getTSSQueryString(fiveMinFilterBeforeHalfDayData, entityType, TopSummaryStatsFrequency.FIVE_MIN, false, null);
			TopSummaryStatsItem[] fiveMinuteResultBeforeHalfDayData = getSummaryStatsForAppComponentNodeInternal(queryFiveMinBeforeHalfDayData, shardID, entityType, true);
			mergedResult = TopSummaryStatsRetriever.mergeAndSortTopSummaryStats (fiveMinuteResultBeforeHalfDayData, hourResult);
		}
		
		// Remaining range is read from the five minute table in the DB
		TopSummaryStatsFilter fiveMinuteFilter = this.getFilter(filter,lastBoundaryHour,end);

		// Non-cache queries select by time range and application, component, node, type and target
		// filters.
		String queryFiveMin = getTSSQueryString(fiveMinuteFilter, entityType, TopSummaryStatsFrequency.FIVE_MIN, false, null);

		logger.log(Level.FINE, "DB  queryFiveMin= " + queryFiveMin);

		fiveMinuteResult = getSummaryStatsForAppComponentNodeInternal(queryFiveMin, shardID, entityType, true);
		
		//merge result and sort
		TopSummaryStatsItem[] finalResult = TopSummaryStatsRetriever.mergeAndSortTopSummaryStats(halfDayResult, mergedResult);
		// The half-day and lead-in/hour results are merged first, then the five-minute tail. Each
		// merge keeps the length of its first argument, which here is the ten-slot half-day array.
		finalResult = TopSummaryStatsRetriever.mergeAndSortTopSummaryStats(finalResult, fiveMinuteResult);
		
		return finalResult;
	}
	
	
	
	/**
	 * Copies the filter with a new time range between start and end.
	 */
	private TopSummaryStatsFilter getFilter(TopSummaryStatsFilter filter, long start, long end)
	{
		// Only the id lists, target identifier, type and roll-up type carry over, together with a
		// new BETWEEN_TIMES range. The entity type that the aggregator path sets is not copied.
		TopSummaryStatsFilter newFilter = new TopSummaryStatsFilter();
		newFilter.setApplicationIds(filter.getApplicationIds());
		newFilter.setApplicationComponentIds(filter.getApplicationComponentIds());
		newFilter.setApplicationComponentNodeIds(filter.getApplicationComponentNodeIds());
		newFilter.setToIdentifier(filter.getToIdentifier());
		newFilter.setType(filter.getType());
		newFilter.setRollupType(filter.getRollupType());
		// Create Time Specifier
		TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
		Date endDate = new Date(end);
		Date startDate = new Date(start);
		timeRangeSpecifier.setStartTime(startDate);
		timeRangeSpecifier.setEndTime(endDate);
		timeRangeSpecifier.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
		newFilter.setTimeRangeSpecifier(timeRangeSpecifier);
		return newFilter;
	}


	// Merges matching items of two into one, clearing them in two, then sorts both
	public static TopSummaryStatsItem[] mergeAndSortTopSummaryStats(TopSummaryStatsItem[] one, TopSummaryStatsItem[] two)
	{
		// A null side returns the other array unchanged, with no sort. A null result therefore
		// occurs only when both inputs are null.
		if (one == null)
		{
			return two;
		}

		if (two == null)
		{
			return one;
		}

		// For each pair of entries that are equal by type (case-insensitive), detail string id,
		// target component id and resolved flag, the entry in one takes the summed count and total
		// time, the larger max time and the smaller min time. The entry in two is then set to null
		// so it is not output twice. Pairs where either target identifier is null are never
		// merged.
		for (TopSummaryStatsItem itemOne : one)
		{
			if (itemOne != null)
			{
				int i = 0;

				for (TopSummaryStatsItem itemTwo : two)
				{
					// The array index i is tracked by hand because the enhanced for loop gives no
					// index, and the index is needed to clear the merged slot in two.
					if ( (itemTwo != null) && (itemOne.getType().equalsIgnoreCase(itemTwo.getType())) && (itemOne.getDetailStringId() == itemTwo.getDetailStringId()))
					{
						
						TransactionFlowItemIdentifier toIdentifierOne = itemOne.getToIdentifier();
						TransactionFlowItemIdentifier toIdentifierTwo = itemTwo.getToIdentifier();
						
					
						if (toIdentifierOne != null)
						{
							
							long toIdenfierIdOne = toIdentifierOne.getComponentId();
							boolean resolvedOne = toIdentifierOne.isComponentIdentifier();
							
							if (toIdentifierTwo != null)
							{
								long toIdenfierIdTwo = toIdentifierTwo.getComponentId();
								boolean resolvedTwo = toIdentifierTwo.isComponentIdentifier();
								
								if ((toIdenfierIdOne == toIdenfierIdTwo) && (resolvedOne == resolvedTwo) )
								{
									itemOne.setCount(itemOne.getCount() + itemTwo.getCount());
									itemOne.setTotalTime(itemOne.getTotalTime() + itemTwo.getTotalTime());

									if (itemOne.getMaxTime() < itemTwo.getMaxTime())
									{
										itemOne.setMaxTime(itemTwo.getMaxTime());
									}

									if (itemOne.getMinTime() > itemTwo.getMinTime())
									{
										itemOne.setMinTime(itemTwo.getMinTime());
									}

									// Clearing the slot changes the caller's array two. Items in
									// one are changed in place as well.
									two[i] = null;
								}
							}
								
						}
					}
					i++;
				}
			}
		}

		// sorting
		TopSummaryStatsItem[] mergedSet = TopSummaryStatsRetriever.sortTopSummaryStats(one, two);

		// The output length is one.length, so the argument order decides how many entries survive.
		// Callers pass the ten-slot arrays built from queries limited to ten.
		return mergedSet;
	}

	
	// Sorts by max time only
	public static TopSummaryStatsItem[] sortTopSummaryStats(TopSummaryStatsItem[] one, TopSummaryStatsItem[] two)
	{
		// Both inputs are taken as already ordered by max time, descending, as the queries return
		// them. This is a single merge pass with nulls skipped, stopping after one.length outputs.
		// Example: one max times [90, 50, null] and two [70, null, null] give [90, 70, 50].
		TopSummaryStatsItem[] mergedSet = new TopSummaryStatsItem[one.length];

		int i, j, k;

		i = j = k = 0;

		// The loop ends as soon as either input runs out or the output is full.
		while (i < one.length && j < two.length && k < mergedSet.length)
		{
			TopSummaryStatsItem a = one[i];
			TopSummaryStatsItem b = two[j];

			// Skipping nulls in both inputs at once keeps the walk going through sparse arrays
			// from queries that returned fewer than ten rows.
			if (a == null && b == null)
			{
				i++;
				j++;
				continue;
			}

			if (a == null)
			{
				i++;
				continue;
			}

			if (b == null)
			{
				j++;
				continue;
			}

			// On equal max times the strictly greater test fails, so the entry from two is taken
			// first.
			if (a.getMaxTime() > b.getMaxTime())
			{
				mergedSet[k] = a;
				k++;
				i++;
			}
			else
			{
				mergedSet[k] = b;
				k++;
				j++;
			}
		} // end while

		// Only one input can still have entries, and it fills any remaining slots.
		if (k < mergedSet.length)
		{
			// Tests only the index of one: if one still has unread slots, they are copied, and two
			// is not read here even if it has entries left.
			if (i < one.length)
			{
				while (i < one.length && k < mergedSet.length)
				{
					TopSummaryStatsItem a = one[i];

					if (a != null)
					{
						mergedSet[k] = a;
						k++;
						i++;
					}
					else
					{
						i++;
					}
				} // end while
			}
			else
			{
				while (j < two.length && k < mergedSet.length)
				{

					TopSummaryStatsItem b = two[j];

					if (b != null)
					{
						mergedSet[k] = b;
						k++;
						j++;
					}
					else
					{
						j++;
					}
				} // end while
			}
		}

		return mergedSet;
	}
	
	
	/**
	 * Runs a grouped query and maps each row to an item. The column positions follow the SELECT
	 * list of getTSSQueryString: 1 to 11 are fixed, and 12 to 14 depend on the entity type. The
	 * detail strings are then loaded by a second query. The method always returns a ten-slot
	 * array, with nulls for missing rows and for rows lost to a logged SQL failure.
	 */
	private TopSummaryStatsItem[] getSummaryStatsForAppComponentNodeInternal(String query, int shardID, EntityType entityType, boolean timeout) throws ServerException
	{
		
		int resultSize = Integer.parseInt("10");
		// Ten matches the LIMIT 10 written into the query, so the array never has to grow.
		TopSummaryStatsItem[] items = new TopSummaryStatsItem[resultSize];
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;

		// Unused slots keep 0, so the detail-string IN clause always has ten entries, padded with
		// zeros.
		long[] detailStringIds = new long[resultSize];
		
		logger.log(Level.FINE,"Final instrumented query for TSS node five min: "+query);

		try
		{
			DataSource shardDS = shardConn.getShardDataSource(shardID);
			conn = shardDS.getConnection();
			stmt = conn.prepareStatement(query);
			if(timeout){
				stmt.setQueryTimeout(queryTimeout);
			}
			rs = stmt.executeQuery();

			// rs.next() is evaluated before the bound check, so an eleventh row would be fetched
			// but never stored. The query's LIMIT 10 keeps that from happening.
			for (int i = 0; (rs.next())&&(i < resultSize); i++)
			{
				TopSummaryStatsItem item = new TopSummaryStatsItem();

				item.setId(rs.getLong(1));
				item.setType(rs.getString(2));
				item.setStartTime(rs.getLong(3));

				// The id is kept in a side array so that one batched lookup can fill the detail
				// strings after the connection is closed.
				detailStringIds[i] = rs.getLong(4);
				item.setDetailStringId(rs.getLong(4));
				item.setMaxTime(rs.getInt(5));
				item.setMinTime(rs.getInt(6));
				item.setTotalTime(rs.getInt(7));
				item.setCount(rs.getInt(8));

				String toCompType = rs.getString(9);
				long toCompId = rs.getLong(10);
				TransactionFlowItemIdentifier toIdentifier = new TransactionFlowItemIdentifier();
			
				// Only the exact text "component_id", in any letter case, marks a resolved
				// component. Any other value, including null, makes the id an unresolved backend
				// call id. This matches the two type literals written by getTSSQueryString.
				if ( (toCompType != null) && (toCompType.equalsIgnoreCase("component_id")))
				{
					toIdentifier.setComponentIdentifier(true);
					toIdentifier.setComponentId(toCompId);
				}
				else
				{
					toIdentifier.setComponentIdentifier(false);
					toIdentifier.setUnresolvedBackendCallId(toCompId);
				}
				
				item.setToIdentifier(toIdentifier);
				
				// Column 11 is the pipe-joined GROUP_CONCAT of the distinct snapshot ids of the
				// group.
				String rsds = rs.getString(11);
			
				String[] snapshotIds = this.getSnapShotIdsAsArray(rsds);
				item.setSnapshotIds(snapshotIds);

				// The switch runs for every row, so an unsupported entity type throws only once a
				// row has been read.
				switch(entityType)
				{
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
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE, "Failed to get Top Summary Stats data: ", e);
		}
		finally
		{
			PerfDataUtils.close(stmt, rs);
			PerfDataUtils.close(conn);
		}

		// This runs after the finally block, so it also runs when the main query failed. In that
		// case every id is 0.
		Map<Long, String> map = getDetailStringById(detailStringIds, shardID);


		// A detail string id with no map entry leaves the item's detail string null.
		for (TopSummaryStatsItem item : items)
		{
			if (item != null)
			{
				long id = item.getDetailStringId();
				String detailString = map.get(id);
				item.setDetailString(detailString);
			}
		}


		return items;
	}
	
	
	/**
	 * Returns id to detail string for the given ids, in one IN query. Repeated ids, such as the
	 * zero padding, collapse to one map key. On failure the map may be empty.
	 */
	private Map<Long, String> getDetailStringById(long[] ids, int shardID) throws ServerException
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		Map<Long, String> map = new HashMap<Long, String>();

		String query = "SELECT t.id, t.detail_string, t.create_ts_ms, t.last_modified_ts_ms FROM top_summary_stats_detail_string_map t WHERE t.id IN <TSS_DETAIL_STRING_IDS> ORDER BY t.id desc ";
		// The ids are numeric longs, so the spliced IN list contains only digits and separators.
		String detailStringIds = PerfDataUtils.getInClause(ids);
		query = PerfDataUtils.strReplace(query, "<TSS_DETAIL_STRING_IDS>", detailStringIds);

		try
		{
			DataSource shardDS = shardConn.getShardDataSource(shardID);
			conn = shardDS.getConnection();
			stmt = conn.prepareStatement(query);
			rs = stmt.executeQuery();

			while (rs.next())
			{
				long id = rs.getLong(1);
				String detailString = rs.getString(2);
				map.put(id, detailString);
			}
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE, "Failed to get Top Summary Stats data: ", e);
		}
		finally
		{
			PerfDataUtils.close(stmt, rs);
			PerfDataUtils.close(conn);
		}

		return map;
	}

	
	/**
	 * Builds MySQL text from one of two templates that share the SELECT, the GROUP BY on type,
	 * detail string and target, and the ORDER BY max(max_time) DESC LIMIT 10. With caching, rows
	 * are chosen by explicit id; otherwise they are chosen by time range and filter fields. Scope
	 * columns are wrapped in MAX because they are not in the GROUP BY.
	 */
	private static String getTSSQueryString( TopSummaryStatsFilter filter, EntityType entityType, TopSummaryStatsFrequency frequency, boolean caching, Long[] entityIdSet)
	{
		String query;
		
		// The caching template has no time or application condition, because the cache has already
		// resolved the matching ids.
		if (caching)
		{
			query = "SELECT t.id, t.type, t.ts_ms, t.detail_string_id, MAX(t.max_time), MIN(t.min_time), SUM(t.total_time),SUM(t.count), t.to_component_type, t.to_component_id, GROUP_CONCAT(DISTINCT t.rsd_ids SEPARATOR '|'), <SELECT_APP_COMPONENT_NODE>FROM <FROM_TABLE> t WHERE t.id in <ID_IN_CLAUSE> <GROUP_BY_CLAUSE>ORDER BY <ORDER_BY_MAX_COL> desc LIMIT <LIMIT_NUMBER> ";		
		}
		else
		{
			query = "SELECT t.id, t.type, t.ts_ms, t.detail_string_id, MAX(t.max_time), MIN(t.min_time), SUM(t.total_time),SUM(t.count), t.to_component_type, t.to_component_id, GROUP_CONCAT(DISTINCT t.rsd_ids SEPARATOR '|'), <SELECT_APP_COMPONENT_NODE>FROM <FROM_TABLE> t WHERE <TIME_RANGE> AND t.application_id IN <APPLICATION_IDS> <AND_CLAUSE_NODE_OR_TIER> <STATS_TYPE_CHECK> <TO_COMPONENT_ITENTIFIER> <GROUP_BY_CLAUSE>ORDER BY <ORDER_BY_MAX_COL> desc LIMIT <LIMIT_NUMBER> ";		
		}

		String selectReplaceStr;
				// The grouping makes one output row per type, detail string and target.
				// mergeAndSortTopSummaryStats also matches entries on these fields.
				String groupByClause= "GROUP BY t.type, t.detail_string_id , t.to_component_type, t.to_component_id ";
		
		
		// The number of scope columns added here must match what
		// getSummaryStatsForAppComponentNodeInternal reads from columns 12 to 14.
		switch (entityType)
		{
			case APPLICATION:
				selectReplaceStr = " MAX(t.application_id) ";
				break;
			case APPLICATION_COMPONENT:
				selectReplaceStr =  " MAX(t.application_id), MAX(t.component_id) ";
				break;
			case APPLICATION_COMPONENT_NODE:
				selectReplaceStr =  " MAX(t.application_id), MAX(t.component_id), MAX(t.node_id) ";
				break;
			default:
				throw new IllegalArgumentException(entityType + " is not supported");
		}
		
		query = PerfDataUtils.strReplace(query, "<SELECT_APP_COMPONENT_NODE>", selectReplaceStr);
		
		query = PerfDataUtils.strReplace(query, "<GROUP_BY_CLAUSE>", groupByClause);

		// The table depends on both the frequency and the entity scope. Any other combination
		// throws before the query is finished.
		String fromTable = getGoToTabe(frequency, entityType);
		query = PerfDataUtils.strReplace(query, "<FROM_TABLE>", fromTable);

		
		
			// Each template contains only its own placeholders, so each branch fills only the
			// markers of the template chosen above.
			if (caching)
			{
				
				String entityIdSetClause=PerfDataUtils.getInClause(entityIdSet);
				query=PerfDataUtils.strReplace(query, "<ID_IN_CLAUSE>",entityIdSetClause);
			}
			else
			{
				// The time condition on ts_ms is built by PerfDataUtils.getTimeWhereClause from
				// the filter's range.
				TimeRangeSpecifier timeRangeSpecifier=filter.getTimeRangeSpecifier();
				
				TimeRange timeRange=timeRangeSpecifier.getTimeRange();
				String whereTime=PerfDataUtils.getTimeWhereClause(null, "ts_ms", timeRange, false);
				query = PerfDataUtils.strReplace(query, "<TIME_RANGE>", whereTime);
		
				String appIdsStr=getApplicationCheckString(filter);
				query = PerfDataUtils.strReplace(query, "<APPLICATION_IDS>", appIdsStr);
				
				String andClauseTierNode=getTierNode(filter,entityType);
				query = PerfDataUtils.strReplace(query, "<AND_CLAUSE_NODE_OR_TIER>", andClauseTierNode);

				String type=filter.getType();
				String statsTypeStr = "";
				if ( type != null)
				{
					// escape the value so it stays inside the SQL string literal
					String escapedType = type.replace("\\", "\\\\").replace("'", "''");
					statsTypeStr = "AND t.type = '<STATS_TYPE>' ";
					statsTypeStr = PerfDataUtils.strReplace(statsTypeStr, "<STATS_TYPE>", escapedType);
				}
				query = PerfDataUtils.strReplace(query, "<STATS_TYPE_CHECK>", statsTypeStr);
				
				// Without a target identifier the marker is removed, so the query spans all
				// targets.
				TransactionFlowItemIdentifier toIdentifierIncoming = filter.getToIdentifier();
				
				if (toIdentifierIncoming == null)
				{
					query = PerfDataUtils.strReplace(query, "<TO_COMPONENT_ITENTIFIER>", "");
				}
				else
				{
					StringBuilder builderS = new StringBuilder();
					
					// The resolved flag decides both the id source and the type literal. Component
					// targets use the component id with 'component_id', and unresolved targets use
					// the backend call id with 'unresolved'.
					if (toIdentifierIncoming.isComponentIdentifier())
					{
						String toId = " AND t.to_component_id = <TO_IDENTIFIER_ID> ";
						toId = PerfDataUtils.strReplace(toId, "<TO_IDENTIFIER_ID>", toIdentifierIncoming.getComponentId() + "");
						
						String toType = " AND t.to_component_type = '<TO_IDENTIFIER_TYPE>' ";
						toType = PerfDataUtils.strReplace(toType, "<TO_IDENTIFIER_TYPE>", "component_id");
						
						builderS.append(toId);
						builderS.append(toType);
					}
					else
					{
						String toId = " AND t.to_component_id = <TO_IDENTIFIER_ID> ";
						toId = PerfDataUtils.strReplace(toId, "<TO_IDENTIFIER_ID>", toIdentifierIncoming.getUnresolvedBackendCallId() + "");
						
						String toType = " AND t.to_component_type = '<TO_IDENTIFIER_TYPE>' ";
						toType = PerfDataUtils.strReplace(toType, "<TO_IDENTIFIER_TYPE>", "unresolved");
						
						builderS.append(toId);
						builderS.append(toType);
					}
				
					query = PerfDataUtils.strReplace(query, "<TO_COMPONENT_ITENTIFIER>", builderS.toString());
				}
				
			}
			   // These two replacements apply to both templates and must stay in step with the
			   // ten-slot arrays used by the readers.
			   query = PerfDataUtils.strReplace(query, "<ORDER_BY_MAX_COL>", "max(t.max_time)");
			   query = PerfDataUtils.strReplace(query, "<LIMIT_NUMBER>", "10");
			   
			  return query;
	}

	/**
	 * Maps each of the three frequencies and three scopes to one of nine table constants and
	 * returns that constant's table name. Any other frequency or scope raises
	 * IllegalArgumentException.
	 */
	private static String getGoToTabe(TopSummaryStatsFrequency freq, EntityType scope)
	{
		TopSummaryStatsDBTables table = null;
		
		if (freq == TopSummaryStatsFrequency.FIVE_MIN)
		{
			switch (scope)
			{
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
					throw new IllegalArgumentException("bad scope: " + scope);
			}
		}
		else if (freq == TopSummaryStatsFrequency.HOUR)
		{
			switch (scope)
			{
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
					throw new IllegalArgumentException("bad scope: " + scope);
			}
		}
		else if (freq == TopSummaryStatsFrequency.HALF_DAY)
		{
			switch (scope)
			{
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
					throw new IllegalArgumentException("bad scope: " + scope);
			}
		}
		else
		{
			throw new IllegalArgumentException("Unknown freq: " + freq);
		}

		return table.getTopSummaryStatsTableName();
	}
	
	
	/**
	 * Gives the IN list for application ids.
	 */
	private static String getApplicationCheckString( TopSummaryStatsFilter filter)
	{
		long[] appIds = filter.getApplicationIds();
		
		// A missing id list becomes the single id 0, so the IN clause is never empty.
		if ( appIds == null)
		{
			appIds = new long[1];
			appIds[0] = 0;
		}
		
		String appIdsStr = PerfDataUtils.getInClause(appIds);
		return appIdsStr;
	}
	
	
	
	/**
	 * Returns the extra scope condition for the non-cache query, or "" when none applies.
	 * APPLICATION never adds one. APPLICATION_COMPONENT filters on component ids when present.
	 * APPLICATION_COMPONENT_NODE filters on whichever of the component and node lists is present.
	 * Other types throw.
	 */
	private static String getTierNode( TopSummaryStatsFilter filter, EntityType entityType)
	{
		String tierNodeOrClause = "";
		long[] componentIds = filter.getApplicationComponentIds();
		long[] nodeIds = filter.getApplicationComponentNodeIds();
		
		switch (entityType)
		{
			case APPLICATION:
				return tierNodeOrClause;
			case APPLICATION_COMPONENT:
	
				if (componentIds != null)
				{
					tierNodeOrClause = "AND t.component_id IN <COMPONENT_LIST>";					
					String componentIdsStr = PerfDataUtils.getInClause(componentIds);
					tierNodeOrClause = PerfDataUtils.strReplace(tierNodeOrClause, "<COMPONENT_LIST>", componentIdsStr);
				}
				break;
				
			case APPLICATION_COMPONENT_NODE:
	
				
				if (componentIds == null && nodeIds == null)
				{
					return tierNodeOrClause;
				}
				else if ((componentIds != null) && (nodeIds != null))
				{
					// With both lists present, the lists are joined with OR, so a row matches if
					// either its component or its node is listed.
					String componentIdsStr = PerfDataUtils.getInClause(componentIds);
					String nodeIdsStr = PerfDataUtils.getInClause(nodeIds);
					tierNodeOrClause = "AND ( t.component_id IN <COMPONENT_LIST>  OR t.node_id IN <NODE_LIST> )";
					
					tierNodeOrClause = PerfDataUtils.strReplace(tierNodeOrClause, "<COMPONENT_LIST>", componentIdsStr);
					tierNodeOrClause = PerfDataUtils.strReplace(tierNodeOrClause, "<NODE_LIST>", nodeIdsStr);
					
				}
				else if (componentIds != null)
				{
					tierNodeOrClause = "AND t.component_id IN <COMPONENT_LIST>";					
					String componentIdsStr = PerfDataUtils.getInClause(componentIds);
					tierNodeOrClause = PerfDataUtils.strReplace(tierNodeOrClause, "<COMPONENT_LIST>", componentIdsStr);
				}
				else
				{
					tierNodeOrClause = "AND t.node_id IN <NODE_LIST>";					
					String nodeIdsStr = PerfDataUtils.getInClause(nodeIds);
					tierNodeOrClause = PerfDataUtils.strReplace(tierNodeOrClause, "<NODE_LIST>", nodeIdsStr);
				}
				
				break;
				
			default:
				throw new IllegalArgumentException(entityType + " is not supported");
		}
		
		return tierNodeOrClause;
	}
	
	/**
	 * Splits the pipe-joined snapshot text into ids and drops empty pieces. Example: "12|34||56"
	 * gives [12, 34, 56]. Text with no pipe gives a single element. Null or empty text gives an
	 * empty array.
	 */
	private String[] getSnapShotIdsAsArray(String snapshots)
	{
		List<String> list = new ArrayList<String>();

		if ( (snapshots != null) && (!snapshots.isEmpty()))
		{
			int nextIndex = snapshots.indexOf("|", 0);

			if (nextIndex > -1)
			{
				// The escaped pattern splits on a literal pipe. The empty pieces from doubled
				// pipes are removed by the length check below.
				String[] array = snapshots.split(SNAPSHOT_DELIMITER_READ);

				for (String snapshot : array)
				{
					if ((snapshot != null) && (snapshot.length() > 0))
					{
						list.add(snapshot);
					}
				}
			}
			else
			{
				list.add(snapshots);
			}
		}

		return list.toArray(new String[list.size()]);
	}
	
	
	/**
	 * Counts the rows of the given table for one application, narrowed to a component, or to a
	 * component and node, depending on which ids are non-zero. It reads through the metadata data
	 * source, not a shard. An application id of 0 returns 0 without a query, and failures are
	 * logged and return 0.
	 */
	public int getTssTableRecordCount(TopSummaryStatsDBTables table, long appId, long componentId, long nodeId)
	{
		int count=0;
		if(appId==0)
		{
			return count;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		
		String query;
		
		// Zero means "not given": both zero counts the whole application, and a zero node with a
		// non-zero component adds only the component condition.
		if(componentId==0&&nodeId==0)
		{
			query="SELECT count(*) FROM <TSS_TABLE_NAME> "+
		             "WHERE  application_id = <APP_ID> ";
			query = PerfDataUtils.strReplace(query, "<TSS_TABLE_NAME>", table.getTopSummaryStatsTableName());
			query = PerfDataUtils.strReplace(query, "<APP_ID>", appId+"");
			
			
		}else if (nodeId==0)
		{

			query="SELECT count(*) FROM <TSS_TABLE_NAME> "+
		             "WHERE  application_id = <APP_ID> "+
		             "AND    component_id = <COMPONENT_ID>";
			query = PerfDataUtils.strReplace(query, "<TSS_TABLE_NAME>", table.getTopSummaryStatsTableName());
			query = PerfDataUtils.strReplace(query, "<APP_ID>", appId+"");
			query = PerfDataUtils.strReplace(query, "<COMPONENT_ID>", componentId+"");
			
		}else
		{

			query="SELECT count(*) FROM <TSS_TABLE_NAME> "+
		             "WHERE  application_id = <APP_ID> "+
		             "AND    component_id = <COMPONENT_ID> "+
		             "AND    node_id = <NODE_ID> ";
			query = PerfDataUtils.strReplace(query, "<TSS_TABLE_NAME>", table.getTopSummaryStatsTableName());
			query = PerfDataUtils.strReplace(query, "<APP_ID>", appId+"");
			query = PerfDataUtils.strReplace(query, "<COMPONENT_ID>", componentId+"");
			query = PerfDataUtils.strReplace(query, "<NODE_ID>", nodeId+"");
			
		}

		try
		{
			// Unlike the other reads, this one sets no query timeout.
			conn = shardConn.getMetadataDataSource().getConnection();
			stmt = conn.prepareStatement(query);
			rs = stmt.executeQuery();

			if (rs.next())
			{
				count=rs.getInt(1);
			}
			
			
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE, "Failed to get Top Summary Stats data: ", e);
		}
		finally
		{
			PerfDataUtils.close(stmt, rs);
			PerfDataUtils.close(conn);
		}
		

		return count;
	}
	
	
	/**
	 * Loads every row of the chosen roll-up table in the time range, with no grouping or limit, in
	 * the shape the memory caches store. Column 6 is the scope id for the entity type and column 7
	 * is the application id.
	 */
	public List<TopSummaryStatsItem> getTssRolledupRecordsForCache(TopSummaryStatsFrequency freq, EntityType entityType, long startTime, long endTime, int shardId) throws ServerException 
	{
		// For APPLICATION the scope column is application_id itself, so columns 6 and 7 hold the
		// same value.
		String query = "SELECT t.id, t.type, t.ts_ms, t.to_component_type, t.to_component_id, <SELECT_APP_COMPONENT_NODE>, t.application_id FROM <FROM_TABLE> t WHERE <TIME_RANGE> ";
		String tableName = getGoToTabe(freq, entityType);
		String selectReplaceStr = null;

        Date start = new Date(startTime);
        Date end = new Date(endTime);
        
		TimeRangeSpecifier timeRangeSpecifier=new TimeRangeSpecifier();
		timeRangeSpecifier.setStartTime(start);
		timeRangeSpecifier.setEndTime(end);
		timeRangeSpecifier.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
			
		TimeRange timeRange=timeRangeSpecifier.getTimeRange();
		String whereTime=PerfDataUtils.getTimeWhereClause(null, "ts_ms", timeRange, false);
		query = PerfDataUtils.strReplace(query, "<TIME_RANGE>", whereTime);


		// The scope column matches what getSummaryStatsForCache stores from column 6, for each
		// entity type.
		switch (entityType)
		{
			case APPLICATION:
				selectReplaceStr = " t.application_id ";
				break;
			case APPLICATION_COMPONENT:
				selectReplaceStr = " t.component_id ";
				break;
			case APPLICATION_COMPONENT_NODE:
				selectReplaceStr = " t.node_id ";
				break;
			default:
				throw new IllegalArgumentException(entityType + " is not supported");
		}

		query = PerfDataUtils.strReplace(query, "<SELECT_APP_COMPONENT_NODE>", selectReplaceStr);
		
		query = PerfDataUtils.strReplace(query, "<FROM_TABLE>", tableName);
		
		List<TopSummaryStatsItem> list =getSummaryStatsForCache(query, shardId, entityType, true);
		
		return list;
	}
	
	
	/**
	 * Reads all result rows into a list with no row cap. The items carry ids, type, timestamp,
	 * target and scope ids, but no statistics or detail strings. On a SQL failure the list may be
	 * partial or empty.
	 */
	private List<TopSummaryStatsItem> getSummaryStatsForCache(String query, int shardID, EntityType entityType, boolean timeout) throws ServerException
	{
		
		// A LinkedList is used because the row count is unknown and rows are only appended.
		List<TopSummaryStatsItem> items=new LinkedList<TopSummaryStatsItem>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		
		logger.log(Level.FINE,"Final instrumented query for TSS cache retrieval: "+query);
		
		try
		{
			DataSource shardDS = shardConn.getShardDataSource(shardID);
			conn = shardDS.getConnection();
			stmt = conn.prepareStatement(query);
			if(timeout){
				stmt.setQueryTimeout(queryTimeout);
			}
			rs = stmt.executeQuery();

			while (rs.next())
			{
				TopSummaryStatsItem item = new TopSummaryStatsItem();

				item.setId(rs.getLong(1));
				item.setType(rs.getString(2));
				item.setStartTime(rs.getLong(3));
				
				
				String toCompType = rs.getString(4);
				long toCompId = rs.getLong(5);
				TransactionFlowItemIdentifier toIdentifier = new TransactionFlowItemIdentifier();
							
				if ( (toCompType != null) && (toCompType.equalsIgnoreCase("component_id")))
				{
					toIdentifier.setComponentIdentifier(true);
					toIdentifier.setComponentId(toCompId);
				}
				else
				{
					toIdentifier.setComponentIdentifier(false);
					toIdentifier.setUnresolvedBackendCallId(toCompId);
				}
				
				item.setToIdentifier(toIdentifier);
				
				switch(entityType)
				{
					case APPLICATION:
						item.setApplicationId(rs.getLong(6));
						break;
					case APPLICATION_COMPONENT:
						item.setApplicationComponentId(rs.getLong(6));
						break;
					case APPLICATION_COMPONENT_NODE:
						item.setApplicationComponentNodeId(rs.getLong(6));
						break;
					default:
						throw new IllegalArgumentException(entityType + " is not supported");
				}
				
				// Set after the switch, so for every entity type the application id comes from
				// column 7, overwriting the value the switch stored for APPLICATION with the same
				// number.
				item.setApplicationId(rs.getLong(7));
				
				items.add(item);
			}
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE, "Failed to get Top Summary Stats data: ", e);
		}
		finally
		{
			PerfDataUtils.close(stmt, rs);
			PerfDataUtils.close(conn);
		}
		
		return items;
	}

	/**
	 * Returns the ids of every component of the given applications, or null when none are found or
	 * the query fails. validateFilterForCacheQuery turns null into an empty array.
	 */
	private long[] getComponentIdsByApplicationIds(long[] applicationIds, int shardID) throws ServerException 
	{
		long[] componentIds = null;
		List<Long> list=new LinkedList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;

		String query = "SELECT id FROM application_component  WHERE application_id IN <APPLICATION_IDS> ";
		String applicationIdsStr = PerfDataUtils.getInClause(applicationIds);
		query = PerfDataUtils.strReplace(query, "<APPLICATION_IDS>", applicationIdsStr);
		
		try
		{
			DataSource shardDS = shardConn.getShardDataSource(shardID);
			conn = shardDS.getConnection();
			stmt = conn.prepareStatement(query);
			rs = stmt.executeQuery();

			while(rs.next()){
				Long id=rs.getLong("id");
				list.add(id);
			}
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE, "Failed to get Top Summary Stats data: ", e);
		}
		finally
		{
			PerfDataUtils.close(stmt, rs);
			PerfDataUtils.close(conn);
		}
		
		// The list is copied into a primitive array only when it is non-empty, which is why an
		// empty result comes back as null.
		int count=list.size();
		if(count>0){
			componentIds= new long[count];
			int i=0;
			for(Long idLong: list){
				componentIds[i]=idLong;
				i++;
			}
		}
		
		return componentIds;
	}

	/**
	 * Finds the node ids of all components of the given applications through a subquery. Like the
	 * component lookup, it returns null when nothing is found or the query fails.
	 */
	private long[] getNodeIdsByApplicationIds(long[] applicationIds, int shardID) throws ServerException
	{
		
		long[] nodeIds = null;
		List<Long> list=new LinkedList<Long>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Connection conn = null;

		// The subquery resolves applications to components inside the database, so the node lookup
		// needs only one round trip.
		String query = "SELECT id FROM application_component_node "+
						" WHERE application_component_id IN"+
						"  ( "+
						"  SELECT id FROM application_component "+
						"  WHERE application_id IN <APPLICATION_IDS> "+
						" )";
		String applicationIdsStr = PerfDataUtils.getInClause(applicationIds);
		query = PerfDataUtils.strReplace(query, "<APPLICATION_IDS>", applicationIdsStr);

		
		try
		{
			DataSource shardDS = shardConn.getShardDataSource(shardID);
			conn = shardDS.getConnection();
			stmt = conn.prepareStatement(query);
			rs = stmt.executeQuery();

			while(rs.next()){
				Long id=rs.getLong("id");
				list.add(id);
			}
		}
		catch (SQLException e)
		{
			logger.log(Level.SEVERE, "Failed to get Top Summary Stats data: ", e);
		}
		finally
		{
			PerfDataUtils.close(stmt, rs);
			PerfDataUtils.close(conn);
		}
		
		int count=list.size();
		if(count>0){
			nodeIds= new long[count];
			int i=0;
			for(Long idLong: list){
				nodeIds[i]=idLong;
				i++;
			}
		}
		
		return nodeIds;
	}
	
}
