/*
 * Matches FirstNSegments field for field but fixes the type to LAST_N_SEGMENTS, so Jackson maps
 * JSON with that type name here; the count and both delimiters join the parent's fields in
 * equality and hashing.
 */
package com.appdynamics.platform.services.config.sdk.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;
import java.util.UUID;

/**
 * Names the backend with the last numOfSegments segments of the property, split at the split
 * delimiter and joined with the merge delimiter.
 */
public class LastNSegments extends NamingConfig {

    /**
     * Kept as given with no range check; nothing here caps it at the number of segments a property
     * has.
     */
    private final int numOfSegments;
    private final String mergeDelimiter;
    private final String splitDelimiter;

    @JsonCreator
    public LastNSegments(@JsonProperty("id") UUID id,
            @JsonProperty("propertyToExtract") String propertyToExtract,
            @JsonProperty("enabled") boolean isEnabled,
            @JsonProperty("numOfSegments") int numOfSegments,
            @JsonProperty("mergeDelimiter") String mergeDelimiter,
            @JsonProperty("splitDelimiter") String splitDelimiter) {
        super(id, propertyToExtract, isEnabled, Type.LAST_N_SEGMENTS);
        this.numOfSegments = numOfSegments;
        this.mergeDelimiter = mergeDelimiter;
        this.splitDelimiter = splitDelimiter;
    }

    public int getNumOfSegments() {
        return numOfSegments;
    }

    public String getMergeDelimiter() {
        return mergeDelimiter;
    }

    public String getSplitDelimiter() {
        return splitDelimiter;
    }

    @Override
    public boolean equals(Object o) {
        // super.equals already checks identity, null and the exact class, so the cast that follows
        // always succeeds.
        if (!super.equals(o)) return false;
        LastNSegments that = (LastNSegments) o;
        return numOfSegments == that.numOfSegments && Objects.equals(mergeDelimiter, that.mergeDelimiter)
                && Objects.equals(splitDelimiter, that.splitDelimiter);
    }

    @Override
    public int hashCode() {
        // Includes the parent hash, keeping equal objects' hashes equal across both levels.
        return Objects.hash(super.hashCode(), numOfSegments, mergeDelimiter, splitDelimiter);
    }
}
