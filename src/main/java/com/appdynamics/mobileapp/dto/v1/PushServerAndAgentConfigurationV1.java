/*
 * Serializable, setter-only bundle of four strings: the eum beacon URL and its HTTPS form, the
 * push server URL and the eum app key.
 */
package com.appdynamics.mobileapp.dto.v1;

import java.io.Serializable;

public class PushServerAndAgentConfigurationV1 implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Values are stored as given with no URL format check, and unset ones stay null.
     */
    private String eumBeaconUrl;
    private String eumBeaconHttpsUrl;
    private String pushServerUrl;
    private String eumAppKey;

    public void setEumBeaconUrl(String eumBeaconUrl) {
        this.eumBeaconUrl = eumBeaconUrl;
    }

    public void setEumBeaconHttpsUrl(String eumBeaconHttpsUrl) {
        this.eumBeaconHttpsUrl = eumBeaconHttpsUrl;
    }

    public void setPushServerUrl(String pushServerUrl) {
        this.pushServerUrl = pushServerUrl;
    }

    public void setEumAppKey(String eumAppKey) {
        this.eumAppKey = eumAppKey;
    }
}
