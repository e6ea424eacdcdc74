/*
 * Records that an appdEntity is mapped to an ACI entity and by which mapping type; all three
 * fields are required and bound by name through the generated constructor's ConstructorProperties.
 */
package com.appdynamics.netviz.api.dto.aci;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.beans.ConstructorProperties;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NonNull;

@Data
@TSCodeGen(exclude=true)
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"appdEntity","aciEntity","mappingType"})))
public class AppdACITenantMapping {

    @NonNull
    private EntityDefinition appdEntity;

    @NonNull
    private ACIEntity aciEntity;

    @NonNull
    private ACIEntityMappingType mappingType;
}
