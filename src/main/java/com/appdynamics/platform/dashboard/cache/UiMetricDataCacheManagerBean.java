/*
 * Stateless bean in front of one UI metric data cache that is shared by every bean instance. get
 * resolves the current account and user and hands the request to the cache, along with the
 * configured limits for one-minute and ten-minute data. On each timer tick,
 * scheduleDataRetrieveTasks either collects pending tasks and submits them to a shared
 * SkippingExecutor, or clears the cache when the feature flag is off.
 * executeRecurringRetrieveUiDataTask runs a single task under the account and user stored with it.
 * It then stores the result, or drops the task if it failed.
 */
package com.appdynamics.platform.dashboard.cache;

import com.appdynamics.metadata.protobuf.generated.IdentityProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.RequestContext;
import com.appdynamics.platform.logging.ModuleMarker;
import com.appdynamics.platform.logging.RepetitiveMessageLogger;
import com.appdynamics.platform.logging.ServiceMarker;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.IdentityType;
import com.fenvetra.ee.controller.api.dto.MetricDataResult;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.beans.shared.SkippingExecutor;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Local({IUiMetricDataCacheManager.class, IUiMetricDataCacheManagerInternal.class})
@Interceptors(GuiceInterceptor.class)
@AS3CodeGen(exclude = true)
public class UiMetricDataCacheManagerBean extends AControllerSessionBean implements IUiMetricDataCacheManagerInternal {

    private static final Logger LOGGER = LoggerFactory.getLogger(UiMetricDataCacheManagerBean.class.getName());

    // Used only for skipped-task warnings, so a burst of skips is throttled instead of filling the
    // log.
    private static final RepetitiveMessageLogger REPETITIVE_LOGGER = new RepetitiveMessageLogger(
            ServiceMarker.CONTROLLER_BEANS, ModuleMarker.CONTROLLER, LOGGER,
            5L, 60L, 1000L);

    // Static, so all pooled instances of this bean share one cache and one task registry.
    private static UiMetricDataCacheManagerImpl cacheManagerImpl =
            new UiMetricDataCacheManagerImpl();
    @EJB
    private IConfigurationManagerInternal configurationMgr;

    @Inject
    private IIdentityManager identityManager;

    @EJB
    private IUiMetricDataCacheManagerInternal self;

    private static final SkippingExecutor SKIPPING_EXECUTOR = createSkippingExecutor();

    // The thread count and skip timeout are passed as suppliers over ControllerFlags, not fixed
    // values. Wait times go to the debug reporter.
    private static SkippingExecutor createSkippingExecutor() {
        return SkippingExecutor.create("UiMetricDataCacheManager",
                () -> ControllerFlags.getInstance().getUiMetricDataCacheManagerThreads(),
                () -> ControllerFlags.getInstance().getUiMetricDataCacheManagerSkipTimeoutMillis(),
                UiMetricDataCacheManagerBean::reportSkippingExecutorWaitTime);
    }

    private static void reportSkippingExecutorWaitTime(long waitTimeMillis) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("UiMetricDataCacheManager's SkippingExecutor wait time was " + waitTimeMillis + " ms.");
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public Optional<CacheValueWrapper<MetricDataResult>> get(
            final MetricMatchCriteria metricMatchCriteria, final TimeRangeSpecifier timeRangeSpecifier,
            final IRetrieveUiData<MetricDataResult> iRetrieveUiData) throws ServerException{
        // Account and user are resolved here, on the caller's request, and passed explicitly,
        // because the cache cannot read the bean's context.
        return cacheManagerImpl.get(this.getCurrentAccountId(), this.getCurrentUserId(), metadataCache,
                metricMatchCriteria, timeRangeSpecifier,
                iRetrieveUiData, this.configurationMgr.getMaxDurationOneMinMetricData(),
                this.configurationMgr.getMaxDurationTenMinMetricData());
    }

    @Override
    public void scheduleDataRetrieveTasks() throws InternalServerException {

        // When the feature is off, the cache is emptied on every tick instead of scheduling work,
        // so no stale entries remain.
        if (ControllerFlags.getInstance().isUiMetricDataCacheManagerEnabled()) {
            final List<Runnable> tasks = cacheManagerImpl.scheduleDataRetrieveTasks();
            if (!tasks.isEmpty()) {
                enqueue(tasks);
            }
        } else {
            cacheManagerImpl.clearCache();
        }
    }

