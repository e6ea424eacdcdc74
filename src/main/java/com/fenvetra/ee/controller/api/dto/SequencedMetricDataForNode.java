package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

/**
 * Plain holder pairing a node id and a next sequence id with one block of metric data. Both ids
 * are boxed Longs, so either can be null when unset, and callers must check before unboxing.
 */
@AS3CodeGen(exclude = true)
@IgnoreProtoGen
@UiCodeGen
@TSCodeGen(exclude = true)
public class SequencedMetricDataForNode {
    private Long nodeId;
    private Long nextSeqId;
    private MetricData metricData;
    
	/**
     * @return the nodeId
     */
    public Long getNodeId() {
        return nodeId;
    }
    /**
     * @param nodeId the nodeId to set
     */
    public void setNodeId(Long nodeId) {
        this.nodeId = nodeId;
    }
    /**
     * @return the nextSeqId
     */
    public Long getNextSeqId() {
        return nextSeqId;
    }
    /**
     * @param nextSeqId the nextSeqId to set
     */
    public void setNextSeqId(Long nextSeqId) {
        this.nextSeqId = nextSeqId;
    }
    /**
     * @return the metricData
     */
    public MetricData getMetricData() {
        return metricData;
    }
    /**
     * @param metricData the metricData to set
     */
    public void setMetricData(MetricData metricData) {
        this.metricData = metricData;
    }
}
