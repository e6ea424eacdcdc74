/*
 * Holds the settings common to every task type. Subclasses assign the protected taskType
 * themselves because no setter is offered here. Until they are set, the ints are 0, the booleans
 * false and the text fields null, while the argument list starts as an empty ArrayList.
 */
package com.fenvetra.ee.task;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Definition of a task read from its task XML; subclasses hold the settings of each task type.
 */
public abstract class TaskMetaData implements Serializable
{
    /**
     * A fixed serial version keeps serialized task definitions readable while the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Left null until a subclass constructor assigns it; for example, JavaTaskMetaData sets JAVA.
     */
    protected TaskType taskType;
    private String taskDir;
    private String name;
    private String displayName;
    private String description;
    private int executionTimeOutInSeconds;
    private boolean verifierEnabled;
    /**
     * Set independently of verifierEnabled; nothing in this class ties the two together.
     */
    private VerifierData verifierData;
    private boolean outputCaptureEnabled;
    private int outputCaptureTimePeriod;
    /**
     * Starts empty so the getter returns a list even before any set. The setter stores whatever it
     * is given, null included, and the getter returns the stored list itself, so changes made by
     * callers show up here.
     */
    private List<ArgumentMetaData> argsMetaData = new ArrayList<>();
    private String customTaskHandler;

    public TaskType getTaskType()
    {
        return taskType;
    }

    public String getTaskDir()
    {
        return taskDir;
    }

    public void setTaskDir(String taskDir)
    {
        this.taskDir = taskDir;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public int getExecutionTimeOutInSeconds()
    {
        return executionTimeOutInSeconds;
    }

    public void setExecutionTimeOutInSeconds(int executionTimeOutInSeconds)
    {
        this.executionTimeOutInSeconds = executionTimeOutInSeconds;
    }

    public boolean isVerifierEnabled()
    {
        return verifierEnabled;
    }

    public void setVerifierEnabled(boolean verifierEnabled)
    {
        this.verifierEnabled = verifierEnabled;
    }

    public VerifierData getVerifierData()
    {
        return verifierData;
    }

    public void setVerifierData(VerifierData verifierData)
    {
        this.verifierData = verifierData;
    }

    public boolean isOutputCaptureEnabled()
    {
        return outputCaptureEnabled;
    }

    public void setOutputCaptureEnabled(boolean outputCaptureEnabled)
    {
        this.outputCaptureEnabled = outputCaptureEnabled;
    }

    public int getOutputCaptureTimePeriod()
    {
        return outputCaptureTimePeriod;
    }

    public void setOutputCaptureTimePeriod(int outputCaptureTimePeriod)
    {
        this.outputCaptureTimePeriod = outputCaptureTimePeriod;
    }

    public List<ArgumentMetaData> getArgsMetaData()
    {
        return argsMetaData;
    }

    public void setArgsMetaData(List<ArgumentMetaData> argsMetaData)
    {
        this.argsMetaData = argsMetaData;
    }

    public String getCustomTaskHandler()
    {
        return customTaskHandler;
    }

    public void setCustomTaskHandler(String customTaskHandler)
    {
        this.customTaskHandler = customTaskHandler;
    }
}
