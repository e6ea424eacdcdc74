/*
 * Holds one row of a snapshot waterfall: an id, two chain-position flags, the component node,
 * component and backend the row belongs to, a user-experience error flag, and the list of
 * SnapshotWaterfallSegment pieces drawn inside it.
 * SnapshotWaterfallUiService.getSnapshotWaterfallDataForRsd returns lists of these rows for a
 * filter. All state is plain mutable fields behind getters and setters with no validation, except
 * that the segment list is kept non-null.
 */
package com.appdynamics.ui.api.apm.snapshot;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.ArrayList;

/**
 * Waterfall rectangle item that can consist of one or more conjoined segments
 * @see SnapshotWaterfallSegment
 */
@TSCodeGen(exclude=true)
@AS3CodeGen(exclude=true)
@UiCodeGen()
public class SnapshotWaterfallItem {
    /**
     * A numeric id, unlike the String id carried by each segment.
     */
    private long id;
    /**
     * Each segment has its own copy of both chain flags, and nothing here derives the row's values
     * from its segments or keeps them in step.
     */
    private boolean firstInChain;
    private boolean endSegment;
    /**
     * Primitive ids default to 0 and the name fields to null when their setter is never called, so
     * an unset id reads as 0.
     */
    private long componentNodeId;
    private String componentNodeName;
    private long componentId;
    private String componentName;
    private String componentTypeName;
    private boolean unresolvedBackend;
    private long backendId;
    private String backendName;
    private String backendExitPointType;
    private boolean userExperienceError;
    /**
     * Starts as an empty list, so a freshly built row never has null segments.
     */
    private ArrayList<SnapshotWaterfallSegment> segments = new ArrayList<SnapshotWaterfallSegment>();


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isFirstInChain() {
        return firstInChain;
    }

    public void setFirstInChain(boolean firstInChain) {
        this.firstInChain = firstInChain;
    }

    public boolean isEndSegment() {
        return endSegment;
    }

    public void setEndSegment(boolean endSegment) {
        this.endSegment = endSegment;
    }

    public long getComponentNodeId() {
        return componentNodeId;
    }

    public void setComponentNodeId(long componentNodeId) {
        this.componentNodeId = componentNodeId;
    }

    public String getComponentNodeName() {
        return componentNodeName;
    }

    public void setComponentNodeName(String componentNodeName) {
        this.componentNodeName = componentNodeName;
    }

    public long getComponentId() {
        return componentId;
    }

    public void setComponentId(long componentId) {
        this.componentId = componentId;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public String getComponentTypeName() {
        return componentTypeName;
    }

    public void setComponentTypeName(String componentTypeName) {
        this.componentTypeName = componentTypeName;
    }

    public boolean isUnresolvedBackend() {
        return unresolvedBackend;
    }

    public void setUnresolvedBackend(boolean unresolvedBackend) {
        this.unresolvedBackend = unresolvedBackend;
    }

    public long getBackendId() {
        return backendId;
    }

    public void setBackendId(long backendId) {
        this.backendId = backendId;
    }

    public String getBackendName() {
        return backendName;
    }

    public void setBackendName(String backendName) {
        this.backendName = backendName;
    }

    public String getBackendExitPointType() {
        return backendExitPointType;
    }

    public void setBackendExitPointType(String backendExitPointType) {
        this.backendExitPointType = backendExitPointType;
    }

    public boolean isUserExperienceError() {
        return userExperienceError;
    }

    public void setUserExperienceError(boolean userExperienceError) {
        this.userExperienceError = userExperienceError;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes segments changes this row.
     */
    public ArrayList<SnapshotWaterfallSegment> getSegments() {
        return segments;
    }

    /**
     * A null argument is replaced by a new empty list, so with the initializer getSegments never
     * returns null; a non-null list is stored by reference, not copied.
     */
    public void setSegments(ArrayList<SnapshotWaterfallSegment> segments) {
        if (segments == null) {
            this.segments = new ArrayList<SnapshotWaterfallSegment>();
        }
        else {
            this.segments = segments;
        }
    }
}
