// Stand-in for the unavailable event service client: the event service is a separate server that
// stores the controller's events and answers queries over them. This stand-in keeps the events in
// the memory of the controller's JVM, per account, and answers the same queries over them; they
// are lost when the controller stops.
package com.appdynamics.eventsvc.memory;

import com.appdynamics.eventsvc.EventDataHandler;
import com.appdynamics.eventsvc.EventService;
import com.appdynamics.eventsvc.dto.EventAggregationBucket;
import com.appdynamics.eventsvc.dto.EventDataPoint;
import com.appdynamics.eventsvc.dto.RequestWrapper;
import com.appdynamics.eventsvc.dto.UserComment;
import com.appdynamics.eventsvc.shared.ESQueryStringFunc;
import com.appdynamics.eventsvc.shared.EventServiceException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Events per global account name, in the order they were added. Found by {@link EventService}
 * through {@link java.util.ServiceLoader}.
 */
public class InMemoryEventDataHandler implements EventDataHandler {

    private static final Logger LOGGER = Logger.getLogger(InMemoryEventDataHandler.class.getName());
    static final String RETENTION_DAYS_PROPERTY = "event.regular.retention.days";

    private final Map<String, List<EventDataPoint>> eventsByAccount = new ConcurrentHashMap<>();
    private final Map<String, Integer> retentionDaysByAccount = new ConcurrentHashMap<>();

    @Override
    public void registerEventTypes(String globalAccountName, String accessKey) {
        events(globalAccountName);
    }

    @Override
    public void add(RequestWrapper<EventDataPoint> request) {
        List<EventDataPoint> events = events(request.getGlobalAccountName());
        synchronized (events) {
            events.add(request.getPayload());
        }
    }

    @Override
    public void archive(RequestWrapper<ESQueryStringFunc> request, UserComment userComment) {
        EventQuery<EventDataPoint> query = query(request);
        if (query == null) {
            return;
        }
        List<EventDataPoint> events = events(request.getGlobalAccountName());
        synchronized (events) {
            for (EventDataPoint event : events) {
                if (query.matches(event)) {
                    event.setArchived(true);
                    if (userComment != null) {
                        List<UserComment> comments = event.getUserComment() == null
                                ? new ArrayList<>() : new ArrayList<>(event.getUserComment());
                        comments.add(userComment);
                        event.setUserComment(comments);
                    }
                }
            }
        }
    }

    @Override
    public void delete(RequestWrapper<ESQueryStringFunc> request, boolean archivedOnly) {
        EventQuery<EventDataPoint> query = query(request);
        if (query == null) {
            return;
        }
        List<EventDataPoint> events = events(request.getGlobalAccountName());
        synchronized (events) {
            events.removeIf(event -> (!archivedOnly || event.isArchived()) && query.matches(event));
        }
    }

    @Override
    public List<EventDataPoint> search(String globalAccountName, String accessKey, String query, boolean includeArchived)
            throws EventServiceException {
        EventQuery<EventDataPoint> parsed = parse(query);
        List<EventDataPoint> result = new ArrayList<>();
        for (EventDataPoint event : current(globalAccountName)) {
            if (parsed.getLimit() >= 0 && result.size() >= parsed.getLimit()) {
                break;
            }
            if ((includeArchived || !event.isArchived()) && parsed.matches(event)) {
                result.add(event);
            }
        }
        return result;
    }

    @Override
    public int count(String globalAccountName, String accessKey, String query, boolean includeArchived)
            throws EventServiceException {
        EventQuery<EventDataPoint> parsed = parse(query);
        int count = 0;
        for (EventDataPoint event : current(globalAccountName)) {
            if ((includeArchived || !event.isArchived()) && parsed.matches(event)) {
                count++;
            }
        }
        return count;
    }

    @Override
    public Map<EventAggregationBucket, Long> aggregateEventCounts(String globalAccountName, String accessKey, String query)
            throws EventServiceException {
        EventQuery<EventDataPoint> parsed = parse(query);
        Map<EventAggregationBucket, Long> counts = new LinkedHashMap<>();
        for (EventDataPoint event : current(globalAccountName)) {
            if (parsed.matches(event)) {
                counts.merge(new EventAggregationBucket(event.getEventType(), event.getSubType(), event.getSeverity()),
                        1L, Long::sum);
            }
        }
        return counts;
    }

    @Override
    public void updateRetention(Map<String, String> accessKeysByGlobalAccountName, String retentionDays)
            throws EventServiceException {
        int days = parseRetentionDays(retentionDays);
        for (String globalAccountName : accessKeysByGlobalAccountName.keySet()) {
            retentionDaysByAccount.put(globalAccountName, days);
        }
    }

    static int parseRetentionDays(String retentionDays) throws EventServiceException {
        try {
            return Integer.parseInt(retentionDays.trim());
        } catch (NumberFormatException | NullPointerException e) {
            throw new EventServiceException("Invalid retention in days: " + retentionDays, e);
        }
    }

