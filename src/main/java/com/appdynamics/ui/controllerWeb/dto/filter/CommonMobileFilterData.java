/*
 * A container for eight mobile filter criteria, each held as a TreeListParameter: app names, app
 * version, carriers, connection types, device names, OS versions, countries and IPs. It adds these
 * to whatever BaseFilterData already carries. There is no constructor and no logic, so each field
 * stays null until its setter runs. Code reading the filter must treat a null field as "criterion
 * not supplied".
 */
package com.appdynamics.ui.controllerWeb.dto.filter;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class CommonMobileFilterData extends BaseFilterData {

    /**
     * Each field holds selected string values plus tree-shaped options, as defined by
     * TreeListParameter.
     */
    private TreeListParameter mobileAppNames;
    private TreeListParameter mobileAppVersion;
    private TreeListParameter carriers;
    private TreeListParameter connectionTypes;
    private TreeListParameter deviceNames;
    private TreeListParameter osVersions;
    private TreeListParameter geoCountries;
    private TreeListParameter ips;

    public TreeListParameter getMobileAppNames() {
        return mobileAppNames;
    }

    public void setMobileAppNames(TreeListParameter mobileAppNames) {
        this.mobileAppNames = mobileAppNames;
    }

    public TreeListParameter getMobileAppVersion() {
        return mobileAppVersion;
    }

    public void setMobileAppVersion(TreeListParameter mobileAppVersion) {
        this.mobileAppVersion = mobileAppVersion;
    }

    public TreeListParameter getCarriers() {
        return carriers;
    }

    public void setCarriers(TreeListParameter carriers) {
        this.carriers = carriers;
    }

    public TreeListParameter getConnectionTypes() {
        return connectionTypes;
    }

    public void setConnectionTypes(TreeListParameter connectionTypes) {
        this.connectionTypes = connectionTypes;
    }

    public TreeListParameter getDeviceNames() {
        return deviceNames;
    }

    public void setDeviceNames(TreeListParameter deviceNames) {
        this.deviceNames = deviceNames;
    }

    public TreeListParameter getOsVersions() {
        return osVersions;
    }

    public void setOsVersions(TreeListParameter osVersions) {
        this.osVersions = osVersions;
    }

    public TreeListParameter getGeoCountries() {
        return geoCountries;
    }

    public void setGeoCountries(TreeListParameter geoCountries) {
        this.geoCountries = geoCountries;
    }

    public TreeListParameter getIps() {
        return ips;
    }

    public void setIps(TreeListParameter ips) {
        this.ips = ips;
    }
}
