/*
 * Describes a runbook action that runs a local script. It holds the script path, a timeout in
 * minutes, log paths, whether to collect script outputs and the outputs themselves, plus
 * adjudication settings. deepCopy creates a fresh action and lets the base class copy the shared
 * fields into it for the given application. It then copies this class's own fields.
 */
package com.fenvetra.ee.controller.api.dto;

public class RunLocalScriptAction extends ARunBookAction
{
    private static final long serialVersionUID = 1L;

    private boolean adjudicate;
    private String adjudicatorEmail;
    private boolean collectScriptOutputs;
    private String[] logPaths;
    private String[] scriptOutputs;
    private String scriptPath;
    /**
     * Starts at 0 until set.
     */
    private int timeoutMinutes;

    /**
     * The base fields are copied by super.deepCopy; this action's own fields are copied by value.
     */
    @Override
    public Action deepCopy(Application application)
    {
        RunLocalScriptAction newItem = new RunLocalScriptAction();
        // The base copy runs on the fresh instance before this class's fields are set on it.
        super.deepCopy(newItem, application);
        copyFieldsTo(newItem);
        return newItem;
    }

    private void copyFieldsTo(RunLocalScriptAction target)
    {
        target.setAdjudicate(this.adjudicate);
        target.setAdjudicatorEmail(this.adjudicatorEmail);
        target.setCollectScriptOutputs(this.collectScriptOutputs);
        // logPaths and scriptOutputs are assigned by reference, so the copy and this action share
        // the same arrays, and an element changed in one shows in the other.
        target.setLogPaths(this.logPaths);
        target.setScriptOutputs(this.scriptOutputs);
        target.setScriptPath(this.scriptPath);
        // All seven of this class's fields are copied here. A field added later must be added to
        // this method, or copies will leave it at its default.
        target.setTimeoutMinutes(this.timeoutMinutes);
    }

    public boolean isAdjudicate()
    {
        return adjudicate;
    }

    public void setAdjudicate(boolean adjudicate)
    {
        this.adjudicate = adjudicate;
    }

    public String getAdjudicatorEmail()
    {
        return adjudicatorEmail;
    }

    public void setAdjudicatorEmail(String adjudicatorEmail)
    {
        this.adjudicatorEmail = adjudicatorEmail;
    }

    public boolean isCollectScriptOutputs()
    {
        return collectScriptOutputs;
    }

    public void setCollectScriptOutputs(boolean collectScriptOutputs)
    {
        this.collectScriptOutputs = collectScriptOutputs;
    }

    public String[] getLogPaths()
    {
        return logPaths;
    }

    public void setLogPaths(String[] logPaths)
    {
        this.logPaths = logPaths;
    }

    public String[] getScriptOutputs()
    {
        return scriptOutputs;
    }

    public void setScriptOutputs(String[] scriptOutputs)
    {
        this.scriptOutputs = scriptOutputs;
    }

    public String getScriptPath()
    {
        return scriptPath;
    }

    public void setScriptPath(String scriptPath)
    {
        this.scriptPath = scriptPath;
    }

    public int getTimeoutMinutes()
    {
        return timeoutMinutes;
    }

    public void setTimeoutMinutes(int timeoutMinutes)
    {
        this.timeoutMinutes = timeoutMinutes;
    }
}
