/*
 * Enumerates the network statistics fields of an all-nodes listing; each constant carries a flag
 * marking it as a common node field, and getName passes flagged names through
 * AllNodesFieldValidator before returning them.
 */
package com.appdynamics.netviz.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.pages.AllNodesFieldValidator;
import com.fenvetra.ee.controller.api.exceptions.ValidationException;

@AS3CodeGen(exclude=true)
@TSCodeGen(exclude=true)
@UiCodeGen
public enum AllNodesNetworkStatsFields {

    /**
     * Name of the node.
     */
    NODE_NAME(true),
    TIER(true),
    AGENT_STATUS(false),
    LATENCY(false),
    PACKET_LOSS(false),
    THROUGHPUT(false),
    PIE(false),
    ERRORS(false);
    private final boolean aCommonNodeField;

    AllNodesNetworkStatsFields(boolean aCommonNodeField) {
        this.aCommonNodeField = aCommonNodeField;
    }

    public String getName() throws ValidationException {
        // Only NODE_NAME and TIER are flagged true, so only they can raise a ValidationException;
        // the other six return name() unchecked.
        if (aCommonNodeField)
            AllNodesFieldValidator.validate(name());
        return name();
    }
}
