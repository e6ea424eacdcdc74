/*
 * Collects the seven values of an AccountLicenseModule through chained setters, each returning the
 * builder itself, and passes them to the module's constructor in create. licenseModule copies
 * every value from an existing module, so that later setters can change just some of them. Setters
 * called before it are overwritten, and setters called after it win. create reads the current
 * fields each time, so one builder can create several modules.
 */
package com.appdynamics.licensing.model;

import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.LicenseEdition;
import com.appdynamics.platform.services.license.dto.LicenseModel;

/**
 * Builds the licence module of an account.
 */
public class AccountLicenseModuleBuilder {

    private String type;
    private LicenseEdition edition;
    private LicenseModel licensingModel;
    /**
     * A primitive int: a builder that never sets it creates a module with 0 units, while the boxed
     * fields below stay null when unset.
     */
    private int numberOfLicenses;
    private Integer maxNumberOfLicenses;
    private Long expiryDate;
    private Integer dataRetentionPeriod;

    /**
     * Starts from a copy of all the values of the given module.
     */
    public AccountLicenseModuleBuilder licenseModule(AccountLicenseModule licenseModule) {
        this.type = licenseModule.getType();
        this.edition = licenseModule.getEdition();
        this.licensingModel = licenseModule.getLicenseModel();
        this.numberOfLicenses = licenseModule.getNumberOfLicenses();
        this.maxNumberOfLicenses = licenseModule.getMaxNumberOfLicenses();
        this.expiryDate = licenseModule.getExpirationDate();
        this.dataRetentionPeriod = licenseModule.getDataRetentionPeriod();
        return this;
    }

    public AccountLicenseModuleBuilder type(String type) {
        this.type = type;
        return this;
    }

    public AccountLicenseModuleBuilder edition(LicenseEdition edition) {
        this.edition = edition;
        return this;
    }

    public AccountLicenseModuleBuilder licensingModel(LicenseModel licensingModel) {
        this.licensingModel = licensingModel;
        return this;
    }

    public AccountLicenseModuleBuilder numberOfLicenses(int numberOfLicenses) {
        this.numberOfLicenses = numberOfLicenses;
        return this;
    }

    public AccountLicenseModuleBuilder maxNumberOfLicenses(Integer maxNumberOfLicenses) {
        this.maxNumberOfLicenses = maxNumberOfLicenses;
        return this;
    }

    public AccountLicenseModuleBuilder expiryDate(Long expiryDate) {
        this.expiryDate = expiryDate;
        return this;
    }

    public AccountLicenseModuleBuilder dataRetentionPeriod(Integer dataRetentionPeriod) {
        this.dataRetentionPeriod = dataRetentionPeriod;
        return this;
    }

    /**
     * Arguments follow the constructor's order, with expiryDate in the expiration date position
     * read back by licenseModule.
     */
    public AccountLicenseModule create() {
        return new AccountLicenseModule(type, edition, licensingModel, numberOfLicenses, maxNumberOfLicenses,
                expiryDate, dataRetentionPeriod);
    }
}
