/*
 * Exposes JSON endpoints under transactionConfig for configuring transaction detection: a
 * permission check for live preview, lookup of the MDS account and flag, live-mode discovery
 * sessions and their operations, and application-level BT lockdown and auto-cleanup settings. Each
 * method fetches the collaborator it needs from the UI service locator on every call, and most
 * simply pass their path parameters through to the transaction discovery manager. The three stop
 * endpoints first call isOperationActive and return an empty string without stopping anything when
 * the operation is not active. getAppLevelBtConfig and setAppLevelBtConfig share one convention: a
 * stored cleanup timeframe of 0 means auto cleanup is disabled.
 */
package com.appdynamics.ui.controllerWeb.services.apm;

import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.dto.bt.AppLevelBTConfig;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PermissionAction;
import com.fenvetra.ee.controller.api.dto.AccountSummary;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.transientoperations.LiveModeBTSummaryResult;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientOperationServletPayLoadProfileData;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientOperationURLIntrospectionData;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSessionLog;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientSessionStats;
import com.fenvetra.ee.controller.api.dto.transientoperations.UninstrumentedClassEntity;
import com.fenvetra.ee.controller.api.dto.transientoperations.discovery.TransientDiscoverySession;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IPermissionsManager;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang.ArrayUtils;

@Path("transactionConfig")
@UiCodeGen
@TSCodeGen(exclude = true)
public class TransactionConfigUiService extends AUiService {

    /**
     * Thrown by getCurrentMdsAccountId and isMdsEnabled whenever the current account cannot be
     * resolved.
     */
    private static final String MDS_ACCOUNT_NOT_FOUND_MSG = "MDS Account not found. Please check if MDS has been enabled on your controller.";
    private static final String APPLICATION_NOT_FOUND_MSG = "Application not found";

    @Path("checkPermissionForTxConfigLivePreview/{applicationId}")
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    public boolean checkPermissionForLivePreview(@PathParam(value = "applicationId") long applicationId) throws ServerException {
        // Both permissions are checked against the application entity; the && short-circuits, so
        // the detection-config permission is only queried when the sensitive-data permission was
        // granted.
        IPermissionsManager permissionsManager = getUIServiceLocator().getPermissionsManager();
        EntityDefinition appDef = new EntityDefinition(EntityType.APPLICATION, applicationId);
        // if user can view sensitive data and config transaction detection, then live preview can be shown
        return permissionsManager.checkPermission(appDef, PermissionAction.VIEW_SENSITIVE_DATA, false) &&
                permissionsManager.checkPermission(appDef, PermissionAction.CONFIG_TRANSACTION_DETECTION, false);
    }
    
    @GET
    @Path("getMdsAccountId")
    @Produces({ MediaType.APPLICATION_JSON })
    public String getCurrentMdsAccountId() throws ServerException {
        AccountSummary legacyAccount = getUIServiceLocator().getAccountManager().getCurrentAccountSummary();
        // The legacy account id is mapped to its MDS account; a missing account and a missing
        // object reference both fall through to the exception rather than returning null.
        Model.Account account = getUIServiceLocator().getMdsAccountService().getByLegacyId(legacyAccount.getId());
        if (account != null && account.getObjectReference() != null) {
            return account.getObjectReference().getId();
        }
        throw new UiServiceException(MDS_ACCOUNT_NOT_FOUND_MSG, true);
    }
    
    @GET
    @Path("isMdsEnabled/{applicationId}")
    @Produces({ MediaType.APPLICATION_JSON })
    public boolean isMdsEnabled(@PathParam(value = "applicationId") long applicationId) throws ServerException {
        // Only the presence of a current account is checked here; the returned flag depends solely
        // on the application id.
        AccountSummary legacyAccount = getUIServiceLocator().getAccountManager().getCurrentAccountSummary();
        if (legacyAccount == null) {
            throw new UiServiceException(MDS_ACCOUNT_NOT_FOUND_MSG, true);
        }
        return getUIServiceLocator().getMdsFlags().isMdsTransactionConfigEnabledForApp(applicationId);
    }
    
    @Path("activeLiveModeSession/{applicationId}")
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    public TransientDiscoverySession getActiveLiveModeSessionForCurrentUser(@PathParam(value = "applicationId") long applicationId) throws ServerException {
        // Returns whatever the manager reports for the current user and this application, with no
        // null handling at this layer.
        return getUIServiceLocator().getTransactionDiscoveryManager().getActiveLiveModeDiscoverySessionForCurrentUser(applicationId);
    }
    
