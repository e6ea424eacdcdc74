package com.fenvetra.ee.controller.beans.analytics.bizjourney;

import com.appdynamics.analytics.shared.rest.dto.bizoutcome.CompositeFilter;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Definition;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Filter;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Milestone;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Source;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.util.Definitions;
import com.appdynamics.analytics.shared.rest.dto.rbac.AggregateEventTypeInfo;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;
import com.fenvetra.ee.controller.beans.analytics.AnalyticsSchemaUtils;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class for extracting event types from business journey definitions.
 *
 */
public final class EventTypesExtractor {
    /**
     * Maps an event type to the filter field whose value identifies its sub-type. Unlisted types
     * get no sub-type.
     */
    private static final Map<String, String> EVENT_TYPE_TO_SUB_TYPE = ImmutableMap.of(
            /* event type */   /* sub-type */
            "biz_txn_v1", "applicationId",
            "log_v1", "sourceType",
            "browserrecord", "appkey",
            "mobilesnapshot", "appkey"
    );

    private EventTypesExtractor() {
    }

    /**
     * Iterates over {@code definition}'s milestones and for each milestone's source, extract the
     * event type information from its source and filters. For some of the event types, the
     * information is extracted from filters as well, for e.g., for biz transactions, it searches for
     * a biz transaction in milestone's filters.
     *
     * @param definition Business journey definition
     * @return Aggregated event type information
     */
    @VisibleForTesting
    static AggregateEventTypeInfo findEventTypesInDefinition(Definition definition) {
        // Null milestones, null sources and unmatched event types all leave this empty rather than
        // failing.
        AggregateEventTypeInfo eventTypesInDefinition = new AggregateEventTypeInfo();

        List<Milestone> milestones = definition.getMilestones();
        if (milestones != null) {
            for (Milestone milestone : milestones) {

                Source source = milestone.getSource();
                if (source != null) {
                    String eventType = source.getEventType();
                    String backendEventType = Definitions.findMatchingBackendEventType(eventType);
                    if (StringUtils.isEmpty(backendEventType))
                        continue;

                    // For custom event types, use the customer provided event type instead.
                    if (AnalyticsSchemaUtils.isCustomEventType(backendEventType))
                        backendEventType = eventType;

                    addSubTypeFromSource(eventTypesInDefinition, source, backendEventType);
                }
            }
        }

        return eventTypesInDefinition;
    }

    private static void addSubTypeFromSource(AggregateEventTypeInfo eventTypesInDefinition,
                                             Source source,
                                             String eventType) {
        // Null for any event type missing from the map.
        String subType = EVENT_TYPE_TO_SUB_TYPE.get(eventType);

        // We don't collect subType for a hetero custom event except log_v1
        if (StringUtils.isEmpty(subType) && AnalyticsSchemaUtils.isCustomEventType(eventType)) {
            eventTypesInDefinition.addEventTypeInfo(eventType, null, null);
            return;
        }

        // The primary filters and then each alternate filter group are searched, and each can add
        // its own entry.
        List<Filter> filters = source.getFilters();
        addSubTypeFromFilters(eventTypesInDefinition, eventType, subType, filters);

        List<CompositeFilter> alternateFilters = source.getAllAlternateFilters();
        if (alternateFilters != null) {
            for (CompositeFilter alternateFilter : alternateFilters) {
                addSubTypeFromFilters(eventTypesInDefinition, eventType, subType, alternateFilter.getFilters());
            }
        }
    }

    private static void addSubTypeFromFilters(AggregateEventTypeInfo eventTypesInDefinition,
                                              String eventType,
                                              String subType,
                                              List<Filter> filters) {
        // Nothing is recorded for non-custom unmapped types or null filter lists.
        if (filters != null && !StringUtils.isEmpty(subType)) {

            Optional<String> optSubTypeValue = findSubTypeValue(subType, filters);
            optSubTypeValue.ifPresent(value -> eventTypesInDefinition.addEventTypeInfo(eventType, subType, value));
        }
    }

    /**
     * The first filter whose lhs equals the sub-type wins. A null rhs yields empty, and later
     * matches are ignored.
     */
    private static Optional<String> findSubTypeValue(String subType, List<Filter> filters) {
        for (Filter filter : filters) {
            if (subType.equals(filter.getLhs())) {
                return Optional.ofNullable(filter.getRhs());
            }
        }

        return Optional.empty();
    }
}
