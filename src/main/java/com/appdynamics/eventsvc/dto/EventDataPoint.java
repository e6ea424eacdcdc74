/*
 * Mutable bean for one stored event: scalar fields for identity, timing and classification, plus
 * lists of related entities, correlated keys, name-value details and properties, and user
 * comments. The nested static types give those lists their element shapes. Getters return the
 * stored references and setters keep the caller's, so a list changed through either side shows in
 * the bean. The class overrides neither equals nor hashCode, so two points that hold the same data
 * are still distinct as map keys.
 */
package com.appdynamics.eventsvc.dto;

import java.util.List;

/**
 * An event as stored in the event service.
 */
public class EventDataPoint {
    /**
     * Primitive fields read 0 or false until set, so an unset id cannot be told apart from an id
     * of 0, unlike guid, which stays null.
     */
    private long id;
    private String guid;
    private long timestampMsec;
    private long pickupTimestamp;
    private long endTime;
    private boolean archived;
    private String eventType;
    private String subType;
    private String severity;
    private String summary;
    private RelatedEntity triggeredEntity;
    /**
     * Every list field starts as null rather than empty, so readers must check for null before
     * iterating.
     */
    private List<RelatedEntity> linkedEntities;
    private List<CorrelatedKey> correlatedKeys;
    private List<NameValuePair<String>> eventDetails;
    /**
     * Numeric properties use NameValuePair<Long>, so a value may be null, and unboxing such a
     * value into a long throws NullPointerException.
     */
    private List<NameValuePair<Long>> numericProperties;
    private List<NameValuePair<String>> textProperties;
    private List<UserComment> userComment;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public long getTimestampMsec() {
        return timestampMsec;
    }

    public void setTimestampMsec(long timestampMsec) {
        this.timestampMsec = timestampMsec;
    }

    public long getPickupTimestamp() {
        return pickupTimestamp;
    }

    public void setPickupTimestamp(long pickupTimestamp) {
        this.pickupTimestamp = pickupTimestamp;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public RelatedEntity getTriggeredEntity() {
        return triggeredEntity;
    }

    public void setTriggeredEntity(RelatedEntity triggeredEntity) {
        this.triggeredEntity = triggeredEntity;
    }

    /**
     * Returns the stored list itself, so any change made through it changes this event.
     */
    public List<RelatedEntity> getLinkedEntities() {
        return linkedEntities;
    }

    /**
     * Keeps the given reference, so later edits to that list by the caller also change this event.
     */
    public void setLinkedEntities(List<RelatedEntity> linkedEntities) {
        this.linkedEntities = linkedEntities;
    }

    public List<CorrelatedKey> getCorrelatedKeys() {
        return correlatedKeys;
    }

    public void setCorrelatedKeys(List<CorrelatedKey> correlatedKeys) {
        this.correlatedKeys = correlatedKeys;
    }

    public List<NameValuePair<String>> getEventDetails() {
        return eventDetails;
    }

    public void setEventDetails(List<NameValuePair<String>> eventDetails) {
        this.eventDetails = eventDetails;
    }

    public List<NameValuePair<Long>> getNumericProperties() {
        return numericProperties;
    }

    public void setNumericProperties(List<NameValuePair<Long>> numericProperties) {
        this.numericProperties = numericProperties;
    }

    public List<NameValuePair<String>> getTextProperties() {
        return textProperties;
    }

    public void setTextProperties(List<NameValuePair<String>> textProperties) {
        this.textProperties = textProperties;
    }

    public List<UserComment> getUserComment() {
        return userComment;
    }

    public void setUserComment(List<UserComment> userComment) {
        this.userComment = userComment;
    }

    /**
     * Generic name and value pair; this class uses it with String for details and text properties
     * and with Long for numeric properties.
     */
    public static class NameValuePair<T> {
        private String name;
        private T value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public T getValue() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }

    /**
     * Pairs an entity type string with a list of numeric ids, both null until set.
     */
    public static class RelatedEntity {
        private String entityType;
        private List<Long> ids;

        public String getEntityType() {
            return entityType;
        }

        public void setEntityType(String entityType) {
            this.entityType = entityType;
        }

        /**
         * Returns the id list as stored; its elements are boxed Long values, which can be null.
         */
        public List<Long> getIds() {
            return ids;
        }

        public void setIds(List<Long> ids) {
            this.ids = ids;
        }
    }

    /**
     * Pairs one correlation type with a list of string values, both null until set.
     */
    public static class CorrelatedKey {
        private String correlationType;
        private List<String> correlationValues;

        public String getCorrelationType() {
            return correlationType;
        }

        public void setCorrelationType(String correlationType) {
            this.correlationType = correlationType;
        }

        public List<String> getCorrelationValues() {
            return correlationValues;
        }

        public void setCorrelationValues(List<String> correlationValues) {
            this.correlationValues = correlationValues;
        }
    }
}
