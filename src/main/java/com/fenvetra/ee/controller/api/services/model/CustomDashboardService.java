package com.fenvetra.ee.controller.api.services.model;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.PerformanceState;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.IEntityDefinition;
import com.fenvetra.ee.controller.api.dto.SharedEntityState;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboard;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardPermissions;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardQuery;
import com.fenvetra.ee.controller.api.dto.customdashboard.MetricLabelInfo;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.Widget;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.WidgetMetricMatchCriteriaV2;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.Map;
import java.util.Set;

/**
 * Excluded from AS3 code generation. This interface mixes CustomDashboard and CustomDashboardV2
 * types. Methods ending in 2 take or return the V2 type, while deleteDashboard and
 * getDashboardById work on the older type or on a bare id. Check which type a method expects
 * before swapping one call for another.
 */
@AS3CodeGen(exclude = true)
public interface CustomDashboardService {
	
	/**
	 * Create a {@link CustomDashboardV2} and return its full representation
	 * @return The newly created {@link CustomDashboardV2}
	 */
	CustomDashboardV2 createDashboard2(CustomDashboardV2 dto)
		throws ServerException;
	
	/**
	 * Copy a {@link CustomDashboardV2}
	 * @return The newly copied {@link CustomDashboardV2}
	 */
	CustomDashboardV2 copyDashboard2(CustomDashboardV2 dto)
		throws ServerException;
	

	/**
	 * Delete a {@link CustomDashboard}
	 */
	void deleteDashboard(long dashboardId)
		throws ServerException;
	
	/**
	 * Update a {@link CustomDashboardV2}
	 */
	CustomDashboardV2 updateDashboard2(CustomDashboardV2 customDashboard2)
		throws ServerException;
	
	/**
	 * Updates a specific widget
	 */
	Widget updateWidget(Widget widget)
		throws ServerException;
	
	/**
	 * Updates multiple widgets and their widget positions
	 */
	Widget[] updateMultipleWidgets(Widget[] arrayOfWidgets)
		throws ServerException;
	
	/**
	 * Delete a specific {@link Widget}
	 */
	void deleteWidget(Widget widget)
		throws ServerException;
	
	/**
	 * @deprecated use {@link #getAllDashboards2()}
	 * Gets the info for all {@link CustomDashboard CustomDashboards}
	 */
	@Deprecated
	CustomDashboard[] getAllDashboards()
		throws ServerException;
	
	/**
	 * Gets the info for all {@link CustomDashboardV2 CustomDashboards}
	 */
	CustomDashboardV2[] getAllDashboards2()
		throws ServerException;
	
	/**
	 * Gets the info for {@link CustomDashboardV2 CustomDashboards} by owner for a specified account
	 */
	CustomDashboardV2[] getDashboardsOwnedByUser(String username, long accountId)
		throws ServerException;
	
	/**
	 * Gets the info for a subset of {@link CustomDashboardV2 CustomDashboards} given a query
	 */
	CustomDashboardV2[] getDashboardsForQuery2(CustomDashboardQuery query)
		throws ServerException;

	/**
	 * Associate one or more entities with a specified custom dashboard.
	 */
	void associateTemplateCustomDashboardWithEntities(long dashboardId, EntityDefinition[] entities)
		throws ServerException;

	/**
	 * Sets the associated custom Dashboards for an entity specified by name and type
	 */
	void setAssociatedCustomDashboardsForEntity(EntityDefinition entityDefinition, long[] dashboardIds)
		throws ServerException;
	
	/**
	 * Remove all associations for the given dashboard and application.
	 * @param dashboardId
	 * @param applicationId
	 */
	void removeAllAssociatedObjectsForDashboardAndApplication(long dashboardId, long applicationId);

	/**
	 * Get objects for the given dashboard and application.
	 * @param dashboardId
	 * @param applicationId
	 */
	EntityDefinition[] getAssociatedEntitiesForDashboardAndApplication(long dashboardId, long applicationId);


	// -- accessors

	/**
	 * Gets a specific {@link CustomDashboard} given an id.  
	 */
	CustomDashboard getDashboardById(long id) throws ServerException;

