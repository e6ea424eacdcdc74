/*
 * Holds the filter settings for one kind of flow map item: eight metric criteria, an array of
 * entity ids and a node count. Every member is a plain field reached through a getter and setter
 * pair. There are no checks and no derived values, and no member reads another, so each criterion
 * stays null and the count stays zero until a caller sets them. HTMLFlowViewPreferenceValue keeps
 * three separate instances of this class, in its componentFilter, backendFilter and
 * applicationFilter fields.
 */
package com.fenvetra.ee.controller.api.dto.preferences.flowView;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Filter model class for FlowMap components and backends.
 *
 * @see HTMLFlowViewPreferenceValue
 * @see FlowItemFilterCriteria
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class FlowItemFilter
{
    /**
     * Each criterion is independent of the other seven and stays null unless its own setter is
     * called; nothing here combines them or picks a default.
     */
    private FlowItemFilterCriteria responseTimeFiler;
    private FlowItemFilterCriteria callsPerMinFilter;
    private FlowItemFilterCriteria errorsPerMinFilter;
    private FlowItemFilterCriteria totalCallsFilter;
    private FlowItemFilterCriteria totalErrorsFilter;
    private FlowItemFilterCriteria timeConsumedFilter;
    private FlowItemFilterCriteria latencyFilter;
    private FlowItemFilterCriteria throughputFilter;

    /**
     * Kept by reference: setEntityIds stores the caller's array and getEntityIds returns that same
     * array, so writing to its elements from either side changes this filter's state.
     */
    private long[] entityIds;
    /**
     * Defaults to 0 when never set, and the setter accepts any long, including zero or a negative
     * value.
     */
    private long numberOfNodes;

    public long[] getEntityIds() {
        return entityIds;
    }

    public void setEntityIds(final long[] entityIds) {
        this.entityIds = entityIds;
    }

    public long getNumberOfNodes() {
        return numberOfNodes;
    }

    public void setNumberOfNodes(final long numberOfNodes) {
        this.numberOfNodes = numberOfNodes;
    }

    /**
     * The accessor names follow the field name responseTimeFiler exactly, so callers and any
     * property-name mapping must use that spelling.
     */
    public FlowItemFilterCriteria getResponseTimeFiler()
    {
        return responseTimeFiler;
    }

    public void setResponseTimeFiler(FlowItemFilterCriteria responseTimeFiler)
    {
        this.responseTimeFiler = responseTimeFiler;
    }

    public FlowItemFilterCriteria getCallsPerMinFilter()
    {
        return callsPerMinFilter;
    }

    public void setCallsPerMinFilter(FlowItemFilterCriteria callsPerMinFilter)
    {
        this.callsPerMinFilter = callsPerMinFilter;
    }

    public FlowItemFilterCriteria getErrorsPerMinFilter()
    {
        return errorsPerMinFilter;
    }

    public void setErrorsPerMinFilter(FlowItemFilterCriteria errorsPerMinFilter)
    {
        this.errorsPerMinFilter = errorsPerMinFilter;
    }

    public FlowItemFilterCriteria getTotalCallsFilter()
    {
        return totalCallsFilter;
    }

    public void setTotalCallsFilter(FlowItemFilterCriteria totalCallsFilter)
    {
        this.totalCallsFilter = totalCallsFilter;
    }

    public FlowItemFilterCriteria getTotalErrorsFilter()
    {
        return totalErrorsFilter;
    }

    public void setTotalErrorsFilter(FlowItemFilterCriteria totalErrorsFilter)
    {
        this.totalErrorsFilter = totalErrorsFilter;
    }

    public FlowItemFilterCriteria getTimeConsumedFilter()
    {
        return timeConsumedFilter;
    }

    public void setTimeConsumedFilter(FlowItemFilterCriteria timeConsumedFilter)
    {
        this.timeConsumedFilter = timeConsumedFilter;
    }

    public FlowItemFilterCriteria getLatencyFilter()
    {
        return latencyFilter;
    }

    public void setLatencyFilter(FlowItemFilterCriteria latencyFilter)
    {
        this.latencyFilter = latencyFilter;
    }

    public FlowItemFilterCriteria getThroughputFilter()
    {
        return throughputFilter;
    }

    public void setThroughputFilter(FlowItemFilterCriteria throughputFilter)
    {
        this.throughputFilter = throughputFilter;
    }
}