    // Each task is submitted on its own. The exceptionally callback logs the failure and returns
    // null, so one failing or skipped task does not affect the others.
    private void enqueue(List<Runnable> tasks) {
        for (Runnable task : tasks) {
            SKIPPING_EXECUTOR.submit(task).exceptionally(throwable -> {
                // The skip signal is checked on the cause, because the callback receives it
                // wrapped.
                if (throwable.getCause() instanceof SkippingExecutor.SkippedException) {
                    // This is thrown when our executor didn't get to the task before the deadline.
                    REPETITIVE_LOGGER.throttleWithArgumentLogWarn("ID000489",
                            String.format("Skipping task %s.", task), throwable);
                } else {
                    LOGGER.warn("ID000490 Error from executed task: {}.", task, throwable);
                }
                return null;
            });
        }
    }

    // Runs one task, identified by bucket and cache key, outside any request, so its account and
    // user have to be restored from the task itself.
    @Override
    public void executeRecurringRetrieveUiDataTask(final UiMetricDataCacheBucket bucket,
            final UiCacheKey cacheKey, final boolean useDeltaQuery)
            throws ServerException {
        final RecurringRetrieveUiDataTask<MetricDataResult> task =
                cacheManagerImpl.getTask(bucket, cacheKey);

        // The task may have been removed after it was queued. In that case this only logs and
        // returns, with no error.
        if (task == null) {
            LOGGER.info("UiCache task: task no longer exists." + cacheKey);
            return;
        }

        MetricDataResult result = null;
        ServerException exception = null;

        try {
            // The inner catch turns any non-server exception into InternalServerException, so that
            // one exception type is handled after the finally block.
            try {

                setCurrentAccountId(task.getAccountId());
                setCurrentIdentityIdFromUserId(task.getUserId());

                if (useDeltaQuery) {
                    result = task.retrieveDeltaData();
                } else {
                    result = task.retrieveData();
                }
            } catch (ServerException se) {
                exception = se;
            } catch (Exception ex) {
                exception = new InternalServerException(ex);
            }
        } finally {
            // Context is reset and the scheduled flag is cleared whether retrieval succeeded or
            // failed, so the task can be scheduled again.
            resetCurrentAccountId();
            resetCurrentIdentityId();
            task.setScheduled(false);
        }

        // On success the result is stored together with the delta flag. On failure the recurring
        // task is removed, so it is not run again, and the exception is rethrown.
        if (exception == null) {
            cacheManagerImpl.putRetrievalData(
                    bucket, cacheKey, result, useDeltaQuery);
        } else {
            LOGGER.warn("executeRecurringRetrieveUiDataTask failed:" +
                    exception.getMessage());
            cacheManagerImpl.removeRecurringTask(bucket, cacheKey);
            throw exception;
        }
    }

    // An account override, when set, takes precedence over the session's account.
    private long getCurrentAccountId() throws UnauthorizedAccessException {
        if (getCurrentAccountOverrideId() != null) {
            return getCurrentAccountOverrideId();
        }
        return _getCurrentAccount().getId();
    }

    // An identity override must be a user, and its mapped entity id is parsed as the user id.
    // Otherwise the request context must exist, or UnauthorizedAccessException is thrown, and it
    // must be a user, or IllegalStateException is thrown.
    private long getCurrentUserId() throws UnauthorizedAccessException {
        Long currentOverrideIdentityId = getCurrentIdentityOverrideId();
        if (currentOverrideIdentityId != null) {
            IdentityProto.Identity identity = this.metadataCache.getIdentityById(currentOverrideIdentityId);
            if (identity.getType() != IdentityProto.Identity.Type.USER) {
                throw new IllegalStateException("Must be of type \"User\" to access this");
            } else {
                return Long.parseLong(identity.getMappedEntityId());
            }
        }
        final Optional<RequestContext> requestContextOptional = this.requestContextOptionalProvider.get();
        if (!requestContextOptional.isPresent()) {
            throw new UnauthorizedAccessException("Could not find valid Request Context.");
        } else {
            RequestContext requestContext = requestContextOptional.get();
            if (requestContext.getIdentityType() != IdentityType.USER) {
                throw new IllegalStateException("Only \"USER\" are supported here");
            } else {
                // The mapped id is parsed and looked up in the metadata cache, and the user's own
                // id is returned.
                return this.metadataCache.getUserById(Long.parseLong(requestContext.getIdentityMappedEntityId())).getId();
            }
        }
    }
}