    @Path("isNodeWithActiveLiveModeSession/{nodeId}")
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    public Boolean isNodeWithActiveLiveModeSession(@PathParam(value = "nodeId") long nodeId) throws ServerException {
        long[] nodesWithActiveLiveModeSessions = getUIServiceLocator().getTransactionDiscoveryManager().nodesWithActiveLiveModeSessions();
        // ArrayUtils.contains scans the array linearly and returns false for a null array, so a
        // node is reported inactive when the manager returns no array.
        return ArrayUtils.contains(nodesWithActiveLiveModeSessions, nodeId);
    }
    
    
    @Path("{sessionId}/{operationId}/operationActive")
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    public boolean isOperationActive(@PathParam(value = "sessionId") String sessionId, @PathParam(value = "operationId") String operationId) throws ServerException {
        // The manager takes the operation id before the session id, the reverse of this endpoint's
        // parameter order.
        return getUIServiceLocator().getTransactionDiscoveryManager().isOperationActive(operationId, sessionId);
    }


    @Path("{sessionId}/sessionStats")
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    public TransientSessionStats getTransientSessionStats(@PathParam(value = "sessionId") String sessionId) throws ServerException {
        return getUIServiceLocator().getTransactionDiscoveryManager().getSessionStats(sessionId);
    }

    @Path("{sessionId}/sessionLogs")
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    public TransientSessionLog[] getTransientSessionLogs(@PathParam(value = "sessionId") String sessionId) throws ServerException {
       return getUIServiceLocator().getTransactionDiscoveryManager().drainSessionLogs(sessionId);
    }

    @Path("startLiveModeSession/{applicationId}")
    @POST
    @Produces({ MediaType.APPLICATION_JSON })
    @Consumes({ MediaType.APPLICATION_JSON })
    public TransientDiscoverySession startLiveModeSession(long[] applicationComponentNodeIds, @PathParam(value = "applicationId") long applicationId) throws ServerException {
        // The JSON request body supplies the node ids and the path supplies the application; the
        // empty string and true are passed to the manager unchanged for every session started
        // here.
        return getUIServiceLocator().getTransactionDiscoveryManager().startLiveModeSession(applicationId, applicationComponentNodeIds, "", true);
    }

    @Path("closeLiveModeSession/{liveModeSessionGuid}/close")
    @GET
    public void closeLiveModeSession(@PathParam(value = "liveModeSessionGuid") String liveModeSessionGuid) throws ServerException {
        // Returns no body; the session is closed through the manager by its GUID.
        getUIServiceLocator().getTransactionDiscoveryManager().closeLiveModeSession(liveModeSessionGuid);
    }

    @Path("stopPOJOPayLoadBrowseOperation/{sessionID}/{operationId}")
    @POST
    @Produces({ MediaType.APPLICATION_JSON })
    public String stopPOJOPayLoadBrowseOperation(@PathParam(value = "sessionID") String sessionID, @PathParam(value = "operationId") String operationId) throws ServerException {
        // Calls the endpoint method directly rather than over HTTP; an inactive operation yields
        // an empty string and the manager's stop is never invoked.
        if(!isOperationActive(sessionID, operationId)){
            return "";
        }
        return getUIServiceLocator().getTransactionDiscoveryManager().stopPOJOPayLoadBrowseOperation(sessionID, operationId);
        
    }

    @Path("sessions/{sessionGuid}/{operationId}/pojoBts")
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    public LiveModeBTSummaryResult getPojoBTSummaryData(@PathParam(value = "sessionGuid") String sessionGuid, @PathParam(value = "operationId") String operationId) throws ServerException {
        return getUIServiceLocator().getTransactionDiscoveryManager().getPojoLiveModeBtSummaryData(sessionGuid, operationId);
    }

    @Path("pojoPayloadOperation/{sessionID}/{operationId}")
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    public UninstrumentedClassEntity getPojoPayloadOperationResult(@PathParam(value = "sessionID") String sessionID, @PathParam(value = "operationId") String operationId) throws ServerException {
        return getUIServiceLocator().getTransactionDiscoveryManager().getPojoPayloadOperationResult(sessionID, operationId);
    }

    @Path("sessions/{sessionGuid}/{operationId}/servletBts")
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    public LiveModeBTSummaryResult getServletBTSummaryData(@PathParam(value = "sessionGuid") String sessionGuid, @PathParam(value = "operationId") String operationId) throws ServerException {
        return getUIServiceLocator().getTransactionDiscoveryManager().getServletLiveModeBtSummaryData(sessionGuid, operationId);
    }

    @Path("stopServletPayLoadBrowseOperation/{sessionID}/{operationId}")
    @POST
    @Produces({ MediaType.APPLICATION_JSON })
    public String stopServletPayLoadBrowseOperation(@PathParam(value = "sessionID") String sessionID, @PathParam(value = "operationId") String operationId) throws ServerException {
        // Same guard as the POJO stop: an inactive operation returns an empty string without
        // reaching the manager.
        if(!isOperationActive(sessionID, operationId)){
            return "";
        }
        return getUIServiceLocator().getTransactionDiscoveryManager().stopServletPayLoadBrowseOperation(sessionID, operationId);
    }

