/*
 * Holds a tier's custom exit point definitions and backend discovery configs with a change time,
 * as a serializable value. Both lists start empty, and the two-argument constructor replaces only
 * the definitions. The copy constructor shares both list objects with its source, so a change to a
 * list through one instance shows through the other.
 */
package com.fenvetra.ee.rest.controller.request;

import com.fenvetra.ee.controller.api.dto.CustomExitPointDefinition;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The custom exit point definitions and backend discovery configs of a tier, with the time they last changed.
 */
public class CustomExitPointDefinitons implements SingularitySerializable {

    private static final long serialVersionUID = 1L;

    private long timestamp;
    /**
     * Starts empty so a default instance returns lists rather than null; the setters may still
     * store null.
     */
    private List<CustomExitPointDefinition> customExitPointDefinitions = new ArrayList<>();
    private List<BackendDiscoveryConfig> backendConfigs = new ArrayList<>();

    public CustomExitPointDefinitons() {
    }

    /**
     * Backend configs keep their empty default here.
     */
    public CustomExitPointDefinitons(long timestamp, List<CustomExitPointDefinition> customExitPointDefinitions) {
        this.timestamp = timestamp;
        this.customExitPointDefinitions = customExitPointDefinitions;
    }

    /**
     * A copy sharing the lists of the other instance.
     */
    public CustomExitPointDefinitons(CustomExitPointDefinitons other) {
        this.timestamp = other.timestamp;
        this.customExitPointDefinitions = other.customExitPointDefinitions;
        this.backendConfigs = other.backendConfigs;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<CustomExitPointDefinition> getCustomExitPointDefinitions() {
        return customExitPointDefinitions;
    }

    public void setCustomExitPointDefinitions(List<CustomExitPointDefinition> customExitPointDefinitions) {
        this.customExitPointDefinitions = customExitPointDefinitions;
    }

    public List<BackendDiscoveryConfig> getBackendConfigs() {
        return backendConfigs;
    }

    /**
     * A List is kept as it is; any other collection is copied into a new list.
     */
    public void setBackendConfigs(Collection<BackendDiscoveryConfig> backendConfigs) {
        // Null and List inputs are stored by reference, with no copy. For example, a HashSet of 3
        // configs becomes a new ArrayList of 3 in the set's iteration order, and later changes to
        // that set are not seen here.
        if (backendConfigs == null || backendConfigs instanceof List) {
            this.backendConfigs = (List<BackendDiscoveryConfig>) backendConfigs;
        } else {
            this.backendConfigs = new ArrayList<>(backendConfigs);
        }
    }

    @Override
    public String toString() {
        return "CustomExitPointDefinitons{" + "timestamp=" + timestamp + ", " + "customExitPointDefinitions=" + customExitPointDefinitions + ", " + "backendConfigs=" + backendConfigs + "}";
    }
}
