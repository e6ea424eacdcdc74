package com.appdynamics.platform.services.threads;

/**
 * Thread pools of the entity store, with their number of threads.
 */
public enum ThreadPool {
    ENTITYSTORE_JOURNAL("entitystore-journal", 4);

    private final String executorName;
    private final int threads;

    ThreadPool(String executorName, int threads) {
        this.executorName = executorName;
        this.threads = threads;
    }

    public String getExecutorName() {
        return executorName;
    }

    public int getThreads() {
        return threads;
    }
}
