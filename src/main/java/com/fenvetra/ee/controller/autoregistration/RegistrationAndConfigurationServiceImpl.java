/*
 * Handles one combined agent registration and configuration request and fills a single response
 * object. A request whose component node id is 0 is treated as a new registration: the
 * registration handler's result is copied into the response, and the node and machine ids it
 * returns are used to look up the application machine and agent version for the configuration
 * part. Any other node id is first validated (missing node, pending re-registration ticket,
 * account key mismatch), and a validation response ends the call early. Otherwise a license check
 * decides whether the agent is told to disable itself, and the same
 * registration-then-configuration composition runs. If that composition throws, the license held
 * for the node and machine is released before the exception is rethrown.
 */
package com.fenvetra.ee.controller.autoregistration;

import com.appdynamics.apm.controller.api.logging.ApmMarker;
import com.appdynamics.arc.RegistrationAndConfigurationService;
import com.appdynamics.controller.arc.rest.AgentRegistrationAndConfigurationRequest;
import com.appdynamics.controller.arc.rest.AgentRegistrationAndConfigurationResponse;
import com.appdynamics.controller.arc.rest.Assignable;
import com.appdynamics.licensing.LicenseManager;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.modules.apm.registration.agent.model.AgentControllerConfigurationRequest;
import com.appdynamics.modules.apm.registration.agent.model.AgentControllerConfigurationResponse;
import com.appdynamics.modules.apm.registration.agent.model.AgentControllerConfigurationValidationFailureResponse;
import com.appdynamics.modules.apm.registration.agent.model.AgentControllerConfigurationValidationRequest;
import com.appdynamics.modules.apm.registration.agent.model.AgentControllerRegistrationRequest;
import com.appdynamics.modules.apm.registration.agent.model.AgentControllerRegistrationResponse;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.LicenseException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.api.util.ApplicationMachine;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.events.AgentRegistrationEvent;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.manage.IAgentManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.util.version.AgentVersion;

import java.beans.ConstructorProperties;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;
import org.slf4j.LoggerFactory;

public class RegistrationAndConfigurationServiceImpl implements RegistrationAndConfigurationService {
	/**
	 * All collaborators come in through the constructor and are final, so an instance keeps no
	 * per-request state between calls.
	 */
	private final LicenseManager licenseManager;
	private final ControllerFlags.DTO controllerFlags;
	private final IUserAccountManager userAccMgr;
	private final IEventProcessorBus eventProcessorBus;
	private final IConfigurationManagerInternal configMgr;
	private final IMetadataCache metadataCache;
	private final IAgentManagerInternal agentMgr;
	private final IApplicationComponentManagerInternal appCompMgr;
	private final AgentRegistrationHandler agentRegistrationHandler;
	private final ConfigurationResponseComposer configurationResponseComposer;

	@Inject
	@VisibleForTesting
	public RegistrationAndConfigurationServiceImpl(LicenseManager licenseManager,
												   ControllerFlags.DTO controllerFlags,
												   IUserAccountManager userAccMgr,
												   IEventProcessorBus eventProcessorBus,
												   IConfigurationManagerInternal configMgr, IMetadataCache metadataCache,
												   IAgentManagerInternal agentMgr, IApplicationComponentManagerInternal appCompMgr,
												   AgentRegistrationHandler agentRegistrationHandler,
												   ConfigurationResponseComposer configurationResponseComposer) {
		this.licenseManager = licenseManager;
		this.controllerFlags = controllerFlags;
		this.userAccMgr = userAccMgr;
		this.eventProcessorBus = eventProcessorBus;
		this.configMgr = configMgr;
		this.metadataCache = metadataCache;
		this.agentMgr = agentMgr;
		this.appCompMgr = appCompMgr;
		this.agentRegistrationHandler = agentRegistrationHandler;
		this.configurationResponseComposer = configurationResponseComposer;
	}

	@Override
	public AgentRegistrationAndConfigurationResponse handleRequest(AgentRegistrationAndConfigurationRequest registrationAndConfigurationRequest, ContextualLogger contextualLogger) throws ServerException {
		return doHandleRequest(registrationAndConfigurationRequest, contextualLogger);
	}

