/*
 * Holds one licensed module's settings and validates them, then answers expiry, licensed and
 * edition questions from those fields. There are three ways to get an instance: the checking
 * constructor, the nested Builder (which sends its values through that constructor), and the
 * unchecked no-arg constructor or copy constructor followed by setters. An unset maximum licence
 * count falls back to numberOfLicenses. The getters, equality and hashing all apply that same
 * fallback.
 */
package com.appdynamics.platform.services.license.dto;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.Preconditions;

import java.util.Objects;

@UiCodeGen
public class LicenseModule {

    /**
     * A free-form string, not a LicenseModuleType, so the constructor only checks it for null and
     * never checks that it names a known module.
     */
    private String type;
    private LicenseEdition edition;
    private LicenseModel licenseModel;
    private int numberOfLicenses;
    /**
     * Null means no separate cap; getMaxNumberOfLicenses then reports numberOfLicenses instead.
     */
    private Integer maxNumberOfLicenses;
    /**
     * Null means the module never expires; isExpired returns false for it whatever time is passed.
     */
    private Long expirationDate;
    private Integer dataRetentionPeriod;

    /**
     * Runs no checks: type, edition and licenseModel stay null and numberOfLicenses is 0 until the
     * setters fill them, and the setters check nothing either.
     */
    public LicenseModule() {
    }

