/*
 * Holds mobile application settings by adding crash alert, agent and ANR severity threshold
 * sections to the shared settings configuration, each reached through a plain getter and setter
 * pair.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.common.configuration.ANRSeverityThresholdsConfigData;
import com.appdynamics.ui.controllerWeb.dto.eum.common.configuration.SettingsConfigData;

@UiCodeGen
@TSCodeGen(exclude = true)
public class MobileSettingsConfigData extends SettingsConfigData {
    private CrashAlertsConfigData crashAlerts;
    private AgentConfigData agentConfigData;
    private ANRSeverityThresholdsConfigData anrSeverityThresholdsConfigData;

    /**
     * Only runs the parent's setup, so the three mobile sections start null until they are set.
     */
    public MobileSettingsConfigData() {
        super();
    }

    public CrashAlertsConfigData getCrashAlerts() {
        return crashAlerts;
    }

    public void setCrashAlerts(CrashAlertsConfigData crashAlerts) {
        this.crashAlerts = crashAlerts;
    }

    public AgentConfigData getAgentConfigData() {
        return agentConfigData;
    }

    public void setAgentConfigData(AgentConfigData agentConfigData) {
        this.agentConfigData = agentConfigData;
    }

    public ANRSeverityThresholdsConfigData getAnrSeverityThresholdsConfigData() {
        return anrSeverityThresholdsConfigData;
    }

    public void setAnrSeverityThresholdsConfigData(ANRSeverityThresholdsConfigData anrSeverityThresholdsConfigData) {
        this.anrSeverityThresholdsConfigData = anrSeverityThresholdsConfigData;
    }
}
