/*
 * Declares node operations over ApplicationComponentNode DTOs and their ApplicationComponentEntity
 * and ApplicationComponentNodeEntity counterparts. It also has lookups that return a protobuf
 * NodeProto.Node and a Set of MeterReference. Unlike its local neighbours, it has no @Local
 * annotation and extends nothing.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.platform.services.metering.model.id.MeterReference;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.ApplicationComponentEntity;
import com.fenvetra.ee.controller.entity.ApplicationComponentNodeEntity;

import java.util.Set;

public abstract interface INodeManager
{
  public abstract ApplicationComponentNode createApplicationComponentNode(ApplicationComponentNode paramApplicationComponentNode)
    throws ServerException;
  
  /**
   * Overload of the one-argument create that takes an extra boolean.
   */
  public abstract ApplicationComponentNode createApplicationComponentNode(ApplicationComponentNode paramApplicationComponentNode, boolean paramBoolean)
    throws ServerException;
  
  public abstract ApplicationComponentEntity getApplicationComponent(ApplicationComponentNode paramApplicationComponentNode)
    throws ServerException;
  
  public abstract void verifyUniqueAppComponentNodeName(ApplicationComponentEntity paramApplicationComponentEntity, ApplicationComponentNodeEntity paramApplicationComponentNodeEntity)
    throws ServerException;
  
  /**
   * Both ids are long, so swapping the node and machine arguments still compiles.
   */
  public abstract NodeProto.Node getNodeByNodeIdAndMachineId(long paramLong1, long paramLong2)
    throws IllegalOperationException;
  
  /**
   * The result is a Set, so each MeterReference appears at most once.
   */
  public abstract Set<MeterReference> getMeterReferences(String paramString);
}
