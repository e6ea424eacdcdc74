/*
 * Local EJB view that adds to ITaskDefinitionManager one lookup from a long file id to a
 * TaskDefinition DTO, which may throw ServerException.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.dto.TaskDefinition;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.ITaskDefinitionManager;

import javax.ejb.Local;

@Local
public abstract interface ITaskDefinitionManagerInternal
  extends ITaskDefinitionManager
{
  public abstract TaskDefinition getTaskDefinitionByFileId(long paramLong)
    throws ServerException;
}
