/*
 * Health query body: the ids of the machines to report on, plus a time range given as an unparsed
 * specifier string.
 */
package com.appdynamics.sim.controller.rest.health;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@UiCodeGen
@TSCodeGen(exclude = true)
@AllArgsConstructor
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class SimHealthQueryDto {

    private String timeRangeSpecifier;

    private List<Long> machineIds;

}
