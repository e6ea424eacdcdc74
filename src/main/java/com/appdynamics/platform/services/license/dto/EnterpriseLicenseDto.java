/*
 * Holds one enterprise license of a tenant account as a mutable bean, with plain getters and
 * setters over an id, the tenant account id, an edition, an expiration value and two maps: license
 * properties by key and license modules by module type name. Both maps start empty, so a new
 * instance returns empty maps rather than null until a setter replaces them.
 */
package com.appdynamics.platform.services.license.dto;

import java.util.HashMap;
import java.util.Map;

/**
 * The enterprise license of a tenant account: its edition, expiration, properties and the license
 * modules by module type name.
 */
public class EnterpriseLicenseDto {
    private String id;
    private String tenantAccountId;
    private LicenseEdition edition;
    /**
     * A primitive long, so an expiration that was never set reads as 0, not null.
     */
    private long expirationDate;
    /**
     * The getters return these map instances themselves, so a caller that changes a returned map
     * changes this license.
     */
    private Map<String, String> licenseProperties = new HashMap<>();
    private Map<String, LicenseModule> licenseModules = new HashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTenantAccountId() {
        return tenantAccountId;
    }

    public void setTenantAccountId(String tenantAccountId) {
        this.tenantAccountId = tenantAccountId;
    }

    public LicenseEdition getEdition() {
        return edition;
    }

    public void setEdition(LicenseEdition edition) {
        this.edition = edition;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Map<String, String> getLicenseProperties() {
        return licenseProperties;
    }

    public void setLicenseProperties(Map<String, String> licenseProperties) {
        this.licenseProperties = licenseProperties;
    }

    public Map<String, LicenseModule> getLicenseModules() {
        return licenseModules;
    }

    /**
     * Stores the map as given, so passing null makes getLicenseModules return null.
     */
    public void setLicenseModules(Map<String, LicenseModule> licenseModules) {
        this.licenseModules = licenseModules;
    }
}