	private AgentRegistrationAndConfigurationResponse doHandleRequest(AgentRegistrationAndConfigurationRequest registrationAndConfigurationRequest, ContextualLogger contextualLogger) throws ServerException {
		AgentRegistrationAndConfigurationResponse registrationAndConfigurationResponse = new AgentRegistrationAndConfigurationResponse();
		// Node id 0 means the agent has no node yet, so the request goes to registration; any
		// other id, negative ones included, takes the configuration path.
		if (requestIsAgentRegistration(registrationAndConfigurationRequest)) {
			AgentControllerRegistrationRequest registrationRequest = AgentRegistrationRequestBuilder.builder()
					.setAgentRequest(registrationAndConfigurationRequest)
					.build();
			// getAccountGUID returns null if the account key lookup fails, and the handler is then
			// given that null.
			AgentControllerRegistrationResponse registrationResponse = agentRegistrationHandler.handleAgentRegistrationRequest(getAccountGUID(contextualLogger), registrationRequest, contextualLogger);

			// true here marks an initial registration; the configuration path passes its
			// initAppAgent value, which is false, at the same position.
			AgentRegistrationResponseApplier.apply(registrationResponse, registrationAndConfigurationResponse, true);

			// The ids come from the registration response rather than the request, so the lookup
			// uses the node and machine that registration produced.
			RegistrationResult registrationResult = getRegistrationResult(registrationResponse);
			AgentControllerConfigurationRequest configurationRequest = AgentConfigurationRequestBuilder.builder()
					.setRegistrationAndConfigurationRequest(registrationAndConfigurationRequest)
					.build();

			// disableAgent is false because no license validation runs on the registration path.
			buildResponse(configurationRequest, registrationAndConfigurationResponse, false, registrationResult, contextualLogger);
		} else {
			handleAgentConfigurationRequest(registrationAndConfigurationRequest, registrationAndConfigurationResponse, contextualLogger);
		}
		return registrationAndConfigurationResponse;
	}

	private boolean requestIsAgentRegistration(AgentRegistrationAndConfigurationRequest request) {
		return request.getComponentNodeId() == 0;
	}

	private void buildResponse(AgentControllerConfigurationRequest configurationRequest,
							   AgentRegistrationAndConfigurationResponse registrationAndConfigurationResponse,
							   boolean disableAgent,
							   RegistrationResult registrationResult, ContextualLogger contextualLogger) throws ServerException {
		// The composed configuration is copied into the combined response.
		AgentControllerConfigurationResponse configurationResponse = configurationResponseComposer.buildConfigurationResponse(
				configurationRequest, registrationResult.getApplicationMachine(),
				registrationResult.getAgentVersion(), disableAgent, LoggerFactory.getLogger("com.appdynamics.AGENT.EXECUTION_TIME"), contextualLogger);

		AgentConfigurationResponseApplier.apply(configurationResponse, registrationAndConfigurationResponse);

		// These setters run last, so they replace any success flag or status message that the
		// earlier appliers may have set.
		registrationAndConfigurationResponse.setSuccess(Assignable.of(true));
		registrationAndConfigurationResponse.setStatusMessage(Assignable.of("Controller issued updated agent configuration"));
	}

	/**
	 * Always true, so validateAgentRequest always asks the agent manager to include the license
	 * check.
	 */
	private boolean doLicenseCheckOnValidation() {
		return true;
	}

