/*
 * Summarizes one monitored database for a list view. It holds the id, name, config id, whether
 * hardware monitoring is on, three rolled-up figures and server health. It also holds the
 * performance state, and the database type, server role and collector status as mobile enums.
 * Values arrive through setters; only the config id can be read back.
 */
package com.appdynamics.mobileapp.dto.v6;

import com.appdynamics.mobileapp.dto.v1.PerformanceStateSummaryV1;
import com.appdynamics.mobileapp.dto.v5.PerformanceStateV5;
import java.io.Serializable;

public class DbMonDatabaseSummaryV6 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private boolean hardwareMonitoringEnabled;
    /**
     * The rolled-up figures are boxed Long so they can hold null, unlike the primitive id and
     * config id, which default to zero.
     */
    private Long rolledUpCallsPerMinuteCount;
    private Long rolledUpTimeSpentInExecutions;
    private Long rolledUpCPUUsage;
    private String name;
    private long configId;
    private PerformanceStateSummaryV1 serverHealth;
    private PerformanceStateV5 performanceState;
    /**
     * These enums are matched to the controller's by constant name; converting a value whose name
     * has no mobile constant makes valueOf throw IllegalArgumentException.
     */
    private DbServerTypeV6 dbType;
    private DBServerRoleV6 dbServerRole;
    private DBCollectorStatusV6 collectorStatus;

    public void setId(long id) {
        this.id = id;
    }

    public void setHardwareMonitoringEnabled(boolean hardwareMonitoringEnabled) {
        this.hardwareMonitoringEnabled = hardwareMonitoringEnabled;
    }

    public void setRolledUpCallsPerMinuteCount(Long rolledUpCallsPerMinuteCount) {
        this.rolledUpCallsPerMinuteCount = rolledUpCallsPerMinuteCount;
    }

    public void setRolledUpTimeSpentInExecutions(Long rolledUpTimeSpentInExecutions) {
        this.rolledUpTimeSpentInExecutions = rolledUpTimeSpentInExecutions;
    }

    public void setRolledUpCPUUsage(Long rolledUpCPUUsage) {
        this.rolledUpCPUUsage = rolledUpCPUUsage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getConfigId() {
        return configId;
    }

    public void setConfigId(long configId) {
        this.configId = configId;
    }

    public void setServerHealth(PerformanceStateSummaryV1 serverHealth) {
        this.serverHealth = serverHealth;
    }

    public void setPerformanceState(PerformanceStateV5 performanceState) {
        this.performanceState = performanceState;
    }

    public void setDbType(DbServerTypeV6 dbType) {
        this.dbType = dbType;
    }

    public void setDbServerRole(DBServerRoleV6 dbServerRole) {
        this.dbServerRole = dbServerRole;
    }

    public void setCollectorStatus(DBCollectorStatusV6 collectorStatus) {
        this.collectorStatus = collectorStatus;
    }
}
