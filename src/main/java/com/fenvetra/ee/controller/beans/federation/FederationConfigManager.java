/*
 * Stores and serves federation friend configs, each linking a local account key to a friend
 * account key on another controller along with that controller's host, port, protocol and API key.
 * Imported or requested friendships are validated and upserted through the DAO, and the friend
 * account name is recorded as external entity metadata tied to the config key. Per-account
 * summaries (the set of friend keys plus the newest update timestamp) are built from the DAO and
 * pushed into the shared config cache when its timestamp differs from the database. A mutual
 * friendship creates a local federation API key, asks the friend controller to store the reverse
 * link, then stores the local link. Deletion marks the local link first and then asks the friend
 * controller to mark its side.
 */
package com.fenvetra.ee.controller.beans.federation;

import static com.appdynamics.apm.controller.api.logging.ApmMarker.FEDERATION_CONFIG_MANAGER;
import static com.fenvetra.ee.controller.beans.Markers.FEDERATION_ENTITY_UPDATING_TIMER_TASK;
import static com.fenvetra.ee.util.StringUtil.isEmpty;
import static java.lang.Long.MIN_VALUE;
import static javax.ejb.TransactionAttributeType.REQUIRED;
import static javax.ejb.TransactionAttributeType.SUPPORTS;

import com.appdynamics.apm.controller.api.PermissionsResource;
import com.appdynamics.apm.controller.api.SuccessfulTransactionListener;
import com.appdynamics.apm.controller.api.TransactionSyncRegistry;
import com.appdynamics.apm.controller.api.account.AccountResource;
import com.appdynamics.apm.controller.api.logging.ApmMarker;
import com.appdynamics.apm.controller.api.logging.ApmRepetitiveLogger;
import com.appdynamics.apm.controller.api.metadata.cache.AccountCachedDto;
import com.appdynamics.apm.controller.api.metadata.cache.ApmMetadataCache;
import com.appdynamics.apm.federation.api.CreateApiKeyRequest;
import com.appdynamics.apm.federation.api.FederatedFriendConfig;
import com.appdynamics.apm.federation.api.FederationFriendConfigResource;
import com.appdynamics.apm.federation.api.FederationFriendsImportedInfo;
import com.appdynamics.apm.federation.api.IFederationClientFactory;
import com.appdynamics.apm.federation.api.IFederationConfigManagerInternal;
import com.appdynamics.apm.federation.api.IFederationEntityMetadataManagerInternal;
import com.appdynamics.apm.federation.api.MutualFriendshipConfig;
import com.appdynamics.apm.federation.api.OneWayFriendshipRequest;
import com.appdynamics.apm.federation.api.OneWayFriendshipResponse;
import com.appdynamics.apm.federation.impl.FederationAccountLifecycleEvent;
import com.appdynamics.platform.apm.IConfigCache;
import com.appdynamics.platform.apm.db.federation.IFederatedFriendConfigDao;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.rbac.DefaultAccountRole;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.federation.FederationFriendsConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.FederatedControllerCredentials;
import com.fenvetra.ee.controller.api.events.IEventBus;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.InvalidFederationFriendConfigException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.events.ApplicationMetricTreeEventType;
import com.fenvetra.ee.controller.beans.model.IControllerApiKeyManager;
import com.fenvetra.ee.controller.entity.federation.FederatedFriendConfigEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.security.PermitAll;
import javax.ejb.TransactionAttribute;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.mutable.MutableLong;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only injected collaborators and constants, with no mutable fields, so every piece of state
 * it reads or writes lives in the DAO, the config cache, the metadata cache or the API key
 * manager.
 */
public class FederationConfigManager implements IFederationConfigManagerInternal {

    private static final Logger log = LoggerFactory.getLogger(FederationConfigManager.class);

    /**
     * Shared sentinel returned by fetchUpstreamControllerCredentials when no credentials can be
     * resolved, so that method never returns null.
     */
    @VisibleForTesting
    static final FederatedControllerCredentials EMPTY_CONTROLLER_CREDENTIAL = new FederatedControllerCredentials("", "");
    private static final String PROTOCOL_HTTP = "http";
    private static final String PROTOCOL_HTTPS = "https";
    /**
     * Protocol matching uses exact string equality, so "http" and "https" pass while "HTTPS" or
     * "ftp" are rejected during import validation.
     */
    private static final Set<String> SUPPORTED_PROTOCOLS = ImmutableSet.of(PROTOCOL_HTTP, PROTOCOL_HTTPS);

