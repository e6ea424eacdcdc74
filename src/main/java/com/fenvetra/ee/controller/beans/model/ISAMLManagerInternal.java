/*
 * Local EJB view that adds String-keyed get, create and update calls for SAMLAuthenticationConfig,
 * plus an account-delete hook taking a long, to ISAMLManager. Create and update both take the key
 * and a config and return a config. getSAMLAuthenticationConfigInternal has the same signature as
 * the plain getter.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.controller.api.dto.SAMLAuthenticationConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.ISAMLManager;

import javax.ejb.Local;

@Local
public abstract interface ISAMLManagerInternal
  extends ISAMLManager
{
  public abstract SAMLAuthenticationConfig getSAMLAuthenticationConfig(String paramString)
    throws ServerException;
  
  public abstract SAMLAuthenticationConfig createSAMLAuthenticationConfig(String paramString, SAMLAuthenticationConfig paramSAMLAuthenticationConfig)
    throws ServerException;
  
  public abstract SAMLAuthenticationConfig updateSAMLAuthenticationConfig(String paramString, SAMLAuthenticationConfig paramSAMLAuthenticationConfig)
    throws ServerException;
  
  public abstract SAMLAuthenticationConfig getSAMLAuthenticationConfigInternal(String paramString)
    throws ServerException;
  
  public abstract void handleAccountDelete(long paramLong)
    throws ServerException;
}
