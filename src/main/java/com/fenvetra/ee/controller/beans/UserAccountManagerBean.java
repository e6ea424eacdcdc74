/*
 * Stateless EJB that answers who is calling: the current account as a name, entity, id, key or
 * DTO, and the current user and identity. Account answers come from inherited helpers
 * (_getCurrentAccountName, _getCurrentAccount, _getCurrentAccountProto); user and identity answers
 * are delegated to the injected identity manager. Every public method is marked SUPPORTS, so it
 * joins a caller's transaction when one exists and otherwise runs without one. The container uses
 * the no-arg constructor and field injection, while tests pass every dependency explicitly to the
 * package-private constructor.
 */
package com.fenvetra.ee.controller.beans;

import com.appdynamics.controller.mds.base.MdsFlags;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.IdentityProto;
import com.appdynamics.metadata.protobuf.generated.UserProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.RequestContextOptionalProvider;
import com.appdynamics.util.EntityDefinitionHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.entity.UserEntity;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.transaction.TransactionSynchronizationRegistry;

import lombok.NonNull;

/**
 * @see IUserAccountManager
 */
@Stateless
@Local(IUserAccountManager.class)
@Interceptors(GuiceInterceptor.class)
public class UserAccountManagerBean extends AControllerSessionBean implements
        IUserAccountManager
{
    /**
     * Filled by injection in the container path, or set directly by the test constructor.
     */
    @Inject
    private IIdentityManager identityManager;

    /**
     * Public no-arg constructor required by EJB specification.
     */
    public UserAccountManagerBean() {
    }

    @VisibleForTesting
    UserAccountManagerBean(
            @NonNull Provider<EntityManager> entityManagerProvider,
            @NonNull RequestContextOptionalProvider
                    requestContextOptionalProvider,
            @NonNull TransactionSynchronizationRegistry txnSyncRegistry,
            @NonNull IConfigurationManagerInternal configManager,
            @NonNull IEventProcessorBus eventProcessor,
            @NonNull IPermissionsManagerInternal permissionManager,
            @NonNull IIdentityManager identityManager,
            @NonNull IMetadataCache metadataCache,
            @NonNull MdsFlags mdsFlags,
            @NonNull EntityDefinitionHelper edHelper)
    {
        super(entityManagerProvider, requestContextOptionalProvider,
                txnSyncRegistry, configManager, eventProcessor,
                permissionManager, identityManager, metadataCache, mdsFlags,
                edHelper);
        // The same identity manager goes both to the superclass and to this private field, which
        // the user and identity methods below read.
        this.identityManager = identityManager;
    }

    /**
     * @see IUserAccountManager#getCurrentAccountName()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getCurrentAccountName() throws UnauthorizedAccessException
    {
        return _getCurrentAccountName();
    }

    /**
     * @see IUserAccountManager#getCurrentAccount()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AccountEntity getCurrentAccount()
            throws UnauthorizedAccessException, ObjectNotFoundException
    {
    	AccountEntity entity = _getCurrentAccount();
    	// A current account that is flagged as deleted is reported as not found, e.g. an account
    	// named demo gives "Invalid account [demo]".
    	if (entity.isMarkedAsDeleted()) {
    		throw new ObjectNotFoundException("Invalid account [" + entity.getName() + "]");
    	}
    	return entity;
    }

    /**
     * @see IUserAccountManager#getCurrentAccountId()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long getCurrentAccountId() throws UnauthorizedAccessException {

        // Read from the account proto, so unlike getCurrentAccount no entity is returned here and
        // no deleted flag is checked.
        return _getCurrentAccountProto().getId();
    }

    /**
     * @see IUserAccountManager#getCurrentAccountKey()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getCurrentAccountKey() throws UnauthorizedAccessException {

        // Taken from the same account proto as getCurrentAccountId.
        return _getCurrentAccountProto().getKey();
    }

    /**
     * @see IUserAccountManager#getCurrentUser()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Deprecated
    public UserEntity getCurrentUser()
            throws UnauthorizedAccessException, IllegalStateException
    {
        // Two lookups: the caller's identity entity first, then the user entity that the identity
        // manager resolves from it.
        IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
        return identityManager.getUserEntityFromIdentity(identityEntity);
    }

    /**
     * @see IUserAccountManager#getCurrentIdentity()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public IdentityProto.Identity getCurrentIdentity()
            throws UnauthorizedAccessException  {
        // Returns the identity as a protobuf message rather than an entity.
        return identityManager.getCurrentIdentityProto();
    }

    /**
     * Deprecated like getCurrentUser; it returns the user as a proto and leaves the lookup
     * entirely to the identity manager.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Deprecated
    public UserProto.User getCurrentUserProto()
            throws UnauthorizedAccessException {
        return identityManager.getCurrentUserProto();
    }

    /**
     * @see IUserAccountManager#getCurrentAccountDTO()
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Account getCurrentAccountDTO() throws UnauthorizedAccessException
    {
        AccountEntity currentAccount = _getCurrentAccount();
        // Converted directly from _getCurrentAccount, without the deleted-flag check that
        // getCurrentAccount applies.
        return currentAccount.toDTO();
    }

}
