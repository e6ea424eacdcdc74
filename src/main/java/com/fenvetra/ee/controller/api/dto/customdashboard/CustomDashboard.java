/*
 * Extends ADashboard with a custom dashboard's per-widget metric match criteria, its UI state, an
 * array of missing associated entities, and a sharing token with a revoked flag. Lookup methods
 * scan the criteria array by widget guid, and by criteria name too, and fetch a widget's UI state
 * by guid through the UI state object. cleanup walks the UI state's widgets and fills in a missing
 * or UNDEFINED widget type from each widget's runtime class.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.ArrayList;
import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class CustomDashboard extends ADashboard {

    public static final String METRIC_PATH_SEPARATOR_DISPLAY = " > ";

    private static final long serialVersionUID = 1L;

    /**
     * Never filled in by this class; it is set only through its setter.
     */
    private EntityUniqueIdentifier[] missingAssociatedEntities;

    /**
     * Metric match criterias of the dashboard's widgets; a widget may have several.
     */
    private WidgetMetricMatchCriteria[] widgetsMetricMatchCriterias;

    /**
     * Stores additional UI related state for the dashboard
     */
    private CustomDashboardUIState dashboardUIState;

    /**
     * Plain stored string; this class neither creates nor checks it.
     */
    private String securityToken;

    private boolean sharingRevoked;

    public CustomDashboard() {
    }

    public EntityUniqueIdentifier[] getMissingAssociatedEntities() {
        return missingAssociatedEntities;
    }

    public void setMissingAssociatedEntities(EntityUniqueIdentifier[] missingAssociatedEntities) {
        this.missingAssociatedEntities = missingAssociatedEntities;
    }

    public WidgetMetricMatchCriteria[] getWidgetsMetricMatchCriterias() {
        return widgetsMetricMatchCriterias;
    }

    /**
     * Varargs: calling with no arguments stores an empty array, while passing a null array stores
     * null.
     */
    public void setWidgetsMetricMatchCriterias(WidgetMetricMatchCriteria... widgetsMetricMatchCriterias) {
        this.widgetsMetricMatchCriterias = widgetsMetricMatchCriterias;
    }

    public CustomDashboardUIState getDashboardUIState() {
        return dashboardUIState;
    }

    public void setDashboardUIState(CustomDashboardUIState dashboardUIState) {
        this.dashboardUIState = dashboardUIState;
    }

    /**
     * Returns the name of the first criteria whose guid equals widgetGuid, or null if none match.
     * It has no null guards, so a null array, a null element or an element with a null guid throws
     * NullPointerException. getWidgetMetricMatchCriteriasByWidgetGuid skips those cases instead.
     */
    public String getMetricMatchCriteriaName(final String widgetGuid) {
        for(WidgetMetricMatchCriteria wmcc : this.getWidgetsMetricMatchCriterias()) {
            if(wmcc.getWidgetGuid().equals(widgetGuid)) {
                return wmcc.getName();
            }
        }
        return null;
    }

    /**
     * Does nothing when the UI state or its widget list is null. Widgets whose type is already set
     * to something other than UNDEFINED keep it.
     */
    public void cleanup() {
        if (this.getDashboardUIState() == null)
            return;
        if (this.getDashboardUIState().getWidgets() == null)
            return;
        for (ACustomDashboardWidgetUIState state : this.getDashboardUIState().getWidgets()) {
            // Widget types are strings, so null, empty and UNDEFINED are each treated as unset.
            if (state.getWidgetType() == null || state.getWidgetType().length() == 0 || CustomDashboardWidgetUIStateType.UNDEFINED.equals(state.getWidgetType())) {
                //Determine the widget type based on the object
                String newWidgetType = CustomDashboardWidgetUIStateType.UNDEFINED;
                // Checked in order and the first match wins. A widget of a class not listed here
                // is set to UNDEFINED, so a later cleanup checks it again.
                if (state instanceof MetricLabelDashboardWidgetUIState) {
                    newWidgetType = CustomDashboardWidgetUIStateType.METRIC_LABEL;
                }else if (state instanceof DashboardGraphWidgetUIState) {
                    newWidgetType = CustomDashboardWidgetUIStateType.TIMESERIES_GRAPH;
                } else if (state instanceof IFrameCustomDashboardWidgetUIState) {
                    newWidgetType = CustomDashboardWidgetUIStateType.IFRAME;
                } else if (state instanceof ImageDashboardWidgetUIState) {
                    newWidgetType = CustomDashboardWidgetUIStateType.IMAGE;
                } else if (state instanceof  DashboardPieWidgetUIState) {
                    newWidgetType = CustomDashboardWidgetUIStateType.PIE;
                } else if (state instanceof DashboardGaugeWidgetUIState) {
                    newWidgetType = CustomDashboardWidgetUIStateType.GAUGE;
                } else if (state instanceof PolicyStatusDashboardWidgetUIState) {
                    newWidgetType = CustomDashboardWidgetUIStateType.STATUS_LIGHT;
                } else if (state instanceof TextDashboardWidgetUIState) {
                    newWidgetType = CustomDashboardWidgetUIStateType.LABEL;
                } else if (state instanceof DashboardStreamingGraphWidgetUIState) {
                    newWidgetType = CustomDashboardWidgetUIStateType.STREAMING_GRAPH;
                }
                state.setWidgetType(newWidgetType);
            }
        }
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public boolean isSharingRevoked() {
        return sharingRevoked;
    }

    public void setSharingRevoked(boolean sharingRevoked) {
        this.sharingRevoked = sharingRevoked;
    }

    public ACustomDashboardWidgetUIState getWidgetUIStateForWidgetByWidgetGuid(String widgetGuid) {
        // The guard tests the UI state's widget metric match criteria UI states for null, not its
        // widget list, before looking the widget up by guid. It returns null when either the UI
        // state or that list is null.
        if (this.getDashboardUIState() != null && this.getDashboardUIState().getWidgetMetricMatchCriteriaUIStates() != null) {
            return this.getDashboardUIState().getWidgetByGuid(widgetGuid);
        }
        return null;
    }

    /**
     * Gets widget metric match criteria by widget guid
     * @param widgetGuid widget guid
     * @return list of {@link WidgetMetricMatchCriteria}
     */
    public List<WidgetMetricMatchCriteria> getWidgetMetricMatchCriteriasByWidgetGuid(String widgetGuid) {
        // Always returns a new, modifiable list, never null. A null guid or a null or empty
        // criteria array yields an empty list.
        List<WidgetMetricMatchCriteria> rtn = new ArrayList<WidgetMetricMatchCriteria>();
        if ((widgetGuid == null) || (this.getWidgetsMetricMatchCriterias() == null) || (this.getWidgetsMetricMatchCriterias().length <= 0)) {
            return rtn;
        } else {
            for (WidgetMetricMatchCriteria wmmc : this.getWidgetsMetricMatchCriterias()) {
                //Could have null values in the array
                if (wmmc == null) {
                    continue;
                }
                if (wmmc.getWidgetGuid() == null) {
                    continue;
                } else if (wmmc.getWidgetGuid().equals(widgetGuid)) {
                    rtn.add(wmmc);
                }
            }
        }
        return rtn;
    }

    /**
     * Gets widget metric match criteria by widget guid and metric match criteria name
     * @param widgetGuid widget guid
     * @param criteriaName metric match criteria name
     * @return {@link WidgetMetricMatchCriteria}
     */
    public WidgetMetricMatchCriteria getWidgetMetricMatchCriteria(final String widgetGuid, final String criteriaName) {
        // Returns the first criteria for the guid whose non-null name equals criteriaName. A null
        // criteriaName never matches, because equals(null) is false, so it returns null.
        for (WidgetMetricMatchCriteria aCriteria : getWidgetMetricMatchCriteriasByWidgetGuid(widgetGuid)) {
            if (aCriteria.getName() != null && aCriteria.getName().equals(criteriaName)) {
                return aCriteria;
            }
        }
        return null;
    }
}
