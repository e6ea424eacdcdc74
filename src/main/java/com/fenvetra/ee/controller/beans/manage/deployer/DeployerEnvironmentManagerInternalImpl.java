/*
 * Tracks deployer environments per account. It registers them by name, assigns deployer
 * configurations to them (automatically by regex or manually), answers deployer lookups and purges
 * or deletes stale ones. Deployer-facing lookups take the account id as a parameter, while
 * UI-facing methods read it from the current request context. Lookups do not write heartbeats
 * directly: they record a timestamp in a shared in-memory map, and
 * updateEnvironmentWithNewHeartbeat later flushes that map to the DAO in one batch. Write
 * operations run their work inside a retry strategy, each attempt calling a REQUIRES_NEW method.
 */
package com.fenvetra.ee.controller.beans.manage.deployer;

import com.appdynamics.deployer.api.Deployer;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.RequestContextProvider;
import com.appdynamics.platform.apm.db.AccountDao;
import com.appdynamics.platform.apm.db.DeployerConfigurationDao;
import com.appdynamics.platform.apm.db.DeployerEnvironmentDao;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.DeployerEnvironment;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.DeployerConfigurationEntity;
import com.fenvetra.ee.controller.entity.DeployerEnvironmentEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Singleton
public class DeployerEnvironmentManagerInternalImpl implements DeployerEnvironmentManagerInternal {

    /**
     * 48 * 60 * 60 * 1000 = 172,800,000, which fits in an int, so the int arithmetic does not
     * overflow before widening to long.
     */
    private static final long ACTIVE_ENVIRONMENT_DURATION = 48 * 60 * 60 * 1000; // 2 days in ms


    private final DeployerEnvironmentDao deployerEnvironmentDao;
    private final DeployerConfigurationDao deployerConfigurationDao;
    private final AccountDao accountDao;
    private final RequestContextProvider<RequestContext> contextProvider;

    private final Logger logger = Logger.getLogger("com.appdynamics.DEPLOYER.ENV");

    /**
     * Heartbeats waiting to be flushed, keyed by environment id plus account id. A later put for
     * the same environment overwrites the earlier time, so only the newest time per environment is
     * kept. The map is concurrent because lookups from many callers write to it while the flush
     * reads it.
     */
    private final Map<DeployerEnvironmentDao.EnvironmentKey, Long> environmentsToUpdateHeartbeat = new ConcurrentHashMap<>();