    @Path("servletPayloadOperationResult/{sessionID}/{operationId}")
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    public TransientOperationURLIntrospectionData getServletPayloadOperationResult(@PathParam(value = "sessionID") String sessionID, @PathParam(value = "operationId") String operationId) throws ServerException {
        return getUIServiceLocator().getTransactionDiscoveryManager().getServletPayloadOperationResult(sessionID, operationId);
    }

    @Path("stopServletPayLoadProfileOperation/{sessionID}/{operationId}")
    @POST
    @Produces({ MediaType.APPLICATION_JSON })
    public String stopServletPayLoadProfileOperation(@PathParam(value = "sessionID") String sessionID, @PathParam(value = "operationId") String operationId) throws ServerException {
        // Guarded like the other stop endpoints, so stopping an inactive profile operation does
        // nothing and returns an empty string.
        if(!isOperationActive(sessionID, operationId)){
            return "";
        }
        return getUIServiceLocator().getTransactionDiscoveryManager().stopServletPayLoadProfileOperation(sessionID, operationId);
    }

    @Path("servletPayLoadProfileData/{sessionID}/{operationId}/{profileType}")
    @GET
    @Produces({ MediaType.APPLICATION_JSON })
    public TransientOperationServletPayLoadProfileData getServletLiveModeProfileData(@PathParam(value = "sessionID") String sessionID, @PathParam(value = "operationId") String operationId, @PathParam(value = "profileType") String profileType) throws ServerException {
        // profileType is passed to the manager as the raw path string, with no check made here.
        return getUIServiceLocator().getTransactionDiscoveryManager().getServletLiveModeProfileData(sessionID, operationId, profileType);
    }

    @GET
    @Path("getAppLevelBTConfig/{appId}")
    @Produces({ MediaType.APPLICATION_JSON })
    public AppLevelBTConfig getAppLevelBtConfig (@PathParam(value = "appId") long appId) throws ServerException {

        AppLevelBTConfig appLevelBTConfig = new AppLevelBTConfig();

        // Lockdown is read independently of the cleanup settings, so it is reported even when
        // cleanup is disabled.
        appLevelBTConfig.isBtLockDownEnabled = getUIServiceLocator().getApplicationManager().isApplicationBTDiscoveryLocked(appId);

        appLevelBTConfig.btAutoCleanupTimeFrame = getUIServiceLocator().getApplicationManager().getBtCleanupTimeframeInMinutes(appId);

        // A stored timeframe of 0 is how setAppLevelBtConfig records disabled cleanup, so here it
        // is reported as disabled with display defaults of 15 and threshold 1; for a stored 30,
        // cleanup is enabled with timeframe 30 and the stored threshold.
        if(0 == appLevelBTConfig.btAutoCleanupTimeFrame) {
            appLevelBTConfig.isBtAutoCleanupEnabled = false;
            // BtAutoCleanupTimeFrame is still 0, set to default
            appLevelBTConfig.btAutoCleanupTimeFrame = 15;
            // set default of 1
            appLevelBTConfig.btAutoCleanupCallCountThreshold = 1;
        } else {
            appLevelBTConfig.isBtAutoCleanupEnabled = true;
            appLevelBTConfig.btAutoCleanupCallCountThreshold = getUIServiceLocator().getApplicationManager().getBtCleanupCallCountThreshold(appId);
        }

        return appLevelBTConfig;
    }

    /**
     * Receives the whole config as JSON and writes lockdown, timeframe and, only when cleanup is
     * enabled, the threshold, in that order.
     */
    @POST
    @Path("setAppLevelBTConfig/{appId}")
    @Consumes({ MediaType.APPLICATION_JSON })
    public void setAppLevelBtConfig(AppLevelBTConfig appLevelBTConfig, @PathParam(value = "appId")long appId) throws ServerException{

        // Forcing the timeframe to 0 is what lets getAppLevelBtConfig read the setting back as
        // disabled; for example, a disabled config sent with timeframe 15 is saved as 0 and read
        // back as disabled, 15, 1.
        if(!appLevelBTConfig.isBtAutoCleanupEnabled) {
            appLevelBTConfig.btAutoCleanupTimeFrame = 0;
        }

        // btAutoCleanupTimeFrame is set to zero in case of disabled auto cleanup
        getUIServiceLocator().getApplicationManager().setApplicationBTDiscoveryLocked(appId, appLevelBTConfig.isBtLockDownEnabled);
        // The timeframe is saved whether or not cleanup is enabled, since 0 is the stored marker
        // for disabled.
        getUIServiceLocator().getApplicationManager().setBtCleanupTimeframeInMinutes(appId, appLevelBTConfig.btAutoCleanupTimeFrame);

        // When cleanup is disabled, the previously stored threshold is left as it was and the
        // client's threshold value is ignored.
        if (appLevelBTConfig.isBtAutoCleanupEnabled) {
            // the call count threshold is only saved while auto cleanup is enabled
            getUIServiceLocator().getApplicationManager().setBtCleanupCallCountThreshold(appId, appLevelBTConfig.btAutoCleanupCallCountThreshold);
        }
    }
}
