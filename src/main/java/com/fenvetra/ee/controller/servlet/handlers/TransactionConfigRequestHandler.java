/*
 * Serves agent configuration requests by converting the decoded agent payload into a
 * registration-and-configuration request and handing it to a shared service. The service's answer
 * is then copied back into this handler's payload response object. _handleRequest reads the
 * payload, and the private handleRequest chain then runs convert, call, convert in that order. The
 * object it returns is the handler's own payload response instance, so the result is ignored and
 * the response is filled in place. The service comes from the Guice injector, or for tests
 * straight from a constructor argument.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.appdynamics.apm.configuration.converter.AgentRegistrationAndConfigurationRequestBuilder;
import com.appdynamics.apm.configuration.converter.AgentRegistrationAndConfigurationResponseApplier;
import com.appdynamics.apm.controller.api.logging.LoggerFactory;
import com.appdynamics.arc.RegistrationAndConfigurationService;
import com.appdynamics.controller.arc.rest.AgentRegistrationAndConfigurationRequest;
import com.appdynamics.controller.arc.rest.AgentRegistrationAndConfigurationResponse;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.google.common.annotations.VisibleForTesting;
import com.google.inject.Injector;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.logging.ContextualLogger;
import com.fenvetra.ee.controller.api.services.manage.IAgentManager;
import com.fenvetra.ee.controller.api.services.manage.IControllerStatus;
import com.fenvetra.ee.controller.api.services.manage.ITransientEventManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationComponentManager;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.IUserAccountManager;
import com.fenvetra.ee.controller.beans.events.IEventProcessorBus;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.controller.servlet.protocolbuffer.request.AppAgentConfigurationProtocolBufferRequest;
import com.fenvetra.ee.controller.servlet.protocolbuffer.request.AppAgentConfigurationProtocolBufferRequestMapless;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.AControllerRequest;
import com.fenvetra.ee.rest.controller.request.AppAgentConfigurationBinaryRequest;
import com.fenvetra.ee.rest.controller.request.spi.controller.IAppAgentControllerConfigurationRequest;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@MappedContextualLoggingType(ContextualLoggingType.APPLICATION_CONFIGURATION)
public class TransactionConfigRequestHandler extends ABaseServletHandler<IAppAgentControllerConfigurationRequest> {

    /**
     * Set by either constructor and never replaced; all the conversion work for a request funnels
     * through its handleRequest.
     */
    private final RegistrationAndConfigurationService registrationAndConfigurationService;

    /**
     * Package-private so tests can pass every collaborator directly, bypassing both the context
     * and the global Guice injector.
     */
    @VisibleForTesting
    TransactionConfigRequestHandler(final IAgentManager agentMgrEx, final IUserAccountManager userAccMgr, final IApplicationComponentManager appCompMgrExternal,
            final IControllerStatus controllerStatus, final IEventProcessorBus eventProcessorBus,
            final ITransientEventManager transientEventMgr, final RegistrationAndConfigurationService registrationAndConfigurationService,
            final RequestContextFactory requestContextFactory, final LoggerFactory loggerFactory) {
        super(agentMgrEx, userAccMgr, appCompMgrExternal, controllerStatus, eventProcessorBus, transientEventMgr, requestContextFactory, loggerFactory);
        this.registrationAndConfigurationService = registrationAndConfigurationService;
    }

    public TransactionConfigRequestHandler(final Context context) {
        super(context);

        // The holder must already carry an injector by the time this constructor runs, since the
        // service is looked up immediately.
        final Injector injector = GuiceEJBInjectorHolder.getInjector();
        this.registrationAndConfigurationService = injector.getInstance(RegistrationAndConfigurationService.class);
    }

    @Override
    public String getURIIdentifier() {
        return "applicationConfiguration";
    }

    @Override
    protected String getLoggerName() {
        return "com.appdynamics.AGENT.AGENT_CONFIGURATION";
    }

    @Override
    protected void _handleRequest(final String uri, final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse)
            throws IOException, ServerException, RequestReadException {

        // The logger is passed unchanged all the way down to the service call.
        final ContextualLogger contextualLogger = getContextualLogger();
        IAppAgentControllerConfigurationRequest agentRequest = getPayloadRequest();

        // The returned object is dropped here because convertToAgentResponse has already written
        // into the handler's own payload response.
        handleRequest(uri, agentRequest, contextualLogger);
    }

    /**
     * Two private overloads share this name: this one takes the agent payload and the URI, and the
     * other takes the already-converted request. Any ServerException from the service propagates
     * to the caller unchanged.
     */
    private IAppAgentControllerConfigurationRequest handleRequest(final String uri, final IAppAgentControllerConfigurationRequest agentRequest,
            final ContextualLogger contextualLogger) throws ServerException {

        final AgentRegistrationAndConfigurationRequest registrationAndConfigurationRequest = convertFromAgentRequest(uri, agentRequest);
        final AgentRegistrationAndConfigurationResponse registrationAndConfigurationResponse =
                handleRequest(registrationAndConfigurationRequest, contextualLogger);
        return convertToAgentResponse(registrationAndConfigurationResponse);
    }

    private AgentRegistrationAndConfigurationResponse handleRequest(final AgentRegistrationAndConfigurationRequest request,
            final ContextualLogger contextualLogger) throws ServerException {

        return registrationAndConfigurationService.handleRequest(request, contextualLogger);
    }

    private AgentRegistrationAndConfigurationRequest convertFromAgentRequest(final String uri, final IAppAgentControllerConfigurationRequest agentRequest) {

        // The URI travels with the agent payload, so the service sees which path the agent called.
        return AgentRegistrationAndConfigurationRequestBuilder.builder().setAgentRequest(agentRequest).setRequestUri(uri).build();
    }

    private IAppAgentControllerConfigurationRequest convertToAgentResponse(
            final AgentRegistrationAndConfigurationResponse registrationAndConfigurationResponse) {

        // Reuses the payload response instance owned by the handler rather than a new object; the
        // applier copies the service response into it, and that same instance is returned.
        final IAppAgentControllerConfigurationRequest agentResponse = getPayloadResponse();
        AgentRegistrationAndConfigurationResponseApplier.apply(registrationAndConfigurationResponse, agentResponse);
        return agentResponse;
    }

    @Override
    protected boolean doLicenseCheckOnValidation() {
        return true;
    }

    @Override
    public void validateAgentRequest(final AControllerRequest controllerRequest) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected String getRequestProcessFailureMessage() {
        return "Failed handling transaction config request. ";
    }

    @Override
    protected boolean isBinaryRequest() {
        return true;
    }

    @Override
    protected Class getRequestPayloadClass(HttpServletRequest request) {
        // Selection order matches the top summary stats handler: the first protocol buffer form,
        // then the mapless form, then the binary fallback.
        if (isProtocolBufferRequest(request)) {
            return AppAgentConfigurationProtocolBufferRequest.class;
        } else if (isProtocolBufferRequest2(request)) {
            return AppAgentConfigurationProtocolBufferRequestMapless.class;
        }
        return AppAgentConfigurationBinaryRequest.class;
    }
}
