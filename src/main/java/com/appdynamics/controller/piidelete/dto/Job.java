package com.appdynamics.controller.piidelete.dto;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A PII delete job: the scope of the data it finds, its status, the last time range it searched
 * and, once run, its result. Stored as JSON in the description of its first job row.
 */
public class Job {

    /**
     * Stored by ordinal in pii_delete_job.status; a job row with a higher status supersedes the
     * lower ones, so the order of the constants must not change.
     */
    public enum Status {
        QUERY,
        STOPPING,
        STOPPED,
        CLEARED,
        DELETED
    }

    private UUID id;

    private QueryScope predicate;

    private final AtomicReference<Status> status = new AtomicReference<>(Status.QUERY);

    private Range range;

    private Result result;

    public Job() {
    }

    public Job(UUID id, QueryScope predicate) {
        this.id = id;
        this.predicate = predicate;
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public QueryScope getPredicate() {
        return predicate;
    }

    public void setPredicate(QueryScope predicate) {
        this.predicate = predicate;
    }

    public AtomicReference<Status> getStatus() {
        return status;
    }

    public void setStatus(AtomicReference<Status> status) {
        this.status.set(status == null ? Status.QUERY : status.get());
    }

    public Range getRange() {
        return range;
    }

    public void setRange(Range range) {
        this.range = range;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "Job{id=" + id + ", status=" + status.get() + ", range=" + range + ", result=" + result + "}";
    }

    /**
     * A time range in milliseconds, both ends included.
     */
    public static class Range {

        private long start;
        private long end;

        public Range() {
        }

        public Range(long start, long end) {
            this.start = start;
            this.end = end;
        }

        public long getStart() {
            return start;
        }

        public void setStart(long start) {
            this.start = start;
        }

        public long getEnd() {
            return end;
        }

        public void setEnd(long end) {
            this.end = end;
        }

        @Override
        public String toString() {
            return "[" + start + ", " + end + "]";
        }
    }

    /**
     * The number of items the job matched and the number of rows it deleted.
     */
    public static class Result {

        private long matched;
        private long deleted;

        public Result() {
        }

        public Result(long matched, long deleted) {
            this.matched = matched;
            this.deleted = deleted;
        }

        public long getMatched() {
            return matched;
        }

        public void setMatched(long matched) {
            this.matched = matched;
        }

        public long getDeleted() {
            return deleted;
        }

        public void setDeleted(long deleted) {
            this.deleted = deleted;
        }

        @Override
        public String toString() {
            return matched + "," + deleted;
        }
    }
}
