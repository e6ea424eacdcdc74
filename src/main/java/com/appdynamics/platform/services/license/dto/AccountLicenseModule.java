/*
 * Describes one licensed module of an account: type, edition, license model, license count,
 * optional ceiling, optional expiry and optional data retention. Only the seven-argument
 * constructor, and so the Builder that calls it, checks its inputs. The no-arg, copy and
 * LicenseModule constructors and the setters accept anything. equals and hashCode use
 * getMaxNumberOfLicenses rather than the raw field, so a missing ceiling and a ceiling equal to
 * the count are treated alike. The expiry test takes the current time from its caller.
 */
package com.appdynamics.platform.services.license.dto;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.base.Preconditions;

import java.util.Objects;

@UiCodeGen
public class AccountLicenseModule {
    private String type;
    private LicenseEdition edition;
    private LicenseModel licenseModel;
    /**
     * isLicensed treats any count above zero as licensed; the validating constructor rejects
     * negatives.
     */
    private int numberOfLicenses;
    /**
     * Null means no separate ceiling was given.
     */
    private Integer maxNumberOfLicenses;
    private Long expirationDate;
    private Integer dataRetentionPeriod;

    public AccountLicenseModule() {
    }

    public AccountLicenseModule(String type, LicenseEdition edition, LicenseModel licenseModel, int numberOfLicenses, Integer maxNumberOfLicenses, Long expirationDate, Integer dataRetentionPeriod) {
        // type, edition and licenseModel must be non-null, and dataRetentionPeriod is not checked
        // at all. Failures raise NullPointerException or IllegalArgumentException from Guava.
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(edition);
        Preconditions.checkNotNull(licenseModel);
        Preconditions.checkArgument(numberOfLicenses >= 0, "numberOfLicenses must be >= 0");
        Preconditions.checkArgument(maxNumberOfLicenses == null || maxNumberOfLicenses >= 0, "maxNumberOfLicenses must be >= 0 if set");
        // The bounds are inclusive, so 0 is accepted for both the ceiling and the expiration.
        Preconditions.checkArgument(expirationDate == null || expirationDate >= 0L, "expirationDate must be >= 0 if set");
        this.type = type;
        this.edition = edition;
        this.licenseModel = licenseModel;
        this.numberOfLicenses = numberOfLicenses;
        this.maxNumberOfLicenses = maxNumberOfLicenses;
        this.expirationDate = expirationDate;
        this.dataRetentionPeriod = dataRetentionPeriod;
    }

    /**
     * Field-by-field copy with no validation; every field is a primitive, an enum constant, a
     * String or an immutable wrapper, so the two objects share no mutable state.
     */
    public AccountLicenseModule(AccountLicenseModule accountLicenseModule) {
        this.type = accountLicenseModule.type;
        this.edition = accountLicenseModule.edition;
        this.licenseModel = accountLicenseModule.licenseModel;
        this.numberOfLicenses = accountLicenseModule.numberOfLicenses;
        this.maxNumberOfLicenses = accountLicenseModule.maxNumberOfLicenses;
        this.expirationDate = accountLicenseModule.expirationDate;
        this.dataRetentionPeriod = accountLicenseModule.dataRetentionPeriod;
    }

    /**
     * Copies through LicenseModule's getters without any validation, so whatever those return is
     * stored as is.
     */
    public AccountLicenseModule(LicenseModule licenseModule) {
        this.type = licenseModule.getType();
        this.edition = licenseModule.getEdition();
        this.licenseModel = licenseModule.getLicenseModel();
        this.numberOfLicenses = licenseModule.getNumberOfLicenses();
        this.maxNumberOfLicenses = licenseModule.getMaxNumberOfLicenses();
        this.expirationDate = licenseModule.getExpirationDate();
        this.dataRetentionPeriod = licenseModule.getDataRetentionPeriod();
    }



    public String getType() {
        return type;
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
        // Falls back to numberOfLicenses when no maximum is set.
        return this.maxNumberOfLicenses == null ? this.numberOfLicenses : this.maxNumberOfLicenses;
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
        // A null expiry never expires. currentTime is compared strictly, so a time equal to
        // expirationDate is not yet expired. The clock comes from the caller, unlike in
        // AccountLicenseDto.isExpired.
        return this.expirationDate != null && currentTime > this.expirationDate;
    }

    @JsonIgnore
    public boolean isLicensed() {
        return this.numberOfLicenses > 0;
    }

    @JsonIgnore
    public boolean isProLicense() {
        // Only PRO counts, so PRO_TRIAL and LITE return false. A null edition, possible after the
        // no-arg constructor or setEdition(null), throws NullPointerException.
        return this.edition.equals(LicenseEdition.PRO);
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            AccountLicenseModule that = (AccountLicenseModule)o;
            // With numberOfLicenses 5, a module whose ceiling is null equals an otherwise
            // identical one whose ceiling is 5, because both sides read 5 through the getter.
            return this.numberOfLicenses == that.numberOfLicenses && Objects.equals(this.type, that.type) && this.edition == that.edition && this.licenseModel == that.licenseModel && Objects.equals(this.getMaxNumberOfLicenses(), that.getMaxNumberOfLicenses()) && Objects.equals(this.expirationDate, that.expirationDate) && Objects.equals(this.dataRetentionPeriod, that.dataRetentionPeriod);
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Hashes the substituted ceiling too, so the two modules from the equals example also
        // share a hash code.
        return Objects.hash(new Object[]{this.type, this.edition, this.licenseModel, this.numberOfLicenses, this.getMaxNumberOfLicenses(), this.expirationDate, this.dataRetentionPeriod});
    }

    public String toString() {
        // Prints the raw ceiling field, so a missing ceiling shows as null here even though the
        // getter would return the count.
        return "AccountLicenseModule{type='" + this.type + "'" + ", edition=" + this.edition + ", licenseModel=" + this.licenseModel + ", numberOfLicenses=" + this.numberOfLicenses + ", maxNumberOfLicenses=" + this.maxNumberOfLicenses + ", expirationDate=" + this.expirationDate + ", dataRetentionPeriod=" + this.dataRetentionPeriod + '}';
    }

    /**
     * Gathers values and passes them to the validating constructor in build. If type, edition or
     * model is left unset, build throws. numberOfLicenses defaults to 0 and the remaining values
     * to null.
     */
    public static class Builder {
        private String type;
        private LicenseEdition edition;
        private LicenseModel model;
        private int numberOfLicenses;
        private Integer maxNumberOfLicenses;
        private Integer dataRetentionPeriod;
        private Long expirationDate;

        public Builder() {
        }

        public Builder licenseModuleType(String type) {
            this.type = type;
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
         * Takes a primitive, so once this is called the builder cannot set the ceiling back to
         * null.
         */
        public Builder maxNumberOfLicenses(int maxNumberOfLicenses) {
            this.maxNumberOfLicenses = maxNumberOfLicenses;
            return this;
        }

        public Builder dataRetentionPeriod(Integer dataRetentionPeriod) {
            this.dataRetentionPeriod = dataRetentionPeriod;
            return this;
        }

        public Builder expirationDate(Long expirationDate) {
            this.expirationDate = expirationDate;
            return this;
        }

        public AccountLicenseModule build() {
            return new AccountLicenseModule(this.type, this.edition, this.model, this.numberOfLicenses, this.maxNumberOfLicenses, this.expirationDate, this.dataRetentionPeriod);
        }
    }
}
