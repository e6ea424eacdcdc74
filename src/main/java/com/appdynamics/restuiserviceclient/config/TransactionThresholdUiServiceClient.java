/*
 * Sends per-transaction request thresholds to the controller's "thresholds" service through the
 * POST helper inherited from the shared base client.
 */
package com.appdynamics.restuiserviceclient.config;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BTRequestThresholds;

import java.rmi.ServerException;

public class TransactionThresholdUiServiceClient extends
		AControllerRestServiceClient {

	public TransactionThresholdUiServiceClient(ControllerInfo controllerInfo) {
		super(controllerInfo);
	}

	@Override
	public String getServiceUrl()
	{
		return "thresholds";
	}


	public void setBusinessTransactionObjectsRequestThresholds(long transactionId, BTRequestThresholds thresholds) throws ServerException {
		// The transaction id travels in the query string and the thresholds object forms the
		// request body; no result is returned to the caller.
		readPostUrl("setBusinessTransactionObjectsRequestThresholds?transactioid=" + transactionId, thresholds, null);
	}
}
