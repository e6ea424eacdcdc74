/*
 * Static helpers shared by the memory caches: one finds a starting id across every
 * performance-data shard, the other runs archive statements for ids not yet archived and then
 * records them in the store.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.fenvetra.ee.controller.api.exceptions.InternalServerException;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;
import javax.validation.constraints.NotNull;

import org.apache.commons.lang.ArrayUtils;

public abstract class MemoryDataStoreUtil {

	/**
	 * Get the starting point for caches and archives: the largest id found on any shard, minus 10000,
	 * and never below 0.
	 * 
	 * @param sql	query to execute that calculates the id
	 * @return the starting id
	 * @throws DataCacheException 
	 */
	public static long adjustStartingId(String sql, Logger logger) throws DataCacheException {
		// Starts at 0, so a shard with no rows or only negative ids never lowers the maximum; with
		// shard maxima 25000 and 42000 the method returns 32000, and with 4000 it returns 0.
		long result = 0;
		
		try {
			PerfDataConnection shardConn = new PerfDataConnection();
			for (DataSource shardDS : shardConn.getAllShardDataSources()) {
                try (Connection connection = shardDS.getConnection();
                     Statement stmt = connection.createStatement();
                     ResultSet rs = stmt.executeQuery(sql)){
    
                    if(logger.isLoggable(Level.FINE)){
                        logger.fine("MemoryDataStore finding latest snapshot ID after restart");
                    }

                    // Only the first column of the first row is read per shard; the log below
                    // prints the running maximum, not this shard's value.
                    if (rs.next()){
                        long tmpResult = rs.getLong(1);
        
                        if (tmpResult > result) {
                            result = tmpResult;
                        }
                    }
    
                    if(logger.isLoggable(Level.FINE)){
                        logger.fine("MemoryDataStore found latest snapshots after restart. Snapshot id: " + result);
                    }
                }
            }
            
			//  Step back to an earlier id
			result = result - 10000L;
			result = Math.max(result, 0);
			return result;
		} catch (SQLException|InternalServerException ex) {
			logger.log(Level.SEVERE, "MemoryDataStore: failed retrieving latest snapshot id: ", ex);
			throw new DataCacheException(ex);
		}
	}
	
	public static int archive(@NotNull ArchiveSupport store, @NotNull Set<Long> ids, PerfDataConnection shardConn, String[] queries)
	{
		// Drops the -1 id and ids the store already reports archived; for ids {5, -1, 7} with 7
		// archived, only 5 is sent and 1 is returned.
		Set<Long> filteredIds = new HashSet<>(ids.size());
		for(Long id : ids){
			if(id != -1 && !store.isArchived(id))
			{
				filteredIds.add(id);
			}
		}
			
			
		if(filteredIds.isEmpty())
		{
			return 0;
		}
		long[] realIds = ArrayUtils.toPrimitive(filteredIds.toArray(new Long[filteredIds.size()]));
		for ( String query : queries )
		{
			shardConn.executeSqlDMLOnAllShardsWithIds(query, true, realIds);
		}
		// Marked only after every query has been issued on all shards, so ids count as archived
		// once all their statements have run.
		store.markAsArchived(filteredIds);
		return realIds.length;
	}

}
