/*
 * Serializable pair of a process name and its argument strings, used as the element type of
 * DeployerEnvironment's javaEnvironments.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class DeployerJavaEnvironment implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Array kept by reference; null and empty arrays are both stored as given.
     */
    private String[] processArgs;
    private String processName;

    public String[] getProcessArgs()
    {
        return processArgs;
    }

    public void setProcessArgs(String[] processArgs)
    {
        this.processArgs = processArgs;
    }

    public String getProcessName()
    {
        return processName;
    }

    public void setProcessName(String processName)
    {
        this.processName = processName;
    }
}
