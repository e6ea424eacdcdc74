/*
 * Callers fill a shared bounded queue of task items through submit, and processTasks drains it in
 * batches on the calling thread, running each task in the system-user context for its account. A
 * failed run increments the item's try count and, while the item allows, puts it back on the same
 * queue. Once tries are exhausted, the item's future, if any, gets the exception and the failure
 * is logged. Queueing failures, such as a full queue, are caught and logged rather than thrown to
 * the submitter. The timer bean calls processTasks every second.
 */
package com.appdynamics.controller.sim.background;

import com.appdynamics.sim.controller.biz.authentication.ISimSystemContextHelper;
import com.appdynamics.sim.controller.biz.background.BackgroundTaskQueueItem;
import com.appdynamics.sim.controller.biz.background.ISimBackgroundConfig;
import com.appdynamics.sim.controller.biz.background.ISimBackgroundTaskManager;
import com.appdynamics.sim.controller.biz.background.SimBackgroundTaskType;
import com.appdynamics.voltron.utils.annotations.TransactionAnnotationOmitted;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Optional;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.fenvetra.ee.controller.beans.Markers;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogger;

import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.security.auth.login.LoginException;

import lombok.NonNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;

/**
 * Queues background tasks and processes them in batches as the system user, retrying failed tasks
 * while their type allows it.
 */
class SimBackgroundTaskManager implements ISimBackgroundTaskManager {
    private static final Logger log = LoggerFactory.getLogger(SimBackgroundTaskManager.class);
    static final String NAME_POOL_THREAD_COUNT = "poolThreadCount";
    static final String NAME_BACKGROUND_QUEUE = "backgroundQueue";
    /**
     * One static logger serves both failure markers below; getRepetitiveLogger returns it so tests
     * can replace it.
     */
    private static final RepetitiveMessageLogger LOGGER = (RepetitiveMessageLogger) RepetitiveMessageLogManager.getLogger(SimBackgroundTaskManager.class.getName(), 2,
            TimeUnit.MINUTES.toMillis(1),
            Markers.SIM_BACKGROUND_TASK_QUEUE_FAILED,
            Markers.SIM_BACKGROUND_TASK_PROCESS_FAILED
    );
    private final Queue<BackgroundTaskQueueItem<?>> queue;
    /**
     * Only exposed through getThreadCount; processing runs on whatever thread calls processTasks.
     */
    private final Integer threadCount;
    private final ISimBackgroundConfig config;

    private final ISimSystemContextHelper systemContextHelper;

    @Inject
    public SimBackgroundTaskManager(@Named(NAME_BACKGROUND_QUEUE) Queue<BackgroundTaskQueueItem<?>> queue,
                                    @Named(NAME_POOL_THREAD_COUNT) Integer threadCount,
                                    ISimBackgroundConfig config,
                                    ISimSystemContextHelper systemContextExecutor) {
        this.queue = queue;
        this.threadCount = threadCount;
        this.config = config;
        this.systemContextHelper = systemContextExecutor;
    }

    public int getThreadCount() {
        return threadCount;
    }

    @TransactionAnnotationOmitted
    public void submit(@NonNull Optional<Long> accountId, SimBackgroundTaskType type, @NonNull Runnable task) {
        // Lombok's @NonNull makes a null accountId or task throw NullPointerException before
        // anything is queued; pass Optional.absent() when there is no account.
        BackgroundTaskQueueItem<Void> backgroundTask = BackgroundTaskQueueItem.ofRunnable(accountId, type, task);
        queueTask(backgroundTask);
    }

