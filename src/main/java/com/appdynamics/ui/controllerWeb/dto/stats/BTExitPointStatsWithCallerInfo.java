/*
 * Groups a BTExitPointStats with the EntityDefinition of its caller, an optional entity name and,
 * only through the three-argument constructor, a PerformanceStats. There is no no-argument
 * constructor. performanceStats has a getter but no setter, so it can be set only through that
 * constructor.
 */
package com.appdynamics.ui.controllerWeb.dto.stats;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTExitPointStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;

@UiCodeGen
@TSCodeGen(exclude = true)
public class BTExitPointStatsWithCallerInfo
{
    /**
     * Assigns all three fields directly; entityName is left null.
     */
    public BTExitPointStatsWithCallerInfo(PerformanceStats stats,
            BTExitPointStats btExitPointStats, EntityDefinition entityDefinition) {
        this.performanceStats = stats;
        this.entityDefinition = entityDefinition;
        this.stats = btExitPointStats;
    }

    /**
     * Goes through the setters. performanceStats is never assigned here, so getPerformanceStats
     * returns null for objects built this way.
     */
    public BTExitPointStatsWithCallerInfo(BTExitPointStats stats,
            EntityDefinition entityDefinition) {
        this.setEntityDefinition(entityDefinition);
        this.setStats(stats);
    }

    private PerformanceStats performanceStats;
    private EntityDefinition entityDefinition;
    /**
     * No constructor sets this; it stays null until setEntityName is called.
     */
    private String entityName;
    private BTExitPointStats stats;

    public PerformanceStats getPerformanceStats()
    {
        return performanceStats;
    }

    public void setEntityName(String entityName)
    {
        this.entityName = entityName;
    }

    public String getEntityName()
    {
        return entityName;
    }

    public EntityDefinition getEntityDefinition()
    {
        return entityDefinition;
    }

    public void setEntityDefinition(EntityDefinition entityDefinition)
    {
        this.entityDefinition = entityDefinition;
    }

    public BTExitPointStats getStats() {
        return stats;
    }

    public void setStats(BTExitPointStats stats) {
        this.stats = stats;
    }
}
