/*
 * Scheduler names and thread counts for the entity store journal purge, failed journal reruns,
 * entity purge and entitysearch migration; each of the four has one thread.
 */
package com.appdynamics.platform.services.threads;

/**
 * Scheduled thread pools of the entity store, with their number of threads.
 */
public enum ScheduledThreadPool {
    ENTITYSTORE_JOURNAL_PURGE("entitystore-journal-purge", 1),
    ENTITYSTORE_RERUN_FAILED_JOURNALS("entitystore-rerun-failed-journals", 1),
    ENTITYSTORE_ENTITY_PURGE("entitystore-entity-purge", 1),
    ENTITYSEARCH_MIGRATION("entitysearch-migration", 1);

    private final String schedulerName;
    private final int threads;

    ScheduledThreadPool(String schedulerName, int threads) {
        this.schedulerName = schedulerName;
        this.threads = threads;
    }

    public String getSchedulerName() {
        return schedulerName;
    }

    public int getThreads() {
        return threads;
    }
}
