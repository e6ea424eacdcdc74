/*
 * Declares session-level operations: a permission check over a String array that can throw
 * ServerException, attaching an audit session to an AEntity, and fetching the current
 * AccountEntity.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;

public abstract interface ISessionManager
{
  public abstract void checkPermission(String[] paramArrayOfString)
    throws ServerException;
  
  public abstract void attachAuditSession(AEntity paramAEntity);
  
  public abstract AccountEntity getCurrentAccount()
    throws ServerException;
}
