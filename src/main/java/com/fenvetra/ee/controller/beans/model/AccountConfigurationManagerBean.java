/*
 * Manages one configuration record per account: a sorted map of named string properties plus a
 * cross-app resolution flag, stored as an AccountConfigurationEntity. Most entry points check
 * permission first and then delegate to an Internal method. A caller needs the system role, or
 * CONFIG permission on the account entity type for current-account variants. The Internal method
 * resolves the account (current or by id), looks up its configuration with a JPQL query, and
 * applies add, set, update or remove to the properties map before persisting or merging. A bulk
 * set works out which known items were added, changed or dropped, and publishes change events for
 * them only after a successful commit. Typed helpers read or write the flow map threshold and node
 * retention and deletion limits, with defaults when no value is stored.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.controller.mds.base.MdsFlags;
import com.appdynamics.entity.api.DeleteEntitiesHelper;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.RequestContextOptionalProvider;
import com.appdynamics.platform.SuccessfulTransactionListener;
import com.appdynamics.platform.apm.db.AccountConfigurationDao;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.util.EntityDefinitionHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.AccountConfiguration;
import com.fenvetra.ee.controller.api.dto.ConfigurationItem;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.ObjectAlreadyExistsException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAccountConfigurationManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.events.ConfigurationChangeEvent;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.manage.permissions.IPermissionsManagerInternal;
import com.fenvetra.ee.controller.entity.AccountConfigurationEntity;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.NameValuePairComponentUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.transaction.TransactionSynchronizationRegistry;

import lombok.NonNull;

import org.apache.commons.lang.StringUtils;

/**
 * CRUD type operations on Account Configuration
 */
