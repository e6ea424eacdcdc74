/*
 * Tells a system agent whether it must register again. A request carrying an agent id belongs to a
 * DB agent and is answered only from that agent's pending re-registration request. Otherwise the
 * machine id is checked in order: a missing machine, no agent, a restart or an adapter-reported
 * need; then an account key mismatch while that flag is on; then a pending machine re-registration
 * request, which may move the node. The first check that fires writes its answer and returns; if
 * none fires, an empty response is sent.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.MachineInstanceProto;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.sim.controller.biz.legacy.Pre42RegistrationAdapter;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Injector;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.dto.ReregisterNodeTicket;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.SystemAgentReregistrationRequest;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

@MappedContextualLoggingType(ContextualLoggingType.SYSTEM_AGENT_REREGISTRATION)
public class SystemAgentReregistrationRequestHandler extends AControllerAgentServletHandler<SystemAgentReregistrationRequest> {

    /**
     * Kept in a field so the testing constructor can pass its own; the public constructor takes it
     * from the global injector.
     */
    private final Pre42RegistrationAdapter simRegistrationAdapter;

    public SystemAgentReregistrationRequestHandler(Context context) {
        super(context, GuiceEJBInjectorHolder.getInjector());
        simRegistrationAdapter = GuiceEJBInjectorHolder.getInjector().getInstance(Pre42RegistrationAdapter.class);
    }

    @VisibleForTesting
    SystemAgentReregistrationRequestHandler(Context context, Injector injector, Pre42RegistrationAdapter simRegistrationAdapter){
        super(context, injector);
        this.simRegistrationAdapter = simRegistrationAdapter;
    }

    @Override
    public String getURIIdentifier() {
        return "systemagentreregistration";
    }

    @Override
    protected void _handleRequest(String uri, HttpServletRequest request, HttpServletResponse response)
            throws IOException, RequestReadException, ServerException {
        ILogger logger = getLegacyLogger();
        SystemAgentReregistrationRequest reRegistrationRequest = new SystemAgentReregistrationRequest(request, logger);
        startContextualLoggingIfApplicable(reRegistrationRequest);

        String agentIdAsString = reRegistrationRequest.getAgentId();
        // A non-blank agent id selects the DB agent path, which returns without touching machine
        // state; an id that is not numeric makes parseLong throw NumberFormatException.
        if (StringUtils.isNotBlank(agentIdAsString)) {
            long agentId = Long.parseLong(agentIdAsString);
            ReregisterNodeTicket ticket = agentMgr.getPendingDBAgentReregistrationRequest(agentId);
            if (ticket == null) {
                // agent doesn't need to re-register
                SystemAgentReregistrationRequest reRegistrationResponse = new SystemAgentReregistrationRequest(logger);
                reRegistrationResponse.writeToResponse(response);
            } else {
                getContextualLogger().info("Database Agent detected re-registration request; agent id: " + agentId);
                sendReregisterResponse(response);
            }
            return;
        }

        // Without an agent id, the machine id must be present and numeric, or parseLong throws.
        long machineId = Long.parseLong(reRegistrationRequest.getMachineId());

        MachineInstanceProto.MachineInstance machine = getMachineById(machineId);

        // Called on every machine check, before the other conditions. Its result is kept so the
        // restart request is cleared below only when a restart was needed.
        boolean restartMachine = simRegistrationAdapter.restartMachineIfNeeded(machineId);
        boolean needsReregistration = machine == null || !machine.hasAgent() || restartMachine;

        // With the bridge on, the adapter can add a reason of its own. The |= keeps any earlier
        // true, and the call runs even when machine is null.
        if (simRegistrationAdapter.isBridgeEnabled()) {
            needsReregistration |= simRegistrationAdapter.simMachineNeedsReregistration(
                    reRegistrationRequest.getAccessKey(), machine);
        }

        if (needsReregistration) {
            // The restart request is cleared only on this path; a missing machine, a missing agent
            // and the adapter's reason all share the other log message.
            if (restartMachine) {
                simRegistrationAdapter.clearRestartRequest(machineId);
                getContextualLogger().info("SIM000201 Controller flag 'sim.metrics.metricBrowser.machineMetricMappings.enabled' is set to 'true'. Re-registering the machine to metric mappings to be persisted.");
            }
            else {
                getContextualLogger().info("Machine Agent machine id: " + machineId
                        + " does not exist. Maybe the node killer deleted this machine? Forcing the agent to re-register");
            }
            sendReregisterResponse(response);
            return;
        }

        // Runs only while the flag is on, so a machine that passed every check above can still be
        // sent back if its account key differs.
        if (ControllerFlags.getInstance().isReregistrationOnAccountKeyMismatchEnabled() && !doesRequestAccountKeyMatch(reRegistrationRequest)) {
            getContextualLogger().info(getAccountKeyMismatchMessage(reRegistrationRequest));
            getContextualLogger().info("Asking machine agent with machine id " + machineId + " to reregister because of account key mismatch");
            sendReregisterResponse(response);
            return;
        }

        // Pending requests are checked last. A move-node request is answered with the request
        // object itself, so the agent receives the new application, component and node names
        // instead of the plain re-register flag.
        ReregisterNodeTicket ticket = machineMgr.getPendingAgentReregistrationRequest(machineId, true);
        if (ticket != null) {
            if (ticket.isMoveNode()) {
                getContextualLogger().info("Machine Agent detected MOVE NODE re-registration request; machine id:" + machineId + "; new application name:" + ticket.getNewApplicationName() + "; new component name:"+ticket.getNewComponentName()+"; new node name:"+ticket.getNewNodeName());

                SystemAgentReregistrationRequest moveNodeResponse = new SystemAgentReregistrationRequest(logger);
                moveNodeResponse.setReregisterNodeTicket(ticket);
                moveNodeResponse.writeToResponse(response);
                return;
            }
            getContextualLogger().info("Machine Agent detected re-registration request; machine id:" + machineId);
            sendReregisterResponse(response);
        } else {
            // agent doesn't need to re-register
            SystemAgentReregistrationRequest reRegistrationResponse = new SystemAgentReregistrationRequest(logger);
            reRegistrationResponse.writeToResponse(response);
        }
    }

    @Override
    protected String getRequestProcessFailureMessage() {
        return "Failed handling system agent re-registration request. ";
    }
    
    /**
     * Every re-register answer goes through here: a new response carrying the contextual logging
     * attributes and the re-register flag.
     */
    @VisibleForTesting
    void sendReregisterResponse(HttpServletResponse response) throws IOException {
        ILogger logger = getLegacyLogger();
        SystemAgentReregistrationRequest reRegistrationResponse = new SystemAgentReregistrationRequest(logger);
        setContextualLoggingAttribute(reRegistrationResponse);
        reRegistrationResponse.setReregisterSystemAgent();
        reRegistrationResponse.writeToResponse(response);
    }

    /**
     * Reads from the metadata cache through the global injector, not the injector given to the
     * constructor; the caller treats a null result as needing re-registration.
     */
    @VisibleForTesting
    MachineInstanceProto.MachineInstance getMachineById(long machineId){
        MachineInstanceProto.MachineInstance machine = GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class).getMachineById(machineId);
        return machine;
    }
}
