/*
 * Creates, inspects, shares and fills custom dashboards on a controller through one
 * ICustomDashboardManager service obtained from ControllerManager at construction and shared by
 * every method. Most widget methods look a dashboard up by name, attach a freshly built UI state
 * holding a single widget, and send the whole dashboard back with updateDashboard, so the named
 * dashboard must already exist, for example from createDash. Sharing goes through a separate
 * shared-entity state that is read, changed and written back. The remaining public methods pass
 * their DTOs or queries straight to the service.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.dto.MetricDataResult;
import com.fenvetra.ee.controller.api.dto.MetricMatchCriteria;
import com.fenvetra.ee.controller.api.dto.SharedEntityState;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboard;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardGraphWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.DashboardPieWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.IFrameCustomDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.ImageDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.MetricLabelDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.MetricLabelInfo;
import com.fenvetra.ee.controller.api.dto.customdashboard.PolicyStatusDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.TextDashboardWidgetUIState;
import com.fenvetra.ee.controller.api.dto.customdashboard.WidgetMetricMatchCriteria;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.ICustomDashboardManager;

public class CustomDashboardManager extends ControllerManager
{
    private final ICustomDashboardManager customDashboardManager;

    public CustomDashboardManager()
    {
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    public CustomDashboardManager(ControllerClient controllerClient)
    {
        super(controllerClient);

        customDashboardManager = getCustomDashboardManager();
    }

    /**
     * Builds a DTO carrying only the name and a revoked sharing flag, and returns the dashboard as
     * the controller reports it after creation, not the local DTO.
     */
    public CustomDashboard createDash(String DashboardName) throws ServerException {

    	CustomDashboard customDashboard = new CustomDashboard();
        customDashboard.setName(DashboardName);
        customDashboard.setSharingRevoked(true);
        return customDashboardManager.createDashboard(customDashboard);
    }


    /**
     * Same as createDash except the DTO carries the given id instead of a name; the controller's
     * returned object is passed back unchanged.
     */
    public CustomDashboard createDashById(long id) throws ServerException {

        CustomDashboard customDashboard = new CustomDashboard();
        customDashboard.setId(id);
        customDashboard.setSharingRevoked(true);
        return customDashboardManager.createDashboard(customDashboard);

    }
    /**
     * Resolves the name to an id with a lookup, then deletes by id; it returns true whenever
     * neither call throws, so false is never returned.
     */
    public boolean deleteDash(String DashboardName) throws ServerException {
        customDashboardManager.deleteDashboard(customDashboardManager.getDashboardByName(DashboardName).getId());

        return true;
    }

   /**
    * Presence is judged only by a non-null lookup result; any ServerException from the lookup
    * propagates to the caller instead of yielding false.
    */
   public boolean isDashPresent(long id) throws ServerException {
        CustomDashboard customDashboard = customDashboardManager.getDashboardById(id);

        if (customDashboard != null)
        {
            return true;
        }
        return false;
    }

   public CustomDashboard[] getAllDash() throws ServerException {

  	 return customDashboardManager.getAllDashboards();
	}
   public CustomDashboard getDashboardByName(String name) throws ServerException {

	 return customDashboardManager.getDashboardByName(name);
	}
   /**
    * Returns the isSharingRevoked flag of the controller's shared-entity state, so a true result
    * means sharing is revoked, not that the dashboard is shared.
    */
   public boolean getDashSharedEntityState(long id) throws ServerException {
    	 return (customDashboardManager.getDashboardSharedEntityState(id).isSharingRevoked());
   }

   /**
    * Adds a metric label widget: the title argument is stored as the widget type, the border is
    * enabled and the widget is placed at x 50, y 75 with width 50 and height 100.
    */
   public CustomDashboard setDashMetric(String DashboardName, String title) throws ServerException
   {
        CustomDashboard customDashboard = customDashboardManager.getDashboardByName(DashboardName);
        CustomDashboardUIState dashboardUIState = new CustomDashboardUIState();

        MetricLabelDashboardWidgetUIState metricLabelDashboardWidgetUIState = new MetricLabelDashboardWidgetUIState();
        metricLabelDashboardWidgetUIState.setWidgetType(title);
        metricLabelDashboardWidgetUIState.setBorderEnabled(true);
        metricLabelDashboardWidgetUIState.setX(50);
        metricLabelDashboardWidgetUIState.setY(75);
        metricLabelDashboardWidgetUIState.setWidth(50);
        metricLabelDashboardWidgetUIState.setHeight(100);
        // Because the UI state is created here instead of taken from the fetched dashboard, any
        // widgets the dashboard already had are not carried into the update.
        dashboardUIState.setWidgets(metricLabelDashboardWidgetUIState);
        customDashboard.setDashboardUIState(dashboardUIState);

        // The controller's returned copy, not the local object, is what callers receive.
        return customDashboardManager.updateDashboard(customDashboard);
   }

   /**
    * Graph widget: title becomes the widget type and the two labels set the vertical and
    * horizontal axes; no position or size is set here, unlike setDashMetric.
    */
   public CustomDashboard setDashGraph(String DashboardName, String title, String verticallabel, String horizontallabel) throws ServerException
   {
	   CustomDashboard customDashboard = customDashboardManager.getDashboardByName(DashboardName);
       CustomDashboardUIState dashboardUIState = new CustomDashboardUIState();

       DashboardGraphWidgetUIState dashboardGraphWidgetUIState = new DashboardGraphWidgetUIState();
       dashboardGraphWidgetUIState.setWidgetType(title);
       dashboardGraphWidgetUIState.setVerticalAxisLabel(verticallabel);
       dashboardGraphWidgetUIState.setHorizontalAxisLabel(horizontallabel);
       dashboardUIState.setWidgets(dashboardGraphWidgetUIState);
       customDashboard.setDashboardUIState(dashboardUIState);

       return customDashboardManager.updateDashboard(customDashboard);
   }

   /**
    * Text widget whose content argument is passed to setWidgetType; the border is enabled with
    * colour value 1111.
    */
   public CustomDashboard setDashLabel(String DashboardName, String content) throws ServerException
   {
	   CustomDashboard customDashboard = customDashboardManager.getDashboardByName(DashboardName);
       CustomDashboardUIState dashboardUIState = new CustomDashboardUIState();
       TextDashboardWidgetUIState textDashboardWidgetUIState = new TextDashboardWidgetUIState();
       textDashboardWidgetUIState.setWidgetType(content);
       textDashboardWidgetUIState.setBorderEnabled(true);
       textDashboardWidgetUIState.setBorderColor(1111);
       dashboardUIState.setWidgets(textDashboardWidgetUIState);
       customDashboard.setDashboardUIState(dashboardUIState);

       return customDashboardManager.updateDashboard(customDashboard);
   }

   /**
    * IFrame widget showing the given URL as its source, with border enabled and border colour
    * value 1.
    */
   public CustomDashboard setDashIFrame(String DashboardName, String title, String URL) throws ServerException
   {
	   CustomDashboard customDashboard = customDashboardManager.getDashboardByName(DashboardName);
       CustomDashboardUIState dashboardUIState = new CustomDashboardUIState();
       IFrameCustomDashboardWidgetUIState iFrameCustomDashboardWidgetUIState = new IFrameCustomDashboardWidgetUIState();
       iFrameCustomDashboardWidgetUIState.setWidgetType(title);
       iFrameCustomDashboardWidgetUIState.setSourceURL(URL);
       iFrameCustomDashboardWidgetUIState.setBorderEnabled(true);
       iFrameCustomDashboardWidgetUIState.setBorderColor(1);
       dashboardUIState.setWidgets(iFrameCustomDashboardWidgetUIState);
       customDashboard.setDashboardUIState(dashboardUIState);

       return customDashboardManager.updateDashboard(customDashboard);
   }

   /**
    * Image widget pointing at imageURL; no border, position or size is set, so those stay as the
    * new widget object leaves them.
    */
   public CustomDashboard setDashImage(String DashboardName, String title, String imageURL) throws ServerException
   {
	   CustomDashboard customDashboard = customDashboardManager.getDashboardByName(DashboardName);
       CustomDashboardUIState dashboardUIState = new CustomDashboardUIState();
       ImageDashboardWidgetUIState imageDashboardWidgetUIState = new ImageDashboardWidgetUIState();
       imageDashboardWidgetUIState.setWidgetType(title);
       imageDashboardWidgetUIState.setImageURL(imageURL);
       dashboardUIState.setWidgets(imageDashboardWidgetUIState);
       customDashboard.setDashboardUIState(dashboardUIState);

       return customDashboardManager.updateDashboard(customDashboard);
   }

   /**
    * Pie widget built the same way as setDashGraph, with title as the widget type and both axis
    * labels passed through.
    */
   public CustomDashboard setDashPie(String DashboardName, String title, String verticalLabel, String horizontalLabel) throws ServerException
   {
	   CustomDashboard customDashboard = customDashboardManager.getDashboardByName(DashboardName);
       CustomDashboardUIState dashboardUIState = new CustomDashboardUIState();
       DashboardPieWidgetUIState dashboardPieWidgetUIState = new DashboardPieWidgetUIState();
  	     dashboardPieWidgetUIState.setWidgetType(title);
  	     dashboardPieWidgetUIState.setVerticalAxisLabel(verticalLabel);
  	     dashboardPieWidgetUIState.setHorizontalAxisLabel(horizontalLabel);
  	     dashboardUIState.setWidgets(dashboardPieWidgetUIState);
  	   customDashboard.setDashboardUIState(dashboardUIState);

       return customDashboardManager.updateDashboard(customDashboard);
   }

   /**
    * Policy status widget linking the dashboard to policy template policyId; the title argument
    * again becomes the widget type.
    */
   public CustomDashboard setDashStatusLight(String DashboardName, String title, long policyId) throws ServerException
   {
	   CustomDashboard customDashboard = customDashboardManager.getDashboardByName(DashboardName);
       CustomDashboardUIState dashboardUIState = new CustomDashboardUIState();
       PolicyStatusDashboardWidgetUIState policyStatusDashboardWidgetUIState = new PolicyStatusDashboardWidgetUIState();
       policyStatusDashboardWidgetUIState.setWidgetType(title);
       policyStatusDashboardWidgetUIState.setPolicyTemplateId(policyId);
       // The application id is the fixed value 10 for every call, regardless of the dashboard or
       // policy.
       policyStatusDashboardWidgetUIState.setApplicationId(10l);
       dashboardUIState.setWidgets(policyStatusDashboardWidgetUIState);
       customDashboard.setDashboardUIState(dashboardUIState);

       return customDashboardManager.updateDashboard(customDashboard);
   }

   /**
    * Shares a dashboard found by name: shareDashboard yields a state, which is then written back
    * with updateDashboardSharedEntityState.
    */
   public SharedEntityState shareDash(String DashboardName) throws ServerException {
       long dashid = customDashboardManager.getDashboardByName(DashboardName).getId();
       SharedEntityState sharedEntityState = customDashboardManager.shareDashboard(dashid);
       customDashboardManager.updateDashboardSharedEntityState(dashid, sharedEntityState);
       // The state from shareDashboard is returned, not the result of the update call, which is
       // discarded.
       return sharedEntityState;
   }

   /**
    * Stop sharing the Dashboard
    * @param dashboardId   Dashboard Id
    * @return  the updated shared entity state of the Dashboard
    * @throws ServerException
    */
   public SharedEntityState stopShareDash(long dashboardId) throws ServerException {
       CustomDashboard customDashboard = customDashboardManager.getDashboardById(dashboardId);
       // Reads the current shared-entity state so the update below sends its other fields as they
       // are and changes only the revoked flag.
       SharedEntityState sharedEntityState =  customDashboardManager.getDashboardSharedEntityState(dashboardId);
       customDashboard.setSharingRevoked(!customDashboard.isSharingRevoked());
       sharedEntityState.setSharingRevoked(true);
       // Unlike shareDash, this returns the state the controller reports after the update.
       return customDashboardManager.updateDashboardSharedEntityState(dashboardId, sharedEntityState );
   }
 /**
 * Creates a new Dashboard.
 */
 public CustomDashboard createDashboard(CustomDashboard customDashboard) throws ServerException
 {
     // Passes the caller's DTO through unchanged, so its name, id and sharing flag are whatever
     // the caller set, unlike createDash which forces sharing revoked.
     return customDashboardManager.createDashboard(customDashboard);
 }
 /**
  * Updates a Dashboard.
  */
  public CustomDashboard updateDashboard(CustomDashboard customDashboard) throws ServerException
  {
      // Same service call the widget setters end with; the caller supplies the full dashboard,
      // including its UI state, that is sent.
      return customDashboardManager.updateDashboard(customDashboard);
  }
  /**
   * Returns the MetricDataResult based on the given {@link MetricMatchCriteria} and {@link TimeRangeSpecifier}
   */
   public MetricDataResult getMetricDataForMetricMatchCriteria(MetricMatchCriteria metricMatchCriteria, TimeRangeSpecifier timeRangeSpecifier) throws ServerException
   {
       return customDashboardManager.getMetricDataForMetricMatchCriteria(metricMatchCriteria, timeRangeSpecifier);
   }
   /**
    * Returns the metric label info for a given WidgetMetricMatchCriteria
    * and TimeRangeSpecifier
    */
    public MetricLabelInfo getMetricLabelInfo(WidgetMetricMatchCriteria criteria, TimeRangeSpecifier range) throws ServerException
    {
        // Forwards to the service's getMetricLabelValueByQuery, which takes the widget criteria
        // and range unchanged.
        return customDashboardManager.getMetricLabelValueByQuery(criteria, range);
    }

}