    /**
     * Injected under the repetitive-logger qualifier for the federation marker; it carries the
     * validation errors and warnings, while the static log carries debug and info output.
     */
    private final Logger retryLogger;
    private final TransactionSyncRegistry transactionSyncRegistry;
    private final IEventBus eventProcessor;
    private final PermissionsResource permissionManager;
    private final AccountResource accountManager;
    private final IFederationEntityMetadataManagerInternal federationEntityMetadataManager;
    private final IFederatedFriendConfigDao federatedFriendConfigDao;
    private final IFederationClientFactory federationClientFactory;
    private final IControllerApiKeyManager apiKeyManager;
    private final IConfigCache configCache;
    private final ApmMetadataCache metadataCache;

    @Inject
    public FederationConfigManager(
            @ApmRepetitiveLogger(ApmMarker.FEDERATION_CONFIG_MANAGER) Logger retryLogger,
            TransactionSyncRegistry transactionSyncRegistry,
            IEventBus eventProcessor,
            PermissionsResource permissionManager,
            AccountResource accountManager,
            IFederationEntityMetadataManagerInternal federationEntityMetadataManager,
            IFederatedFriendConfigDao federatedFriendConfigDao,
            IFederationClientFactory federationClientFactory,
            IControllerApiKeyManager apiKeyManager,
            IConfigCache configCache,
            ApmMetadataCache metadataCache
    ) {
        this.retryLogger = retryLogger;
        this.transactionSyncRegistry = transactionSyncRegistry;
        this.eventProcessor = eventProcessor;
        this.permissionManager = permissionManager;
        this.accountManager = accountManager;
        this.federationEntityMetadataManager = federationEntityMetadataManager;
        this.federatedFriendConfigDao = federatedFriendConfigDao;
        this.federationClientFactory = federationClientFactory;
        this.apiKeyManager = apiKeyManager;
        this.configCache = configCache;
        this.metadataCache = metadataCache;
    }

    /**
     * Checks fail fast in a fixed order: owning account, then protocol, then friend account key,
     * then friend host. Each failure is logged with the federation marker and thrown as
     * InvalidFederationFriendConfigException. For example, with current account "A" and an
     * imported account key of "B", the call is rejected before the protocol is examined. The port
     * is not checked.
     */
    private void validateFederationFriendsImportedInfo(FederationFriendsImportedInfo friendConfig) throws ServerException {
        // The imported config must belong to the account in the current login context, so
        // importing requires such a context and cannot write configs for another account.
        String accountKey = accountManager.getCurrentAccountKey();
        if (!accountKey.equals(friendConfig.getAccountKey())) {
            String errorMessage = "Failed to import federated friend config - Current Account Key: " + accountKey
                    + " do not match with imported config for Account Key: " + friendConfig.getAccountKey();
            retryLogger.error(FEDERATION_CONFIG_MANAGER.getMarker(), errorMessage);
            throw new InvalidFederationFriendConfigException(errorMessage);
        }
        if (!SUPPORTED_PROTOCOLS.contains(friendConfig.getFriendControllerProtocol())) {
            String errorMessage =  "Unsupported protocol for the federated friend config - " + friendConfig;
            retryLogger.error(FEDERATION_CONFIG_MANAGER.getMarker(), errorMessage);
            throw new InvalidFederationFriendConfigException(errorMessage);
        }
        if (isEmpty(friendConfig.getFriendAccountKey())) {
            String errorMessage = "Failed to import federated friend config - Missing friend account Key in given config - " + friendConfig;
            retryLogger.error(FEDERATION_CONFIG_MANAGER.getMarker(), errorMessage);
            throw new InvalidFederationFriendConfigException(errorMessage);
        }
        if (isEmpty(friendConfig.getFriendControllerHost())) {
            String errorMessage = "Failed to import federated friend config - Missing friend controller host in given config - " + friendConfig;
            retryLogger.error(FEDERATION_CONFIG_MANAGER.getMarker(), errorMessage);
            throw new InvalidFederationFriendConfigException(errorMessage);
        }
    }

