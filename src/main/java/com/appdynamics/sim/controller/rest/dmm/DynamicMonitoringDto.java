/*
 * Request body for the dmm endpoint that groups SIM machine ids under the monitoring mode to apply
 * to them. The protected no-arg constructor lets a deserializer build the object, while other
 * callers must pass the map in.
 */
package com.appdynamics.sim.controller.rest.dmm;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Map;
import java.util.Set;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@UiCodeGen
@ToString
@EqualsAndHashCode
@TSCodeGen(exclude = true)
@NoArgsConstructor(access = AccessLevel.PROTECTED)
public class DynamicMonitoringDto {
    /**
     * Lombok's NonNull makes the generated setter reject null. The hand-written constructor below
     * does not check its argument.
     */
    @NonNull
    private Map<DynamicMonitoringModeUser, Set<Long>> modeToSimMachineIds;

    public DynamicMonitoringDto(Map<DynamicMonitoringModeUser, Set<Long>> modeToSimMachineIds){
        this.modeToSimMachineIds = modeToSimMachineIds;
    }

}
