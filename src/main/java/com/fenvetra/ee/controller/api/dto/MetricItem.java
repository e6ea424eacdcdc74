/*
 * Immutable carrier that pairs one metric id with a raw value and the time rollup, cluster rollup
 * and hole-handling choices that go with it. All five fields are set once in the constructor and
 * exposed through getters. Equality covers all five fields and uses a canEqual check so that
 * subclasses can keep equals symmetric; hashCode mixes the same five fields, so the two stay
 * consistent.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.constants.MetricClusterRollupType;
import com.fenvetra.ee.controller.api.constants.MetricHoleHandlingType;
import com.fenvetra.ee.controller.api.constants.MetricTimeRollupType;

import java.io.Serializable;

@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class MetricItem implements Serializable{

    private static final long serialVersionUID = 1L;
    /**
     * An int id, narrower than the long ids used by MetricData and MetricScopePair.
     */
    private final int metricId;
    private final RawMetricValue value;
    private final MetricTimeRollupType timeRollupType;
    private final MetricClusterRollupType clusterRollupType;
    private final MetricHoleHandlingType holeHandlingType;

    /**
     * No argument is checked; any of the reference fields may be null, and equals and hashCode
     * handle that.
     */
    public MetricItem(int metricId, RawMetricValue value, MetricTimeRollupType timeRollupType,
                      MetricClusterRollupType clusterRollupType, MetricHoleHandlingType holeHandlingType) {
        this.metricId = metricId;
        this.value = value;
        this.timeRollupType = timeRollupType;
        this.clusterRollupType = clusterRollupType;
        this.holeHandlingType = holeHandlingType;
    }

    public int getMetricId() {
        return metricId;
    }

    public MetricHoleHandlingType getHoleHandlingType() {
        return holeHandlingType;
    }

    public RawMetricValue getValue() {
        return value;
    }

    /**
     * Shows only the id and the value after the Object.toString prefix, not the three rollup and
     * hole-handling types.
     */
    @Override
    public String toString()
    {
        String TAB = "\n        ";

        String retValue = "";

        retValue =  "MetricItem ( "
                + super.toString() + TAB
                + "metricId = " + this.metricId + TAB
                + "value = " + this.value + TAB
                + " )";


        return retValue;
    }

    public MetricTimeRollupType getTimeRollupType() {
        return timeRollupType;
    }

    public MetricClusterRollupType getClusterRollupType() {
        return clusterRollupType;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof MetricItem)) return false;

        MetricItem other = (MetricItem) o;

        // Asks the other object whether it accepts this one; a subclass that overrides canEqual to
        // require its own type then gives false against a plain MetricItem from either side.
        if (!other.canEqual(this)) return false;
        if (getMetricId() != other.getMetricId()) return false;

        // Each reference field is compared null-safely: two nulls match, while a single null does
        // not.
        Object thisValue = getValue();
        Object otherValue = other.getValue();
        if (thisValue == null ? otherValue != null : !thisValue.equals(otherValue)) return false;

        Object thisTimeRollupType = getTimeRollupType();
        Object otherTimeRollupType = other.getTimeRollupType();
        if (thisTimeRollupType == null ? otherTimeRollupType != null
                : !thisTimeRollupType.equals(otherTimeRollupType)) return false;

        Object thisClusterRollupType = getClusterRollupType();
        Object otherClusterRollupType = other.getClusterRollupType();
        if (thisClusterRollupType == null ? otherClusterRollupType != null
                : !thisClusterRollupType.equals(otherClusterRollupType)) return false;

        Object thisHoleHandlingType = getHoleHandlingType();
        Object otherHoleHandlingType = other.getHoleHandlingType();
        if (thisHoleHandlingType == null ? otherHoleHandlingType != null
                : !thisHoleHandlingType.equals(otherHoleHandlingType)) return false;

        return true;
    }

    /**
     * A subclass that adds fields should override this to test for its own type, along with equals
     * and hashCode.
     */
    protected boolean canEqual(Object other) {
        return other instanceof MetricItem;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and for each field multiplies by 59 and adds that field's hash, with 43
        // standing in for null; e.g. id 2 gives 1*59+2=61, then a null value gives 61*59+43=3642,
        // and so on.
        final int PRIME = 59;
        int result = 1;
        result = result * PRIME + getMetricId();
        Object valueObject = getValue();
        result = result * PRIME + (valueObject == null ? 43 : valueObject.hashCode());
        Object timeRollup = getTimeRollupType();
        result = result * PRIME + (timeRollup == null ? 43 : timeRollup.hashCode());
        Object clusterRollup = getClusterRollupType();
        result = result * PRIME + (clusterRollup == null ? 43 : clusterRollup.hashCode());
        Object holeHandling = getHoleHandlingType();
        result = result * PRIME + (holeHandling == null ? 43 : holeHandling.hashCode());
        return result;
    }
}
