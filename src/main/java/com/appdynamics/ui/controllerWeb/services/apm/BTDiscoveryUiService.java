/*
 * Exposes business-transaction discovery operations under the "btdiscovery" path, mostly as thin
 * JSON wrappers around the transaction discovery manager, which is obtained from the UI service
 * locator on every call. A session is started for an application id and is addressed by its
 * sessionGuid afterwards. Long-running work is started by POST or GET calls that return a string,
 * and separate GET endpoints take that string back as operationId: snapshot capture, class and
 * method browsing, and method interception. Three methods reshape data instead of only delegating:
 * config application expands an application into Java app server components, uninstrumented code
 * is filtered, and interception samples are split into object, return value and parameters.
 */
package com.appdynamics.ui.controllerWeb.services.apm;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.ui.api.apm.util.ApplicationComponentUtil;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.dto.transientoperations.BTDiscoverySnapShotConfig;
import com.appdynamics.ui.controllerWeb.dto.transientoperations.MethodInterceptionResult;
import com.appdynamics.ui.controllerWeb.dto.transientoperations.UninstrumentedStackTrace;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AccountSummary;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transientoperations.BTDiscoveryApplyConfigResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.ClassBrowseOperationResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.ClassMethodBrowserConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.ExplorationInterceptorResponse;
import com.fenvetra.ee.controller.api.dto.transientoperations.MethodBrowseOperationResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTDiscoveryResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTSnapshotResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.TreeNameValuePair;
import com.fenvetra.ee.controller.api.dto.transientoperations.UninstrumentedClassEntity;
import com.fenvetra.ee.controller.api.dto.transientoperations.UninstrumentedTrafficDiscoveryCounter;
import com.fenvetra.ee.controller.api.dto.transientoperations.discovery.TransientDiscoverySession;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.apache.commons.lang.ArrayUtils;

@Path("btdiscovery")
@UiCodeGen
@TSCodeGen(exclude=true)
public class BTDiscoveryUiService extends AUiService {

    private static final Logger logger = Logger.getLogger(BTDiscoveryUiService.class.getName());
    /**
     * Message for the UiServiceException thrown by getCurrentMdsAccountId when the account lookup
     * comes back incomplete.
     */
    private static final String MDS_ACCOUNT_NOT_FOUND_MSG = "MDS Account not found. Please check if MDS has been enabled on your controller.";

    @GET
    @Produces("application/json")
    @Path("sessions/{applicationId}")
    public TransientDiscoverySession getActiveTransactionDiscoverySessionForCurrentUser(@PathParam("applicationId") long applicationId)
            throws ServerException
    {
        // The manager resolves the session for the current user itself; only the application id is
        // passed.
        return getUIServiceLocator().getTransactionDiscoveryManager().getActiveTransactionDiscoverySessionForCurrentUser(applicationId);
    }

    @POST
    @Produces("application/json")
    @Consumes("application/json")
    @Path("sessions/{applicationId}")
    public TransientDiscoverySession startDiscoverySession(long[] applicationComponentNodeIds, @PathParam("applicationId") long applicationId) throws ServerException {
        // The JSON body supplies the node ids and the path supplies the application id; the
        // manager takes them in the reverse order.
        return getUIServiceLocator().getTransactionDiscoveryManager().startDiscoverySession(applicationId, applicationComponentNodeIds);
    }

    @DELETE
    @Path("sessions/{sessionGuid}/close")
    public void closeDiscoverySession(@PathParam("sessionGuid") String sessionGuid) throws ServerException {

        getUIServiceLocator().getTransactionDiscoveryManager().closeDiscoverySession(sessionGuid);
    }

    /**
     * Private delegate that returns every active session of an application, not just the current
     * user's.
     */
    private TransientDiscoverySession[] getAllActiveDiscoverySessionsForApplication(long applicationId)
            throws ServerException
    {
        return getUIServiceLocator().getTransactionDiscoveryManager().getAllActiveDiscoverySessionsForApplication(applicationId);
    }

