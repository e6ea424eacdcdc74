/*
 * Copies an external controller protocol onto a dashboard node from either of two federated
 * flow-map sources. Both methods skip a null node, read the protocol only from a non-null source,
 * and write it only when it is non-null.
 */
package com.appdynamics.ui.controllerWeb.services.apm.dashboards;

import com.appdynamics.ui.controllerWeb.dto.d3.MainDashboardNode;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ApplicationComponentFederatedAppExitCallStats;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IFederatedAppFlowMapEntry;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public class FlowmapUtilService {

	public void setProtocolForIFederatedAppFlowMapEntry(MainDashboardNode node,
			IFederatedAppFlowMapEntry iFederatedAppFlowMapEntry) throws ServerException {
		if (node == null) {
            return;
        }
		String externalControllerProtocol = iFederatedAppFlowMapEntry != null ? iFederatedAppFlowMapEntry.getExternalControllerProtocol() : null;
		// A null protocol leaves the node's current protocol untouched rather than clearing it.
		if(externalControllerProtocol != null) {
			node.setExternalProtocol(externalControllerProtocol);
		}
	}

	public void setProtocolForFederatedAppExitCallStats(MainDashboardNode node,
			ApplicationComponentFederatedAppExitCallStats federatedAppExitCallStats) throws ServerException {
		if (node == null) {
            return;
        }
		// Same null handling as the flow-map entry variant.
		String externalControllerProtocol = federatedAppExitCallStats != null ? federatedAppExitCallStats.getExternalControllerProtocol() : null;
		if(externalControllerProtocol != null) {
			node.setExternalProtocol(externalControllerProtocol);
		}
	}

}
