/*
 * Extends the status info with what a database dashboard graph needs. That covers the database
 * name and type, hardware and RDS flags, and node and component ids. It also holds three
 * string-keyed maps of MetricData for raw, rolled-up and baseline series.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;

import java.util.HashMap;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBDashboardGraphData extends DBStatusInfo {

	private String dbName;

	private DBServerType dbType;

	/**
	 * All three maps start empty, so getters return a usable map until a setter replaces one,
	 * possibly with null. The maps are package-private and handed out directly, not copied.
	 */
	HashMap<String, MetricData> metricDatas = new HashMap<String, MetricData>();

	HashMap<String, MetricData> rolledUpMetricDatas = new HashMap<String, MetricData>();
	
	
	HashMap<String, MetricData> baselineMetricDatas = new HashMap<String, MetricData>();
	
	private boolean hardwareMonitoringEnabled;
	
	private long nodeId;
	
	private long componentId;

    private boolean rdsHostOSType;

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public DBServerType getDbType() {
		return dbType;
	}

	public void setDbType(DBServerType dbServerType) {
		this.dbType = dbServerType;
	}

	public boolean isHardwareMonitoringEnabled() {
		return hardwareMonitoringEnabled;
	}

	public void setHardwareMonitoringEnabled(boolean isHardwareMonitoringEnabled) {
		this.hardwareMonitoringEnabled = isHardwareMonitoringEnabled;
	}

	/**
	 * Both node id accessors read and write this class's own nodeId field, so the getter always
	 * returns what the setter last stored, however DBStatusInfo implements them.
	 */
	@Override
	public long getNodeId() {
		return nodeId;
	}

	@Override
	public void setNodeId(long nodeId) {
		this.nodeId = nodeId;
	}

	public long getComponentId() {
		return componentId;
	}

	public void setComponentId(long componentId) {
		this.componentId = componentId;
	}

	public HashMap<String, MetricData> getMetricDatas() {
		return metricDatas;
	}

	public void setMetricDatas(HashMap<String, MetricData> metricDatas) {
		this.metricDatas = metricDatas;
	}
	
	public HashMap<String, MetricData> getRolledUpMetricDatas() {
		return rolledUpMetricDatas;
	}
	
	public void setRolledUpMetricDatas(HashMap<String, MetricData> rolledUpMetricDatas) {
		this.rolledUpMetricDatas = rolledUpMetricDatas;
	}

	public HashMap<String, MetricData> getBaselineMetricDatas() {
		return baselineMetricDatas;
	}
	
	public void setBaselineMetricDatas(HashMap<String, MetricData> baselineMetricDatas) {
		this.baselineMetricDatas = baselineMetricDatas;
	}

    public boolean isRdsHostOSType() {
        return rdsHostOSType;
    }

    public void setRdsHostOSType(boolean rdsHostOSType) {
        this.rdsHostOSType = rdsHostOSType;
    }
}
