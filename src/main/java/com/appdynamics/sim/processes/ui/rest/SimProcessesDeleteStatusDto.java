/*
 * Reports after a process delete request whether more matching records remain to be deleted.
 */
package com.appdynamics.sim.processes.ui.rest;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.beans.ConstructorProperties;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor(onConstructor = @__({@ConstructorProperties({"moreRecordsToDelete"})}))
@NoArgsConstructor(access = AccessLevel.PROTECTED)
@UiCodeGen
@TSCodeGen(exclude = true)
public class SimProcessesDeleteStatusDto {
    private boolean moreRecordsToDelete;
}