	/**
	 * Gets a specific {@link CustomDashboardV2} given an id.  
	 */
	CustomDashboardV2 getDashboardById2(long id) throws ServerException;
	
	/**
	 * This overload names the user explicitly. The overriding flag is passed through unchanged,
	 * and its effect is not visible from this signature.
	 */
	void upgradeUserContext(String username, long serverTimeStamp, boolean overriding) throws ServerException;

	/**
	 * This overload has no username parameter, so the caller does not choose which user's context
	 * is upgraded.
	 */
	void upgradeUserContext(long serverTimeStamp) throws ServerException;
   	    
    /**
     * Takes no arguments and, unlike its neighbours, declares no checked exception. Any failure
     * can only surface as an unchecked exception.
     */
    public void resetUpgradedUserContext();

	/**
	 * Returns nothing, so a caller learns the outcome only from a normal return or a
	 * ServerException. Treat a normal return as the check passing.
	 */
	void canDebugGetWidgetData() throws ServerException;

	/**
	 * @param token The token identifying the dashboard.
	 * @return A {@link CustomDashboardV2} by token.
	 */
	CustomDashboardV2 getDashboardByToken2(String token) throws ServerException;

	/**
	 * @param name The dashboard name.
	 * @return A {@link CustomDashboardV2} by name.
	 */
	CustomDashboardV2 getDashboardByName2(String name) throws ServerException;

	/**
	 * Get the widget data for a specific metricIndex for the {@link WidgetMetricMatchCriteriaV2}.
	 * @param timeRange The {@link TimeRangeSpecifier} must be in range mode.
	 * @param metricIndex The metric index used to differentiate the {@link MetricQueryFamily}s 
	 * and {@link MetricQuery}s associated with the {@link WidgetMetricMatchCriteriaV2}
	 */
	MetricLabelInfo getMetricLabelValueByQuery2(WidgetMetricMatchCriteriaV2 widgetMetricMatchCriteria,
			TimeRangeSpecifier timeRange, int metricIndex) throws ServerException;

	/**
	 * Get a map of performance states for a collection of component ids and one component type
	 * 
	 * @param componentIds
	 *           An arbitrary collection of component ids.
	 * @param componentType
	 *           The component type associated with the {@link com.fenvetra.ee.controller.api.dto.ApplicationComponent}s
	 *           with the matching ids in <code>componentIds</code> and the component type
	 *           in <code>componentType</code>.
	 * @param timeRange
	 *           The time range to get the {@link PerformanceState}s
	 * @return A map with each {@link IEntityDefinition} and its associated {@link PerformanceState}
	 */
	Map<IEntityDefinition, PerformanceState> getPerformanceStatesForEntities(Set<Long> componentIds, EntityType componentType, TimeRangeSpecifier timeRange)
		throws ServerException;

	/**
	 * Share a {@link CustomDashboardV2} so that it is accessible to users in the account.
	 */
	SharedEntityState shareDashboard(long dashboardId)
		throws ServerException;

	/**
	 * Create or Update a {@link SharedEntityState}.
	 */
	SharedEntityState updateDashboardSharedEntityState(long dashboardId, SharedEntityState sharedDashboardState)
		throws ServerException;

	/**
	 * Delete a {@link SharedEntityState}.
	 */
	void deleteDashboardSharedEntityState(long dashboardId)
		throws ServerException;

	/**
	 * Get the {@link SharedEntityState} for the {@link CustomDashboardV2} with id <code>dashboardId</code>.
	 */
	SharedEntityState getDashboardSharedEntityState(long dashboardId)
		throws ServerException;

	/**
	 * Get the permissions for the {@link CustomDashboardV2} with id <code>dashboardId</code>.
	 */
	CustomDashboardPermissions getDashboardPermissions(long dashboardId)
		throws ServerException;

	/**
	 * Takeover a {@link CustomDashboardV2} with id <code>dashboardId</code>.
	 */
	CustomDashboardV2 takeoverDashboard(long dashboardId)
		throws ServerException;
}
