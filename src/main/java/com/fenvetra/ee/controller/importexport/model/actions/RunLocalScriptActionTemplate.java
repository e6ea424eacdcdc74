/*
 * Holds a run-local-script action's script, timeout, log-path, output-collection and adjudication
 * settings for import and export. It overrides neither fromEntity nor toEntity, so moving these
 * values to and from RunLocalScriptActionEntity is left entirely to the inherited ActionTemplate
 * methods, with getEntityClass naming the entity type.
 */
package com.fenvetra.ee.controller.importexport.model.actions;

import com.fenvetra.ee.controller.entity.RunLocalScriptActionEntity;

public class RunLocalScriptActionTemplate extends ActionTemplate<RunLocalScriptActionEntity> {

    private String scriptPath;
    /**
     * An int, so a template that never sets it carries 0 rather than an absent value.
     */
    private int timeoutMinutes;
    private String logPaths;
    private String scriptOutputs;
    /**
     * A primitive boolean, so both this and adjudicate read false when never set.
     */
    private boolean collectScriptOutputs;
    private boolean adjudicate;
    private String adjudicatorEmail;

    public String getScriptPath() {
        return scriptPath;
    }

    public void setScriptPath(String scriptPath) {
        this.scriptPath = scriptPath;
    }

    public int getTimeoutMinutes() {
        return timeoutMinutes;
    }

    public void setTimeoutMinutes(int timeoutMinutes) {
        this.timeoutMinutes = timeoutMinutes;
    }

    public String getLogPaths() {
        return logPaths;
    }

    public void setLogPaths(String logPaths) {
        this.logPaths = logPaths;
    }

    public String getScriptOutputs() {
        return scriptOutputs;
    }

    public void setScriptOutputs(String scriptOutputs) {
        this.scriptOutputs = scriptOutputs;
    }

    public boolean isCollectScriptOutputs() {
        return collectScriptOutputs;
    }

    public void setCollectScriptOutputs(boolean collectScriptOutputs) {
        this.collectScriptOutputs = collectScriptOutputs;
    }

    public boolean isAdjudicate() {
        return adjudicate;
    }

    public void setAdjudicate(boolean adjudicate) {
        this.adjudicate = adjudicate;
    }

    public String getAdjudicatorEmail() {
        return adjudicatorEmail;
    }

    public void setAdjudicatorEmail(String adjudicatorEmail) {
        this.adjudicatorEmail = adjudicatorEmail;
    }

    /**
     * Returns a raw Class, unlike the Jira and workflow templates, which declare
     * Class<JiraActionEntity> and Class<WorkflowActionEntity>.
     */
    @Override
    protected Class getEntityClass() {
        return RunLocalScriptActionEntity.class;
    }
}
