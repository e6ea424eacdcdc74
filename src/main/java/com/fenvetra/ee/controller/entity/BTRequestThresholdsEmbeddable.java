/*
 * Stores a BTRequestThresholds DTO as an embedded value inside its owning entity. Each of the four
 * request thresholds becomes its own embedded group of prefixed columns, and the stall settings
 * become three flat columns. Percentile settings become an enabled flag plus one comma-joined
 * string. doFromDTO hands off to setRequestThresholds, which calls the setters in a fixed order;
 * each setter fires a property change with the old and new value for the auditing base class.
 * doToDTO rebuilds the DTO from the stored fields, splitting the percentile string back into
 * floats. getId always returns null and setId ignores its argument, so the value has no identity
 * of its own.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.PercentileConfiguration;
import com.fenvetra.ee.controller.api.dto.StallConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTRequestThresholds;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.RequestThreshold;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.EntityManager;

/**
 * Embeddable entity for {@link com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTRequestThresholds}
 */
@Embeddable
public class BTRequestThresholdsEmbeddable extends APropertyChangeAuditingEntity<BTRequestThresholds> {

    /**
     * Used both to join values on write and to split them on read. split takes it as a regex,
     * where a comma is literal, and Float.toString output never contains a comma, so values
     * round-trip.
     */
    private static final String PERCENTILE_SEPARATOR = ",";