@Stateless
@Local({IAccountConfigurationManager.class, IAccountConfigurationManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
public class AccountConfigurationManagerBean extends AControllerSessionBean implements IAccountConfigurationManagerInternal {

     // Property name whose value getApplicationFlowMapLoadTimeThresholdForAccount parses as a long
     // number of seconds.
     public static final String APP_FLOWMAP_LOAD_TIME_THRESHOLD_SECONDS = "app.flowmap.load.time.threshold.seconds";
     // Returned when the threshold property is absent or the account has no configuration at all.
     private static final long DEFAULT_APP_FLOWMAP_LOAD_TIME_THRESHOLD_SECONDS = 15;
     // The node retention and deletion property names come in pairs; the softDelete flag picks
     // NODE_RETENTION_PERIOD or MAX_NODES_TO_SOFT_DELETE when true and the permanent or hard
     // variant when false.
     public static final String NODE_RETENTION_PERIOD = "node.retention.period";
    public static final String NODE_PERMANENT_DELETION_PERIOD = "node.permanent.deletion.period";
    public static final String MAX_NODES_TO_HARD_DELETE = "max.nodes.to.hard.delete";
    public static final String MAX_NODES_TO_SOFT_DELETE = "max.nodes.to.soft.delete";

    // Selects the single configuration row for an account; callers use getSingleResult, so
    // createAccountConfigurationForAccountInternal refuses to create a second row for the same
    // account.
    private static final String FIND_BY_ACCOUNT = "select a from AccountConfigurationEntity a " +
            " where a.account = :account ";

    // Joins the properties map collection; index(ap) is the map key, so the query yields the
    // stored value string for that one key rather than the whole entity.
    private static final String FIND_PROPERTY_BY_ACCOUNT = "select ap from AccountConfigurationEntity a join a.properties ap" +
            " where a.account = :account and index(ap) = :propertyName";


    private static final Logger logger = Logger.getLogger(AccountConfigurationManagerBean.class.getName());

    // These collaborators are filled by injection through the GuiceInterceptor; neither of the
    // non-default constructors sets them.
    @Inject
    private AccountDao accountDao;
    @Inject
    private AccountConfigurationDao accountConfigurationDao;
    @Inject
    private DeleteEntitiesHelper deleteEntitiesHelper;

    // Public no-argument constructor used by the EJB container to instantiate the stateless bean.
    public AccountConfigurationManagerBean() {
    }

    // Test constructor handing every base-class collaborator to AControllerSessionBean explicitly.
    @VisibleForTesting
    AccountConfigurationManagerBean(@NonNull Provider<EntityManager> entityManagerProvider,
            @NonNull RequestContextOptionalProvider requestContextOptionalProvider,
            @NonNull TransactionSynchronizationRegistry txnSyncRegistry,
            @NonNull IConfigurationManagerInternal configManager, @NonNull IEventProcessorBus eventProcessor,
            @NonNull IPermissionsManagerInternal permissionManager, @NonNull IIdentityManager identityManager,
            @NonNull IMetadataCache metadataCache, @NonNull MdsFlags mdsFlags, @NonNull EntityDefinitionHelper edHelper) {

        super(entityManagerProvider, requestContextOptionalProvider, txnSyncRegistry, configManager, eventProcessor,
              permissionManager, identityManager, metadataCache, mdsFlags, edHelper);
    }
    
    // Sets only the permission manager; every other collaborator stays as the base class leaves
    // it.
    public AccountConfigurationManagerBean(IPermissionsManagerInternal permissionsManager) {
        this.permissionManager = permissionsManager;
    }

    // Restricted to the system role; builds and persists a configuration filled with default
    // values for the given account.
    @Override
    public AccountConfigurationEntity createAccountConfigurationForAccount(AccountEntity account) throws ServerException {

        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("User does not have permission to execute this method.");
        }

        return createAccountConfigurationForAccountInternal(account);
    }

    // Looks up first so an account never gets two configuration rows, which would make the
    // single-result queries in this class fail.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @VisibleForTesting
    protected AccountConfigurationEntity createAccountConfigurationForAccountInternal(AccountEntity account) throws ServerException {
        AccountConfigurationEntity entity = find(account);
        if (entity != null) {
            throw new ObjectAlreadyExistsException("Already have configuration for account id " + account.getId());
        }

        EntityManager entityManager = getEntityManager();

        // Starts from the default DTO and stamps the account id on it; fromDTO then copies the DTO
        // into a new entity and also receives the entity manager.
        AccountConfiguration dto = AccountConfiguration.getDefaultValue();

        dto.setAccountId(account.getId());

        entity = new AccountConfigurationEntity();

        entity.fromDTO(dto, entityManager);

        // Persisting makes the new entity managed, so it is written when the surrounding
        // transaction commits.
        getEntityManager().persist(entity);

        return entity;
    }

    // SUPPORTS joins a caller's transaction when one exists and otherwise runs without one, which
    // is enough for this read.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public NameValuePair[] getConfigurationProperties() throws ServerException {
        AccountEntity account = _getCurrentAccount();

        AccountConfigurationEntity entity = find(account);

        // An account without configuration yields the shared empty array, so callers never receive
        // null.
        if (entity != null) {
            return NameValuePairComponentUtil.toDTOs(entity.getProperties());
        }
        else {
            return NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
        }
    }

    // System role only, because it reads any account by id rather than the caller's own account.
    @Override
    public NameValuePair[] getConfigurationPropertiesForAccount(long accountId) throws ServerException {
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("User does not have permission to execute this method.");
        }

        return getConfigurationPropertiesForAccountInternal(accountId);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @VisibleForTesting
    protected NameValuePair[] getConfigurationPropertiesForAccountInternal(long accountId) throws ServerException {
        // EntityManager.find returns null for an unknown id, and that null account is passed to
        // the lookup query unchanged.
        AccountEntity account = getEntityManager().find(AccountEntity.class, accountId);

        AccountConfigurationEntity entity = find(account);

        if (entity != null) {
            return NameValuePairComponentUtil.toDTOs(entity.getProperties());
        }
        else {
            return NameValuePair.EMPTY_NAME_VALUE_PAIR_ARRAY;
        }
    }

    // Current-account variant: allowed for the system role, or for a user holding CONFIG
    // permission on the ACCOUNT entity type.
    @Override
    public void addConfigurationProperty(NameValuePair property) throws ServerException {
        if (!UserLoginContext.isSystemRole()
                && !permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG, false)) {
            throw new PermissionException("User does not have permission to execute this method.");
        }
        addConfigurationPropertyInternal(property);
    }

    // Adds one property to the current account's configuration; add rejects a name that is already
    // present instead of overwriting it.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @VisibleForTesting
    void addConfigurationPropertyInternal(NameValuePair property) throws ServerException {
        AccountEntity account = _getCurrentAccount();
        AccountConfigurationEntity entity = find(account);
        add(property, entity);
    }

    // System role only; same add semantics, applied to an account chosen by id.
    @Override
    public void addConfigurationPropertyForAccount(long accountId, NameValuePair property) throws ServerException {
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("User does not have permission to execute this method.");
        }
        addConfigurationPropertyForAccountInternal(accountId, property);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @VisibleForTesting
    protected void addConfigurationPropertyForAccountInternal(long accountId, NameValuePair property) throws ServerException {
        AccountEntity account = getEntityManager().find(AccountEntity.class, accountId);
        AccountConfigurationEntity entity = find(account);
        add(property, entity);
    }

    // Replaces the current account's property set as a whole; the same permission rule as the
    // other current-account writes applies.
    @Override
    public NameValuePair[] createConfigurationProperties(NameValuePair[] properties) throws ServerException {
        if (!UserLoginContext.isSystemRole()
                && !permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG, false)) {
            throw new PermissionException("User does not have permission to execute this method.");
        }
        return createConfigurationPropertiesInternal(properties);
    }

    // Returns the properties as stored after the set, converted back to DTOs.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @VisibleForTesting
    NameValuePair[] createConfigurationPropertiesInternal(NameValuePair[] properties) throws ServerException {
        AccountEntity account = _getCurrentAccount();
        AccountConfigurationEntity entity = find(account);

        return set(properties, entity);
    }

    // System role only; replaces the property set of an account chosen by id.
    @Override
    public NameValuePair[] createConfigurationPropertiesForAccount(long accountId, NameValuePair[] properties) throws ServerException {
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("User does not have permission to execute this method.");
        }

        return createConfigurationPropertiesForAccountInternal(accountId, properties);
    }

    // Public through the internal interface and performs no permission check of its own, unlike
    // the wrapper above it.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public NameValuePair[] createConfigurationPropertiesForAccountInternal(long accountId, NameValuePair[] properties) throws ServerException {
        AccountEntity account = getEntityManager().find(AccountEntity.class, accountId);

        AccountConfigurationEntity entity = find(account);

        return set(properties, entity);
    }

    // Removes the named properties from the current account's configuration under the same
    // permission rule as the other current-account writes.
    @Override
    public void removeConfigurationProperties(String[] propertyNames) throws ServerException {
        if (!UserLoginContext.isSystemRole()
                && !permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG, false)) {
            throw new PermissionException("User does not have permission to execute this method.");
        }
        removeConfigurationPropertiesInternal(propertyNames);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @VisibleForTesting
    void removeConfigurationPropertiesInternal(String[] propertyNames) throws ServerException {
        AccountEntity account = _getCurrentAccount();
        remove(account, propertyNames);
    }

    @Override
    public void removeConfigurationPropertiesForAccount(long accountId, String[] propertyNames) throws ServerException {
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("User does not have permission to execute this method.");
        }
        removeConfigurationPropertiesForAccountInternal(accountId, propertyNames);
    }

    // System-role path for removal; the account is resolved by id and then handled by the shared
    // remove.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @VisibleForTesting
    protected void removeConfigurationPropertiesForAccountInternal(long accountId, String[] propertyNames) throws ServerException {
        AccountEntity account = getEntityManager().find(AccountEntity.class, accountId);
        remove(account, propertyNames);
    }

    // Sets one property on the current account; the permission rule matches the other
    // current-account writes.
    @Override
    public NameValuePair updateConfigurationProperty(NameValuePair property) throws ServerException {
        if (!UserLoginContext.isSystemRole()
                && !permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG, false)) {
            throw new PermissionException("User does not have permission to execute this method.");
        }
        return updateConfigurationPropertyInternal(property);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @VisibleForTesting
    NameValuePair updateConfigurationPropertyInternal(NameValuePair property) throws ServerException {
        // update does not require the name to exist already: an absent name is inserted, so this
        // acts as an upsert.
        AccountConfigurationEntity entity = find(_getCurrentAccount());
        return update(property, entity);
    }

    // System role only; upserts one property for an account chosen by id.
    @Override
    public NameValuePair updateConfigurationPropertyForAccount(long accountId, NameValuePair property) throws ServerException {
        if (!UserLoginContext.isSystemRole()) {
            throw new PermissionException("User does not have permission to execute this method.");
        }
        return updateConfigurationPropertyForAccountInternal(accountId, property);
    }

    // Public through the internal interface and performs no permission check itself; getNode and
    // setNode helpers reach it only through the checked wrapper.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public NameValuePair updateConfigurationPropertyForAccountInternal(long accountId, NameValuePair property) throws ServerException {
        AccountEntity account = getEntityManager().find(AccountEntity.class, accountId);

        AccountConfigurationEntity entity = find(account);
        return update(property, entity);
    }

    // Runs on the request's entity manager with its default flush behaviour and returns null when
    // the account has no configuration row.
    private AccountConfigurationEntity find(AccountEntity account) {
        Query query = getEntityManager().createQuery(FIND_BY_ACCOUNT);
        query.setParameter("account", account);

        try {
            return (AccountConfigurationEntity) query.getSingleResult();
        }
        catch (NoResultException e) {
            return null;
        }
    }

    // Same lookup as find, but the query comes from the base class helper that enables caching and
    // turns off auto flush; only the read-only cross-app check uses it.
    private AccountConfigurationEntity findWithoutFlush(AccountEntity account) throws ServerException {
        Query query = createQueryWithCacheEnabledAndNoAutoFlush(FIND_BY_ACCOUNT);
        query.setParameter("account", account);

        try {
            return (AccountConfigurationEntity) query.getSingleResult();
        }
        catch (NoResultException e) {
            return null;
        }
    }

    // Silently does nothing when the account has no configuration or the name array is null; null
    // names are skipped, and names not in the map are ignored by SortedMap.remove.
    private void remove(AccountEntity account, String[] propertyNames) throws ServerException {
        AccountConfigurationEntity entity = find(account);
        if (entity == null || propertyNames == null) {
            return;
        }

        SortedMap<String, String> properties = entity.getProperties();

        for (String propertyName : propertyNames) {
            if (propertyName != null) {
                properties.remove(propertyName);
            }
        }

        // Merges so the shrunken property map is written with the transaction.
        getEntityManager().merge(entity);

    }

    // Example: with stored {a=1}, adding a=2 throws IllegalObjectStateException and leaves the map
    // unchanged, while adding b=2 yields {a=1, b=2}.
    private void add(NameValuePair property, AccountConfigurationEntity entity) throws ServerException {
        // Only emptiness is checked here; unlike validateNames there is no batch to look for
        // duplicates in.
        validateName(property.getName());

        SortedMap<String, String> properties = entity.getProperties();

        if (properties.containsKey(property.getName())) {
            throw new IllegalObjectStateException(" Property with name " + property.getName() + " already exists");
        }

        properties.put(property.getName(), property.getValue());

        // The entity came from a query and is already managed, so the new map entry is written
        // when the transaction commits.
        getEntityManager().persist(entity);

        logger.log(Level.FINE, "addConfigurationProperty: successfully added property - " + property.getName());
    }

    /**
     * validate that property name are not duplicated and or empty
     */
    private void validateNames(NameValuePair[] properties) throws ServerException {
        // Set of names seen so far; the emptiness check runs before the duplicate check, so two
        // empty names report "Empty property found". Example: names a, b, a fail on the third
        // entry with "Duplicate property found: a".
        Set<String> set = new HashSet<>(properties.length);

        for (NameValuePair pair : properties) {
            if (StringUtils.isEmpty(pair.getName())) {
                throw new IllegalObjectStateException(" Empty property found");
            }

            if (set.contains(pair.getName())) {
                throw new IllegalObjectStateException(" Duplicate property found: " + pair.getName());
            }

            set.add(pair.getName());
        }
    }

    // Null and the empty string are both rejected by StringUtils.isEmpty; whitespace-only names
    // pass.
    private void validateName(String propertyName) throws ServerException {
        if (StringUtils.isEmpty(propertyName)) {
            throw new IllegalObjectStateException(" Empty property found");
        }
    }

    // Order matters: both diffs are computed against entity.getProperties() before fromDTOs writes
    // the new pairs into that same map; computed afterwards they would compare the new values with
    // themselves.
    @VisibleForTesting
    NameValuePair[] set(NameValuePair[] propertyDTOs, AccountConfigurationEntity entity) throws ServerException {
        validateNames(propertyDTOs);
        // Example, with x, y and z all known items: stored {x=1, y=2} and new [x=1, y=3, z=4] give
        // updates {y=3, z=4} and no deletions; new [x=1] alone gives no updates and the deletion
        // {y=null}.
        Set<NameValuePair> configItemsToUpdate = getConfigurationItemsToUpdate(propertyDTOs, entity.getProperties());
        Set<NameValuePair> deletedConfigItems = getDeletedConfigurationItems(propertyDTOs, entity.getProperties());
        NameValuePairComponentUtil.fromDTOs(entity.getProperties(), propertyDTOs);
        // The listener fires only after a successful commit, so a rolled-back set publishes no
        // events; it captures the two diff sets and the entity.
        registerTransactionListener(
                new SuccessfulTransactionListener() {
                    @Override
                    protected void doSuccessfulAfterCompletion() {
                        // publish event if there are items to be updated
                        if (!configItemsToUpdate.isEmpty() || !deletedConfigItems.isEmpty()) {
                            // One combined set is published with the owning account's id, and
                            // nothing is published when both diffs are empty.
                            publishConfigurationChangeEvent(Sets.union(configItemsToUpdate, deletedConfigItems), entity.getAccount().getId());
                        }
                    }
                });
        getEntityManager().persist(entity);
        // Returns the map contents after fromDTOs, converted back to DTOs.
        return NameValuePairComponentUtil.toDTOs(entity.getProperties());
    }

    // Unlike set, this path does no name validation and publishes no change event; it throws only
    // when the account has no configuration.
    private NameValuePair update(NameValuePair property, AccountConfigurationEntity entity) throws IllegalObjectStateException {
        if (entity == null) {
            throw new IllegalObjectStateException(" No existing properties: Cannot perform update");
        }


        // direct merge approach
        entity.getProperties().put(property.getName(), property.getValue());

        getEntityManager().merge(entity);

        return property;
    }

    // Returns the raw stored value for the current account, or null when the property or the whole
    // configuration is absent.
    @Override
    public String getPropertyValue(String propertyName) throws ServerException {
        return getPropertyValue(_getCurrentAccount(), propertyName);
    }

    // Reads the single value directly through the map-key query without loading the full property
    // map into a DTO array.
    private String getPropertyValue(AccountEntity account, String propertyName) throws ServerException {
        Query query = getEntityManager().createQuery(FIND_PROPERTY_BY_ACCOUNT);
        query.setParameter("account", account);
        query.setParameter("propertyName", propertyName);

        try {
            return (String) query.getSingleResult();
        }
        catch (NoResultException e) {
            return null;
        }
    }

    // A missing configuration is reported as an error rather than as false, so callers can tell
    // "not configured" from "disabled".
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public boolean isCrossAppResolutionEnabledForCurrentAccount() throws ServerException {
        AccountEntity currentAccount = _getCurrentAccount();
        AccountConfigurationEntity entity = findWithoutFlush(currentAccount);
        if (entity == null) {
            throw new IllegalObjectStateException("No configuration for account " + currentAccount.getId());
        }
        return entity.isCrossAppResolutionEnabled();
    }

    // Same permission rule as the other current-account writes.
    @Override
    public void setCrossAppResolutionEnabledForCurrentAccount(boolean enabled) throws ServerException {
        if (!UserLoginContext.isSystemRole()
                && !permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT), PermissionAction.CONFIG, false)) {
            throw new PermissionException("User does not have permission to execute this method.");
        }

        setCrossAppResolutionEnabledForCurrentAccountInternal(enabled);
    }

    // The entity returned by find is managed, so setting the flag needs no explicit merge; it is
    // written at commit.
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @VisibleForTesting
    void setCrossAppResolutionEnabledForCurrentAccountInternal(boolean enabled) throws ServerException {
        final AccountEntity currentAccount = _getCurrentAccount();
        AccountConfigurationEntity entity = find(currentAccount);
        if (entity == null) {
            throw new IllegalObjectStateException("No configuration for account " + currentAccount.getId());
        }
        entity.setCrossAppResolutionEnabled(enabled);

        // Refreshes the metadata cache for this account only after a successful commit, so the
        // cache never picks up a value that was rolled back.
        registerTransactionListener(
                new SuccessfulTransactionListener() {
                    @Override
                    protected void doSuccessfulAfterCompletion() {
                        metadataCache.updateAccountConfigurationCache(currentAccount.getId());
                    }
                });
    }

    // By-id variant; it resolves the account through accountDao and uses find rather than
    // findWithoutFlush, and it performs no permission check.
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    @Override
    public boolean isCrossAppResolutionEnabledForAccount(long accountId) throws ServerException {
        AccountEntity currentAccount = accountDao.findById(accountId);
        AccountConfigurationEntity entity = find(currentAccount);
        if (entity == null) {
            throw new IllegalObjectStateException("No configuration for account " + currentAccount.getId());
        }
        return entity.isCrossAppResolutionEnabled();
    }

    // Looks up only the configuration id and deletes by id through the helper; an account without
    // configuration is a no-op.
    @Override
    public void handleAccountDelete(long accountId) throws ServerException {
        Optional<Long> accountConfigId = accountConfigurationDao.getAccountConfigurationIdForAccountById(accountId);
        if(accountConfigId.isPresent()) {
            deleteEntitiesHelper.deleteEntities(AccountConfigurationEntity.class, Collections.singleton(accountConfigId.get()), getEntityManager());
        }
    }

    // Three outcomes: a stored value such as "30" returns 30, an absent property returns 15, and a
    // ServerException (for example no configuration) is logged at FINE and also returns 15.
    @Override
    public long getApplicationFlowMapLoadTimeThresholdForAccount(long accountId) throws ServerException {
        try {
            NameValuePair nameValuePair = getConfigurationPropertyForAccount(accountId, APP_FLOWMAP_LOAD_TIME_THRESHOLD_SECONDS);
            if (nameValuePair == null) {
                return DEFAULT_APP_FLOWMAP_LOAD_TIME_THRESHOLD_SECONDS;
            }
             return Long.parseLong(nameValuePair.getValue());
        }
        catch (ServerException e) {
            logger.log(Level.FINE, "getApplicationFlowMapLoadTimeThresholdForAccount: " + APP_FLOWMAP_LOAD_TIME_THRESHOLD_SECONDS +
                    " not set");
        }
        return DEFAULT_APP_FLOWMAP_LOAD_TIME_THRESHOLD_SECONDS;
    }

    // Upsert by probing first: an existing value is replaced and otherwise added. Both branches go
    // through the system-role-checked public methods. Example: softDelete false with 7 stores
    // node.permanent.deletion.period=7. If the account has no configuration, the probe throws
    // before either branch runs.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setNodeRetentionPeriodForAccount(long accountId, boolean softDelete, int retentionPeriod) throws ServerException {
        String flagName = softDelete ? NODE_RETENTION_PERIOD : NODE_PERMANENT_DELETION_PERIOD;

        NameValuePair newProperty = new NameValuePair(flagName, String.valueOf(retentionPeriod));

        if (getConfigurationPropertyForAccount(accountId, flagName) != null) {
            updateConfigurationPropertyForAccount(accountId, newProperty);
        } else {
            addConfigurationPropertyForAccount(accountId, newProperty);
        }
    }

    // Same probe-then-upsert pattern as the retention setter, using the max-nodes property names.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void setNodeDeletionLimitForAccount(long accountId, boolean softDelete, int deletionLimit) throws ServerException {
        String flagName = softDelete ? MAX_NODES_TO_SOFT_DELETE : MAX_NODES_TO_HARD_DELETE;

        NameValuePair newProperty = new NameValuePair(flagName, String.valueOf(deletionLimit));

        if (getConfigurationPropertyForAccount(accountId, flagName) != null) {
            updateConfigurationPropertyForAccount(accountId, newProperty);
        } else {
            addConfigurationPropertyForAccount(accountId, newProperty);
        }
    }

    // A stored per-account value wins; otherwise, including when the account has no configuration,
    // the global value from configManager is returned. Example: softDelete true with
    // node.retention.period=30 stored returns 30.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public int getNodeRetentionPeriodForAccount(long accountId, boolean softDelete) throws ServerException {
        String flagName = softDelete ? NODE_RETENTION_PERIOD : NODE_PERMANENT_DELETION_PERIOD;

        try {
            NameValuePair nameValuePair = getConfigurationPropertyForAccount(accountId, flagName);
            if (nameValuePair != null) {
                return Integer.parseInt(nameValuePair.getValue());
            }
        }
        catch (ServerException e) {
            logger.log(Level.FINE, "no config for account " + accountId);
        }

        return softDelete ? configManager.getNodeRetentionPeriod() : configManager.getNodePermanentDeletionPeriod();
    }

    // Same fallback order as the retention getter, with the global max-nodes limits as defaults.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public int getNodeDeletionLimitForAccount(long accountId, boolean softDelete) throws ServerException {
        String flagName = softDelete ? MAX_NODES_TO_SOFT_DELETE : MAX_NODES_TO_HARD_DELETE;

        try {
            NameValuePair nameValuePair = getConfigurationPropertyForAccount(accountId, flagName);
            if (nameValuePair != null) {
                return Integer.parseInt(nameValuePair.getValue());
            }
        }
        catch (ServerException e) {
            logger.log(Level.FINE, "no config for account " + accountId);
        }

        return softDelete ? configManager.getMaxNodesToSoftDelete() : configManager.getMaxNodesToHardDelete();
    }

    // A missing configuration throws, while a missing key returns null; containsKey is checked so
    // that a key mapped to null still yields a pair.
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public NameValuePair getConfigurationPropertyForAccount(long accountId, String propertyName) throws ServerException {
        AccountEntity account = accountDao.findById(accountId);
        AccountConfigurationEntity entity = find(account);
        if (entity == null) {
            throw new IllegalObjectStateException("No configuration for account : " + accountId);
        }
        SortedMap<String, String> properties = entity.getProperties();

        if (!properties.containsKey(propertyName)) {
            return null;
        }

        return new NameValuePair(propertyName, properties.get(propertyName));
    }

    // Only names that configManager knows as configuration items are considered. Example: stored
    // {p=1} and new [p=1, q=2, r=5], with r unknown, give {q=2}.
    @VisibleForTesting
    Set<NameValuePair> getConfigurationItemsToUpdate(NameValuePair[] propertyDTOs, Map<String, String> existingAccountLevelProperties) {
        Set<NameValuePair> configurationItemsToUpdate = new HashSet<>();

        for (NameValuePair nvp : propertyDTOs) {
            final String propertyName = nvp.getName();
            final String newValue = nvp.getValue();
            final ConfigurationItem configurationItem = configManager.getConfigurationItem(propertyName);

            // only known configuration items are considered, and only when they are
            // newly added at account level or their account level value changed
            if (configurationItem != null) {
                String existingAccountLevelValue = existingAccountLevelProperties.get(propertyName);
                // The comparison runs from the stored non-null value, so changing a stored "1" to
                // a null new value still counts as changed.
                boolean existingAccountLevelValueChanged = existingAccountLevelValue != null && !existingAccountLevelValue.equals(newValue);
                // A name with no stored value counts as newly added at account level.
                boolean accountLevelConfigAdded = existingAccountLevelValue == null;
                if (accountLevelConfigAdded || existingAccountLevelValueChanged) {
                    configurationItemsToUpdate.add(nvp);
                }
            }
        }

        return configurationItemsToUpdate;
    }

    // Any stored name missing from the new array counts as deleted, with no filtering through
    // configManager; each is reported with a null value.
    @VisibleForTesting
    Set<NameValuePair> getDeletedConfigurationItems(NameValuePair[] propertyDTOs, Map<String, String> existingAccountLevelProperties) {
        Set<NameValuePair> deletedConfigurationItems = new HashSet<>();
        // gather existing properties that are no longer present in the new set
        Set<String> deletedProperties = Sets.difference(existingAccountLevelProperties.keySet(), Arrays.stream(propertyDTOs)
                        .map(p -> p.getName())
                        .collect(Collectors.toSet()));

        for(String deletedPropertyName : deletedProperties) {
            deletedConfigurationItems.add(new NameValuePair(deletedPropertyName, null));
        }

        return deletedConfigurationItems;
    }

    @VisibleForTesting
    void publishConfigurationChangeEvent(Set<NameValuePair> updatedProperties, long accountId) {
        // Enqueues one ConfigurationChangeEvent per pair, each carrying the account id; deleted
        // items arrive with a null value.
        updatedProperties.stream().forEach(e -> eventProcessor.enqueueEvent(new ConfigurationChangeEvent(e, Optional.of(accountId))));
    }

}
