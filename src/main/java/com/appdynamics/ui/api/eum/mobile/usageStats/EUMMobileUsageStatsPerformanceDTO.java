/*
 * Holds the usage and performance figures for one mobile entity: a display name, per-minute and
 * total counts of starts and requests, network request time, request-rate data and error counts,
 * each as a PerformanceValue, plus an EUMIdentifer. Fields are public and most also have getter
 * and setter pairs, so callers may use either path. Nothing is computed or checked here. Every
 * reference field stays null until it is assigned.
 */
package com.appdynamics.ui.api.eum.mobile.usageStats;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.PerformanceValue;
import com.fenvetra.ee.controller.api.dto.ui.EUMIdentifer;

@UiCodeGen
@TSCodeGen(
        exclude = true
)
public class EUMMobileUsageStatsPerformanceDTO {

    /**
     * The public fields and the accessors below share the same storage, so a write through one
     * path is seen through the other.
     */
    public String name;
    public PerformanceValue startsPerMinute;
    public PerformanceValue totalStarts;
    public PerformanceValue requestsPerMinute;
    public PerformanceValue totalRequests;
    public PerformanceValue networkRequestTime;
    /**
     * Separate from requestsPerMinute: each has its own accessor pair, and neither is derived from
     * the other.
     */
    public PerformanceValue requestsPerMinuteData;
    public PerformanceValue httpErrors;
    public PerformanceValue networkErrors;
    /**
     * Nothing here ties identifier to name; the caller must set both.
     */
    public EUMIdentifer identifier;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PerformanceValue getStartsPerMinute() {
        return startsPerMinute;
    }

    /**
     * The parameter name differs from the field, but the value is stored in startsPerMinute and is
     * what getStartsPerMinute returns.
     */
    public void setStartsPerMinute(PerformanceValue totalPerMinute) {
        this.startsPerMinute = totalPerMinute;
    }

    public PerformanceValue getTotalStarts() {
        return totalStarts;
    }

    public void setTotalStarts(PerformanceValue totalStarts) {
        this.totalStarts = totalStarts;
    }

    public PerformanceValue getRequestsPerMinute() {
        return requestsPerMinute;
    }

    public void setRequestsPerMinute(PerformanceValue requestsPerMinute) {
        this.requestsPerMinute = requestsPerMinute;
    }

    public PerformanceValue getTotalRequests() {
        return totalRequests;
    }

    public void setTotalRequests(PerformanceValue totalRequests) {
        this.totalRequests = totalRequests;
    }

    public PerformanceValue getNetworkRequestTime() {
        return networkRequestTime;
    }

    public void setNetworkRequestTime(PerformanceValue networkRequestTime) {
        this.networkRequestTime = networkRequestTime;
    }

    public PerformanceValue getHttpErrors() {
        return httpErrors;
    }

    public void setHttpErrors(PerformanceValue httpErrors) {
        this.httpErrors = httpErrors;
    }

    public PerformanceValue getRequestsPerMinuteData() {
        return requestsPerMinuteData;
    }

    public void setRequestsPerMinuteData(PerformanceValue requestsPerMinuteData) {
        this.requestsPerMinuteData = requestsPerMinuteData;
    }

    public EUMIdentifer getIdentifier() {
        return identifier;
    }

    public void setIdentifier(EUMIdentifer identifier) {
        this.identifier = identifier;
    }

}
