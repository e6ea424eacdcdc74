/*
 * Runs on a container timer that starts at the next full minute and repeats at a configured
 * period, and on each tick syncs entity data for every federated friend config. Each tick first
 * checks a controller flag, then loads all friend configs and handles them either in parallel
 * through the federation executor or one after another. Both paths handle each config the same
 * way: a cleanup step decides whether the config is being removed, and only configs that were not
 * cleaned up are synced. The per-config counts are summed into one result and logged at debug
 * level.
 */
package com.fenvetra.ee.controller.beans.federation;

import com.appdynamics.apm.federation.api.FederatedFriendConfig;
import com.appdynamics.apm.federation.api.FederationConfigurationService;
import com.appdynamics.apm.federation.api.FederationEntityFetchResultCount;
import com.appdynamics.apm.federation.api.IFederationConfigManagerInternal;
import com.appdynamics.apm.federation.api.IFederationEntityMetadataManagerInternal;
import com.appdynamics.apm.federation.impl.AFederationTask;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AScheduleTimerTask;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.ISchedulerTimerTask;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.Timer;
import javax.interceptor.Interceptors;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Interceptors(GuiceInterceptor.class)
@Local(ISchedulerTimerTask.class)
public class FederatedEntityUpdatingTimerTaskBean extends AScheduleTimerTask
{
    private static final Logger log = LoggerFactory.getLogger(FederatedEntityUpdatingTimerTaskBean.class);
    @Inject
    protected FederationConfigurationService configurationService;
    @Inject
    private FederationScheduledExecutor federationScheduledExecutor;
    @Inject
    private IFederationConfigManagerInternal federationConfigManager;
    @Inject
    private IFederationEntityMetadataManagerInternal federationEntityMetadataManager;

    /**
     * Lets tests build the bean directly. It repeats the Lombok null checks by hand, so a missing
     * dependency fails here and not on the first timer tick.
     */
    @VisibleForTesting
    FederatedEntityUpdatingTimerTaskBean(@NonNull FederationConfigurationService configurationService,
        @NonNull FederationScheduledExecutor federationScheduledExecutor,
        @NonNull IFederationConfigManagerInternal federationConfigManager,
        @NonNull IFederationEntityMetadataManagerInternal federationEntityMetadataManager)
    {
        if (configurationService == null)
            throw new NullPointerException("configurationService");
        if (federationScheduledExecutor == null)
            throw new NullPointerException("federationScheduledExecutor");
        if (federationConfigManager == null)
            throw new NullPointerException("federationConfigManager");
        if (federationEntityMetadataManager == null)
            throw new NullPointerException("federationEntityMetadataManager");

        this.configurationService = configurationService;
        this.federationConfigManager = federationConfigManager;
        this.federationScheduledExecutor = federationScheduledExecutor;
        this.federationEntityMetadataManager = federationEntityMetadataManager;
    }

    /**
     * The container uses this no-arg constructor and then fills the fields through Guice field
     * injection via the interceptor.
     */
    public FederatedEntityUpdatingTimerTaskBean()
    {
    }

    @Override
    protected void doInit()
    {
        log.info("Initialize federated entity updating timer task.");
        // start at the next full minute, independent of when the task was initialized, and repeat at the configured frequency
        long curTime = ClockUtils.roundUpTimestampToNextMinute(ClockUtils.getCurrentTime());
        // The configured period is in seconds. For example, a setting of 60 gives 60000 ms between
        // runs.
        long executionFrequencyInMs = configurationService.getFederatedEntityStatusUpdatingPeriod() * 1000L;

        log.info("creating TIMER for federated entity status updating, ms between runs: {}", executionFrequencyInMs);
        // If createTimer throws, the error is only logged and the task never runs until it is
        // initialised again.
        try {
            // The start is rounded up to a whole minute, so initialising at 10:15:20 makes the
            // first run 10:16:00.
            Date threadStart = new Date(curTime);
            createTimer(threadStart, executionFrequencyInMs, null);
            log.info("START TIME for timer federated entity status updating will be: {}", threadStart);
        } catch (Exception ex) {
            log.error("Error creating federated entity status updating TIMER", ex);
        }
    }

