/*
 * Mutable serializable pair of an int space allowance and a local path string, with Lombok
 * generating getters, setters, equals, hashCode and toString.
 */
package com.appdynamics.netviz.api.dto.pcap;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import lombok.Data;
import lombok.NoArgsConstructor;

@UiCodeGen
@Data
@GenProto(protoFile = "NetVizControllerConfiguration.proto")
@NoArgsConstructor
public class StorageSettings implements SingularitySerializable {
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;

    @FieldPosition(2)
    private int maxAllocatedSpace = -1;

    @FieldPosition(3)
    private String localPath;

    public StorageSettings(int maxAllocatedSpace, String localPath) {
        this.maxAllocatedSpace = maxAllocatedSpace;
        this.localPath = localPath;
    }
}
