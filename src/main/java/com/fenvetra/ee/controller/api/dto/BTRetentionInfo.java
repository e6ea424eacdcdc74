/*
 * Plain holder that ties a business transaction to its application and tier, together with a
 * retention period, exposed through getters and setters for UI code generation. Every field is a
 * boxed Long, so any of them may be null.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen (exclude = true)
@AS3CodeGen (exclude = true)
public class BTRetentionInfo {

    private Long businessTransactionId;
    private Long applicationId;
    private Long tierId;
    // The period is stored exactly as given; nothing here checks that it is positive or non-null.
    private Long retentionPeriodInHrs;

    public BTRetentionInfo(Long businessTransactionId, Long applicationId, Long tierId, Long retentionPeriodInHrs) {
        this.businessTransactionId = businessTransactionId;
        this.applicationId = applicationId;
        this.tierId = tierId;
        this.retentionPeriodInHrs = retentionPeriodInHrs;
    }

    // This deprecated no-argument constructor leaves all four fields null until the setters fill
    // them. The four-argument constructor sets everything in one step.
    @Deprecated
    public BTRetentionInfo() {

    }

    public Long getBusinessTransactionId() {
        return businessTransactionId;
    }

    public void setBusinessTransactionId(Long businessTransactionId) {
        this.businessTransactionId = businessTransactionId;
    }

    public Long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(Long applicationId) {
        this.applicationId = applicationId;
    }

    public Long getTierId() {
        return tierId;
    }

    public void setTierId(Long tierId) {
        this.tierId = tierId;
    }

    public Long getRetentionPeriodInHrs() {
        return retentionPeriodInHrs;
    }

    public void setRetentionPeriodInHrs(Long retentionPeriodInHrs) {
        this.retentionPeriodInHrs = retentionPeriodInHrs;
    }
}
