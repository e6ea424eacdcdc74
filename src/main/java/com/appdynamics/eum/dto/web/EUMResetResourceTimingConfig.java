/*
 * Serializable holder for the violation types of a resource timing reset.
 */
package com.appdynamics.eum.dto.web;

import com.appdynamics.eumcloud.rta.dto.ViolationType;
import java.io.Serializable;
import java.util.List;

public class EUMResetResourceTimingConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<ViolationType> violationTypes;

    /**
     * Stores the list as given without a copy and returns this for chaining.
     */
    public EUMResetResourceTimingConfig withViolationTypes(List<ViolationType> violationTypes) {
        this.violationTypes = violationTypes;
        return this;
    }
}
