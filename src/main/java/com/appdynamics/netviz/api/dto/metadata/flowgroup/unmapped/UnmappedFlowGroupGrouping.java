/*
 * Holds one grouping of unmapped flow groups for the UI: a required key, its flows, when it last
 * changed, and which mapping actions are allowed. Lombok @Data adds the accessors, equals,
 * hashCode and toString.
 */
package com.appdynamics.netviz.api.dto.metadata.flowgroup.unmapped;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.Data;
import lombok.NonNull;

@Data
@UiCodeGen
@TSCodeGen(exclude = true)
public class UnmappedFlowGroupGrouping {

    @NonNull
    private String groupingKey;
    private boolean mapped;
    private String groupingCallChainDirection;
    private long lastModifiedOn;
    private List<UnmappedFlowGroupUiDto> flowGroups;
    private boolean mappingSupported;
    private boolean unmappingSupported;
    private boolean reapplyMappingSupported;

    /**
     * Only the key is taken here, so the Lombok null check rejects a null key with
     * NullPointerException; the flags start false, the timestamp zero and the list null.
     */
    @ConstructorProperties({"groupingKey"})
    @SuppressFBWarnings(justification = "generated code")
    public UnmappedFlowGroupGrouping(@NonNull String groupingKey) {
        this.groupingKey = groupingKey;
    }
}
