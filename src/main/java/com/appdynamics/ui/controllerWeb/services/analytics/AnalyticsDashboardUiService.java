/*
 * Provides the analyticsDashboards endpoints for listing, reading, creating, updating, deleting
 * and cloning analytics dashboards, and for listing their names. Each call forwards to the
 * analytics dashboard manager from the service locator. Nothing is caught here, so a
 * ServerException from the manager reaches the caller unchanged.
 */
package com.appdynamics.ui.controllerWeb.services.analytics;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.dashboard.AnalyticsDashboard;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;

@Path("analyticsDashboards")
@UiCodeGen
public class AnalyticsDashboardUiService extends AUiService {
    private static Logger logger = Logger.getLogger(AnalyticsDashboardUiService.class.getName());

    @GET
    @Path("getAllAnalyticsDashboards")
    @Produces("application/json")
    public AnalyticsDashboard[] getAllAnalyticsDashboards() throws ServerException{
        return getUIServiceLocator().getAnalyticsDashboardManager().getAllAnalyticsDashboards();
    }

    @POST
    @Path("createAnalyticsDashboard")
    @Produces("application/json")
    public AnalyticsDashboard createAnalyticsDashboard(AnalyticsDashboard dashboard) throws ServerException{
        return getUIServiceLocator().getAnalyticsDashboardManager().createAnalyticsDashboard(dashboard);
    }

    @POST
    @Path("updateAnalyticsDashboard")
    @Produces("application/json")
    public AnalyticsDashboard updateAnalyticsDashboard(AnalyticsDashboard dashboard) throws ServerException{
        return getUIServiceLocator().getAnalyticsDashboardManager().updateAnalyticsDashboard(dashboard);
    }

    @POST
    @Path("deleteAnalyticsDashboard/{dashboardId}")
    public void deleteDashboard(@PathParam("dashboardId") long dashboardId) throws ServerException{
        getUIServiceLocator().getAnalyticsDashboardManager().deleteAnalyticsDashboard(dashboardId);
    }

    @POST
    @Path("deleteAnalyticsDashboards/{dashboardIds}")
    public void deleteDashboards(@PathParam("dashboardIds") String dashboardIds) throws ServerException{
        // String.split drops trailing empty strings, so "3,7,9" gives three ids and "3,7," gives
        // two. The ids stay strings and go to the manager without parsing.
        String[] ids = dashboardIds.split(",");
        getUIServiceLocator().getAnalyticsDashboardManager().deleteAnalyticsDashboards(ids);
    }

    @POST
    @Path("cloneAnalyticsDashboard/{dashboardId}")
    public AnalyticsDashboard cloneDashboard(@PathParam("dashboardId") long dashboardId) throws ServerException{
        // Reuses this class's read endpoint to load the source dashboard.
        AnalyticsDashboard dashboard = getAnalyticsDashboardById(dashboardId);
        // Id and version are zeroed and the name is replaced with the one
        // getAvailableDashboardName returns for the original name. The object then goes through
        // the create endpoint, and the dashboard it returns is the result.
        dashboard.setId(0L);
        dashboard.setVersion(0);
        dashboard.setName(getUIServiceLocator().getAnalyticsDashboardManager().getAvailableDashboardName(dashboard.getName()));
        return createAnalyticsDashboard(dashboard);
    }

    @GET
    @Path("getAnalyticsDashboardById/{dashboardId}")
    @Produces("application/json")
    public AnalyticsDashboard getAnalyticsDashboardById(@PathParam("dashboardId") long dashboardId) throws ServerException{
        return getUIServiceLocator().getAnalyticsDashboardManager().getAnalyticsDashboardById(dashboardId);
    }

    @GET
    @Path("getAllAnalyticsDashboardNames")
    @Produces("application/json")
    public String[] getAllAnalyticsDashboardNames() throws ServerException{
        return getUIServiceLocator().getAnalyticsDashboardManager().getAllAnalyticsDashboardNames();
    }
}
