/*
 * Describes one database server as a row in a list, with its identifiers, server type, role,
 * health summary, hardware-monitoring flag and two maps of MetricData keyed by String. The object
 * only stores values and returns them. It does no checking or derivation. The two metric maps
 * start as empty HashMaps, so a caller can fill them through their getters without first calling a
 * setter. Every other reference field starts as null, the long ids start at 0 and the boolean
 * starts as false until it is set.
 */
package com.fenvetra.ee.controller.api.dto.dbmon;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;

import java.util.HashMap;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBListEntry {
    /**
     * Like nodeId, componentId and configId, this is a primitive long, so an unset id reads as 0
     * rather than null.
     */
    private long id;
    private String name;
    private DBServerType dbType;

    // metric components
    private HashMap<String, MetricData> metricDatas = new HashMap<String, MetricData>();

    /**
     * This map is kept separate from metricDatas and is also created empty. The class never merges
     * or compares the two, so the caller decides what goes into each.
     */
    private HashMap<String, MetricData> rolledUpMetricDatas = new HashMap<String, MetricData>();

    /**
     * Stays null until setServerHealth is called. Code reading health from an entry that was built
     * without it must handle null.
     */
    private PerformanceStateSummary serverHealth;
    private boolean hardwareMonitoringEnabled;
    private long nodeId;
    private long componentId;
    private long configId;
    private DBServerRole role;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DBServerType getDbType() {
        return dbType;
    }

    public void setDbType(DBServerType dbType) {
        this.dbType = dbType;
    }

    public boolean isHardwareMonitoringEnabled() {
        return hardwareMonitoringEnabled;
    }

    public void setHardwareMonitoringEnabled(boolean hardwareMonitoringEnabled) {
        this.hardwareMonitoringEnabled = hardwareMonitoringEnabled;
    }

    public PerformanceStateSummary getServerHealth() {
        return serverHealth;
    }

    public void setServerHealth(PerformanceStateSummary serverHealth) {
        this.serverHealth = serverHealth;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public long getComponentId() {
        return componentId;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    public long getConfigId() {
        return configId;
    }

    public void setConfigId(long configId) {
        this.configId = configId;
    }

    /**
     * Returns the live map, not a copy. Putting an entry into the returned map changes this
     * DBListEntry directly.
     */
    public HashMap<String, MetricData> getMetricDatas() {
        return metricDatas;
    }

    /**
     * Replaces the eagerly created map with the argument as given, including null. Later calls to
     * getMetricDatas then return that same object.
     */
    public void setMetricDatas(HashMap<String, MetricData> metricDatas) {
        this.metricDatas = metricDatas;
    }

    public HashMap<String, MetricData> getRolledUpMetricDatas() {
        return rolledUpMetricDatas;
    }

    public void setRolledUpMetricDatas(HashMap<String, MetricData> rolledUpMetricDatas) {
        this.rolledUpMetricDatas = rolledUpMetricDatas;
    }

    public DBServerRole getRole() {
        return role;
    }

    public void setRole(DBServerRole role) {
        this.role = role;
    }
}
