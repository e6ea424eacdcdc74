package com.appdynamics.platform.services.license.dto;

/**
 * An agent asking to report with an access key, for an application, from a host.
 */
public class AgentAuthRequestDto {
    private String accessKey;
    private String applicationName;
    private String uniqueHostId;

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getUniqueHostId() {
        return uniqueHostId;
    }

    public void setUniqueHostId(String uniqueHostId) {
        this.uniqueHostId = uniqueHostId;
    }
}
