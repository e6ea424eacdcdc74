/*
 * Records one account's license consumption for one agent type: units used, provisioned and
 * allowed, with a creation time and the persistent id from APersistentObject. Instances come
 * either from the public no-arg constructor plus setters, or from the nested LicenseUsageBuilder.
 * The builder takes the required values up front, takes the optional id and createdOn afterwards,
 * and then calls the private all-field constructor. equals and hashCode both cover every field of
 * this class on top of the superclass result, so they agree on which objects match.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public final class LicenseUsage extends APersistentObject {

    private long accountId;
    private String agentType;
    private long unitsUsed;
    private long unitsProvisioned;
    private long unitsAllowed;
    private long createdOn;

    public LicenseUsage() {
    }

    /**
     * Reached only through LicenseUsageBuilder.build(); its parameters put allowed units before
     * provisioned units.
     */
    private LicenseUsage(long id, long accountId, String agentPrettyName, long licenseUnitsUsed, long maxAllowedUnits, long maxProvisionedUnits, long createdOn) {
        setId(id);
        this.accountId = accountId;
        this.agentType = agentPrettyName;
        this.unitsUsed = licenseUnitsUsed;
        this.unitsAllowed = maxAllowedUnits;
        this.unitsProvisioned = maxProvisionedUnits;
        this.createdOn = createdOn;
    }

    public long getAccountId() {
        return accountId;
    }

    public String getAgentType() {
        return agentType;
    }

    public long getUnitsUsed() {
        return unitsUsed;
    }

    public long getUnitsProvisioned() {
        return unitsProvisioned;
    }

    public long getUnitsAllowed() {
        return unitsAllowed;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public void setAgentType(String agentType) {
        this.agentType = agentType;
    }

    public void setUnitsUsed(long unitsUsed) {
        this.unitsUsed = unitsUsed;
    }

    public void setUnitsProvisioned(long unitsProvisioned) {
        this.unitsProvisioned = unitsProvisioned;
    }

    public void setUnitsAllowed(long unitsAllowed) {
        this.unitsAllowed = unitsAllowed;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    @Override
    public String toString() {
        return "LicenseUsage{" +
                "id=" + getId() +
                ", accountId=" + accountId +
                ", agentType='" + agentType + '\'' +
                ", unitsUsed=" + unitsUsed +
                ", unitsProvisioned=" + unitsProvisioned +
                ", unitsAllowed=" + unitsAllowed +
                ", createdOn=" + createdOn +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means only exact LicenseUsage instances can match; the class is
        // final, so no subclass can exist anyway.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        LicenseUsage that = (LicenseUsage) o;

        if (accountId != that.accountId) return false;
        if (unitsUsed != that.unitsUsed) return false;
        if (unitsProvisioned != that.unitsProvisioned) return false;
        if (unitsAllowed != that.unitsAllowed) return false;
        if (createdOn != that.createdOn) return false;
        // agentType is dereferenced with no null check, so equals expects it to be set; hashCode
        // below relies on the same.
        return agentType.equals(that.agentType);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Each long is folded into an int by XORing its high 32 bits onto its low 32, as
        // Long.hashCode does; for example accountId 0x100000005 gives 1 ^ 5 = 4.
        result = 31 * result + (int) (accountId ^ (accountId >>> 32));
        result = 31 * result + agentType.hashCode();
        result = 31 * result + (int) (unitsUsed ^ (unitsUsed >>> 32));
        result = 31 * result + (int) (unitsProvisioned ^ (unitsProvisioned >>> 32));
        result = 31 * result + (int) (unitsAllowed ^ (unitsAllowed >>> 32));
        result = 31 * result + (int) (createdOn ^ (createdOn >>> 32));
        return result;
    }

    /**
     * The constructor takes the values every usage needs, while withId and withCreatedOn are
     * optional. Any optional value left unset stays 0 in the built object.
     */
    public final static class LicenseUsageBuilder {
        private long id;
        private long accountId;
        private String agentType;
        private long unitsUsed;
        private long unitsProvisioned;
        private long unitsAllowed;
        private long createdOn;

        public LicenseUsageBuilder(long accountId, String agentPrettyName, long licenseUnitsUsed, long maxAllowedUnits, long maxProvisionedUnits) {
            this.accountId = accountId;
            this.agentType = agentPrettyName;
            this.unitsUsed = licenseUnitsUsed;
            this.unitsAllowed = maxAllowedUnits;
            this.unitsProvisioned = maxProvisionedUnits;
        }

        public final LicenseUsageBuilder withId(long id) {
            this.id = id;
            return this;
        }

        public final LicenseUsageBuilder withCreatedOn(long createdOn) {
            this.createdOn = createdOn;
            return this;
        }

        public final LicenseUsage build() {
            // Passes unitsAllowed before unitsProvisioned to match the private constructor's
            // parameter order; swapping the two would silently exchange the counts.
            return new LicenseUsage(id, accountId, agentType, unitsUsed, unitsAllowed, unitsProvisioned, createdOn);
        }
    }
}