    /**
     * Holds one friend config for the parallel path and repeats the serial per-config logic inside
     * call(). Each task starts from its own fresh count, so tasks share no mutable count.
     */
    private class FetchCrossControllerEntityStatusTask extends AFederationTask<FederationEntityFetchResultCount>
    {
        private final FederatedFriendConfig friendConfig;

        FetchCrossControllerEntityStatusTask(FederatedFriendConfig friendConfig)
        {
            this.friendConfig = friendConfig;
        }

        @Override
        public FederationEntityFetchResultCount call() throws Exception
        {
            FederationEntityFetchResultCount inputResultCount = new FederationEntityFetchResultCount();

            boolean cleanupPerformed = cleanupFederationConfigAndEntitiesIfMarkedForDeletion(friendConfig, inputResultCount);
            // When cleanup ran, the cleanup count is returned as it is and no sync is tried for a
            // config that is being removed.
            FederationEntityFetchResultCount outputResultCount = inputResultCount;
            if (!cleanupPerformed) {
                outputResultCount = federationEntityMetadataManager.syncFriendsEntities(friendConfig, inputResultCount);
            }
            return outputResultCount;
        }

        public FederatedFriendConfig getFriendConfig()
        {
            return friendConfig;
        }
    }

    @Override
    protected void doProcess(Timer timer)
    {
        // The flag is checked on every tick, so the timer keeps firing while the feature is off
        // and simply does nothing.
        if (!ControllerFlags.getInstance().isFederatedAppCorrelationEnabled())
            return;

        List<FederatedFriendConfig> allFederatedFriendConfigs = federationConfigManager.getAllFederatedFriendConfigs();
        boolean runTaskInParallel = configurationService.isFetchFederatedEntityStatusInParallelEnabled();
        FederationEntityFetchResultCount resultCount;
        if (runTaskInParallel)
            resultCount = executeStatusUpdateTaskInParallel(allFederatedFriendConfigs);
        else
            resultCount = executeStatusUpdateInSeries(allFederatedFriendConfigs);
        logExecutionResult(resultCount);
    }

    /**
     * If the FederatedFriendConfig is marked for deletion, deletes its federation entities and, once none are left, the friend config itself.
     * Otherwise deletes the mutual friendship if the account is missing.
     *
     * @param friendConfig {@link FederatedFriendConfig}
     * @param resultCount  {@link FederationEntityFetchResultCount}
     * @return true if we cleaned up the db
     */
    @VisibleForTesting
    protected boolean cleanupFederationConfigAndEntitiesIfMarkedForDeletion(FederatedFriendConfig friendConfig, FederationEntityFetchResultCount resultCount) throws ServerException
    {
        // For a config not marked for deletion, the result of the missing-account check is
        // returned as is. When that check removes the friendship, the caller skips syncing this
        // config.
        if (!friendConfig.isMarkedForDeletion())
            return federationConfigManager.deleteMutualFriendShipIfAccountMissing(friendConfig);

        // The entities are deleted before the config row. The config itself is only deleted on a
        // run where no entities were left to delete. For example, one run deletes 40 entities and
        // keeps the config, and the next run deletes 0 and then removes the config. Either way
        // this returns true, so a config being deleted is never synced.
        int numOfEntityDeleted = federationEntityMetadataManager.batchDeleteEntitiesOfFriendConfig(friendConfig);
        if (numOfEntityDeleted == 0)
            resultCount.noOfFriendConfigDeletedIncrementBy(federationConfigManager.deleteFederatedFriendConfigs(Collections.singletonList(friendConfig)));
        return true;
    }

