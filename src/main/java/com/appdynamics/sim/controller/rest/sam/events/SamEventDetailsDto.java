/*
 * Holds the request and response recorded for one event of a target, as returned by the event
 * details endpoint.
 */
package com.appdynamics.sim.controller.rest.sam.events;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@UiCodeGen
@TSCodeGen(exclude = true)
@Data
@NoArgsConstructor(access = AccessLevel.PRIVATE)
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"eventId", "targetId", "request", "response"})))
public class SamEventDetailsDto {
    private long eventId;
    private long targetId;
    // Lombok's NonNull makes the all-args constructor and setRequest throw NullPointerException on
    // a null request; response has no such check.
    @NonNull
    private String request;
    private String response;
}
