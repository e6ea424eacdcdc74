/*
 * Holds one match rule as a plain bean implementing IMatchPointRule. It groups StringMatch
 * criteria for businessIntf, className, ejbName, extendsFromClass and the methods with an EJBType,
 * enabled and excluded flags and a priority. It only stores what it is given, with no checks. It
 * does not override equals or hashCode, so two rules are equal only when they are the same object.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ejb;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

import java.io.Serializable;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EJBMatchRule implements IMatchPointRule, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Each StringMatch criterion may be null; nothing here requires any of them to be set.
     */
    private StringMatch businessIntf;
    private StringMatch className;
    private StringMatch ejbName;
    private EJBType ejbType;
    private StringMatch extendsFromClass;
    /**
     * Stored and returned as given, so the array is shared with the caller.
     */
    private StringMatch[] methodMatchData;
    /**
     * Defaults to true, so a rule built with the no-arg constructor is enabled while excluded
     * stays false and priority 0.
     */
    private boolean enabled = true;
    private boolean excluded;
    private int priority;

    public EJBMatchRule() {
    }

    public StringMatch getBusinessIntf() {
        return businessIntf;
    }

    public void setBusinessIntf(StringMatch businessIntf) {
        this.businessIntf = businessIntf;
    }

    public StringMatch getClassName() {
        return className;
    }

    public void setClassName(StringMatch className) {
        this.className = className;
    }

    public StringMatch getEjbName() {
        return ejbName;
    }

    public void setEjbName(StringMatch ejbName) {
        this.ejbName = ejbName;
    }

    public EJBType getEjbType() {
        return ejbType;
    }

    public void setEjbType(EJBType ejbType) {
        this.ejbType = ejbType;
    }

    public StringMatch getExtendsFromClass() {
        return extendsFromClass;
    }

    public void setExtendsFromClass(StringMatch extendsFromClass) {
        this.extendsFromClass = extendsFromClass;
    }

    public StringMatch[] getMethodMatchData() {
        return methodMatchData;
    }

    public void setMethodMatchData(StringMatch[] methodMatchData) {
        this.methodMatchData = methodMatchData;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

}
