/*
 * A mutable holder of what LicenseFileReader parses from the licence file: contact and company
 * strings, a DB agent unit count, EUM account and key strings, an account edition, an expiry date
 * and one license module per module type. Plain getters and setters carry the scalar fields.
 * Modules sit in an EnumMap keyed by type, filled by putLicenseModule and read back as an
 * Optional. Nothing is validated here, so every field but the unit count may be null.
 */
package com.appdynamics.licensing.file;

import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.LicenseModuleType;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.AccountEdition;

import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

/**
 * The properties read from a licence file.
 */
public class LicenseInfo {

    private String email;
    private String firstName;
    private String lastName;
    private String companyName;
    /**
     * Defaults to 0; the reader also sets 0 when the file has no db-agent-units entry.
     */
    private int numOfDBAgentLicenses;
    private String eumAccountName;
    private String eumCloudLicenseKey;
    private String eumEventServiceKey;
    /**
     * Stays null when the file has no edition entry.
     */
    private AccountEdition edition;
    /**
     * Null when the file gives no expiration date; the reader sets the same millisecond value on
     * each module it builds.
     */
    private Date expirationDate;
    /**
     * An EnumMap rejects a null key with NullPointerException and keeps the enum's order; a second
     * put for the same type replaces the first.
     */
    private final Map<LicenseModuleType, AccountLicenseModule> licenseModules = new EnumMap<>(LicenseModuleType.class);

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public int getNumOfDBAgentLicenses() {
        return numOfDBAgentLicenses;
    }

    public void setNumOfDBAgentLicenses(int numOfDBAgentLicenses) {
        this.numOfDBAgentLicenses = numOfDBAgentLicenses;
    }

    public String getEumAccountName() {
        return eumAccountName;
    }

    public void setEumAccountName(String eumAccountName) {
        this.eumAccountName = eumAccountName;
    }

    public String getEumCloudLicenseKey() {
        return eumCloudLicenseKey;
    }

    public void setEumCloudLicenseKey(String eumCloudLicenseKey) {
        this.eumCloudLicenseKey = eumCloudLicenseKey;
    }

    public String getEumEventServiceKey() {
        return eumEventServiceKey;
    }

    public void setEumEventServiceKey(String eumEventServiceKey) {
        this.eumEventServiceKey = eumEventServiceKey;
    }

    public AccountEdition getEdition() {
        return edition;
    }

    public void setEdition(AccountEdition edition) {
        this.edition = edition;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    /**
     * The Date is stored as given, not copied, so a caller that changes it afterwards changes this
     * object's value too.
     */
    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * A type never put comes back absent instead of null.
     */
    public Optional<AccountLicenseModule> getLicenseModule(LicenseModuleType licenseModuleType) {
        return Optional.fromNullable(licenseModules.get(licenseModuleType));
    }

    /**
     * A null module is accepted by the map, and getLicenseModule then reports that type as absent.
     */
    public void putLicenseModule(LicenseModuleType licenseModuleType, AccountLicenseModule licenseModule) {
        licenseModules.put(licenseModuleType, licenseModule);
    }
}
