/*
 * Data holder for one agent: version numbers, install details, two disable flags, and the runtime
 * environment, both as the latest snapshot and as a history. Each field has a plain getter and
 * setter with no checks, so the object holds exactly what callers set. Arrays and Dates are stored
 * and returned as the same references, without copying, so changing a returned array or Date
 * changes this object. Number and boolean fields start at 0 and false, and object fields start at
 * null, until set.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.AgentType;
import java.util.Date;

public class AAppDynamicsAgent extends APersistentObject
{
    /**
     * Kept at 1 for Java serialization; changing it makes instances serialized earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This field is separate from pointRelease; the two are set independently, and nothing here
     * keeps them equal.
     */
    private int agentPointRelease;
    /**
     * Each *History field is an array of RuntimeEnvironmentProperty entries, while the matching
     * latest* field holds only the current values. Nothing in this class keeps a history and its
     * snapshot in step.
     */
    private RuntimeEnvironmentProperty[] agentRuntimeHistory;
    /**
     * This is a free-form string, not built from majorRelease, minorRelease or pointRelease; the
     * string and the numbers can disagree.
     */
    private String agentVersion;
    private RuntimeEnvironmentProperty[] agentVersionsHistory;
    /**
     * disable and disableMonitoring are two independent flags; setting one does not change the
     * other.
     */
    private boolean disable;
    private boolean disableMonitoring;
    private RuntimeEnvironmentProperty[] environmentVariablesHistory;
    private String installDir;
    /**
     * Both dates are kept as the caller's Date instances, so later changes to those instances show
     * through here.
     */
    private Date installTime;
    private Date lastStartTime;
    private NameValuePair[] latestAgentProperties;
    private String latestAgentRuntime;
    private NameValuePair[] latestEnvironmentVariables;
    /**
     * Startup options are plain strings, while system properties, environment variables and agent
     * properties are name/value pairs.
     */
    private String[] latestVmStartupOptions;
    private NameValuePair[] latestVmSystemProperties;
    /**
     * The three release numbers are plain ints with no range or sign check.
     */
    private int majorRelease;
    private int minorRelease;
    private int pointRelease;
    /**
     * The type stays null until set, so a caller that switches on it must handle null first.
     */
    private AgentType type;
    private RuntimeEnvironmentProperty[] vmStartupOptionsHistory;
    private RuntimeEnvironmentProperty[] vmSystemPropertiesHistory;

    public int getAgentPointRelease()
    {
        return agentPointRelease;
    }

    public void setAgentPointRelease(int agentPointRelease)
    {
        this.agentPointRelease = agentPointRelease;
    }

    public RuntimeEnvironmentProperty[] getAgentRuntimeHistory()
    {
        return agentRuntimeHistory;
    }

    /**
     * The array is stored as given, so later writes to it by the caller change this agent's
     * history.
     */
    public void setAgentRuntimeHistory(RuntimeEnvironmentProperty[] agentRuntimeHistory)
    {
        this.agentRuntimeHistory = agentRuntimeHistory;
    }

    public String getAgentVersion()
    {
        return agentVersion;
    }

    public void setAgentVersion(String agentVersion)
    {
        this.agentVersion = agentVersion;
    }

    public RuntimeEnvironmentProperty[] getAgentVersionsHistory()
    {
        return agentVersionsHistory;
    }

    public void setAgentVersionsHistory(RuntimeEnvironmentProperty[] agentVersionsHistory)
    {
        this.agentVersionsHistory = agentVersionsHistory;
    }

    public boolean isDisable()
    {
        return disable;
    }

    /**
     * Only this flag is written; disableMonitoring keeps its own value.
     */
    public void setDisable(boolean disable)
    {
        this.disable = disable;
    }

    public boolean isDisableMonitoring()
    {
        return disableMonitoring;
    }

    public void setDisableMonitoring(boolean disableMonitoring)
    {
        this.disableMonitoring = disableMonitoring;
    }

    public RuntimeEnvironmentProperty[] getEnvironmentVariablesHistory()
    {
        return environmentVariablesHistory;
    }

    public void setEnvironmentVariablesHistory(RuntimeEnvironmentProperty[] environmentVariablesHistory)
    {
        this.environmentVariablesHistory = environmentVariablesHistory;
    }

    public String getInstallDir()
    {
        return installDir;
    }

    public void setInstallDir(String installDir)
    {
        this.installDir = installDir;
    }

    public Date getInstallTime()
    {
        return installTime;
    }

    public void setInstallTime(Date installTime)
    {
        // Keeps the caller's Date instance; it is not copied.
        this.installTime = installTime;
    }

    public Date getLastStartTime()
    {
        return lastStartTime;
    }

    public void setLastStartTime(Date lastStartTime)
    {
        this.lastStartTime = lastStartTime;
    }

    public NameValuePair[] getLatestAgentProperties()
    {
        return latestAgentProperties;
    }

    public void setLatestAgentProperties(NameValuePair[] latestAgentProperties)
    {
        // Stores the array reference as given, so the caller and this object share the same
        // elements.
        this.latestAgentProperties = latestAgentProperties;
    }

    public String getLatestAgentRuntime()
    {
        return latestAgentRuntime;
    }

    public void setLatestAgentRuntime(String latestAgentRuntime)
    {
        this.latestAgentRuntime = latestAgentRuntime;
    }

    public NameValuePair[] getLatestEnvironmentVariables()
    {
        return latestEnvironmentVariables;
    }

    public void setLatestEnvironmentVariables(NameValuePair[] latestEnvironmentVariables)
    {
        this.latestEnvironmentVariables = latestEnvironmentVariables;
    }

    public String[] getLatestVmStartupOptions()
    {
        return latestVmStartupOptions;
    }

    public void setLatestVmStartupOptions(String[] latestVmStartupOptions)
    {
        // A null array is accepted and returned unchanged by the getter.
        this.latestVmStartupOptions = latestVmStartupOptions;
    }

    public NameValuePair[] getLatestVmSystemProperties()
    {
        return latestVmSystemProperties;
    }

    public void setLatestVmSystemProperties(NameValuePair[] latestVmSystemProperties)
    {
        this.latestVmSystemProperties = latestVmSystemProperties;
    }

    public int getMajorRelease()
    {
        return majorRelease;
    }

    public void setMajorRelease(int majorRelease)
    {
        this.majorRelease = majorRelease;
    }

    public int getMinorRelease()
    {
        return minorRelease;
    }

    public void setMinorRelease(int minorRelease)
    {
        this.minorRelease = minorRelease;
    }

    public int getPointRelease()
    {
        return pointRelease;
    }

    public void setPointRelease(int pointRelease)
    {
        this.pointRelease = pointRelease;
    }

    public AgentType getType()
    {
        return type;
    }

    /**
     * Accepts any AgentType, including null; no check ties it to the version fields.
     */
    public void setType(AgentType type)
    {
        this.type = type;
    }

    public RuntimeEnvironmentProperty[] getVmStartupOptionsHistory()
    {
        return vmStartupOptionsHistory;
    }

    public void setVmStartupOptionsHistory(RuntimeEnvironmentProperty[] vmStartupOptionsHistory)
    {
        this.vmStartupOptionsHistory = vmStartupOptionsHistory;
    }

    public RuntimeEnvironmentProperty[] getVmSystemPropertiesHistory()
    {
        return vmSystemPropertiesHistory;
    }

    /**
     * The same reference is stored here, as with the other history setters, so the array is shared
     * with the caller.
     */
    public void setVmSystemPropertiesHistory(RuntimeEnvironmentProperty[] vmSystemPropertiesHistory)
    {
        this.vmSystemPropertiesHistory = vmSystemPropertiesHistory;
    }
}
