/*
 * Health response that maps each machine id to its SimHealthDataDto and is serialized under the
 * health property.
 */
package com.appdynamics.sim.controller.rest.health;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.Map;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@UiCodeGen
@TSCodeGen(exclude = true)
@ToString
@EqualsAndHashCode
public class SimHealthDto {
    @JsonProperty
    private Map<Long, SimHealthDataDto> health;

    public SimHealthDto() {
        health = new HashMap<>();
    }

    /**
     * Never returns null. A missing id gets a new, empty SimHealthDataDto that is stored before it
     * is returned, so callers can fill it in place, and a later get for the same id returns that
     * same object.
     */
    public SimHealthDataDto get(Long id) {
        SimHealthDataDto data = health.get(id);
        if (data == null) {
            data = new SimHealthDataDto();
            health.put(id, data);
        }
        return data;
    }

    public void put(Long id, SimHealthDataDto data) {
        health.put(id, data);
    }
}
