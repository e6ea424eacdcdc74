/*
 * Checks custom time range create, update and delete operations before the inherited scoped-config
 * persistor stores them. Name uniqueness is scoped to the creating user through a JPQL query on
 * name and creator, so the inherited account-level name check is overridden to do nothing. Create
 * and update both run that query and then call prepareForStorage on the time range, turning its
 * IllegalStateException into IllegalObjectStateException. Update and delete first pass a shared
 * permission check that compares the current identity with the entity's creator and, for other
 * users, with sharing, agent status and roles.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.platform.RequestContextOptionalProvider;
import com.appdynamics.platform.dashboard.entity.CustomTimeRangeEntity;
import com.fenvetra.ee.controller.api.dto.AScopedConfigObject;
import com.fenvetra.ee.controller.api.dto.CustomTimeRange;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.entity.UserEntity;

import java.util.List;

import javax.ejb.SessionContext;
import javax.persistence.Query;

public class CustomTimeRangeManagerBean extends AConfigObjectPersistorBean<CustomTimeRange, CustomTimeRangeEntity>
{
    /**
     * The query is bound by both name and creator, so two different users may each own a range
     * with the same name.
     */
    private static final String FIND_CUSTOM_TIME_RANGE_BY_NAME_FOR_USER = "select e from CustomTimeRangeEntity e where e.name = :name and e.createdBy = :user";

    @Deprecated
    public CustomTimeRangeManagerBean(SessionContext sessionContext, IPermissionsManagerInternal permissionsManagerInternal, 
    		IIdentityManager securityManager, RequestContextOptionalProvider requestContextOptionalProvider, 
    		AuditLogService auditLogService)
    {
        // The identityManager used by the checks below is not declared in this class and is
        // reached through the superclass.
        super(sessionContext, permissionsManagerInternal, securityManager, requestContextOptionalProvider, auditLogService);
    }

    /**
     * Because this body is empty, duplicate names within an account are accepted as long as they
     * belong to different creators.
     */
    @Override
    protected void verifyScopedObjectUniqueNameConstraint(AScopedConfigObject object, AccountEntity account)
            throws ServerException
    {
        // Name uniqueness is checked per creating user in validateOnCreate/validateOnUpdate
    }

    @Override
    protected void validateOnCreate(CustomTimeRange object) throws ServerException
    {
        String name = object.getName();
        // A null name returns early and skips both the uniqueness query and the prepareForStorage
        // call.
        if (name == null) {
            return;
        }

        // Names must be unique among the current user's custom time ranges
        Query query = getEntityManager().createQuery(FIND_CUSTOM_TIME_RANGE_BY_NAME_FOR_USER);
        query.setParameter("name", name);
        query.setParameter("user", identityManager.getCurrentIdentityEntity());
        // Any row means the current user already owns that name, so creating the same name twice
        // as one user fails on the second call.
        if (query.getResultList().isEmpty() == false)
        {
            throw new IllegalObjectStateException("The custom time range name [" + name + "] is already in use." );
        }

        try
        {
            // This runs only after the name check passes; the original message and cause are kept
            // when the exception is rethrown.
            object.getTimeRange().prepareForStorage();
        }
        catch (IllegalStateException e)
        {
            throw new IllegalObjectStateException(e.getMessage(), e);
        }
    }

    @Override
    protected void validateOnUpdate(CustomTimeRange object, CustomTimeRangeEntity existingEntity) throws ServerException
    {
        // Permissions are checked before the null-name return, so an unauthorised update fails
        // even when no name is supplied.
        validateUpdatePermissions(existingEntity);

        String name = object.getName();
        if (name == null) {
            return;
        }

        // Names must be unique among the current user's custom time ranges
        Query query = getEntityManager().createQuery(FIND_CUSTOM_TIME_RANGE_BY_NAME_FOR_USER);
        query.setParameter("name", name);
        query.setParameter("user", identityManager.getCurrentIdentityEntity());
        @SuppressWarnings("unchecked")
        List<CustomTimeRangeEntity> entities = query.getResultList();
        // When the name is unchanged the query returns the entity being updated, which matches
        // itself through equals; only a different entity with that name counts as a clash.
        for ( CustomTimeRangeEntity entity : entities)
        {
            if (entity.equals(existingEntity) == false)
            {
                throw new IllegalObjectStateException("The custom time range name [" + name + "] is already in use." );
            }
        }

        try
        {
            object.getTimeRange().prepareForStorage();
        }
        catch (IllegalStateException e)
        {
            throw new IllegalObjectStateException(e.getMessage(), e);
        }
    }

    @Override
    protected void validateOnDelete(CustomTimeRangeEntity entity) throws ServerException
    {
        // Deletion is held to exactly the same permission rules as update.
        validateUpdatePermissions(entity);
    }

    private void validateUpdatePermissions(CustomTimeRangeEntity existingEntity)
            throws ServerException
    {
        IdentityEntity currentIdentity = identityManager.getCurrentIdentityEntity();
        // The creator passes straight through; every rule below applies only to other users.
        boolean isCreatingUser = currentIdentity.equals(existingEntity.getCreatedBy());

        // Only allow delete/update if the current identity is the creating user otherwise ensure another criteria is met
        if (isCreatingUser == false)
        {
            // A range that is not shared can only be changed by its creator.
            if (existingEntity.isShared() == false)
            {
                throw new IllegalOperationException("The custom time range must be shared for a non-creating user to modify or delete it.");
            }

            // Agent users may not modify a time range they did not create
            boolean canUpdate = false;
            // canUpdate stays false for agent users, so they always reach the exception at the
            // end.
            UserEntity currentUser = identityManager.getUserEntityFromIdentity(currentIdentity);
            if (currentUser.isAgentUser() == false)
            {
                IdentityEntity createdByIdentity = existingEntity.getCreatedBy();
                // When the creator's identity is deleted, no role comparison is possible and only
                // the admin check decides.
                if (createdByIdentity.isDeleted())
                {
                    // If the creator is deleted, only admins may modify it
                    canUpdate = UserManagerBean.isAdminUser(currentUser);
                }
                else
                {
                    // Otherwise the current user's role must be sufficient relative to the creator's
                    UserEntity createdByUser = identityManager.getUserEntityFromIdentity(createdByIdentity);
                    // For a live creator, the role comparison is delegated to UserManagerBean with
                    // both users' entities.
                    canUpdate = UserManagerBean.isCurrentUserRoleSufficientForUpdate(currentUser, createdByUser);
                }
            }

            if (canUpdate == false)
            {
                // Cannot modify or delete if neither condition is met
                throw new IllegalOperationException("The current user does not have permission to modify or delete the custom time range");
            }
        }
    }
}
