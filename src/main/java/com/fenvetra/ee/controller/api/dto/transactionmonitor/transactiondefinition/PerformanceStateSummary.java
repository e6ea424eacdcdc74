/*
 * Tallies how many entities are in each performance state, with one int counter per state. Callers
 * either set counts through the constructors and setters or feed states to increment, which routes
 * each to its counter.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.PerformanceState;

import java.io.Serializable;

/**
 * Counts of entities in each performance state.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class PerformanceStateSummary implements Serializable {
    private static final long serialVersionUID = 1L;

    private int normal;
    private int warning;
    private int critical;
    private int unknown;
    /**
     * Receives null states and any state the switch in increment does not name.
     */
    private int undefined;

    public PerformanceStateSummary() {
    }

    public PerformanceStateSummary(int normal, int warning, int critical, int unknown, int undefined) {
        this.normal = normal;
        this.warning = warning;
        this.critical = critical;
        this.unknown = unknown;
        this.undefined = undefined;
    }

    public int getNormal() {
        return normal;
    }

    public void setNormal(int normal) {
        this.normal = normal;
    }

    public int getWarning() {
        return warning;
    }

    public void setWarning(int warning) {
        this.warning = warning;
    }

    public int getCritical() {
        return critical;
    }

    public void setCritical(int critical) {
        this.critical = critical;
    }

    public int getUnknown() {
        return unknown;
    }

    public void setUnknown(int unknown) {
        this.unknown = unknown;
    }

    public int getUndefined() {
        return undefined;
    }

    public void setUndefined(int undefined) {
        this.undefined = undefined;
    }

    /**
     * The unknown and undefined counts stay 0.
     */
    public PerformanceStateSummary(int normal, int warning, int critical) {
        this.normal = normal;
        this.warning = warning;
        this.critical = critical;
    }

    /**
     * Counts one more entity in the given state; a null state counts as undefined.
     */
    public void increment(PerformanceState state) {
        // Delegates with a count of 1, so both overloads share the same routing.
        increment(state, 1);
    }

    /**
     * Counts count more entities in the given state; a null state counts as undefined.
     */
    public void increment(PerformanceState state, int count) {
        // Checked before the switch, because switching on a null enum throws NullPointerException.
        if (state == null) {
            undefined += count;
            return;
        }
        // For example increment(WARNING, 3) on a new summary leaves warning at 3 and the rest at
        // 0. The count is added as given, so a negative count lowers a tally, and a sum past
        // Integer.MAX_VALUE wraps to a negative number.
        switch (state) {
            case NORMAL:
                normal += count;
                break;
            case WARNING:
                warning += count;
                break;
            case CRITICAL:
                critical += count;
                break;
            case UNKNOWN:
                unknown += count;
                break;
            // Catches any other PerformanceState constant, so it also lands in undefined.
            default:
                undefined += count;
        }
    }
}
