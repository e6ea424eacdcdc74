package com.appdynamics.analytics.scheduledquery;

/**
 * One observed metric value of a scheduled query, in the shape of a metric time slice.
 */
public class MetricObservation {

    private final Number sum;
    private final Number count;
    private final Number min;
    private final Number max;
    private final Number current;

    public MetricObservation(Number sum, Number count, Number min, Number max, Number current) {
        this.sum = sum;
        this.count = count;
        this.min = min;
        this.max = max;
        this.current = current;
    }

    /**
     * A single value observed once: it is the sum, min, max and current value, with count 1.
     */
    public MetricObservation(Number value) {
        this(value, 1, value, value, value);
    }

    public Number getSum() {
        return sum;
    }

    public Number getCount() {
        return count;
    }

    public Number getMin() {
        return min;
    }

    public Number getMax() {
        return max;
    }

    public Number getCurrent() {
        return current;
    }

    @Override
    public String toString() {
        return "MetricObservation{sum=" + sum + ", count=" + count + ", min=" + min + ", max=" + max
                + ", current=" + current + "}";
    }
}
