package com.appdynamics.ui.api.dbmon.dto.report;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBPostgresIOReportMetricData extends IOReportMetricData{
	private MetricData timeInDatabase;
	private MetricData load ;
	private MetricData cpu ;
	private MetricData rolledupTimeInDatabase;
	private MetricData rolledupLoad;
	private MetricData rolledupCpu;
	private Map<String,MetricValue> xactCommit = new HashMap<String,MetricValue>();
	private Map<String,MetricValue> xactRollback = new HashMap<String,MetricValue>();
	private Map<String,MetricValue> blkReads = new HashMap<String,MetricValue>();
	private Map<String,MetricValue> blkHits = new HashMap<String,MetricValue>();
	/**
	 * Null until setDatabases() runs, and not refreshed when later values are put into the maps.
	 */
	private String[] databases;
	/**
	 * @return the timeInDatabase
	 */
	public MetricData getTimeInDatabase() {
		return timeInDatabase;
	}
	/**
	 * @param timeInDatabase the timeInDatabase to set
	 */
	public void setTimeInDatabase(MetricData timeInDatabase) {
		this.timeInDatabase = timeInDatabase;
	}
	/**
	 * @return the load
	 */
	public MetricData getLoad() {
		return load;
	}
	/**
	 * @param load the load to set
	 */
	public void setLoad(MetricData load) {
		this.load = load;
	}
	/**
	 * @return the cpu
	 */
	public MetricData getCpu() {
		return cpu;
	}
	/**
	 * @param cpu the cpu to set
	 */
	public void setCpu(MetricData cpu) {
		this.cpu = cpu;
	}
	/**
	 * @return the rolledupTimeInDatabase
	 */
	public MetricData getRolledupTimeInDatabase() {
		return rolledupTimeInDatabase;
	}
	/**
	 * @param rolledupTimeInDatabase the rolledupTimeInDatabase to set
	 */
	public void setRolledupTimeInDatabase(MetricData rolledupTimeInDatabase) {
		this.rolledupTimeInDatabase = rolledupTimeInDatabase;
	}
	/**
	 * @return the rolledupLoad
	 */
	public MetricData getRolledupLoad() {
		return rolledupLoad;
	}
	/**
	 * @param rolledupLoad the rolledupLoad to set
	 */
	public void setRolledupLoad(MetricData rolledupLoad) {
		this.rolledupLoad = rolledupLoad;
	}
	/**
	 * @return the rolledupCpu
	 */
	public MetricData getRolledupCpu() {
		return rolledupCpu;
	}
	/**
	 * @param rolledupCpu the rolledupCpu to set
	 */
	public void setRolledupCpu(MetricData rolledupCpu) {
		this.rolledupCpu = rolledupCpu;
	}
	/**
	 * @return the xactCommit
	 */
	public Map<String, MetricValue> getXactCommit() {
		return xactCommit;
	}
	/**
	 * @param database the database name
	 * @param xactCommitPerDatabase the xactCommit value stored for that database
	 */
	public void setXactCommit(String database, MetricValue xactCommitPerDatabase) {
		// A repeated database name replaces the earlier value for that name.
		this.xactCommit.put(database,xactCommitPerDatabase);
	}
	/**
	 * @return the xactRollback
	 */
	public Map<String, MetricValue> getXactRollback() {
		return xactRollback;
	}
	/**
	 * @param database the database name
	 * @param xactRollbackPeerDatabase the xactRollback value stored for that database
	 */
	public void setXactRollback(String database, MetricValue xactRollbackPeerDatabase) {
		this.xactRollback.put(database,xactRollbackPeerDatabase);
	}
	/**
	 * @return the blkReads
	 */
	public Map<String, MetricValue> getBlkReads() {
		return blkReads;
	}
	/**
	 * @param database the database name
	 * @param blkReadsPerDatabase the blkReads value stored for that database
	 */
	public void setBlkReads(String database, MetricValue blkReadsPerDatabase) {
		this.blkReads.put(database,blkReadsPerDatabase);
	}
	/**
	 * @return the blkHits
	 */
	public Map<String, MetricValue> getBlkHits() {
		return blkHits;
	}
	/**
	 * @param database the database name
	 * @param blkHitsPerDatabase the blkHits value stored for that database
	 */
	public void setBlkHits(String database, MetricValue blkHitsPerDatabase) {
		this.blkHits.put(database, blkHitsPerDatabase);
	}
	/**
	 * @return the databases
	 */
	public String[] getDatabases() {
		return databases;
	}
	/**
	 * Collects the sorted database names from all per-database maps.
	 */
	public void setDatabases(){
		// TreeSet keeps a name only once, even if it is in several maps, and sorts names in
		// natural order. A null name in any map makes addAll throw NullPointerException.
		Set<String> databaseSet = new TreeSet<String>();
		databaseSet.addAll(xactCommit.keySet());
		databaseSet.addAll(xactRollback.keySet());
		databaseSet.addAll(blkReads.keySet());
		databaseSet.addAll(blkHits.keySet());
		// Example: xactCommit keys {b, a} and blkHits keys {a, c} give ["a", "b", "c"]. If all
		// maps are empty, the result is an empty array.
		databases = databaseSet.toArray(new String[databaseSet.size()]);
	}
	
}
