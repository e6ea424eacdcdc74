/*
 * Data object for a link from a source entity to a destination entity within an application, with
 * Lombok generating accessors, equality and a constructor taking all thirteen fields in
 * declaration order.
 */
package com.appdynamics.netviz.api.dto.metadata;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Equality ignores id, active, timestamps and parentLinkId but still compares crossApp and
 * networkLinkType.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(exclude = {"id", "active", "createdOn", "modifiedOn", "parentLinkId"})
@UiCodeGen
@TSCodeGen(exclude = true)
public class NetworkLink
{
  private long id = -1L;
  private long sourceId;
  private EntityType sourceType;
  private long destinationId;
  private EntityType destinationType;
  private boolean monitored;
  private long applicationId;
  @TSCodeGen(exclude = true)
  private boolean active = true;
  @TSCodeGen(exclude = true)
  private long createdOn = 0;
  @TSCodeGen(exclude = true)
  private long modifiedOn = 0;
  @TSCodeGen(exclude = true)
  private long parentLinkId = 0;
  @TSCodeGen(exclude = true)
  private boolean crossApp = false;
  private NetworkLinkType networkLinkType;

  // Remaining fields keep their initializers: id -1, active true, crossApp false, networkLinkType
  // null.
  public NetworkLink(long sourceId, EntityType sourceType, long destinationId, EntityType destinationType, boolean monitored, long applicationId)
  {
    this.sourceId = sourceId;
    this.sourceType = sourceType;
    this.destinationId = destinationId;
    this.destinationType = destinationType;
    this.monitored = monitored;
    this.applicationId = applicationId;
  }

  // Copy constructor passing each field positionally to the all-arguments constructor, so the
  // argument order here must follow field declaration order.
  public NetworkLink(NetworkLink link)
  {
    this(
        link.getId(),
        link.getSourceId(),
        link.getSourceType(),
        link.getDestinationId(),
        link.getDestinationType(),
        link.isMonitored(),
        link.getApplicationId(),
        link.isActive(),
        link.getCreatedOn(),
        link.getModifiedOn(),
        link.getParentLinkId(),
        link.isCrossApp(),
        link.getNetworkLinkType());
  }
}
