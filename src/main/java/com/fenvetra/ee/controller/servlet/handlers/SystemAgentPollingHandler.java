/*
 * Handles polling requests from system agents for one machine, in two phases. The first phase
 * reads and validates the request and applies any reported agent operation status changes. The
 * second phase builds the reply with pending operations for the machine and a stop-reporting flag.
 * A license failure in the first phase does not end the request; it is remembered and forces the
 * stop flag in the second. Failures are logged through a shared repetitive-message logger and
 * leave as IOException.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.appdynamics.apm.agentoperation.AgentOperationService;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.sim.controller.biz.log.SimMarker;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Injector;
import com.fenvetra.ee.controller.api.constants.AppAgentOperationStatus;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.exceptions.LicenseException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.alerting.action.ActionSuppressionWindowService;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogManager;
import com.fenvetra.ee.controller.beans.logging.RepetitiveMessageLogger;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.AControllerRequest;
import com.fenvetra.ee.rest.controller.request.SystemAgentPollingConfigurationRequest;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.Marker;

@MappedContextualLoggingType(ContextualLoggingType.SYSTEM_AGENT_POLLING_HANDLER)
public class SystemAgentPollingHandler extends
        AControllerAgentServletHandler<SystemAgentPollingConfigurationRequest> {
	
	private final ActionSuppressionWindowService actionSuppressionWindowService;
	private final IMachineInstanceManagerInternal machineMgr;
	private final AgentOperationService agentOperationService;
    /**
     * Shared by all instances. It is created with the category name, the count 1, an interval of
     * 60,000 ms from TimeUnit.MINUTES.toMillis(1), and the request-failed and response-failed
     * markers used by the two error logs below.
     */
    private static final RepetitiveMessageLogger LOGGER =
            (RepetitiveMessageLogger) RepetitiveMessageLogManager.getLogger("com.appdynamics.AGENT.AGENT_POLLING", 1,
                    TimeUnit.MINUTES.toMillis(1), new Marker[]{SimMarker.SIM_AGENT_POLLING_REQUEST_FAILED.toMarker(),
                    SimMarker.SIM_AGENT_POLLING_RESPONSE_FAILED.toMarker()});
    
    
    public SystemAgentPollingHandler(Context context) {
		this(context, null);
    }
    
    /**
     * The base class receives the injector exactly as passed, possibly null. Only the local
     * lookups below fall back to the global Guice injector when it is null, and the machine
     * manager comes from the context's global beans instead.
     */
    public SystemAgentPollingHandler(Context context, Injector injector) {
        super(context, injector);
        injector = injector == null ? GuiceEJBInjectorHolder.getInjector() : injector;
        actionSuppressionWindowService = injector.getInstance( ActionSuppressionWindowService.class );

        machineMgr = context.getGlobalBeanInstance(IMachineInstanceManagerInternal.class);

        agentOperationService = injector.getInstance(AgentOperationService.class);
    }
    
    public String getURIIdentifier() {
        return SystemAgentPollingConfigurationRequest.SYSTEM_AGENT_POLLING_REQUEST_SUFFIX;
    }
    
    protected void _handleRequest(String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException,
            RequestReadException, ServerException {
        // These are declared outside the try so the response phase can read them. machineId stays
        // 0 if a LicenseException is thrown before the id is parsed.
        long machineId = 0;
        boolean disableAgentDueToLicenseFailure = false;
        try {
            SystemAgentPollingConfigurationRequest systemAgentRequest = this.getPayloadRequest();
            startContextualLoggingIfApplicable(systemAgentRequest);
            // Long.valueOf throws NumberFormatException for a non-numeric id, and neither catch
            // clause here handles it.
            machineId = Long.valueOf(systemAgentRequest.getMachineId());

            // A true result means the helper has already answered, so the response phase is
            // skipped.
            if (sendFailureResponseIfValidationFails((AControllerRequest) systemAgentRequest, response, false, false)) {
                return;
            }

            Map<Long, AppAgentOperationStatus> operationStatus = systemAgentRequest.getSystemAgentOperationStatus();
            if (operationStatus != null && !operationStatus.isEmpty()) {
                agentOperationService.appAgentOperationsStatusChanges(operationStatus);
            }

        } catch (LicenseException e) {
            // Only license failures are absorbed here, and the agent still receives a normal reply
            // with reporting stopped.
            disableAgentDueToLicenseFailure = true;
            if (getContextualLogger().isDebugEnabled()) {
                getContextualLogger().debug(String.format("Disabling agent with machine id %d due to license validation failure: %s", machineId, e.getMessage()), e);
            }
        } catch (IOException e) {

            // The exception is logged and rethrown, so no reply is built.
            getRepetitiveLogger().error(
                    SimMarker.SIM_AGENT_POLLING_REQUEST_FAILED.toMarker(),
                    "#SIM000107 Failed handling one way agent request: " + uri, e);
            throw e;
        }
        
	    try {

	        SystemAgentPollingConfigurationRequest systemAgentResponse = this.getPayloadResponse();

	        // Set system agent operations
            systemAgentResponse.setSystemAgentOperations(
                    agentOperationService.getMachineAgentOperationInfoForMachine(machineId));
	        EntityDefinition ed = new EntityDefinition(EntityType.MACHINE_INSTANCE, machineId);
	        Collection<Long> applicationIdsOfMachine = machineMgr.getApplicationIdsOfMachine(machineId);
	        // stopReporting ends up true if any of three holds: the suppression window applies to
	        // the machine or its applications, the machine is marked agent-disabled, or the
	        // license check failed. For example, no window and not disabled but a license failure
	        // still gives true.
	        boolean stopReporting = actionSuppressionWindowService.shouldAgentStopReporting(ed, applicationIdsOfMachine);
	        if(!stopReporting){
	        	// Fall back to the agent-disabled flag stored for the machine
	        	stopReporting = machineMgr.isAgentDisabled(machineId);
	        }
	        if (disableAgentDueToLicenseFailure) {
	            stopReporting = true;
	        }
	        systemAgentResponse.setStopAgentFromReporting(stopReporting);
	        systemAgentResponse.sendSuccessMessage(response, "Processed Polling.", false);
		} catch (Exception e) {

		    getRepetitiveLogger().error(
		            SimMarker.SIM_AGENT_POLLING_RESPONSE_FAILED.toMarker(),
		            "#SIM000108 Failed handling System Agent agent response: " + uri, e);

            // Every failure in this phase leaves as IOException: IOExceptions pass through
            // unchanged, and others are wrapped with the original as the cause.
            if( e instanceof IOException){
                throw (IOException) e;
            } else {
                throw new IOException( "Unexpected exception while handling System Agent agent response", e);
            }
		}
	}

    @Override
    protected boolean doLicenseCheckOnValidation()
    {
        return true;
    }
	
    @Override
	protected boolean isBinaryRequest()
    {
        return true;
    }

	@Override
	protected String getRequestProcessFailureMessage() {
		return "Failed handling System Agent Polling response: ";
	}

    /**
     * A package-private accessor to the static logger, marked VisibleForTesting so tests can
     * substitute it.
     */
    @VisibleForTesting
    Logger getRepetitiveLogger() {
        return LOGGER;
    }
}
