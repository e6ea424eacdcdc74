/*
 * Groups the processes of one process class with that class's name and id, forming one bucket of
 * the process listing response.
 */
package com.appdynamics.sim.processes.ui.rest;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor(onConstructor = @__({@ConstructorProperties({"processClass", "processClassId", "processes"})}))
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@UiCodeGen
@TSCodeGen(exclude = true)
public class SimProcessBucketDto {
    private String processClass;
    private String processClassId;
    private List<SimProcessDto> processes;
}
