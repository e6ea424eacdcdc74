/*
 * Opens, reads and closes business-transaction discovery sessions through BTDiscoveryManager.
 * Before a session is started, the application name and node names are turned into ids through
 * component and application managers built from the same controller client. The session identifier
 * strings given to the close and summary methods are forwarded unchanged.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controller.mds.config.BTDiscoveryManager;
import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTDiscoveryResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.discovery.TransientDiscoverySession;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * <b>Controller commander</b> wrapper around {@link BTDiscoveryManager}
 * 
 */

public class TransactionDiscoveryManager extends ControllerManager {

	BTDiscoveryManager transactionDiscoveryManager;
	
	private ApplicationComponentManager applicationComponentManager;	
	private ApplicationManager applicationManager;
	
	/**
	 * Convenience constructor to allow the use of the default controller
	 * client.
	 */
	public TransactionDiscoveryManager() {
		this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
	}

	/**
	 * Create Transaction Discovery Manager using the specified controller
	 * client.
	 * 
	 * @param controllerClient
	 *            A specific {@link ControllerClient} instance to use.
	 */
	public TransactionDiscoveryManager(ControllerClient controllerClient) {
		super(controllerClient);
      // Obtained from the inherited ControllerManager before the helper managers are created.
      transactionDiscoveryManager = this.getTransactionDiscoveryManager();
      applicationComponentManager = new ApplicationComponentManager(controllerClient);
      applicationManager = new ApplicationManager(controllerClient);
	}

    /**
     * Resolves node ids in the same order as nodeNames, so the two arrays stay parallel; no names
     * gives an empty id array, and a null varargs array fails at length. The application id is
     * looked up last, so any exception from a node lookup propagates before a session is started.
     */
    public TransientDiscoverySession startDiscoverySession(String applicationName, String... nodeNames) throws ServerException {
       long[] nodeIds = new long[nodeNames.length];
       for (int i = 0; i<nodeNames.length; i++){
          nodeIds[i] = applicationComponentManager.getNodeIdByApplicationComponentNodeName(applicationName, nodeNames[i]);
       }
       return transactionDiscoveryManager.startDiscoverySession(applicationManager.getApplicationId(applicationName), nodeIds);
    }




    public void closeDiscoverySession(String sessionGuid) throws ServerException {
        // Forwards the guid unchanged to the underlying discovery manager.
        transactionDiscoveryManager.closeDiscoverySession(sessionGuid);

		}

    public TransientBTDiscoveryResult getTransientBTSummaryData(String sessionID) throws ServerException{
        // Forwards the session id unchanged to the underlying discovery manager and returns its
        // result as is.
        return transactionDiscoveryManager.getTransientBTSummaryData(sessionID);
    }



}