    private FederationEntityFetchResultCount executeStatusUpdateTaskInParallel(List<FederatedFriendConfig> allFederatedFriendConfigs)
    {
        List<FetchCrossControllerEntityStatusTask> tasks = new ArrayList<FetchCrossControllerEntityStatusTask>();
        for (FederatedFriendConfig friendConfig : allFederatedFriendConfigs) {
            tasks.add(new FetchCrossControllerEntityStatusTask(friendConfig));
        }

        FederationEntityFetchResultCount outputResultCount = new FederationEntityFetchResultCount();
        // With no friend configs, the executor is not called and an all-zero count is returned.
        if (!tasks.isEmpty()) {
            try {
                // The executor is called with the whole task list, and once it returns normally
                // each task's result or error details are read back below.
                federationScheduledExecutor.executeTasks(tasks);
            } catch (InterruptedException e) {
                StringBuilder sb = new StringBuilder(5000);
                sb.append("Interrupted execution of Parallel tasks to fetch federation entity status")
                    .append(" - ErrorDetails: ")
                    .append(e.getMessage());
                for (FetchCrossControllerEntityStatusTask federationTask : tasks) {
                    sb
                        .append("\nConfig: ")
                        .append(federationTask.getFriendConfig())
                        .append(" - ErrorDetail: ")
                        .append(federationTask.getErrorMessageDetails());
                }
                log.error(sb.toString());
                // On interruption, any per-task results are discarded and an all-zero count is
                // returned, after one log entry that lists every config with its error detail.
                return outputResultCount;
            }
            // Only the fetched statuses and successful locations are summed from each task's
            // count. A task without a result is counted as one failed location.
            for (FetchCrossControllerEntityStatusTask task : tasks) {
                if (task.getResult() != null) {
                    FederationEntityFetchResultCount perTaskResultCount = task.getResult();
                    outputResultCount.noOfEntityStatusesFetchedIncrementBy(perTaskResultCount.getNoOfEntityStatusesFetched());
                    outputResultCount.noOfLocationsConnectedWithSuccessIncrementBy(
                        perTaskResultCount.getNoOfLocationsConnectedWithSuccess());
                } else {
                    outputResultCount.noOfLocationsConnectedWithFailureIncrement();
                    if (log.isDebugEnabled()) {
                        log.debug("Failed to fetch federated Entity Status for Friend Config: {} - Error Details: {}",
                            task.friendConfig,
                            task.getErrorMessageDetails());
                    }
                }
            }
        }
        return outputResultCount;
    }

    private FederationEntityFetchResultCount executeStatusUpdateInSeries(List<FederatedFriendConfig> allFederatedFriendConfigs)
    {
        FederationEntityFetchResultCount outputResultCount = new FederationEntityFetchResultCount();
        // One count object is threaded through every config and replaced by whatever
        // syncFriendsEntities returns, so totals build up across the loop.
        for (FederatedFriendConfig friendConfig : allFederatedFriendConfigs) {
            try {
                boolean cleanupPerformed = cleanupFederationConfigAndEntitiesIfMarkedForDeletion(friendConfig, outputResultCount);
                if (!cleanupPerformed) {
                    outputResultCount = federationEntityMetadataManager.syncFriendsEntities(friendConfig, outputResultCount);
                }
            } catch (Exception x) {
                outputResultCount.noOfLocationsConnectedWithFailureIncrement();
            }
        }
        return outputResultCount;
    }

    private void logExecutionResult(FederationEntityFetchResultCount resultCount)
    {
        if (log.isDebugEnabled()) {
            log.debug(
                "Finished cross controller status fetch - No of locations connected with Success:Failure={}:{} - No of entity statuses fetched: {}",
                resultCount.getNoOfLocationsConnectedWithSuccess(),
                resultCount.getNoOfLocationsConnectedWithFailure(),
                resultCount.getNoOfEntityStatusesFetched());
        }
    }
}
