/*
 * Describes a backend discovery rule for one exit point type and subtype: the identity options
 * used to name discovered backends, the conditions a backend must meet, flags for discovery and
 * correlation, and a priority. It inherits naming and versioning from
 * ASubHierarchicalConfigObject. The full constructor sets the name through the inherited setName,
 * and deepCopy writes this object's state into another instance.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * A rule that discovers backends of one exit point type and names them from identity options.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class BackendDiscoveryConfig extends ASubHierarchicalConfigObject {
    private static final long serialVersionUID = 1L;

    private String exitPointType;
    private String exitPointSubType;
    private BackendIdentityOption[] identityOptions;
    private BackendDiscoveryCondition[] discoveryConditions;
    /**
     * The three flags are independent; nothing here stops correlationEnabled from being true while
     * supportsCorrelation is false.
     */
    private boolean discoveryEnabled;
    private boolean correlationEnabled;
    private boolean supportsCorrelation;
    /**
     * Defaults to 0, which the seven-argument constructor keeps because it takes no priority.
     */
    private int priority;

    public BackendDiscoveryConfig() {
    }

    public String getExitPointType() {
        return exitPointType;
    }

    public void setExitPointType(String exitPointType) {
        this.exitPointType = exitPointType;
    }

    public String getExitPointSubType() {
        return exitPointSubType;
    }

    public void setExitPointSubType(String exitPointSubType) {
        this.exitPointSubType = exitPointSubType;
    }

    public BackendIdentityOption[] getIdentityOptions() {
        return identityOptions;
    }

    public void setIdentityOptions(BackendIdentityOption[] identityOptions) {
        this.identityOptions = identityOptions;
    }

    public BackendDiscoveryCondition[] getDiscoveryConditions() {
        return discoveryConditions;
    }

    public void setDiscoveryConditions(BackendDiscoveryCondition[] discoveryConditions) {
        this.discoveryConditions = discoveryConditions;
    }

    public boolean isDiscoveryEnabled() {
        return discoveryEnabled;
    }

    public void setDiscoveryEnabled(boolean discoveryEnabled) {
        this.discoveryEnabled = discoveryEnabled;
    }

    public boolean isCorrelationEnabled() {
        return correlationEnabled;
    }

    public void setCorrelationEnabled(boolean correlationEnabled) {
        this.correlationEnabled = correlationEnabled;
    }

    public boolean isSupportsCorrelation() {
        return supportsCorrelation;
    }

    public void setSupportsCorrelation(boolean supportsCorrelation) {
        this.supportsCorrelation = supportsCorrelation;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Leaves discoveryConditions null and priority 0; callers needing either must set them
     * afterwards.
     */
    public BackendDiscoveryConfig(String name, String exitPointType, String exitPointSubType, BackendIdentityOption[] identityOptions,
                                  boolean discoveryEnabled, boolean correlationEnabled, boolean supportsCorrelation) {
        setName(name);
        this.exitPointType = exitPointType;
        this.exitPointSubType = exitPointSubType;
        this.identityOptions = identityOptions;
        this.discoveryEnabled = discoveryEnabled;
        this.correlationEnabled = correlationEnabled;
        this.supportsCorrelation = supportsCorrelation;
    }

    /**
     * Copies every value into the given config; arrays are copied, their items are shared.
     */
    public void deepCopy(BackendDiscoveryConfig dto) {
        // The parent part is copied first, then the fields of this class, into the given target,
        // which must not be null.
        super.deepCopy(dto);
        dto.setExitPointType(exitPointType);
        dto.setExitPointSubType(exitPointSubType);
        // clone makes a new array holding the same items: replacing an element in the copy leaves
        // this object alone, but changing an option's contents shows in both. Example: copying [a,
        // b] gives the target a new array [a, b] with the very same a and b.
        dto.setIdentityOptions(identityOptions == null ? null : identityOptions.clone());
        dto.setDiscoveryConditions(discoveryConditions == null ? null : discoveryConditions.clone());
        dto.setDiscoveryEnabled(discoveryEnabled);
        dto.setCorrelationEnabled(correlationEnabled);
        dto.setSupportsCorrelation(supportsCorrelation);
        dto.setPriority(priority);
        // The version is set from this object's getVersion after the parent copy, so the target
        // ends with this object's version.
        dto.setVersion(getVersion());
    }
}
