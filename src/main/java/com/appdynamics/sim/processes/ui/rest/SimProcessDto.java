/*
 * Extends the minimal process DTO with a record id, owning machine id and start and end times,
 * forming one entry in a bucket. Lombok supplies accessors, plus equals, hashCode and toString
 * that include the parent's fields. The no-args constructor is protected.
 */
package com.appdynamics.sim.processes.ui.rest;

import com.appdynamics.sim.common.rest.id.Identifiable;
import com.appdynamics.sim.processes.common.rest.SimProcessDtoState;
import com.appdynamics.sim.processes.common.rest.SimProcessMinimalDto;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.voltron.utils.annotations.Nullable;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

import lombok.AccessLevel;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@UiCodeGen
@TSCodeGen(exclude = true)
public class SimProcessDto extends SimProcessMinimalDto implements Identifiable<SimProcessDto> {
    private long id;
    private long machineId;
    private long startTime;
    /**
     * Boxed so it can be null, as the constructor's Nullable parameter allows, while the primitive
     * startTime always holds a value.
     */
    private Long endTime;

    @JsonIgnore
    public SimProcessDto(
            long id,
            long machineId,
            long startTime,
            @Nullable Long endTime,
            @NonNull final String classId,
            @NonNull final String processClass,
            @NonNull final String name,
            final long processId,
            final long parentProcessId,
            @NonNull final String commandLine,
            @NonNull final String effectiveUser,
            @NonNull final SimProcessDtoState state,
            @NonNull final Map<String, String> properties
    ) {
        // The nine trailing parameters pass straight to the parent constructor. Lombok's NonNull
        // on them adds checks that throw NullPointerException on null.
        super(classId, processClass, name, processId, parentProcessId, commandLine, effectiveUser, state, properties);
        this.id = id;
        this.machineId = machineId;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
