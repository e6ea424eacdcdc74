/*
 * Reports which analytics features are enabled by copying six flags from the feature manager into
 * a status DTO. When the request carries a dashboard token or a positive dashboard id, the custom
 * dashboard service first upgrades the user context. That context is reset after the flags are
 * read, whether the call succeeds or fails.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.analytics.AnalyticsFeatureStatus;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.analytics.feature.IAnalyticsFeatureManager;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@Path("analytics/feature")
@UiCodeGen
public class AnalyticsFeatureUiService extends AAnalyticsUiService {

    @Path("status")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public AnalyticsFeatureStatus getFeatureStatus(
            @QueryParam("token") @DefaultValue("") String token,
            @QueryParam("dashboardId") @DefaultValue("0") long dashboardId,
            @QueryParam("isWarRoom") @DefaultValue("false") boolean isWarRoom) throws ServerException {
        // Records whether an upgrade happened, so the finally block resets only a context that
        // this call changed.
        boolean upgradeUserContextCalled = false;
        try {
            // Either a non-empty token or a positive id triggers the upgrade. The defaults of an
            // empty token and 0 leave the caller's own context in place.
            if ((token != null && token.length() > 0) || dashboardId > 0) {
                // access through a dashboard token or id needs an upgraded user context
                getUIServiceLocator().getCustomDashboardService().upgradeUserContext(token, dashboardId, isWarRoom);
                upgradeUserContextCalled = true;
            }
            
            IAnalyticsFeatureManager analyticsFeatureManager = getUIServiceLocator().getAnalyticsFeatureManager();

            AnalyticsFeatureStatus analyticsFeatureStatus = new AnalyticsFeatureStatus();
            analyticsFeatureStatus.setRelevantFieldsEnabled(analyticsFeatureManager.isRelevantFieldsEnabled());
            analyticsFeatureStatus.setAdqlQueryChunkingEnabled(analyticsFeatureManager.isADQLQueryChunkingEnabled());
            analyticsFeatureStatus.setBusinessOutcomesFlowmapEnabled(analyticsFeatureManager.isBusinessOutcomesFlowmapEnabled());
            analyticsFeatureStatus.setDecisionTreeAnalysisEnabled(analyticsFeatureManager.isDecisionTreeAnalysisEnabled());
            analyticsFeatureStatus.setAnalyticsTypeConversionEnabled(analyticsFeatureManager.isAnalyticsTypeConversionEnabled());
            analyticsFeatureStatus.setAnalyticsLandingPageEnabled(analyticsFeatureManager.isAnalyticsLandingPageEnabled());
            
            return analyticsFeatureStatus;
        } catch(Exception e) {
            // The exception is handed to handleError, and null is returned only if that call does
            // not throw.
            handleError(e, true);
            return null;
        } finally {
            // Runs after both the return and the error path, so an upgraded context is not left in
            // place once this call ends.
            if (upgradeUserContextCalled) {
                getUIServiceLocator().getCustomDashboardService().resetUpgradedUserContext();
            }
        }
    }
}
