package com.appdynamics.ui.api.dbmon.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerRole;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;
import com.fenvetra.ee.controller.api.dto.dbmon.DBStatusInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;

import java.util.HashMap;

/**
 * A DBServerListEntry data contains basic information that could be used in UI.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBServerListEntry extends DBStatusInfo
{
    /** Id of the db server **/
    private long id;

    /** String name of the database server **/
    private String name;

    /**  Database type **/
    private DBServerType dbType;

    /** The id of the corresponding db server tree component  **/
    private long componentId;

    /** Role of the db server. Master / Slave etc **/
    private DBServerRole role;

    /** Map of metric data. **/
    private HashMap<String, MetricData> metricDatas = new HashMap<String, MetricData>();
    
    /** Map of rolled up metric. **/
    private HashMap<String, Long> rolledUpMetricDatas = new HashMap<String, Long>(); 

    /** Whether the hardware monitoring is enabled for this db server **/
    private boolean hardwareMonitoringEnabled;

    /** 
     * Summary information for the health of the server 
     */
    private PerformanceStateSummary serverHealth;
    
    /**
     * Deduced performance state of this db server.
     */
    private PerformanceState deducedPerformanceState;
    
    /** Constructor **/
    public DBServerListEntry()
    {
    }

    /**
     * @return the id
     */
    public long getId()
    {
        // id and componentId are separate values. Setting one never changes the other, and both
        // default to 0.
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(long id)
    {
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the dbType
     */
    public DBServerType getDbType()
    {
        return dbType;
    }

    /**
     * @param dbType the dbType to set
     */
    public void setDbType(DBServerType dbType)
    {
        this.dbType = dbType;
    }

    /**
     * @return whether hardware monitoring is enabled for this dbServer
     */
    public boolean isHardwareMonitoringEnabled()
    {
        return hardwareMonitoringEnabled;
    }

    /**
     * @param isHardwareMonitoringEnabled whether hardware monitoring is enabled
     */
    public void setHardwareMonitoringEnabled(boolean isHardwareMonitoringEnabled)
    {
        // False until set, so hardware monitoring reads as disabled on a new entry.
        this.hardwareMonitoringEnabled = isHardwareMonitoringEnabled;
    }

    /**
     * @return the serverHealth
     */
    public PerformanceStateSummary getServerHealth()
    {
        // Null until set. No default summary is created.
        return serverHealth;
    }

    /**
     * @param serverHealth the serverHealth to set
     */
    public void setServerHealth(PerformanceStateSummary serverHealth)
    {
        this.serverHealth = serverHealth;
    }

    /**
     * @return the id of corresponding component node in the tree
     */
    public long getComponentId()
    {
        return componentId;
    }

    /**
     * @param componentId of corresponding component node in the tree
     */
    public void setComponentId(long componentId)
    {
        this.componentId = componentId;
    }

    /**
     * @return the metric data map
     */
    public HashMap<String, MetricData> getMetricDatas()
    {
        // Starts as an empty map, so a new entry never returns null here. setMetricDatas can still
        // set it to null.
        return metricDatas;
    }

    /**
     * @param  metricDatas setter for metricDatas
     */
    public void setMetricDatas(HashMap<String, MetricData> metricDatas)
    {
        // Replaces the whole map instead of merging into it. The caller's map is kept by reference
        // and earlier entries are dropped.
        this.metricDatas = metricDatas;
    }

    /**
     * @return the role
     */
    public DBServerRole getRole()
    {
        return role;
    }

    /**
     * @param role the role to set
     */
    public void setRole(DBServerRole role)
    {
        this.role = role;
    }

    
    /**
     * @return the rolledUpMetricDatas
     */
    public HashMap<String, Long> getRolledUpMetricDatas()
    {
        // Also starts empty rather than null. Values are boxed Longs, so a missing key gives null
        // from get, not 0.
        return rolledUpMetricDatas;
    }

    /**
     * @param rolledUpMetricDatas the rolledUpMetricDatas to set
     */
    public void setRolledUpMetricDatas(HashMap<String, Long> rolledUpMetricDatas)
    {
        // Replaces the map by reference in the same way as setMetricDatas, and null is accepted.
        this.rolledUpMetricDatas = rolledUpMetricDatas;
    }

    /**
     * @return the deducedPerformanceState
     */
    public PerformanceState getDeducedPerformanceState()
    {
        // Held apart from serverHealth. Nothing in this class derives one from the other.
        return deducedPerformanceState;
    }

    /**
     * @param deducedPerformanceState the deducedPerformanceState to set
     */
    public void setDeducedPerformanceState(PerformanceState deducedPerformanceState)
    {
        this.deducedPerformanceState = deducedPerformanceState;
    }

    
}
