/*
 * Identifies a lease by account, license rule, numeric id and license module type, and has no
 * setters. Jackson builds it through the annotated four-argument constructor. Equality, hashing
 * and toString all cover the same four fields, so two keys with equal fields find the same map
 * entry.
 */
package com.appdynamics.platform.services.license.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

public class LeaseKey {

    private String accountId;
    private String licenseRuleId;
    private long id;
    private String licenseModuleType;

    @JsonCreator
    public LeaseKey(@JsonProperty("accountId") String accountId,
                    @JsonProperty("licenseRuleId") String licenseRuleId,
                    @JsonProperty("id") long id,
                    @JsonProperty("licenseModuleType") String licenseModuleType) {
        this.accountId = accountId;
        this.licenseRuleId = licenseRuleId;
        this.id = id;
        this.licenseModuleType = licenseModuleType;
    }

    /**
     * Leaves every String field null and id at 0.
     */
    public LeaseKey() {

    }

    public String getAccountId() {
        return this.accountId;
    }

    public String getLicenseRuleId() {
        return this.licenseRuleId;
    }

    /**
     * Returns the primitive id boxed as a Long but typed Object, so callers must cast to use it as
     * a number.
     */
    public Object getId() {
        return this.id;
    }

    public String getLicenseModuleType() {
        return this.licenseModuleType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LeaseKey leaseKey = (LeaseKey) o;
        // id compares by value as a primitive, while the String fields go through Objects.equals
        // so a null field matches only another null.
        return id == leaseKey.id &&
                Objects.equals(accountId, leaseKey.accountId) &&
                Objects.equals(licenseRuleId, leaseKey.licenseRuleId) && Objects.equals(licenseModuleType, leaseKey.licenseModuleType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(accountId, licenseRuleId, id, licenseModuleType);
    }

    @Override
    public String toString() {
        return "LeaseKey{" +
                "accountId='" + accountId + '\'' +
                ", licenseRuleId='" + licenseRuleId + '\'' +
                ", id=" + id +
                ", licenseModuleType=" + licenseModuleType +
                '}';
    }
}
