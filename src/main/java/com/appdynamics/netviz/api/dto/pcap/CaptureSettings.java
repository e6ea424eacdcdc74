/*
 * Mutable serializable value object holding two long values, duration and size, with Lombok
 * generating getters, setters, equals, hashCode and toString; both start at -1 unless a
 * constructor sets them.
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
public class CaptureSettings implements SingularitySerializable {
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;
    @FieldPosition(2)
    private long duration = -1;
    @FieldPosition(3)
    private long size = -1;

    /**
     * Copies both values from another instance; a null argument throws NullPointerException.
     */
    public CaptureSettings(CaptureSettings captureSettings) {
        duration = captureSettings.getDuration();
        size = captureSettings.getSize();
    }

    public CaptureSettings(long duration, long size) {
        this.duration = duration;
        this.size = size;
    }
}
