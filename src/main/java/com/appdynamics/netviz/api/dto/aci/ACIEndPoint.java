/*
 * Describes an ACI endpoint as an ACIEntity fixed to type ENDPOINT, adding its endpoint group
 * name, IP address and optional properties text; Lombok builds accessors, equality and toString
 * that include the superclass fields.
 */
package com.appdynamics.netviz.api.dto.aci;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NonNull;
import lombok.ToString;

@Data
@EqualsAndHashCode(callSuper = true)
@TSCodeGen(exclude=true)
@ToString(callSuper = true)
public class ACIEndPoint extends ACIEntity
{
    private @NonNull
    String endPointGroup; // name of corresponding end point group

    private @NonNull
    String ipAddress;     // ip address of corresponding end point

    private String properties;

    public ACIEndPoint(String name, String endPointGroup, String ipAddress, long apicId, long id) {
        super( name, ACIEntityType.ENDPOINT, apicId, id);
        this.endPointGroup = endPointGroup;
        this.ipAddress = ipAddress;
    }
}