    @Inject
    public DeployerEnvironmentManagerInternalImpl(
            DeployerEnvironmentDao deployerEnvironmentDao,
            DeployerConfigurationDao deployerConfigurationDao,
            AccountDao accountDao, RequestContextProvider<RequestContext> contextProvider) {

        this.deployerEnvironmentDao = deployerEnvironmentDao;
        this.deployerConfigurationDao = deployerConfigurationDao;
        this.accountDao = accountDao;
        this.contextProvider = contextProvider;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public DeployerEnvironment[] getEnvironments() throws ServerException {
        // The account comes from the request context, so only the caller's own environments are
        // listed.
        List<DeployerEnvironmentEntity> envEntities = deployerEnvironmentDao.findByAccountId(contextProvider.get().getAccountId());

        // The array keeps the DAO's list order. An account with no environments yields a
        // zero-length array, not null.
        DeployerEnvironment[] environments = new DeployerEnvironment[envEntities.size()];

        for (int i = 0; i < envEntities.size(); i++){
            environments[i] = envEntities.get(i).toDTO();
        }

        return environments;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public DeployerEnvironment getEnvironment(Long environmentId) throws ServerException {
        Optional<DeployerEnvironmentEntity> env = getEnvironmentEntityOptional(environmentId, contextProvider.get().getAccountId());
        // Returns null both when the id does not exist and when it belongs to another account,
        // because the lookup is scoped by account.
        return env.isPresent() ? env.get().toDTO() : null;
    }

    /**
     * Looks up by name for deployer calls, which pass the account id explicitly. The id-based
     * overload below serves UI calls that use the context account.
     */
    private Optional<DeployerEnvironmentEntity> getEnvironmentEntityOptional(String name, Long accountId) throws ServerException {
        return deployerEnvironmentDao.findByNameAndAccountId(name, accountId);
    }

    private Optional<DeployerEnvironmentEntity> getEnvironmentEntityOptional(Long environmentId, Long accountId) throws ServerException {
        return deployerEnvironmentDao.findByIdAndAccountId(environmentId, accountId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public DeployerEnvironment getEnvironmentDtoAndUpdateHeartbeat(String name, Long accountId) throws ServerException {
        Optional<DeployerEnvironmentEntity> env = getEnvironmentEntityOptional(name, accountId);

        if (!env.isPresent()) {
            return null;
        }

        // Only queues the heartbeat in memory; the entity itself is not modified in this
        // transaction.
        updateHeartbeatTime(env.get());

        return env.get().toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void registerOrUpdateEnvironmentAndUpdateHeartbeat(Deployer.EnvironmentIdentity environment, Long accountId) throws ServerException {

        // The anonymous strategy returns null because callers only need the side effects of the
        // new transaction.
        ADeployerEnvironmentRetryStrategy retryStrategy = new ADeployerEnvironmentRetryStrategy() {
            @Override
            public DeployerEnvironmentEntity doTransaction() throws ServerException {
                registerOrUpdateEnvironmentAndUpdateHeartbeatNewTx(environment, accountId);
                return null;
            }
        };

        retryStrategy.doTransactionWithRetry();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void registerOrUpdateEnvironmentAndUpdateHeartbeatNewTx(Deployer.EnvironmentIdentity environment, Long accountId) {
        Optional<DeployerEnvironmentEntity> optional = deployerEnvironmentDao.findByNameAndAccountId(environment.getName(), accountId);
        DeployerEnvironmentEntity environmentEntity = optional.isPresent() ? optional.get() : null;

        // Regex assignment happens only when the environment is first created. Re-registering an
        // existing environment leaves its assignment, manual or automatic, as it is.
        boolean isCreatingEntity = !optional.isPresent();

        if (isCreatingEntity) {
            environmentEntity = new DeployerEnvironmentEntity();
            environmentEntity.setName(environment.getName());
            environmentEntity.setAccount(accountDao.findById(accountId));

            //Assign configuration matching regex
            for (DeployerConfigurationEntity config : deployerConfigurationDao.findByAccountId(accountId)) {
                if ((config.getRegexAssignment() != null) && (!config.getRegexAssignment().isEmpty())) {
                    // Pattern.compile throws PatternSyntaxException when a stored regex is
                    // invalid, and that aborts registration.
                    Matcher matcher = Pattern.compile(config.getRegexAssignment()).matcher(environment.getName());
                    if (matcher.find()) {
                        environmentEntity.setAssignedConfiguration(config);
                        environmentEntity.setManualAssignment(false);
                    }
                }
            }
        }

        environmentEntity.fromProtoMessage(environment);

        environmentEntity.setLastUpdatedTime(System.currentTimeMillis());
        // On registration, the heartbeat and the update time share the same timestamp.
        environmentEntity.setLastHeartbeatTime(environmentEntity.getLastUpdatedTime());

        if (isCreatingEntity) {
            deployerEnvironmentDao.create(environmentEntity);
        } else {
            deployerEnvironmentDao.update(environmentEntity);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void assignConfigurationToEnvironment(Long environmentId, long configId) throws ServerException {
        // Each attempt of the strategy calls the REQUIRES_NEW method below.
        ADeployerEnvironmentRetryStrategy retryStrategy = new ADeployerEnvironmentRetryStrategy() {
            @Override
            public DeployerEnvironmentEntity doTransaction() throws ServerException {
                assignConfigurationToEnvironmentNewTx(environmentId, configId);
                return null;
            }
        };

        retryStrategy.doTransactionWithRetry();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    void assignConfigurationToEnvironmentNewTx(Long environmentId, long configId) throws ServerException {
        long accountId = contextProvider.get().getAccountId();
        Optional<DeployerEnvironmentEntity> environmentOptional = getEnvironmentEntityOptional(environmentId, accountId);
        Optional<DeployerConfigurationEntity> configurationOptional = deployerConfigurationDao.findByIdAndAccountId(configId, accountId);

        // Does nothing, without any error, when the environment or the configuration is missing or
        // belongs to another account.
        if (!environmentOptional.isPresent() || !configurationOptional.isPresent()) {
            return;
        }

        DeployerEnvironmentEntity environmentEntity = environmentOptional.get();
        environmentEntity.setAssignedConfiguration(configurationOptional.get());
        // The manual flag makes assignConfigurationsMatchingRegexNewTx skip this environment, so
        // later regex matches never override the choice.
        environmentEntity.setManualAssignment(true);
        environmentEntity.setLastUpdatedTime(System.currentTimeMillis());

        deployerEnvironmentDao.update(environmentEntity);
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void removeConfigurationToEnvironmentAssignment(Long environmentId) throws ServerException {
        ADeployerEnvironmentRetryStrategy retryStrategy = new ADeployerEnvironmentRetryStrategy() {
            @Override
            public DeployerEnvironmentEntity doTransaction() throws ServerException {
                removeConfigurationToEnvironmentAssignmentNewTx(environmentId);
                return null;
            }
        };

        retryStrategy.doTransactionWithRetry();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    void removeConfigurationToEnvironmentAssignmentNewTx(Long environmentId) throws ServerException {
        long accountId = contextProvider.get().getAccountId();
        Optional<DeployerEnvironmentEntity> environmentOptional = getEnvironmentEntityOptional(environmentId, accountId);

        if (!environmentOptional.isPresent()) {
            return;
        }

        DeployerEnvironmentEntity environmentEntity = environmentOptional.get();
        environmentEntity.setAssignedConfiguration(null);
        // Resetting the manual flag makes the environment eligible again for later regex
        // assignment.
        environmentEntity.setManualAssignment(false);

        deployerEnvironmentDao.update(environmentEntity);
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public void assignConfigurationsMatchingRegex(DeployerConfigurationEntity config) throws ServerException {
        // A null or empty regex skips the whole pass, so such a configuration is never assigned
        // automatically.
        if ((config.getRegexAssignment() != null) && (!config.getRegexAssignment().isEmpty())) {
            // Each environment gets its own retry strategy and transaction. A failing environment
            // is therefore retried on its own rather than rolling back the others.
            for (DeployerEnvironmentEntity envEntity : deployerEnvironmentDao.findByAccountId(contextProvider.get().getAccountId())) {
                //Loop through all environments and update the configuration if it is managed automatically (not manually assigned) and it matches the Regex of the new config
                ADeployerEnvironmentRetryStrategy retryStrategy = new ADeployerEnvironmentRetryStrategy() {
                    @Override
                    public DeployerEnvironmentEntity doTransaction() throws ServerException {
                        assignConfigurationsMatchingRegexNewTx(config, envEntity);
                        return null;
                    }
                };

                retryStrategy.doTransactionWithRetry();
            }
        }
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    void assignConfigurationsMatchingRegexNewTx(DeployerConfigurationEntity config, DeployerEnvironmentEntity envEntity) throws ServerException {
        //Reload the environment before changing it
        DeployerEnvironmentEntity envEntityRefresh = deployerEnvironmentDao.findById(envEntity.getId());

        // Only a manual assignment that still has a configuration blocks reassignment. For
        // example, if "staging-2" was auto-assigned to config A, a new config B with regex
        // "staging" replaces A. If A had been assigned manually, "staging-2" keeps A.
        if ((envEntityRefresh.getAssignedConfiguration() != null) && (envEntityRefresh.getManualAssignment())) {
            return;
        }

        Matcher matcher = Pattern.compile(config.getRegexAssignment()).matcher(envEntityRefresh.getName());
        if (matcher.find()) {
            envEntityRefresh.setAssignedConfiguration(config);
            envEntityRefresh.setManualAssignment(false);
            envEntityRefresh.setLastUpdatedTime(System.currentTimeMillis());
            deployerEnvironmentDao.update(envEntityRefresh);
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Deployer.Configuration getAssignedConfigurationAndUpdateHeartbeat(String name, Long accountId) throws ServerException {
        Optional<DeployerEnvironmentEntity> environmentOptional = getEnvironmentEntityOptional(name, accountId);

        // An unknown name returns null with no heartbeat recorded. A known but unassigned
        // environment also returns null, but its heartbeat is recorded.
        if (!environmentOptional.isPresent()) {
            return null;
        }

        updateHeartbeatTime(environmentOptional.get());

        DeployerConfigurationEntity config = environmentOptional.get().getAssignedConfiguration();

        return config != null ? config.toProtoMessage() : null;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public long getLastConfigUpdateTimeAndUpdateHeartbeat(String name, Long accountId) throws ServerException {
        Optional<DeployerEnvironmentEntity> environmentOptional = getEnvironmentEntityOptional(name, accountId);

        if (!environmentOptional.isPresent()) {
            // -1 is returned both for an unknown environment and for one with no configuration, so
            // the caller cannot tell the two apart.
            return -1;
        }

        updateHeartbeatTime(environmentOptional.get());

        DeployerConfigurationEntity config = environmentOptional.get().getAssignedConfiguration();

        return config != null ? config.getLastUpdatedTime() : -1;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public boolean checkIfEnvironmentIsAssignedToConfigAndUpdateHeartbeat(String name, Long accountId) throws ServerException {
        Optional<DeployerEnvironmentEntity> environmentOptional = getEnvironmentEntityOptional(name, accountId);

        if (!environmentOptional.isPresent()) {
            return false;
        }

        // The heartbeat is recorded before the assignment check, so an unassigned environment
        // still counts as alive.
        updateHeartbeatTime(environmentOptional.get());

        if (environmentOptional.get().getAssignedConfiguration() == null) {
            return false;
        }
        return true;
    }

    private void updateHeartbeatTime(DeployerEnvironmentEntity envEntity) throws ServerException {
        // The key pairs the environment id with its account's id, matching the key type the DAO
        // flush expects.
        DeployerEnvironmentDao.EnvironmentKey envKey = new DeployerEnvironmentDao.EnvironmentKey(envEntity.getId(), envEntity.getAccount().getId());
        environmentsToUpdateHeartbeat.put(envKey, System.currentTimeMillis());
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateEnvironmentWithNewHeartbeat() throws ServerException {
        // Copies the map before clearing it, so the DAO receives a fixed snapshot while new
        // heartbeats keep going into the live map.
        HashMap<DeployerEnvironmentDao.EnvironmentKey, Long> toUpdate = new HashMap<>(environmentsToUpdateHeartbeat);
        environmentsToUpdateHeartbeat.clear();

        deployerEnvironmentDao.updateEnvironmentHeartbeats(toUpdate);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void purgeExpiredEnvironments() throws ServerException {
        // Passes the current time together with the two-day window; the DAO decides which
        // environments fall outside it.
        deployerEnvironmentDao.purgeExpired(System.currentTimeMillis(), ACTIVE_ENVIRONMENT_DURATION);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteDeployerEnvironment(Long environmentId) throws ServerException {
        // The lookup is scoped to the context account, so an id from another account is silently
        // ignored.
        Optional<DeployerEnvironmentEntity> optional = deployerEnvironmentDao.findByIdAndAccountId(environmentId, contextProvider.get().getAccountId());

        if(optional.isPresent()) {
            deployerEnvironmentDao.delete(optional.get());
        }
    }

    @Override
    public void deleteDeployerEnvironmentByConfigurationId(long deployerConfigurationId) {
        // Deletes each environment found for the configuration, one delete call per entity; an
        // empty list deletes nothing.
        List<DeployerEnvironmentEntity> deployerEnvironmentEntities =  deployerEnvironmentDao.findByConfigurationId(deployerConfigurationId);
        deployerEnvironmentEntities.forEach(deployerEnvironmentDao::delete);
    }
}
