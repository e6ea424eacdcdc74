/*
 * Builds the event service data point from one processed event, field by field: plain values are
 * copied, the map-based parts are flattened into lists, and the nested messages are turned into
 * the service's own objects. The static helper pair builds the name/value entries shared by
 * details, numeric properties and text properties. A new data point and new lists are created on
 * each call, so nothing is shared between results.
 */
package com.appdynamics.dis.events.utils;

import com.appdynamics.dis.events.metadata.EntityIds;
import com.appdynamics.dis.events.metadata.Strings;
import com.appdynamics.dis.events.packets.ProcessedEvent;
import com.appdynamics.eventsvc.dto.EventDataPoint;
import com.appdynamics.eventsvc.dto.UserComment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Converts an event processed by DIS into the data point stored in the event service.
 */
public final class EventDataPointFactory {

    private EventDataPointFactory() {
    }

    public static EventDataPoint convert(ProcessedEvent event) {
        EventDataPoint dataPoint = new EventDataPoint();
        dataPoint.setId(event.getId());
        dataPoint.setGuid(event.getGuid());
        dataPoint.setTimestampMsec(event.getEventTime());
        // An event time of 0 counts as unset: the timestamp is copied as 0 while the pickup time
        // falls back to the current clock, e.g. eventTime 0 gives a pickup time of now and
        // eventTime 1500 gives 1500 for both.
        dataPoint.setPickupTimestamp(event.getEventTime() != 0 ? event.getEventTime() : System.currentTimeMillis());
        dataPoint.setEndTime(event.getEndTime());
        dataPoint.setArchived(event.getArchived());
        dataPoint.setEventType(event.getEventType().name());
        dataPoint.setSeverity(event.getSeverity().name());
        dataPoint.setSummary(event.getSummary());
        dataPoint.setSubType(event.getSubType());

        // Each map entry becomes one name/value pair; an empty map gives an empty list, never
        // null.
        List<EventDataPoint.NameValuePair<String>> details = new ArrayList<>();
        for (Map.Entry<String, String> entry : event.getEventDetails().getDetailsMap().entrySet()) {
            details.add(pair(entry.getKey(), entry.getValue()));
        }
        dataPoint.setEventDetails(details);

        List<EventDataPoint.NameValuePair<Long>> numeric = new ArrayList<>();
        for (Map.Entry<String, Long> entry : event.getEventProperties().getNumericPropertiesMap().entrySet()) {
            numeric.add(pair(entry.getKey(), entry.getValue()));
        }
        dataPoint.setNumericProperties(numeric);
        // Numeric and text properties stay in separate lists, matching the Long/String split made
        // when the event was built.
        List<EventDataPoint.NameValuePair<String>> text = new ArrayList<>();
        for (Map.Entry<String, String> entry : event.getEventProperties().getTextPropertiesMap().entrySet()) {
            text.add(pair(entry.getKey(), entry.getValue()));
        }
        dataPoint.setTextProperties(text);

        List<EventDataPoint.RelatedEntity> linked = new ArrayList<>();
        for (Map.Entry<String, EntityIds> entry : event.getAffectedEntities().getEntriesMap().entrySet()) {
            // Entity types mapped to an empty id list are left out, so a type with ids [] adds
            // nothing while one with [7, 9] becomes a related entity with ids 7 and 9.
            if (entry.getValue().getEntityidsCount() == 0) {
                continue;
            }
            EventDataPoint.RelatedEntity entity = new EventDataPoint.RelatedEntity();
            entity.setEntityType(entry.getKey());
            // The ids are copied into a new ArrayList rather than handed over as the message's
            // list.
            entity.setIds(new ArrayList<>(entry.getValue().getEntityidsList()));
            linked.add(entity);
        }
        dataPoint.setLinkedEntities(linked);

        List<EventDataPoint.CorrelatedKey> keys = new ArrayList<>();
        // Unlike the affected entities, correlation keys with an empty value list are kept and
        // passed on with an empty list.
        for (Map.Entry<String, Strings> entry : event.getCorrelationKeys().getEntriesMap().entrySet()) {
            EventDataPoint.CorrelatedKey key = new EventDataPoint.CorrelatedKey();
            key.setCorrelationType(entry.getKey());
            key.setCorrelationValues(new ArrayList<>(entry.getValue().getStringsList()));
            keys.add(key);
        }
        dataPoint.setCorrelatedKeys(keys);

        List<UserComment> comments = new ArrayList<>();
        for (com.appdynamics.dis.events.metadata.UserComment c : event.getUserCommentsList()) {
            UserComment comment = new UserComment();
            comment.setComment(c.getComment());
            comment.setCreatedBy(c.getCreatedBy());
            // The created-by type is copied only when it is set; the other comment fields are
            // copied as they are, defaults included.
            if (c.hasCreatedByType()) {
                comment.setCreatedByType(c.getCreatedByType());
            }
            comment.setCreatedOn(c.getCreatedOn());
            comment.setTagged(c.getTagged());
            comments.add(comment);
        }
        dataPoint.setUserComment(comments);

        // The triggered entity is set only when it is present and carries a type; otherwise the
        // data point's triggered entity is never assigned. Its single id becomes a one-element
        // list.
        if (event.hasTriggeredEntity() && event.getTriggeredEntity().hasEntityType()) {
            EventDataPoint.RelatedEntity triggered = new EventDataPoint.RelatedEntity();
            triggered.setEntityType(event.getTriggeredEntity().getEntityType());
            triggered.setIds(Collections.singletonList(event.getTriggeredEntity().getEntityId()));
            dataPoint.setTriggeredEntity(triggered);
        }
        return dataPoint;
    }

    /**
     * Generic so the same helper builds both the String-valued and the Long-valued pairs.
     */
    private static <T> EventDataPoint.NameValuePair<T> pair(String name, T value) {
        EventDataPoint.NameValuePair<T> pair = new EventDataPoint.NameValuePair<>();
        pair.setName(name);
        pair.setValue(value);
        return pair;
    }
}