    /**
     * Applies the discovery session configuration to the given components. If the first definition is an
     * application, all of its Java app server components are used.
     * @return result statuses
     */
    @POST
    @Path("sessions/{sessionGuid}/config")
    public BTDiscoveryApplyConfigResult applyDiscoverySessionConfig(EntityDefinition[] defs,
                                                                    @PathParam("sessionGuid") String sessionGuid)
            throws ServerException {
        // Write index used when copying componentIdsList into the primitive array below.
        int i = 0;
        long[] componentIds = null;
        List<Long> componentIdsList = new ArrayList<Long>();
        // Only the first definition is checked. If it is an APPLICATION, every later definition is
        // ignored, so [APPLICATION 5, component 7] applies the config to app 5's Java app server
        // components only. An empty defs array falls through to the else branch and yields an
        // empty id array.
        if (defs.length > 0 && defs[0].getEntityType() == EntityType.APPLICATION) {
            long applicationId = defs[0].getEntityId();
            ApplicationComponent[] applicationComponents = getUIServiceLocator().getApplicationComponentManager().getAllApplicationComponents(applicationId);
            // A null or empty component list leaves componentIdsList empty, so applyConfig still
            // runs, with no ids.
            if (applicationComponents != null && applicationComponents.length > 0) {
                for (ApplicationComponent applicationComponent : applicationComponents) {
                    // Components of other types are dropped, so an application with no Java app
                    // server components also yields an empty id array.
                    if (ApplicationComponentUtil.isJavaAppServerType(applicationComponent)) {
                        componentIdsList.add(applicationComponent.getId());
                    }
                }
            }
        } else {
            // In this branch every definition's entity id is taken as a component id, whatever its
            // entity type.
            for (EntityDefinition def : defs) {
                componentIdsList.add(def.getEntityId());
            }
        }
        // Unboxes the collected Long ids into the long[] that applyConfig expects, keeping list
        // order.
        componentIds = new long[componentIdsList.size()];
        for (Long id : componentIdsList) {
            componentIds[i++] = (long) id;
        }
        // The config is always applied with AgentType.APP_AGENT.
        return getUIServiceLocator().getTransactionDiscoveryManager().applyConfig(sessionGuid, componentIds, AgentType.APP_AGENT);
    }

    @GET
    @Produces("application/json")
    @Consumes("application/json")
    @Path("sessions/{applicationId}/nodes/{nodeId}")
    public TransientDiscoverySession[] getAllActiveDiscoverySessionsForNode(@PathParam("applicationId") long applicationId, @PathParam("nodeId") long applicationComponentNodeId)
            throws ServerException
    {
        // Wraps the single path node id in a one-element array for the manager's multi-node
        // lookup.
        return getUIServiceLocator().getTransactionDiscoveryManager().getAllActiveDiscoverySessionsForNodes(applicationId, new long[]{applicationComponentNodeId});
    }

    @GET
    @Produces("application/json")
    @Path("sessions/{sessionGuid}/bts")
    public TransientBTDiscoveryResult getTransientBTSummaryData(@PathParam("sessionGuid") String sessionGuid) throws ServerException {
        return getUIServiceLocator().getTransactionDiscoveryManager().getTransientBTSummaryData(sessionGuid);
    }

    @POST
    @Path("sessions/{sessionGuid}/bts/reset")
    public void resetTransientBTSummaryData(@PathParam("sessionGuid") String sessionGuid) throws ServerException {
        getUIServiceLocator().getTransactionDiscoveryManager().resetTransientBTSummaryData(sessionGuid);
    }

    @POST
    @Consumes("application/json")
    @Produces("application/json")
    @Path("sessions/{sessionGuid}/startSnapshotCapture")
    public String startTransientBTSnapshotDataCapture(BTDiscoverySnapShotConfig config,
                                                    @PathParam("sessionGuid") String sessionGuid)
            throws ServerException
    {
        // Unpacks the request body into BT name, entry point type and per-minute capture limit,
        // and returns the manager's string unchanged.
        return getUIServiceLocator().getTransactionDiscoveryManager().startTransientBTSnapshotDataCapture(sessionGuid, config.getBtName(),
                config.getEntryPointType(), config.getMaxCapturePerMin());
    }

    @GET
    @Produces("application/json")
    @Path("sessions/{sessionGuid}/{operationId}/snapshots")
    public TransientBTSnapshotResult getTransientBTSnapshotData(
                                                      @PathParam("sessionGuid") String sessionGuid,
                                                      @PathParam("operationId") String operationId,
                                                      @QueryParam("from") int from,
                                                      @QueryParam("count") int count)
            throws ServerException
    {
        // from and count are passed straight through. If either is left out of the query, JAX-RS
        // binds the int as 0.
        return getUIServiceLocator().getTransactionDiscoveryManager().getTransientBTSnapshotData(sessionGuid, operationId, from, count);
    }

    @GET
    @Path("{sessionGuid}/{operationId}/stopUrlSnapshotCapture")
    public void stopUrlSnapshotCaptureOperation(@PathParam("sessionGuid") String sessionId,
                                                @PathParam("operationId") String operationId)
            throws ServerException
    {
        // This path has no "sessions/" prefix, unlike the other session operations.
        getUIServiceLocator().getTransactionDiscoveryManager().stopURLCapture(sessionId, operationId);
    }

