/*
 * Carries the whole saved state of the older flow map as a mutable serializable bean. That state
 * covers the member layout, backend grouping rules, hidden or ungroupable ids, canvas size,
 * colors, font sizes with their caps, zoom visibility thresholds and the saved zoom and center.
 * Every field has a plain getter and setter with no validation. It can be built empty, or from an
 * HTML flow map preference, which fills only part of the fields and leaves the rest at their
 * defaults.
 */
package com.fenvetra.ee.controller.api.dto.preferences.flowView;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.preferences.AUserPreferenceValue;

/**
 * Value of the older (non HTML) flow map preference.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class FlowViewPreferenceValue extends AUserPreferenceValue {
    private static final long serialVersionUID = 1L;

    /**
     * Null until set, unlike FlowViewGroup, whose member array starts empty.
     */
    private FlowViewMember[] members;
    /**
     * True by default, so a new value groups backends by type unless that is turned off.
     */
    private boolean groupBackendsByType = true;
    /**
     * Defaults to 2, and the setter stores any value as given, so 0 or a negative number is not
     * rejected here.
     */
    private int minimumBackendGroupSize = 2;
    /**
     * These id arrays stay null until set, and the HTML constructor leaves a hidden list null when
     * the matching filter is absent.
     */
    private long[] ungroupableBackends;
    private long[] hiddenBackends;
    private long[] hiddenComponents;
    private boolean saveZoomAndPan;
    private int width;
    private int height;
    private long[] backgroundColors;
    /**
     * Each font size is paired with a max field, but the setters do not clamp one against the
     * other, so a size above its max is stored as given.
     */
    private int nodeNumberBadgeFontSize;
    private int maxNodeNumberBadgeFontSize;
    private int petFontSize;
    private int maxPetFontSize;
    private int flowStatsFontSize;
    private int maxFlowStatsFontSize;
    /**
     * The zoom thresholds are doubles while zoomLevel is a float, and the HTML constructor fills
     * only zoomLevel, leaving both thresholds at 0.0.
     */
    private double minZoomForPetLabelVisibility;
    private double minZoomForExitStatVisibility;
    private float zoomLevel;
    private Position3D center;

    public FlowViewMember[] getMembers() {
        return members;
    }

    public void setMembers(FlowViewMember[] members) {
        this.members = members;
    }

    public boolean isGroupBackendsByType() {
        return groupBackendsByType;
    }

    public void setGroupBackendsByType(boolean groupBackendsByType) {
        this.groupBackendsByType = groupBackendsByType;
    }

    public int getMinimumBackendGroupSize() {
        return minimumBackendGroupSize;
    }

    public void setMinimumBackendGroupSize(int minimumBackendGroupSize) {
        this.minimumBackendGroupSize = minimumBackendGroupSize;
    }

    public long[] getUngroupableBackends() {
        return ungroupableBackends;
    }

    public void setUngroupableBackends(long[] ungroupableBackends) {
        this.ungroupableBackends = ungroupableBackends;
    }

    public long[] getHiddenBackends() {
        return hiddenBackends;
    }

    public void setHiddenBackends(long[] hiddenBackends) {
        this.hiddenBackends = hiddenBackends;
    }

    public long[] getHiddenComponents() {
        return hiddenComponents;
    }

    public void setHiddenComponents(long[] hiddenComponents) {
        this.hiddenComponents = hiddenComponents;
    }

    public boolean isSaveZoomAndPan() {
        return saveZoomAndPan;
    }

    public void setSaveZoomAndPan(boolean saveZoomAndPan) {
        this.saveZoomAndPan = saveZoomAndPan;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long[] getBackgroundColors() {
        return backgroundColors;
    }

    public void setBackgroundColors(long[] backgroundColors) {
        this.backgroundColors = backgroundColors;
    }

    public int getNodeNumberBadgeFontSize() {
        return nodeNumberBadgeFontSize;
    }

    public void setNodeNumberBadgeFontSize(int nodeNumberBadgeFontSize) {
        this.nodeNumberBadgeFontSize = nodeNumberBadgeFontSize;
    }

    public int getMaxNodeNumberBadgeFontSize() {
        return maxNodeNumberBadgeFontSize;
    }

    public void setMaxNodeNumberBadgeFontSize(int maxNodeNumberBadgeFontSize) {
        this.maxNodeNumberBadgeFontSize = maxNodeNumberBadgeFontSize;
    }

    public int getPetFontSize() {
        return petFontSize;
    }

    public void setPetFontSize(int petFontSize) {
        this.petFontSize = petFontSize;
    }

    public int getMaxPetFontSize() {
        return maxPetFontSize;
    }

    public void setMaxPetFontSize(int maxPetFontSize) {
        this.maxPetFontSize = maxPetFontSize;
    }

    public int getFlowStatsFontSize() {
        return flowStatsFontSize;
    }

    public void setFlowStatsFontSize(int flowStatsFontSize) {
        this.flowStatsFontSize = flowStatsFontSize;
    }

    public int getMaxFlowStatsFontSize() {
        return maxFlowStatsFontSize;
    }

    public void setMaxFlowStatsFontSize(int maxFlowStatsFontSize) {
        this.maxFlowStatsFontSize = maxFlowStatsFontSize;
    }

    public double getMinZoomForPetLabelVisibility() {
        return minZoomForPetLabelVisibility;
    }

    public void setMinZoomForPetLabelVisibility(double minZoomForPetLabelVisibility) {
        this.minZoomForPetLabelVisibility = minZoomForPetLabelVisibility;
    }

    public double getMinZoomForExitStatVisibility() {
        return minZoomForExitStatVisibility;
    }

    public void setMinZoomForExitStatVisibility(double minZoomForExitStatVisibility) {
        this.minZoomForExitStatVisibility = minZoomForExitStatVisibility;
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public Position3D getCenter() {
        return center;
    }

    public void setCenter(Position3D center) {
        this.center = center;
    }

    /**
     * Leaves grouping on with a minimum group size of 2, and every other field at its Java
     * default.
     */
    public FlowViewPreferenceValue() {
    }

    /**
     * Takes the members, backend grouping, ungroupable backends, the ids hidden by the backend and
     * component filters and the zoom-and-pan choice of the HTML preference. The member array is
     * shared with the HTML preference, not copied.
     */
    public FlowViewPreferenceValue(HTMLFlowViewPreferenceValue html) {
        // html must not be null, since this first call on it would throw. Width, height, colors,
        // font sizes and zoom thresholds are not copied and keep their defaults, while the
        // grouping defaults are overwritten by whatever the HTML value holds.
        this.members = html.getMembers();
        this.groupBackendsByType = html.isGroupBackendsByType();
        this.minimumBackendGroupSize = html.getMinimumBackendGroupSize();
        this.ungroupableBackends = html.getUngroupableBackends();
        // Without this check, an HTML value with no backend filter would throw a
        // NullPointerException here; instead, hiddenBackends is simply left null.
        if (html.getBackendFilter() != null) {
            this.hiddenBackends = html.getBackendFilter().getEntityIds();
        }
        // The same guard applies to the component filter, so either hidden list can be null
        // independently of the other.
        if (html.getComponentFilter() != null) {
            this.hiddenComponents = html.getComponentFilter().getEntityIds();
        }
        // The HTML persistZoomAndPan flag maps onto saveZoomAndPan, and the HTML zoom and position
        // become zoomLevel and center.
        this.saveZoomAndPan = html.isPersistZoomAndPan();
        this.zoomLevel = html.getZoom();
        this.center = html.getPosition();
    }
}
