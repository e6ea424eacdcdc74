package com.fenvetra.ee.controller.beans.analytics.slm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * One condition of an SLM criteria: a field (left hand side), an operator and the values it is
 * compared with (right hand side). The setters return the filter, so one can be built in a chain.
 */
public class SlmFilter {

    private String lhs;
    private Operator operator;
    private List<String> rhs = new ArrayList<>();

    public String getLhs() {
        return lhs;
    }

    public SlmFilter setLhs(String lhs) {
        this.lhs = lhs;
        return this;
    }

    public Operator getOperator() {
        return operator;
    }

    public SlmFilter setOperator(Operator operator) {
        this.operator = operator;
        return this;
    }

    public List<String> getRhs() {
        return rhs;
    }

    public SlmFilter setRhs(Collection<String> rhs) {
        this.rhs = rhs == null ? new ArrayList<>() : new ArrayList<>(rhs);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SlmFilter that = (SlmFilter) o;
        return Objects.equals(lhs, that.lhs) && operator == that.operator && Objects.equals(rhs, that.rhs);
    }

    @Override
    public int hashCode() {
        return Objects.hash(lhs, operator, rhs);
    }

    @Override
    public String toString() {
        return lhs + " " + operator + " " + rhs;
    }
}
