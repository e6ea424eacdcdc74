/*
 * Pairs an application id with a name prefix and can be created only through the static factory.
 * Equality, hash code and text form all use both fields, so two requests for the same application
 * and prefix make one cache key. A null prefix is allowed and equals another null prefix.
 */
package com.appdynamics.dis.metrics.metadata;

import java.util.Objects;

/**
 * Request for the number of metrics of an application whose names start with a prefix; used as
 * a cache key.
 */
public final class MetricCountRequest {

    private final int applicationId;
    private final String prefix;

    private MetricCountRequest(int applicationId, String prefix) {
        this.applicationId = applicationId;
        this.prefix = prefix;
    }

    public static MetricCountRequest from(int applicationId, String prefix) {
        return new MetricCountRequest(applicationId, prefix);
    }

    public int getApplicationId() {
        return applicationId;
    }

    public String getPrefix() {
        return prefix;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof MetricCountRequest)) {
            return false;
        }
        MetricCountRequest that = (MetricCountRequest) o;
        return applicationId == that.applicationId && Objects.equals(prefix, that.prefix);
    }

    @Override
    public int hashCode() {
        return Objects.hash(applicationId, prefix);
    }

    @Override
    public String toString() {
        // For application 7 and prefix abc this gives 7:abc.
        return applicationId + ":" + prefix;
    }
}
