/*
 * Carries the criteria for an event query and decides whether an in-memory event cache can answer
 * it. hasNonCacheableItems and isCacheable check the guid, filters, id bounds, flags and time
 * range against the cached window, while eventTypeScopeFitsIntoOuterScopeOrDie narrows or checks
 * the event types against a caller's allowed set. Event types and severities are each held twice,
 * as enums and as their names, and each pair stays in step only through its two setters.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ServerCursor;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;

public class EventQueryScope implements Serializable
{
    private static final long serialVersionUID = 1L;

    private EntityDefinition[] affectedEntities;
    private boolean archived;
    private EventCorrelationKey[] correlationKeys;
    private CustomEventFilter[] customEventFilters;
    /**
     * Counts as set only when above zero, which is how hasNonCacheableItems reads it; the same
     * holds for startingEventId.
     */
    private long endEventId;
    private EventType[] eventTypes;
    private String[] eventTypesString;
    private FilterProperty[] filterProperties;
    private String guid;
    private int maxRows;
    private boolean returnMarkedAsReadEvents;
    private ServerCursor serverCursor;
    private NotificationSeverity[] severities;
    private String[] severitiesString;
    private long startingEventId;
    private String[] subTypes;
    /**
     * isCacheable returns false whenever this is null.
     */
    private TimeRangeSpecifier timeRange;
    private EntityDefinition[] triggeredEntities;

    /**
     * Turns retentionPeriodInHours into minutes in isCacheable so it can be compared with minute
     * timestamps.
     */
    private static final int MINUTES_PER_HOUR = 60;

    /**
     * True when the scope asks for something the in-memory event cache does not index: a guid,
     * property or custom filters, correlation keys, id bounds, archived or read-marked events.
     */
    public boolean hasNonCacheableItems()
    {
        // A guid that is null or only whitespace does not count, and id bounds count only when
        // above zero, so 0 or a negative value means no bound.
        return (getGuid() != null && !getGuid().trim().isEmpty())
                || isNotEmpty(getFilterProperties())
                || isNotEmpty(getCustomEventFilters())
                || isNotEmpty(getCorrelationKeys())
                || getStartingEventId() > 0
                || getEndEventId() > 0
                || isArchived()
                || isReturnMarkedAsReadEvents();
    }

    /**
     * True when the cache can answer this scope: nothing uncacheable is asked for and the whole
     * time range lies inside the cached window. A time range that cannot be resolved is not
     * cacheable.
     *
     * @param latestEventTimeInMinutes time of the latest cached event, in minutes since epoch
     * @param retentionPeriodInHours how many hours the cache keeps
     */
    public boolean isCacheable(int latestEventTimeInMinutes, int retentionPeriodInHours)
    {
        // The non-cacheable check runs first, so a scope with a guid is rejected even when its
        // time range would fit the window.
        if (hasNonCacheableItems() || getTimeRange() == null)
        {
            return false;
        }
        TimeRange range;
        try
        {
            range = getTimeRange().readTimeRangeWithoutMutate();
        }
        catch (IllegalStateException e)
        {
            // The exception is swallowed here, so callers of isCacheable never see it.
            return false;
        }
        // Dividing getTime() by 60000, the milliseconds in a minute, drops the seconds so the
        // start matches the minute-based parameters.
        long startMinutes = range.getStartTime().getTime() / 60000L;
        // Both operands are widened to long before the multiply, so a large retention cannot
        // overflow int; for example latest 1,000,000 and retention 2 give 1,000,000 - 120 =
        // 999,880.
        long oldestCachedMinutes = (long) latestEventTimeInMinutes - (long) retentionPeriodInHours * MINUTES_PER_HOUR;
        // Only the start is compared: with an oldest value of 999,880, a start at 999,900 is
        // cacheable, one at 999,800 is not, and 999,880 itself is accepted.
        return startMinutes >= oldestCachedMinutes;
    }

    /**
     * With no event types set, the scope takes the outer ones. Otherwise every type must be part
     * of the outer scope, or IllegalArgumentException is thrown.
     */
    public void eventTypeScopeFitsIntoOuterScopeOrDie(Collection<EventType> outerScope)
    {
        // A null or empty array adopts the whole outer scope and returns without any check, and
        // setEventTypes also refreshes eventTypesString; a null outerScope throws
        // NullPointerException here or in contains below.
        if (getEventTypes() == null || getEventTypes().length == 0)
        {
            setEventTypes(outerScope.toArray(new EventType[outerScope.size()]));
            return;
        }
        // Checking stops at the first type outside the scope: outer {CUSTOM, DEADLOCK} with types
        // [CUSTOM, LICENSE] throws naming LICENSE, while duplicates such as [CUSTOM, CUSTOM] pass.
        for (EventType type : getEventTypes())
        {
            if (!outerScope.contains(type))
            {
                throw new IllegalArgumentException("Event type " + type + " is not allowed here; allowed types are "
                        + Arrays.toString(outerScope.toArray()));
            }
        }
    }

    /**
     * Null and zero-length arrays are both treated as absent.
     */
    private static boolean isNotEmpty(Object[] array)
    {
        return array != null && array.length > 0;
    }

    public EntityDefinition[] getAffectedEntities()
    {
        return affectedEntities;
    }

    public void setAffectedEntities(EntityDefinition[] affectedEntities)
    {
        this.affectedEntities = affectedEntities;
    }

    public boolean isArchived()
    {
        return archived;
    }

    public void setArchived(boolean archived)
    {
        this.archived = archived;
    }

    public EventCorrelationKey[] getCorrelationKeys()
    {
        return correlationKeys;
    }

    public void setCorrelationKeys(EventCorrelationKey[] correlationKeys)
    {
        this.correlationKeys = correlationKeys;
    }

    public CustomEventFilter[] getCustomEventFilters()
    {
        return customEventFilters;
    }

    public void setCustomEventFilters(CustomEventFilter[] customEventFilters)
    {
        this.customEventFilters = customEventFilters;
    }

    public long getEndEventId()
    {
        return endEventId;
    }

    public void setEndEventId(long endEventId)
    {
        this.endEventId = endEventId;
    }

    public EventType[] getEventTypes()
    {
        return eventTypes;
    }

    public void setEventTypes(EventType[] eventTypes)
    {
        this.eventTypes = eventTypes;
        // The name array is rebuilt here so getEventTypesString matches getEventTypes, and a null
        // input makes both null; writing into a returned array afterwards changes only one of the
        // pair.
        this.eventTypesString = names(eventTypes);
    }

    /** The names of the event types (the event cache and the event service filter by them). */
    public String[] getEventTypesString()
    {
        return eventTypesString;
    }

    /** Sets the event types by their names. */
    public void setEventTypesString(String[] eventTypesString)
    {
        this.eventTypesString = eventTypesString;
        // Each name goes through EventType.valueOf, which is exact and case sensitive: an unknown
        // name throws IllegalArgumentException and a null element throws NullPointerException,
        // after eventTypesString has already been assigned.
        this.eventTypes = eventTypesString == null ? null
                : Arrays.stream(eventTypesString).map(EventType::valueOf).toArray(EventType[]::new);
    }

    public FilterProperty[] getFilterProperties()
    {
        return filterProperties;
    }

    public void setFilterProperties(FilterProperty[] filterProperties)
    {
        this.filterProperties = filterProperties;
    }

    public String getGuid()
    {
        return guid;
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public int getMaxRows()
    {
        return maxRows;
    }

    public void setMaxRows(int maxRows)
    {
        this.maxRows = maxRows;
    }

    public boolean isReturnMarkedAsReadEvents()
    {
        return returnMarkedAsReadEvents;
    }

    public void setReturnMarkedAsReadEvents(boolean returnMarkedAsReadEvents)
    {
        this.returnMarkedAsReadEvents = returnMarkedAsReadEvents;
    }

    public ServerCursor getServerCursor()
    {
        return serverCursor;
    }

    public void setServerCursor(ServerCursor serverCursor)
    {
        this.serverCursor = serverCursor;
    }

    public NotificationSeverity[] getSeverities()
    {
        return severities;
    }

    public void setSeverities(NotificationSeverity[] severities)
    {
        this.severities = severities;
        // Severities and their names are replaced together, as in setEventTypes.
        this.severitiesString = names(severities);
    }

    /** The names of the severities (the event cache and the event service filter by them). */
    public String[] getSeveritiesString()
    {
        return severitiesString;
    }

    /** Sets the severities by their names. */
    public void setSeveritiesString(String[] severitiesString)
    {
        this.severitiesString = severitiesString;
        // Parsed with NotificationSeverity.valueOf, so names must match the constants exactly; an
        // empty array yields an empty severity array.
        this.severities = severitiesString == null ? null
                : Arrays.stream(severitiesString).map(NotificationSeverity::valueOf).toArray(NotificationSeverity[]::new);
    }

    private static String[] names(Enum<?>[] values)
    {
        // Uses Enum.name rather than toString, so the names round-trip through valueOf in the
        // string setters; a null element throws NullPointerException.
        return values == null ? null : Arrays.stream(values).map(Enum::name).toArray(String[]::new);
    }

    public long getStartingEventId()
    {
        return startingEventId;
    }

    public void setStartingEventId(long startingEventId)
    {
        this.startingEventId = startingEventId;
    }

    public String[] getSubTypes()
    {
        return subTypes;
    }

    public void setSubTypes(String[] subTypes)
    {
        this.subTypes = subTypes;
    }

    public TimeRangeSpecifier getTimeRange()
    {
        return timeRange;
    }

    public void setTimeRange(TimeRangeSpecifier timeRange)
    {
        this.timeRange = timeRange;
    }

    public EntityDefinition[] getTriggeredEntities()
    {
        return triggeredEntities;
    }

    public void setTriggeredEntities(EntityDefinition[] triggeredEntities)
    {
        this.triggeredEntities = triggeredEntities;
    }
}
