/*
 * Holds an appdEntity and its name, plus the ACIEntity it maps to and whether that mapping was
 * user or auto made; the generated constructor takes only the two @NonNull fields, leaving the
 * others for setters.
 */
package com.appdynamics.netviz.api.dto.aci;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

import java.beans.ConstructorProperties;

import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Data
@UiCodeGen
@TSCodeGen(exclude = true)
@RequiredArgsConstructor(onConstructor = @__(@ConstructorProperties({"appdEntity","appdEntityName"})))
public class AppdACIEntityMapping
{
    @NonNull
    private EntityDefinition appdEntity;

    private ACIEntity aciEntity;

    @NonNull
    private String appdEntityName;

    private ACIEntityMappingType mappingType;

}
