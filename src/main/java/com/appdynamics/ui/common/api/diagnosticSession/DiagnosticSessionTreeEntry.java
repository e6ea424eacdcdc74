/*
 * Represents one node of a diagnostic-session tree sent to the UI, and nests further nodes of the
 * same type through its children array. The only constructor builds a node from an EventSummary:
 * it marks the node as EVENT, copies the summary text, guid, subtype, start time and end time, and
 * takes the business transaction, component and node ids from the affected entities. The names,
 * application id, id, icon, request GUID, request-segment fields and children are never set by the
 * constructor and must be filled through setters afterwards.
 */
package com.appdynamics.ui.common.api.diagnosticSession;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventSummary;

@UiCodeGen
@TSCodeGen(exclude = true)
public class DiagnosticSessionTreeEntry {

    private String id;
    private String name;
    /**
     * Stays null unless set; the constructor assigns EVENT only when it is given a non-null
     * summary.
     */
    private DiagnosticSessionTreeEntryType entryType;
    private String summary;
    private String guid;
    private String requestGUID;
    private String rsdUserExperience;
    private String diagnosticSessionType;
    /**
     * Holds -1 when the source event had no event time, which keeps it apart from a real value of
     * 0.
     */
    private long timeInMillisec;
    private long sessionEndTimeInMillisec;
    private long rsdExecutionTimeMilliSec;
    /**
     * The constructor never sets this field, so it stays 0 until setApplicationId is called.
     */
    private long applicationId;
    /**
     * These three ids stay 0 when no affected entity of the matching type is present.
     */
    private long businessTransactionId;
    private long applicationComponentId;
    private long applicationComponentNodeId;
    private String businessTransactionName;
    private String applicationComponentName;
    private String applicationComponentNodeName;
    /**
     * Null until setChildren is called; a leaf node may keep it null rather than hold an empty
     * array.
     */
    private DiagnosticSessionTreeEntry[] children;
    private String iconSource;

    public String getRequestGUID() {
        return requestGUID;
    }

    public void setRequestGUID(String requestGUID) {
        this.requestGUID = requestGUID;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this node's children.
     */
    public DiagnosticSessionTreeEntry[] getChildren() {
        return children;
    }

    /**
     * Stores the caller's array reference, so later writes to that array are visible through this
     * node.
     */
    public void setChildren(DiagnosticSessionTreeEntry[] children) {
        this.children = children;
    }

    public String getIconSource() {
        return iconSource;
    }

    public void setIconSource(String iconSource) {
        this.iconSource = iconSource;
    }

    /**
     * A summary passed here must have a non-null affected-entities collection, because the loop
     * below iterates it directly.
     */
    public DiagnosticSessionTreeEntry(EventSummary eventSummary) {
        // A null summary returns at once and leaves every field at its default: null references
        // and zero longs, including a null entryType.
        if (eventSummary == null) return;

        setEntryType(DiagnosticSessionTreeEntryType.EVENT);
        setSummary(eventSummary.getEventSummary());
        setGuid(eventSummary.getGuid());
        setDiagnosticSessionType(eventSummary.getSubType());
        // For example, a summary whose getEventTime() is null gives timeInMillisec -1; otherwise
        // the field takes the value of getTime() on the event time.
        long time = -1;
        if(eventSummary.getEventTime() != null) {
            time = eventSummary.getEventTime().getTime();
        }
        setTimeInMillisec(time);
        // The end time is copied as given, with no check for a missing value, unlike the start
        // time above.
        setSessionEndTimeInMillisec(eventSummary.getEndTime());
        // Entities of any other type are ignored. A later entity of the same type overwrites an
        // earlier one, so two BUSINESS_TRANSACTION entries with ids 5 and then 9 leave
        // businessTransactionId at 9.
        for(EntityDefinition eDef : eventSummary.getAffectedEntities()) {
            if (eDef.getEntityType() == EntityType.BUSINESS_TRANSACTION) {
                setBusinessTransactionId(eDef.getEntityId());
            } else if(eDef.getEntityType() == EntityType.APPLICATION_COMPONENT) {
                setApplicationComponentId(eDef.getEntityId());
            } else if (eDef.getEntityType() == EntityType.APPLICATION_COMPONENT_NODE) {
                setApplicationComponentNodeId(eDef.getEntityId());
            }
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(String id) {
        this.id = id;
    }

    public DiagnosticSessionTreeEntryType getEntryType() {
        return entryType;
    }

    public void setEntryType(DiagnosticSessionTreeEntryType entryType) {
        this.entryType = entryType;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getDiagnosticSessionType() {
        return diagnosticSessionType;
    }

    public void setDiagnosticSessionType(String diagnosticSessionType) {
        this.diagnosticSessionType = diagnosticSessionType;
    }

    public long getTimeInMillisec() {
        return timeInMillisec;
    }

    public void setTimeInMillisec(long timeInMillisec) {
        this.timeInMillisec = timeInMillisec;
    }

    public long getSessionEndTimeInMillisec() {
        return sessionEndTimeInMillisec;
    }

    public void setSessionEndTimeInMillisec(long sessionEndTimeInMillisec) {
        this.sessionEndTimeInMillisec = sessionEndTimeInMillisec;
    }

    public long getRsdExecutionTimeMilliSec() {
        return rsdExecutionTimeMilliSec;
    }

    public void setRsdExecutionTimeMilliSec(long rsdExecutionTimeMilliSec) {
        this.rsdExecutionTimeMilliSec = rsdExecutionTimeMilliSec;
    }

    public String getRsdUserExperience() {
        return rsdUserExperience;
    }

    public void setRsdUserExperience(String rsdUserExperience) {
        this.rsdUserExperience = rsdUserExperience;
    }

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public long getBusinessTransactionId() {
        return businessTransactionId;
    }

    public void setBusinessTransactionId(long businessTransactionId) {
        this.businessTransactionId = businessTransactionId;
    }

    public long getApplicationComponentId() {
        return applicationComponentId;
    }

    public void setApplicationComponentId(long applicationComponentId) {
        this.applicationComponentId = applicationComponentId;
    }

    public long getApplicationComponentNodeId() {
        return applicationComponentNodeId;
    }

    public void setApplicationComponentNodeId(long applicationComponentNodeId) {
        this.applicationComponentNodeId = applicationComponentNodeId;
    }

    public String getBusinessTransactionName() {
        return businessTransactionName;
    }

    public void setBusinessTransactionName(String businessTransactionName) {
        this.businessTransactionName = businessTransactionName;
    }

    public String getApplicationComponentName() {
        return applicationComponentName;
    }

    public void setApplicationComponentName(String applicationComponentName) {
        this.applicationComponentName = applicationComponentName;
    }

    public String getApplicationComponentNodeName() {
        return applicationComponentNodeName;
    }

    public void setApplicationComponentNodeName(String applicationComponentNodeName) {
        this.applicationComponentNodeName = applicationComponentNodeName;
    }
}