    @TransactionAttribute(REQUIRED)
    @PermitAll
    public void createOrUpdateFederationFriendsConfig(
        FederationFriendsImportedInfo[] federationFriendsImportedInfoArray
    ) throws ServerException {
        // A null or zero-length array returns at once, without reading the clock or touching the
        // DAO.
        if (ArrayUtils.isEmpty(federationFriendsImportedInfoArray)) {
            return;
        }

        // The clock is read once per batch, so every record written by this call gets the same
        // lastUpdateTimestamp, which later becomes the summary timestamp compared in
        // refreshCacheForAccount.
        long timeStamp = ClockUtils.getCurrentTime();

        for (FederationFriendsImportedInfo federationFriendsImportedInfo : federationFriendsImportedInfoArray) {

            // Validation runs per element inside the loop, so when a later element fails, the
            // earlier ones have already been passed to the DAO.
            validateFederationFriendsImportedInfo(federationFriendsImportedInfo);

            // The upsert is keyed by the (account key, friend account key) pair, so re-importing
            // the same pair updates the existing record instead of adding a second one.
            FederatedFriendConfigEntity federatedFriendConfigEntity = federatedFriendConfigDao.findFederatedConfigByAccountKeys(
                    federationFriendsImportedInfo.getAccountKey(),
                    federationFriendsImportedInfo.getFriendAccountKey());

            // An existing record keeps its configKey, so metadata already tied to it stays linked.
            // Its connection details and API key are overwritten, and the markedForDeletion flag
            // is cleared, so re-importing revives a friendship that had been marked for deletion.
            if (federatedFriendConfigEntity != null) {
                federatedFriendConfigEntity.setFriendApiKey(federationFriendsImportedInfo.getFriendApiKey());
                federatedFriendConfigEntity.setFriendControllerHost(federationFriendsImportedInfo.getFriendControllerHost());
                federatedFriendConfigEntity.setFriendControllerPort((long) federationFriendsImportedInfo.getFriendControllerPort());
                federatedFriendConfigEntity.setFriendControllerProtocol(federationFriendsImportedInfo.getFriendControllerProtocol());
                federatedFriendConfigEntity.setLastUpdateTimestamp(timeStamp);
                federatedFriendConfigEntity.setMarkedForDeletion(false);

                federatedFriendConfigDao.update(federatedFriendConfigEntity);
                log.debug("Updated FriendConfig: {}", federatedFriendConfigEntity);
            } else {
                // A new record gets both keys from the imported info plus a fresh random
                // configKey, which getFederatedFriendConfigsForConfigurationKey and
                // deleteFederatedFriendConfigs later use as its identifier.
                federatedFriendConfigEntity = new FederatedFriendConfigEntity();
                federatedFriendConfigEntity.setFriendAccountKey(federationFriendsImportedInfo.getFriendAccountKey());
                federatedFriendConfigEntity.setAccountKey(federationFriendsImportedInfo.getAccountKey());
                // Create a unique configKey
                federatedFriendConfigEntity.setConfigKey(UUID.randomUUID().toString());
                federatedFriendConfigEntity.setFriendApiKey(federationFriendsImportedInfo.getFriendApiKey());
                federatedFriendConfigEntity.setFriendControllerHost(federationFriendsImportedInfo.getFriendControllerHost());
                federatedFriendConfigEntity.setFriendControllerPort((long) federationFriendsImportedInfo.getFriendControllerPort());
                federatedFriendConfigEntity.setFriendControllerProtocol(federationFriendsImportedInfo.getFriendControllerProtocol());
                federatedFriendConfigEntity.setLastUpdateTimestamp(timeStamp);
                federatedFriendConfigEntity.setMarkedForDeletion(false);

                federatedFriendConfigDao.create(federatedFriendConfigEntity);
                log.debug("Created FriendConfig: {}", federatedFriendConfigEntity);
            }

            // Record the friend account name
            if (!StringUtils.isEmpty(federationFriendsImportedInfo.getFriendAccountName())){
                // The name is keyed by the friend account key and tied to this record's configKey,
                // which exists in both branches by this point. An empty name skips the metadata
                // call entirely.
                federationEntityMetadataManager.recordPreResolvedExternalEntityMetadata(
                        federationFriendsImportedInfo.getFriendAccountKey(),
                        EntityType.FEDERATED_ACCOUNT,
                        federationFriendsImportedInfo.getFriendAccountName(),
                        federatedFriendConfigEntity.getConfigKey());
            }
        }
    }

