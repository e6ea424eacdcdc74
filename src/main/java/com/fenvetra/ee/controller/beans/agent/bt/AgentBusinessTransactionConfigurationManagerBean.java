/*
 * Stateless EJB session bean that answers agent-facing calls about business transactions,
 * application machines and backend resolution config through two local interfaces. Each public
 * method hands its arguments unchanged to one collaborator and returns that collaborator's result.
 * Registration goes to the registration service, and machine lookup goes to the application
 * component manager. Backend resolution goes to the backend config cache service, and match-point
 * config and its cache refresh go to the match-point config service. The bean keeps no per-call
 * state of its own.
 */
package com.fenvetra.ee.controller.beans.agent.bt;

import com.appdynamics.apm.bt.api.AgentTransactionMatchPointConfigService;
import com.appdynamics.apm.bt.api.BtRegistrationService;
import com.appdynamics.controller.mds.config.TxConfigHolder;
import com.appdynamics.controller.mds.base.MdsMappingRowManager;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.apm.db.AccountDao;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.BackendConfigCacheService;
import com.fenvetra.ee.controller.api.services.model.IAgentBusinessTransactionConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.api.util.ApplicationMachine;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.rest.controller.request.AppAgentExitCallInfo;
import com.fenvetra.ee.rest.controller.request.MachinesIPPortConfig;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

@Stateless
@Local(value = { IAgentBusinessTransactionConfigurationManager.class, IAgentBusinessTransactionConfigurationManagerInternal.class })
@Interceptors(GuiceInterceptor.class)
public class AgentBusinessTransactionConfigurationManagerBean extends
		AControllerSessionBean implements IAgentBusinessTransactionConfigurationManager, IAgentBusinessTransactionConfigurationManagerInternal {

	// Container-injected local reference, read only by getApplicationMachine.
	@EJB
	private IApplicationComponentManager applicationComponentManager;
	
	@Inject
	private MdsMappingRowManager mdsMappingRowManager;

	@Inject
	private AccountDao accountDao;

	@Inject
	private BtRegistrationService btRegistrationService;

	// The null initializer is replaced when injection runs; both backend-config methods
	// dereference this field.
	@Inject
	private BackendConfigCacheService backendConfigCacheService = null;

	@Inject
	private AgentTransactionMatchPointConfigService agentTransactionMatchPointConfigService;

	/**
	 * Registers a User Defined Business Transaction.
	 *
	 * @param btDefinition
	 *            UserDefined Business Transaction
	 * @return User Defined Business Transaction object.
	 * @throws ServerException
	 *             In case of errors.
	 */
	@Override
	@PermitAll
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public BusinessTransaction registerUserDefinedBusinessTransaction(BusinessTransaction btDefinition) throws ServerException {

		// Runs under TransactionAttributeType.NEVER, so the container calls it with no transaction
		// and rejects a caller that already holds one.
		return btRegistrationService.registerUserDefinedBusinessTransaction(btDefinition);
	}

	/**
	 * Get the application machine identified by <b>machineId</b>
	 *
	 * @param componentNodeId
	 *            Application component node on the machine
	 * @param machineId
	 *            Identifier of machine
	 * @return Application Machine identified by <b>machineId</b> else <code>null</code>
	 * @throws ServerException
	 *             In case of errors.
	 */
	@Override
	@PermitAll
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public ApplicationMachine getApplicationMachine(long componentNodeId, long machineId) throws ServerException {
		// SUPPORTS joins the caller's transaction if there is one and otherwise runs without one;
		// the same applies to the methods below.
		return applicationComponentManager.getApplicationMachine(componentNodeId, machineId);
	}

	@Override
	@PermitAll
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public AppAgentExitCallInfo getResolvedBackendConfigFromCacheNewWay(long[] pbackendIdsToResolve, long machineId,
			long componentId, long configurationTimeStamp, boolean out_agentCanHandleTierSpecificConfig) throws ServerException {
		// This variant takes an explicit array of backend ids and a tier-specific flag and returns
		// exit-call info. The old-way variant below takes only machine, component and timestamp.
		return backendConfigCacheService.getResolvedBackendConfigFromCacheNewWay(pbackendIdsToResolve, machineId,
				componentId, configurationTimeStamp, out_agentCanHandleTierSpecificConfig);
	}

	@Override
	@PermitAll
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public MachinesIPPortConfig getResolvedBackendConfigFromCacheOldWay(long machineId, long componentId,
			long configurationTimeStamp) throws ServerException {
	    // Returns the machine IP/port form of the backend config for this machine and component,
	    // given the agent's configuration timestamp.
	    return backendConfigCacheService.getResolvedBackendConfigFromCacheOldWay(machineId, componentId, configurationTimeStamp);
	}

	@Override
	@PermitAll
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public TxConfigHolder getCachedTransactionMatchPointConfig(long machineId, long nodeId, long configurationTimeStamp)
			throws ServerException {
		// The agent's configuration timestamp is forwarded unchanged to the service together with
		// the machine and node ids.
		return agentTransactionMatchPointConfigService.getTransactionMatchPointConfigForNodeAfterTimestamp(machineId,
				nodeId, configurationTimeStamp);
	}

	@Override
	@PermitAll
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void refreshCache(long applicationId) throws ServerException {
		// Refreshes the same service that getCachedTransactionMatchPointConfig reads from, keyed
		// by application id rather than by node.
		agentTransactionMatchPointConfigService.refreshCache(applicationId);
	}

	// Replaces the injected account DAO on this bean instance.
	public void setAccountDao(AccountDao accountDao) {
		this.accountDao = accountDao;
	}

}
