package com.appdynamics.analytics.log.shared.dto;

import java.io.Serializable;
import java.util.List;

public class AgentSourceConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<LogSourceConfigurationDTO> logSourceConfigurationDTOs;
    private long lscConfigHash;
    private boolean disableAllSources;
    private boolean disableAllLocalSources;
    private long configSyncIntervalMinMillis;
    private long configSyncIntervalMaxMillis;
    private long configSyncIntervalMillis;
    private double healthErrorThreshold;

    public void setLogSourceConfigurationDTOs(List<LogSourceConfigurationDTO> logSourceConfigurationDTOs) {
        this.logSourceConfigurationDTOs = logSourceConfigurationDTOs;
    }

    public void setLscConfigHash(long lscConfigHash) {
        this.lscConfigHash = lscConfigHash;
    }

    public void setDisableAllSources(boolean disableAllSources) {
        this.disableAllSources = disableAllSources;
    }

    public void setDisableAllLocalSources(boolean disableAllLocalSources) {
        this.disableAllLocalSources = disableAllLocalSources;
    }

    public void setConfigSyncIntervalMinMillis(long configSyncIntervalMinMillis) {
        this.configSyncIntervalMinMillis = configSyncIntervalMinMillis;
    }

    public void setConfigSyncIntervalMaxMillis(long configSyncIntervalMaxMillis) {
        this.configSyncIntervalMaxMillis = configSyncIntervalMaxMillis;
    }

    public void setConfigSyncIntervalMillis(long configSyncIntervalMillis) {
        this.configSyncIntervalMillis = configSyncIntervalMillis;
    }

    public void setHealthErrorThreshold(double healthErrorThreshold) {
        this.healthErrorThreshold = healthErrorThreshold;
    }
}
