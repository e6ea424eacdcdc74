/*
 * A persisted business-transaction configuration that holds its snapshot collection policy as flat
 * columns and its request thresholds in an embedded object. setSnapshotCollectionPolicy validates
 * an incoming policy and hands it to private setters for each rule group. Each of those setters
 * fires a property change before assigning, and the method then stamps configChangeTimestamp.
 * getSnapshotCollectionPolicy builds a fresh policy from the columns and derives the on-demand
 * minutes from stored millisecond start and end times and the current clock. doFromDTO and doToDTO
 * move only the policy, the thresholds and, outward, the id. getPropertyChanges merges this
 * entity's change events with those of the embedded thresholds.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTRequestThresholds;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SnapshotCollectionPolicy;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.hibernate.annotations.OptimisticLock;

/**
 * Ties the entity to its entity-type constant and gains property-change auditing from its base
 * class.
 */
@Entity
@Table(name = "business_transaction_configuration")
@MappedEntityType(value = EntityType.BUSINESS_TRANSACTION_CONFIG)
public class BusinessTransactionConfigurationEntity extends APropertyChangeAuditingEntity<BusinessTransactionConfiguration>
{
    private static final long serialVersionUID = 1L;

    /**
     * Ids come from the business_transaction_configuration row of the sequence table, one value
     * per id.
     */
    @TableGenerator(name = "business_transaction_configuration",
                    table = "sequence",
                    pkColumnName = "seq_name",
                    valueColumnName = "seq_value",
                    pkColumnValue = "business_transaction_configuration",
                    allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "business_transaction_configuration")
    private Long id;

    /**
     * Epoch milliseconds from the clock. They stay null until setOnDemandSnapshotCollection is
     * first called, and getSnapshotCollectionPolicy checks the start time for that.
     */
    @Column(name = "on_demand_start_time", nullable = true)
    private Long onDemandStartTime;

    @Column(name = "on_demand_end_time", nullable = true)
    private Long onDemandEndTime;

    @Column(name = "number_of_on_demand_snapshots_to_collect", nullable = true)
    private int numberOfOnDemandSnapshotsToCollect;

    @Column(name = "number_of_snapshots_to_collect_on_sla_violation", nullable = true)
    private int numberOfSnapshotsToCollectOnSLAViolation;

    @Column(name = "collect_snapshot_on_sla_violation_enabled", nullable = true)
    private boolean collectSnapshotOnSLAViolationEnabled;

    @Column(name = "on_warning_threshold_violation", nullable = true)
    private boolean onWarningThresholdViolation;

    @Column(name = "sla_violation_snapshot_collection_duration", nullable = true)
    private int sLAViolationSnapshotCollectionDuration;

    @Column(name = "collect_outliers_only_on_sla_violation", nullable = false)
    private boolean collectOutliersOnlyOnSLAViolation;

    @Column(name = "max_attempts_for_outliers_on_sla_violation", nullable = false)
    private int maxAttemptsForOutliersOnSLAViolation;

    @Column(name = "occurance_snapshot_collection_enabled", nullable = true)
    private boolean occuranceSnapshotCollectionEnabled;

    @Column(name = "nth_occurance", nullable = true)
    private int nthOccurance;

    @Column(name = "collect_snapshot_for_every_n_minutes_enabled", nullable = true)
    private boolean collectSnapshotForEveryNMinutesEnabled;

    @Column(name = "minute_frequency", nullable = true)
    private int minuteFrequency;

    @Column(name = "automatic_collection_enabled", nullable = true)
    private boolean automaticCollectionEnabled;

    @Column(name = "automatic_slow_volume_percentage_threshold", nullable = true)
    private int automaticSlowVolumePercentageThreshold;

    @Column(name = "automatic_error_volume_percentage_threshold", nullable = true)
    private int automaticErrorVolumePercentageThreshold;

    /**
     * Holds the request thresholds as columns of this table. It stays null until
     * setRequestThresholds first runs.
     */
    @Embedded
    private BTRequestThresholdsEmbeddable btRequestThresholds;

