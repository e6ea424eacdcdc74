/*
 * Naming config that picks segments by position, created from JSON by Jackson with its type fixed
 * to SELECTED_SEGMENTS. It keeps the list of positions plus split and merge delimiters on top of
 * the base fields. Equality and hash include all three fields.
 */
package com.appdynamics.platform.services.config.ui.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Names the backend with the segments of the property at the given positions, split at the split
 * delimiter and joined with the merge delimiter.
 */
public class SelectedSegments extends NamingConfig {

    /**
     * Kept as the list given, with its order and any duplicates. Nothing checks the positions
     * against a segment count.
     */
    private final List<Integer> segments;
    private final String mergeDelimiter;
    private final String splitDelimiter;

    @JsonCreator
    public SelectedSegments(@JsonProperty("id") UUID id,
                            @JsonProperty("propertyToExtract") String propertyToExtract,
                            @JsonProperty("enabled") boolean isEnabled,
                            @JsonProperty("segments") List<Integer> segments,
                            @JsonProperty("mergeDelimiter") String mergeDelimiter,
                            @JsonProperty("splitDelimiter") String splitDelimiter) {
        super(id, propertyToExtract, isEnabled, Type.SELECTED_SEGMENTS);
        this.segments = segments;
        this.mergeDelimiter = mergeDelimiter;
        this.splitDelimiter = splitDelimiter;
    }

    public List<Integer> getSegments() {
        return segments;
    }

    public String getMergeDelimiter() {
        return mergeDelimiter;
    }

    public String getSplitDelimiter() {
        return splitDelimiter;
    }

    @Override
    public boolean equals(Object o) {
        // Passing super.equals means the same class, so the cast holds. The segment lists then
        // compare by element and order, so [0, 2] differs from [2, 0].
        if (!super.equals(o)) return false;
        SelectedSegments that = (SelectedSegments) o;
        return Objects.equals(segments, that.segments) && Objects.equals(mergeDelimiter, that.mergeDelimiter)
                && Objects.equals(splitDelimiter, that.splitDelimiter);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), segments, mergeDelimiter, splitDelimiter);
    }
}
