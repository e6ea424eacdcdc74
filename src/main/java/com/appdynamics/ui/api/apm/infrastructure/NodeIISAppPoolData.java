/*
 * Flat value object describing one node's IIS application pool. It holds node and component ids
 * and names, the machine name, the app pool, site and application names, the last CLR restart time
 * and a health state. NodeUiService.getNodesIISAppPoolDataForComponent returns a list of these.
 * Every field has a plain getter and setter with no validation; long ids default to 0 and object
 * fields to null until set.
 */
package com.appdynamics.ui.api.apm.infrastructure;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.PerformanceState;

import java.util.Date;

@UiCodeGen
public class NodeIISAppPoolData {

    /**
     * Stays 0 until set, and the class keeps no flag to tell an unset id from an id of 0.
     */
    private long    nodeId;
    private String  nodeName;
    private long    componentId;
    private String  componentName;

    /**
     * Date is mutable and stored by reference, so changing the Date passed to the setter or
     * returned by the getter changes this object's value.
     */
    private Date lastCLRRestartTime;
    private String  machineName;
    private String iisAppPoolName;
    private String iisSiteName;
    private String iisApplicationName;
    /**
     * Null when no health state has been set.
     */
    private PerformanceState nodeHealth;


    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public long getComponentId() {
        return componentId;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public Date getLastCLRRestartTime() {
        return lastCLRRestartTime;
    }

    public void setLastCLRRestartTime(Date lastCLRRestartTime) {
        this.lastCLRRestartTime = lastCLRRestartTime;
    }

    public String getMachineName() {
        return machineName;
    }

    public void setMachineName(String machineName) {
        this.machineName = machineName;
    }

    public String getIisAppPoolName() {
        return iisAppPoolName;
    }

    public void setIisAppPoolName(String iisAppPoolName) {
        this.iisAppPoolName = iisAppPoolName;
    }

    public String getIisSiteName() {
        return iisSiteName;
    }

    public void setIisSiteName(String iisSiteName) {
        this.iisSiteName = iisSiteName;
    }

    public String getIisApplicationName() {
        return iisApplicationName;
    }

    public void setIisApplicationName(String iisApplicationName) {
        this.iisApplicationName = iisApplicationName;
    }

    public PerformanceState getNodeHealth() {
        return nodeHealth;
    }

    public void setNodeHealth(PerformanceState nodeHealth) {
        this.nodeHealth = nodeHealth;
    }
}
