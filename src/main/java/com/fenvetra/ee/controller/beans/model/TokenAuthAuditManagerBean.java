/*
 * Writes audit entries for calls authenticated either by an API key or by a user auth token. Each
 * method builds an AuditSessionInfo with principal and account details and sends it through an
 * AuditInfo from the provider, but only when AuditManager reports that auditing is enabled.
 * Failures inside the try blocks are logged at SEVERE and not thrown, so the caller continues
 * without an audit entry.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.impl.AuditInfo;
import com.appdynamics.controller.audit.AuditManager;
import com.appdynamics.controller.audit.model.AuditSessionInfo;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.services.auth.dto.Model;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.dto.AuditAction;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.UserAuthToken;
import com.fenvetra.ee.controller.api.services.model.ITokenAuthAuditManager;
import com.fenvetra.ee.controller.auth.ParsedPrincipal;

import java.util.Optional;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

@Stateless
@Local(ITokenAuthAuditManager.class)
@Interceptors(GuiceInterceptor.class)
public class TokenAuthAuditManagerBean implements ITokenAuthAuditManager
{
  private static final Logger logger = Logger.getLogger(TokenAuthAuditManagerBean.class.getName());

  @EJB
  private IControllerApiKeyManager apiKeyManager;
  @Inject
  private MdsMappingRowManager mdsMappingRowManager;
  @Inject
  private Provider<AuditInfo> auditInfoProvider;

  public TokenAuthAuditManagerBean()
  {

  }

  /**
   * Lets tests supply all three collaborators directly instead of through injection.
   */
  @VisibleForTesting
  TokenAuthAuditManagerBean(IControllerApiKeyManager apiKeyManager, MdsMappingRowManager mdsMappingRowManager, Provider<AuditInfo> auditInfoProvider)
  {
    this.apiKeyManager = apiKeyManager;
    this.mdsMappingRowManager = mdsMappingRowManager;
    this.auditInfoProvider = auditInfoProvider;
  }

  /**
   * The principal id is set before the key lookup, so an unknown key is still audited with only
   * its id. An id that is not a valid UUID makes UUID.fromString throw, and that exception is
   * caught and logged with no audit entry. The account id is set only when the mapping lookup
   * finds an entity.
   */
  @Override
  public void logApiKeyAuditMessage(String apiKeyId, AuditAction action, String message)
  {
    AuditSessionInfo auditSessionInfo = new AuditSessionInfo();
    if (AuditManager.isAuditEnabled())
    {
      auditSessionInfo.setCurrentPrincipalId(apiKeyId);
      try
      {
        Model.ApiKey apiKey = apiKeyManager.getById(UUID.fromString(apiKeyId));
        if (apiKey != null)
        {
          auditSessionInfo.setCurrentPrincipalName(apiKey.getName());
          Optional<IEntityDefinition> entityDefinition = mdsMappingRowManager.getControllerEntityDefinitionByMdsGuid(apiKey.getObjectReference().getAccountId());
          if (entityDefinition.isPresent())
          {
            auditSessionInfo.setCurrentAccountId(entityDefinition.get().getEntityId());
          }
          // The account name recorded is the key's account reference id, not a resolved display
          // name.
          auditSessionInfo.setCurrentAccountName(apiKey.getObjectReference().getAccountId());
        }
        auditInfoProvider
            .get()
            .setAuditAction(action)
            .setAuditSessionInfo(auditSessionInfo)
            .setMessage(message)
            .audit();
      }
      catch (Exception e)
      {
        logger.log(Level.SEVERE, "Failed auditing", e);
      }
    }

  }

  @Override
  public void logAuthTokenAuditMessage(String authToken, UserAuthToken userAuthToken, AuditAction action, String message)
  {
    AuditSessionInfo auditSessionInfo = new AuditSessionInfo();
    if (AuditManager.isAuditEnabled())
    {
      // Without a token record, the raw token string is recorded as the principal name.
      if (userAuthToken == null)
      {
        auditSessionInfo.setCurrentPrincipalName(authToken);
      }
      else
      {
        // ParsedPrincipal splits the combined user-and-account name into the user name and account
        // recorded in the entry. This parsing runs outside the try, so a parsing failure is not
        // caught here.
        ParsedPrincipal parsedPrincipal = new ParsedPrincipal(userAuthToken.getUserAndAccountName());
        auditSessionInfo.setCurrentPrincipalName(parsedPrincipal.getUsername());
        auditSessionInfo.setCurrentAccountName(parsedPrincipal.getAccount());
      }
      try
      {
        auditInfoProvider
            .get()
            .setAuditAction(action)
            .setAuditSessionInfo(auditSessionInfo)
            .setMessage(message)
            .audit();
      }
      catch (Exception e)
      {
        logger.log(Level.SEVERE, "Failed auditing", e);
      }
    }
  }

}