    /**
     * Hibernate does not bump the version when only this column changes. It records the clock time
     * of the last policy or threshold update.
     */
    @Column(name = "config_change_timestamp", nullable = false)
    @OptimisticLock(excluded = true)
    private long configChangeTimestamp;

    /**
     * Both rules are optional. Their id getters report 0 when no rule is linked.
     */
    @ManyToOne
    @JoinColumn(name = "header_injection_rule_id", nullable = true)
    private EUMInjectionRuleEntity headerInjectionRule;

    @ManyToOne
    @JoinColumn(name = "footer_injection_rule_id", nullable = true)
    private EUMInjectionRuleEntity footerInjectionRule;

    @Override
    protected void doFromDTO(BusinessTransactionConfiguration dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException
    {
        // Only the policy and thresholds are copied. Either call throws before changing anything
        // when its input is null or fails validation.
        setSnapshotCollectionPolicy(dto.getSnapshotCollectionPolicy());
        setRequestThresholds(dto.getRequestThresholds());

    }

    @Override
    protected BusinessTransactionConfiguration doToDTO()
    {
        // The DTO gets the id plus freshly built policy and threshold objects.
        BusinessTransactionConfiguration dto = new BusinessTransactionConfiguration();

        dto.setId(this.id);
        dto.setSnapshotCollectionPolicy(getSnapshotCollectionPolicy());
        dto.setRequestThresholds(getRequestThresholds());

        return dto;
    }

    @Override
    public Long getId()
    {
        return this.id;
    }

    @Override
    public void setId(Long id)
    {
        this.id = id;
    }

    /**
     * Returns a snapshot collection policy populated from the current property values.
     */
    public SnapshotCollectionPolicy getSnapshotCollectionPolicy()
    {
        // The on-demand fields are filled only when a start time exists. Duration is the stored
        // span in whole minutes: an end 1,800,000 ms after the start gives 30.
        SnapshotCollectionPolicy policy = new SnapshotCollectionPolicy();

        // Legacy snapshot collection times could be null - these objects haven't had
        // their values set yet.
        if (this.onDemandStartTime != null) {
            // MILLIS
            policy.setOnDemandSnapshotCollectionDurationInMinutes((int) (this.onDemandEndTime - this.onDemandStartTime) / 60000);
            policy.setNumberOfOnDemandSnapshotsToCollect(this.numberOfOnDemandSnapshotsToCollect);

            // MILLIS
            policy.setOnDemandSnapshotCollectionRemainingDurationInMinutes((int) ((this.onDemandEndTime - ClockUtils.getCurrentTime()) / 60000));
            // Remaining minutes are counted from now and truncate toward zero, going negative
            // after the end. Collection counts as active up to and including the end millisecond.
            policy.setCollectingOnDemandSnapshots(ClockUtils.getCurrentTime() <= this.onDemandEndTime);
        }

        // The SLA, occurrence, periodic and automatic fields are copied straight from the columns,
        // with no clock involved.
        policy.setOnSLAViolationSnapshotCollectionDurationInMinutes(this.sLAViolationSnapshotCollectionDuration);
        policy.setNumberOfSnapshotsToCollectOnSLAViolation(this.numberOfSnapshotsToCollectOnSLAViolation);
        policy.setCollectSnapshotOnSLAViolationEnabled(this.collectSnapshotOnSLAViolationEnabled);
        policy.setOnWarningThresholdViolation(this.onWarningThresholdViolation);
        policy.setCollectOutliersOnlyOnSLAViolation(this.collectOutliersOnlyOnSLAViolation);
        policy.setMaxAttemptsForOutliersOnSLAViolation(this.maxAttemptsForOutliersOnSLAViolation);
        policy.setOccuranceSnapshotCollectionEnabled(this.occuranceSnapshotCollectionEnabled);
        policy.setNthOccurance(this.nthOccurance);
        policy.setCollectSnapshotForEveryNMinutesEnabled(this.collectSnapshotForEveryNMinutesEnabled);
        policy.setMinuteFrequency(this.minuteFrequency);
        policy.setAutomaticCollectionEnabled(this.automaticCollectionEnabled);
        policy.setAutomaticErrorVolumePercentageThreshold(this.automaticErrorVolumePercentageThreshold);
        policy.setAutomaticSlowVolumePercentageThreshold(this.automaticSlowVolumePercentageThreshold);

        return policy;
    }

    /**
     * Sets the on-demand snapshot collection duration and number.
     * 
     * @param durationInMinutes
     *            Duration in minutes.
     * @param snapshotsToCollectPerMinute
     *            Number to collect per minute.
     */
    public void setOnDemandSnapshotCollection(int durationInMinutes, int snapshotsToCollectPerMinute) throws IllegalObjectStateException
    {
        try {
            // IllegalArgumentException from the validator is wrapped so callers deal only with the
            // checked IllegalObjectStateException. Nothing is stored when validation fails.
            SnapshotCollectionPolicy.validateDurationAndNumberOfSnapshots(durationInMinutes, snapshotsToCollectPerMinute);
        }
        catch (IllegalArgumentException e) {
            throw new IllegalObjectStateException(e);
        }

        // MILLIS
        this.onDemandStartTime = ClockUtils.getCurrentTime();
        // The window starts at the current clock time. Example: a duration of 10 minutes adds
        // 600,000 ms, so the end is start + 600000.
        this.onDemandEndTime = this.onDemandStartTime + (durationInMinutes * 60 * 1000);
        // This method fires no property change and does not touch configChangeTimestamp.
        this.numberOfOnDemandSnapshotsToCollect = snapshotsToCollectPerMinute;

    }

    /**
     * Sets the SLA violation snapshot collection policy.
     * 
     * @param enable
     *            Enables or disables SLA violation snapshot collection.
     * @param durationInMinutes
     *            Duration of snapshot collection on SLA violation - i.e. after SLA is violated, collect snapshots for x minutes
     * @param snapshotsToCollectPerMinute
     *            Number of snapshots to collect per minute - i.e. collect x snapshots every minute
     */
    private void setSnapshotCollectionOnSLAViolation(boolean enable, int durationInMinutes, int snapshotsToCollectPerMinute,
                                                     boolean onWarningThresholdViolation, boolean collectOutliersOnlyOnSLAViolation,
                                                     int maxAttemptsForOutliersOnSLAViolation)
    {
        // The five fields up to collectOutliersOnlyOnSLAViolation are assigned, and their events
        // fired, before the checks below. A failing check leaves them changed and
        // maxAttemptsForOutliersOnSLAViolation unchanged.
        firePropertyChange("sLAViolationSnapshotCollectionDuration", this.sLAViolationSnapshotCollectionDuration, durationInMinutes);
        this.sLAViolationSnapshotCollectionDuration = durationInMinutes;
        firePropertyChange("numberOfSnapshotsToCollectOnSLAViolation", this.numberOfSnapshotsToCollectOnSLAViolation, snapshotsToCollectPerMinute);
        this.numberOfSnapshotsToCollectOnSLAViolation = snapshotsToCollectPerMinute;
        firePropertyChange("collectSnapshotOnSLAViolationEnabled", this.collectSnapshotOnSLAViolationEnabled, enable);
        this.collectSnapshotOnSLAViolationEnabled = enable;
        firePropertyChange("onWarningThresholdViolation", this.onWarningThresholdViolation, onWarningThresholdViolation);
        this.onWarningThresholdViolation = onWarningThresholdViolation;
        firePropertyChange("collectOutliersOnlyOnSLAViolation", this.collectOutliersOnlyOnSLAViolation, collectOutliersOnlyOnSLAViolation);
        this.collectOutliersOnlyOnSLAViolation = collectOutliersOnlyOnSLAViolation;

        // Both checks apply only when outlier-only collection is on. Example: 5 snapshots per
        // minute with 3 max attempts throws here, and 101 attempts throws below. With outlier-only
        // collection off, any attempt count is stored.
        if (this.collectOutliersOnlyOnSLAViolation && maxAttemptsForOutliersOnSLAViolation < snapshotsToCollectPerMinute) {
            throw new IllegalArgumentException("Maximum outlier attents should not be less than the snapshots to collect per minute");
        }

        if (this.collectOutliersOnlyOnSLAViolation && maxAttemptsForOutliersOnSLAViolation > 100) {
            throw new IllegalArgumentException("Max attempts for outliers should not be <= 100");
        }

        // This is reached only after both checks pass.
        firePropertyChange("maxAttemptsForOutliersOnSLAViolation", this.maxAttemptsForOutliersOnSLAViolation, maxAttemptsForOutliersOnSLAViolation);
        this.maxAttemptsForOutliersOnSLAViolation = maxAttemptsForOutliersOnSLAViolation;
    }

    /**
     * Sets the occurance-based snapshot collection policy.
     * 
     * @param enable
     *            Enables or disables occurance snapshot collection.
     * @param nthOccurance
     *            Collect snapshots on occurance of every x-th request - i.e. request # nth-occurance
     */
    private void setNthOccuranceSnapshotCollection(boolean enable, int nthOccurance)
    {
        // Both values are stored as given, with no range check here.
        firePropertyChange("occuranceSnapshotCollectionEnabled", this.occuranceSnapshotCollectionEnabled, enable);
        this.occuranceSnapshotCollectionEnabled = enable;
        firePropertyChange("nthOccurance", this.nthOccurance, nthOccurance);
        this.nthOccurance = nthOccurance;
    }

    /**
     * Sets the recurring snapshot collection policy.
     * 
     * @param enable
     *            Enables or disables recurring snapshot collection.
     * @param minuteFrequency
     *            Collect snapshot every x-th minute.
     */
    private void setSnapshotCollectionForEveryNMinutes(boolean enable, int minuteFrequency)
    {
        // Both values are stored as given. Any limits come only from policy.validate.
        firePropertyChange("collectSnapshotForEveryNMinutesEnabled", this.collectSnapshotForEveryNMinutesEnabled, enable);
        this.collectSnapshotForEveryNMinutesEnabled = enable;
        firePropertyChange("minuteFrequency", this.minuteFrequency, minuteFrequency);
        this.minuteFrequency = minuteFrequency;
    }

    public void setSnapshotCollectionPolicy(SnapshotCollectionPolicy policy)
    {
        // Null is rejected before validation so that no field is touched.
        if (policy == null) {
            throw new IllegalArgumentException("Snapshot collection policy is not specified");
        }

        // This runs before any setter, so a policy it rejects leaves every field unchanged.
        policy.validate();

        // Groups are applied in order: SLA, every-N-minutes, nth occurrence, then automatic. An
        // exception from the SLA or automatic checks leaves the earlier groups already applied.
        setSnapshotCollectionOnSLAViolation(policy.isCollectSnapshotOnSLAViolationEnabled(), policy.getOnSLAViolationSnapshotCollectionDurationInMinutes(),
                                            policy.getNumberOfSnapshotsToCollectOnSLAViolation(), policy.isOnWarningThresholdViolation(),
                                            policy.isCollectOutliersOnlyOnSLAViolation(), policy.getMaxAttemptsForOutliersOnSLAViolation());
        setSnapshotCollectionForEveryNMinutes(policy.isCollectSnapshotForEveryNMinutesEnabled(), policy.getMinuteFrequency());
        setNthOccuranceSnapshotCollection(policy.isOccuranceSnapshotCollectionEnabled(), policy.getNthOccurance());
        setAutomaticEnabledSnapshotCollection(policy.isAutomaticCollectionEnabled(),
                                              policy.getAutomaticSlowVolumePercentageThreshold(),
                                              policy.getAutomaticErrorVolumePercentageThreshold());

        // This is reached only when every group setter returned normally. Clock time is used, so
        // it changes even when no value did.
        updateConfigChangeTimestamp();
    }

    private void setAutomaticEnabledSnapshotCollection(boolean automaticCollectionEnabled, int automaticSlowVolumePercentageThreshold,
                                                       int automaticErrorVolumePercentageThreshold)
    {
        // The thresholds must be at least 1 only while automatic collection is enabled. These
        // checks run before any assignment. When disabled, values such as 0 are stored unchecked.
        if (automaticCollectionEnabled) {
            if (automaticSlowVolumePercentageThreshold < 1) {
                throw new IllegalArgumentException("Automatic slow volume percentage threshold MUST be greater than 0");
            }
            if (automaticErrorVolumePercentageThreshold < 1) {
                throw new IllegalArgumentException("Automatic error volume percentage threshold MUST be greater than 0");
            }
        }


        // Each event carries the stored value and the incoming value before the field is
        // overwritten.
        firePropertyChange("automaticCollectionEnabled", this.automaticCollectionEnabled, automaticCollectionEnabled);
        this.automaticCollectionEnabled = automaticCollectionEnabled;
        firePropertyChange("automaticSlowVolumePercentageThreshold", this.automaticSlowVolumePercentageThreshold, automaticSlowVolumePercentageThreshold);
        this.automaticSlowVolumePercentageThreshold = automaticSlowVolumePercentageThreshold;
        firePropertyChange("automaticErrorVolumePercentageThreshold", this.automaticErrorVolumePercentageThreshold, automaticErrorVolumePercentageThreshold);
        this.automaticErrorVolumePercentageThreshold = automaticErrorVolumePercentageThreshold;
    }
    

    public void updateConfigChangeTimestamp()
    {
        // The clock value replaces any earlier one. No event is fired, and this column is excluded
        // from optimistic locking.
        this.configChangeTimestamp = ClockUtils.getCurrentTime();
    }

    public void setRequestThresholds(BTRequestThresholds btRequestThresholds)
                                                                              throws IllegalObjectStateException
    {
        // Create request thresholds embeddable object on demand.
        if (this.btRequestThresholds == null) {
            this.btRequestThresholds = new BTRequestThresholdsEmbeddable();
        }

        // The embeddable copies the values and records its own change events. getPropertyChanges
        // later gathers those.
        this.btRequestThresholds.setRequestThresholds(btRequestThresholds);

        // This is reached only when the embeddable accepted the thresholds.
        updateConfigChangeTimestamp();
    }

    public BTRequestThresholds getRequestThresholds()
    {
        // A NullPointerException results when setRequestThresholds has never run.
        return this.btRequestThresholds.toDTO();
    }

    void setConfigChangeTimestamp(long configChangeTimestamp)
    {
        // This package-level setter stores the given value directly, unlike
        // updateConfigChangeTimestamp, which reads the clock.
        this.configChangeTimestamp = configChangeTimestamp;
    }

    public long getConfigChangeTimestamp()
    {
        return configChangeTimestamp;
    }

    public long getFooterInjectionRuleId()
    {
        // 0 is returned when no rule is linked, so callers cannot tell that case from a rule whose
        // id is 0.
        return footerInjectionRule == null ? 0 : footerInjectionRule.getId();
    }

    public void setFooterInjectionRule(EUMInjectionRuleEntity footerInjectionRule)
    {
        this.footerInjectionRule = footerInjectionRule;
    }

    public long getHeaderInjectionRuleId()
    {
        return headerInjectionRule == null ? 0 : headerInjectionRule.getId();
    }

    public void setHeaderInjectionRule(EUMInjectionRuleEntity headerInjectionRule)
    {
        this.headerInjectionRule = headerInjectionRule;
    }

    @Override
    public Collection<PropertyChangeEvent> getPropertyChanges()
    {
        // The list collects events from the base class first, then from the embedded thresholds if
        // they exist. The combined list holds changes from both the flat columns and the embedded
        // object.
        Collection<PropertyChangeEvent> propertyChangeEvents = new ArrayList<PropertyChangeEvent>();
        
        propertyChangeEvents.addAll(super.getPropertyChanges());
        
        if (btRequestThresholds != null) {
            propertyChangeEvents.addAll(btRequestThresholds.getPropertyChanges());
        }
        
        return propertyChangeEvents;
    }
}
