/*
 * Holds a mobile app's name, its platform and two string arrays of network request entries, one
 * for exclusion and one for inclusion. Only setters are declared, so values can be written through
 * these methods but not read back.
 */
package com.appdynamics.eumcloud.configuration.dto;

import java.io.Serializable;

public class EUMCloudMobileAppConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appName;
    private String platform;
    private String[] excludedNetworkRequests;
    private String[] includedNetworkRequests;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Keeps the caller's array reference rather than a copy, so later edits to that array change
     * this config.
     */
    public void setExcludedNetworkRequests(String[] excludedNetworkRequests) {
        this.excludedNetworkRequests = excludedNetworkRequests;
    }

    /**
     * Same as the excluded list: the reference is stored as given, and both lists start as null.
     */
    public void setIncludedNetworkRequests(String[] includedNetworkRequests) {
        this.includedNetworkRequests = includedNetworkRequests;
    }
}
