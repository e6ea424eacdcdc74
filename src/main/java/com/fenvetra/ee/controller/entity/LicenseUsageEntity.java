/*
 * Records a snapshot of license consumption for one account and agent type: units used, allowed
 * and provisioned, plus a creation time. It maps the snapshot to and from the LicenseUsage DTO.
 * The outgoing DTO is built with its builder from the five core values, then the id and creation
 * time are added. Reading a DTO copies the values back, but doFromDTO does not set the id itself.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.LicenseUsage;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.util.clock.ClockUtils;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.xml.bind.annotation.XmlRootElement;

@Entity
@Table(name = "license_usage")
@XmlRootElement
public class LicenseUsageEntity extends AEntity<LicenseUsage>
{

    /**
     * Ids are drawn one at a time from the license_usage row of the shared sequence table.
     */
    @Id
    @TableGenerator(name = "license_usage", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "license_usage", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "license_usage")
    private Long id;

    @Column(name = "account_id", nullable = false)
    private long accountId;

    @Column(name = "agent_type", nullable = false)
    private String agentType;

    @Column(name = "units_used", nullable = false)
    private long unitsUsed;

    @Column(name = "units_allowed", nullable = false)
    private long unitsAllowed;

    @Column(name = "units_provisioned", nullable = false)
    private long unitsProvisioned;

    /**
     * Defaults to the clock time at construction, so a new entity has a timestamp even when the
     * DTO supplies none.
     */
    @Column(name = "created_on", nullable = false)
    private long createdOn = ClockUtils.getCurrentTime();


    @Override
    protected LicenseUsage doToDTO() {

        // The builder takes the required values in the order account, agent type, used, allowed,
        // provisioned. Several are longs, so swapping two of them would still compile and store
        // the wrong numbers.
        return new LicenseUsage.LicenseUsageBuilder(this.accountId, this.agentType, this.unitsUsed, this.unitsAllowed, this.unitsProvisioned)
                                .withId(this.id)
                                .withCreatedOn(createdOn)
                                .build();
    }

    @Override
    protected void doFromDTO(LicenseUsage licenseUsage, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {

        this.setAgentType(licenseUsage.getAgentType());
        this.setUnitsAllowed(licenseUsage.getUnitsAllowed());
        this.setUnitsUsed(licenseUsage.getUnitsUsed());
        this.setAccountId(licenseUsage.getAccountId());
        this.setUnitsProvisioned(licenseUsage.getUnitsProvisioned());
        // A zero creation time counts as unset. A DTO with createdOn 0 keeps the time stamped when
        // this entity was constructed, while any other value, negative ones included, replaces it.
        if (licenseUsage.getCreatedOn() != 0) {
        	this.setCreatedOn(licenseUsage.getCreatedOn());
        }
    }

    public long getAccountId() {
        return this.accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getAgentType() {
        return this.agentType;
    }

    public void setAgentType(String agentType) {
        this.agentType = agentType;
    }

    public long getUnitsUsed() {
        return this.unitsUsed;
    }

    public void setUnitsUsed(long unitsUsed) {
        this.unitsUsed = unitsUsed;
    }

    public long getUnitsAllowed() {
        return this.unitsAllowed;
    }

    public void setUnitsAllowed(long unitsAllowed) {
        this.unitsAllowed = unitsAllowed;
    }

    public long getCreatedOn() {
        return this.createdOn;
    }

    public long getUnitsProvisioned() {
        return this.unitsProvisioned;
    }

    public void setUnitsProvisioned(long unitsProvisioned) {
        this.unitsProvisioned = unitsProvisioned;
    }

	public void setCreatedOn(long createdOn) {
		this.createdOn = createdOn;
	}

}
