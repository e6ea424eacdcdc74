/*
 * Pairs a source and a destination HierarchicalConfigKey in the JSON shape the class comment
 * shows. Both keys start null and are set independently, and nothing here compares them or
 * requires both to be present.
 */
package com.appdynamics.ui.controllerWeb.dto.serviceEndpoint;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;

/**
 * {
 * 'srcKey' : {
 * applicationId: 0,
 * entityId: 0,
 * entityType: 0
 * },
 * 'destKey' : {
 * applicationId: 0,
 * entityId: 0,
 * entityType: 0
 * }
 * }
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ServiceEndpointMatchConfigCopyKeys {
    /**
     * Read through getSrcKey and written through setSrcKey; it stays null until that setter is
     * called.
     */
    private HierarchicalConfigKey srcKey;
    private HierarchicalConfigKey destKey;

    public HierarchicalConfigKey getSrcKey() {
        return srcKey;
    }

    public void setSrcKey(HierarchicalConfigKey srcKey) {
        this.srcKey = srcKey;
    }

    public HierarchicalConfigKey getDestKey() {
        return destKey;
    }

    public void setDestKey(HierarchicalConfigKey destKey) {
        this.destKey = destKey;
    }

}
