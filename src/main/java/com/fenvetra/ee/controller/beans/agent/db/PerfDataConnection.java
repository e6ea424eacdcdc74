/*
 * Resolves a metadata DataSource and an array of shard DataSources through JNDI, caches them in
 * static fields shared by every instance, and runs SQL against the metadata database, one shard,
 * or all shards. The shard list comes from querying the metadata database for shard JNDI names
 * ordered by id, so setupMetadataDataSource must run before setupShardList; init runs that pair
 * under a class-wide lock. Fan-out methods build one task per shard, can narrow an ID list to the
 * IDs whose value modulo the shard count equals that shard, run the tasks through PerfDataUtils
 * and merge the per-shard results. The min, max and count helpers instead visit shards one at a
 * time and combine single values.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.platform.RequestOrigin;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.lang.ArrayUtils;

public class PerfDataConnection {
    private static final Logger logger = Logger.getLogger(PerfDataConnection.class.getName());
    
    /**
     * Array position is the shard ID used everywhere else; positions follow the id ordering of
     * shard_connection rows, not the id values themselves.
     */
    private static DataSource[] shardList = null;
    private static DataSource metadataDS = null;
    /**
     * Set only after both lookups succeed; an exception from either setup step leaves it false, so
     * the next construction tries again.
     */
    private static boolean initialized = false;
    
    public PerfDataConnection() throws InternalServerException {
    	init();
    }
    
    public void init() throws InternalServerException {
    	// The lock is on the class because the cached DataSources are static and shared by all
    	// instances.
    	synchronized(PerfDataConnection.class){
    		if (!initialized){
    			setupMetadataDataSource();
    	        setupShardList();
    		}
    		initialized = true;
    	}
    }
    
	public DataSource getMetadataDataSource() {
        if (logger.isLoggable(Level.FINE)){
            logger.fine("DB SHARDING: getting metadata datasource");
        }
		return metadataDS;
	}
	
	public void setupMetadataDataSource() throws InternalServerException {
		DataSource resultDS;
		try {
			resultDS = (DataSource) InitialContext
					.doLookup("jdbc/controller_ds");
		} catch (NamingException ex) {
			throw new InternalServerException("Failed to get connection to metadata database", ex);
		}
		metadataDS = resultDS;
	}
	
	
	/**
	 * shardID must lie in 0 to getShardSize()-1; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public DataSource getShardDataSource(int shardID){
		if (logger.isLoggable(Level.FINE)){
            logger.fine("DB SHARDING: getting datasource for shard: " + shardID);
        } 
		return getShardList()[shardID];
	}

	public DataSource[] getAllShardDataSources(){
		return getShardList();
	}
	
	public int getShardSize(){
		return getShardList().length;
	}
	
	/**
	 * Example: with 4 shards, metricId 10 maps to shard 2. A negative metricId gives a negative
	 * remainder, which is not a valid index for getShardDataSource.
	 */
	public int getShardIdForMetric(long metricId){
		return (int)(metricId % getShardSize());
	}
	
	private DataSource[] getShardList(){
		return shardList;
	}
	
	/**
	 * The array is assigned before the lookups, so a NamingException leaves it holding null
	 * entries while initialized stays false.
	 */
	private void setupShardList() throws InternalServerException{
		String[] shardStrings = getShardNames();
		shardList= new DataSource[shardStrings.length];
		try {
			for (int pos = 0; pos < shardList.length; pos++){
				shardList[pos] = (DataSource) InitialContext.doLookup(shardStrings[pos]);
			}
		} catch(NamingException ex) {	
			throw new InternalServerException("Failed to get connection to shard database", ex);
		}	
	}
	
	/**
	 * Only column 2 (shard_jndi) is kept; id serves for ordering, so a shard's index is its row
	 * position. An empty table throws inside the try, which the generic catch rewraps, so callers
	 * see the outer message with the empty-list exception as the cause.
	 */
	private String[] getShardNames() throws InternalServerException{
		String[] result;
		DataSource ds = getMetadataDataSource();
		PreparedStatement stmt = null;
        ResultSet rs = null;
        Connection conn = null;
        String sql = "SELECT id,shard_jndi FROM shard_connection ORDER BY id ";
    	try {
 	        conn = ds.getConnection();
	        stmt = conn.prepareStatement(sql);
	        rs = stmt.executeQuery();
	        ArrayList<String> shards = new ArrayList<String>();
	        while (rs.next()) {
	        	String shardConnName = rs.getString(2);
	            shards.add(shardConnName);
	        }
	        if (shards.size() < 1){
	        	throw new InternalServerException("LIST of shards is empty");
	        }
	        result = shards.toArray(new String[shards.size()]);
	    }
	    catch (Exception ex) {
		    throw new InternalServerException("Failed to find shard list, cannot access data in DB", ex);
	    }
	    finally {
		    PerfDataUtils.close(stmt, rs);
		    PerfDataUtils.close(conn);
	    }
	    return result;
	}
	
	
	/**
	 * Returns column 1 of each row as a long. Any failure is logged and the rows gathered so far
	 * are returned instead of an exception, so an empty list can mean either no rows or an error.
	 */
	public List<Long> executeSqlQueryOnMetadata(String sql) {
		Connection conn = null;
		PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<Long> result = new ArrayList<Long>();
        try {
    		 if (logger.isLoggable(Level.FINE)){
 	            logger.fine("executing sql Query on metadata db: " + sql);
 	        }
    		DataSource shardDS = getMetadataDataSource(); 
	        conn = shardDS.getConnection();
	        stmt = conn.prepareStatement(sql);
	        rs = stmt.executeQuery();
	        while (rs.next()) {
	        	result.add(rs.getLong(1));
	        }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "sql Query execute on metadata db failed: ", ex);
        } finally {
        	PerfDataUtils.close(stmt, rs);
    		PerfDataUtils.close(conn);
        }
        return result;
	}
	
	/**
	 * Returns the update count; on failure it logs and returns 0, which looks the same as a
	 * statement that matched no rows.
	 */
	public int executeSqlDMLOnMetadata(String sql) {
		Connection conn = null;
		Statement stmt = null;
        int count = 0;
        try {
    		 if (logger.isLoggable(Level.FINE)){
 	            logger.fine("executing sql DML on metadata db: " + sql);
 	        }
    		DataSource shardDS = getMetadataDataSource(); 
	        conn = shardDS.getConnection();
	        stmt = conn.createStatement();
	        count = stmt.executeUpdate(sql);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "sql DML execute on metadata db failed: ", ex);
        } finally {
    		PerfDataUtils.close(stmt, null);
    		PerfDataUtils.close(conn);
        }
        return count;
	}
	
	public int executeSqlDMLOnAllShards(String sql) {
		return executeSqlDMLOnAllShardsWithIds(sql, false, null);
	}
	
	/**
	 * Every task runs at REPEATABLE_READ. Per-shard counts are summed, e.g. 2, 0 and 5 across
	 * three shards give 7. The sum is only built after PerfDataUtils returns, so an
	 * ExecutionException leaves the result at 0.
	 */
	public int executeSqlDMLOnAllShardsWithIds(String sql, boolean replaceInList, long[] inList) {
		boolean increaseIsolationLevel = true;
		int shardCount = getShardSize();
		List<ExecuteSqlDMLTask> tasks = new ArrayList<ExecuteSqlDMLTask>(shardCount);
		for(int shardID = 0; shardID < shardCount; shardID++){
			tasks.add(new ExecuteSqlDMLTask(shardID, sql, this, replaceInList, inList, increaseIsolationLevel));
		}
		
		Integer result = 0;
		try {
			Map<ExecuteSqlDMLTask, Integer> resultMap = PerfDataUtils.executeTasksStopOnExecutionException(tasks);
			for(Integer subResult : resultMap.values()){
				result = result + subResult;
			}
		} catch (ExecutionException e) { }
		
        return result;
	}
	
	/**
	 * The DataSource comes from shardConn, not this instance. Failures are logged and give 0.
	 */
	public int executeSqlDMLOnShard(int shardID, String sql, PerfDataConnection shardConn, boolean increaseIsolationLevel) {
		Connection conn = null;
		Statement stmt = null;
        int count = 0;
        try {
    		if (logger.isLoggable(Level.FINE)){
	            logger.fine("executing sql DML on shard: " + shardID + " sql is: " + sql);	
	        } 
            DataSource shardDS = shardConn.getShardDataSource(shardID);
	        conn = shardDS.getConnection();
	        if (increaseIsolationLevel) {
	        	// Pending work is committed before the isolation level changes so that the change
	        	// does not fall inside an open transaction.
	        	if (!conn.getAutoCommit()) {
	        		conn.commit();
	        	}
	        	conn.setTransactionIsolation(Connection.TRANSACTION_REPEATABLE_READ);
	        }
	        stmt = conn.createStatement();
	        count = stmt.executeUpdate(sql);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "sql DML execute on shard failed: ", ex);
        } finally {
    		PerfDataUtils.close(stmt, null);
    		// Commits the DML when auto-commit is off and puts the connection back to
    		// READ_COMMITTED before it is closed; errors here are only logged at INFO.
    		if (increaseIsolationLevel) {
    			try {
    				if (conn != null) {
	    				if (!conn.getAutoCommit()) {
	    					conn.commit();
	    				}
	    				conn.setTransactionIsolation(Connection.TRANSACTION_READ_COMMITTED);
    				}
    			} catch (SQLException e) {
    				logger.log(Level.INFO, e.getMessage(), e);
    			}
    		}
    		PerfDataUtils.close(conn);
        }
        return count;
	}
	
	/**
	 * Subclass constructors fill these shared fields; replaceInList reads them when a task runs.
	 */
	private abstract class ExecuteSqlTask<V> extends ADTask<V> {
		protected int shardID;
		protected PerfDataConnection shardConn;
		protected boolean replaceInList;
		protected long[] inList;
		
		public ExecuteSqlTask(String messageOnExecutionException, Level logLevelOnExecutionException) {
			super(messageOnExecutionException, logLevelOnExecutionException);
		}

		/**
		 * Keeps only the IDs that belong to this shard, using the same modulo rule as
		 * getShardIdForMetric, and substitutes one IN clause for both placeholders. Example:
		 * inList {3, 4, 7, 8} with 2 shards gives {3, 7} for shard 1 and {4, 8} for shard 0.
		 * inList must be non-null when replaceInList is true.
		 */
		String replaceInList(String sql) throws InternalServerException{
			if(replaceInList){
				ArrayList<Long> localList = new ArrayList<Long>();
				for(long id : inList){
					if((id % shardConn.getShardSize()) == shardID){
						localList.add(id);
					}
				}
				long[] newInList =  ArrayUtils.toPrimitive(localList.toArray(new Long[localList.size()]));
				String inClause = PerfDataUtils.getInClause(newInList);
				sql = PerfDataUtils.strReplace(sql, "<IN>", inClause);
				sql = PerfDataUtils.strReplace(sql, "<INLIST>", inClause);
			}
			return sql;
		}
	}
	
	private class ExecuteSqlDMLTask extends ExecuteSqlTask<Integer> {	
		private String sql;
		private boolean increaseIsolationLevel;
		
		public ExecuteSqlDMLTask(int shardID, String sql, PerfDataConnection shardConn, boolean replaceInList, long[] inList, boolean increaseIsolationLevel) {
			super("failed to execute sql", Level.SEVERE);
			this.shardID=shardID;
			this.sql=sql;
			this.shardConn = shardConn;
			this.replaceInList = replaceInList;
			this.inList = inList;
			this.increaseIsolationLevel = increaseIsolationLevel;
		}

		@Override
		public Integer call() throws Exception {
			long result = 0;
			sql = replaceInList(sql);
			result = executeSqlDMLOnShard(shardID, sql, shardConn, increaseIsolationLevel);
			// The value started as an int from executeSqlDMLOnShard, so the cast loses nothing.
			return (int)result;
		}
		
	}
	
	public ArrayList<Long>[] executeSqlQueryOnAllShards(String sql, int numColumns, int maxRows, int queryTimeout) {
		return executeSqlQueryOnAllShardsWithIds(sql, numColumns, maxRows, queryTimeout, false, null);
	}
	
	/**
	 * maxRows limits each shard separately, so the merged lists can hold up to shardCount times
	 * maxRows rows. Each shard's column lists are appended together, so row k of every column
	 * comes from the same source row. Shard order follows the map's iteration order.
	 */
	public ArrayList<Long>[] executeSqlQueryOnAllShardsWithIds(String sql, int numColumns, int maxRows, int queryTimeout, boolean replaceInList, long[] inList) {
		int shardCount = getShardSize();
		List<ExecuteSqlQueryTask> tasks = new ArrayList<ExecuteSqlQueryTask>(shardCount);
		for(int shardID = 0; shardID < shardCount; shardID++){
			tasks.add(new ExecuteSqlQueryTask(shardID, sql, this, replaceInList, inList, numColumns, maxRows, queryTimeout));
		}
		
		// Raw array creation because Java cannot create arrays of a generic type; each slot holds
		// one result column.
		ArrayList<Long>[] finalResult = new ArrayList[numColumns];
		for(int pos = 0; pos < numColumns; pos++){
			finalResult[pos] = new ArrayList<Long>();
		}
		
		try {
			Map<ExecuteSqlQueryTask, ArrayList<Long>[]> retMap = PerfDataUtils.executeTasksStopOnExecutionException(tasks);
			for (ArrayList<Long>[] localResult : retMap.values()){
				for(int pos = 0; pos < numColumns; pos++){
					finalResult[pos].addAll(localResult[pos]);
				}
			}
		} catch (ExecutionException e) { }
		
		return finalResult;
	}
	
	private class ExecuteSqlQueryTask extends ExecuteSqlTask<ArrayList<Long>[]> {	
		private String sql;
		int numColumns;
		int maxRows;
		int queryTimeout;
		
		public ExecuteSqlQueryTask(int shardID, String sql, PerfDataConnection shardConn, boolean replaceInList, long[] inList, int numColumns, int maxRows, int queryTimeout) {
			super("failed to execute sql", Level.SEVERE);
			this.shardID=shardID;
			this.sql=sql;
			this.shardConn = shardConn;
			this.replaceInList = replaceInList;
			this.inList = inList;
			this.numColumns = numColumns;
			this.maxRows = maxRows;
			this.queryTimeout = queryTimeout;
		}

		@Override
		public ArrayList<Long>[] call() throws Exception {
			ArrayList<Long>[] result = null;
			sql = replaceInList(sql);
			result = executeSqlQueryOnShard(shardID, sql, numColumns, maxRows, queryTimeout, shardConn);
			return result;
		}
	}
	
	/**
	 * Reads numColumns long columns per row into parallel lists. Errors are logged and whatever
	 * was collected is returned.
	 */
	public ArrayList<Long>[] executeSqlQueryOnShard(int shardID, String sql, int numColumns, int maxRows, int queryTimeout, PerfDataConnection shardConn) {
		Connection conn = null;
		PreparedStatement stmt = null;
        ResultSet rs = null;
        
        ArrayList<Long>[] resultCols = new ArrayList[numColumns];
        for(int pos = 0; pos < numColumns; pos++){
		 	resultCols[pos] = new ArrayList<Long>();
		}
        
        try {
    		if (logger.isLoggable(Level.FINE)){
	            logger.fine("executing sql query on shard: " + shardID + " sql is: " + sql);	
	        } 
            DataSource shardDS = shardConn.getShardDataSource(shardID);      
	        conn = shardDS.getConnection();
	        stmt = conn.prepareStatement(sql);
	        // When request timeouts are enabled the given value is applied as is; otherwise only a
	        // positive value is set, and JDBC treats an unset or zero timeout as no limit.
	        if (RequestOrigin.isRequestTimeOutEnabled()) {
			  stmt.setQueryTimeout(queryTimeout);
	        } else if (queryTimeout > 0) {
		      stmt.setQueryTimeout(queryTimeout);
	        }
	        rs = stmt.executeQuery();
	        int numRows = 0;
	        // rs.next() runs before the limit check, so reaching the cap advances the cursor once
	        // more; maxRows 0 returns no rows. Example: maxRows 2 stores rows 1 and 2, then stops
	        // after the third next().
	        while (rs.next() && numRows < maxRows) {
	        	for(int pos = 0; pos < numColumns; pos++){
	        		ArrayList<Long> col = resultCols[pos];
	        		// JDBC column indexes start at 1, so list pos holds column pos+1; SQL NULL is
	        		// read as 0.
	        		col.add(rs.getLong(pos+1));
	        	}
	        	numRows++;
		    }
	    }
	    catch (Exception ex) {
		    logger.log(Level.SEVERE, "sql query execute on shard failed: ", ex);
	    }
	    finally {
		    PerfDataUtils.close(stmt, rs);
		    PerfDataUtils.close(conn);
	    }
	    return resultCols;
	}
	
	
	/*
	 * Checks thread count and adjust it so it is divisible evenly by the shard size
	 * 
	 * @return adjusted thread count
	 */
	public int alignThreadsWithShards(int parallelThreads){
		// Example: 10 threads across 4 shards leaves remainder 2, so 12 is returned; 8 threads
		// returns 8. The shard count is never zero, because getShardNames rejects an empty list.
		int numShards = getShardSize();
		int remainder = parallelThreads % numShards;
		if (remainder > 0) {
			return (parallelThreads + (numShards - remainder));
		}
		else {
			return parallelThreads;
		}
	}
	
	
	public long executeMinQuery(String query) throws InternalServerException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Stays Long.MAX_VALUE if no shard returns a row. A NULL aggregate is skipped.
		long earlyTime = Long.MAX_VALUE;
		// Shards are queried sequentially; the first SQLException aborts the remaining shards.
		for (DataSource shardDS : getAllShardDataSources()) {

			try {
				if (logger.isLoggable(Level.FINE)) { logger.fine("Starting min query: " + query + " : shard: " + shardDS); }
				conn = shardDS.getConnection();
				stmt = conn.prepareStatement(query);
				rs = stmt.executeQuery();
				// Only the first row of each shard is considered.
				if (rs.next()) {
					long curStart = rs.getLong(1);
					if (!rs.wasNull() && curStart < earlyTime) earlyTime = curStart;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new InternalServerException("Failed executing sharded min statement", e);
			} finally {
				try {
					// Commits before closing so the read does not leave an open transaction on the
					// connection; commit failures are printed and ignored.
					if (conn != null && !conn.getAutoCommit()) { conn.commit(); }
				} catch (SQLException e) { e.printStackTrace(); }
				PerfDataUtils.close(stmt, rs);
				PerfDataUtils.close(conn);
			}
		}
		if (logger.isLoggable(Level.FINE)) { logger.log(Level.FINE, "result: earlyTime " + earlyTime); }
		
		return earlyTime;
	}
	
	public long executeMaxQuery(String query) throws InternalServerException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Starting at 0 means no rows, SQL NULL (read as 0 by getLong) and negative maxima all
		// leave the result at 0.
		long latestTime = 0L;
		for (DataSource shardDS : getAllShardDataSources()) {
			try {
				if (logger.isLoggable(Level.FINE)) { logger.fine("Starting max query: " + query + " : shard: " + shardDS); }
				conn = shardDS.getConnection();
				stmt = conn.prepareStatement(query);
				rs = stmt.executeQuery();
				if (rs.next()) {
					long curEnd = rs.getLong(1);
					if (curEnd > latestTime) latestTime = curEnd;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new InternalServerException("Failed executing sharded max statement", e);
			} finally {
				try {
					if (conn != null && !conn.getAutoCommit()) { conn.commit(); }
				} catch (SQLException e) { e.printStackTrace(); }
				PerfDataUtils.close(stmt, rs);
				PerfDataUtils.close(conn);
			}
		}
		if (logger.isLoggable(Level.FINE)) { logger.log(Level.FINE, "result: latestTime " + latestTime); }
		return latestTime;
	}
	
	
	/*
	 * returns array where position 0 is 'earlyTime' and position 1 is 'latestTime'
	 */
	public long[] executeMinMaxQuery(String query) throws InternalServerException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long earlyTime = Long.MAX_VALUE;
		long latestTime = 0L;
		for (DataSource shardDS : getAllShardDataSources()) {
			try {
				logger.fine("Starting min max query: " + query + " : shard: " + shardDS);
				conn = shardDS.getConnection();
				stmt = conn.prepareStatement(query);
				rs = stmt.executeQuery();
				if (rs.next()) {
					long curStart = rs.getLong(1);
					// wasNull must be read straight after getLong(1), because it reports only the
					// most recently read column; a NULL end reads as 0 and cannot raise
					// latestTime.
					boolean startIsNull = rs.wasNull();
					long curEnd = rs.getLong(2);
					if (!startIsNull && curStart < earlyTime) earlyTime = curStart;
					if (curEnd > latestTime) latestTime = curEnd;
				}
			} catch (SQLException e) {
				e.printStackTrace();
				throw new InternalServerException("Failed executing sharded min/max statement", e);
			} finally {
				try {
					if (conn != null && !conn.getAutoCommit()) { conn.commit(); }
				} catch (SQLException e) { e.printStackTrace(); }
				PerfDataUtils.close(stmt, rs);
				PerfDataUtils.close(conn);
			}
		}
		// Defaults match the single-value methods: Long.MAX_VALUE with no start found, 0 with no
		// end found.
		long[] result = new long[2];
		result[0] = earlyTime;
		result[1] = latestTime;
		if (logger.isLoggable(Level.FINE)) { logger.log(Level.FINE, "result: earlyTime " + result[0] + ", latestTime " + result[1]); }
		return result;
	}
	
	
	/**
	 * Sums column 1 of each shard's first row; a NULL value adds 0, and any SQLException stops the
	 * loop and discards the partial sum.
	 */
	public long executeCountQuery(String query) throws InternalServerException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long count = 0;
        for (DataSource shardDS : getAllShardDataSources()) {
			try {
				conn = shardDS.getConnection();
				stmt = conn.prepareStatement(query);
				rs = stmt.executeQuery();
				if (rs.next()) {
					count = count + rs.getLong(1);
				}
			} catch (SQLException e) {
				throw new InternalServerException("Failed executing sharded count statement", e);
			} finally {
				PerfDataUtils.close(stmt, rs);
				PerfDataUtils.close(conn);
			}
        }
        return count;
	}

}
