package com.appdynamics.netviz.api.dto.aci;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude=true)
/***
 *  Entity resource which we support for ACI
 */
public enum ACIEntityType
{
    TENANT,
    ENDPOINT_GROUP,
    ENDPOINT;
}
