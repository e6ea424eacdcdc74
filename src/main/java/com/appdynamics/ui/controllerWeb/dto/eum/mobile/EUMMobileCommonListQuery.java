/*
 * Extends the common mobile query with eight optional string-array criteria: app names, versions,
 * countries, IPs, devices, OS versions, carriers and connection types. Each getter returns the
 * very array its setter stored, with no copy, so a caller that changes an array after setting it
 * also changes the query.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.mobile;

import com.appdynamics.ui.api.eum.mobile.EUMMobileCommonQuery;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EUMMobileCommonListQuery extends EUMMobileCommonQuery {
    /**
     * Every criterion starts as null, meaning not set; an empty array is a distinct value that
     * nothing here treats specially.
     */
    private String[] mobileAppNames = null;
    private String[] mobileAppVersion = null;
    private String[] geoCountries = null;
    /**
     * Has no explicit initializer, but as an instance field it is still null until setIps is
     * called, the same as the others.
     */
    private String[] ips;
    private String[] deviceNames = null;
    private String[] osVersions = null;
    private String[] carriers = null;
    private String[] connectionTypes = null;

    public String[] getMobileAppNames() {
        return mobileAppNames;
    }

    public void setMobileAppNames(String[] mobileAppNames) {
        this.mobileAppNames = mobileAppNames;
    }

    public String[] getMobileAppVersion() {
        return mobileAppVersion;
    }

    public void setMobileAppVersion(String[] mobileAppVersion) {
        this.mobileAppVersion = mobileAppVersion;
    }

    public String[] getGeoCountries() {
        return geoCountries;
    }

    public void setGeoCountries(String[] geoCountries) {
        this.geoCountries = geoCountries;
    }

    public String[] getIps() {
        return ips;
    }

    public void setIps(String[] ips) {
        this.ips = ips;
    }

    public String[] getDeviceNames() {
        return deviceNames;
    }

    public void setDeviceNames(String[] deviceNames) {
        this.deviceNames = deviceNames;
    }

    public String[] getOsVersions() {
        return osVersions;
    }

    public void setOsVersions(String[] osVersions) {
        this.osVersions = osVersions;
    }

    public String[] getCarriers() {
        return carriers;
    }

    public void setCarriers(String[] carriers) {
        this.carriers = carriers;
    }

    public String[] getConnectionTypes() {
        return connectionTypes;
    }

    public void setConnectionTypes(String[] connectionTypes) {
        this.connectionTypes = connectionTypes;
    }
}