	private void handleAgentConfigurationRequest(AgentRegistrationAndConfigurationRequest registrationAndConfigurationRequest,
												 AgentRegistrationAndConfigurationResponse registrationAndConfigurationResponse,
												 ContextualLogger contextualLogger) throws ServerException {
		AgentControllerConfigurationValidationRequest configurationValidationRequest = AgentConfigurationValidationRequestBuilder.builder()
				.setAgentRequest(registrationAndConfigurationRequest)
				.build();

		Optional<AgentControllerConfigurationValidationFailureResponse> configurationValidationFailure = validateConfigurationRequest(configurationValidationRequest, contextualLogger);
		// A present result means the node is missing, a re-registration ticket is pending, or the
		// account key did not match; that response is returned as is, with no license check and no
		// configuration.
		if (configurationValidationFailure.isPresent()) {
			AgentConfigurationValidationFailureResponseApplier.apply(configurationValidationFailure.get(), registrationAndConfigurationResponse);
			return;
		}

		boolean disableAgentDueToLicenseFailure = false;
		// A LicenseException does not fail the request; it only sets the flag so the agent
		// receives configuration telling it to disable itself. Other ServerExceptions from
		// validation propagate from here without the license release below.
		try {
			validateAgentRequest(configurationValidationRequest);
		} catch (LicenseException e) {
			if (contextualLogger.isDebugEnabled()) {
				contextualLogger.debug(String.format(
						"Disabling agent for node id %d due to license validation failure: %s",
						registrationAndConfigurationRequest.getComponentNodeId(), e.getMessage()), e);
			}

			disableAgentDueToLicenseFailure = true;
		}

		long componentNodeId = registrationAndConfigurationRequest.getComponentNodeId();
		// The machine id is parsed from the request URL; a non-numeric value throws
		// NumberFormatException before the try block, so no license release happens for it.
		long machineId = Long.parseLong(registrationAndConfigurationRequest.getMachineIdFromRequestUrl());
		boolean initAppAgent = false;

		try {
			AgentControllerRegistrationRequest registrationRequestInfo = AgentRegistrationRequestBuilder.builder()
					.setAgentRequest(registrationAndConfigurationRequest)
					.build();
			// Unlike the registration path, this rebuilds the registration response for the
			// existing node and machine ids instead of creating them.
			AgentControllerRegistrationResponse responseInfo = agentRegistrationHandler.buildResponse(
					registrationRequestInfo, contextualLogger, machineId,
					componentNodeId, initAppAgent, disableAgentDueToLicenseFailure, getAccountGUID(contextualLogger));

			AgentRegistrationResponseApplier.apply(responseInfo, registrationAndConfigurationResponse, initAppAgent);

			// Here the ids come from the request, not from a registration response.
			RegistrationResult registrationResult = getRegistrationResult(componentNodeId, machineId);

			AgentControllerConfigurationRequest configurationRequestInfo = AgentConfigurationRequestBuilder.builder()
					.setRegistrationAndConfigurationRequest(registrationAndConfigurationRequest)
					.build();

			buildResponse(configurationRequestInfo, registrationAndConfigurationResponse, disableAgentDueToLicenseFailure, registrationResult, contextualLogger);
		} catch (Exception e) {
			// Any failure while composing the response frees the license taken for this account,
			// access key, agent type, node and machine.
			licenseManager.releaseLicense(userAccMgr.getCurrentAccountId(), registrationAndConfigurationRequest.getAccessKey(), registrationAndConfigurationRequest.getAgentType(), componentNodeId, machineId);
			throw e;
		}
	}

