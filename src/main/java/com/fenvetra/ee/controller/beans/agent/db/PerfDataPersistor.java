/*
 * Gives out data-access helpers for metric data, request snapshots, process snapshots, machine
 * snapshots, events and top summary stats, all tied to one PerfDataConnection opened when the
 * object is built. Most getters create their helper on the first call, cache it in a field and
 * return that same instance afterwards, passing the shared connection and, for most of them, a
 * named logger. The eraser and archiver getters instead build a new object on every call, bound to
 * the data source of shard 0 only. The metric rollup handler and the test helper both take the
 * cached metadata tracker, so all three share one tracker instance.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.metric.query.db.MetricDataInserter;
import com.appdynamics.metric.query.db.MetricDataPurger;
import com.appdynamics.metric.query.db.MetricDataRollupHandler;
import com.appdynamics.metric.query.db.MetricMetadataTracker;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Owns the shared connection and the cached helpers built on it; a helper is created only by its
 * getter.
 */
@SuppressWarnings({"javadoc", "unchecked", "rawtypes"})
public class PerfDataPersistor {
	// Read only inside the constructor, so it must be set before an instance is built; changing it
	// later does not affect instances that already exist.
	@VisibleForTesting
	public static boolean stayConnectionlessForUnitTests = false;
	
	private MetricDataInserter metricDataInserter;
	private MetricDataPurger metricDataPurger;
	private MetricDataRollupHandler metricDataRollupHandler;
	private RequestDataInserter requestDataInserter;
	private RequestDataRetriever requestDataRetriever;
	private RequestDataPurger requestDataPurger;
	private ProcSnapDataInserter procSnapDataInserter;
	private ProcSnapDataRetriever procSnapDataRetriever;
	private ProcSnapDataPurger procSnapDataPurger;
	private MachineSnapshotDataInserter machineSnapshotDataInserter;
	private MachineSnapshotDataRetriever machineSnapshotDataRetriever;
	private MachineSnapshotDataPurger machineSnapshotDataPurger;
	private EventDataInserter eventDataInserter;
	private EventDataRetriever eventDataRetriever;
	private EventDataPurger eventDataPurger;
	private MetricMetadataTracker metricMetadataTracker;
	private PerfDataTestHelper perfDataTestHelper;
	
	// Assigned once in the constructor and null when the test flag was set or opening failed;
	// every helper built afterwards receives that same value.
	private final PerfDataConnection shardConn;
	
	private TopSummaryStatsDataInserter topSummaryStatsDataInserter;
	private TopSummaryStatsPurger topSummaryStatsPurger;
	private TopSummaryStatsRetriever topSummaryStatsRetriever;
	private TopSummaryStatsRollupHandler topSummaryStatsRollupHandler;
	
	private static final Logger logger = Logger.getLogger(PerfDataPersistor.class.getName());
	
    /**
     * Opens the {@link PerfDataConnection} unless {@link #stayConnectionlessForUnitTests} is set;
     * if opening fails, the error is logged and the connection stays null.
     */
	public PerfDataPersistor() {
	    PerfDataConnection perfDataConnection = null;
	    if (!stayConnectionlessForUnitTests) { 			
            try {
                perfDataConnection = new PerfDataConnection();
            } catch (Exception e) {
                logger.log(Level.SEVERE, "pdp-init", e);
            }
	    }
	    // Assigned after the try so the final field gets exactly one assignment on every path,
	    // including the failure path where it stays null.
	    shardConn = perfDataConnection;
	}
	
	public int getShardCount() throws InternalServerException{
		// Reads the shard count from the connection directly, so it needs a connection that
		// opened; InternalServerException comes from getShardSize.
		return getShardConnection().getShardSize();
	}
	
	public PerfDataConnection getShardConnection(){
	    return this.shardConn;
	}
	
