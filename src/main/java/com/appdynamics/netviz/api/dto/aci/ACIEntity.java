package com.appdynamics.netviz.api.dto.aci;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An entity of a Cisco ACI fabric (e.g. a tenant or an end point) read from an APIC controller.
 */
@Data
@NoArgsConstructor
@TSCodeGen(exclude = true)
public class ACIEntity {

    private String name;
    private ACIEntityType type;
    private long apicId;
    private long id;

    public ACIEntity(String name, ACIEntityType type, long apicId, long id) {
        this.name = name;
        this.type = type;
        this.apicId = apicId;
        this.id = id;
    }
}
