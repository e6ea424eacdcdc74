/*
 * Holds the detail view of one monitored database: a wait-state map, KPI and hardware graph data,
 * the database servers and a performance state. The graph data and servers stay controller types
 * held by reference, while the state uses the mobile enum.
 */
package com.appdynamics.mobileapp.dto.v6;

import com.fenvetra.ee.controller.api.dto.dbmon.DBServer;
import com.appdynamics.mobileapp.dto.v5.PerformanceStateV5;
import com.fenvetra.ee.controller.api.dto.dbmon.DBDashboardGraphData;
import java.io.Serializable;

public class DbMonDatabaseDetailV6 implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Map values are boxed Longs, so an entry can map to null; the getter returns the stored map
     * itself.
     */
    private java.util.Map<String, Long> waitStateMap;

    private DBDashboardGraphData kpiData;
    private DBDashboardGraphData hardwareData;
    private DBServer[] dbServers;
    private PerformanceStateV5 performanceState;

    public void setKpiData(DBDashboardGraphData kpiData) {
        this.kpiData = kpiData;
    }

    public void setHardwareData(DBDashboardGraphData hardwareData) {
        this.hardwareData = hardwareData;
    }

    public void setDbServers(DBServer[] dbServers) {
        this.dbServers = dbServers;
    }

    public void setPerformanceState(PerformanceStateV5 performanceState) {
        this.performanceState = performanceState;
    }

    public java.util.Map<String, Long> getWaitStateMap() {
        return waitStateMap;
    }

    public void setWaitStateMap(java.util.Map<String, Long> waitStateMap) {
        this.waitStateMap = waitStateMap;
    }
}
