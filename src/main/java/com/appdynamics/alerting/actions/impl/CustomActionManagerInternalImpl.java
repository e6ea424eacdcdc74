/*
 * Stores and looks up the Azure runbook actions and the Azure configuration of the account that
 * the request context reports as current; only the custom action type listing ignores the account.
 * Action writes go to the ActionService only after JPQL queries here have checked account
 * membership and name uniqueness. The configuration is written with native SQL on
 * azure_configuration. Both configuration writers pass the password through getEncryptionScheme
 * and encryptPassword, which decide whether the secure credential store encrypts it and which
 * scheme is stored beside it. Reads run under SUPPORTS and writes under REQUIRED, so each write's
 * checks and update share one transaction.
 */
package com.appdynamics.alerting.actions.impl;

import com.appdynamics.alerting.actions.api.ActionService;
import com.appdynamics.alerting.actions.api.internal.ICustomActionManagerInternal;
import com.appdynamics.platform.IControllerRequestContextService;
import com.appdynamics.platform.scs.IScsDecryptionUtilityManager;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.AzureAction;
import com.fenvetra.ee.controller.api.dto.AzureConfiguration;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.entity.AzureActionEntity;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Custom actions kept in the custom_action table: the custom action types are those of the custom
 * actions the controller holds.
 * Azure runbook actions are actions of the applications of the current account (action and
 * azure_action tables, written through the ActionService); within the account they are known by
 * name. Each account has one Azure configuration (azure_configuration table): its application
 * password is stored encrypted by the secure credential store when that is initialized, else as
 * given, and is never read back. The Azure automation service that runs the actions is not
 * reachable from this controller: testing an action reports it as not run.
 */
@Singleton
public class CustomActionManagerInternalImpl implements ICustomActionManagerInternal {

    private static final Logger LOGGER = LoggerFactory.getLogger(CustomActionManagerInternalImpl.class);

    /**
     * Covers custom actions of every account. Because it is distinct, excludes nulls and is
     * sorted, the returned array has no duplicates or null entries.
     */
    private static final String GET_CUSTOM_TYPES =
            "select distinct e.customType from CustomActionEntity e where e.customType is not null order by e.customType";
    /**
     * The account is reached through the action's application. Ordering by id keeps repeated
     * listings in the same order.
     */
    private static final String GET_AZURE_ACTIONS =
            "select e from AzureActionEntity e where e.application.account.id = :accountId order by e.id";
    private static final String GET_AZURE_ACTION_NAMES =
            "select e.name from AzureActionEntity e where e.application.account.id = :accountId order by e.name";
    /**
     * Serves single-name lookups (create, update, test) and the batch lookup in delete; the names
     * are bound as a collection for the in clause.
     */
    private static final String GET_AZURE_ACTIONS_BY_NAMES =
            "select e from AzureActionEntity e where e.application.account.id = :accountId and e.name in (:names)";
    /**
     * A count of zero covers both an unknown application id and an application of another account;
     * createAzureAction reports both as not found.
     */
    private static final String COUNT_APPLICATION_IN_ACCOUNT =
            "select count(e) from ApplicationEntity e where e.id = :applicationId and e.account.id = :accountId";

    /**
     * On a duplicate key, display name, password and scheme are overwritten with the inserted
     * row's values, which is what values() refers to. Password and scheme are written in the same
     * statement, so the stored scheme reflects how that password was stored.
     */
    private static final String SAVE_CONFIGURATION =
            "insert into azure_configuration (account_id, display_name, application_password, password_encryption_scheme) "
                    + "values (:accountId, :displayName, :password, :encryptionScheme) "
                    + "on duplicate key update display_name = values(display_name), "
                    + "application_password = values(application_password), "
                    + "password_encryption_scheme = values(password_encryption_scheme)";
    /**
     * As a native query it returns untyped rows, hence the List<?> and the String cast where the
     * display name is read.
     */
    private static final String GET_CONFIGURATION_DISPLAY_NAME =
            "select display_name from azure_configuration where account_id = :accountId";
    /**
     * The row must match both account and display name, so a display name that differs from the
     * stored one updates nothing.
     */
    private static final String UPDATE_PASSWORD =
            "update azure_configuration set application_password = :password, password_encryption_scheme = :encryptionScheme "
                    + "where account_id = :accountId and display_name = :displayName";

    /**
     * Each query calls get() on the provider, so the manager is fetched anew per call rather than
     * held by this singleton.
     */
    private final Provider<EntityManager> entityManagerProvider;
    private final ActionService actionService;
    /**
     * Supplies the current account id to the account-scoped queries; its getCurrentAccountId can
     * throw UnauthorizedAccessException, which testAzureAction converts.
     */
    private final IControllerRequestContextService requestContextService;
    /**
     * Used to ask whether the secure credential store is initialized and to encrypt passwords.
     */
    private final IScsDecryptionUtilityManager scsDecryptionUtilityManager;

