/*
 * Abstract serializable base for flow-map detail results. It holds a flag saying whether stats
 * exist, a flag for baseline comparison and a baseline detail string; subclasses add the node data
 * itself.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;

/**
 * Base of the flow map details of an account, application, tier or business transaction.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public abstract class ATransactionFlowPerformanceDetails implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to false, so a freshly built result reports no stats until a caller sets the flag.
     */
    private boolean statsAvailable;
    private boolean compareWithBaseline;
    /**
     * Held as a plain string with no link to compareWithBaseline; either can be set without the
     * other.
     */
    private String baselineDetail;

    public boolean isStatsAvailable() {
        return statsAvailable;
    }

    public void setStatsAvailable(boolean statsAvailable) {
        this.statsAvailable = statsAvailable;
    }

    public boolean isCompareWithBaseline() {
        return compareWithBaseline;
    }

    public void setCompareWithBaseline(boolean compareWithBaseline) {
        this.compareWithBaseline = compareWithBaseline;
    }

    public String getBaselineDetail() {
        return baselineDetail;
    }

    public void setBaselineDetail(String baselineDetail) {
        this.baselineDetail = baselineDetail;
    }

}
