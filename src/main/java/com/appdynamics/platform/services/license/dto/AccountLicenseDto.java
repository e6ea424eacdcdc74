/*
 * Holds one account's license: identity, customer, expiry, edition, EUM keys, and a set of
 * per-type modules kept in a map keyed by each module's type. Modules come in two ways.
 * setAccountLicenseModules replaces the whole map, and setAccountLicenseModule adds one at a time.
 * They are read back by type or as a collection. Map keys come from module.getType() at the moment
 * of insertion, so changing a module's type afterwards leaves it under its old key. The copy
 * constructor starts a new record with a random id and version 0, carrying over everything else.
 * The single-module accessors and isExpired are marked @JsonIgnore.
 */
package com.appdynamics.platform.services.license.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class AccountLicenseDto {
    private String id;
    /**
     * Not part of equals or hashCode, so two records that differ only in version compare equal.
     */
    private long version;
    private String accountId;
    private String tenantAccountId;
    private String customerId;
    private String customerName;
    private Long expirationDate;
    private LicenseEdition edition;
    private String eumAccountName;
    private String eumCloudLicenseKey;
    private String eumEventServiceKey;
    /**
     * Keyed by module type, so a second module with the same type replaces the first.
     */
    private Map<String, AccountLicenseModule> accountLicenseModules;



    public AccountLicenseDto() {
        // Starts empty so that single-module add, lookup and remove work before any bulk setter is
        // called.
        this.accountLicenseModules = new HashMap();
    }

    public AccountLicenseDto(AccountLicenseDto oldAccountLicense) {
        // A new random id and version 0 make the copy a separate record, and because equals
        // compares id, the copy will not equal its source.
        this.id = UUID.randomUUID().toString();
        this.version = 0L;
        this.accountId = oldAccountLicense.getAccountId();
        this.tenantAccountId = oldAccountLicense.getTenantAccountId();
        this.customerId = oldAccountLicense.getCustomerId();
        this.customerName = oldAccountLicense.getCustomerName();
        this.expirationDate = oldAccountLicense.getExpirationDate();
        this.edition = oldAccountLicense.getEdition();
        // Goes through the setter, so the copy gets its own map, but the module objects in it are
        // the same instances as the source's; changing a module through one record changes it in
        // both.
        this.setAccountLicenseModules(oldAccountLicense.getAccountLicenseModules());
        this.eumAccountName = oldAccountLicense.getEumAccountName();
        this.eumCloudLicenseKey = oldAccountLicense.getEumCloudLicenseKey();
        this.eumEventServiceKey = oldAccountLicense.getEumEventServiceKey();
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getVersion() {
        return this.version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public String getAccountId() {
        return this.accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getTenantAccountId() {
        return this.tenantAccountId;
    }

    public void setTenantAccountId(String tenantAccountId) {
        this.tenantAccountId = tenantAccountId;
    }

    public String getCustomerId() {
        return this.customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return this.customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public Long getExpirationDate() {
        return this.expirationDate;
    }

    public void setExpirationDate(Long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public LicenseEdition getEdition() {
        return this.edition;
    }

    public void setEdition(LicenseEdition edition) {
        this.edition = edition;
    }

    public String getEumAccountName() {
        return this.eumAccountName;
    }

    public void setEumAccountName(String eumAccountName) {
        this.eumAccountName = eumAccountName;
    }

    public String getEumCloudLicenseKey() {
        return this.eumCloudLicenseKey;
    }

    public void setEumCloudLicenseKey(String eumCloudLicenseKey) {
        this.eumCloudLicenseKey = eumCloudLicenseKey;
    }

    public String getEumEventServiceKey() {
        return this.eumEventServiceKey;
    }

    public void setEumEventServiceKey(String eumEventServiceKey) {
        this.eumEventServiceKey = eumEventServiceKey;
    }

    /**
     * Returns the map's live values view, not a copy: removing through it removes from this
     * record, and iteration order follows HashMap, not insertion order.
     */
    public Collection<AccountLicenseModule> getAccountLicenseModules() {
        return this.accountLicenseModules.values();
    }

    @JsonIgnore
    public AccountLicenseModule getAccountLicenseModule(String licenseModuleType) {
        // Returns null when no module of that type is present.
        return this.accountLicenseModules.get(licenseModuleType);
    }

    public void setAccountLicenseModules(Collection<AccountLicenseModule> accountLicenseModules) {
        // Builds a new map instead of clearing the old one, so passing this record's own
        // getAccountLicenseModules() back in works. A null collection throws NullPointerException
        // in the loop. With duplicate types the last one wins: two modules of type X with 5 and 10
        // licenses leave only the one with 10.
        Map<String, AccountLicenseModule> licenseModuleMap = new HashMap();

        for (AccountLicenseModule accountLicenseModule : accountLicenseModules) {
            licenseModuleMap.put(accountLicenseModule.getType(), accountLicenseModule);
        }

        this.accountLicenseModules = licenseModuleMap;
    }

    @JsonIgnore
    public void setAccountLicenseModule(AccountLicenseModule accountLicenseModule) {

        // Adds or replaces only the entry for this module's type; unlike the bulk setter it keeps
        // modules of other types.
        this.accountLicenseModules.put(accountLicenseModule.getType(), accountLicenseModule);
    }
    @JsonIgnore
    public void removeAccountLicenseModule(String licenseModuleType) {
        // Removing a type that is not present does nothing.
        this.accountLicenseModules.remove(licenseModuleType);
    }

    @JsonIgnore
    public boolean isExpired() {
        // A null expiration never expires. The strict comparison against epoch millis means that
        // at exactly expirationDate the license is still valid, and it is expired one millisecond
        // later.
        return this.expirationDate != null && System.currentTimeMillis() > this.expirationDate;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            AccountLicenseDto that = (AccountLicenseDto)o;
            // Compares every field except version. Modules are compared as maps, so insertion
            // order is irrelevant, while each module's equality follows
            // AccountLicenseModule.equals.
            return Objects.equals(this.id, that.id) && Objects.equals(this.accountId, that.accountId) && Objects.equals(this.tenantAccountId, that.tenantAccountId) && Objects.equals(this.customerId, that.customerId) && Objects.equals(this.customerName, that.customerName) && Objects.equals(this.expirationDate, that.expirationDate) && this.edition == that.edition && Objects.equals(this.eumAccountName, that.eumAccountName) && Objects.equals(this.eumCloudLicenseKey, that.eumCloudLicenseKey) && Objects.equals(this.eumEventServiceKey, that.eumEventServiceKey) && Objects.equals(this.accountLicenseModules, that.accountLicenseModules);
        } else {
            return false;
        }
    }

    public int hashCode() {
        // Hashes the same fields as equals, version excluded, so equal records get equal hashes.
        return Objects.hash(new Object[]{this.id, this.accountId, this.tenantAccountId, this.customerId, this.customerName, this.expirationDate, this.edition, this.eumAccountName, this.eumCloudLicenseKey, this.eumEventServiceKey, this.accountLicenseModules});
    }
}
