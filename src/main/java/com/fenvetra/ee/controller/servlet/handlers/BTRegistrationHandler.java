/*
 * Handles the agent's business-transaction registration call: it reads the agent payload,
 * registers the discovered BTs for the machine and component node, registers and resolves
 * unresolved backend calls, and fills a single response object with the results. When federated
 * app correlation is on, it also registers federated metadata keys and passes pending
 * self-federated backend resolutions to the federation backend manager. Application diagnostic
 * data is registered before the success message is written, and EUM auto-enable flags on BTs are
 * set only after the response has been sent. getRequestPayloadClass chooses the payload format for
 * each request: one of two protocol buffer variants or a binary request.
 */
package com.fenvetra.ee.controller.servlet.handlers;

import com.appdynamics.apm.bt.api.BtRegistrationService;
import com.appdynamics.apm.bt.api.BtService;
import com.appdynamics.apm.federation.api.IFederationBackendManagerInternal;
import com.appdynamics.apm.federation.api.IFederationEntityMetadataManagerInternal;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.apm.service.backend.BackendService;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.api.constants.EumAutoEnablePossibleType;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.dto.NodeResolutionInfo;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.federation.RegisteredMetadata;
import com.fenvetra.ee.controller.api.dto.federation.UnregisteredMetadataKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.federation.exitcall.FederatedUnresolvedBackendKey;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BusinessTransaction;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.RegistrationObjects;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.util.ApplicationMachine;
import com.fenvetra.ee.controller.beans.Context;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.manage.IApplicationDiagnosticDataManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationComponentManagerInternal;
import com.fenvetra.ee.controller.beans.shared.MappedContextualLoggingType;
import com.fenvetra.ee.controller.servlet.protocolbuffer.request.BTRegistrationProtocolBufferRequest;
import com.fenvetra.ee.controller.servlet.protocolbuffer.request.BTRegistrationProtocolBufferRequestMapless;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.BTRegistrationBinaryRequest;
import com.fenvetra.ee.rest.controller.request.spi.controller.IBTControllerRegistrationRequest;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@MappedContextualLoggingType(ContextualLoggingType.BT_REGISTRATION)
public class BTRegistrationHandler extends AControllerAgentServletHandler<IBTControllerRegistrationRequest>
{
    /**
     * Collaborators are fixed at construction. The production constructor looks them up, and the
     * test constructor receives them as arguments.
     */
    private final BtRegistrationService btRegistrationService;
    private final BtService btService;
    private final IApplicationDiagnosticDataManagerInternal diagnosticDataMgr;
    private final IFederationBackendManagerInternal federatedBackendManager;
    private final IFederationEntityMetadataManagerInternal federatedMetadataManager;
    private final BackendService backendService;
    /**
     * These three fields are set only through the test constructor, and the production constructor
     * leaves them null. Request handling uses getLegacyLogger, getControllerFlagsInstance and a
     * local response object instead.
     */
    private ILogger logger;
    private ControllerFlags.DTO controllerFlags;
    private IBTControllerRegistrationRequest btResponse;

    /**
     * Constructs a handler to dynamically register BTs with the controller and
     * returns a response with the new BT ids and names
     */
    public BTRegistrationHandler (Context context)
    {
        super(context);
        // Every service except the diagnostic data manager comes from the Guice injector holder,
        // so the injector must be available before this handler is constructed.
        btRegistrationService = GuiceEJBInjectorHolder.getInjector().getInstance(BtRegistrationService.class);
        btService = GuiceEJBInjectorHolder.getInjector().getInstance(BtService.class);
        // The diagnostic data manager is a global bean taken from the context, not an injected
        // instance.
        diagnosticDataMgr = context.getGlobalBeanInstance(IApplicationDiagnosticDataManagerInternal.class);
        federatedBackendManager = GuiceEJBInjectorHolder.getInjector().getInstance(IFederationBackendManagerInternal.class);
        federatedMetadataManager = GuiceEJBInjectorHolder.getInjector().getInstance(IFederationEntityMetadataManagerInternal.class);
        backendService = GuiceEJBInjectorHolder.getInjector().getInstance(BackendService.class);
    }

    /**
     * Takes every collaborator directly, so tests can skip the injector and context lookups.
     */
    @VisibleForTesting
    BTRegistrationHandler(Context context, BtRegistrationService btRegistrationService, BtService btService,
                          IApplicationDiagnosticDataManagerInternal diagnosticDataMgr, IFederationBackendManagerInternal federatedBackendManager,
                          IFederationEntityMetadataManagerInternal federatedMetadataManager, BackendService backendService, ILogger logger,
                          ControllerFlags.DTO controllerFlags, IBTControllerRegistrationRequest btResponse)
    {
        super(context);
        this.btRegistrationService = btRegistrationService;
        this.btService = btService;
        this.diagnosticDataMgr = diagnosticDataMgr;
        this.federatedBackendManager = federatedBackendManager;
        this.federatedMetadataManager = federatedMetadataManager;
        this.backendService = backendService;
        this.logger = logger;
        this.controllerFlags = controllerFlags;
        this.btResponse = btResponse;
    }


