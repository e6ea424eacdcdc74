/*
 * Records, for one entry point type, an on/off flag for automatic discovery, the naming config
 * used for discovered endpoints and the owning tier id. It sits inside the hierarchical config
 * model it extends. All values pass through setters unchecked.
 */
package com.fenvetra.ee.controller.api.dto.serviceendpoint;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ASubHierarchicalConfigObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;

/**
 * Whether service endpoints of one entry point type are discovered automatically, and how they are named. The tier id is set only for a config attached to a tier.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class ServiceEndpointMatchConfig extends ASubHierarchicalConfigObject {
    private static final long serialVersionUID = 1L;

    /**
     * Free text, not checked against known entry point types.
     */
    private String entryPointTypeString;
    /**
     * False by default, so a config built without calling setEnabled leaves discovery off.
     */
    private boolean enabled;
    private DiscoveryNamingConfig discoveryConfig;
    /**
     * A primitive long, so a config not attached to a tier reads 0 here rather than null.
     */
    private long applicationComponentId;

    public String getEntryPointTypeString() {
        return entryPointTypeString;
    }

    public void setEntryPointTypeString(String entryPointTypeString) {
        this.entryPointTypeString = entryPointTypeString;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public DiscoveryNamingConfig getDiscoveryConfig() {
        return discoveryConfig;
    }

    public void setDiscoveryConfig(DiscoveryNamingConfig discoveryConfig) {
        this.discoveryConfig = discoveryConfig;
    }

    public long getApplicationComponentId() {
        return applicationComponentId;
    }

    public void setApplicationComponentId(long applicationComponentId) {
        this.applicationComponentId = applicationComponentId;
    }
}
