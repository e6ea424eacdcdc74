package com.fenvetra.ee.controller.beans.agent.bt;

import com.appdynamics.controller.mds.config.TxConfigHolder;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAgentBusinessTransactionConfigurationManager;

import javax.ejb.Local;

/**
 * Internal view of the agent business transaction configuration bean.
 */
@Local
public interface IAgentBusinessTransactionConfigurationManagerInternal extends IAgentBusinessTransactionConfigurationManager {

    /**
     * @return the transaction match point configuration cached for the node on the machine
     */
    TxConfigHolder getCachedTransactionMatchPointConfig(long machineId, long nodeId, long configurationTimeStamp)
            throws ServerException;

    /**
     * Drops the cached configuration of the application, so it is loaded again on next use.
     */
    void refreshCache(long applicationId) throws ServerException;
}
