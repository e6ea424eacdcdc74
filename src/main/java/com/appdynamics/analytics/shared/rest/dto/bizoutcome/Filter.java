/*
 * Holds one filter condition that links lhs and rhs through one of the five Operator comparisons,
 * plus optFilterValue and rhsType. Those two can be set but not read in this class. rhsType is a
 * free string rather than an enum, so its values are not checked.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

import com.appdynamics.analytics.shared.rest.dto.bizoutcome.expression.Operator;
import java.io.Serializable;

public class Filter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String lhs;
    private String rhs;
    private String optFilterValue;
    private Operator operator;
    private String rhsType;

    public String getLhs() {
        return lhs;
    }

    public void setLhs(String lhs) {
        this.lhs = lhs;
    }

    public String getRhs() {
        return rhs;
    }

    public void setRhs(String rhs) {
        this.rhs = rhs;
    }

    public void setOptFilterValue(String optFilterValue) {
        this.optFilterValue = optFilterValue;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public void setRhsType(String rhsType) {
        this.rhsType = rhsType;
    }
}
