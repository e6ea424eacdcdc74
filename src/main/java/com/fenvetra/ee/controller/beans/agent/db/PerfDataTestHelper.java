/*
 * Test support that runs plain JDBC statements against shard 0 of the shared connection to inspect
 * and reset stored performance data. countMetricData picks one metric table by frequency and scope
 * and returns its row count. cleanMetricData empties all nine metric tables. resetPartitions
 * collapses the metric, request, process snapshot and event tables to a single MAXVALUE partition.
 * Each method takes its own connection from shard 0's data source and closes the statement and
 * connection in a finally block.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.metric.query.db.MetricMetadataTracker;
import com.appdynamics.metric.query.db.MetricTable;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings({"javadoc","unchecked"})
public class PerfDataTestHelper {
	private static final Logger logger = Logger.getLogger(PerfDataTestHelper.class.getName());
	private PerfDataConnection shardConn;
	private MetricMetadataTracker meta;
	public PerfDataTestHelper(PerfDataConnection shardConn, 
			MetricMetadataTracker meta){
		this.shardConn = shardConn;
		this.meta = meta;
	}
	
	// Returns 0 both when the table is empty and when the query fails, since errors are only
	// logged; callers cannot tell the two apart.
	public  int countMetricData(long appId, MetricDataFrequency freq, EntityType scope){
		int count = 0;
		Statement stmt = null;
		ResultSet rs = null;
		Connection conn = null;
		// Default for a frequency other than the three handled, or a scope no case matches: it
		// yields a value of 0 for each row, or no row at all, so the count stays 0 either way.
		String query = "SELECT 0 FROM metricdata_min";
		if(freq == MetricDataFrequency.ONE_MIN){
			switch(scope){
				case APPLICATION:
					query = "SELECT count(*) from metricdata_min_agg_app";
					break;
				case APPLICATION_COMPONENT:
					query = "SELECT count(*) from metricdata_min_agg";
					break;
				case APPLICATION_COMPONENT_NODE:
					query = "SELECT count(*) from metricdata_min";
					break;				
			}			
		}else if(freq == MetricDataFrequency.TEN_MIN){
			switch(scope){
				case APPLICATION:
					query = "SELECT count(*) from metricdata_ten_min_agg_app";
					break;
				case APPLICATION_COMPONENT:
					query = "SELECT count(*) from metricdata_ten_min_agg";
					break;
				case APPLICATION_COMPONENT_NODE:
					query = "SELECT count(*) from metricdata_ten_min";
					break;				
			}
		}else if(freq == MetricDataFrequency.SIXTY_MIN){
			switch(scope){
				case APPLICATION:
					query = "SELECT count(*) from metricdata_hour_agg_app";
					break;
				case APPLICATION_COMPONENT:
					query = "SELECT count(*) from metricdata_hour_agg";
					break;
				case APPLICATION_COMPONENT_NODE:
					query = "SELECT count(*) from metricdata_hour";
					break;				
			}
		}
		// An appId of 0 means no filter. For example, appId 42 with ONE_MIN and APPLICATION runs
		// "SELECT count(*) from metricdata_min_agg_app WHERE application_id = 42".
		if(appId != 0){
			query = query + " WHERE application_id = " + appId;
		}
		try {
			conn = this.shardConn.getShardDataSource(0).getConnection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(query);
			if(rs.next()){
				count =rs.getInt(1);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Failed to count metric data: ", e);
		} 
		finally{
			PerfDataUtils.close(stmt, rs);
			PerfDataUtils.close(conn);
		}	
	return count;
	}
	  
	public void cleanMetricData(){
		Connection conn =null;
		Statement stmt = null;
		try {
			conn = this.shardConn.getShardDataSource(0).getConnection();
			stmt = conn.createStatement();
			// Sets the recorded rollup position for metricdata_min back to 0 before its rows are
			// removed.
			stmt.executeUpdate("UPDATE last_virtual_metrics_rollup SET ts_min = 0 WHERE metricdata_table = 'metricdata_min'");
			// Truncates the raw, component-aggregated and application-aggregated tables for each
			// of the one-minute, ten-minute and hour resolutions.
			stmt.executeUpdate("TRUNCATE TABLE  metricdata_min ");
			stmt.executeUpdate("TRUNCATE TABLE  metricdata_min_agg ");
			stmt.executeUpdate("TRUNCATE TABLE  metricdata_min_agg_app ");   
			stmt.executeUpdate("TRUNCATE TABLE  metricdata_ten_min ");
			stmt.executeUpdate("TRUNCATE TABLE  metricdata_ten_min_agg ");
			stmt.executeUpdate("TRUNCATE TABLE  metricdata_ten_min_agg_app ");
			stmt.executeUpdate("TRUNCATE TABLE  metricdata_hour ");
			stmt.executeUpdate("TRUNCATE TABLE  metricdata_hour_agg  ");
			stmt.executeUpdate("TRUNCATE TABLE  metricdata_hour_agg_app ");
		} catch (Exception ex) {
			// If one statement fails, the ones after it are skipped, and the ones before it are
			// not undone by this method.
			ex.printStackTrace();  
		} finally{
			PerfDataUtils.close(stmt, null);
			PerfDataUtils.close(conn);
		}
	}
	
	// Unlike the other methods, any failure propagates to the caller once the statement and
	// connection are closed.
	public void resetPartitions() throws Exception{
		Connection conn = null;
		Statement stmt = null;	
		// The <TABLE> placeholder is replaced per table; each table ends up with one partition
		// PARTMAX on ts_min that holds every row.
		String alterStr = "ALTER TABLE <TABLE> PARTITION BY RANGE "+
		" (ts_min) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE)";
		try{
			conn = shardConn.getShardDataSource(0).getConnection();
			stmt = conn.createStatement();
			stmt.executeUpdate(PerfDataUtils.strReplace(alterStr,"<TABLE>",MetricTable.METRICDATA_MIN.getTableName()));
			stmt.executeUpdate(PerfDataUtils.strReplace(alterStr,"<TABLE>",MetricTable.METRICDATA_MIN_AGG.getTableName()));
			stmt.executeUpdate(PerfDataUtils.strReplace(alterStr,"<TABLE>",MetricTable.METRICDATA_MIN_AGG_APP.getTableName()));
			stmt.executeUpdate(PerfDataUtils.strReplace(alterStr,"<TABLE>",MetricTable.METRICDATA_TEN_MIN.getTableName()));
			stmt.executeUpdate(PerfDataUtils.strReplace(alterStr,"<TABLE>",MetricTable.METRICDATA_TEN_MIN_AGG.getTableName()));
			stmt.executeUpdate(PerfDataUtils.strReplace(alterStr,"<TABLE>",MetricTable.METRICDATA_TEN_MIN_AGG_APP.getTableName()));
			stmt.executeUpdate(PerfDataUtils.strReplace(alterStr,"<TABLE>",MetricTable.METRICDATA_HOUR.getTableName()));
			stmt.executeUpdate(PerfDataUtils.strReplace(alterStr,"<TABLE>",MetricTable.METRICDATA_HOUR_AGG.getTableName()));
			stmt.executeUpdate(PerfDataUtils.strReplace(alterStr,"<TABLE>",MetricTable.METRICDATA_HOUR_AGG_APP.getTableName()));
			
			// Request and process snapshot tables are partitioned on ts_ms, so they use this
			// second template.
			String rsdAlterStr = "ALTER TABLE <TABLE> PARTITION BY RANGE "+
			   " (ts_ms) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE)";	
			stmt.executeUpdate(PerfDataUtils.strReplace(rsdAlterStr,"<TABLE>","requestdata_summary"));
			stmt.executeUpdate(PerfDataUtils.strReplace(rsdAlterStr,"<TABLE>","requestdata_exitcall"));
			stmt.executeUpdate(PerfDataUtils.strReplace(rsdAlterStr,"<TABLE>","requestdata_properties"));
			stmt.executeUpdate(PerfDataUtils.strReplace(rsdAlterStr,"<TABLE>","process_snapshot_summary"));
			stmt.executeUpdate(PerfDataUtils.strReplace(rsdAlterStr,"<TABLE>","process_snapshot_properties"));		

			// Event tables use the ts_min template, like the metric tables.
			stmt.executeUpdate(PerfDataUtils.strReplace(alterStr,"<TABLE>","eventdata_min"));
			stmt.executeUpdate(PerfDataUtils.strReplace(alterStr,"<TABLE>","eventdata_affected"));
			stmt.executeUpdate(PerfDataUtils.strReplace(alterStr,"<TABLE>","eventdata_correlation_key"));
			stmt.executeUpdate(PerfDataUtils.strReplace(alterStr,"<TABLE>","eventdata_detail"));
			stmt.executeUpdate(PerfDataUtils.strReplace(alterStr,"<TABLE>","eventdata_property"));
		} finally{
			PerfDataUtils.close(stmt,null);
			PerfDataUtils.close(conn);
		}	
		// Reached only if every ALTER succeeded; it clears shard 0's entry in
		// PerfDataPartitionPurge.allShardPartitions, if one exists, so that cached map stays in
		// step with the single-partition tables.
		Map<String,List<String>> map = PerfDataPartitionPurge.allShardPartitions.get(0);
		if(map!=null){
			map.clear();
		}
	}

}
