/*
 * Holds event ids, request segment ids and request segment guids for the delete and archive calls.
 * Lombok @Data generates the accessors, equals, hashCode and toString.
 */
package com.appdynamics.ui.common.api.events;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import lombok.Data;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
public class EventStreamUiItemQueryById {

    private long[] eventIds;

    private long[] rsdIds;

    private String[] rsdGuids;

}
