/*
 * Carries metadata for one IP address: the address, an optional FQDN, extra properties, the entity
 * it maps to, an application id and created and modified timestamps. Lombok generates accessors
 * and constructors, and FieldPosition sets each field's place in the generated proto message.
 */
package com.appdynamics.netviz.api.dto.metadata;

import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/**
 * The required-args constructor takes only ip and entity, the two NonNull fields, and throws
 * NullPointerException if either is null.
 */
@Data
@EqualsAndHashCode(exclude = {"createdOn", "modifiedOn"})
@ToString(exclude = {"createdOn", "modifiedOn"})
@RequiredArgsConstructor
@NoArgsConstructor
@AllArgsConstructor
@GenProto(protoFile = "NetVizControllerConfiguration.proto")
public class NetVizIPMetadata implements SingularitySerializable {
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;
    // Starts at -1 unless the all-args constructor or the setter gives it another value.
    @FieldPosition(2)
    private long id = -1;
    @NonNull
    @FieldPosition(3)
    private String ip;
    @FieldPosition(4)
    private String fqdn;
    @FieldPosition(5)
    private NetVizIPMetadataProperties properties;
    @NonNull
    @FieldPosition(6)
    private EntityDefinition entity;
    @FieldPosition(7)
    private long createdOn;
    @FieldPosition(8)
    private long modifiedOn;
    @FieldPosition(9)
    private long applicationId;
}
