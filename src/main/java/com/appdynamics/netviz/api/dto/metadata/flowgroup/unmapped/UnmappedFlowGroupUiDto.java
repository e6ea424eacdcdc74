/*
 * Wraps one flow group for UI display with its optional resolution, modify time and endpoint FQDN
 * strings; only the flow group is required.
 */
package com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped;

import com.appdynamics.netviz.api.dto.metadata.FlowGroup;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.beans.ConstructorProperties;

import lombok.Data;
import lombok.NonNull;

@Data
@UiCodeGen
@TSCodeGen(exclude = true)
public class UnmappedFlowGroupUiDto {

    @NonNull
    private FlowGroup flowGroup;
    private UnmappedFlowGroupResolution resolution;
    private long lastModifiedOn;
    private String sourceFqdn;
    private String destinationFqdn;

    /**
     * A null flow group throws NullPointerException here; resolution and both FQDNs stay null and
     * the timestamp zero until set.
     */
    @ConstructorProperties({"flowGroup"})
    @SuppressFBWarnings(justification = "generated code")
    public UnmappedFlowGroupUiDto(@NonNull FlowGroup flowGroup) {
        this.flowGroup = flowGroup;
    }
}
