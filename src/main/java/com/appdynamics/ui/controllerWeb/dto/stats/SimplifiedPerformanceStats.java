/*
 * Condenses a PerformanceStats into five SimplifiedMetricValue objects (average response time,
 * calls per minute, errors per minute, number of errors and number of calls). It can also keep
 * sync and async TransactionStats as given. Every constructor runs initPerformanceStats first,
 * which fills all five metrics with a -1 placeholder and then replaces each one whose source value
 * is present. Later PerformanceStats are merged through appendStats, which forwards each of the
 * five values to SimplifiedMetricValue.appendStats. The rules there decide whether values are
 * summed, averaged or replace the placeholder. The transaction stats are never merged.
 */
package com.appdynamics.ui.controllerWeb.dto.stats;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionStats;

@UiCodeGen
@TSCodeGen(exclude = true)
public class SimplifiedPerformanceStats {

    /**
     * After construction these five are non-null; they can become null only if a setter is passed
     * null.
     */
    private SimplifiedMetricValue averageResponseTime;
    private SimplifiedMetricValue callsPerMinute;
    private SimplifiedMetricValue errorsPerMinute;
    private SimplifiedMetricValue numberOfErrors;
    private SimplifiedMetricValue numberOfCalls;
    /**
     * Stored by reference and left null unless a constructor or setter supplies them; appendStats
     * does not touch them.
     */
    private TransactionStats transactionStats;
    private TransactionStats asyncTransactionStats;

    public SimplifiedPerformanceStats(PerformanceStats stats) {
        this.initPerformanceStats(stats);
    }

    /**
     * Passing null gives all five metrics the -1 placeholder value with metric id -1.
     */
    public SimplifiedPerformanceStats(TransactionStats syncStats, TransactionStats asyncStats) {
        this.initPerformanceStats(null);
        this.initTransactionStats(syncStats, asyncStats);
    }

    public SimplifiedPerformanceStats(PerformanceStats stats, TransactionStats syncStats, TransactionStats asyncStats) {
        this.initPerformanceStats(stats);
        this.initTransactionStats(syncStats, asyncStats);
    }

    /**
     * Placeholders go in first, so the getters return a non-null object even when stats or any of
     * its values is missing. A missing metric then reads as -1 rather than 0.
     */
    private void initPerformanceStats(PerformanceStats stats) {
        this.setNumberOfCalls(new SimplifiedMetricValue(-1));
        this.setAverageResponseTime(new SimplifiedMetricValue(-1));
        this.setNumberOfErrors(new SimplifiedMetricValue(-1));
        this.setErrorsPerMinute(new SimplifiedMetricValue(-1));
        this.setCallsPerMinute(new SimplifiedMetricValue(-1));
        if(stats == null){
            return;
        }
        // Both the PerformanceValue and its metric value must be present. A value carrying only an
        // id is skipped and keeps the placeholder, although the SimplifiedMetricValue constructor
        // would have copied that id.
        if (stats.getAverageResponseTime() != null && stats.getAverageResponseTime().getMetricValue() != null) {
            this.setAverageResponseTime(new SimplifiedMetricValue(stats.getAverageResponseTime()));
        }
        if (stats.getCallsPerMinute() != null && stats.getCallsPerMinute().getMetricValue() != null) {
            this.setCallsPerMinute(new SimplifiedMetricValue(stats.getCallsPerMinute()));
        }
        if (stats.getNumberOfCalls() != null && stats.getNumberOfCalls().getMetricValue() != null) {
            this.setNumberOfCalls(new SimplifiedMetricValue(stats.getNumberOfCalls()));
        }
        if (stats.getErrorsPerMinute() != null && stats.getErrorsPerMinute().getMetricValue() != null) {
            this.setErrorsPerMinute(new SimplifiedMetricValue(stats.getErrorsPerMinute()));
        }
        if (stats.getNumberOfErrors() != null && stats.getNumberOfErrors().getMetricValue() != null) {
            this.setNumberOfErrors(new SimplifiedMetricValue(stats.getNumberOfErrors()));
        }
    }

    /**
     * A null argument leaves the field as it is instead of overwriting it. On a freshly built
     * object that field is still null, so the result is the same.
     */
    private void initTransactionStats(TransactionStats syncStats, TransactionStats asyncStats) {
        if (syncStats != null) {
            this.setTransactionStats(syncStats);
        }
        if (asyncStats != null) {
            this.setAsyncTransactionStats(asyncStats);
        }
    }

    /**
     * Example for numberOfCalls: the placeholder -1 is replaced by a merged 10, because it is
     * below 1, and a later 15 makes it 25. Metrics built from range data instead become sum over
     * count. A null stats is ignored, and a null individual value is skipped inside
     * SimplifiedMetricValue.
     */
    public void appendStats(PerformanceStats stats){
        if(stats == null){
            return;
        }
        // These checks matter only after a setter stored null; in that case the metric is skipped
        // instead of throwing NullPointerException.
        if(this.averageResponseTime != null ) {
            this.averageResponseTime.appendStats(stats.getAverageResponseTime());
        }
        if(this.callsPerMinute != null ) {
            this.callsPerMinute.appendStats(stats.getCallsPerMinute());
        }
        if(this.numberOfCalls != null ) {
            this.numberOfCalls.appendStats(stats.getNumberOfCalls());
        }
        if(this.errorsPerMinute != null ) {
            this.errorsPerMinute.appendStats(stats.getErrorsPerMinute());
        }
        if(this.numberOfErrors != null ) {
            this.numberOfErrors.appendStats(stats.getNumberOfErrors());
        }
    }


    public SimplifiedMetricValue getAverageResponseTime() {
        return averageResponseTime;
    }

    public void setAverageResponseTime(SimplifiedMetricValue averageResponseTime) {
        this.averageResponseTime = averageResponseTime;
    }

    public SimplifiedMetricValue getCallsPerMinute() {
        return callsPerMinute;
    }

    public void setCallsPerMinute(SimplifiedMetricValue callsPerMinute) {
        this.callsPerMinute = callsPerMinute;
    }

    public SimplifiedMetricValue getErrorsPerMinute() {
        return errorsPerMinute;
    }

    public void setErrorsPerMinute(SimplifiedMetricValue errorsPerMinute) {
        this.errorsPerMinute = errorsPerMinute;
    }

    public SimplifiedMetricValue getNumberOfErrors() {
        return numberOfErrors;
    }

    public void setNumberOfErrors(SimplifiedMetricValue numberOfErrors) {
        this.numberOfErrors = numberOfErrors;
    }

    public SimplifiedMetricValue getNumberOfCalls() {
        return numberOfCalls;
    }

    public void setNumberOfCalls(SimplifiedMetricValue numberOfCalls) {
        this.numberOfCalls = numberOfCalls;
    }

    /**
     * Returns the sync TransactionStats exactly as stored, or null if none was supplied.
     */
    public TransactionStats getTransactionStats() {
        return transactionStats;
    }

    public void setTransactionStats(TransactionStats transactionStats) {
        this.transactionStats = transactionStats;
    }

    public TransactionStats getAsyncTransactionStats() {
        return asyncTransactionStats;
    }

    public void setAsyncTransactionStats(TransactionStats asyncTransactionStats) {
        this.asyncTransactionStats = asyncTransactionStats;
    }

}
