package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.util.ApplicationMachine;
import com.fenvetra.ee.rest.controller.request.AppAgentExitCallInfo;
import com.fenvetra.ee.rest.controller.request.MachinesIPPortConfig;

import javax.ejb.Local;

/**
 * Agent-facing lookups. The two backend-config methods have the same names and parameter lists as
 * those in BackendConfigCacheService, so arguments pass through unchanged.
 */
@Local
public interface IAgentBusinessTransactionConfigurationManager {


    /**
     * Registers the business transaction or returns an existing transaction if it matches the given business transaction configuration.
     *
     * @return a business transaction.
     * @param bt the business transaction to register or return if already registered.
     * @throws ServerException
     */
    public BusinessTransaction registerUserDefinedBusinessTransaction(BusinessTransaction bt) throws ServerException;


    /**
     * Gets the ApplicationMachine for the given node on the given machine.
     *
     * @param componentNodeId id of the application component node
     * @param machineId id of the machine
     * @return ApplicationMachine
     * @throws com.fenvetra.ee.controller.api.exceptions.ServerException
     *	if the node is not found on the given machine.
     */
    @AS3CodeGen(exclude = true)
    public ApplicationMachine getApplicationMachine(long componentNodeId, long machineId) throws ServerException;



    /**
     * Excluded from AS3 code generation. Takes the backend ids the agent wants resolved plus the
     * node's machine, id and configuration timestamp, unlike the OldWay lookup, which takes no
     * backend ids.
     */
    @AS3CodeGen(exclude = true)
	AppAgentExitCallInfo getResolvedBackendConfigFromCacheNewWay(long[] backendIdsToResolve, long machineId,
			long componentId, long configurationTimeStamp, boolean useTierConfigs) throws ServerException;

	/**
	 * return resolved backend configuration information used by application agents to
	 * determine the remote backend (or machine) that they are communicating with.
	 *
	 * This method resolves the configuration by looking first at machines. If
	 * a match is not found at that level, then the tier is used.
	 * @param machineId
	 * @param componentId
	 * @param configurationTimeStamp
	 * @return
	 * @throws ServerException
	 */
    @AS3CodeGen(exclude = true)
	MachinesIPPortConfig getResolvedBackendConfigFromCacheOldWay(long machineId, long componentId, long configurationTimeStamp) throws ServerException;
}
