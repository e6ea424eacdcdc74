/*
 * Holds a NetworkLink for the UI together with the entities on each end, the network element id
 * and the call direction. Lombok's @Data generates a constructor that takes only the five final
 * fields.
 */
package com.appdynamics.netviz.api.dto.ui;

import com.appdynamics.netviz.api.dto.metadata.CallChainDirection;
import com.appdynamics.netviz.api.dto.metadata.NetworkLink;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.util.List;

import lombok.Data;

@Data
@UiCodeGen
@TSCodeGen(exclude = true)
public class NetworkLinkUiDto {
    private final NetworkLink networkLink;
    private final List<EntityDefinition> sources;
    private final List<EntityDefinition> destinations;
    private final long networkElementId;
    private final CallChainDirection direction;

    /**
     * The generated constructor leaves these fields as null, 0 and 0, so callers must set them
     * afterwards.
     */
    private List<Long> flowGroupIds;
    private int flowGroupsNodeCount;
    private long applicationId;
}
