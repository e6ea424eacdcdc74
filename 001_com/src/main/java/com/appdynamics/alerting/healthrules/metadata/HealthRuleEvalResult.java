package com.appdynamics.alerting.healthrules.metadata;

import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyExecutionState;
import com.fenvetra.ee.controller.api.dto.policies.TristateBoolean;
import java.util.Map;

public class HealthRuleEvalResult {
    private Map<EntityDefinition, PolicyExecutionState> lastEvalViolations;
    private boolean criticalViolation;
    private boolean warningViolation;
    private PerformanceState health;
    private long evalTime;
    private NotificationSeverity notificationSeverity;
    private Map<EntityDefinition,PolicyExecutionState> lastCriticalEvalViolations;
    private Map<EntityDefinition,PolicyExecutionState> lastWarningEvalViolations;
    private Object startTime;
    private Object endTime;
    private String evaluationStatus;
    private Object lastCriticalEvalResults;
    private Object lastWarningEvalResults;
    private Object value;
    private long time;
    private long arg;
    private TristateBoolean tristateBoolean;
    private Map<Object,Object> map;
    private TristateBoolean tristateBoolean6;
    private Map<Object,Object> map7;
    private boolean arg8;

    public HealthRuleEvalResult() {
    }

    public HealthRuleEvalResult(Object value, long time, long evalTime, long arg, TristateBoolean tristateBoolean, Map<Object,Object> map, TristateBoolean tristateBoolean6, Map<Object,Object> map7, boolean arg8) {
        this.value = value;
        this.time = time;
        this.evalTime = evalTime;
        this.arg = arg;
        this.tristateBoolean = tristateBoolean;
        this.map = map;
        this.tristateBoolean6 = tristateBoolean6;
        this.map7 = map7;
        this.arg8 = arg8;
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

    public Object getStartTime() {
        return startTime;
    }

    public Object getEndTime() {
        return endTime;
    }

    public String getEvaluationStatus() {
        return evaluationStatus;
    }

    public Object getLastCriticalEvalResults() {
        return lastCriticalEvalResults;
    }

    public Object getLastWarningEvalResults() {
        return lastWarningEvalResults;
    }

    public Object getValue() {
        return value;
    }

    public long getTime() {
        return time;
    }

    public long getArg() {
        return arg;
    }

    public TristateBoolean getTristateBoolean() {
        return tristateBoolean;
    }

    public Map<Object,Object> getMap() {
        return map;
    }

    public TristateBoolean getTristateBoolean6() {
        return tristateBoolean6;
    }

    public Map<Object,Object> getMap7() {
        return map7;
    }

    public boolean isArg8() {
        return arg8;
    }
}
