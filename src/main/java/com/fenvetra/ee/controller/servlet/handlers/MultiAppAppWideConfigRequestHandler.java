/*
 * Answers one agent call that asks for application-wide configuration for several applications on
 * one machine. It reads the decoded payload and runs validation; a license failure still yields
 * configuration but tells the agent to stop reporting. It then records the deployer heartbeat and
 * looks up the machine's applications in the metadata cache. For each application name the agent
 * sent with its timestamps, it keeps only applications that exist in the current account and are
 * tied to the machine, and asks AgentAppWideConfigRequestUtil for that application's
 * configuration. The results, keyed by application name, go back in one success response.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.appdynamics.apm.bt.api.AgentTransactionMatchPointConfigService;
import com.appdynamics.apm.bt.api.AsyncTransactionConfigService;
import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.ApplicationProto;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.exceptions.LicenseException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.manage.IServiceEndpointConfigManagerInternal;
import com.fenvetra.ee.controller.beans.manage.deployer.DeployerEnvironmentManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IBackendMatchPointConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IDataGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.model.IInfoPointGathererConfigManagerInternal;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.controller.servlet.protocolbuffer.request.MultiAppAppWideConfigurationProtocolBufferRequest;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.AgentAppWideConfigurationRequestTimestamps;
import com.fenvetra.ee.rest.controller.request.AppWideConfiguration;
import com.fenvetra.ee.rest.controller.request.spi.controller.IMultiAppAppWideControllerConfigurationRequest;
import com.fenvetra.ee.util.version.AgentVersion;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@MappedContextualLoggingType(ContextualLoggingType.APP_WIDE_CONFIGURATION)
public class MultiAppAppWideConfigRequestHandler extends
		AControllerAgentServletHandler<MultiAppAppWideConfigurationProtocolBufferRequest> {

	/**
	 * These managers and services are handed to AgentAppWideConfigRequestUtil on every request.
	 * Some come from the context's global beans and others from the Guice injector.
	 */
	private final IApplicationManagerInternal applicationManager;
    private final AgentTransactionMatchPointConfigService agentTransactionMatchPointConfigService;
	private final IDataGathererConfigManagerInternal dataGathererConfigMgr;
	private final IInfoPointGathererConfigManagerInternal infoPointGathererConfigMgr;
	private final IBackendMatchPointConfigManagerInternal bmpcMgr;
	private final IServiceEndpointConfigManagerInternal serviceEndpointConfigMgr;
    private final AsyncTransactionConfigService asyncTransactionConfigService;
	private final DeployerEnvironmentManagerInternal deployerEnvMgr;
	private final IAccountManagerInternal accountMgr;

    /**
     * Gives the machine's application ids and turns application names into protos for the current
     * account.
     */
    private final IMetadataCache metadataCache;


	/**
	 * Every collaborator is resolved once here, so each request reuses the same instances.
	 */
	public MultiAppAppWideConfigRequestHandler(Context context) {
		super(context);
        this.applicationManager = context.getGlobalBeanInstance(IApplicationManagerInternal.class);
        this.agentTransactionMatchPointConfigService = GuiceEJBInjectorHolder.getInjector().getInstance(AgentTransactionMatchPointConfigService.class);
        this.dataGathererConfigMgr = context.getGlobalBeanInstance(IDataGathererConfigManagerInternal.class);
		this.infoPointGathererConfigMgr = context.getGlobalBeanInstance(IInfoPointGathererConfigManagerInternal.class);
		this.bmpcMgr = context.getGlobalBeanInstance(IBackendMatchPointConfigManagerInternal.class);
		this.serviceEndpointConfigMgr = context.getGlobalBeanInstance(IServiceEndpointConfigManagerInternal.class);
        this.asyncTransactionConfigService = GuiceEJBInjectorHolder.getInjector().getInstance(AsyncTransactionConfigService.class);
		this.deployerEnvMgr = GuiceEJBInjectorHolder.getInjector().getInstance(DeployerEnvironmentManagerInternal.class);
		this.accountMgr = context.getGlobalBeanInstance(IAccountManagerInternal.class);
        this.metadataCache = GuiceEJBInjectorHolder.getInjector().getInstance(IMetadataCache.class);
    }

	@Override
	public String getURIIdentifier() {
		return "multiAppAppWideConfiguration";
	}

	@Override
	protected void _handleRequest(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException, RequestReadException,
			ServerException {

		IMultiAppAppWideControllerConfigurationRequest configRequest = (IMultiAppAppWideControllerConfigurationRequest) getPayloadRequest();
		// The machine id as a long, used for the disabled-agent check, the cache lookup and log
		// messages.
		long machineId = Long.valueOf(configRequest.getMachineId());


        boolean disableAgentDueToLicenseFailure = false;
        try {
            // A true result means a failure response has already been written, so the handler
            // returns without building configuration.
            if (sendFailureResponseIfValidationFails(configRequest, response, false, false)) {
                if (getContextualLogger().isDebugEnabled()) {
                    getContextualLogger().debug("Sending failed response to agent for machine id:" + machineId);
                }

                return;

            }
        }
        catch (LicenseException e) {
            // still respond with configuration, but with the disable flag set
            disableAgentDueToLicenseFailure = true;
            if (getContextualLogger().isDebugEnabled()) {
                getContextualLogger().debug(String.format("Disabling agent with machine id %d due to license validation failure: %s", machineId, e.getMessage()), e);
            }

        }

		// The response payload comes from the base class. The flags and the config map are set on
		// it before one of its send methods writes it.
		IMultiAppAppWideControllerConfigurationRequest configResponse = (IMultiAppAppWideControllerConfigurationRequest) getPayloadResponse();

		// Registers the heart beat and reports whether a deployer config is assigned.
		configResponse.setHasAgentDeployerConfig(deployerEnvMgr.checkIfEnvironmentIsAssignedToConfigAndUpdateHeartbeat(
				configRequest.getDeployerEnvironmentName(),
				userAccMgr.getCurrentAccountId()));

		// The agent is told to stop reporting if the machine is disabled or if license validation
		// failed above. For example, an enabled machine with a license failure still gets true.
		boolean stopReporting = machineMgr.isAgentDisabled(machineId);
        if (disableAgentDueToLicenseFailure) {
            stopReporting = true;
        }
        configResponse.setStopAgentFromReporting(stopReporting);


        // These are the application ids the machine belongs to. They are used below to reject
        // names the agent sent for applications not tied to it.
        Collection<Long> appIds = metadataCache.getApplicationsForMachine(machineId);
		// With no applications, an error message is sent and no configuration is returned, even
		// though the deployer flag and stop flag were already set on the response.
		if (appIds.isEmpty()) {
			getContextualLogger().warn(
					"Received App Wide Config request for the machine: "
							+ machineId	+ " that is not assigned to an application, sending back null response!");
			configResponse.sendErrorMessage(response, "Machine id:" + machineId + " is not assigned to any applications.");
			return;
		}

		Map<String, AgentAppWideConfigurationRequestTimestamps> appNameVsTimestamps = configRequest.getAppNameVsTimestamps();
		Map<String, AppWideConfiguration> appNameVsConfig = new HashMap<String, AppWideConfiguration>();

        // One helper is built per request and shared by every application in the loop.
        AgentAppWideConfigRequestUtil configUtil = new AgentAppWideConfigRequestUtil(applicationManager,
                agentTransactionMatchPointConfigService, dataGathererConfigMgr, infoPointGathererConfigMgr,
                bmpcMgr, serviceEndpointConfigMgr, asyncTransactionConfigService);

        // Each entry is one application name the agent asked about, with its timestamps. Names
        // unknown in the current account, or not tied to this machine, are logged at debug and
        // skipped, so they are simply absent from the reply.
        for(Map.Entry<String, AgentAppWideConfigurationRequestTimestamps> e : appNameVsTimestamps.entrySet()) {

            ApplicationProto.Application app = metadataCache.getApplicationByNameAndAccountId(e.getKey(), userAccMgr.getCurrentAccountId());
            if (app == null) {
                getContextualLogger().debug("Received MultiApp App Wide Config request for machine " +machineId + " for app name "+e.getKey()+" but app does not exist.");
                continue;
			}
			if (!appIds.contains(app.getId())) {
			 getContextualLogger().debug(
					"Received MultiApp App Wide Config request for machine " +machineId +
							" for app name "+e.getKey()+", id "+app.getId()+", but that app is not associated with this machine.");
			 continue;
			}

			AgentAppWideConfigurationRequestTimestamps timestamps = e.getValue();

            // The agent type and version from the request are passed for every application, and a
            // new AgentVersion is built on each pass.
            AppWideConfiguration awc = configUtil.getAppWideConfiguration(app.getId(), timestamps,
                    configRequest.getAgentType(),  new AgentVersion(configRequest.getAgentVersion()));

            // The key is the cached application's name, not the key the agent sent.
            appNameVsConfig.put(app.getName(), awc);

        }

        configResponse.setAppNameVsAppWideConfig(appNameVsConfig);
		// The count covers only applications that got configuration. For example, three names sent
		// with one unknown gives "2 apps".
		configResponse
				.sendSuccessMessage(
						response,
						"Controller issued updated application wide agent configuration for "
								+ appNameVsConfig.size() + " apps.", true);


	}

	@Override
	protected String getRequestProcessFailureMessage() {
		// Failure text returned to the base class.
		return "Failed handling application wide config request. ";
	}

	 @Override
	protected boolean isBinaryRequest() {
        // Marks the payload as binary, matching the protocol buffer payload class below.
        return true;
	}

	@Override
	protected Class getRequestPayloadClass(HttpServletRequest request) {

		// Only protocol buffer requests are accepted. Any other request gets an
		// UnsupportedOperationException instead of a payload class.
		if (isProtocolBufferRequest(request)) {
           return  MultiAppAppWideConfigurationProtocolBufferRequest.class;
       } else {
           throw new UnsupportedOperationException("non protocol buffer implementation not supported");
       }

	}

   @Override
    protected boolean doLicenseCheckOnValidation() {
        // Asks the base class to include a license check in validation. _handleRequest catches the
        // LicenseException from validation and still answers.
        return true;
    }
}
