package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AAppConfigObject;

/**
 * Base of business transactions and business transaction groups: the SLA and the metrics of the object.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public abstract class ABusinessTransactionObject extends AAppConfigObject {
    private static final long serialVersionUID = 1L;

    private SLA sla;
    private long[] metrics;

    public SLA getSla() {
        return sla;
    }

    public void setSla(SLA sla) {
        this.sla = sla;
    }

    public long[] getMetrics() {
        return metrics;
    }

    public void setMetrics(long[] metrics) {
        this.metrics = metrics;
    }

    /**
     * The SLA a business transaction object starts with: no thresholds set.
     */
    public static SLA getDefaultSLA() {
        return new SLA();
    }
}
