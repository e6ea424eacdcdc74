/*
 * Records audit entries for entities by first building an AuditSessionInfo that names the caller,
 * the account and optionally the application, then passing it with the change details to
 * AuditLogHelper. Session building starts from the current request context, looks up the identity
 * behind it and copies user, API key or API client details depending on the identity type. Every
 * audit overload funnels into entityAudit, which takes a new AuditManager from the supplier for
 * each entry. Auditing is gated both globally and per entity type, and a missing request context
 * yields a null session rather than a failure.
 */
package com.appdynamics.audit.impl;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.controller.audit.AuditControllerBeanIntegration;
import com.appdynamics.controller.audit.AuditLogHelper;
import com.appdynamics.controller.audit.AuditManager;
import com.appdynamics.controller.audit.AuditedEntities;
import com.appdynamics.controller.audit.model.AuditSessionInfo;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextOptionalProvider;
import com.appdynamics.platform.services.auth.dto.Model;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.IdentityType;
import com.fenvetra.ee.controller.api.dto.PrincipalType;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.entity.AEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.entity.UserEntity;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.function.Supplier;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuditLogServiceImpl implements AuditLogService {
    private static final Logger log = LoggerFactory.getLogger(AuditLogServiceImpl.class);

    /**
     * Read once per audit write; the module's supplier builds a new AuditManager on every get, so
     * no manager is shared between writes.
     */
    private final Supplier<AuditManager> auditManagerSupplier;
    private final IIdentityManager identityManager;
    private final RequestContextOptionalProvider requestContextProvider;
    private final AuditControllerBeanIntegration auditControllerBeanIntegration;

    @Inject
    public AuditLogServiceImpl(Supplier<AuditManager> auditManagerSupplier, IIdentityManager identityManager,
                               RequestContextOptionalProvider requestContextProvider,
                               AuditControllerBeanIntegration auditControllerBeanIntegration) {
        this.auditManagerSupplier = auditManagerSupplier;
        this.identityManager = identityManager;
        this.requestContextProvider = requestContextProvider;
        this.auditControllerBeanIntegration = auditControllerBeanIntegration;
    }

    @Override
    public boolean isAuditEnabled() {
        return AuditManager.isAuditEnabled();
    }

    @Override
    public boolean isAuditEnabled(EntityType entityType) {
        // True only when auditing is on globally and the type is registered in AuditedEntities;
        // with auditing enabled, an unregistered type still returns false.
        return isAuditEnabled() && AuditedEntities.needsAudit(entityType);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AuditSessionInfo createAuditSession(final EntityType entityType) {
        // Passes no application, so the session's application id stays null and no application
        // name lookup happens.
        return createAuditSession(entityType, null);
    }

    /**
     * Returns null when auditing is off for the type or when no request context is present; the
     * attach and audit methods forward that null unchanged.
     */
    private AuditSessionInfo createAuditSession(EntityType entityType, Long applicationId) {
        if (!isAuditEnabled(entityType)) {
            return null;
        }

        try {
            RequestContext requestContext = getRequestContext();

            // The identity id carried by the request selects the identity record whose type
            // decides which principal fields are filled below.
            IdentityEntity identityEntity = identityManager.getIdentityEntityById(requestContext.getIdentityId());

            AuditSessionInfo auditSessionInfo = new AuditSessionInfo();

            IdentityType currentIdentityType = identityEntity.getType();
            if (IdentityType.USER.equals(currentIdentityType)) {
                UserEntity currentUser = identityManager.getUserEntityFromIdentity(identityEntity);

                auditSessionInfo.setCurrentUserId(currentUser.getId());
                auditSessionInfo.setCurrentUserName(currentUser.getName());
                auditSessionInfo.setSecurityProviderType(currentUser.getSecurityProviderType());
            } else if (IdentityType.API_KEY.equals(currentIdentityType)) {
                Model.ApiKey apiKey = identityManager.getApiKeyFromIdentity(identityEntity);

                auditSessionInfo.setCurrentPrincipalId(apiKey.getObjectReference().getId());
                auditSessionInfo.setCurrentPrincipalName(apiKey.getName());
                auditSessionInfo.setCurrentPrincipalType(PrincipalType.API_KEY);
            } else if (IdentityType.API_CLIENT.equals(currentIdentityType)) {
                Model.ApiClient apiClient = identityManager.getApiClientFromIdentity(identityEntity);

                auditSessionInfo.setCurrentPrincipalId(apiClient.getObjectReference().getId());
                auditSessionInfo.setCurrentPrincipalName(apiClient.getName());
                auditSessionInfo.setCurrentPrincipalType(PrincipalType.API_CLIENT);
            } else {
                // An identity of any other type still yields a session, carrying only the account
                // and application fields.
                log.warn("ID000444 Auditing with unknown principal");
            }

            auditSessionInfo.setCurrentAccountName(requestContext.getAccountName());
            auditSessionInfo.setCurrentAccountId(requestContext.getAccountId());
            auditSessionInfo.setCurrentApplicationId(applicationId);

            // The name is looked up only when an id was given; the lookup returns null when the
            // metadata cache has no such application, leaving the name null.
            if (applicationId != null) {
                String currentApplicationName = auditControllerBeanIntegration.getAppName(applicationId);

                auditSessionInfo.setCurrentApplicationName(currentApplicationName);
            }

            return auditSessionInfo;
        } catch (UnauthorizedAccessException e) {
            if (log.isDebugEnabled()) {
                log.debug("Can't set up audit session", e);
            }
        }

        return null;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void attachAuditSession(AEntity entity) {
        // A null entity, or one whose class maps to no entity type, is left untouched; otherwise
        // the new session is set on the entity even when it is null.
        EntityType entityType = (entity == null ? null : getEntityType(entity));

        if (entityType != null) {
            AuditSessionInfo auditSessionInfo = createAuditSession(entityType);
            entity.setAuditSession(auditSessionInfo);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void attachAuditSession(AEntity entity, Long applicationId) {
        // Same as the one-argument form, except the session also carries the given application id
        // and, when the cache finds it, the application name.
        EntityType entityType = (entity == null ? null : getEntityType(entity));

        if (entityType != null) {
            AuditSessionInfo auditSessionInfo = createAuditSession(entityType, applicationId);
            entity.setAuditSession(auditSessionInfo);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void audit(EntityType entityType, Long entityId, String entityName, String auditAction, Long executionTimeMs, String message) {
        // Delegates with no property changes; the session is still built from the request context.
        audit(entityType, entityId, entityName, null, auditAction, executionTimeMs, message);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void audit(EntityType entityType, Long entityId, String entityName, Collection<PropertyChangeEvent> propertyChangeEvents, String auditAction,
               Long executionTimeMs, String message) {
        // A null type is dropped with only a debug log, before any session or manager is created.
        if (entityType == null) {
            if (log.isDebugEnabled()) {
                log.debug("Null entityType provided, auditAction: " + auditAction);
            }
            return;
        }

        AuditSessionInfo auditSessionInfo = createAuditSession(entityType);

        audit(entityType, entityId, entityName, propertyChangeEvents, auditAction, auditSessionInfo, executionTimeMs, message);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void audit(EntityType entityType, Long entityId, String entityName,
                      Collection<PropertyChangeEvent> propertyChangeEvents, String auditAction,
                      AuditSessionInfo auditSessionInfo, Long executionTimeMs, String message) {
        entityAudit(entityType, entityId, entityName, propertyChangeEvents, auditAction, auditSessionInfo, executionTimeMs, message);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public AuditManager getAuditManager() {
        return auditManagerSupplier.get();
    }

    @VisibleForTesting
    EntityType getEntityType(AEntity entity) {
        // Looks the type up by the entity's runtime class, not by the declared type of the
        // argument.
        return AEntity.getEntityType(entity.getClass());
    }

    @VisibleForTesting
    void entityAudit(EntityType entityType, Long entityId, String entityName,
                     Collection<PropertyChangeEvent> propertyChangeEvents, String auditAction,
                     AuditSessionInfo auditSessionInfo, Long executionTimeMs, String message) {
        // Each entry obtains its own AuditManager through getAuditManager, so no manager from an
        // earlier write is reused.
        AuditLogHelper.audit(entityType, entityId, entityName, propertyChangeEvents, auditAction, auditSessionInfo, executionTimeMs, message, getAuditManager());
    }

    private RequestContext getRequestContext() throws UnauthorizedAccessException {
        // An absent context becomes UnauthorizedAccessException, which createAuditSession catches
        // and turns into a null session.
        Optional<RequestContext> requestContextOptional = requestContextProvider.get();

        if (!requestContextOptional.isPresent()) {
            throw new UnauthorizedAccessException("Could not find valid Request Context.");
        }

        return requestContextOptional.get();
    }
}
