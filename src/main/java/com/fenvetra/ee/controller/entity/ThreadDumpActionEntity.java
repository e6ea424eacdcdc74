/*
 * Persists a runbook action that takes thread dumps, holding the number of samples and the
 * sampling interval in milliseconds in a table joined on id. Both setters reject values of zero or
 * below and fire a property change carrying the old and new values before assigning the field. The
 * DTO conversions delegate the shared action fields to the base class and then copy these two
 * values.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ActionType;
import com.fenvetra.ee.controller.api.dto.ThreadDumpAction;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

/**
 * DB representation of the ThreadDumpAction.
 */
@Entity
@DiscriminatorValue(value = "thread_dump_action")
@Table(name = "thread_dump_action")
@PrimaryKeyJoinColumn(name = "id")
@MappedEntityType(value = EntityType.THREAD_DUMP_ACTION)
public class ThreadDumpActionEntity extends ARunBookActionEntity<ThreadDumpAction> {
    private static final long serialVersionUID = 1L;

    @Column(name = "num_samples")
    private int numberOfSamples;

    @Column(name = "sampling_interval_mills")
    private int samplingIntervalMills;

    public int getNumberOfSamples() {
        return numberOfSamples;
    }

    /**
     * A value of zero or below throws before any event is fired, so the field and its listeners
     * stay unchanged.
     */
    public void setNumberOfSamples(int numberOfSamples) {
        if (numberOfSamples <= 0) {
            throw new IllegalArgumentException("Number of samples should be greater than zero. durationInMinutes:" + numberOfSamples);
        }
        // The event fires before assignment, so this.numberOfSamples still holds the old value
        // when it is passed.
        firePropertyChange("numberOfSamples", this.numberOfSamples, numberOfSamples);
        this.numberOfSamples = numberOfSamples;
    }

    public int getSamplingIntervalMills() {
        return samplingIntervalMills;
    }

    public void setSamplingIntervalMills(int samplingIntervalMills) {
        if (samplingIntervalMills <= 0) {
            throw new IllegalArgumentException("Sampling Interval should be greater than zero. durationInMinutes:" + samplingIntervalMills);
        }
        firePropertyChange("samplingIntervalMillis", this.samplingIntervalMills, samplingIntervalMills);
        this.samplingIntervalMills = samplingIntervalMills;
    }

    /**
     * Base fields are copied first, and then the two values go through the validating setters, so
     * a DTO with 0 samples throws IllegalArgumentException after the base fields have already been
     * set.
     */
    @Override
    protected void doFromDTO(ThreadDumpAction dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
        this.setNumberOfSamples(dto.getNumberOfSamples());
        this.setSamplingIntervalMills(dto.getSamplingIntervalMills());
    }

    /**
     * The base class fills the shared action fields on the new DTO, and then the sample count and
     * interval are added.
     */
    @Override
    protected ThreadDumpAction doToDTO() {
        ThreadDumpAction dto = new ThreadDumpAction();
        super.doToDTO(dto);
        dto.setNumberOfSamples(this.getNumberOfSamples());
        dto.setSamplingIntervalMills(this.getSamplingIntervalMills());
        return dto;
    }

    /**
     * Always reports THREAD_DUMP_ACTION, whatever the stored values are.
     */
    @Override
    public ActionType getActionType() {
        return ActionType.THREAD_DUMP_ACTION;
    }
}