	// Lazy pattern used by most getters below: the first call builds the helper on the current
	// connection and later calls return that cached object.
	public MetricDataInserter getMetricDataInserter() {
		if (metricDataInserter == null) {
			metricDataInserter = new MetricDataInserter(getShardConnection());
		}
		
		return metricDataInserter;
	}
	
	public MetricDataPurger getMetricDataPurger() {
		if (metricDataPurger == null) {
			// Built with no connection at all, only a logger; it shares that logger name with the
			// metric rollup handler.
			metricDataPurger = new MetricDataPurger(Logger.getLogger("com.appdynamics.METRICS.WRITE"));
		}
		
		return metricDataPurger;
	}
	
	public RequestDataInserter getRequestDataInserter() {
		if (requestDataInserter == null) {
			requestDataInserter = new RequestDataInserter(getShardConnection());
		}
		
		return requestDataInserter;
	}
	
	public RequestDataRetriever getRequestDataRetriever() {
		if (requestDataRetriever == null) {
			requestDataRetriever = new RequestDataRetriever(getShardConnection(), Logger.getLogger("com.appdynamics.SNAPSHOTS.READ"));
		}
		
		return requestDataRetriever;
	}
	
	public RequestDataPurger getRequestDataPurger() {
		if (requestDataPurger == null) {
			requestDataPurger = new RequestDataPurger(getShardConnection(), Logger.getLogger("com.appdynamics.SNAPSHOTS.WRITE"));
		}
		
		return requestDataPurger;
	}
	
	public RequestSegmentDataEraser getRequestSegmentDataEraser() {
		// Not cached: each call returns a new eraser, and it sees only shard 0's data source
		// rather than the whole connection.
		return new RequestSegmentDataEraser(this.getShardConnection().getShardDataSource(0));
	}
	
	public ProcSnapDataRetriever getProcessSnapshotDataRetriever() {
		if (procSnapDataRetriever == null) {
			procSnapDataRetriever = new ProcSnapDataRetriever(getShardConnection(), Logger.getLogger("com.appdynamics.PROCESS.SNAPSHOTS.READ"));
		}
		
		return procSnapDataRetriever;
	}
	
	public ProcSnapDataInserter getProcessSnapshotDataInserter() {
		if (procSnapDataInserter == null) {
			procSnapDataInserter = new ProcSnapDataInserter(getShardConnection());
		}
		
		return procSnapDataInserter;
	}
	
	public ProcSnapDataPurger getProcessSnapshotDataPurger() {
		if (procSnapDataPurger == null) {
			procSnapDataPurger = new ProcSnapDataPurger(getShardConnection(), Logger.getLogger("com.appdynamics.PROCESS.SNAPSHOTS.WRITE"));
		}
		
		return procSnapDataPurger;
	}
	
	public MachineSnapshotDataInserter getMachineSnapshotDataInserter() {
		if (machineSnapshotDataInserter == null) {
			machineSnapshotDataInserter = new MachineSnapshotDataInserter(getShardConnection());
		}
		
		return machineSnapshotDataInserter;
	}
	
	public MachineSnapshotDataRetriever getMachineSnapshotDataRetriever() {
		if (machineSnapshotDataRetriever == null) {
			machineSnapshotDataRetriever = new MachineSnapshotDataRetriever(getShardConnection(), Logger.getLogger("com.appdynamics.MACHINE.SNAPSHOTS.READ"));
		}
		
		return machineSnapshotDataRetriever;
	}
	
	public MachineSnapshotDataPurger getMachineSnapshotDataPurger() {
		if (machineSnapshotDataPurger == null) {
			machineSnapshotDataPurger = new MachineSnapshotDataPurger(getShardConnection(), Logger.getLogger("com.appdynamics.MACHINE.SNAPSHOTS.WRITE"));
		}
		
		return machineSnapshotDataPurger;
	}
	
	public EventDataInserter getEventDataInserter() {
		if (eventDataInserter == null) {
			eventDataInserter = new EventDataInserter(getShardConnection());
		}
		
		return eventDataInserter;
	}
	
