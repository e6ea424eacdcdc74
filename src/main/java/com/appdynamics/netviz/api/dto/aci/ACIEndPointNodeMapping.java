/*
 * Pairs a node with the ACI endpoint it maps to and an application id; the generated all-args
 * constructor carries ConstructorProperties so deserializers can bind the three named properties.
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
@AllArgsConstructor(onConstructor = @__(@ConstructorProperties({"node","aciEndPoint","applicationId"})))
public class ACIEndPointNodeMapping
{
    @NonNull
    private EntityDefinition node;

    @NonNull
    private ACIEndPoint aciEndPoint;

    @NonNull
    private long applicationId;
}