    public String getURIIdentifier()
    {
        return "btregistration";
    }

    protected void _handleRequest(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException, RequestReadException, ServerException
    {
        // getPayloadRequest supplies the agent payload that has already been parsed.
        IBTControllerRegistrationRequest btRequest = getPayloadRequest();

        // When validation fails, a failure response has already been written, so nothing more may
        // be sent.
        if (this.sendFailureResponseIfValidationFails(btRequest, response, false, false))
        {
            return;
        }

        // The machine id arrives as a string. A non-numeric value makes Long.parseLong throw
        // NumberFormatException before any registration happens.
        long machineId = Long.parseLong(btRequest.getMachineId());
        long componentNodeId = btRequest.getComponentNodeId();
        // appMac supplies the application id used below for backend caching, federation and EUM
        // updates.
        ApplicationMachine appMac = getAppCompMgr().getApplicationMachine(componentNodeId, machineId);
        // Every result below goes into this one response object, which is written once when the
        // success message is sent.
        IBTControllerRegistrationRequest btResponse = getPayloadResponse();

        // Try to register the BTs in the request
        Collection<BusinessTransaction> transactionsToRegister = btRequest.getTransactions();

        // Registration runs even when the collection is null or empty. Its registered, invalid and
        // unregistered lists all go into the response.
        RegistrationObjects<BusinessTransaction> result = btRegistrationService.registerDiscoveredBts(transactionsToRegister, machineId, componentNodeId);

        // The attempted flag is set only when the agent actually sent transactions.
        if (transactionsToRegister != null && !transactionsToRegister.isEmpty())
        {
            btResponse.setBTRegistrationAttempted();
        }

        // Add results to the response
        btResponse.setTransactions(result.getRegisteredObjects());
        btResponse.setInvalidTransactions(result.getInvalidObjects());
        btResponse.setUnregisteredTransactions(result.getUnRegisteredObjects());

        // pass the unresolved backend ids and info to backend service to resolve against all backends
        handleBackendRegistrationAndResolution(componentNodeId, appMac, btRequest, btResponse, getLegacyLogger());

        // Federated steps run only when this controller flag is on. Otherwise the request's
        // federated metadata keys and pending self-federated resolutions are ignored.
        if (getControllerFlagsInstance().isFederatedAppCorrelationEnabled())
        {
            handleFederatedMetadataRegistrations(btRequest, btResponse);

            FederatedUnresolvedBackendKey[] pendingSelfFederatedBackendResolutions = btRequest.getFederatedUnresolvedBackendsToResolve();

            federatedBackendManager.receiveDownStreamSelfBackEndResolutions(pendingSelfFederatedBackendResolutions, appMac.getApplicationId());
        }

        // Diagnostic data is registered for the component node, and the returned map goes back to
        // the agent in the same response.
        btResponse.setRegisteredApplicationDiagnosticDataMap(this.diagnosticDataMgr.registerDiagnosticDataDupsOk(
                componentNodeId, btRequest.getUnregisteredApplicationDiagnosticData()));

        // The response is written here, so the EUM updates below run after the agent already has
        // its answer. An exception thrown by them cannot change what was sent.
        btResponse.sendSuccessMessage(response, result.getMessage(), false);

        long[] eumAutoEnablePossibleBtIds = btRequest.getEumAutoEnablePossibleBtIds();
        // Each EUM list is optional: a null array skips only that update, and the POSSIBLE and
        // NOT_POSSIBLE lists are applied independently.
        if (eumAutoEnablePossibleBtIds != null) {
            btService.setEumAutoEnablePossible(eumAutoEnablePossibleBtIds, EumAutoEnablePossibleType.POSSIBLE, appMac.getApplicationId());
        }

        long[] eumAutoEnableNotPossibleBtIds = btRequest.getEumAutoEnableNotPossibleBtIds();
        if (eumAutoEnableNotPossibleBtIds != null) {
            btService.setEumAutoEnablePossible(eumAutoEnableNotPossibleBtIds, EumAutoEnablePossibleType.NOT_POSSIBLE, appMac.getApplicationId());
        }
    }

    @Override
    protected String getLoggerName() {
        return "com.appdynamics.AGENT.BT_REGISTRATION";
    }

    /**
     * Adds a backend to backendsCache in place when its component, component node and destination
     * application ids are all zero or negative and its id is not already a key, and returns only
     * those additions. Example: with 5 not cached, ids 5 (all ids 0), 7 (component id 3) and 5
     * again yield {5}; 7 is skipped as resolved, and the second 5 is skipped because the first put
     * already added it. A null newBackends throws NullPointerException.
     */
    @VisibleForTesting
    Map<Long, NodeResolutionInfo> addBackendsToMapIfNecessary(Collection<UnresolvedBackendCallInfo> newBackends,
                                                                      Map<Long, NodeResolutionInfo> backendsCache) {
        Map<Long, NodeResolutionInfo> backendAddedToCache = new HashMap<Long, NodeResolutionInfo>();
        for (UnresolvedBackendCallInfo newBackend : newBackends) {
            if (newBackend.getApplicationComponentId() <= 0 &&
                    newBackend.getApplicationComponentNodeId() <= 0 &&
                    newBackend.getDestinationApplicationId() <= 0 &&
                    !backendsCache.containsKey(newBackend.getId())) {
                backendsCache.put(newBackend.getId(),
                        newBackend.getResolutionInfo());
                backendAddedToCache.put(newBackend.getId(), newBackend.getResolutionInfo());
            }
        }
        return backendAddedToCache;
    }

    @Override
    protected String getRequestProcessFailureMessage() {
        return "Failed handling bt registration request. ";
    }


    @Override
    protected boolean isBinaryRequest() {
        return true;
    }

    /**
     * The first matching check wins: the first protocol buffer format, then the mapless one, and
     * any other request is read as the binary format.
     */
    @SuppressWarnings("rawtypes")
    @Override
    protected Class getRequestPayloadClass(HttpServletRequest request)
    {
        if (isProtocolBufferRequest(request))
        {
            return BTRegistrationProtocolBufferRequest.class;
        }

        if (isProtocolBufferRequest2(request))
        {
            return BTRegistrationProtocolBufferRequestMapless.class;
        }

        return BTRegistrationBinaryRequest.class;
    }


    /**
     * Registers the request's unresolved backend calls, starts resolving them to the component
     * node, then fills the response with the application's unresolved-backend map and the
     * registration results. If registration returns null, the method returns before resolving, and
     * the response gets none of these fields.
     */
    @VisibleForTesting
    void handleBackendRegistrationAndResolution(long componentNodeId, ApplicationMachine appMac,
                                                IBTControllerRegistrationRequest btRequest, IBTControllerRegistrationRequest btResponse, ILogger logger) throws ServerException {

        getAppCompMgr();
        //register backends
        RegistrationObjects<UnresolvedBackendCallInfo> registrationResults =
                backendService.registerUnresolvedBackendCallsDupsOk(componentNodeId, btRequest.getUnresolvedBackendCallInfos(), logger);
        if (registrationResults == null)
            return;

        //resolve
        if (getControllerFlagsInstance().isAsyncBackendResolutionEnabled()) {
            backendService.addBackendsToResolutionQueue(btRequest.getBackendCallIdsToResolve(),
                    componentNodeId, logger);
        } else {
            backendService.resolveBackendsToNode(btRequest.getBackendCallIdsToResolve(),
                    componentNodeId, logger);
        }
        //send out all resolution info
        Map<Long, NodeResolutionInfo> backendsCache = backendService.getAllUnresolvedBackendCallInfoMap(appMac.getApplicationId());

        Map<Long, NodeResolutionInfo> backendsCopy;
        Map<Long, NodeResolutionInfo> newUnresolvedBackends;
        if (backendsCache == null) {

            backendsCopy =  new HashMap<Long, NodeResolutionInfo>();
            newUnresolvedBackends = addBackendsToMapIfNecessary(registrationResults.getRegisteredObjects(),
                    backendsCopy);
        } else {

            // When a map exists, new entries are added to it directly and then copied, so the
            // response holds its own HashMap that is not affected by later changes to the
            // service's map, and the reverse.
            newUnresolvedBackends = addBackendsToMapIfNecessary(registrationResults.getRegisteredObjects(),
                    backendsCache);

            backendsCopy = new HashMap<Long, NodeResolutionInfo >(backendsCache);
        }

        // The check avoids building the formatted string when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("BT Registration request from app %s node %s. Unresolved backends added to cache: %s",
                    appMac.getApplicationId(), appMac.getApplicationComponentNodeId(), newUnresolvedBackends));
        }

        btResponse.setResolvedBackendCallInfosMap(backendsCopy);

        btResponse.setRegisteredBackends(registrationResults.getRegisteredObjects());
        btResponse.setInvalidBackends(registrationResults.getInvalidObjects());
        btResponse.setUnregisteredBackends(registrationResults.getUnRegisteredObjects());
    }

    @VisibleForTesting
    void handleFederatedMetadataRegistrations(IBTControllerRegistrationRequest btRequest, IBTControllerRegistrationRequest btResponse)
            throws ServerException
    {
        Collection<UnregisteredMetadataKey> unregisteredMetadataKeys = btRequest.getUnregisteredFederatedMetadataKeys();

        // A null or empty key collection skips the manager call and leaves the response's
        // federated metadata unset.
        if (unregisteredMetadataKeys != null && !unregisteredMetadataKeys.isEmpty())
        {
            Collection<RegisteredMetadata> registeredFederatedMetadataItems =
                    federatedMetadataManager.registerFederatedMetadataItems(unregisteredMetadataKeys);

            // Send the registered metadata back to the agent
            btResponse.setRegisteredFederatedMetadataCollection(registeredFederatedMetadataItems);
        }
    }

    // overridable so tests can supply their own flags
    @VisibleForTesting
    ControllerFlags.DTO getControllerFlagsInstance()
    {
        return ControllerFlags.getInstance();
    }

    // overridable so tests can supply their own component manager
    @VisibleForTesting
    IApplicationComponentManagerInternal getAppCompMgr() {
        return appCompMgr;
    }
}