	public EventDataRetriever getEventDataRetriever() {
		if (eventDataRetriever == null) {
			eventDataRetriever = new EventDataRetriever(getShardConnection(), Logger.getLogger("com.appdynamics.EVENTS.READ"));
		}
		
		return eventDataRetriever;
	}
	
	public EventDataPurger getEventDataPurger() {
		if (eventDataPurger == null) {
			eventDataPurger = new EventDataPurger(getShardConnection(), Logger.getLogger("com.appdynamics.EVENTS.WRITE"));
		}
		
		return eventDataPurger;
	}
	
	public EventDataEraser getEventDataEraser() {
		// Like the request segment eraser, a new instance on every call, bound to shard 0's data
		// source.
		return new EventDataEraser(this.getShardConnection().getShardDataSource(0));
	}
	
	public EventDataArchiver getEventDataArchiver() {
		// Also uncached and limited to shard 0's data source.
		return new EventDataArchiver(this.getShardConnection().getShardDataSource(0));
	}
	
	public MetricDataRollupHandler getMetricDataRollupHandler() {
		if (metricDataRollupHandler == null) {
			// Calls getMetricMetadataTracker, so the first call here also creates and caches the
			// tracker if no one has asked for it yet.
			metricDataRollupHandler = new MetricDataRollupHandler(getShardConnection(), getMetricMetadataTracker(), Logger.getLogger("com.appdynamics.METRICS.WRITE"));
		}
		
		return metricDataRollupHandler;
	}
	
	public MetricMetadataTracker getMetricMetadataTracker() {
		if (metricMetadataTracker == null) {
			// This single cached tracker is handed to the rollup handler and the test helper as
			// well.
			metricMetadataTracker = new MetricMetadataTracker(getShardConnection(), Logger.getLogger("com.appdynamics.AGENT.METRICS_UPLOAD"));
		}
		
		return metricMetadataTracker;
	}

	public PerfDataTestHelper getPerfDataTestHelper() {
		if (perfDataTestHelper == null) {
			// Shares the cached metadata tracker and the same connection as the production
			// helpers, so its queries reach the same shard 0 tables.
			perfDataTestHelper = new PerfDataTestHelper(getShardConnection(), getMetricMetadataTracker());
		}
		return perfDataTestHelper;
	}
	
	public TopSummaryStatsDataInserter getTopSummaryStatsDataInserter() {
		if (topSummaryStatsDataInserter == null) {
			topSummaryStatsDataInserter = new TopSummaryStatsDataInserter(getShardConnection(), Logger.getLogger("com.appdynamics.TOP.SUMMARY.STATS.WRITE"));
		}
		
		return topSummaryStatsDataInserter;
	}
	
	public TopSummaryStatsPurger getTopSummaryStatsPurger() {
		if (topSummaryStatsPurger == null) {
			// Like the metric data purger, built from a logger alone with no connection.
			topSummaryStatsPurger = new TopSummaryStatsPurger(Logger.getLogger("com.appdynamics.TOP.SUMMARY.STATS.WRITE"));
		}
		
		return topSummaryStatsPurger;
	}
	
	public TopSummaryStatsRetriever getTopSummaryStatsRetriever() {
		if (topSummaryStatsRetriever == null) {
			topSummaryStatsRetriever = new TopSummaryStatsRetriever(getShardConnection(), Logger.getLogger("com.appdynamics.TOP.SUMMARY.STATS.READ"));
		}
		
		return topSummaryStatsRetriever;
	}
	
	public TopSummaryStatsRollupHandler getTopSummaryStatsRollupHandler() {
		if (topSummaryStatsRollupHandler == null) {
			topSummaryStatsRollupHandler = new TopSummaryStatsRollupHandler(getShardConnection(), Logger.getLogger("com.appdynamics.TOP.SUMMARY.STATS.WRITE"));
		}
		
		return topSummaryStatsRollupHandler;
	}
}
