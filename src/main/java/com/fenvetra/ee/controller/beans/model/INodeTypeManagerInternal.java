/*
 * Adds to INodeTypeManager, as a local EJB view, one lookup that maps a String to a NodeTypeEntity
 * and may fail with ServerException.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.INodeTypeManager;
import com.fenvetra.ee.controller.entity.NodeTypeEntity;

import javax.ejb.Local;

@Local
public abstract interface INodeTypeManagerInternal
  extends INodeTypeManager
{
  public abstract NodeTypeEntity getNodeTypeByServerVersion(String paramString)
    throws ServerException;
}
