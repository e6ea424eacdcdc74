package com.appdynamics.platform.dashboard;

import com.appdynamics.platform.dashboard.entity.CustomDashboardEntity;
import com.appdynamics.platform.dashboard.entity.MetricMatchCriteriaEntity;
import com.appdynamics.platform.dashboard.entity.WidgetEntity;
import com.appdynamics.platform.dashboard.entity.WidgetMetricMatchCriteriaEntity;
import com.appdynamics.platform.dashboard.template.CustomDashboardTemplate;
import com.appdynamics.platform.dashboard.template.DataSeriesTemplate;
import com.appdynamics.platform.dashboard.template.EventListWidgetTemplate;
import com.appdynamics.platform.dashboard.template.HealthRuleStatusWidgetTemplate;
import com.appdynamics.platform.dashboard.template.MetricLabelWidgetTemplate;
import com.appdynamics.platform.dashboard.template.StaticThresholdTemplate;
import com.appdynamics.platform.dashboard.template.WidgetTemplate;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashBoardCanvasType;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.entity.StaticThresholdComponent;
import com.fenvetra.ee.controller.importexport.model.shared.filters.metric.MetricMatchCriteriaTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for converting between dashboard entities and templates; the private constructor
 * means it is never instantiated.
 */
public abstract class WidgetHelper {
    private static final Logger log = LoggerFactory.getLogger(WidgetHelper.class);

    private WidgetHelper() {
    }

    /**
     * Updates the x , y pos and SHOW_TIMERANGE property to new values depending on whether it is grid or freeform and its dashboard format version.
     *
     * @param template
     *
     */
    public static void updateWidgetViewProps(CustomDashboardTemplate template){

        // Parsed as a double so versions like "3.5" compare numerically; a null or non-numeric
        // version throws here.
        double version=Double.parseDouble(template.getDashboardFormatVersion());
        boolean isGridLayout=(template.getCanvasType()== CustomDashBoardCanvasType.CANVAS_TYPE_GRID);

        // The upgrades are cumulative and run in order: below 3 gets the V3 then the V4 step, 3.x
        // only the V4 step, 4 or above neither.
        if (version < 3) {
            updateWidgetViewPropsV3(template.getWidgetTemplates(), isGridLayout);
        }

        if (version < 4) {
            updateWidgetViewPropsV4(template.getWidgetTemplates(), isGridLayout);

        }

    }

    /**
     * Copies the properties from the source to dest using org.apache.commons.beanutils.PropertyUtils.copyProperties.
     *
     * @param dest  where the properties are copied to
     * @param orig  properties source
     * @throws InternalServerException
     */
    public static void copySimpleProperties(WidgetTemplate dest, WidgetEntity orig) throws InternalServerException {
        copyPropertiesWrapper(dest, orig);
    }


    /**
     * Copies the properties from the source to dest using org.apache.commons.beanutils.PropertyUtils.copyProperties.
     *
     * @param dest  where the properties are copied to
     * @param orig  properties source
     * @throws InternalServerException
     */
    public static void copySimpleProperties(WidgetEntity dest, WidgetTemplate orig) throws InternalServerException {
        copyPropertiesWrapper(dest, orig);
    }


    /**
     * Copies the properties from the source to dest using org.apache.commons.beanutils.PropertyUtils.copyProperties.
     *
     * @param dest  where the properties are copied to
     * @param orig  properties source
     * @throws InternalServerException
     */
    public static void copySimpleProperties(CustomDashboardTemplate dest, CustomDashboardEntity orig) throws InternalServerException {
        copyPropertiesWrapper(dest, orig);

    }

    /**
     * Copies the properties from the source to dest using org.apache.commons.beanutils.PropertyUtils.copyProperties.
     *
     * @param dest  where the properties are copied to
     * @param orig  properties source
     * @throws InternalServerException
     */
    public static void copySimpleProperties(CustomDashboardEntity dest, CustomDashboardTemplate orig) throws InternalServerException {
        copyPropertiesWrapper(dest, orig);

    }

    /**
     * Copies the properties from the source to dest using org.apache.commons.beanutils.PropertyUtils.copyProperties.
     *
     * @param dest  where the properties are copied to
     * @param orig  properties source
     * @throws InternalServerException
     */
    private static void copySimpleProperties(StaticThresholdTemplate dest, StaticThresholdComponent orig) throws InternalServerException {
        copyPropertiesWrapper(dest, orig);
    }


    /**
     * Copies the properties from the source to dest using org.apache.commons.beanutils.PropertyUtils.copyProperties.
     *
     * @param dest  where the properties are copied to
     * @param orig  properties source
     * @throws InternalServerException
     */
    public static void copySimpleProperties(MetricMatchCriteriaTemplate dest, MetricMatchCriteriaEntity orig) throws InternalServerException {
        copyPropertiesWrapper(dest, orig);

    }



