/*
 * Associates each availability metric type, application or machine, with a metric id, and reads
 * ids through the inherited MetricIdsMap lookup.
 */
package com.appdynamics.metric.query;

public class AvailabilityMetricIds extends MetricIdsMap<AvailabilityMetricIds.AvailabilityMetricType> {
    public enum AvailabilityMetricType {
        APPLICATION, MACHINE;

        /**
         * True if this constant equals any argument; calling it with no arguments returns false.
         */
        public boolean isOfAnyType(AvailabilityMetricType... types) {
            for (AvailabilityMetricType type : types) {
                if (this.equals(type)) {
                    return true;
                }
            }
            return false;
        }
    }

    public long getAppAgentMetric() {
        return getMetricIdByType(AvailabilityMetricType.APPLICATION);
    }

    public long getMachineAgentMetric() {
        return getMetricIdByType(AvailabilityMetricType.MACHINE);
    }
}
