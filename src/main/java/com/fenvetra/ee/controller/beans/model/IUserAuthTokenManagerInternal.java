/*
 * Local EJB view that adds two UserAuthToken generators to IUserAuthTokenManager. Each takes a
 * UserEntity and may throw ServerException.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.UserAuthToken;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IUserAuthTokenManager;
import com.fenvetra.ee.controller.entity.UserEntity;

import javax.ejb.Local;

/**
 * exclude=true removes this interface from the AS3CodeGen annotation's code generation.
 */
@AS3CodeGen(exclude=true)
@Local
public abstract interface IUserAuthTokenManagerInternal
  extends IUserAuthTokenManager
{
  public abstract UserAuthToken generateTokenForUserById(UserEntity paramUserEntity)
    throws ServerException;
  
  public abstract UserAuthToken generateTokenForReportingService(UserEntity paramUserEntity)
    throws ServerException;
}
