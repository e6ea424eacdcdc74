package com.appdynamics.actionaas.model.integrations;

import com.appdynamics.platform.services.threads.ExecutorConfig;
import com.appdynamics.platform.services.threads.ExecutorRegistry;

import java.util.concurrent.ExecutorService;

/**
 * The shared thread pools of the Jira integration, registered once in the executor registry.
 */
public final class JiraExecutorServiceHelper {

    private static final int JIRA_THREADS = 10;
    private static final long KEEP_ALIVE_SECONDS = 60L;

    /** Runs the calls of the Jira REST API made for the UI. */
    public static final ExecutorService JIRA_REST_TASK_EXECUTOR = register("jira-rest-task");

    /** Loads the summaries of Jira issues in bulk, in the background. */
    public static final ExecutorService JIRA_BULK_SUMMARY_LOAD_EXECUTOR = register("jira-bulk-summary-load");

    /** Runs the single tasks of a bulk load, which the loader waits for. */
    public static final ExecutorService BULK_LOAD_TASK_EXECUTOR = register("jira-bulk-load-task");

    private JiraExecutorServiceHelper() {
    }

    private static ExecutorService register(String name) {
        return ExecutorRegistry.getInstance().registerExecutorIfAbsent(name,
                ExecutorConfig.builder()
                        .threadLimits(JIRA_THREADS)
                        .keepAliveTime(KEEP_ALIVE_SECONDS)
                        .build()).get();
    }
}
