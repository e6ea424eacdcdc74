/*
 * Groups five crash breakdowns, by OS version, carrier, connection type, device name and country,
 * each as an array of NameValuePair. Each getter returns the stored array itself and each setter
 * stores the caller's array without copying, so edits made through either side show in both.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMCrashDistributionData {

    /**
     * Each breakdown stays null until its setter is called.
     */
    private NameValuePair[] osVersion;
    private NameValuePair[] carrier;
    private NameValuePair[] connectionType;
    private NameValuePair[] deviceName;
    private NameValuePair[] geoCountry;

    public NameValuePair[] getOsVersion() {
        return osVersion;
    }

    /**
     * The parameter name is plural but it sets the single osVersion field; setDeviceName works the
     * same way.
     */
    public void setOsVersion(NameValuePair[] osVersions) {
        this.osVersion = osVersions;
    }

    public NameValuePair[] getCarrier() {
        return carrier;
    }

    public void setCarrier(NameValuePair[] carrier) {
        this.carrier = carrier;
    }

    public NameValuePair[] getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(NameValuePair[] connectionType) {
        this.connectionType = connectionType;
    }

    public NameValuePair[] getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(NameValuePair[] deviceNames) {
        this.deviceName = deviceNames;
    }

    public NameValuePair[] getGeoCountry() {
        return geoCountry;
    }

    public void setGeoCountry(NameValuePair[] geoCountry) {
        this.geoCountry = geoCountry;
    }
}
