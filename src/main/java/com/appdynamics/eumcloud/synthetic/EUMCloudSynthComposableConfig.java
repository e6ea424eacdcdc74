/*
 * Groups three synthetic-measurement settings into one mutable holder: request headers, device
 * emulation and resource error detection. Each setting has a getter, a void setter and a chainable
 * with method that writes the same field and returns this instance, so new
 * EUMCloudSynthComposableConfig().withRequestHeader(h).withDeviceEmulationProfile(p) builds one
 * object in place.
 */
package com.appdynamics.eumcloud.synthetic;

import com.appdynamics.ui.codegen.annotations.AS3EumCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@AS3EumCodeGen(exclude = true)
public class EUMCloudSynthComposableConfig {
    /**
     * All three fields stay null until set; nothing here supplies defaults.
     */
    private EUMCloudSynthResourceErrorDetection resourceErrorDetection;
    private EUMCloudSynthDeviceEmulationProfile deviceEmulationProfile;
    private EUMCloudSynthRequestHeaderConfig requestHeader;

    public EUMCloudSynthRequestHeaderConfig getRequestHeader() {
        return requestHeader;
    }

    public void setRequestHeader(EUMCloudSynthRequestHeaderConfig requestHeader) {
        this.requestHeader = requestHeader;
    }

    /**
     * Returns the same instance, not a copy, so chaining on a config shared by several holders
     * changes it for all of them.
     */
    public EUMCloudSynthComposableConfig withRequestHeader(EUMCloudSynthRequestHeaderConfig requestHeader) {
        this.requestHeader = requestHeader;
        return this;
    }

    public EUMCloudSynthDeviceEmulationProfile getDeviceEmulationProfile() {
        return deviceEmulationProfile;
    }

    public void setDeviceEmulationProfile(EUMCloudSynthDeviceEmulationProfile deviceEmulationProfile) {
        this.deviceEmulationProfile = deviceEmulationProfile;
    }

    public EUMCloudSynthComposableConfig withDeviceEmulationProfile(EUMCloudSynthDeviceEmulationProfile deviceEmulationProfile) {
        this.deviceEmulationProfile = deviceEmulationProfile;
        return this;
    }

    public EUMCloudSynthResourceErrorDetection getResourceErrorDetection() {
        return resourceErrorDetection;
    }

    public EUMCloudSynthComposableConfig withResourceErrorDetection(EUMCloudSynthResourceErrorDetection resourceErrorDetection) {
        this.resourceErrorDetection = resourceErrorDetection;
        return this;
    }

    public void setResourceErrorDetection(EUMCloudSynthResourceErrorDetection resourceErrorDetection) {
        this.resourceErrorDetection = resourceErrorDetection;
    }

    @Override
    public String toString() {
        return "EUMCloudSynthComposableConfig{" +
                "requestHeader=" + requestHeader +
                '}';
    }
}
