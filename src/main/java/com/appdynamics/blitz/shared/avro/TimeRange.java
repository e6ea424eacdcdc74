/*
 * Holds a start and an end instant in epoch milliseconds, set through the two-argument
 * constructor, the setters or a Builder. Nothing checks that the start comes before the end.
 */
package com.appdynamics.blitz.shared.avro;

/**
 * A time range in epoch milliseconds.
 */
public class TimeRange {

    private long startMillis;
    private long endMillis;

    public TimeRange() {
    }

    public TimeRange(long startMillis, long endMillis) {
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public long getStartMillis() {
        return startMillis;
    }

    public void setStartMillis(long startMillis) {
        this.startMillis = startMillis;
    }

    public long getEndMillis() {
        return endMillis;
    }

    public void setEndMillis(long endMillis) {
        this.endMillis = endMillis;
    }

    public static class Builder {

        private long startMillis;
        private long endMillis;

        public Builder setStartMillis(long startMillis) {
            this.startMillis = startMillis;
            return this;
        }

        public Builder setEndMillis(long endMillis) {
            this.endMillis = endMillis;
            return this;
        }

        /**
         * Values never set on the builder stay 0, so newBuilder().build() gives the range 0 to 0.
         */
        public TimeRange build() {
            return new TimeRange(startMillis, endMillis);
        }
    }
}