    @TransactionAttribute(REQUIRED)
    @PermitAll
    public FederationFriendsConfig getFederationFriendsConfigForAccount(String accountKey) {
        // Returns null rather than an empty summary when the account has no friend rows.
        // refreshCacheForAccount relies on that null to avoid caching an empty config.
        List<FederatedFriendConfigEntity> friendConfigs = federatedFriendConfigDao.findFederatedFriendConfigsByAccountKey(accountKey);
        if (friendConfigs.isEmpty()) {
            return null;
        }
        // The HashSet collapses repeated friend keys. For example, rows for F1 (timestamp 100) and
        // F2 (timestamp 250) give the keys {F1, F2} and a summary timestamp of 250.
        Set<String> federatedFriendAccountKeys = new HashSet<>();
        // A MutableLong is used because the lambda cannot reassign a local variable. Starting at
        // Long.MIN_VALUE lets the first stored timestamp always win the max.
        MutableLong lastUpdatedTime = new MutableLong(MIN_VALUE);
        friendConfigs.forEach(config -> {
            federatedFriendAccountKeys.add(config.getFriendAccountKey());
            lastUpdatedTime.setValue(Math.max(lastUpdatedTime.getValue(), config.getLastUpdateTimestamp()));
        });
        FederationFriendsConfig resultFriendsConfig = new FederationFriendsConfig();
        resultFriendsConfig.setFederatedFriendAccountKeys(federatedFriendAccountKeys);
        resultFriendsConfig.setTimestamp(lastUpdatedTime.getValue());
        return resultFriendsConfig;
    }

    @Override
    @TransactionAttribute(REQUIRED)
    @PermitAll
    public List<FederatedFriendConfig> getAllFederatedFriendConfigsForAccount(String accountKey) {
        // Converts each entity with toDTO, so callers receive DTOs and never managed entities.
        return federatedFriendConfigDao.findFederatedFriendConfigsByAccountKey(accountKey).stream().map(entity -> entity.toDTO()).collect(Collectors.toList());
    }

    @Override
    @TransactionAttribute(REQUIRED)
    @PermitAll
    public List<FederatedFriendConfig> getAllFederatedFriendConfigs() {
        // Reads every friend config across all accounts, with no filter by account or login
        // context.
        return federatedFriendConfigDao.findAll().stream().map(entity -> entity.toDTO()).collect(Collectors.toList());
    }

    @TransactionAttribute(REQUIRED)
    @PermitAll
    public List<FederatedFriendConfig> getAllFederatedFriendConfigsForFriendAccount(String friendAccountKey) {
        // Looks up rows by the friend side of the link, i.e. configs in which the given key
        // appears as the friend.
        return federatedFriendConfigDao.findFederatedFriendConfigsByFriendAccountKey(friendAccountKey).stream().map(entity -> entity.toDTO()).collect(Collectors.toList());
    }

    @Override
    @TransactionAttribute(REQUIRED)
    @PermitAll
    public FederatedFriendConfig getFederatedFriendConfigForFriendAccount(String friendAccountKey) throws ServerException {
        // The local side of the pair comes from the login context, so this overload throws if no
        // current account can be resolved.
        String accountKey = accountManager.getCurrentAccountKey(); // Account's key
        FederatedFriendConfigEntity entity =  federatedFriendConfigDao.findFederatedConfigByAccountKeys(accountKey, friendAccountKey);
        FederatedFriendConfig dto = entity == null ? null : entity.toDTO();
        return dto;
    }

    @Override
    @TransactionAttribute(REQUIRED)
    @PermitAll
    public FederatedFriendConfig getFederatedFriendConfigForFriendAccount(String localAccountKey, String friendAccountKey) {
        // Unlike the single-argument overload, this one takes the local account key explicitly and
        // does not consult the login context. The deletion path uses it.
        FederatedFriendConfigEntity entity =  federatedFriendConfigDao.findFederatedConfigByAccountKeys(localAccountKey, friendAccountKey);
        FederatedFriendConfig dto = entity == null ? null : entity.toDTO();
        return dto;
    }

    @Override
    @TransactionAttribute(REQUIRED)
    @PermitAll
    public FederatedFriendConfig getFederatedFriendConfigsForConfigurationKey(String configKey) {
        // Returns null when no entity carries the given config key.
        FederatedFriendConfigEntity entity =  federatedFriendConfigDao.findFederatedFriendConfigsByConfigKey(configKey);
        FederatedFriendConfig dto = entity == null ? null : entity.toDTO();
        return dto;
    }

