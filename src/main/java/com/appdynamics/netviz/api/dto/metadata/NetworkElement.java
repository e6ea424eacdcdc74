/*
 * Data object for one network element in an application, with Lombok generating accessors,
 * equality, toString and the no-argument and identifier-plus-type constructors.
 */
package com.appdynamics.netviz.api.dto.metadata;

import com.appdynamics.netviz.api.dto.metadata.type.NetworkElementType;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

/**
 * Equality compares identifier, properties, type, applicationId and active, so two records
 * differing only in id or timestamps count as equal.
 */
@Data
@NoArgsConstructor
@RequiredArgsConstructor
@EqualsAndHashCode(exclude = {"id", "createdOn", "modifiedOn"})
@UiCodeGen
@TSCodeGen(exclude = true)
public class NetworkElement
{
  private long id = -1L;
  @NonNull
  private String identifier;
  private String properties;
  @NonNull
  private NetworkElementType type;
  private long applicationId;
  private boolean active;
  private long createdOn;
  private long modifiedOn;

  // Other fields keep their defaults, and unlike the generated constructor this one does not
  // null-check identifier or type.
  public NetworkElement(String identifier, NetworkElementType type, long applicationId)
  {
    this.identifier = identifier;
    this.type = type;
    this.applicationId = applicationId;
  }
}
