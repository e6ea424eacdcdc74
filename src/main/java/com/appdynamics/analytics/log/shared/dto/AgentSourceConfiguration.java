/*
 * Serializable bundle of the log source configurations for an agent, together with a configuration
 * hash, two switches that turn sources off, sync interval settings and a health error threshold.
 * Every field is a plain property with a getter and setter; nothing here checks values or
 * relations between them.
 */
package com.appdynamics.analytics.log.shared.dto;

import java.io.Serializable;
import java.util.List;

public class AgentSourceConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null until set; callers must not assume an empty list.
     */
    private List<LogSourceConfigurationDTO> logSourceConfigurationDTOs;
    /**
     * A plain long with no check; ConfigurationConstants defines -1 as the configuration hash
     * value that means no change.
     */
    private long lscConfigHash;
    /**
     * Both switches are primitive booleans and default to false.
     */
    private boolean disableAllSources;
    private boolean disableAllLocalSources;
    /**
     * Minimum, maximum and current intervals are set separately, and nothing keeps the current
     * value between the other two.
     */
    private long configSyncIntervalMinMillis;
    private long configSyncIntervalMaxMillis;
    private long configSyncIntervalMillis;
    /**
     * A double with no range check; it defaults to 0.0.
     */
    private double healthErrorThreshold;

    public List<LogSourceConfigurationDTO> getLogSourceConfigurationDTOs() {
        return logSourceConfigurationDTOs;
    }

    public void setLogSourceConfigurationDTOs(List<LogSourceConfigurationDTO> logSourceConfigurationDTOs) {
        this.logSourceConfigurationDTOs = logSourceConfigurationDTOs;
    }

    public long getLscConfigHash() {
        return lscConfigHash;
    }

    public void setLscConfigHash(long lscConfigHash) {
        this.lscConfigHash = lscConfigHash;
    }

    public boolean isDisableAllSources() {
        return disableAllSources;
    }

    public void setDisableAllSources(boolean disableAllSources) {
        this.disableAllSources = disableAllSources;
    }

    public boolean isDisableAllLocalSources() {
        return disableAllLocalSources;
    }

    public void setDisableAllLocalSources(boolean disableAllLocalSources) {
        this.disableAllLocalSources = disableAllLocalSources;
    }

    public long getConfigSyncIntervalMinMillis() {
        return configSyncIntervalMinMillis;
    }

    public void setConfigSyncIntervalMinMillis(long configSyncIntervalMinMillis) {
        this.configSyncIntervalMinMillis = configSyncIntervalMinMillis;
    }

    public long getConfigSyncIntervalMaxMillis() {
        return configSyncIntervalMaxMillis;
    }

    public void setConfigSyncIntervalMaxMillis(long configSyncIntervalMaxMillis) {
        this.configSyncIntervalMaxMillis = configSyncIntervalMaxMillis;
    }

    public long getConfigSyncIntervalMillis() {
        return configSyncIntervalMillis;
    }

    public void setConfigSyncIntervalMillis(long configSyncIntervalMillis) {
        this.configSyncIntervalMillis = configSyncIntervalMillis;
    }

    public double getHealthErrorThreshold() {
        return healthErrorThreshold;
    }

    public void setHealthErrorThreshold(double healthErrorThreshold) {
        this.healthErrorThreshold = healthErrorThreshold;
    }
}
