/*
 * Embeddable holding how a request threshold is evaluated: by standard deviation, by percentage
 * deviation or by a static time in milliseconds. doFromDTO first sets the evaluation type, then
 * switches on it and copies only the values that type uses, each through a validating setter that
 * throws IllegalArgumentException when the value counts as unset. doToDTO copies all five fields
 * whatever the type, and toString formats only the fields of the stored type.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.RequestThreshold;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ThresholdEvaluationType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * All columns are non-null and mapped into the embedding entity, so fields the current type does
 * not use are still stored, as zero until they are first set.
 */
@Embeddable
public class RequestThresholdEmbeddable {
    @Column(name="evaluation_type", nullable = false)
    @Enumerated(EnumType.STRING)
    private ThresholdEvaluationType evaluationType;

    @Column(name="percentage_threshold", nullable = false)
    private int percentageThreshold;

    @Column(name="percentage_threshold_evaluation_minutes", nullable = false)
    private int percentageThresholdEvaluationMinutes;

    @Column(name="static_threshold_in_millis", nullable = false)
    private int staticThresholdInMillis;

    @Column(name="standard_deviation_threshold", nullable = false)
    private float standardDeviationThreshold;

    /**
     * Fields the chosen type does not use keep their earlier values: switching from
     * PERCENTAGE_DEVIATION to STATIC leaves the old percentage fields in place, and doToDTO still
     * returns them. Example: STANDARD_DEVIATION with minutes 5 and threshold 2.5 sets only those
     * two fields. The em parameter is not read.
     */
    protected void doFromDTO(RequestThreshold dto, EntityManager em) throws IllegalObjectStateException {
        setEvaluationType(dto.getEvaluationType());
        // Switches on the field just set, so a null type has already been rejected by
        // setEvaluationType.
        switch(evaluationType) {
            case STANDARD_DEVIATION:
                setPercentageThresholdEvaluationMinutes(dto.getPercentageThresholdEvaluationMinutes());
                setStandardDeviationThreshold(dto.getStandardDeviationThreshold());
                break;
            case PERCENTAGE_DEVIATION:
                setPercentageThreshold(dto.getPercentageThreshold());
                setPercentageThresholdEvaluationMinutes(dto.getPercentageThresholdEvaluationMinutes());
                break;
            case STATIC:
                setStaticThresholdInMillis(dto.getStaticThresholdInMillis());
                break;
            default:
                throw new IllegalArgumentException(evaluationType + " is not supported");
        }
    }

    public void setEvaluationType(ThresholdEvaluationType evaluationType) {
        // Only null is rejected here; whether a non-null constant is supported is decided by the
        // switch in doFromDTO.
        if (evaluationType == null) {
            throw new IllegalArgumentException(evaluationType + " is not specified");
        }
        this.evaluationType = evaluationType;
    }

    public void setStandardDeviationThreshold(float standardDeviationThreshold) {
        // Zero and negative values count as unset, so both 0.0 and -1.5 throw.
        if (standardDeviationThreshold <= 0) {
            throw new IllegalArgumentException("Standard deviation threshold is not specified");
        }
        this.standardDeviationThreshold = standardDeviationThreshold;
    }

    private void setPercentageThreshold(int percentageThreshold) {
        // Accepts 1 and above; 0, the default of an int field, counts as unset.
        if (percentageThreshold < 1) {
            throw new IllegalArgumentException("Percentage threshold is not specified");
        }
        this.percentageThreshold = percentageThreshold;
    }

    private void setPercentageThresholdEvaluationMinutes(int percentageThresholdEvaluationMinutes) {
        // Same rule for the evaluation window: at least 1 minute.
        if (percentageThresholdEvaluationMinutes < 1) {
            throw new IllegalArgumentException("Percentage threshold evaluaton minutes is not specified");
        }
        this.percentageThresholdEvaluationMinutes = percentageThresholdEvaluationMinutes;
    }

    private void setStaticThresholdInMillis(int staticThresholdInMillis) {
        // Only exactly 0 counts as unset; any other value, negative ones included, is stored.
        if (staticThresholdInMillis == 0) {
            throw new IllegalArgumentException("Static threshold is not specified");
        }
        this.staticThresholdInMillis = staticThresholdInMillis;
    }

    protected RequestThreshold doToDTO() {
        RequestThreshold dto = new RequestThreshold();
        dto.setEvaluationType(evaluationType);
        dto.setPercentageThreshold(percentageThreshold);
        dto.setPercentageThresholdEvaluationMinutes(percentageThresholdEvaluationMinutes);
        dto.setStaticThresholdInMillis(staticThresholdInMillis);
        dto.setStandardDeviationThreshold(standardDeviationThreshold);

        return dto;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(evaluationType).append(" ");
        // Switching on a null type throws NullPointerException, so doFromDTO or setEvaluationType
        // must run first. Example: PERCENTAGE_DEVIATION with 20 and 10 prints the type followed by
        // "20% 10 minutes".
        switch(evaluationType) {
            case STANDARD_DEVIATION:
                sb.append(standardDeviationThreshold).append(" std dev ");
                sb.append(percentageThresholdEvaluationMinutes).append(" minutes");
                break;
            case PERCENTAGE_DEVIATION:
                sb.append(percentageThreshold).append("% ");
                sb.append(percentageThresholdEvaluationMinutes).append(" minutes");
                break;
            case STATIC:
                sb.append(staticThresholdInMillis).append(" millis");
                break;
            default:
                throw new IllegalArgumentException(evaluationType + " is not supported");
        }
        return sb.toString();
    }
}
