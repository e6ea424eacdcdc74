/*
 * Reads and changes the transaction threshold and snapshot settings of one application through the
 * thresholds service path. The inherited helpers are told what to decode into by a fresh instance
 * or a class literal instead of a TypeReference. Reads put the application id in the path. Writes
 * send the id and flags as query parameters and POST the settings object as the body.
 */
package com.appdynamics.restuiserviceclient.transactionThreshold;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTRequestThresholds;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransactionConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SnapshotCollectionPolicy;

public class TransactionThresholdUiServiceClient extends AControllerRestServiceClient
{
    public TransactionThresholdUiServiceClient(ControllerInfo controllerInfo)
    {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl()
    {
        return "thresholds";
    }


    public BusinessTransactionConfiguration getTransactionThresholdConfiguration(long applicationId, boolean background)
    {
        // Application 5 with background true requests transactionThresholdConfiguration/5/true.
        return readGetUrl("transactionThresholdConfiguration/" + applicationId + "/" + background, new BusinessTransactionConfiguration());
    }

    public void setRequestThresholdConfiguration(long applicationId, BTRequestThresholds input, boolean applyToAllTransactions, boolean background)
    {
        // Application 5, apply-to-all false and background true give
        // setRequestThresholdConfiguration/?applicationId=5&applyToAllTransactions=false&background=true.
        readPostUrl("setRequestThresholdConfiguration/"
                        + "?applicationId=" + applicationId
                        + "&applyToAllTransactions=" + applyToAllTransactions
                        + "&background=" + background,
                input, "");
    }

    public void setSnapshotPolicyConfiguration(long applicationId, SnapshotCollectionPolicy input, boolean applyToAllTransactions, boolean background)
    {
        readPostUrl("setSnapshotPolicyConfiguration/"
                        + "?applicationId=" + applicationId
                        + "&applyToAllTransactions=" + applyToAllTransactions
                        + "&background=" + background ,
                input, "");
    }

    public int getSnapshotQuietTimePostSLAFailure(long applicationId)
    {
        // The result is cast to Integer and auto-unboxed to int on return, so a null result throws
        // NullPointerException.
        return (Integer) readGetUrl("getSnapshotQuietTimePostSLAFailure/" + applicationId, int.class);
    }

    public void setSnapshotQuietTimePostSLAFailure(long applicationId, int input)
    {
        // The minutes travel only in the timeInMinutes query parameter, and the body is an empty
        // string.
        readPostUrl("setSnapshotQuietTimePostSLAFailure/"
                        + "?applicationId=" + applicationId
                        + "&timeInMinutes=" + input,
                "", "");
    }


}
