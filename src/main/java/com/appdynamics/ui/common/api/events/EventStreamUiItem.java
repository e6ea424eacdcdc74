/*
 * Turns either an event summary or a request segment record into one flat item for an event stream
 * list. Each constructor sets the item type first and then returns early on a null source, so that
 * item keeps its type but has id 0, a null itemId and default values everywhere else. The event
 * path stores -1 for a missing time or entity id, while the request segment path copies its values
 * as given. Both constructors end by deriving itemId from the type and id. The remaining methods
 * are plain bean getters and setters.
 */
package com.appdynamics.ui.common.api.events;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.Severity;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.TypedNameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;

/**
 * Fields a source does not fill keep Java defaults (null, 0 or false). Only the event constructor
 * writes eventType, severity, diagnosticSessionGUID, properties, actionExecutionGuid,
 * triggerEventReactorId and affectedEntities. Only the request segment constructor writes
 * experience and url. Neither constructor writes username.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EventStreamUiItem {
    /**
     * Set before any null check in both constructors, and used as the prefix of itemId.
     */
    private EventStreamUiItemType type;
    private EventType eventType;
    private Severity severity;
    private String experience;
    private String url;
    private String requestGUID;
    private String diagnosticSessionGUID;
    private String summary;
    private String itemId;
    private String username;
    private long id;
    private long time;
    private long businessTransactionId;
    private long applicationId;
    private long applicationComponentId;
    private long applicationComponentNodeId;
    private long dbMonitorConfigId;
    private long backEndId;
    private long serviceEndPointId;
    private boolean archived;
    private TypedNameValuePair[] properties;
    private String actionExecutionGuid;
    private long triggerEventReactorId;
    private EntityDefinition[] affectedEntities;

    /**
     * Leaves every field at its default, so type and itemId stay null until a setter fills them.
     */
    public EventStreamUiItem() {
    }

    /**
     * Maps an event summary onto the item, substituting -1 wherever the summary lacks a time, an
     * entity or a policy id.
     */
    public EventStreamUiItem(EventSummary eventSummary) {
        this.type = EventStreamUiItemType.EVENT;
        // A null summary still yields an EVENT item, but with id 0 and no itemId.
        if (eventSummary == null) {
            return;
        }
        this.eventType = eventSummary.getEventType();
        // ERROR becomes CRITICAL, INFO stays INFO and WARN becomes WARNING. Any other value,
        // including null, leaves severity null.
        if (eventSummary.getSeverity() == NotificationSeverity.ERROR) {
            this.severity = Severity.CRITICAL;
        } else if (eventSummary.getSeverity() == NotificationSeverity.INFO) {
            this.severity = Severity.INFO;
        } else if (eventSummary.getSeverity() == NotificationSeverity.WARN) {
            this.severity = Severity.WARNING;
        }
        this.id = eventSummary.getId();
        this.summary = eventSummary.getEventSummary();
        // -1 marks an event with no time, so readers cannot treat 0 as "missing" here.
        this.time = eventSummary.getEventTime() != null ? eventSummary.getEventTime().getTime() : -1;
        // Each lookup takes the affected entity of one type, and the id becomes -1 when there is
        // none. For example, an event touching only an application and a node gets both of those
        // ids, while the business transaction, backend, service end point and DB monitor config
        // ids are all -1.
        EntityDefinition appDef = eventSummary.getAffectedEntityByEntityType(EntityType.APPLICATION);
        this.applicationId = appDef != null ? appDef.getEntityId() : -1;
        EntityDefinition componentDef = eventSummary.getAffectedEntityByEntityType(EntityType.APPLICATION_COMPONENT);
        this.applicationComponentId = componentDef != null ? componentDef.getEntityId() : -1;
        EntityDefinition nodeDef = eventSummary.getAffectedEntityByEntityType(EntityType.APPLICATION_COMPONENT_NODE);
        this.applicationComponentNodeId = nodeDef != null ? nodeDef.getEntityId() : -1;
        EntityDefinition btDef = eventSummary.getAffectedEntityByEntityType(EntityType.BUSINESS_TRANSACTION);
        this.businessTransactionId = btDef != null ? btDef.getEntityId() : -1;
        EntityDefinition backEndDef = eventSummary.getAffectedEntityByEntityType(EntityType.BACKEND);
        this.backEndId = backEndDef != null ? backEndDef.getEntityId() : -1;
        EntityDefinition serviceEndPointDef = eventSummary.getAffectedEntityByEntityType(EntityType.SERVICE_END_POINT);
        this.serviceEndPointId = serviceEndPointDef != null ? serviceEndPointDef.getEntityId() : -1;
        EntityDefinition dbMonitorConfigDef = eventSummary.getAffectedEntityByEntityType(EntityType.DB_MONITOR_CONFIG);
        this.dbMonitorConfigId = dbMonitorConfigDef != null ? dbMonitorConfigDef.getEntityId() : -1;
        // Both GUID fields receive the same summary guid.
        this.requestGUID = eventSummary.getGuid();
        this.diagnosticSessionGUID = eventSummary.getGuid();
        this.archived = eventSummary.isArchived();
        this.properties = eventSummary.getProperties();
        this.actionExecutionGuid = eventSummary.getCorrelationKeyValueByType(EventCorrelationType.ACTION_EXECUTION_GUID);
        String triggerEventReactorId = eventSummary.getCorrelationKeyValueByType(EventCorrelationType.POLICY_ID);
        // The policy id arrives as a string and is parsed here. For example, "42" gives 42 and an
        // absent value gives -1. A non-numeric value throws NumberFormatException out of the
        // constructor.
        this.triggerEventReactorId = triggerEventReactorId != null ? Long.valueOf(triggerEventReactorId) : -1;
        // Must run after type and id are set. For example, EVENT with id 42 gives "EVENT_42".
        this.itemId = generateItemIdForEventStreamUiItem();
        this.affectedEntities = eventSummary.getAffectedEntities();
    }

    /**
     * Maps a request segment record onto the item, copying its ids and time without substituting
     * -1.
     */
    public EventStreamUiItem(RequestSegmentData requestSegmentData) {
        this.type = EventStreamUiItemType.REQUEST_SEGMENT_DATA;
        // A null record still yields a REQUEST_SEGMENT_DATA item, but with id 0 and no itemId.
        if (requestSegmentData == null) {
            return;
        }
        this.experience = requestSegmentData.getUserExperience();
        this.url = requestSegmentData.getURL();

        this.requestGUID = requestSegmentData.getRequestGUID();
        this.summary = requestSegmentData.getSummary();
        this.id = requestSegmentData.getId();
        // Copied as is. The backend, service end point and DB monitor config ids are never set on
        // this path, so they stay 0 rather than -1.
        this.applicationId = requestSegmentData.getApplicationId();
        this.applicationComponentId = requestSegmentData.getApplicationComponentId();
        this.applicationComponentNodeId = requestSegmentData.getApplicationComponentNodeId();
        this.businessTransactionId = requestSegmentData.getBusinessTransactionId();
        this.archived = requestSegmentData.isArchived();
        // The item time comes from the server start time of the segment.
        this.time = requestSegmentData.getServerStartTime();
        // For example, id 7 gives "REQUEST_SEGMENT_DATA_7".
        this.itemId = generateItemIdForEventStreamUiItem();
    }

    public EventStreamUiItemType getType() {
        return type;
    }

    public void setType(EventStreamUiItemType type) {
        this.type = type;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public Severity getSeverity() {
        return severity;
    }

    public void setSeverity(Severity severity) {
        this.severity = severity;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }


    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getRequestGUID() {
        return requestGUID;
    }

    public void setRequestGUID(String requestGUID) {
        this.requestGUID = requestGUID;
    }

    public String getDiagnosticSessionGUID() {
        return diagnosticSessionGUID;
    }

    public void setDiagnosticSessionGUID(String diagnosticSessionGUID) {
        this.diagnosticSessionGUID = diagnosticSessionGUID;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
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

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(long applicationId) {
        this.applicationId = applicationId;
    }

    public long getBackEndId() {
        return backEndId;
    }

    public void setBackEndId(long backEndId) {
        this.backEndId = backEndId;
    }

    public long getServiceEndPointId() {
        return serviceEndPointId;
    }

    public void setServiceEndPointId(long serviceEndPointId) {
        this.serviceEndPointId = serviceEndPointId;
    }

    public long getDbMonitorConfigId() {
        return dbMonitorConfigId;
    }

    public void setDbMonitorConfigId(long dbMonitorConfigId) {
        this.dbMonitorConfigId = dbMonitorConfigId;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public TypedNameValuePair[] getProperties() {
        return properties;
    }

    public void setProperties(TypedNameValuePair[] properties) {
        this.properties = properties;
    }

    public String getActionExecutionGuid() {
        return actionExecutionGuid;
    }

    public void setActionExecutionGuid(String actionExecutionGuid) {
        this.actionExecutionGuid = actionExecutionGuid;
    }


    public long getTriggerEventReactorId() {
        return triggerEventReactorId;
    }

    public void setTriggerEventReactorId(long triggerEventReactorId) {
        this.triggerEventReactorId = triggerEventReactorId;
    }


    public EntityDefinition[] getAffectedEntities() {
        return affectedEntities;
    }

    public void setAffectedEntities(EntityDefinition[] affectedEntities) {
        this.affectedEntities = affectedEntities;
    }

    /**
     * Joins the enum constant name and the id with an underscore. A null type throws
     * NullPointerException. Only the constructors call this, so a later setType or setId does not
     * refresh itemId.
     */
    private String generateItemIdForEventStreamUiItem() {
        return getType().toString() + "_" + getId();
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