    @TransactionAnnotationOmitted
    public <T> ListenableFuture<T> submit(@NonNull Optional<Long> accountId, SimBackgroundTaskType type, @NonNull Callable<T> task) {
        // The future is set when the task succeeds and failed when the last try fails. A failure
        // to queue leaves it unset.
        SettableFuture<T> result = SettableFuture.create();
        // The future travels inside the item so processTaskThrowsException and
        // retryOrHandleException can complete it.
        BackgroundTaskQueueItem<T> backgroundTask = new BackgroundTaskQueueItem<T>(accountId, Optional.of(result), task, type);
        queueTask(backgroundTask);
        return result;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void processTasks() {
        final int batchSize = config.getSimBackgroundProcessingBatchSize();
        log.trace("#SIM000094 Start processing tasks in the background, total batch size {}", batchSize);
        // Counting from 1 with <= allows at most batchSize tasks per call: a batch size of 3 polls
        // tasks 1, 2 and 3, and a size of 0 or less processes none. A retried item goes to the
        // tail and may be polled again in the same call.
        int tasksCount = 1;
        while(tasksCount <= batchSize) {
            // Returns as soon as the queue drains, so the finished trace is only written after a
            // full batch.
            if(queue.isEmpty()) {
                log.trace("Sim Background Task Manager Queue is Empty, No work required!");
                return;
            }
            BackgroundTaskQueueItem<?> task = queue.poll();
            // processTask catches every Throwable, so one failing task does not end the batch.
            processTask(task, tasksCount);
            tasksCount++;
        }
        log.trace("#SIM000098 Finished processing all tasks in the background, total batch size {}", batchSize);
    }


    @VisibleForTesting
    void queueTask(BackgroundTaskQueueItem<?> backgroundTask) {
			// Any Throwable from add, including the IllegalStateException thrown when the bounded
			// queue rejects the item, is logged and swallowed, and the item is dropped. In that
			// case both the failure trace and the completion trace are written.
			final SimBackgroundTaskType type = backgroundTask.getType();
			final long startTime = System.currentTimeMillis();
			log.trace("#SIM000095 Start Queueing Task with type {}", type);
			try {
				queueTaskThrowsException(backgroundTask);
			} catch (Throwable exception) {
				logTraceWithDuration("#SIM000097 Failed queueing task", type, startTime);
				getRepetitiveLogger().error(Markers.SIM_BACKGROUND_TASK_QUEUE_FAILED, "#SIM000081 Failed to queue background task for execution", exception);
			}
			logTraceWithDuration("#SIM000096 Completed queueing task", type, startTime);
    }

    private void queueTaskThrowsException(BackgroundTaskQueueItem<?> backgroundTask) throws Throwable{
			queue.add(backgroundTask);
	}


	@VisibleForTesting
    Logger getRepetitiveLogger() {
        return LOGGER;
    }


    /**
     * Executes the given method as the system user in the given account.
     *
     * @param accountId
     * @param method
     * @param <T>
     * @return the result of the execution by the method.
     * @throws LoginException
     */
    @VisibleForTesting
    <T> T executeAsSystemRole(@NonNull Optional<Long> accountId, @NonNull Callable<T> method) throws LoginException {
        return systemContextHelper.executeAsSystemRole(accountId, method);
    }

    @VisibleForTesting
    <T> void processTask(BackgroundTaskQueueItem<T> backgroundTask, int index) {
        // Empty string when the item has no account; the value only appears in log text.
        final String accountId = backgroundTask.getAccountId().isPresent() ? backgroundTask.getAccountId().get().toString() : "";
        long startTime;
        startTime = System.currentTimeMillis();
        log.trace("#SIM000091 Start processing task, index {}", index);
        try {
            processTaskThrowsException(backgroundTask);
        } catch (Throwable t) {
					logTraceWithDuration("#SIM000092 Error processing task for account: " + accountId + ", index: " + index, backgroundTask.getType(), startTime);
					// The duration is logged before the retry decision, so it covers only this
					// attempt.
					retryOrHandleException(accountId, backgroundTask, t);
        }
        logTraceWithDuration("#SIM000093 End processing task, index " + index, backgroundTask.getType(), startTime);
    }

    @VisibleForTesting
    <T> void processTaskThrowsException(final BackgroundTaskQueueItem<T> backgroundTask) throws Throwable {
        log.trace("Executing background task:" + backgroundTask.getType().name());
        // The anonymous Callable defers the task until the helper has switched to the system user
        // and the item's account; checked exceptions come back wrapped in a RuntimeException.
        T result = executeAsSystemRole(backgroundTask.getAccountId(), new Callable<T>() {
            @Override
            public T call() throws Exception {
                return backgroundTask.getTask().call();
            }
        });

        Optional<SettableFuture<T>> future = backgroundTask.getFuture();
        // Set only after the task returned without throwing; a failed run leaves the future to
        // retryOrHandleException.
        if (future.isPresent()) {
            future.get().set(result);
        }
    }

    @VisibleForTesting
    <T> void retryOrHandleException(String accountId, BackgroundTaskQueueItem<T> backgroundTask, Throwable t) {
        // The count is bumped before canRetry, so it includes the attempt that just failed; the
        // trace prints count plus one, e.g. a count of 1 logs try 2 of the maximum.
        backgroundTask.incrementTryCount();
        if(backgroundTask.canRetry()) {
            log.trace("#SIM000125 Retrying task for account: {}, type: {}. This will be try {} of {}", accountId, backgroundTask.getType(),
                    backgroundTask.getTryCount() + 1, backgroundTask.getMaxNumTries());
             // Requeues at the tail through queueTask, so a full queue drops the retry with only a
             // logged error.
             queueTask(backgroundTask);
        } else {
            if (backgroundTask.getFuture().isPresent()) {
                // The future is failed only once no retry remains, so a waiting caller sees the
                // final outcome, not each attempt.
                backgroundTask.getFuture().get().setException(t);
            }
            handleException(t, backgroundTask.getType());
        }
    }

    @VisibleForTesting
    void handleException(Throwable t, SimBackgroundTaskType type) {
        String msg = "#SIM000082 Failed processing background task of type " + type;
        Marker marker = Markers.SIM_BACKGROUND_TASK_PROCESS_FAILED;
        int maxNumTries = type.getMaxNumTries();
        // Uses the type's maximum rather than the item's counter: a type allowing 3 tries logs
        // "after 3 tries, which was the maximum for this task." under the retry-max-out marker,
        // while a single-try type keeps the process-failed marker.
        if(maxNumTries > 1) {
            msg = msg + " after " + maxNumTries + " tries, which was the maximum for this task.";
            marker = Markers.SIM_BACKGROUND_RETRY_MAX_OUT;
        }
        getRepetitiveLogger().error(marker, msg, t);
    }

    private void logTraceWithDuration(String prefix, SimBackgroundTaskType type, long startTime) {
        final long endProcessTask = System.currentTimeMillis();
        log.trace("{} of type {}. Total time {}", prefix, type, endProcessTask - startTime);
    }

    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getQueueSize() {
        return queue.size();
    }
}
