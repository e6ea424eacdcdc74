/*
 * Extends SimplifiedPerformanceStats with details of one exit call: the TransactionExitPointCall,
 * an async flag and an optional upstream cross-application calling entity with its name. Each
 * constructor hands its stats to the matching superclass constructor, which builds the five
 * simplified metric values and keeps any transaction stats. It then sets the exit call and async
 * flag through the setters. No constructor sets the upstream entity or its name; both stay null
 * until their setters are called.
 */
package com.appdynamics.ui.controllerWeb.dto.stats;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionExitPointCall;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionStats;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EdgePerformanceStats extends SimplifiedPerformanceStats {
    /**
     * The superclass turns stats into five SimplifiedMetricValue fields, and a null stats leaves
     * each one at the -1 placeholder. Both transaction stats fields stay null.
     */
    public EdgePerformanceStats(PerformanceStats stats, TransactionExitPointCall exitPointCall, boolean async) {
        super(stats);
        this.setExitPointCall(exitPointCall);
        this.setAsync(async);
    }

    /**
     * The superclass receives no PerformanceStats here, so all five metric values start at the -1
     * placeholder and only the non-null transaction stats are stored.
     */
    public EdgePerformanceStats(TransactionStats syncStats, TransactionStats asyncStats, TransactionExitPointCall exitPointCall, boolean async) {
        super(syncStats, asyncStats);
        this.setExitPointCall(exitPointCall);
        this.setAsync(async);
    }

    public EdgePerformanceStats(PerformanceStats stats, TransactionStats syncStats, TransactionStats asyncStats, TransactionExitPointCall exitPointCall, boolean async) {
        super(stats, syncStats, asyncStats);
        this.setExitPointCall(exitPointCall);
        this.setAsync(async);
    }

    /**
     * No initializers, so declaring these after the constructors does not undo the values those
     * constructors set.
     */
    private boolean async;
    private TransactionExitPointCall exitPointCall;
    private EntityDefinition upstreamCrossAppCallingEntity;
    private String upstreamCrossAppCallingEntityName;

    public void setAsync(boolean async) {
        this.async = async;
    }

    public boolean getAsync() {
        return async;
    }

    public TransactionExitPointCall getExitPointCall() {
        return exitPointCall;
    }

    public void setExitPointCall(TransactionExitPointCall exitPointCall) {
        this.exitPointCall = exitPointCall;
    }

    public EntityDefinition getUpstreamCrossAppCallingEntity() {
        return upstreamCrossAppCallingEntity;
    }

    public void setUpstreamCrossAppCallingEntity(EntityDefinition upstreamCrossAppCallingEntity) {
        this.upstreamCrossAppCallingEntity = upstreamCrossAppCallingEntity;
    }

    public String getUpstreamCrossAppCallingEntityName() {
        return upstreamCrossAppCallingEntityName;
    }

    public void setUpstreamCrossAppCallingEntityName(String upstreamCrossAppCallingEntityName) {
        this.upstreamCrossAppCallingEntityName = upstreamCrossAppCallingEntityName;
    }


}