    @Override
    @TransactionAttribute(REQUIRED)
    @PermitAll
    public int deleteFederatedFriendConfigs(List<FederatedFriendConfig> friendConfigs) {
        for (FederatedFriendConfig friendConfig : friendConfigs) {
            // Each row is located again by its configKey, so only that field of the passed DTOs is
            // used to find what to delete.
            FederatedFriendConfigEntity entity =  federatedFriendConfigDao.findFederatedFriendConfigsByConfigKey(friendConfig.getConfigKey());
            federatedFriendConfigDao.delete(entity);
        }
        // Cache invalidation is handed to a listener registered with the current transaction
        // instead of running inline. The listener clears the cached summary of each config's
        // owning account.
        transactionSyncRegistry.registerTransactionListener(new SuccessfulTransactionListener(){
            @Override
            protected void doSuccessfulAfterCompletion() {
                for (FederatedFriendConfig friendConfig : friendConfigs) {
                    configCache.invalidateFriendsConfigForAccount(friendConfig.getAccountKey());
                }
            }
        });
        // The count returned is the size of the input list.
        return friendConfigs.size();
    }

    @Override
    @TransactionAttribute(REQUIRED)
    @PermitAll
    public FederatedControllerCredentials fetchUpstreamControllerCredentials(
            String upstreamAccountKey
    ) {
        // Each unresolved case returns the shared empty sentinel: a null upstream key, no
        // resolvable current account, and no stored config for the pair.
        if (upstreamAccountKey == null) {
            return EMPTY_CONTROLLER_CREDENTIAL;
        }
        String accountKey;
        try {
            accountKey = accountManager.getCurrentAccountKey(); // Account's key
        } catch (UnauthorizedAccessException x) {
            return EMPTY_CONTROLLER_CREDENTIAL;
        }
        FederatedFriendConfigEntity entity =  federatedFriendConfigDao.findFederatedConfigByAccountKeys(accountKey, upstreamAccountKey);
        FederatedFriendConfig federatedFriendConfig = entity == null ? null : entity.toDTO();
        if (federatedFriendConfig == null) {
            return EMPTY_CONTROLLER_CREDENTIAL;
        }

        // The port is turned into text with String.valueOf, so a stored port of 8090 is returned
        // as "8090". Unlike the sentinel, this uses the three-argument form that includes the
        // protocol.
        return new FederatedControllerCredentials(
                federatedFriendConfig.getFriendControllerHost(),
                String.valueOf(federatedFriendConfig.getFriendControllerPort()),
                federatedFriendConfig.getFriendControllerProtocol()
        );
    }