    /**
     * The same RequestThresholdEmbeddable type is embedded four times, so every attribute needs an
     * override with a distinct column prefix. Without one, JPA would map the attribute of all four
     * thresholds to the same default column.
     */
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "percentageThreshold", column = @Column(name = "s_n_s_percentage_threshold")),
            @AttributeOverride(name = "evaluationType", column = @Column(name = "s_n_s_evaluation_type")),
            @AttributeOverride(name = "percentageThresholdEvaluationMinutes", column = @Column(name = "s_n_s_percentage_threshold_evaluation_minutes")),
            @AttributeOverride(name = "staticThresholdInMillis", column = @Column(name = "s_n_s_static_threshold_in_millis")),
            @AttributeOverride(name = "standardDeviationThreshold", column = @Column(name = "s_n_s_standard_deviation_threshold"))
    })    
    private RequestThresholdEmbeddable startingNodeSlowThreshold;

    /**
     * Same five attributes under the s_n_e_s prefix. An attribute added to
     * RequestThresholdEmbeddable must be overridden in all four blocks.
     */
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "percentageThreshold", column = @Column(name = "s_n_e_s_percentage_threshold")),
            @AttributeOverride(name = "evaluationType", column = @Column(name = "s_n_e_s_evaluation_type")),
            @AttributeOverride(name = "percentageThresholdEvaluationMinutes", column = @Column(name = "s_n_e_s_percentage_threshold_evaluation_minutes")),
            @AttributeOverride(name = "staticThresholdInMillis", column = @Column(name = "s_n_e_s_static_threshold_in_millis")),
            @AttributeOverride(name = "standardDeviationThreshold", column = @Column(name = "s_n_e_s_standard_deviation_threshold"))
    })
    private RequestThresholdEmbeddable startingNodeExtremelySlowThreshold;
    
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "percentageThreshold", column = @Column(name = "e_c_s_percentage_threshold")),
            @AttributeOverride(name = "evaluationType", column = @Column(name = "e_c_s_evaluation_type")),
            @AttributeOverride(name = "percentageThresholdEvaluationMinutes", column = @Column(name = "e_c_s_percentage_threshold_evaluation_minutes")),
            @AttributeOverride(name = "staticThresholdInMillis", column = @Column(name = "e_c_s_static_threshold_in_millis")),
            @AttributeOverride(name = "standardDeviationThreshold", column = @Column(name = "e_c_s_standard_deviation_threshold"))
    })
    private RequestThresholdEmbeddable exitCallSlowThreshold;  
    
    @Embedded
    @AttributeOverrides({
            @AttributeOverride(name = "percentageThreshold", column = @Column(name = "c_s_s_percentage_threshold")),
            @AttributeOverride(name = "evaluationType", column = @Column(name = "c_s_s_evaluation_type")),
            @AttributeOverride(name = "percentageThresholdEvaluationMinutes", column = @Column(name = "c_s_s_percentage_threshold_evaluation_minutes")),
            @AttributeOverride(name = "staticThresholdInMillis", column = @Column(name = "c_s_s_static_threshold_in_millis")),
            @AttributeOverride(name = "standardDeviationThreshold", column = @Column(name = "c_s_s_standard_deviation_threshold"))
    })
    private RequestThresholdEmbeddable continuingSegmentSlowThreshold; 

    /**
     * Stall configuration is flattened into this column and the next two rather than embedded; see
     * setStallConfiguration and getStallConfiguration.
     */
    @Column(name = "absolute_bt_stall", nullable = false)
    private boolean absoluteBTStall;
     
    @Column(name = "absolute_time_in_secs", nullable = false)
    private int absoluteTimeInSecs;
     
    @Column(name = "bt_sla_violation_multiplier", nullable = false)
    private int btSLAViolationMultiplier;
    
    @Column(name = "percentile_config_enabled", nullable = false)
    private boolean percentileConfigEnabled;
    
    /**
     * Holds values such as "50.0,99.5". It is null when the DTO carried an empty percentile array,
     * and getPercentileConfiguration then leaves the values unset.
     */
    @Column(name = "percentile_config_values", nullable = true)
    private String percentileConfigValues;

    @Override
    public Long getId() {
        return null;
    }

    @Override
    public void setId(Long id) {
    }

    /**
     * Rejects null with an unchecked IllegalArgumentException that is not converted. It builds a
     * fresh embeddable instead of mutating the current one, so oldValue keeps the previous state
     * for the change event, which compares the toString forms of both.
     */
    private void setStartingNodeSlowThreshold(RequestThreshold startingNodeSlowThreshold) throws IllegalObjectStateException {
        if (startingNodeSlowThreshold == null) {
            throw new IllegalArgumentException("Starting node slow threshold is not specified.");
        }
        RequestThresholdEmbeddable oldValue = this.startingNodeSlowThreshold;
        this.startingNodeSlowThreshold = new RequestThresholdEmbeddable();
        this.startingNodeSlowThreshold.doFromDTO(startingNodeSlowThreshold, null);

        firePropertyChange("startingNodeSlowThreshold", oldValue == null ? null : oldValue.toString(),
                this.startingNodeSlowThreshold.toString());
    }

    /**
     * Same pattern as setStartingNodeSlowThreshold, for the extremely slow starting-node
     * threshold.
     */
    private void setStartingNodeExtremelySlowThreshold(RequestThreshold startingNodeVerySlowThreshold) throws IllegalObjectStateException {
        if (startingNodeVerySlowThreshold == null) {
            throw new IllegalArgumentException("Starting node extremely slow threshold is not specified.");
        }
        RequestThresholdEmbeddable oldValue = this.startingNodeExtremelySlowThreshold;
        this.startingNodeExtremelySlowThreshold = new RequestThresholdEmbeddable();
        this.startingNodeExtremelySlowThreshold.doFromDTO(startingNodeVerySlowThreshold, null);

        firePropertyChange("startingNodeExtremelySlowThreshold", oldValue == null ? null : oldValue.toString(),
                this.startingNodeExtremelySlowThreshold.toString());
    }
 
    private void setExitCallSlowThreshold(RequestThreshold exitCallSlowThreshold) throws IllegalObjectStateException {
        if (exitCallSlowThreshold == null) {
            throw new IllegalArgumentException("Exit call slow threshold is not specified.");
        }
        RequestThresholdEmbeddable oldValue = this.exitCallSlowThreshold;
        this.exitCallSlowThreshold = new RequestThresholdEmbeddable();
        this.exitCallSlowThreshold.doFromDTO(exitCallSlowThreshold, null);

        firePropertyChange("exitCallSlowThreshold", oldValue == null ? null : oldValue.toString(),
                this.exitCallSlowThreshold.toString());
    }
    
    private void setContinuingSegmentSlowThreshold(RequestThreshold continuingSegmentSlowThreshold) throws IllegalObjectStateException {
        if (continuingSegmentSlowThreshold == null) {
            throw new IllegalArgumentException("Continuing segment slow threshold is not specified.");
        }
        RequestThresholdEmbeddable oldValue = this.continuingSegmentSlowThreshold;
        this.continuingSegmentSlowThreshold = new RequestThresholdEmbeddable();
        this.continuingSegmentSlowThreshold.doFromDTO(continuingSegmentSlowThreshold, null);

        firePropertyChange("continuingSegmentSlowThreshold", oldValue == null ? null : oldValue.toString(),
                this.continuingSegmentSlowThreshold.toString());
    }
    
    /**
     * The call order matters. setAbsoluteTimeInSecs reads the absoluteBTStall field, so the flag
     * must be stored first. With absolute=true and time=-1 it throws; with absolute=false and
     * time=-1 it is accepted. Any IllegalArgumentException is rethrown as
     * IllegalObjectStateException, and by then the earlier stall fields have already changed.
     */
    public void setStallConfiguration(StallConfiguration btStallConfig) throws IllegalObjectStateException {
        if (btStallConfig == null) {
           throw new IllegalObjectStateException("Stall configuration is not specified");
       }
       try {
           setAbsoluteBTStall(btStallConfig.isAbsolute());
           setAbsoluteTimeInSecs(btStallConfig.getAbsoluteTimeInSecs());
           setBtSLAViolationMultiplier(btStallConfig.getBtSLAViolationMultiplier());
       } catch (IllegalArgumentException e) {
           throw new IllegalObjectStateException(e);
       }
    }

    /**
     * Builds a new StallConfiguration from the three flat columns on every call.
     */
    public StallConfiguration getStallConfiguration() {
       StallConfiguration stallConfig = new StallConfiguration();
       stallConfig.setAbsolute(isAbsoluteBTStall());
       stallConfig.setAbsoluteTimeInSecs(getAbsoluteTimeInSecs());
       stallConfig.setBtSLAViolationMultiplier(getBtSLAViolationMultiplier());
       return stallConfig;
    }
    
    /**
     * The enabled flag is stored before the values are checked. A value above 100 throws after the
     * flag has changed but before the values are replaced. Only the upper bound is checked: 100
     * itself and negative values pass. Example: {50.0f, 99.5f} is stored as "50.0,99.5", and an
     * empty array is stored as null.
     */
    public void setPercentileConfiguration(PercentileConfiguration percentileConfig) throws IllegalObjectStateException {
        if (percentileConfig == null) {
            throw new IllegalObjectStateException("Percentile configuration is not specified.");
        }
        setPercentileConfigEnabled(percentileConfig.isEnabled());
        float[] percentileValues = percentileConfig.getPercentileValues();
        if (percentileValues.length > 0) {
            // The capacity is only an initial size estimate; the builder grows as needed.
            StringBuilder values = new StringBuilder(percentileValues.length * 4);
            for (float val : percentileValues) {
                if (val > 100) {
                    throw new IllegalObjectStateException("Percentile config value cannot be > 100.");
                }
                if (values.length() > 0) {
                    values.append(PERCENTILE_SEPARATOR);
                }
                values.append(val);
            }
            setPercentileConfigValues(values.toString());
        } else {
            setPercentileConfigValues(null);
        }
    }
    
    /**
     * Reverses setPercentileConfiguration: "50.0,99.5" becomes {50.0f, 99.5f}. When the column is
     * null, only the enabled flag is set on the DTO.
     */
    public PercentileConfiguration getPercentileConfiguration() {
        PercentileConfiguration percentileConfig = new PercentileConfiguration();
        percentileConfig.setEnabled(isPercentileConfigEnabled());
        String percentileValues = getPercentileConfigValues();
        if (percentileValues != null) {
            String[] valueArr = percentileValues.split(PERCENTILE_SEPARATOR);
            float[] values = new float[valueArr.length];
            for (int i = 0; i < valueArr.length; ++i) {
                values[i] = Float.parseFloat(valueArr[i]);
            }
            percentileConfig.setPercentileValues(values);
        }
        return percentileConfig;
    }

    private boolean isAbsoluteBTStall() {
        return absoluteBTStall;
    }

    /**
     * Like the other scalar setters, it reports the change while the field still holds the old
     * value, then assigns.
     */
    private void setAbsoluteBTStall(boolean absoluteBTStall) {
        firePropertyChange("absoluteBTStall", this.absoluteBTStall ,absoluteBTStall);
        this.absoluteBTStall = absoluteBTStall;
    }

    private int getAbsoluteTimeInSecs() {
        return absoluteTimeInSecs;
    }

    /**
     * Rejects negative values only when absoluteBTStall is already true; zero passes. It throws
     * before the change event fires, so the field keeps its old value.
     */
    private void setAbsoluteTimeInSecs(int absoluteTimeInSecs) {
        if(absoluteTimeInSecs < 0 && absoluteBTStall){
            throw new IllegalArgumentException("BT stall absolute time should be more than 1 sec");
        }
        firePropertyChange("absoluteTimeInSecs", this.absoluteTimeInSecs ,absoluteTimeInSecs);
        this.absoluteTimeInSecs = absoluteTimeInSecs;
    }

    private int getBtSLAViolationMultiplier() {
        return btSLAViolationMultiplier;
    }

    private void setBtSLAViolationMultiplier(int btSLAViolationMultiplier) {
        firePropertyChange("btSLAViolationMultiplier", this.btSLAViolationMultiplier, btSLAViolationMultiplier);
        this.btSLAViolationMultiplier = btSLAViolationMultiplier;
    }
    
    private boolean isPercentileConfigEnabled() {
        return percentileConfigEnabled;
    }

    private void setPercentileConfigEnabled(boolean percentileConfigEnabled) {
        firePropertyChange("percentileConfigEnabled", this.percentileConfigEnabled, percentileConfigEnabled);
        this.percentileConfigEnabled = percentileConfigEnabled;
    }

    private String getPercentileConfigValues() {
        return percentileConfigValues;
    }

    private void setPercentileConfigValues(String percentileConfigValues) {
        firePropertyChange("percentileConfigValues", this.percentileConfigValues, percentileConfigValues);
        this.percentileConfigValues = percentileConfigValues;
    }

    /**
     * Calls doToDTO on all four thresholds. A threshold that setRequestThresholds never set would
     * cause a NullPointerException here.
     */
    @Override
    protected BTRequestThresholds doToDTO() {
        BTRequestThresholds btRequestThresholds = new BTRequestThresholds();
        btRequestThresholds.setContinuingSegmentSlowThreshold(this.continuingSegmentSlowThreshold.doToDTO());
        btRequestThresholds.setExitCallSlowThreshold(this.exitCallSlowThreshold.doToDTO());
        btRequestThresholds.setStartingNodeExtremelySlowThreshold(this.startingNodeExtremelySlowThreshold.doToDTO());
        btRequestThresholds.setStartingNodeSlowThreshold(this.startingNodeSlowThreshold.doToDTO());
        btRequestThresholds.setStallConfig(getStallConfiguration());
        btRequestThresholds.setPercentileConfig(getPercentileConfiguration());
        return btRequestThresholds;
    }

    /**
     * The EntityManager and optAppOrEntity are not used; all work happens in setRequestThresholds.
     */
    @Override
    protected void doFromDTO(BTRequestThresholds requestThresholds, EntityManager em, Optional optAppOrEntity) throws IllegalObjectStateException {
        setRequestThresholds(requestThresholds);
    }

    /**
     * Replaces the thresholds, then the stall settings, then the percentile settings. If a later
     * step throws, the earlier fields stay replaced and their change events have already fired.
     */
    public void setRequestThresholds(BTRequestThresholds requestThresholds) throws IllegalObjectStateException {

        setStartingNodeSlowThreshold(requestThresholds.getStartingNodeSlowThreshold());
        setStartingNodeExtremelySlowThreshold(requestThresholds.getStartingNodeExtremelySlowThreshold());
        setContinuingSegmentSlowThreshold(requestThresholds.getContinuingSegmentSlowThreshold());
        setExitCallSlowThreshold(requestThresholds.getExitCallSlowThreshold());
        setStallConfiguration(requestThresholds.getStallConfig());
        setPercentileConfiguration(requestThresholds.getPercentileConfig());
    }
}
