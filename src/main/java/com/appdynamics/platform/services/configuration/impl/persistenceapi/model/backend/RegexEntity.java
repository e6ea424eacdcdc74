/*
 * Holds one regex-based naming setting tied to a backend configuration, as seven final fields that
 * the constructor sets once and the getters expose. Two kinds of equality coexist. equals and
 * hashCode look only at id and backendConfigId, so hash-based collections treat two instances with
 * the same pair as one entry even if their regex differs. isValueEqual compares every field to
 * tell whether the stored content changed.
 */
package com.appdynamics.platform.services.configuration.impl.persistenceapi.model.backend;

import com.appdynamics.platform.services.entitystore.model.features.Persistable;
import com.google.common.base.MoreObjects;

import java.util.Objects;
import java.util.UUID;

// regex config
public class RegexEntity implements NamingConfigEntity {

    private final UUID id;
    private final UUID backendConfigId;
    private final String propertyToExtract;
    private final String mergeDelimiter;
    private final String regex;
    private final boolean isEnabled;
    private final String groups;

    /**
     * Parameter order differs from field order: isEnabled comes fourth, ahead of mergeDelimiter. A
     * caller can also swap the three trailing String parameters without any compile error.
     */
    public RegexEntity(final UUID id,
                       final UUID backendConfigId,
                       final String propertyToExtract,
                       final boolean isEnabled,
                       final String mergeDelimiter,
                       final String regex,
                       final String groups) {
        this.id = id;
        this.backendConfigId = backendConfigId;
        this.propertyToExtract = propertyToExtract;
        this.mergeDelimiter = mergeDelimiter;
        this.regex = regex;
        this.isEnabled = isEnabled;
        this.groups = groups;
    }

    public String getMergeDelimiter() {
        return mergeDelimiter;
    }

    public String getRegex() {
        return regex;
    }

    public String getGroups() {
        return groups;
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
        final RegexEntity that = (RegexEntity) o;
        // Identity is the id pair only, and two null ids compare equal through Objects.equals. For
        // example, two instances sharing both ids but holding regex "a+" and "b+" are equal here
        // and hash alike.
        return Objects.equals(id, that.id) &&
               Objects.equals(backendConfigId, that.backendConfigId);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal objects always land in the same hash
        // bucket.
        return Objects.hash(id, backendConfigId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("id", id)
                          .add("backendConfigId", backendConfigId)
                          .add("propertyToExtract", propertyToExtract)
                          .add("mergeDelimiter", mergeDelimiter)
                          .add("regex", regex)
                          .add("isEnabled", isEnabled)
                          .add("groups", groups)
                          .toString();
    }

    @Override
    public boolean isValueEqual(final Persistable other) {
        if (this == other) { return true;}
        // The exact-class check means a subclass instance is never value-equal, even when its
        // fields are identical.
        if (other == null || getClass() != other.getClass()) { return false;}
        final RegexEntity that = (RegexEntity) other;
        // The primitive flag is compared first, so a differing enabled state short-circuits before
        // any object comparison.
        return this.isEnabled == that.isEnabled &&
               Objects.equals(id, that.id) &&
               Objects.equals(backendConfigId, that.backendConfigId) &&
               Objects.equals(propertyToExtract, that.propertyToExtract) &&
               Objects.equals(mergeDelimiter, that.mergeDelimiter) &&
               Objects.equals(regex, that.regex) &&
               Objects.equals(groups, that.groups);
    }
}