    @POST
    @Produces("application/json")
    @Path("sessions/{sessionGuid}/classes")
    public String startClassBrowseOperation(ClassMethodBrowserConfig config,
                                         @PathParam("sessionGuid") String sessionGuid)
            throws ServerException
    {
        return getUIServiceLocator().getTransactionDiscoveryManager().startClassBrowseOperation(sessionGuid, config);
    }

    @GET
    @Produces("application/json")
    @Path("sessions/{sessionGuid}/classes/{operationId}")
    public ClassBrowseOperationResult getClassesInfo(@PathParam("sessionGuid") String sessionGuid,
                                                     @PathParam("operationId") String operationId)
            throws ServerException
    {
        // Only operationId reaches the manager; the sessionGuid path segment is not used.
        return getUIServiceLocator().getTransactionDiscoveryManager().getClassesInfo(operationId);
    }

    @POST
    @Produces("application/json")
    @Path("sessions/{sessionGuid}/methods")
    public String startMethodBrowseOperation(ClassMethodBrowserConfig config,
                                         @PathParam("sessionGuid") String sessionGuid)
            throws ServerException
    {
        return getUIServiceLocator().getTransactionDiscoveryManager().startMethodBrowseOperation(sessionGuid, config);
    }

    @GET
    @Produces("application/json")
    @Path("sessions/{sessionGuid}/methods/{operationId}")
    public MethodBrowseOperationResult getMethodsInfo(@PathParam("sessionGuid") String sessionGuid,
                                                      @PathParam("operationId") String operationId)
            throws ServerException
    {
        // As with classes, only operationId is passed; sessionGuid is not used.
        return getUIServiceLocator().getTransactionDiscoveryManager().getMethodsInfo(operationId);
    }

    @POST
    @Produces("application/json")
    @Consumes("application/json")
    @Path("sessions/{sessionGuid}/deleteRules")
    public TransientDiscoverySession deleteRulesInSession(String[] ruleIds, @PathParam("sessionGuid") String sessionGuid) throws ServerException {
        // The manager takes the rule ids first and the session GUID second.
        return getUIServiceLocator().getTransactionDiscoveryManager().deleteRulesInSession(ruleIds, sessionGuid);
    }

    @POST
    @Consumes("application/json")
    @Path("sessions/{sessionGuid}/applyRules")
    public void applyRulesInSession(@PathParam("sessionGuid") String sessionGuid, String[] ruleIds) throws ServerException {
        // Rules are applied one manager call at a time, in array order. If a call throws, the
        // rules before it stay applied and the rest are skipped; an empty array does nothing.
        for (String ruleId : ruleIds) {
            getUIServiceLocator().getTransactionDiscoveryManager().applyRuleInSession(ruleId, sessionGuid);
        }
    }

    /**
     * Returns ObjRef account Id
     */
    private String getCurrentMdsAccountId() throws ServerException {
        // Maps the current legacy account to its MDS account through the legacy numeric id.
        AccountSummary legacyAccount = getUIServiceLocator().getAccountManager().getCurrentAccountSummary();
        Model.Account account = getUIServiceLocator().getMdsAccountService().getByLegacyId(legacyAccount.getId());
        // A missing account, or one without an object reference, ends in UiServiceException
        // carrying MDS_ACCOUNT_NOT_FOUND_MSG.
        if (account == null || account.getObjectReference() == null) {
            throw new UiServiceException(MDS_ACCOUNT_NOT_FOUND_MSG, true);
        }
        return account.getObjectReference().getId();
    }

    /**
     * This API allows to start a Live Mode inside a BT Discovery Session.
     * @param applicationComponentNodeIds nodes to be involved in the session
     * @param applicationId application ID where the nodes are connected to
     * @param btDiscoverySessionGuid BT Discovery Session unique identifier
     * @return a Live Mode session created within BT Discovery
     */
    @POST
    @Produces("application/json")
    @Consumes("application/json")
    @Path("startLiveModeSession/{applicationId}/{btDiscoverySessionGuid}")
    public TransientDiscoverySession startLiveModeSessionWithinBtDiscoverySession(long[] applicationComponentNodeIds,
                                                                                  @PathParam("applicationId") long applicationId,
                                                                                  @PathParam("btDiscoverySessionGuid") String btDiscoverySessionGuid) throws ServerException {

        // The true flag and the enclosing BT discovery GUID are passed along with the application
        // and node ids.
        return getUIServiceLocator().getTransactionDiscoveryManager().startLiveModeSession(applicationId, applicationComponentNodeIds,
                btDiscoverySessionGuid, true);
    }

    /**
     * Cleans up server side data related to a session.
     */
    @POST
    @Path("sessions/{sessionGuid}/clearUcdData")
    public void clearUcdData(@PathParam("sessionGuid") String sessionGuid) throws ServerException {
        // Delegates to clearUCDData on the discovery manager for this session GUID.
        getUIServiceLocator().getTransactionDiscoveryManager().clearUCDData(sessionGuid);
    }