    /**
     * Copies the properties from the source to dest using org.apache.commons.beanutils.PropertyUtils.copyProperties.
     *
     * @param dest  where the properties are copied to
     * @param orig  properties source
     * @throws InternalServerException
     */
    public static void copySimpleProperties(DataSeriesTemplate dest, WidgetMetricMatchCriteriaEntity orig) throws InternalServerException {
        copyPropertiesWrapper(dest, orig);

    }


    /**
     * Copies the properties from the source to dest using org.apache.commons.beanutils.PropertyUtils.copyProperties.
     *
     * @param dest  where the properties are copied to
     * @param orig  properties source
     * @throws InternalServerException
     */
    public static void copySimpleProperties(WidgetMetricMatchCriteriaEntity dest, DataSeriesTemplate orig) throws InternalServerException {
        copyPropertiesWrapper(dest, orig);
    }

    /**
     * Copies the properties from the source to dest using org.apache.commons.beanutils.PropertyUtils.copyProperties.
     *
     * @param dest  where the properties are copied to
     * @param orig  properties source
     * @throws InternalServerException
     */
    public static void copySimpleProperties(MetricMatchCriteriaEntity dest, MetricMatchCriteriaTemplate orig) throws InternalServerException {
        copyPropertiesWrapper(dest, orig);

    }


    /**
     * Copies the properties from the source to dest using org.apache.commons.beanutils.PropertyUtils.copyProperties.
     *
     * @param dest  where the properties are copied to
     * @param orig  properties source
     * @throws InternalServerException
     */
    public static void copySimpleProperties(StaticThresholdComponent dest, StaticThresholdTemplate orig) throws InternalServerException {
        copyPropertiesWrapper(dest, orig);

    }

    /**
     * Shared by every copySimpleProperties overload; the typed overloads fix which pairs may be
     * copied, while PropertyUtils matches properties by name and copies values without type
     * conversion.
     */
    private static <T, E> void copyPropertiesWrapper(T dest, E orig) throws InternalServerException {
        try {
            PropertyUtils.copyProperties(dest, orig);
        } catch (Exception ex) {
            log.error(ExceptionUtils.getRootCauseMessage(ex), ex);
            throw new InternalServerException(ex.getMessage(), ex);
        }
    }


    /**
     * Converts a list of {@link StaticThresholdComponent} objects to their equivalent {@link StaticThresholdTemplate} objects
     *
     * @param components the list
     * @return the output list
     * @throws ServerException
     */
    public static List<StaticThresholdTemplate> handleStaticThresholds(List<StaticThresholdComponent> components) throws ServerException {
        // A null list yields an immutable empty list, while any other input yields a new mutable
        // list.
        if (components == null) {
            return Collections.emptyList();
        }

        List<StaticThresholdTemplate> thresholdTemplates = new ArrayList<StaticThresholdTemplate>();
        // Each component gets a fresh template; one failed copy aborts the whole conversion and no
        // partial list is returned.
        for (StaticThresholdComponent thresholdComponent : components) {
            StaticThresholdTemplate thresholdTemplate = new StaticThresholdTemplate();
            copySimpleProperties(thresholdTemplate, thresholdComponent);
            thresholdTemplates.add(thresholdTemplate);
        }

        return thresholdTemplates;
    }

    /**
     * Copies over the widget properties if they exist.
     *
     * @param dest
     * @param widgetProperties
     */
    public static void handleWidgetProperties(WidgetTemplate dest, Map<String, String> widgetProperties) {
        // An empty map leaves the destination's existing properties untouched; a null map throws
        // NullPointerException here.
        if (!widgetProperties.isEmpty()) {
            dest.setPropertiesMap(widgetProperties);
        }
    }

    /**
     * Swaps the x and y coordinates for grid layouts and sets showTimeRange = false for Health Rule Status,
     * Metric Label and EventList widgets.
     */
    private static void updateWidgetViewPropsV3(List<WidgetTemplate> widgetTemplates, boolean isGridLayout) {
        for (WidgetTemplate widget : widgetTemplates) {
            // For grid layouts x and y are exchanged, e.g. (2, 5) becomes (5, 2); freeform
            // positions are left as they are.
            if(isGridLayout){
                int temp=widget.getX();
                widget.setX(widget.getY());
                widget.setY(temp);
            }

            // These three widget types have their time range hidden in every layout.
            if((widget instanceof HealthRuleStatusWidgetTemplate)||(widget instanceof MetricLabelWidgetTemplate)||(widget instanceof EventListWidgetTemplate)){
                widget.setShowTimeRange(false);
            }


        }
    }
    /**
     * For freeform layouts, clears the titles of Metric Label and Health list widgets and disables their
     * showTimeRange property.
     */
    private static void updateWidgetViewPropsV4(List<WidgetTemplate> widgetTemplates, boolean isGridLayout) {

        // Grid layouts are not changed by this step.
        if(!isGridLayout){
            for (WidgetTemplate widget : widgetTemplates) {
                if((widget instanceof HealthRuleStatusWidgetTemplate)||(widget instanceof MetricLabelWidgetTemplate)){
                    widget.setShowTimeRange(false);
                    // Event list widgets, covered by the V3 step, keep their titles here.
                    widget.setTitle("");
                }
            }
        }
    }




}