    @Inject
    public CustomActionManagerInternalImpl(Provider<EntityManager> entityManagerProvider, ActionService actionService,
                                           IControllerRequestContextService requestContextService,
                                           IScsDecryptionUtilityManager scsDecryptionUtilityManager) {
        this.entityManagerProvider = entityManagerProvider;
        this.actionService = actionService;
        this.requestContextService = requestContextService;
        this.scsDecryptionUtilityManager = scsDecryptionUtilityManager;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllCustomActionTypes() {
        // An empty table gives an empty array, not null.
        List<String> types = entityManagerProvider.get().createQuery(GET_CUSTOM_TYPES, String.class).getResultList();
        return types.toArray(new String[types.size()]);
    }

    /**
     * Saves the configuration of the current account, replacing the one it had.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AzureConfiguration createAzureConfiguration(AzureConfiguration azureConfiguration) throws ServerException {
        // Read once so that the stored value and its scheme are derived from the same input; a
        // null password is stored as null with a null scheme.
        String password = azureConfiguration.getApplicationPassword();
        entityManagerProvider.get().createNativeQuery(SAVE_CONFIGURATION)
                .setParameter("accountId", requestContextService.getCurrentAccountId())
                .setParameter("displayName", azureConfiguration.getDisplayName())
                .setParameter("password", encryptPassword(password))
                .setParameter("encryptionScheme", getEncryptionScheme(password))
                .executeUpdate();
        // Returns the row as re-read from the table rather than the argument passed in.
        return getAzureConfigurationforCurrentAccount();
    }

    /**
     * The action's application must be one of the current account, and no Azure action of the
     * account may have its name.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AzureAction createAzureAction(AzureAction azureAction) throws ServerException {
        // Read once so the application check and the name check use the same account.
        long accountId = requestContextService.getCurrentAccountId();
        Long count = entityManagerProvider.get().createQuery(COUNT_APPLICATION_IN_ACCOUNT, Long.class)
                .setParameter("applicationId", azureAction.getApplicationId())
                .setParameter("accountId", accountId)
                .getSingleResult();
        // A count query returns a single row even when nothing matches, so the result is zero
        // rather than empty.
        if (count == 0) {
            throw new ObjectNotFoundException("Application id: " + azureAction.getApplicationId() + " does not exist");
        }
        // Names are unique per account, not per application: an action of that name on any
        // application of the account blocks creation.
        if (!getAzureActions(accountId, azureAction.getName()).isEmpty()) {
            throw new IllegalOperationException("Azure action " + azureAction.getName() + " already exists");
        }
        return (AzureAction) actionService.createAction(azureAction);
    }

    /**
     * Deletes the named Azure actions of the current account; if one of the names has none,
     * nothing is deleted.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteAzureAction(String[] azureActionNames) throws ServerException {
        // Returning early skips the lookup, which would otherwise bind an empty in list.
        if (azureActionNames.length == 0) {
            return;
        }
        // Holds the names not yet matched. Duplicate names collapse to one, and insertion order
        // keeps the error message in the order the caller passed.
        Set<String> missing = new LinkedHashSet<>(Arrays.asList(azureActionNames));
        List<AzureActionEntity> entities = getAzureActions(requestContextService.getCurrentAccountId(), azureActionNames);
        long[] ids = new long[entities.size()];
        // Each found entity contributes its id and strikes its name from the missing set.
        for (int i = 0; i < ids.length; i++) {
            ids[i] = entities.get(i).getId();
            missing.remove(entities.get(i).getName());
        }
        // Checked before anything is deleted. With names {a, b} and only a stored, the exception
        // names [b] and a is kept.
        if (!missing.isEmpty()) {
            throw new ObjectNotFoundException("Azure actions " + missing + " do not exist");
        }
        // The ids of all found actions go to the ActionService in a single call.
        actionService.deleteActions(ids);
    }

    /**
     * The action is found by id among the Azure actions of the current account; its new name may
     * not be that of another Azure action of the account.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AzureAction updateAzureAction(AzureAction azureAction) throws ServerException {
        long accountId = requestContextService.getCurrentAccountId();
        // Found by primary key regardless of account, then rejected if it belongs to another
        // account, so another account's id looks the same as a missing id.
        AzureActionEntity entity = entityManagerProvider.get().find(AzureActionEntity.class, azureAction.getId());
        if (entity == null || !entity.isAssignedToAccount(accountId)) {
            throw new ObjectNotFoundException("Azure action id: " + azureAction.getId() + " does not exist");
        }
        // Keeping the current name is allowed because the only same-named action found is the one
        // being updated; any other id with that name is a conflict.
        for (AzureActionEntity sameName : getAzureActions(accountId, azureAction.getName())) {
            if (!sameName.getId().equals(entity.getId())) {
                throw new IllegalOperationException("Azure action " + azureAction.getName() + " already exists");
            }
        }
        return (AzureAction) actionService.updateAction(azureAction);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AzureAction[] getAllAzureActionsforCurrentAccount() throws ServerException {
        List<AzureActionEntity> entities = entityManagerProvider.get().createQuery(GET_AZURE_ACTIONS, AzureActionEntity.class)
                .setParameter("accountId", requestContextService.getCurrentAccountId())
                .getResultList();
        // Entities are converted to DTOs in query order, that is by id.
        AzureAction[] actions = new AzureAction[entities.size()];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = entities.get(i).toDTO();
        }
        return actions;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String[] getAllAzureActionNamesforCurrentAccount() throws ServerException {
        List<String> names = entityManagerProvider.get().createQuery(GET_AZURE_ACTION_NAMES, String.class)
                .setParameter("accountId", requestContextService.getCurrentAccountId())
                .getResultList();
        return names.toArray(new String[names.size()]);
    }

    /**
     * The configuration comes without its password.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AzureConfiguration getAzureConfigurationforCurrentAccount() throws ServerException {
        // Only the first display name returned is used, and the password column is never selected.
        List<?> displayNames = getConfigurationDisplayNames(requestContextService.getCurrentAccountId());
        if (displayNames.isEmpty()) {
            throw new ObjectNotFoundException("The current account has no Azure configuration");
        }
        AzureConfiguration configuration = new AzureConfiguration();
        configuration.setDisplayName((String) displayNames.get(0));
        return configuration;
    }

    /**
     * Finds the named Azure action and the configuration of the current account, then reports the
     * test as not run (false): the Azure automation service is not reachable from this controller.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean testAzureAction(String actionName) {
        long accountId;
        try {
            // This method declares no ServerException, so a failed account lookup becomes an
            // unchecked IllegalStateException that carries the cause.
            accountId = requestContextService.getCurrentAccountId();
        } catch (UnauthorizedAccessException e) {
            throw new IllegalStateException("No current account to test Azure action " + actionName + " in", e);
        }
        // The action is checked before the configuration, so when both are absent the missing
        // action is reported.
        if (getAzureActions(accountId, actionName).isEmpty()) {
            throw new IllegalArgumentException("Azure action " + actionName + " does not exist");
        }
        if (getConfigurationDisplayNames(accountId).isEmpty()) {
            throw new IllegalStateException("The current account has no Azure configuration");
        }
        LOGGER.warn("Azure action {} of account {} not tested: the Azure automation service is not reachable from this controller",
                actionName, accountId);
        return false;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateAzurePassword(String displayName, String applicationPassword) throws ServerException {
        // Only password and scheme change; the display name must equal the stored one.
        int updated = entityManagerProvider.get().createNativeQuery(UPDATE_PASSWORD)
                .setParameter("password", encryptPassword(applicationPassword))
                .setParameter("encryptionScheme", getEncryptionScheme(applicationPassword))
                .setParameter("accountId", requestContextService.getCurrentAccountId())
                .setParameter("displayName", displayName)
                .executeUpdate();
        // Zero rows means the account has no configuration with that display name, which includes
        // having no configuration at all.
        if (updated == 0) {
            throw new ObjectNotFoundException("The current account has no Azure configuration " + displayName);
        }
    }

    /**
     * Varargs lets callers pass one name or the whole delete array. An empty result means no
     * action of the account has any of the names.
     */
    private List<AzureActionEntity> getAzureActions(long accountId, String... names) {
        return entityManagerProvider.get().createQuery(GET_AZURE_ACTIONS_BY_NAMES, AzureActionEntity.class)
                .setParameter("accountId", accountId)
                .setParameter("names", Arrays.asList(names))
                .getResultList();
    }

    /**
     * Empty when the account has no configuration row.
     */
    private List<?> getConfigurationDisplayNames(long accountId) {
        return entityManagerProvider.get().createNativeQuery(GET_CONFIGURATION_DISPLAY_NAME)
                .setParameter("accountId", accountId)
                .getResultList();
    }

    /**
     * The scheme the password is stored with: the secure credential store's when it is
     * initialized, none (null) when it is not or there is no password.
     */
    private String getEncryptionScheme(String password) {
        // encryptPassword calls this same method with the same password, so the scheme written
        // next to a password follows the same decision as the password itself.
        return password != null && scsDecryptionUtilityManager.isInitialized()
                ? IScsDecryptionUtilityManager.DEFAULT_ENCRYPTION_SCHEME : null;
    }

    private String encryptPassword(String password) throws ServerException {
        // A null scheme means the password is stored as given, which includes a null password.
        if (getEncryptionScheme(password) == null) {
            return password;
        }
        try {
            return scsDecryptionUtilityManager.encryptPlainText(password);
        } catch (GeneralSecurityException e) {
            throw new InternalServerException("Unable to encrypt the Azure application password", e);
        }
    }
}