    @GET
    @Produces("application/json")
    @Path("sessions/{sessionGuid}/getUninstrumentedCode")
    public List<UninstrumentedStackTrace> getUninstrumentedCode(@PathParam("sessionGuid") String sessionGuid) throws ServerException{
        List<UninstrumentedStackTrace> uninstrumentedStackTraceList = new ArrayList();
        UninstrumentedTrafficDiscoveryCounter[] result = getUIServiceLocator().getTransactionDiscoveryManager()
                .getUninstrumentedTrafficData(sessionGuid);
        // A null or empty manager result returns the empty list rather than null.
        if(ArrayUtils.isNotEmpty(result)){
            for(UninstrumentedTrafficDiscoveryCounter eachResult: result){
                // Only entries whose call graph root class name equals "Other Traffic", ignoring
                // case, are dropped. Null entries and entries without a call graph or root are
                // kept and handed to the factory as they are.
                if(eachResult == null || eachResult.getCallGraph() == null ||
                        eachResult.getCallGraph().getRoot() == null ||
                        !eachResult.getCallGraph().getRoot().getClassName().equalsIgnoreCase("Other Traffic")){
                    UninstrumentedStackTrace uninstrumentedStackTrace = UninstrumentedStackTrace.createUninstrumentedStackTrace(eachResult);
                    uninstrumentedStackTraceList.add(uninstrumentedStackTrace);
                }
            }
        }
        return uninstrumentedStackTraceList;
    }

    @GET
    @Produces("application/json")
    @Path("sessions/{sessionGuid}/startMethodInterception")
    public String startMethodInterception(@PathParam("sessionGuid") String sessionGuid, @QueryParam("className") String className,
                                          @QueryParam("methodName") String methodName) throws ServerException {
        // The class and method to intercept come from query parameters; the manager's string
        // result is returned as is.
        return getUIServiceLocator().getTransactionDiscoveryManager().startMethodInterception(sessionGuid,className,methodName);
    }

   @GET
   @Produces("application/json")
   @Path("sessions/{sessionGuid}/{operationId}/getMethodInterceptionResult")
    public List<MethodInterceptionResult> getMethodInterceptionResult(@PathParam("sessionGuid") String sessionGuid,
                                                                      @PathParam("operationId") String operationId) throws ServerException{
       List<MethodInterceptionResult> results = new ArrayList();
       UninstrumentedClassEntity entity = getUIServiceLocator().getTransactionDiscoveryManager().getMethodInterceptionResult(sessionGuid,operationId);
       // A null entity yields an empty list.
       if(entity != null){
           ExplorationInterceptorResponse [] interceptorSamples =  entity.getInterceptorSamples();
           // The loop below walks the samples backwards from the last index and stops after five
           // indices or at index 0. A length of 8 visits 7, 6, 5, 4, 3; a length of 3 visits 2, 1,
           // 0. Results therefore appear in reverse array order.
           if(ArrayUtils.isNotEmpty(interceptorSamples)){
               //get the last five samples
               for(int sampleIndex = interceptorSamples.length - 1; sampleIndex >= 0 && sampleIndex >= interceptorSamples.length - 5 ; --sampleIndex){
                   // Null samples are skipped but still count toward the five indices visited.
                   if(interceptorSamples[sampleIndex] != null){
                       TreeNameValuePair [] treeNameValuePairs = interceptorSamples[sampleIndex].getTreeNameValuePairs();
                       // A sample with null or empty pairs adds no result.
                       if(ArrayUtils.isNotEmpty(treeNameValuePairs)){
                           MethodInterceptionResult result = new MethodInterceptionResult();
                           //Each object is a Tree rooted by the invoked object, the return value and the parameters
                           for(int nameValueIndex = 0; nameValueIndex < treeNameValuePairs.length; ++nameValueIndex){
                               // Position 0 becomes invokedObject and position 1 becomes
                               // returnValue. At position 2 everything from 2 to the end is copied
                               // as parameters and the loop stops. A length of 5 gives parameters
                               // from elements 2 to 4; lengths 1 or 2 never set parameters.
                               if(nameValueIndex == 0){
                                   result.invokedObject = treeNameValuePairs[0];
                                   continue;
                               }
                               if(nameValueIndex == 1){
                                   result.returnValue = treeNameValuePairs[1];
                                   continue;
                               }
                               result.parameters = Arrays.copyOfRange(treeNameValuePairs,2,treeNameValuePairs.length);
                               break;
                           }
                           // One result is added per sample that has at least one pair, so there
                           // are at most five.
                           results.add(result);
                       }
                   }
               }
           }
       }
       return results;
   }

}
