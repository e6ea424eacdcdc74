/*
 * Serves as the abstract base for servlet handlers that answer agent requests. The constructor
 * fills the shared manager fields from the Context's global beans. It takes two Guice-bound
 * helpers from the given injector, or from the global injector holder when none is given.
 * Subclasses use it to validate the calling agent against the current account, to reject uploads
 * whose timestamp is too far ahead of the controller clock, and, in tests, to install a per-thread
 * request context before handling a request.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.modules.apm.registration.agent.service.AgentVersionCompatibilityChecker;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.topology.api.IMachineInstanceManagerInternal;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Injector;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.autoregistration.AgentAutoRegistrationUtilBuilder;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.agent.event.ITransientEventManagerInternal;
import com.fenvetra.ee.controller.beans.manage.IAgentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.rest.controller.request.AControllerRequest;
import com.fenvetra.ee.rest.controller.request.spi.IAgentRequest;
import com.fenvetra.ee.rest.controller.request.spi.controller.IControllerRequest;

import java.io.IOException;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;

public abstract class AControllerAgentServletHandler<T extends IControllerRequest> extends ABaseServletHandler<T>
{
    protected final Context context;
    protected final IApplicationManagerInternal appMgr;
    protected final IMachineInstanceManagerInternal machineMgr;
    protected final ITransientEventManagerInternal transientEventMgr;
    protected final AgentVersionCompatibilityChecker agentVersionCompatibilityChecker;
    protected final AgentAutoRegistrationUtilBuilder agentAutoRegistrationUtilBuilder;
    protected final IApplicationComponentManagerInternal appCompMgr;
    protected final IAgentManagerInternal agentMgr;

    public AControllerAgentServletHandler(Context context)
    {
        // A null injector makes the constructor below resolve its Guice helpers through
        // GuiceEJBInjectorHolder.
        this(context, null);
    }

    public AControllerAgentServletHandler(Context context, Injector injector)
    {
        super(context, injector);
        this.context = context;
        appMgr = context.getGlobalBeanInstance(IApplicationManagerInternal.class);
        appCompMgr = context.getGlobalBeanInstance(IApplicationComponentManagerInternal.class);
        machineMgr = context.getGlobalBeanInstance(IMachineInstanceManagerInternal.class);
        agentMgr = context.getGlobalBeanInstance(IAgentManagerInternal.class);
        transientEventMgr = context.getGlobalBeanInstance(ITransientEventManagerInternal.class);
        // The injector argument lets callers such as tests supply their own bindings, and a null
        // one falls back to the process-wide injector.
        agentVersionCompatibilityChecker =  (injector != null) ? injector
            .getInstance(AgentVersionCompatibilityChecker.class) :
            GuiceEJBInjectorHolder.getInjector().getInstance(AgentVersionCompatibilityChecker.class);
        agentAutoRegistrationUtilBuilder = (injector != null) ? injector
            .getInstance(AgentAutoRegistrationUtilBuilder.class) :
            GuiceEJBInjectorHolder.getInjector().getInstance(AgentAutoRegistrationUtilBuilder.class);
    }

    /**
     * Check if the agent request being serviced passes validation
     */
    protected boolean sendFailureResponseIfValidationFails(IAgentRequest request, HttpServletResponse response,
                                                         boolean useJavaSerialization, boolean validateAccountKeyOnly)
            throws IOException, ServerException {
        // The cast requires the runtime object to be an AControllerRequest, or a
        // ClassCastException is thrown. Callers treat a true result as a failure response already
        // written and stop handling, as AppWideConfigRequestHandler does.
        return sendFailureResponseIfValidationFails((AControllerRequest)request, response,
                useJavaSerialization, validateAccountKeyOnly);
    }


    /**
     * Validate agent registration parms within the request
     *
     */
    @Override
    protected void validateAgentRequest(AControllerRequest request) throws ServerException
    {
        // No current account is allowed, and then a null proto goes to the agent manager.
        AccountEntity currentAccount = userAccMgr.getCurrentAccount();
        AccountProto.Account proto = currentAccount != null ? currentAccount.toProto() : null;
        agentMgr.validateAgentRequest(request, doLicenseCheckOnValidation(), proto);
    }


    /**
     * Check if the agent upload time is absurd--far into the future.  Write an
     * error response with an InternalServerException.
     *
     * Delegates to the variant taking the machine id as a string.
     */
    protected boolean checkTimeSkewFailure(long agentTime, long nodeId, long machineId, HttpServletResponse response) throws IOException {
        // The numeric machine id is turned into its decimal string only so it can appear in the
        // error message.
        return checkTimeSkewFailure(agentTime, nodeId, Long.toString(machineId), response);
    }

    /**
     * Check if the agent upload time is absurd--far into the future.  Write an
     * error response with an InternalServerException.
     *
     * The agentTime is compared against the controller's current time in milliseconds.
     *
     * @return true if the agent time is past a limit of 60 seconds into the future. False otherwise.
     * @throws IOException
     */
    protected boolean checkTimeSkewFailure(long agentTime, long nodeId, String machineId, HttpServletResponse response) throws IOException {

        boolean result = false;

        long curTime = System.currentTimeMillis();

        // The limit is the controller clock plus 60000 ms. With curTime 1,000,000 an agentTime of
        // 1,060,000 passes and 1,060,001 is blocked. Agent times in the past never fail this
        // check.
        if (agentTime > (curTime + 60000)) {

            String errMsg;

            // A node id of 0 is treated as no node, so the message leaves out the node id.
            if (nodeId != 0) {
                errMsg = "CONTROLLER SAFETY: " + this.getClass().getName()
                        + ": Agent upload blocked, as its reporting a time well into the future." +
                        "  Node ID: " + nodeId + "   Machine ID: " + machineId + "  Controller Time: "
                        + new java.util.Date(curTime) + "  agent upload time: " + new Date(agentTime);
            } else {
                errMsg = "CONTROLLER SAFETY: " + this.getClass().getName()
                        + ": Agent upload blocked, as its reporting a time well into the future." +
                        "     Machine ID: " + machineId + "  Controller Time: "
                        + new java.util.Date(curTime) + "  agent upload time: " + new Date(agentTime);
            }

            // With a null response the message is built but nothing is written, and the caller
            // must report the failure itself.
            if ( response != null ) {
                writeErrorResponse(response, new InternalServerException(errMsg));
            }

            /*
             * Always return true here regardless of whether a response was written.
             */

            result = true;
        }

        return result;

    }


    @VisibleForTesting
    public void setCurrentNonBinaryRequestThreadRequestInfo() {
        // Binary handlers such as AppWideConfigRequestHandler, whose isBinaryRequest returns true,
        // make this method throw.
        if (isBinaryRequest()) {
            throw new IllegalStateException("Operation only supported for NON-binary request handlers");
        }
        // It stores a request context holding a fresh repetitive contextual logger in the
        // thread-local, so later logging calls on this thread find one.
        ContextualLogger contextualLogger = loggerFactory.createRepetitiveContextualLogger(repetitiveLogger);
        //noinspection unchecked
        currentThreadRequestInfo.set(new RequestContext(contextualLogger));
    }


    @Override
    protected String getLoggerName() {
        // All subclasses log under this fixed name unless they override it.
        return "com.appdynamics.AGENT";
    }


    @VisibleForTesting
    public void setTestMode() {
        // Unlike the method above, this one makes no binary-request check, so it works for any
        // handler.
        ContextualLogger contextualLogger = loggerFactory.createRepetitiveContextualLogger(repetitiveLogger);
        //noinspection unchecked
        currentThreadRequestInfo.set(new RequestContext(contextualLogger));
    }

}
