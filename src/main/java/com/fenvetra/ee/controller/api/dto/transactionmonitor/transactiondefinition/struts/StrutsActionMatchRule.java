/*
 * Serializable bean of match criteria: optional StringMatch values for an action class name,
 * action name and method name, plus enabled, excluded and priority settings. Accessors only store
 * and return values with no checks, so null matchers and any priority value pass through
 * unchanged.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.struts;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

import java.io.Serializable;

@UiCodeGen
@TSCodeGen(exclude = true)
public class StrutsActionMatchRule implements IMatchPointRule, Serializable {
    /**
     * Pinned serialization version; changing it makes previously serialized rules fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    private StringMatch actionClassName;
    private StringMatch actionName;
    private StringMatch methodName;
    /**
     * Defaults to true, so a rule built with the no-argument constructor is enabled until
     * setEnabled(false) is called.
     */
    private boolean enabled = true;
    private boolean excluded;
    /**
     * Defaults to 0, as excluded defaults to false; no range is enforced, so negative values are
     * stored as given.
     */
    private int priority;

    public StrutsActionMatchRule() {
    }

    public StringMatch getActionClassName() {
        return actionClassName;
    }

    public void setActionClassName(StringMatch actionClassName) {
        this.actionClassName = actionClassName;
    }

    public StringMatch getActionName() {
        return actionName;
    }

    public void setActionName(StringMatch actionName) {
        this.actionName = actionName;
    }

    public StringMatch getMethodName() {
        return methodName;
    }

    public void setMethodName(StringMatch methodName) {
        this.methodName = methodName;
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
