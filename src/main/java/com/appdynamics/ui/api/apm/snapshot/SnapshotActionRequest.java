/*
 * Carries the snapshot IDs, GUIDs and time range for a bulk action, and Lombok's @Data generates
 * its accessors, equals, hashCode and toString.
 */
package com.appdynamics.ui.api.apm.snapshot;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;

import lombok.Data;

@TSCodeGen(exclude = true)
@UiCodeGen
@Data
public class SnapshotActionRequest {
    private long[] requestIDs;
    private String[] requestGUIDs;
    private TimeRangeSpecifier timeRangeSpecifier;
}
