/*
 * Holds one POJO matching rule: how to match a class (matchClassType with classMatch), which
 * methods to match, an excludes matcher, a display name, a background-task flag, split settings,
 * and the enabled, excluded and priority fields. It can start empty or from the three-argument
 * constructor that fills in the class and method matching. The class is pure state: no method
 * reads one field to decide another.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;

import java.io.Serializable;

@UiCodeGen
@TSCodeGen(exclude = true)
public class POJOMatchRule implements IMatchPointRule, Serializable {
    private static final long serialVersionUID = 1L;

    private boolean backgroundTask;
    private StringMatch classMatch;
    private String displayName;
    private StringMatch excludes;
    /**
     * Picks how classMatch is applied; POJOMatchTypeHelper.getEnumValue maps an id to it
     * case-insensitively, so "matches_class" gives MATCHES_CLASS.
     */
    private POJOMatchType matchClassType;
    /**
     * An array, so one rule can carry several method matchers; null by default and stored by
     * reference.
     */
    private StringMatch[] methodMatch;
    /**
     * Each entry carries its own splitOperationType and splitOperation, alongside the single pair
     * kept directly on the rule; nothing copies values between them.
     */
    private SplitConfig[] splitConfig;
    private String splitOperation;
    /**
     * An int code with no range check; it is 0 when never set.
     */
    private int splitOperationType;
    /**
     * True by default; backgroundTask and excluded default to false.
     */
    private boolean enabled = true;
    private boolean excluded;
    private int priority;

    public POJOMatchRule() {
    }

    /**
     * Fills only matchClassType, classMatch and methodMatch; enabled is still true and every other
     * field keeps its default.
     */
    public POJOMatchRule(POJOMatchType matchClassType, StringMatch classMatch, StringMatch[] methodMatch) {
        this.matchClassType = matchClassType;
        this.classMatch = classMatch;
        this.methodMatch = methodMatch;
    }

    public boolean isBackgroundTask() {
        return backgroundTask;
    }

    public void setBackgroundTask(boolean backgroundTask) {
        this.backgroundTask = backgroundTask;
    }

    public StringMatch getClassMatch() {
        return classMatch;
    }

    public void setClassMatch(StringMatch classMatch) {
        this.classMatch = classMatch;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public StringMatch getExcludes() {
        return excludes;
    }

    public void setExcludes(StringMatch excludes) {
        this.excludes = excludes;
    }

    public POJOMatchType getMatchClassType() {
        return matchClassType;
    }

    public void setMatchClassType(POJOMatchType matchClassType) {
        this.matchClassType = matchClassType;
    }

    public StringMatch[] getMethodMatch() {
        return methodMatch;
    }

    public void setMethodMatch(StringMatch[] methodMatch) {
        this.methodMatch = methodMatch;
    }

    public SplitConfig[] getSplitConfig() {
        return splitConfig;
    }

    public void setSplitConfig(SplitConfig[] splitConfig) {
        this.splitConfig = splitConfig;
    }

    public String getSplitOperation() {
        return splitOperation;
    }

    public void setSplitOperation(String splitOperation) {
        this.splitOperation = splitOperation;
    }

    public int getSplitOperationType() {
        return splitOperationType;
    }

    public void setSplitOperationType(int splitOperationType) {
        this.splitOperationType = splitOperationType;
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
