/*
 * Lombok generates the getters, setters, equals, hashCode, toString and an all-fields constructor;
 * the no-argument constructor is protected, so only subclasses and same-package code can build an
 * empty instance.
 */
package com.appdynamics.sim.processes.common.rest;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * A process running on a monitored machine: its class, name, ids, command line, user, state and
 * properties.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@UiCodeGen
@TSCodeGen(exclude = true)
public class SimProcessMinimalDto {

    @NonNull
    private String classId;

    @NonNull
    private String processClass;

    @NonNull
    private String name;

    private long processId;

    private long parentProcessId;

    @NonNull
    private String commandLine;

    @NonNull
    private String effectiveUser;

    @NonNull
    private SimProcessDtoState state;

    @NonNull
    private Map<String, String> properties;
}
