/*
 * Pairs a MetricCollection with an equally long list of protobuf metrics, so callers can read item
 * i and proto i together. It also passes through the collection's account, application, component,
 * node and timestamp accessors. The constructor checks only that the two sizes match; keeping the
 * same order is up to the caller.
 */
package com.appdynamics.metric.query;

import com.appdynamics.metadata.protobuf.generated.MetricProto;
import com.fenvetra.ee.controller.api.dto.MetricCollection;
import com.fenvetra.ee.controller.api.dto.MetricItem;

import java.util.List;

public class MetricItemAndProtoCollection {
    private final MetricCollection mc;
    private final List<MetricProto.Metric> protos;

    /**
     * @param metricItems MetricCollection
     * @param metricProtos List of protobuf metrics ordered the same as the list of metric items
     */
    public MetricItemAndProtoCollection(MetricCollection metricItems, List<MetricProto.Metric> metricProtos){
        // Rejecting mismatched sizes up front makes getProto(x) and getMetricItem(x) valid for the
        // same range of x, from 0 to size() minus one.
        if( metricItems.getMetrics().size() != metricProtos.size()){
            throw new IllegalArgumentException("sizes do not match");
        }
        this.mc = metricItems;
        this.protos = metricProtos;
    }

    public int size(){
        // Read live from the collection, so it matches the proto count only while neither list
        // changes after construction.
        return mc.getMetrics().size();
    }

    public MetricProto.Metric getProto(int x) {
        return protos.get(x);
    }

    public MetricItem getMetricItem(int x){
        return mc.getMetrics().get(x);
    }

    public long getNodeId() {
        return mc.getNodeId();
    }

    public long getApplicationComponentId() {
        return mc.getApplicationComponentId();
    }

    public long getApplicationId() {
        return mc.getApplicationId();
    }

    public long getAccountId() {
        return mc.getAccountId();
    }

    public List<MetricItem> getMetrics() {
        return mc.getMetrics();
    }

    public long getTimestamp() {
        return mc.getTimestamp();
    }
}
