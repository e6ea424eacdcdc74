/*
 * Turns a transaction the controller reported as dropped into a permanent user-defined business
 * transaction on a named tier. registerADroppedBT fetches the dropped transaction by name through
 * EventManager. It then resolves the application and tier IDs through ApplicationManager and
 * ApplicationComponentManager, builds the DTO, and registers it. All helper managers share the one
 * client given at construction.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.dto.DroppedTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MatchCriteria;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IAgentBusinessTransactionConfigurationManager;

public class AgentBusinessTransactionConfigManager extends ControllerManager{
    private final IAgentBusinessTransactionConfigurationManager agentBtConfigManager;
    private final EventManager eventManager;
    private final ApplicationManager applicationManager;
    private final ApplicationComponentManager componentManager;

    public AgentBusinessTransactionConfigManager() {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public AgentBusinessTransactionConfigManager(final ControllerClient controllerClient) {
        super(controllerClient);

        agentBtConfigManager = getAgentBusinessTransactionConfigurationManager();
        // The helpers are built on the same client, so every lookup runs under the same account
        // and credentials as the registration.
        componentManager = new ApplicationComponentManager(controllerClient);
        applicationManager = new ApplicationManager(controllerClient);
        eventManager = new EventManager(controllerClient);
    }

    /**
     * A lookup that fails throws ServerException before registerUserDefinedBusinessTransaction is
     * reached, so nothing is registered.
     */
    public BusinessTransaction registerADroppedBT(final String applicationName, final String tierName, final String droppedBTName) throws ServerException {

        final DroppedTransaction droppedTransaction = eventManager.getDroppedTransactionByName(applicationName, droppedBTName);
        final BusinessTransaction btToRegister = createBTOFromDroppedTransaction(applicationName, tierName, droppedTransaction);

        return agentBtConfigManager.registerUserDefinedBusinessTransaction(btToRegister);
    }

    /**
     * Copies the dropped transaction's name into both name and internal name and stores its
     * entry-point type as the enum constant's name. It attaches an empty MatchCriteria and marks
     * the result permanent.
     */
    private BusinessTransaction createBTOFromDroppedTransaction(final String applicationName, final String tierName,
            final DroppedTransaction droppedTransaction) throws ServerException {

        // The IDs are resolved only after the dropped transaction has already been fetched by
        // registerADroppedBT.
        final long applicationId = applicationManager.getApplicationId(applicationName);
        final long tierId = componentManager.getTierIdByApplicationComponentName(applicationName, tierName);

        final BusinessTransaction bt = new BusinessTransaction();
        bt.setName(droppedTransaction.getName());
        bt.setInternalName(bt.getName());
        bt.setEntryPointTypeString(droppedTransaction.getType().name());
        bt.setMatchCriteria(new MatchCriteria());
        bt.setApplicationId(applicationId);
        bt.setComponentId(tierId);
        bt.setPermanent(true);

        return bt;
    }
}