	/**
	 * Returns empty only when the node exists with an agent and agent type, no re-registration
	 * ticket is pending, and the request's account key matches the current account; each other
	 * case returns a filled response.
	 */
	@VisibleForTesting
	public Optional<AgentControllerConfigurationValidationFailureResponse> validateConfigurationRequest(
			AgentControllerConfigurationValidationRequest requestInfo, ContextualLogger contextualLogger) throws ServerException {
		AgentControllerConfigurationValidationFailureResponse responseInfo = new AgentControllerConfigurationValidationFailureResponse();

		long componentNodeId = requestInfo.getComponentNodeId();
		NodeProto.Node node = metadataCache.getNodeById(componentNodeId);

		// A node missing from the metadata cache, or one without agent or agent type data, is
		// treated as deleted: an event is queued and the agent is told to re-register as a first
		// attempt, reported as success.
		if (null == node || !node.hasAgent() || !node.hasAgentType()) {
			contextualLogger.info("App Agent node id: " + componentNodeId
					+ " does not exist. Maybe the node killer deleted this node? Forcing the agent to re-register");

			eventProcessorBus.enqueueEvent(new AgentRegistrationEvent(componentNodeId));

			responseInfo.setControllerVersion(Assignable.of(getControllerVersion()));
			responseInfo.setControllerProfile(Assignable.of(configMgr.getPerformanceProfile()));
			responseInfo.setReregisterAppAgent(Assignable.of(true));
			responseInfo.setInitialAgentRegistrationAttempt(Assignable.of(true));
			responseInfo.setSuccess(Assignable.of(true));
			responseInfo.setStatusMessage(Assignable.of("Controller cannot find node so forcing agent to re-register"));

			return Optional.of(responseInfo);
		}

		// A pending ticket is checked before the account key, so a move-node or plain
		// re-registration is sent to the agent even when its key would not match.
		ReregisterNodeTicket ticket = appCompMgr.getPendingAgentReregistrationRequest(componentNodeId, true);
		if (ticket != null) {
			eventProcessorBus.enqueueEvent(new AgentRegistrationEvent(componentNodeId));

			responseInfo.setReregisterNodeTicket(Assignable.of(ticket));
			responseInfo.setControllerVersion(Assignable.of(getControllerVersion()));
			responseInfo.setControllerProfile(Assignable.of(configMgr.getPerformanceProfile()));
			if (ticket.isMoveNode()) {
				contextualLogger.info("App Agent detected MOVE NODE re-registration request; node id:"
						+ componentNodeId + "; new application name:" + ticket.getNewApplicationName()
						+ "; new component name:" + ticket.getNewComponentName() + "; new node name:"
						+ ticket.getNewNodeName());

				responseInfo.setSuccess(Assignable.of(true));
				responseInfo.setStatusMessage(Assignable.of("Controller issued move node request"));
			} else {
				contextualLogger.info("App Agent detected re-registration request; node id:" + componentNodeId);
				responseInfo.setSuccess(Assignable.of(true));
				responseInfo.setStatusMessage(Assignable.of("Controller issued re-registration request"));
			}

			return Optional.of(responseInfo);
		}

		// Node type resolution runs only for an existing node with no pending ticket, and its
		// failures are only logged.
		resolveNodeType(requestInfo, contextualLogger);
		// The agent type is set here but is returned only in the mismatch cases, because a match
		// returns empty.
		responseInfo.setAgentType(Assignable.of(AgentType.valueOf(node.getAgentType())));

		// A null account key in the request counts as a mismatch, since equals is called on the
		// current account key.
		if (doesRequestAccountKeyMatch(requestInfo.getAccountKey())) {
			return Optional.empty();
		} else if (controllerFlags.isReregistrationOnAccountKeyMismatchEnabled()) {
			contextualLogger.info(getAccountKeyMismatchMessage(requestInfo));
			contextualLogger.info("Asking node id " + componentNodeId
					+ " to re-register because of account key mismatch");

			responseInfo.setReregisterAppAgent(Assignable.of(true));
			responseInfo.setInitialAgentRegistrationAttempt(Assignable.of(true));
			responseInfo.setSuccess(Assignable.of(true));
			responseInfo.setStatusMessage(Assignable.of("Account key mismatch so forcing agent to re-register"));
		} else {
			String message = getAccountKeyMismatchMessage(requestInfo);
			contextualLogger.error(ApmMarker.AGENT_REGISTRATION.getMarker(), message);
			IllegalOperationException e = new IllegalOperationException(message);
			if (contextualLogger.isDebugEnabled()) {
				contextualLogger.debug(e.getMessage());
			}

			responseInfo.setSuccess(Assignable.of(false));
			responseInfo.setStatusMessage(Assignable.of(message));
			if (contextualLogger.isDebugEnabled()) {
				contextualLogger.debug("Sending failed response to agent for node id:" + componentNodeId);
			}
		}

		return Optional.of(responseInfo);
	}

	private boolean doesRequestAccountKeyMatch(String accountKey) throws ServerException {
		String currentAccountKey = userAccMgr.getCurrentAccountKey();
		return currentAccountKey.equals(accountKey);
	}

