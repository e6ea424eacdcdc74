/*
 * Naming configuration for a backend config. It holds a property name, an edge choice (FIRST or
 * LAST), a split delimiter, a merge delimiter and a segment count, all stored as given with no
 * checks. As with the other NamingConfigEntity types, equals and hashCode use only id and
 * backendConfigId, while isValueEqual compares every field.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend;

import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.google.common.base.MoreObjects;

import java.util.Objects;
import java.util.UUID;

public class EdgeSegmentsEntity implements NamingConfigEntity {

    private final UUID id;
    private final UUID backendConfigId;
    private final String propertyToExtract;
    private final boolean isEnabled;
    private final EdgeSegment edgeSegment;
    private final String mergeDelimiter;
    private final String splitDelimiter;
    private final int numberOfSegments;

    public EdgeSegmentsEntity(UUID id, UUID backendConfigId, String propertyToExtract, boolean isEnabled,
                              EdgeSegment edgeSegment, String mergeDelimiter, String splitDelimiter, int numberOfSegments) {
        this.id = id;
        this.backendConfigId = backendConfigId;
        this.propertyToExtract = propertyToExtract;
        this.isEnabled = isEnabled;
        this.edgeSegment = edgeSegment;
        this.mergeDelimiter = mergeDelimiter;
        this.splitDelimiter = splitDelimiter;
        this.numberOfSegments = numberOfSegments;
    }

    public int getNumberOfSegments() {
        return numberOfSegments;
    }

    public EdgeSegment getEdgeSegment() {
        return edgeSegment;
    }

    public String getMergeDelimiter() {
        return mergeDelimiter;
    }

    public String getSplitDelimiter() {
        return splitDelimiter;
    }

    @Override
    public UUID getBackendConfigId() {
        return backendConfigId;
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public String getPropertyToExtract() {
        return propertyToExtract;
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    /**
     * Compares ids only, so two instances with the same ids but different delimiters or counts are
     * equal. This method also decides element matches when BackendConfigEntity compares its sorted
     * naming arrays.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EdgeSegmentsEntity that = (EdgeSegmentsEntity) o;
        return Objects.equals(id, that.id) &&
                Objects.equals(backendConfigId, that.backendConfigId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, backendConfigId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("backendConfigId", backendConfigId)
                .add("propertyToExtract", propertyToExtract)
                .add("isEnabled", isEnabled)
                .add("edgeSegment", edgeSegment)
                .add("mergeDelimiter", mergeDelimiter)
                .add("splitDelimiter", splitDelimiter)
                .add("numberOfSegments", numberOfSegments)
                .toString();
    }

    /**
     * Compares every field. The enum is compared with == because each constant is a single
     * instance, so two null edgeSegment values also count as equal.
     */
    @Override
    public boolean isValueEqual(Persistable other) {
        if (this == other) return true;
        if (other == null || getClass() != other.getClass()) return false;
        EdgeSegmentsEntity that = (EdgeSegmentsEntity) other;
        return isEnabled == that.isEnabled &&
                numberOfSegments == that.numberOfSegments &&
                Objects.equals(id, that.id) &&
                Objects.equals(backendConfigId, that.backendConfigId) &&
                Objects.equals(propertyToExtract, that.propertyToExtract) &&
                edgeSegment == that.edgeSegment &&
                Objects.equals(mergeDelimiter, that.mergeDelimiter) &&
                Objects.equals(splitDelimiter, that.splitDelimiter);
    }

    /**
     * Selects one end, and only FIRST and LAST exist, so any switch on this enum has two cases to
     * cover.
     */
    public enum EdgeSegment {
        FIRST, LAST
    }
}
