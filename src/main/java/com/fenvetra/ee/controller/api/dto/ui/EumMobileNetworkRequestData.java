/*
 * Flattens a PagePerformanceSummary into public fields that describe one mobile network request. A
 * caller builds an empty object and then calls populateFromPerformanceSummary. That method copies
 * the names, state, platform and ids directly and turns each of the five metric objects into a
 * long.
 */
package com.fenvetra.ee.controller.api.dto.ui;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.eumcloud.PagePerformanceSummary;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public class EumMobileNetworkRequestData {

    public String name;
    public String internalName;
    public PerformanceState performanceState;
    public String mobileApplicationDisplayName;
    public Long requestsPerMinute;
    public Long networkRequestTime;
    public Long totalRequests;
    public Long httpErrors;
    public Long networkErrors;
    public String mobilePlatform;
    public Long mobileApplicationId;
    public Long addId;
    public Long applicationId;
    public boolean excluded;

    public EumMobileNetworkRequestData(){
    }

    /**
     * Requires a non-null summary, since every line dereferences it.
     */
    public void populateFromPerformanceSummary(PagePerformanceSummary performanceSummary) {
        name = performanceSummary.getName();
        internalName = performanceSummary.getInternalName();
        performanceState = performanceSummary.getPerformanceState();
        mobileApplicationDisplayName = performanceSummary.getMobileApplicationDisplayName();
        // When a metric object is null, the field gets -1, so -1 stands for a missing metric
        // rather than a measured 0. The ternary mixes getValue() with the float -1f, so both
        // branches are promoted to a floating-point type before the cast to long. If the value has
        // a fraction, the cast truncates it toward zero, so 12.9 becomes 12.
        requestsPerMinute = (long) (performanceSummary.getRequestsPerMinute() != null ? performanceSummary.getRequestsPerMinute().getValue() : -1f);
        totalRequests = (long) (performanceSummary.getTotalRequests() != null ? performanceSummary.getTotalRequests().getValue() : -1f);
        networkRequestTime = (long) (performanceSummary.getNetworkRequestTime() != null ? performanceSummary.getNetworkRequestTime().getValue() : -1f);
        httpErrors = (long) (performanceSummary.getHttpErrors() != null ? performanceSummary.getHttpErrors().getValue() : -1f);
        networkErrors = (long) (performanceSummary.getNetworkErrors() != null ? performanceSummary.getNetworkErrors().getValue() : -1f);
        mobilePlatform = performanceSummary.getMobilePlatform();
        mobileApplicationId = performanceSummary.getMobileApplicationId();
        addId = performanceSummary.getAddId();
        excluded = performanceSummary.isExcluded();
    }
}