    @Override
    public void shutdown(long timeout, TimeUnit unit) {
        eventsByAccount.clear();
    }

    private List<EventDataPoint> events(String globalAccountName) {
        return eventsByAccount.computeIfAbsent(globalAccountName, name -> new ArrayList<>());
    }

    /**
     * @return a copy of the account's events after dropping those older than its retention
     */
    private List<EventDataPoint> current(String globalAccountName) {
        List<EventDataPoint> events = eventsByAccount.get(globalAccountName);
        if (events == null) {
            return Collections.emptyList();
        }
        Integer days = retentionDaysByAccount.get(globalAccountName);
        if (days == null) {
            days = configuredRetentionDays();
        }
        synchronized (events) {
            if (days != null && days > 0) {
                long oldest = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
                events.removeIf(event -> event.getTimestampMsec() > 0 && event.getTimestampMsec() < oldest);
            }
            return new ArrayList<>(events);
        }
    }

    private static Integer configuredRetentionDays() {
        try {
            String days = EventService.getInstance().getEventServiceConfigurationManager().getProperty(RETENTION_DAYS_PROPERTY);
            return days == null ? null : Integer.valueOf(days.trim());
        } catch (IllegalStateException | NumberFormatException e) {
            return null;
        }
    }

    /**
     * Archive and delete requests report no failure to their callers: a query that cannot be
     * built or read is logged and nothing is changed.
     */
    private EventQuery<EventDataPoint> query(RequestWrapper<ESQueryStringFunc> request) {
        try {
            return parse(request.getPayload().get());
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Event query could not be run for account " + request.getGlobalAccountName(), e);
            return null;
        }
    }

    private static EventQuery<EventDataPoint> parse(String query) throws EventServiceException {
        try {
            return EventQuery.parse(query, InMemoryEventDataHandler::fieldValues);
        } catch (RuntimeException e) {
            throw new EventServiceException("Invalid event query: " + query, e);
        }
    }

    /**
     * The values of a field of an event, by the field names the event queries use; nested lists
     * (linked entities, user comments, ...) give the values of all their elements.
     */
    static List<Object> fieldValues(EventDataPoint event, String field) {
        List<Object> values = new ArrayList<>();
        switch (field) {
            case "id":
                values.add(event.getId());
                break;
            case "guid":
                values.add(event.getGuid());
                break;
            case "timestampMsec":
                values.add(event.getTimestampMsec());
                break;
            case "pickupTimestamp":
                values.add(event.getPickupTimestamp());
                break;
            case "endTime":
                values.add(event.getEndTime());
                break;
            case "archived":
                values.add(event.isArchived());
                break;
            case "eventType":
                values.add(event.getEventType());
                break;
            case "subType":
                values.add(event.getSubType());
                break;
            case "severity":
                values.add(event.getSeverity());
                break;
            case "summary":
                values.add(event.getSummary());
                break;
            case "triggeredEntity.entityType":
            case "triggeredEntity.ids":
                if (event.getTriggeredEntity() != null) {
                    addEntityValues(values, event.getTriggeredEntity(), field);
                }
                break;
            case "linkedEntities.entityType":
            case "linkedEntities.ids":
                if (event.getLinkedEntities() != null) {
                    for (EventDataPoint.RelatedEntity entity : event.getLinkedEntities()) {
                        addEntityValues(values, entity, field);
                    }
                }
                break;
            case "userComment.comment":
            case "userComment.createdBy":
            case "userComment.createdByType":
            case "userComment.createdOn":
            case "userComment.tagged":
                if (event.getUserComment() != null) {
                    for (UserComment comment : event.getUserComment()) {
                        values.add(commentValue(comment, field.substring("userComment.".length())));
                    }
                }
                break;
            case "correlatedKeys.correlationType":
            case "correlatedKeys.correlationValues":
                if (event.getCorrelatedKeys() != null) {
                    for (EventDataPoint.CorrelatedKey key : event.getCorrelatedKeys()) {
                        if (field.endsWith(".correlationType")) {
                            values.add(key.getCorrelationType());
                        } else if (key.getCorrelationValues() != null) {
                            values.addAll(key.getCorrelationValues());
                        }
                    }
                }
                break;
            default:
                break;
        }
        values.removeIf(value -> value == null);
        return values;
    }

    private static void addEntityValues(List<Object> values, EventDataPoint.RelatedEntity entity, String field) {
        if (field.endsWith(".entityType")) {
            values.add(entity.getEntityType());
        } else if (entity.getIds() != null) {
            values.addAll(entity.getIds());
        }
    }

    private static Object commentValue(UserComment comment, String field) {
        Map<String, Object> byName = new HashMap<>();
        byName.put("comment", comment.getComment());
        byName.put("createdBy", comment.getCreatedBy());
        byName.put("createdByType", comment.getCreatedByType());
        byName.put("createdOn", comment.getCreatedOn());
        byName.put("tagged", comment.isTagged());
        return byName.get(field);
    }
}
