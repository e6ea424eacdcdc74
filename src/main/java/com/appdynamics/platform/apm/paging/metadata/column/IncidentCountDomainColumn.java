/*
 * Lists incident counter columns, each pairing the canonical column name returned by
 * getCanonicalName with a performance state, so callers can go from a counter column to its state.
 */
package com.appdynamics.platform.apm.paging.metadata.column;

import com.appdynamics.platform.apm.paging.metadata.DomainColumn;
import com.fenvetra.ee.controller.api.constants.PerformanceState;

/*
 * Enum developed for incident count domain column. Each counter column (except open) will have a corresponding
 * performance state.
 */
public enum IncidentCountDomainColumn implements DomainColumn
{
    INCIDENT_CRITICAL_COUNT("critical_count", PerformanceState.CRITICAL),
    INCIDENT_WARNING_COUNT("warning_count", PerformanceState.WARNING),
    INCIDENT_INFO_COUNT("info_count", PerformanceState.NORMAL),
    /**
     * The open counter has no matching severity, so it carries UNDEFINED, and getPerformanceState
     * returns that rather than null.
     */
    INCIDENT_OPEN_COUNT("open_count", PerformanceState.UNDEFINED);

    String internalColumnName = null;

    @Override
    public String getCanonicalName()
    {
        return internalColumnName;
    }

    PerformanceState performanceState = null;

    public PerformanceState getPerformanceState()
    {
        return performanceState;
    }

    IncidentCountDomainColumn(String columnName, PerformanceState state)
    {
        this.internalColumnName = columnName;
        this.performanceState = state;
    }
}
