/*
 * Serializable read-only count of items per performance state: normal, warning, critical, unknown
 * and undefined. One constructor copies all five from a PerformanceStateSummary. Another takes
 * three long counts and narrows them to int.
 */
package com.appdynamics.mobileapp.dto.v1;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStateSummary;
import java.io.Serializable;

public class PerformanceStateSummaryV1 implements Serializable {

    private static final long serialVersionUID = 1L;

    private int normal;
    private int warning;
    private int critical;
    private int unknown;
    private int undefined;

    public int getNormal() {
        return normal;
    }

    public int getWarning() {
        return warning;
    }

    public int getCritical() {
        return critical;
    }

    public int getUnknown() {
        return unknown;
    }

    public int getUndefined() {
        return undefined;
    }

    public PerformanceStateSummaryV1() {
    }

    /**
     * Counts above Integer.MAX_VALUE are capped.
     */
    public PerformanceStateSummaryV1(long normal, long warning, long critical) {
        // For example, a normal count of 3,000,000,000 becomes 2,147,483,647, while 42 passes
        // through as 42. unknown and undefined stay 0 in this constructor.
        this.normal = (int) Math.min(Integer.MAX_VALUE, normal);
        this.warning = (int) Math.min(Integer.MAX_VALUE, warning);
        this.critical = (int) Math.min(Integer.MAX_VALUE, critical);
    }

    /**
     * Copies the matching values of the given PerformanceStateSummary.
     */
    public PerformanceStateSummaryV1(PerformanceStateSummary that) {
        // Copies without capping; a null source throws NullPointerException.
        this.normal = that.getNormal();
        this.warning = that.getWarning();
        this.critical = that.getCritical();
        this.unknown = that.getUnknown();
        this.undefined = that.getUndefined();
    }
}