	/**
	 * The message carries the machine id, remote address and host, and the account key sent by the
	 * agent, for the error log and the status text.
	 */
	private String getAccountKeyMismatchMessage(AgentControllerConfigurationValidationRequest requestInfo) {
		return "Account key doesn't match with current account for the machine id: "
				+ requestInfo.getMachineId() + "[IP:"
				+ requestInfo.getRemoteAddr() + " , Host:"
				+ requestInfo.getRemoteHost() + "]; "
				+ "account key ="
				+ requestInfo.getAccountKey()
				+ ";";
	}

	/**
	 * A blank server version skips resolution. Any exception is logged as a warning so that
	 * resolving the node type never blocks configuration.
	 */
	private void resolveNodeType(AgentControllerConfigurationValidationRequest requestInfo, ContextualLogger contextualLogger) {
		String serverVersion = requestInfo.getServerVersion();
		if (StringUtils.isBlank(serverVersion)) {
			return;
		}

		try {
			appCompMgr.resolveNodeTypeFromServerVersionOptimisticLockRecovery(requestInfo.getComponentNodeId(), serverVersion);
		} catch (Exception e) {
			contextualLogger.warn(ApmMarker.AGENT_REGISTRATION.getMarker(), "Failed to resolve node type for node id: " + requestInfo.getComponentNodeId(), e);
		}
	}

	private void validateAgentRequest(AgentControllerConfigurationValidationRequest requestInfo) throws ServerException, LicenseException {
		// Only a positive node id counts as an app agent request; on the configuration path the id
		// is nonzero, so only a negative id makes this false.
		boolean isAppAgentRequest = requestInfo.getComponentNodeId() > 0;
		agentMgr.validateAgentRequest(isAppAgentRequest,
				requestInfo.getComponentNodeId(), requestInfo.getRemoteAddr(),
				requestInfo.getRemoteHost(),
				requestInfo.getAccessKey(), requestInfo.getMachineId(), doLicenseCheckOnValidation());
	}

	/**
	 * Catches any Throwable, logs it, and returns null instead of failing the request.
	 */
	private String getAccountGUID(ContextualLogger contextualLogger) {
		// get the current account info
		String returnAccountGUID = null;
		try {
			returnAccountGUID = userAccMgr.getCurrentAccountKey();
		} catch (Throwable t) {
			contextualLogger.error(ApmMarker.AGENT_REGISTRATION.getMarker(), "Unable to get current account Key", t);
		}
		return returnAccountGUID;
	}

	/**
	 * The controller version sent to agents is the configuration manager's schema version.
	 */
	private String getControllerVersion() {
		String controllerVersion = configMgr.getSchemaVersion();
		return controllerVersion;
	}

	private RegistrationResult getRegistrationResult(AgentControllerRegistrationResponse response) throws ServerException {
		return getRegistrationResult(response.getNodeId(), response.getMachineId());
	}

	/**
	 * The agent version is built from the version string stored for the node, and the application
	 * machine from the node and machine pair.
	 */
	private RegistrationResult getRegistrationResult(long nodeId, long machineId) throws ServerException {
		ApplicationMachine appMachine = appCompMgr.getApplicationMachine(nodeId, machineId);
		String versionStr = appCompMgr.getAppAgentVersionStrByComponentNodeId(nodeId);
		return new RegistrationResult(appMachine, new AgentVersion(versionStr));
	}

	/**
	 * Immutable pair that carries the machine and agent version from the lookup into
	 * buildResponse.
	 */
	private static class RegistrationResult {
		private final ApplicationMachine applicationMachine;
		private final AgentVersion agentVersion;

		@ConstructorProperties({"applicationMachine", "agentVersion"})
		public RegistrationResult(ApplicationMachine applicationMachine,
								  AgentVersion agentVersion) {
			this.applicationMachine = applicationMachine;
			this.agentVersion = agentVersion;
		}

		public ApplicationMachine getApplicationMachine() {
			return applicationMachine;
		}

		public AgentVersion getAgentVersion() {
			return agentVersion;
		}
	}
}
