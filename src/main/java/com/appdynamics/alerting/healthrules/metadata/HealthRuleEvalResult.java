/*
 * Holds the outcome of one evaluation of a health rule. The full constructor records the evaluated
 * time range, the evaluation time and the critical and warning result for each entity.
 * setViolations then records which of those results violated, and setHealth records the health,
 * notification severity and status they lead to. Until those two setters run, their getters return
 * false or null. The no-argument constructor leaves every field at its default, so all maps are
 * null, both flags false and all times 0.
 */
package com.appdynamics.alerting.healthrules.metadata;

import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyExecutionState;
import com.fenvetra.ee.controller.api.dto.policies.TristateBoolean;
import java.util.Map;

public class HealthRuleEvalResult {
    /**
     * Critical and warning violations together, as passed to setViolations; nothing here checks
     * that it matches the two per-severity maps.
     */
    private Map<EntityDefinition, PolicyExecutionState> lastEvalViolations;
    private boolean criticalViolation;
    private boolean warningViolation;
    private PerformanceState health;
    /**
     * When the evaluation ran; the full constructor also copies it into arg.
     */
    private long evalTime;
    private NotificationSeverity notificationSeverity;
    private Map<EntityDefinition,PolicyExecutionState> lastCriticalEvalViolations;
    private Map<EntityDefinition,PolicyExecutionState> lastWarningEvalViolations;
    /**
     * Start of the evaluated range; the full constructor also copies it into time.
     */
    private long startTime;
    private long endTime;
    private String evaluationStatus;
    private Map<EntityDefinition,PolicyExecutionState> lastCriticalEvalResults;
    private Map<EntityDefinition,PolicyExecutionState> lastWarningEvalResults;
    private Object value;
    private long time;
    private long arg;
    /**
     * Three-valued outcome of the critical condition, kept apart from the per-entity map below it.
     */
    private TristateBoolean criticalConditionResult;
    private Map<Object,Object> map;
    private TristateBoolean warningConditionResult;
    private Map<Object,Object> map7;
    private boolean arg8;

    /**
     * Leaves every field at its Java default; nothing in this class fills the fields later except
     * the two setters.
     */
    public HealthRuleEvalResult() {
    }

    /**
     * @param startTime               start of the evaluated time range
     * @param endTime                 end of the evaluated time range
     * @param evalTime                when the evaluation ran
     * @param lastCriticalEvalResults critical condition result per evaluated entity
     * @param lastWarningEvalResults  warning condition result per evaluated entity
     */
    public HealthRuleEvalResult(Object value, long startTime, long endTime, long evalTime, TristateBoolean criticalConditionResult,
                                Map<EntityDefinition,PolicyExecutionState> lastCriticalEvalResults, TristateBoolean warningConditionResult,
                                Map<EntityDefinition,PolicyExecutionState> lastWarningEvalResults, boolean arg8) {
        this.value = value;
        this.startTime = startTime;
        this.endTime = endTime;
        // time always equals startTime for an object built here, so getTime and getStartTime
        // return the same value.
        this.time = startTime;
        this.evalTime = evalTime;
        // arg always equals evalTime for an object built here.
        this.arg = evalTime;
        this.criticalConditionResult = criticalConditionResult;
        // The maps are kept by reference, not copied, so later changes made through the caller's
        // map show through the getters.
        this.lastCriticalEvalResults = lastCriticalEvalResults;
        this.warningConditionResult = warningConditionResult;
        this.lastWarningEvalResults = lastWarningEvalResults;
        this.arg8 = arg8;
    }

    /**
     * Sets the outcome the evaluated results amount to.
     *
     * @param lastEvalViolations the violated results, critical and warning, per evaluated entity
     */
    public void setViolations(boolean criticalViolation, boolean warningViolation,
                              Map<EntityDefinition, PolicyExecutionState> lastCriticalEvalViolations,
                              Map<EntityDefinition, PolicyExecutionState> lastWarningEvalViolations,
                              Map<EntityDefinition, PolicyExecutionState> lastEvalViolations) {
        // Each call replaces all five violation fields at once, so a caller must pass every map
        // again, even one that has not changed.
        this.criticalViolation = criticalViolation;
        this.warningViolation = warningViolation;
        this.lastCriticalEvalViolations = lastCriticalEvalViolations;
        this.lastWarningEvalViolations = lastWarningEvalViolations;
        this.lastEvalViolations = lastEvalViolations;
    }

    public void setHealth(PerformanceState health, NotificationSeverity notificationSeverity, String evaluationStatus) {
        // Independent of setViolations: either may be called first, and each overwrites only its
        // own fields.
        this.health = health;
        this.notificationSeverity = notificationSeverity;
        this.evaluationStatus = evaluationStatus;
    }

    public Map<EntityDefinition, PolicyExecutionState> getLastEvalViolations() {
        return lastEvalViolations;
    }

    public boolean isCriticalViolation() {
        return criticalViolation;
    }

    public boolean isWarningViolation() {
        return warningViolation;
    }

    public PerformanceState getHealth() {
        return health;
    }

    public long getEvalTime() {
        return evalTime;
    }

    public NotificationSeverity getNotificationSeverity() {
        return notificationSeverity;
    }

    public Map<EntityDefinition,PolicyExecutionState> getLastCriticalEvalViolations() {
        return lastCriticalEvalViolations;
    }

    public Map<EntityDefinition,PolicyExecutionState> getLastWarningEvalViolations() {
        return lastWarningEvalViolations;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getEvaluationStatus() {
        return evaluationStatus;
    }

    public Map<EntityDefinition,PolicyExecutionState> getLastCriticalEvalResults() {
        return lastCriticalEvalResults;
    }

    public Map<EntityDefinition,PolicyExecutionState> getLastWarningEvalResults() {
        return lastWarningEvalResults;
    }

    public Object getValue() {
        return value;
    }

    public long getTime() {
        // Returns the same value as getStartTime when built with the full constructor, and 0 with
        // the no-argument one.
        return time;
    }

    public long getArg() {
        // Returns the same value as getEvalTime when built with the full constructor.
        return arg;
    }

    public TristateBoolean getCriticalConditionResult() {
        return criticalConditionResult;
    }

    public Map<Object,Object> getMap() {
        return map;
    }

    public TristateBoolean getWarningConditionResult() {
        return warningConditionResult;
    }

    public Map<Object,Object> getMap7() {
        return map7;
    }

    public boolean isArg8() {
        return arg8;
    }
}
