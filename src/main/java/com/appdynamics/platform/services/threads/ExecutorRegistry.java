/*
 * Holds named ThreadPoolExecutors and ScheduledThreadPoolExecutors in two concurrent maps and
 * builds them from ExecutorConfig or SchedulerConfig with daemon threads named after the
 * registration. Callers either register and receive a supplier, or look a pool up by name, which
 * throws when the name is absent. getRuntimeExecutorConfig gives a live view used for resizing.
 * resetAndAwaitAll shuts everything down and empties both maps, after which the next registration
 * builds a new pool.
 */
package com.appdynamics.platform.services.threads;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Process wide registry of named executors and schedulers. An executor is created on its first
 * registration; later registrations under the same name keep the existing one and its settings.
 */
public class ExecutorRegistry {

    private static final Logger logger = Logger.getLogger(ExecutorRegistry.class.getName());

    /**
     * Created eagerly; ExecutorRegistryModule binds this same instance for injection.
     */
    private static final ExecutorRegistry INSTANCE = new ExecutorRegistry();

    private final Map<String, ThreadPoolExecutor> executors = new ConcurrentHashMap<>();
    private final Map<String, ScheduledThreadPoolExecutor> schedulers = new ConcurrentHashMap<>();

    public static ExecutorRegistry getInstance() {
        return INSTANCE;
    }

    public Supplier<ExecutorService> registerExecutorIfAbsent(String name, ExecutorConfig config) {
        // computeIfAbsent runs createExecutor at most once for an absent name, even under
        // concurrent calls. A call that finds the name already present has its config ignored.
        final ThreadPoolExecutor executor = executors.computeIfAbsent(name, n -> createExecutor(n, config));
        // The supplier looks the name up again on each get. After a reset and a new registration
        // it returns the new pool; while the name is absent it returns the pool captured here.
        return () -> executors.getOrDefault(name, executor);
    }

    public Supplier<ScheduledExecutorService> registerSchedulerIfAbsent(String name, SchedulerConfig config) {
        final ScheduledThreadPoolExecutor scheduler = schedulers.computeIfAbsent(name, n -> createScheduler(n, config));
        return () -> schedulers.getOrDefault(name, scheduler);
    }

    public ExecutorService getExecutor(String name) {
        ThreadPoolExecutor executor = executors.get(name);
        if (executor == null) {
            throw new IllegalArgumentException("No executor registered under " + name);
        }
        return executor;
    }

    public ScheduledExecutorService getScheduler(String name) {
        ScheduledThreadPoolExecutor scheduler = schedulers.get(name);
        if (scheduler == null) {
            throw new IllegalArgumentException("No scheduler registered under " + name);
        }
        return scheduler;
    }

    public RuntimeExecutorConfig getRuntimeExecutorConfig(String name) {
        ThreadPoolExecutor executor = executors.get(name);
        if (executor == null) {
            throw new IllegalArgumentException("No executor registered under " + name);
        }
        return new RuntimeExecutorConfig(name, executor);
    }

    /**
     * Shuts every executor and scheduler down, waits up to the timeout for each of them, and empties
     * the registry so that later registrations create new ones.
     */
    public void resetAndAwaitAll(long timeout, TimeUnit unit) {
        // The pools are collected and the maps cleared before anything is shut down, so
        // registrations made after the clear create new pools.
        List<ExecutorService> all = new ArrayList<>();
        all.addAll(executors.values());
        all.addAll(schedulers.values());
        executors.clear();
        schedulers.clear();
        for (ExecutorService service : all) {
            // Every pool is told to stop before any is awaited, so they wind down together rather
            // than one after another.
            service.shutdownNow();
        }
        for (ExecutorService service : all) {
            try {
                if (!service.awaitTermination(timeout, unit)) {
                    logger.log(Level.WARNING, "Executor did not terminate in time: " + service);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag and skips waiting for the remaining pools, which
                // have already been told to shut down.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static ThreadPoolExecutor createExecutor(String name, ExecutorConfig config) {
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(config.getQueueCapacity());
        ThreadPoolExecutor executor = new ThreadPoolExecutor(config.getCoreThreads(), config.getMaxThreads(),
                config.getKeepAliveTimeSeconds(), TimeUnit.SECONDS, queue, threadFactory(name));
        // allowCoreThreadTimeOut rejects a keep-alive of zero, hence the check. For
        // singleThreadedExecutor the one thread ends after 60 idle seconds, and a new one starts
        // with the next task.
        if (config.getKeepAliveTimeSeconds() > 0) {
            executor.allowCoreThreadTimeOut(true);
        }
        logger.log(Level.INFO, "Registered executor " + name + " with " + config);
        return executor;
    }

    private static ScheduledThreadPoolExecutor createScheduler(String name, SchedulerConfig config) {
        ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(config.getCoreThreads(), threadFactory(name));
        // A cancelled periodic task leaves the work queue at once instead of staying there until
        // its next due time.
        scheduler.setRemoveOnCancelPolicy(true);
        logger.log(Level.INFO, "Registered scheduler " + name + " with " + config);
        return scheduler;
    }

    private static java.util.concurrent.ThreadFactory threadFactory(String name) {
        // Threads are named name-0, name-1 and so on, and are daemons, so they do not keep the JVM
        // running.
        return new ThreadFactoryBuilder().setNameFormat(name + "-%d").setDaemon(true).build();
    }
}
