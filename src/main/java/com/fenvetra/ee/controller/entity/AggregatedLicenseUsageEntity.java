/*
 * Maps one row of license_usage_hour: an account's license unit usage for one agent type and hour
 * of the day. Each row holds the max, min, average and total units used, the sample count, and the
 * average units allowed and provisioned. The entity only serves as a DTO source: doToDTO copies
 * every field into an AggregatedLicenseUsage, while doFromDTO always throws
 * UnsupportedOperationException, so rows cannot be built from a DTO through that path.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.AggregatedLicenseUsage;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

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
@Table(name="license_usage_hour")
@XmlRootElement
public class AggregatedLicenseUsageEntity extends AEntity<AggregatedLicenseUsage> {

    /**
     * Ids come from the license_usage_hour row of the shared sequence table. With allocationSize
     * 1, each new id takes the next value from that row, and no block of ids is reserved ahead.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator="license_usage_hour")
    @TableGenerator(name="license_usage_hour",
            table="sequence",
            pkColumnName="seq_name",
            valueColumnName="seq_value",
            pkColumnValue="license_usage_hour",
            allocationSize = 1
    )
    private Long id;

    @Column(name = "account_id", nullable = false)
    private long accountId;

    /**
     * Held as a plain string rather than an AgentType, so no check on the value is made at this
     * level.
     */
    @Column(name = "agent_type", nullable = false)
    private String agentType;

    /**
     * The hour value is stored as given; no range is enforced here.
     */
    @Column(name = "hour_of_day", nullable = false)
    private int hourOfTheDay;

    @Column(name = "created_on", nullable = false)
    private long createdOn;

    @Column(name = "max_units_used", nullable = false)
    private long maxUnitsUsed;

    @Column(name = "min_units_used", nullable = false)
    private long minUnitsUsed;

    /**
     * Average units are held as a whole number of units in a long.
     */
    @Column(name = "avg_units_used", nullable = false)
    private long avgUnitsUsed;

    @Column(name = "total_units_used", nullable = false)
    private long totalUnitsUsed;

    @Column(name = "sample_count", nullable = false)
    private long sampleCount;

    @Column(name = "avg_units_allowed", nullable = false)
    private long avgUnitsAllowed;

    @Column(name = "avg_units_provisioned", nullable = false)
    private long avgUnitsProvisioned;

    @Override
    protected AggregatedLicenseUsage doToDTO() {
        // The id is unboxed with longValue(), so this throws NullPointerException if the entity
        // has no id yet. The arguments must follow the AggregatedLicenseUsage constructor's order
        // exactly: most of them are longs, so a swap would still compile.
        return new AggregatedLicenseUsage(
                this.id.longValue(),
                this.accountId,
                this.maxUnitsUsed,
                this.minUnitsUsed,
                this.avgUnitsUsed,
                this.totalUnitsUsed,
                this.sampleCount,
                this.avgUnitsAllowed,
                this.avgUnitsProvisioned,
                this.agentType,
                this.hourOfTheDay,
                this.createdOn
        );
    }

    @Override
    protected void doFromDTO(AggregatedLicenseUsage dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        // Conversion from a DTO is not supported for this entity; every call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public long getMaxUnitsUsed() {
        return maxUnitsUsed;
    }

    public void setMaxUnitsUsed(long maxUnitsUsed) {
        this.maxUnitsUsed = maxUnitsUsed;
    }

    public long getMinUnitsUsed() {
        return minUnitsUsed;
    }

    public void setMinUnitsUsed(long minUnitsUsed) {
        this.minUnitsUsed = minUnitsUsed;
    }

    public long getAvgUnitsUsed() {
        return avgUnitsUsed;
    }

    public void setAvgUnitsUsed(long avgUnitsUsed) {
        this.avgUnitsUsed = avgUnitsUsed;
    }

    public long getTotalUnitsUsed() {
        return totalUnitsUsed;
    }

    public void setTotalUnitsUsed(long totalUnitsUsed) {
        this.totalUnitsUsed = totalUnitsUsed;
    }

    public long getSampleCount() {
        return sampleCount;
    }

    public void setSampleCount(long sampleCount) {
        this.sampleCount = sampleCount;
    }

    public long getAvgUnitsAllowed() {
        return avgUnitsAllowed;
    }

    public void setAvgUnitsAllowed(long avgUnitsAllowed) {
        this.avgUnitsAllowed = avgUnitsAllowed;
    }

    public long getAvgUnitsProvisioned() {
        return avgUnitsProvisioned;
    }

    public void setAvgUnitsProvisioned(long avgUnitsProvisioned) {
        this.avgUnitsProvisioned = avgUnitsProvisioned;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getAgentType() {
        return agentType;
    }

    public void setAgentType(String agentType) {
        this.agentType = agentType;
    }

    public int getHourOfTheDay() {
        return hourOfTheDay;
    }

    public void setHourOfTheDay(int hourOfTheDay) {
        this.hourOfTheDay = hourOfTheDay;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }
}