    /**
     * Guava's checkNotNull throws NullPointerException for a null type, edition or model.
     * checkArgument throws IllegalArgumentException for a negative count, cap or expiry.
     * dataRetentionPeriod is stored as given, null or negative included.
     */
    public LicenseModule(String type, LicenseEdition edition, LicenseModel licenseModel,
                         int numberOfLicenses, Integer maxNumberOfLicenses, Long expirationDate, Integer dataRetentionPeriod) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(edition);
        Preconditions.checkNotNull(licenseModel);
        Preconditions.checkArgument(numberOfLicenses >= 0, "numberOfLicenses must be >= 0");
        Preconditions.checkArgument((maxNumberOfLicenses == null || maxNumberOfLicenses >= 0), "maxNumberOfLicenses must be >= 0 if set");
        Preconditions.checkArgument((expirationDate == null || expirationDate >= 0), "expirationDate must be >= 0 if set");
        this.type = type;
        this.edition = edition;
        this.licenseModel = licenseModel;
        this.numberOfLicenses = numberOfLicenses;
        this.maxNumberOfLicenses = maxNumberOfLicenses;
        this.expirationDate = expirationDate;
        this.dataRetentionPeriod = dataRetentionPeriod;
    }

    /**
     * Copies field by field without re-running the constructor checks, so an invalid source gives
     * an equally invalid copy; maxNumberOfLicenses is read raw, keeping null as null rather than
     * the fallback value.
     */
    public LicenseModule(LicenseModule licenseModule) {
        this.type = licenseModule.type;
        this.edition = licenseModule.edition;
        this.licenseModel = licenseModule.licenseModel;
        this.numberOfLicenses = licenseModule.numberOfLicenses;
        this.maxNumberOfLicenses = licenseModule.maxNumberOfLicenses;
        this.expirationDate = licenseModule.expirationDate;
        this.dataRetentionPeriod = licenseModule.dataRetentionPeriod;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public LicenseEdition getEdition() {
        return edition;
    }

    public void setEdition(LicenseEdition edition) {
        this.edition = edition;
    }

    public LicenseModel getLicenseModel() {
        return licenseModel;
    }

    public void setLicenseModel(LicenseModel licenseModel) {
        this.licenseModel = licenseModel;
    }

    public int getNumberOfLicenses() {
        return numberOfLicenses;
    }

    public void setNumberOfLicenses(int numberOfLicenses) {
        this.numberOfLicenses = numberOfLicenses;
    }

    public Integer getMaxNumberOfLicenses() {
        // Example: numberOfLicenses 5 with the cap unset returns 5; with the cap set to 8 it
        // returns 8.
        return maxNumberOfLicenses == null ? numberOfLicenses : maxNumberOfLicenses;
    }

    public void setMaxNumberOfLicenses(Integer maxNumberOfLicenses) {
        this.maxNumberOfLicenses = maxNumberOfLicenses;
    }

    public Long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public Integer getDataRetentionPeriod() {
        return dataRetentionPeriod;
    }

    public void setDataRetentionPeriod(Integer dataRetentionPeriod) {
        this.dataRetentionPeriod = dataRetentionPeriod;
    }

    @JsonIgnore
    public boolean isExpired(long currentTime) {
        // Strictly later only: with expirationDate 1000, currentTime 1000 is not expired and 1001
        // is; both values must use the same time unit.
        return expirationDate != null && currentTime > expirationDate;
    }

    @JsonIgnore
    public boolean isLicensed() {
        // True for any count of 1 or more; 0, including the no-arg default, counts as unlicensed.
        return numberOfLicenses > 0;
    }

    @JsonIgnore
    public boolean isProLicense(){
        // edition must be set, because calling equals on a null edition throws
        // NullPointerException.
        return this.edition.equals(LicenseEdition.PRO);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LicenseModule that = (LicenseModule) o;
        // The maximum is compared through its getter, so an unset cap equals an explicit cap of
        // the same size: a module with 5 licences and a null cap equals one with 5 licences and a
        // cap of 5.
        return numberOfLicenses == that.numberOfLicenses &&
                Objects.equals(type, that.type) &&
                edition == that.edition &&
                licenseModel == that.licenseModel &&
                Objects.equals(getMaxNumberOfLicenses(), that.getMaxNumberOfLicenses()) &&
                Objects.equals(expirationDate, that.expirationDate) &&
                Objects.equals(dataRetentionPeriod, that.dataRetentionPeriod);
    }

    @Override
    public int hashCode() {
        // Hashes the effective maximum from the getter, as equals compares it, so objects that are
        // equal always hash alike.
        return Objects.hash(
                type, edition, licenseModel, numberOfLicenses, getMaxNumberOfLicenses(), expirationDate, dataRetentionPeriod);
    }


    /**
     * Each setter stores its value and returns the builder for chaining; anything left unset stays
     * null (numberOfLicenses 0), and build then fails the constructor's null checks for type,
     * edition or model.
     */
    public static class Builder {

        private String type;
        private LicenseEdition edition;
        private LicenseModel model;
        private int numberOfLicenses;
        private Integer maxNumberOfLicenses;
        private Integer dataRetentionPeriod;

        // Stored but not passed on by build().
        private Integer multiplier;

        private Long expirationDate;

        public Builder() {
        }

        public Builder licenseModuleType(String licenseModuleType) {
            this.type = licenseModuleType;
            return this;
        }

        public Builder edition(LicenseEdition edition) {
            this.edition = edition;
            return this;
        }

        public Builder model(LicenseModel model) {
            this.model = model;
            return this;
        }

        public Builder numberOfLicenses(int numberOfLicenses) {
            this.numberOfLicenses = numberOfLicenses;
            return this;
        }

        /**
         * Takes a primitive int, so once it is called the builder can no longer hand a null cap to
         * build.
         */
        public Builder maxNumberOfLicenses(int maxNumberOfLicenses) {
            this.maxNumberOfLicenses = maxNumberOfLicenses;
            return this;
        }

        public Builder dataRetentionPeriod(Integer dataRetentionPeriod) {
            this.dataRetentionPeriod = dataRetentionPeriod;
            return this;
        }

        public Builder multiplier(Integer multiplier) {
            this.multiplier = multiplier;
            return this;
        }

        public Builder expirationDate(Long expirationDate) {
            this.expirationDate = expirationDate;
            return this;
        }

        public LicenseModule build() {
            // The builder's model field becomes the licenseModel constructor argument, and all
            // validation happens here rather than in the setters.
            return new LicenseModule(
                    type, edition, model, numberOfLicenses, maxNumberOfLicenses, expirationDate, dataRetentionPeriod);
        }
    }
}
