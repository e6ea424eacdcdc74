/*
 * Naming config of type REGEX holding a pattern, the group numbers to keep and a merge delimiter,
 * all compared in equals and hashed beside the parent fields.
 */
package com.appdynamics.platform.services.config.sdk.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Names the backend with the given groups of a regular expression match of the property, joined
 * with the merge delimiter.
 */
public class Regex extends NamingConfig {

    private final String mergeDelimiter;
    /**
     * Taken as given: no check against the pattern's group count, and a null list stays null.
     */
    private final List<Integer> groups;
    /**
     * Kept as text; nothing here compiles it, so an invalid pattern is accepted at construction.
     */
    private final String regex;

    @JsonCreator
    public Regex(@JsonProperty("id") UUID id,
                 @JsonProperty("propertyToExtract") String propertyToExtract,
                 @JsonProperty("enabled") boolean isEnabled,
                 @JsonProperty("mergeDelimiter") String mergeDelimiter,
                 @JsonProperty("groups") List<Integer> groups,
                 @JsonProperty("regex") String regex) {
        super(id, propertyToExtract, isEnabled, Type.REGEX);
        this.mergeDelimiter = mergeDelimiter;
        this.groups = groups;
        this.regex = regex;
    }

    public String getMergeDelimiter() {
        return mergeDelimiter;
    }

    public List<Integer> getGroups() {
        return groups;
    }

    public String getRegex() {
        return regex;
    }

    @Override
    public boolean equals(Object o) {
        if (!super.equals(o)) return false;
        Regex that = (Regex) o;
        // List equality follows order, so groups [1, 2] and [2, 1] make unequal configs.
        return Objects.equals(mergeDelimiter, that.mergeDelimiter) && Objects.equals(groups, that.groups)
                && Objects.equals(regex, that.regex);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), mergeDelimiter, groups, regex);
    }
}