    @Override
    public void establishMutualFriendship(
            MutualFriendshipConfig config
    ) throws ServerException, IllegalAccessException {

        // The target account is resolved by name from the metadata cache, and a missing name
        // surfaces as ObjectNotFoundException before any permission or API-key work.
        Optional<AccountCachedDto> accountOpt = metadataCache.getAccountByName(config.getAccountName());

        if (!accountOpt.isPresent()) {
            throw new ObjectNotFoundException("Account not found: " + config.getAccountName());
        }
        AccountCachedDto account = accountOpt.get();
        // Callers in the system role skip the check. Everyone else needs CONFIG_FEDERATION on the
        // resolved account.
        if (!UserLoginContext.isSystemRole()) {
            permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT, account.getId()), PermissionAction.CONFIG_FEDERATION);
        }
        establishMutualFriendshipInternal(account, config);
    }

    @TransactionAttribute(REQUIRED)
    @VisibleForTesting
    void establishMutualFriendshipInternal(
            AccountCachedDto account,
            MutualFriendshipConfig config
    ) throws ServerException, IllegalAccessException {

        // Create a new apiKey for this account.
        String apiKeyName = "fed_key_" + UUID.randomUUID().toString();
        // The key's id is a separate UUID from the one embedded in its name; the id is what the
        // role grant below targets.
        UUID apiKeyId = UUID.randomUUID();
        Model.ApiKey apiKey = apiKeyManager.createWithNoExpiryDate(apiKeyId, apiKeyName, "Federation Key for account {" + config.getAccountName() + "}", account.getId());
        // The new key is granted the federation admin role on this account, and the key value is
        // then handed to the friend controller in the request.
        apiKeyManager.addToRoles(apiKeyId, new String[]{DefaultAccountRole.FEDERATION_ADMIN.getFullName()}, account.getId());
        String accountApiKey = apiKey.getKey();

        // Then we will create a federationClient using the connection details of the Friend Account
        FederationFriendConfigResource client = federationClientFactory.getFederationConfigClient(
                config.getFriendAccountControllerProtocol(),
                config.getFriendAccountControllerHost(),
                config.getFriendAccountControllerPort(),
                config.getFriendAccountApiKey());

        // Then we will add us as a friend to the Friend Account using the client.
        OneWayFriendshipResponse oneWayFriendshipResponse = client.establishOneWayFriendship(
                new OneWayFriendshipRequest(
                        config.getFriendAccountName(), // name of the account we want to add as a friend,
                        account.getName(),
                        account.getKey(), // account key for the current controller
                        accountApiKey,
                        config.getControllerHost(),
                        config.getControllerPort(),
                        config.getControllerProtocol()));

        // The friend account key stored locally is the one the friend controller returns, not a
        // value taken from the request config. Unlike the one-way path, no local account name is
        // set here.
        FederationFriendsImportedInfo friendConfig = new FederationFriendsImportedInfo.Builder()
                .setFriendAccountName(config.getFriendAccountName())
                .setFriendAccountKey(oneWayFriendshipResponse.getAccountKey())
                .setFriendApiKey(config.getFriendAccountApiKey())
                .setFriendControllerHost(config.getFriendAccountControllerHost())
                .setFriendControllerPort(config.getFriendAccountControllerPort())
                .setFriendControllerProtocol(config.getFriendAccountControllerProtocol())
                .setAccountKey(account.getKey())
                .build();

        // Then create a FedConfig for this Friend Account for the current account
        createOrUpdateFederationFriendsConfig(new FederationFriendsImportedInfo[]{friendConfig});
    }

    @Override
    @TransactionAttribute(SUPPORTS)
    @PermitAll
    public OneWayFriendshipResponse establishOneWayFriendship(
            OneWayFriendshipRequest config
    ) throws ServerException {
        // Handles the remote half of a mutual friendship: it resolves the named local account,
        // checks permission, and stores the caller as a friend.
        Optional<AccountCachedDto> accountOpt = metadataCache.getAccountByName(config.getAccountName());

        if (!accountOpt.isPresent()) {
            throw new ObjectNotFoundException("Account not found: " + config.getAccountName());
        }
        AccountCachedDto account = accountOpt.get();
        // There is no system-role bypass here, unlike establishMutualFriendship and
        // createApiKeyForFederation, so every caller needs CONFIG_FEDERATION on the account.
        permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT, account.getId()), PermissionAction.CONFIG_FEDERATION);
        FederationFriendsImportedInfo friendConfig = new FederationFriendsImportedInfo.Builder()
                .setFriendAccountName(config.getFriendAccountName())
                .setFriendAccountKey(config.getFriendAccountKey())
                .setFriendApiKey(config.getFriendAccountApiKey())
                .setFriendControllerHost(config.getFriendAccountControllerHost())
                .setFriendControllerPort(config.getFriendAccountControllerPort())
                .setFriendControllerProtocol(config.getFriendAccountControllerProtocol())
                .setAccountKey(account.getKey())
                .setAccountName(account.getName())
                .build();

        createOrUpdateFederationFriendsConfig(new FederationFriendsImportedInfo[]{friendConfig});
        // The response carries this account's key. The mutual-friendship path on the other
        // controller stores it as its friend account key.
        return new OneWayFriendshipResponse(account.getKey());
    }

    @Override
    @TransactionAttribute(REQUIRED)
    @PermitAll
    public boolean deleteOneWayFriendship(
            String accountKey, String friendAccountKey
    ) throws ObjectNotFoundException {
        // Only marks the record; rows are removed separately through deleteFederatedFriendConfigs.
        // A missing pair is logged and thrown as ObjectNotFoundException.
        FederatedFriendConfigEntity config = federatedFriendConfigDao.findFederatedConfigByAccountKeys(accountKey, friendAccountKey);
        if (config == null) {
            String msg = String.format("Federation friendship between accounts %s and %s does not exist.", accountKey, friendAccountKey);
            retryLogger.warn(FEDERATION_CONFIG_MANAGER.getMarker(), msg);
            throw new ObjectNotFoundException(msg);
        }
        // A repeat call is idempotent: the second request for the same pair logs a warning and
        // returns true without another DAO update.
        if (config.isMarkedForDeletion()) {
            String msg = String.format("Federation friendship between accounts %s and %s is already marked for deletion.", accountKey, friendAccountKey);
            retryLogger.warn(FEDERATION_CONFIG_MANAGER.getMarker(), msg);
            return true;
        }
        // The previous flag value is captured before it is overwritten, purely so the debug log
        // can show the before and after states.
        final boolean oldValueForMarkedForDeletion = config.isMarkedForDeletion();
        config.setMarkedForDeletion(true);
        final FederatedFriendConfigEntity mergedConfig = federatedFriendConfigDao.update(config);

        if (log.isDebugEnabled()) {
            log.debug(
                    "Friendship config {} - attempted to marked for deletion - Old Status: {}, New Status: {}.",
                    config.getConfigKey(),
                    oldValueForMarkedForDeletion,
                    mergedConfig.isMarkedForDeletion());
        }
        // The result reflects the entity returned by the DAO update, not the local object that was
        // modified.
        return mergedConfig.isMarkedForDeletion();
    }

    @Override
    public Model.ApiKey createApiKeyForFederation(
            CreateApiKeyRequest request
    ) throws ServerException, IllegalAccessException {
        // The account comes from the login context. System-role callers skip the CONFIG_FEDERATION
        // check, while other callers must hold it on that account.
        final Account account = accountManager.getCurrentAccount();
        if (!UserLoginContext.isSystemRole()) {
            permissionManager.checkPermission(new EntityDefinition(EntityType.ACCOUNT, account.getId()), PermissionAction.CONFIG_FEDERATION);
        }
        return createApiKeyForFederationInternal(account, request);
    }

    @TransactionAttribute(REQUIRED)
    @VisibleForTesting
    Model.ApiKey createApiKeyForFederationInternal(
            Account account,
            CreateApiKeyRequest request
    ) throws IllegalAccessException {

        // A name that is empty per StringUtil.isEmpty is replaced by "fed_key_" followed by a
        // random UUID, the same naming used by the mutual-friendship path.
        String apiKeyName = request.getApiKeyName();
        if (isEmpty(request.getApiKeyName())) {
            apiKeyName = "fed_key_" + UUID.randomUUID().toString();
        }
        UUID apiKeyId = UUID.randomUUID();
        // The key is created without an expiry date and then granted the federation admin role, so
        // it stays usable for federation calls until it is removed by other means.
        Model.ApiKey apiKey = apiKeyManager.createWithNoExpiryDate(apiKeyId, apiKeyName, "Federation Key for account {" + account.getName() + "}", account.getId());

        apiKeyManager.addToRoles(apiKeyId, new String[]{DefaultAccountRole.FEDERATION_ADMIN.getFullName()}, account.getId());

        return apiKey;
    }

    private void refreshCacheForAccount(String accountKey) {
        long timeStampInDB = federatedFriendConfigDao.getLastModifiedTimeStampForAccount(accountKey);
        // -1 means the account has no friend configs in the database
        if (timeStampInDB == -1L) {
            // The cached entry is dropped, so an account whose last friend config was deleted
            // stops being served a stale summary.
            configCache.invalidateFriendsConfigForAccount(accountKey);
            return;
        }

        Optional<FederationFriendsConfig> configInCache =
                configCache.getFederationFriendsConfigForAccount(accountKey);

        // A cache miss counts as stale. For example, a cached timestamp of 100 against 250 in the
        // database triggers a rewrite, while equal values leave the cache alone.
        boolean updateCache = configInCache.map(
                        config -> config.getTimestamp() != timeStampInDB)
                .orElse(true);

        // The summary is rebuilt from the DAO on every call, even when the timestamps match; it is
        // only written to the cache when they differ and the summary is non-null.
        FederationFriendsConfig federationFriendsConfigForAccount =
                getFederationFriendsConfigForAccount(accountKey);
        if (updateCache && federationFriendsConfigForAccount != null) {
            configCache.putFederationFriendsConfigForAccount(accountKey, federationFriendsConfigForAccount);
        }
    }

    @Override
    @PermitAll
    @TransactionAttribute(SUPPORTS)
    public void refreshFederationFriendsInMemoryCache(Collection<String> activeAccountKeys) {
        // Each account is refreshed inside its own try block, so a failure for one account is
        // logged and the loop moves on to the rest.
        for (String accountKey : activeAccountKeys) {
            try {
                refreshCacheForAccount(accountKey);
            } catch (Exception ex) {
                retryLogger.error(FEDERATION_CONFIG_MANAGER.getMarker(),
                        "Error updating federation friends config cache for account: " + accountKey, ex);
            }
        }
    }

    @Override
    public @TransactionAttribute(REQUIRED)
    boolean deleteMutualFriendship(
            String accountKey, String friendAccountKey
    ) throws ObjectNotFoundException, IllegalObjectStateException {

        // The local record is marked first, and a missing pair propagates as
        // ObjectNotFoundException. A false result means the DAO update did not keep the flag, and
        // the remote side is then left untouched.
        final boolean successfullyMarkedForDeletion = deleteOneWayFriendship(accountKey, friendAccountKey);
        if (!successfullyMarkedForDeletion) {
            retryLogger.warn(FEDERATION_CONFIG_MANAGER.getMarker(),
                    "Federation Config - Not expected - Failed to mark for deletion for accountKey: {} friendAccountKey: {}.",
                    accountKey,
                    friendAccountKey);
            return false;
        }
        // Remote failures are only logged inside the helper, so this method returns true once the
        // local side is marked, whether or not the friend controller marked its side.
        attemptToDeleteFederationConfigForFriendAccount(accountKey, friendAccountKey);
        return true;
    }

    @Override
    public boolean deleteMutualFriendShipIfAccountMissing(FederatedFriendConfig friendConfig) {
        // Acts only when the config's owning account no longer exists. It returns false when the
        // account is still present, and true once cleanup has been attempted, even if the attempt
        // failed.
        Optional<Account> accountOptional = accountManager.getByAccountKey(friendConfig.getAccountKey());

        if (accountOptional.isPresent()) {
            return false;
        }

        log.info("Cleaning up mutual friendship configs when account was originally deleted "
                        + " - Config identification details: AccountKey {}, FriendAccountKey {}.",
                friendConfig.getAccountKey(),
                friendConfig.getFriendAccountKey());

        try {
            // Any exception, including a missing pair, is caught and logged under the timer-task
            // marker instead of propagating, so a batch of such cleanups is not interrupted.
            deleteMutualFriendship(friendConfig.getAccountKey(), friendConfig.getFriendAccountKey());
        } catch (Exception ex) {
            retryLogger.warn(FEDERATION_ENTITY_UPDATING_TIMER_TASK,
                    "Failed to clean up mutual friendship configs when account was originally deleted "
                            + " - Config identification details: AccountKey {}, FriendAccountKey {} "
                            + " - Error detail: {}.",
                    friendConfig.getAccountKey(),
                    friendConfig.getFriendAccountKey(),
                    ex.getMessage());
        }
        return true;
    }

    private void attemptToDeleteFederationConfigForFriendAccount(String accountKey, String friendAccountKey) {
        // The local record supplies the friend controller's connection details. It was only
        // marked, not removed, so it is still found right after deleteOneWayFriendship.
        FederatedFriendConfig federatedFriendConfig = getFederatedFriendConfigForFriendAccount(accountKey, friendAccountKey);
        if (federatedFriendConfig == null) {
            String msg = String.format("Not expected - Federated friend's config is not found for " +
                    " accountKey: %s and friendAccountKey: %s", accountKey, friendAccountKey);
            retryLogger.warn(FEDERATION_CONFIG_MANAGER.getMarker(), msg);
            return;
        }

        try {
            FederationFriendConfigResource friendshipClient = federationClientFactory.getFederationConfigClient(federatedFriendConfig);
            // The keys are swapped for the remote call, because on the friend controller the
            // friend is the owning account and this account is its friend.
            boolean remoteConfigMarkedForDeletion = friendshipClient.deleteOneWayFriendship(friendAccountKey, accountKey);

            if (!remoteConfigMarkedForDeletion) {
                retryLogger.warn(FEDERATION_CONFIG_MANAGER.getMarker(),
                        "Failed to delete remote federation config between accountKey: {} and friendAccountKey: {}",
                        accountKey,
                        friendAccountKey);
            }
        } catch (Exception x) {
            // Any exception from building the client or calling the remote side is reduced to a
            // warning, so remote deletion never fails the local one.
            String msg = String.format("Failed to delete remote federation config - Error occurred while deleting " +
                    "friend's config between accountKey: %s and friendAccountKey: %s", accountKey, friendAccountKey);
            retryLogger.warn(FEDERATION_CONFIG_MANAGER.getMarker(), msg);
        }
    }

    @Override
    @PermitAll
    @TransactionAttribute(SUPPORTS)
    public void onBeforeDeleteAccount(long accountId) {
        // An unknown account id is ignored. Otherwise a DELETE lifecycle event carrying the
        // account's id and key is enqueued on the event bus instead of being handled inline.
        Optional<AccountCachedDto> accountOpt = metadataCache.getAccountById(accountId);
        if (!accountOpt.isPresent()) {
            return;
        }
        AccountCachedDto account = accountOpt.get();

        eventProcessor.enqueueEvent(new FederationAccountLifecycleEvent(
                ApplicationMetricTreeEventType.DELETE,
                account.getId(),
                account.getKey()
        ));
    }

}
