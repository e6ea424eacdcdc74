/*
 * Serializable bean of match criteria: optional StringMatch values for a bean ID, business
 * interface, class name and parent class, an array of method matchers, and enabled, excluded and
 * priority settings. Each member is a plain getter or setter with no validation or matching logic,
 * so any null, empty or conflicting combination is stored as given and left to the code that reads
 * it.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.spring.beans;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

import java.io.Serializable;

@UiCodeGen
@TSCodeGen(exclude = true)
public class SpringBeanMatchRule implements IMatchPointRule, Serializable {
    /**
     * Fixed serialization version; keeping it at 1 lets existing serialized instances still load
     * after compatible field changes, while changing it makes them fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private StringMatch beanID;
    private StringMatch businessIntf;
    private StringMatch className;
    private StringMatch extendsFromClass;
    private StringMatch[] methodMatchData;
    /**
     * Starts true, so a newly built rule is enabled unless setEnabled(false) is called; excluded
     * starts false and priority 0.
     */
    private boolean enabled = true;
    private boolean excluded;
    private int priority;

    public SpringBeanMatchRule() {
    }

    public StringMatch getBeanID() {
        return beanID;
    }

    public void setBeanID(StringMatch beanID) {
        this.beanID = beanID;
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

    public StringMatch getExtendsFromClass() {
        return extendsFromClass;
    }

    public void setExtendsFromClass(StringMatch extendsFromClass) {
        this.extendsFromClass = extendsFromClass;
    }

    public StringMatch[] getMethodMatchData() {
        return methodMatchData;
    }

    /**
     * Stores the caller's array reference without copying, so later changes to that array are
     * visible through getMethodMatchData.
     */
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
