/*
 * Handles the "appWideConfiguration" agent request, and only for protocol buffer payloads. A
 * request first passes agent validation. Its machine id is then mapped to an application through
 * the metadata cache, and its timestamps are copied into a timestamps object for
 * AgentAppWideConfigRequestUtil. The fields of the result are copied into the response payload,
 * which is sent as a success. The constructor resolves all collaborators once, from the Context's
 * global beans and the global Guice injector.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.appdynamics.apm.bt.api.AgentTransactionMatchPointConfigService;
import com.appdynamics.apm.bt.api.AsyncTransactionConfigService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.manage.IServiceEndpointConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IBackendMatchPointConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IDataGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IInfoPointGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.controller.servlet.protocolbuffer.request.AppWideConfigurationProtocolBufferRequest;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.AgentAppWideConfigurationRequestTimestamps;
import com.fenvetra.ee.rest.controller.request.AppWideConfiguration;
import com.fenvetra.ee.rest.controller.request.spi.controller.IAppWideControllerConfigurationRequest;
import com.fenvetra.ee.util.version.AgentVersion;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@MappedContextualLoggingType(ContextualLoggingType.APP_WIDE_CONFIGURATION)
public class AppWideConfigRequestHandler
        extends AControllerAgentServletHandler<AppWideConfigurationProtocolBufferRequest>
{
    private final IApplicationManagerInternal applicationManager;
    private final AgentTransactionMatchPointConfigService agentTransactionMatchPointConfigService;
    private final IDataGathererConfigManagerInternal dataGathererConfigMgr;
    private final IInfoPointGathererConfigManagerInternal infoPointGathererConfigMgr;
    private final IBackendMatchPointConfigManagerInternal bmpcMgr;
    private final IServiceEndpointConfigManagerInternal sepMgr;
    private final AsyncTransactionConfigService asyncTransactionConfigService;
    private final IMetadataCache metadataCache;

    public AppWideConfigRequestHandler(Context context)
    {
        super(context);
        applicationManager = context.getGlobalBeanInstance(IApplicationManagerInternal.class);
        agentTransactionMatchPointConfigService = GuiceEJBInjectorHolder.getInjector().getInstance(AgentTransactionMatchPointConfigService.class);
        dataGathererConfigMgr = context.getGlobalBeanInstance(IDataGathererConfigManagerInternal.class);
        infoPointGathererConfigMgr = context.getGlobalBeanInstance(IInfoPointGathererConfigManagerInternal.class);
        bmpcMgr = context.getGlobalBeanInstance(IBackendMatchPointConfigManagerInternal.class);
        sepMgr = context.getGlobalBeanInstance(IServiceEndpointConfigManagerInternal.class);
        asyncTransactionConfigService = GuiceEJBInjectorHolder.getInjector().getInstance(AsyncTransactionConfigService.class);
        metadataCache = GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
    }

    @Override
    public String getURIIdentifier()
    {
        return "appWideConfiguration";
    }


    @Override
    protected void _handleRequest(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException, RequestReadException, ServerException
    {

        // The payload was parsed from the body by the base class, using the class chosen in
        // getRequestPayloadClass.
        IAppWideControllerConfigurationRequest configRequest = (IAppWideControllerConfigurationRequest)getPayloadRequest();
        // The machine id arrives as a string, so a non-numeric value throws NumberFormatException
        // here.
        long machineId = Long.valueOf(configRequest.getMachineId());

        // authorize agent.  Report error if its not a valid account, agent, etc.
        if (sendFailureResponseIfValidationFails(configRequest,
                response, false, false)) {

            // Checking the debug level first avoids building the message string when debug logging
            // is off.
            if ( getContextualLogger().isDebugEnabled() ) {
                getContextualLogger().debug("Sending failed response to agent for machine id:" + machineId);
            }

            return;
        }

        IAppWideControllerConfigurationRequest configResponse = (IAppWideControllerConfigurationRequest)getPayloadResponse();
        // The value 0 never reaches the configuration lookup, because the empty case below returns
        // first.
        long applicationId = 0;
        Collection<Long> appIds = metadataCache.getApplicationsForMachine(machineId);
        // If a machine belongs to several applications, only the first id the iterator yields is
        // used.
        if (!appIds.isEmpty())
            applicationId = appIds.iterator().next();
        else  {
            getContextualLogger().warn("Received App Wide Config request for the machine: " + machineId + "that is not assigned to an application, sending back null response!");
            // An error message is sent instead of configuration, and the method ends without
            // building anything.
            configResponse.sendErrorMessage(response, "Machine id:" + machineId + " is not assigned to an application");
            return;
        }



        // A new util is built for each request from the collaborators this handler holds.
        AgentAppWideConfigRequestUtil configUtil = new AgentAppWideConfigRequestUtil(applicationManager,agentTransactionMatchPointConfigService,
            dataGathererConfigMgr, infoPointGathererConfigMgr, bmpcMgr, sepMgr, asyncTransactionConfigService);

        // Only five timestamps are copied from the request, and the rest keep the values a new
        // timestamps object starts with.
        AgentAppWideConfigurationRequestTimestamps timestamps = new AgentAppWideConfigurationRequestTimestamps();
        timestamps.setApplicationConfigurationTimestamp(configRequest.getApplicationConfigTimestamp());
        timestamps.setInfoPointGathererConfigTimestamp(configRequest.getInfoPointGathererConfigTimestamp());
        timestamps.setTierVsCustomExitPointDefinitionTimestamp(configRequest.getCustomExitPointDefTimestampsByTier());
        timestamps.setTierVsTransactionConfigTimestamp(configRequest.getTransactionConfigurationTimeStampsByTier());
        timestamps.setDataGathererConfigTimestamp(configRequest.getDataGathererConfigTimestamp());

        // The agent version string is parsed into an AgentVersion, which decides the version-gated
        // sections. Of the result, the six fields set below are copied into the response.
        AppWideConfiguration awc = configUtil.getAppWideConfiguration(applicationId, timestamps, configRequest.getAgentType(), new AgentVersion(configRequest.getAgentVersion()));
        configResponse.setApplicationConfigTimestamp(awc.getApplicationConfigurationTimestamp());
        configResponse.setErrorConfiguration(awc.getErrorConfiguration());
        configResponse.setMatchPointConfigurationsByTier(awc.getTierVsTransactionConfigs());
        configResponse.setDataGathererConfigurations(awc.getDataGathererConfigurations());
        configResponse.setInfoPointGathererConfigurations(awc.getInfoPointGathererConfigurations());
        configResponse.setCustomExitPointDefinitionsByTier(awc.getTierVsCustomExitPointDefinitions());

        configResponse.sendSuccessMessage(response, "Controller issued updated application wide agent configuration", true);

    }

    @Override
    protected String getRequestProcessFailureMessage() {
        return "Failed handling application wide config request. ";
    }

    @Override
    protected boolean isBinaryRequest() {
        // Returning true marks this handler as binary, so
        // setCurrentNonBinaryRequestThreadRequestInfo throws for it.
        return true;
    }

    @Override
    protected Class getRequestPayloadClass(HttpServletRequest request) {
        // Any request that is not protocol buffer is rejected with UnsupportedOperationException.
        if (isProtocolBufferRequest(request)) {
            return AppWideConfigurationProtocolBufferRequest.class;
        } else {
            throw new UnsupportedOperationException("non protocol buffer implementation not supported");
        }
    }
}
