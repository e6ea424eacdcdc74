/*
 * Pairs an ApplicationComponentNode with the host name and install directory it was seen under, as
 * a serializable bean with no logic.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;

public class UnregisteredComponentNode implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * All three fields start null and change only through their setters; nothing requires one to
     * be set before another.
     */
    private ApplicationComponentNode componentNode;
    private String hostName;
    private String installDir;

    public ApplicationComponentNode getComponentNode()
    {
        return componentNode;
    }

    public void setComponentNode(ApplicationComponentNode componentNode)
    {
        this.componentNode = componentNode;
    }

    public String getHostName()
    {
        return hostName;
    }

    public void setHostName(String hostName)
    {
        this.hostName = hostName;
    }

    public String getInstallDir()
    {
        return installDir;
    }

    public void setInstallDir(String installDir)
    {
        this.installDir = installDir;
    }
}
