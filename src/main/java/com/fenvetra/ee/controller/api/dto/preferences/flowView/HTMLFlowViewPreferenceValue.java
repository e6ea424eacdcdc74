/*
 * Stores flow map view settings as a preference value: backend grouping, the members shown, line
 * style, zoom and pan state, three item filters and per-technology visibility flags. setDefaults
 * resets grouping, line style and the nine visibility flags through their setters. It leaves
 * members, filters, position, zoom, ungroupableBackends and persistZoomAndPan as they were.
 * Everything else is set and read through plain accessors with no validation or derived values.
 * Two constants give the preference type key and the name of the default flow map.
 */
package com.fenvetra.ee.controller.api.dto.preferences.flowView;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.preferences.AUserPreferenceValue;

/**
 * Value class for HTML FlowMap preference (user defined)
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class HTMLFlowViewPreferenceValue extends AUserPreferenceValue
{
    /**
     * The initializers give a new instance grouping on, a minimum group size of 2 and
     * useDottedLineAsync false; setDefaults writes these same three values again, so both paths
     * agree.
     */
    private boolean groupBackendsByType = true;
    private int minimumBackendGroupSize = 2;
    /**
     * Null until setMembers is called; the array is stored and returned by reference, not copied.
     */
    private FlowViewMember[] members;
    //Out of the two dotted lines across direction (async/messaging),
    //this flag indicates which of them is to be made dotted(async/messaging).
    private boolean useDottedLineAsync = false;
    /**
     * setDefaults does not touch this flag, and nothing here reads it before returning position or
     * zoom.
     */
    private boolean persistZoomAndPan = false;
    private Position3D position;
    /**
     * Has no initializer, so it reads 0.0f until setZoom is called; setDefaults leaves it alone.
     */
    private float zoom;
    /**
     * All three filters are null until set; neither the constructor nor setDefaults creates one.
     */
    private FlowItemFilter componentFilter;
    private FlowItemFilter backendFilter;
    private FlowItemFilter applicationFilter;
    /**
     * Kept as the caller's array and returned by reference, so edits to its elements change this
     * preference.
     */
    private long[] ungroupableBackends;
    /**
     * Unlike the grouping fields, the nine visibility flags have no initializer. A newly
     * constructed instance therefore reports false for every one; for example, isJavaVisible()
     * returns false until setDefaults or setJavaVisible(true) runs.
     */
    private boolean javaVisible;
    private boolean dotNetVisible;
    private boolean databaseVisible;
    private boolean messagingVisible;
    private boolean webVisible;
    private boolean loadVisible;
    private boolean otherVisible;
    private boolean nodejsVisible;
    private boolean phpVisible;

    /**
     * Goes through the setters rather than assigning fields, so a subclass that overrides any of
     * them sees these calls. Example: after new HTMLFlowViewPreferenceValue().setDefaults(),
     * isPhpVisible() is true, getMinimumBackendGroupSize() is 2, and getZoom() is still 0.0f.
     */
    public void setDefaults() {
        setMinimumBackendGroupSize(2);
        setGroupBackendsByType(true);
        setUseDottedLineAsync(false);
        setJavaVisible(true);
        setDotNetVisible(true);
        setDatabaseVisible(true);
        setMessagingVisible(true);
        setWebVisible(true);
        setLoadVisible(true);
        setOtherVisible(true);
        setNodejsVisible(true);
        setPhpVisible(true);
    }


    /** Preference type key of the flow map preference. **/
    public static final String FLOW_VIEW_PREFERENCE_TYPE = "HTML_FLOW_VIEW";

    /** Preference name of the default flow map. **/
    public static final String FLOW_VIEW_PREFERENCE_NAME = "Default Flow Map";

    public boolean isGroupBackendsByType() {
        return groupBackendsByType;
    }

    public void setGroupBackendsByType(final boolean groupBackendsByType) {
        this.groupBackendsByType = groupBackendsByType;
    }

    public int getMinimumBackendGroupSize() {
        return minimumBackendGroupSize;
    }

    /**
     * Any int is stored, including zero or a negative value; nothing here holds the default of 2
     * as a floor.
     */
    public void setMinimumBackendGroupSize(final int minimumBackendGroupSize) {
        this.minimumBackendGroupSize = minimumBackendGroupSize;
    }

    public FlowViewMember[] getMembers() {
        return members;
    }

    public void setMembers(FlowViewMember[] members) {
        this.members = members;
    }

    public boolean isUseDottedLineAsync() {
        return useDottedLineAsync;
    }

    public void setUseDottedLineAsync(boolean useDottedLineAsync) {
        this.useDottedLineAsync = useDottedLineAsync;
    }

    public FlowItemFilter getComponentFilter() {
        return componentFilter;
    }

    public void setComponentFilter(FlowItemFilter componentFilter) {
        this.componentFilter = componentFilter;
    }

    public FlowItemFilter getBackendFilter() {
        return backendFilter;
    }

    public void setBackendFilter(FlowItemFilter backendFilter) {
        this.backendFilter = backendFilter;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public Position3D getPosition() {
        return position;
    }

    public void setPosition(Position3D position) {
        this.position = position;
    }

    public boolean isPersistZoomAndPan() {
        return persistZoomAndPan;
    }

    public void setPersistZoomAndPan(boolean persistZoomAndPan) {
        this.persistZoomAndPan = persistZoomAndPan;
    }

    public long[] getUngroupableBackends() {
        return ungroupableBackends;
    }

    public void setUngroupableBackends(long[] ungroupableBackends) {
        this.ungroupableBackends = ungroupableBackends;
    }

    public FlowItemFilter getApplicationFilter() {
        return applicationFilter;
    }

    public void setApplicationFilter(FlowItemFilter applicationFilter) {
        this.applicationFilter = applicationFilter;
    }

    public boolean isJavaVisible() {
        return javaVisible;
    }

    public void setJavaVisible(boolean javaVisible) {
        this.javaVisible = javaVisible;
    }

    public boolean isDotNetVisible() {
        return dotNetVisible;
    }

    public void setDotNetVisible(boolean dotNetVisible) {
        this.dotNetVisible = dotNetVisible;
    }

    public boolean isDatabaseVisible() {
        return databaseVisible;
    }

    public void setDatabaseVisible(boolean databaseVisible) {
        this.databaseVisible = databaseVisible;
    }

    public boolean isMessagingVisible() {
        return messagingVisible;
    }

    public void setMessagingVisible(boolean messagingVisible) {
        this.messagingVisible = messagingVisible;
    }

    public boolean isWebVisible() {
        return webVisible;
    }

    public void setWebVisible(boolean webVisible) {
        this.webVisible = webVisible;
    }

    public boolean isLoadVisible() {
        return loadVisible;
    }

    public void setLoadVisible(boolean loadVisible) {
        this.loadVisible = loadVisible;
    }

    public boolean isOtherVisible() {
        return otherVisible;
    }

    public void setOtherVisible(boolean otherVisible) {
        this.otherVisible = otherVisible;
    }

    public boolean isNodejsVisible() {
        return nodejsVisible;
    }

    public void setNodejsVisible(boolean nodejsVisible) {
        this.nodejsVisible = nodejsVisible;
    }

    public boolean isPhpVisible() {
        return phpVisible;
    }

    public void setPhpVisible(boolean phpVisible) {
        this.phpVisible = phpVisible;
    }
}
