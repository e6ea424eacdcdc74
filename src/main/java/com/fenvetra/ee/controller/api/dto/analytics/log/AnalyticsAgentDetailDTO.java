/*
 * Builds a flat view of one agent from an AAppDynamicsAgent. getFromAppdynamicsAgent copies the
 * id, enabled state, runtime, install data and version numbers directly from the agent. It looks
 * up the name, host and last-connection time by exact property name in the agent's latest
 * name/value properties. A single pass over those same properties then collects every property
 * whose name starts with the tag prefix into agentTags and picks out the two health values. The
 * two private helpers do the named lookups and read no instance state.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fenvetra.ee.controller.api.dto.AAppDynamicsAgent;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

import java.util.HashMap;
import java.util.Map;

/**
 * Unknown JSON properties are skipped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsAgentDetailDTO {

    private Long id;
    private boolean enabled;
    private String name;
    private String hostName;
    private String agentRuntime;
    private String installDir;
    private long installTimestamp;
    private long lastStartTimestamp;
    private long lastConnectionTimestamp;
    private int majorVersion;
    private int minorVersion;
    private int pointRelease;
    private int agentPointRelease;
    private Map<String, String> agentTags;
    private String bizTxnsHealthy;
    private String logsHealthy;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getAgentRuntime() {
        return agentRuntime;
    }

    public void setAgentRuntime(String agentRuntime) {
        this.agentRuntime = agentRuntime;
    }

    public String getInstallDir() {
        return installDir;
    }

    public void setInstallDir(String installDir) {
        this.installDir = installDir;
    }

    public long getInstallTimestamp() {
        return installTimestamp;
    }

    public void setInstallTimestamp(long installTimestamp) {
        this.installTimestamp = installTimestamp;
    }

    public long getLastStartTimestamp() {
        return lastStartTimestamp;
    }

    public void setLastStartTimestamp(long lastStartTimestamp) {
        this.lastStartTimestamp = lastStartTimestamp;
    }

    public long getLastConnectionTimestamp() {
        return lastConnectionTimestamp;
    }

    public void setLastConnectionTimestamp(long lastConnectionTimestamp) {
        this.lastConnectionTimestamp = lastConnectionTimestamp;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public void setMajorVersion(int majorVersion) {
        this.majorVersion = majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public void setMinorVersion(int minorVersion) {
        this.minorVersion = minorVersion;
    }

    public int getPointRelease() {
        return pointRelease;
    }

    public void setPointRelease(int pointRelease) {
        this.pointRelease = pointRelease;
    }

    public int getAgentPointRelease() {
        return agentPointRelease;
    }

    public void setAgentPointRelease(int agentPointRelease) {
        this.agentPointRelease = agentPointRelease;
    }

    public Map<String, String> getAgentTags() {
        return agentTags;
    }

    public void setAgentTags(Map<String, String> agentTags) {
        this.agentTags = agentTags;
    }

    public String getBizTxnsHealthy() {
        return bizTxnsHealthy;
    }

    public void setBizTxnsHealthy(String bizTxnsHealthy) {
        this.bizTxnsHealthy = bizTxnsHealthy;
    }

    public String getLogsHealthy() {
        return logsHealthy;
    }

    public void setLogsHealthy(String logsHealthy) {
        this.logsHealthy = logsHealthy;
    }

    public static AnalyticsAgentDetailDTO getFromAppdynamicsAgent(AAppDynamicsAgent agent) {

        AnalyticsAgentDetailDTO dto = new AnalyticsAgentDetailDTO();

        dto.setId(agent.getId());
        // The agent keeps a disable flag, so enabled is its negation.
        dto.setEnabled(!agent.isDisable());
        // May be null; the lookup helpers return null for a null array, and the tag loop below
        // checks for null before iterating.
        NameValuePair[] agentProperties = agent.getLatestAgentProperties();

        String agentName = dto.getValueFromNameValuePairs("analytics-agent-name", agentProperties);
        dto.setName(agentName);

        String hostName = dto.getValueFromNameValuePairs("analytics-agent-host-name", agentProperties);
        dto.setHostName(hostName);

        // Left at the default 0 when the property is absent; a value that does not parse as a
        // long, such as "abc", also yields 0.
        String lastConnectionTimestampString = dto.getValueFromNameValuePairs("analytics-agent-connection-timestamp", agentProperties);
        if (lastConnectionTimestampString != null) {
            try {
                dto.setLastConnectionTimestamp(Long.valueOf(lastConnectionTimestampString));
            } catch (NumberFormatException e) {
                dto.setLastConnectionTimestamp(0);
            }
        }

        dto.setAgentRuntime(agent.getLatestAgentRuntime());
        dto.setInstallDir(agent.getInstallDir());
        // Both dates are converted to epoch milliseconds, so the agent's install time and
        // last-start time must be non-null here.
        dto.setInstallTimestamp(agent.getInstallTime().getTime());
        dto.setLastStartTimestamp(agent.getLastStartTime().getTime());

        dto.setMajorVersion(agent.getMajorRelease());
        dto.setMinorVersion(agent.getMinorRelease());
        dto.setPointRelease(agent.getPointRelease());
        dto.setAgentPointRelease(agent.getAgentPointRelease());

        Map<String, String> agentTags = new HashMap<String, String>();
        String prefix = "analytics-agent-tag-";
        // The prefix is 20 characters long.
        int prefixSize = prefix.length();

        if (agentProperties != null && agentProperties.length > 0) {
            for (NameValuePair nameValuePair : agentProperties) {
                String name = nameValuePair.getName();
                String value = nameValuePair.getValue();
                // A pair without a name can match neither the prefix nor the health names, so it
                // is skipped.
                if (name == null) {
                    continue;
                }
                // The prefix check ignores case and needs at least one character after the prefix.
                // So "Analytics-Agent-Tag-env" becomes key "env", while a name equal to the bare
                // prefix is skipped. Names that differ only in the case of the prefix map to the
                // same key, and the later pair overwrites the earlier one.
                if (name.length() > prefixSize && name.substring(0, prefixSize).equalsIgnoreCase(prefix)) {
                    String propertyName = name.substring(prefixSize);
                    agentTags.put(propertyName, value);
                }
                // Unlike the tag prefix, these two names must match exactly, case included. If a
                // name repeats, the last pair wins here, whereas getValueFromNameValuePairs
                // returns the first match.
                if (name.equals("analytics-agent-biz-txns-healthy")) {
                    dto.setBizTxnsHealthy(value);
                }
                if (name.equals("analytics-agent-logs-healthy")) {
                    dto.setLogsHealthy(value);
                }
            }
        }
        // Always non-null; it is empty when there are no properties or no tag names.
        dto.setAgentTags(agentTags);
        return dto;
    }

    /**
     * Returns the value of the first pair named propName, or null when there is no such pair or
     * that pair's value is null.
     */
    private String getValueFromNameValuePairs(String propName, NameValuePair[] nameValueProps) {
        NameValuePair nvp = getNameValuePairByName(propName, nameValueProps);
        if (nvp != null) {
            return nvp.getValue();
        }
        return null;
    }

    private NameValuePair getNameValuePairByName(String propName, NameValuePair[] nameValueProps) {

        // A null name or a null array yields no match rather than an exception.
        if (propName == null || nameValueProps == null) {
            return null;
        }

        // Linear scan with case-sensitive equals; the first match is returned, so later duplicates
        // are never seen.
        for (NameValuePair nameValuePair : nameValueProps) {
            if (nameValuePair.getName() != null && propName != null && nameValuePair.getName().equals(propName)) {
                return nameValuePair;
            }
        }
        return null;
    }
}
