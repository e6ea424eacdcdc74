package com.appdynamics.netviz.api.dto.aci;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude=true)
/***
 * Type of mapping b/w AppdynamicsEntity and AciEntity
 */
public enum ACIEntityMappingType
{
    USER_MAPPED,
    AUTO_MAPPED;
}
