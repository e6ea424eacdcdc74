/*
 * Holds three violation counts, critical, warning and normal, copied from the controller's
 * health-rule status. The empty constructor leaves all three at zero; the copying constructor
 * reads each source getter once.
 */
package com.appdynamics.mobileapp.dto.v5;

import com.fenvetra.ee.controller.api.dto.ui.EUMMobileHealthRuleViolationStatus;
import java.io.Serializable;

public class EumMobileHealthRuleViolationStatusV5 implements Serializable {

    private static final long serialVersionUID = 1L;

    private int numNRCriticalViolations;
    private int numNRWarningViolations;
    private int numNRNormal;

    public int getNumNRCriticalViolations() {
        return numNRCriticalViolations;
    }

    public int getNumNRWarningViolations() {
        return numNRWarningViolations;
    }

    public int getNumNRNormal() {
        return numNRNormal;
    }

    /**
     * Declaring the copying constructor removes Java's implicit no-argument constructor, so it
     * must be written out for an empty instance to be built.
     */
    public EumMobileHealthRuleViolationStatusV5() {
    }

    /**
     * Copies the matching values of the given EUMMobileHealthRuleViolationStatus.
     */
    public EumMobileHealthRuleViolationStatusV5(EUMMobileHealthRuleViolationStatus that) {
        // Fails with a NullPointerException when the source is null, since nothing checks for it
        // before the first getter call.
        this.numNRCriticalViolations = that.getNumNRCriticalViolations();
        this.numNRWarningViolations = that.getNumNRWarningViolations();
        this.numNRNormal = that.getNumNRNormal();
    }
}
