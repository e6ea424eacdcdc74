/*
 * Holds one segment-selection naming setting tied to a backend configuration: a segments string
 * plus split and merge delimiters, all in final fields set by the constructor. It uses the same
 * two-level equality as the regex setting. equals and hashCode use only id and backendConfigId, so
 * instances that differ only in segments or delimiters are interchangeable as map keys.
 * isValueEqual checks every field and is the one to use when deciding whether content changed.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend;

import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.google.common.base.MoreObjects;

import java.util.Objects;
import java.util.UUID;

// segments config
public class SelectedSegmentsEntity implements NamingConfigEntity {

    private final UUID id;
    private final UUID backendConfigId;
    private final String propertyToExtract;
    private final boolean isEnabled;
    private final String segments;
    private final String mergeDelimiter;
    private final String splitDelimiter;

    /**
     * Four String parameters appear here: propertyToExtract, then after the flag segments,
     * mergeDelimiter and splitDelimiter. Merge comes before split, and the compiler cannot catch
     * two of them passed in swapped order.
     */
    public SelectedSegmentsEntity(final UUID id,
                                  final UUID backendConfigId,
                                  final String propertyToExtract,
                                  final boolean isEnabled,
                                  final String segments,
                                  final String mergeDelimiter,
                                  final String splitDelimiter) {
        this.id = id;
        this.backendConfigId = backendConfigId;
        this.propertyToExtract = propertyToExtract;
        this.isEnabled = isEnabled;
        this.segments = segments;
        this.mergeDelimiter = mergeDelimiter;
        this.splitDelimiter = splitDelimiter;
    }

    public String getSegments() {
        return segments;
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

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final SelectedSegmentsEntity that = (SelectedSegmentsEntity) o;
        // Only the two ids take part. For example, two instances with the same id and
        // backendConfigId but splitDelimiter "/" versus "." are equal here, yet isValueEqual
        // returns false for them.
        return Objects.equals(id, that.id) &&
               Objects.equals(backendConfigId, that.backendConfigId);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, which keeps the equals/hashCode contract.
        return Objects.hash(id, backendConfigId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("id", id)
                          .add("backendConfigId", backendConfigId)
                          .add("propertyToExtract", propertyToExtract)
                          .add("isEnabled", isEnabled)
                          .add("segments", segments)
                          .add("mergeDelimiter", mergeDelimiter)
                          .add("splitDelimiter", splitDelimiter)
                          .toString();
    }

    @Override
    public boolean isValueEqual(final Persistable other) {
        if (this == other) {return true;}
        // getClass is used rather than instanceof, so an instance of another NamingConfigEntity
        // type with the same ids is never value-equal.
        if (other == null || getClass() != other.getClass()) {return false;}
        final SelectedSegmentsEntity that = (SelectedSegmentsEntity) other;
        return this.isEnabled == that.isEnabled &&
               Objects.equals(id, that.id) &&
               Objects.equals(backendConfigId, that.backendConfigId) &&
               Objects.equals(propertyToExtract, that.propertyToExtract) &&
               Objects.equals(segments, that.segments) &&
               Objects.equals(mergeDelimiter, that.mergeDelimiter) &&
               Objects.equals(splitDelimiter, that.splitDelimiter);
    }
}
