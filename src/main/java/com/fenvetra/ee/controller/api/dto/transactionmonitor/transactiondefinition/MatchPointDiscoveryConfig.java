/*
 * Groups the discovery switch, resolution, naming scheme and exclude rules for one kind of entry
 * point. Two helper methods read and write the naming scheme properties through namingConfig, and
 * the setter creates the config when it is absent.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.DiscoveryResolution;

import java.io.Serializable;

/**
 * How transactions of one entry point type are discovered and named.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class MatchPointDiscoveryConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * This starts false, unlike the enabled flag of CustomMatchPointDefinition, so a new config
     * has discovery off until it is set.
     */
    private boolean enabled;
    private DiscoveryResolution discoveryResolution;
    private DiscoveryNamingConfig namingConfig;
    /**
     * The array is held as given and is null until set.
     */
    private ExcludeRule[] excludes;

    public MatchPointDiscoveryConfig() {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public DiscoveryResolution getDiscoveryResolution() {
        return discoveryResolution;
    }

    public void setDiscoveryResolution(DiscoveryResolution discoveryResolution) {
        this.discoveryResolution = discoveryResolution;
    }

    public DiscoveryNamingConfig getNamingConfig() {
        return namingConfig;
    }

    public void setNamingConfig(DiscoveryNamingConfig namingConfig) {
        this.namingConfig = namingConfig;
    }

    public ExcludeRule[] getExcludes() {
        return excludes;
    }

    public void setExcludes(ExcludeRule[] excludes) {
        this.excludes = excludes;
    }

    /**
     * The properties of the naming config, or null without one.
     */
    @JsonIgnore
    public NameValuePair[] getNamingSchemeProperties() {
        // @JsonIgnore keeps this derived view out of Jackson's output, where the same array
        // already appears inside namingConfig.
        return namingConfig == null ? null : namingConfig.getProperties();
    }

    /**
     * Sets the properties of the naming config, creating it when there is none.
     */
    public void setNamingSchemeProperties(NameValuePair[] properties) {
        if (namingConfig == null) {
            // A config created here has a null namingSchemeType, and only the properties are
            // filled, so callers must set the type separately.
            namingConfig = new DiscoveryNamingConfig();
        }
        namingConfig.setProperties(properties);
    }
}
