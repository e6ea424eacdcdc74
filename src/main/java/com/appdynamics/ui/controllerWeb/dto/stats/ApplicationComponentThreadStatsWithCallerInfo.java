package com.appdynamics.ui.controllerWeb.dto.stats;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentThreadStats;

/**
 * Thread stats of an application component, plus the entity that made the call and its resolved
 * name.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ApplicationComponentThreadStatsWithCallerInfo extends ApplicationComponentThreadStats {

    private EntityDefinition callerEntityDefinition;
    private String entityName;

    public ApplicationComponentThreadStatsWithCallerInfo() {
        super();
    }

    /**
     * Copies the identifier, stats, path, self time and nested exit and thread stats of the given
     * stats (the arrays are shared, not copied) and records the caller. stats must not be null.
     */
    public ApplicationComponentThreadStatsWithCallerInfo(ApplicationComponentThreadStats stats, EntityDefinition callerEntityDefinition) {
        setIdentifier(stats.getIdentifier());
        setStats(stats.getStats());
        setBaselineStats(stats.getBaselineStats());
        setPath(stats.getPath());
        setSelfTimeTaken(stats.getSelfTimeTaken());
        setConsiderSelfTime(stats.isConsiderSelfTime());
        setExitStats(stats.getExitStats());
        setThreadStats(stats.getThreadStats());
        this.callerEntityDefinition = callerEntityDefinition;
    }

    public EntityDefinition getCallerEntityDefinition() {
        return callerEntityDefinition;
    }

    public void setCallerEntityDefinition(EntityDefinition callerEntityDefinition) {
        this.callerEntityDefinition = callerEntityDefinition;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
