/*
 * Builds a parameterised SQL search for events from one EventQueryScope. build() assembles the
 * SELECT, FROM and WHERE text, and the private helpers add conditions and append each bound value
 * to the shared parameters list under a generated name. Control runs from build() through the
 * common, regular-type and custom-type clause builders. The last two may also append LEFT JOINs to
 * the FROM clause, and the custom builder reads the eventTypeIncludesCustom flag that the regular
 * builder sets, so that call order is required. The text is left in searchQuery and the binds in
 * parameters, both read through their getters after build(). Unless the scope is archived, the
 * query is also run with every eventdata_archive table name rewritten, and the two halves are
 * joined with a UNION.
 */
package com.appdynamics.eventsvc.sql.event;

import com.appdynamics.eventsvc.sql.QueryParameter;
import com.fenvetra.ee.controller.api.constants.BooleanOperator;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.CustomEventFilter;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.FilterProperty;
import com.fenvetra.ee.controller.api.dto.FilterPropertyOperator;
import com.fenvetra.ee.controller.api.dto.NameValueOperator;
import com.fenvetra.ee.controller.api.dto.NameValuePairType;
import com.fenvetra.ee.controller.api.dto.TimeRange;

import java.util.ArrayList;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Utility class that constructs SQL queries dynamically from a given EventQueryScope.
 */

@RequiredArgsConstructor
public class EventSQLQueryBuilder {

    /**
     * Source of every condition; the builder only reads it through its getters.
     */
    private final EventQueryScope eventQueryScope;

    /**
     * Set to true by buildWhereClauseForRegularEventTypes when the scope's event types include
     * CUSTOM. buildWhereClauseForCustomEventTypes then adds the custom branch even when there are
     * no custom filters.
     */
    private boolean eventTypeIncludesCustom = false;

    /**
     * List of parameters to substitute for bind variables in the final query
     */
    @Getter
    private ArrayList<QueryParameter> parameters;

    /**
     * Final SQL text from the last build() call; it stays null until build() runs.
     */
    @Getter
    private String searchQuery;

    /**
     * Alias prefix for the property-table join made for each active filter property, suffixed with
     * its array index, e.g. FP2.
     */
    private static final String FILTER_PROP_TABLE = "FP";

    /**
     * Alias prefix for custom-filter property joins: CP plus the filter index for the shared OR
     * join, or CP plus the filter and property indexes for AND joins, e.g. CP12 for filter 1,
     * property 2.
     */
    private static final String CUSTOM_FILTER_PROP_TABLE = "CP";

    /**
     * Assumes that the table 'E' is present in the FROM clause
     */
    private StringBuilder buildWhereClauseForCommonAttributes() {

        // Collects the conditions every matched event must meet, joined with AND. build() prefixes
        // the result with AND itself, so an empty builder means no extra conditions. Each branch
        // checks the length before adding AND, so the first condition carries no leading
        // connective.
        StringBuilder whereClauseBuilder = new StringBuilder();

        if (ArrayUtils.isNotEmpty(eventQueryScope.getSeverities())) {

            // Each severity gets its own bind, e.g. two severities give E.severity IN (
            // :severity_0_t , :severity_1_t ).
            whereClauseBuilder.append("E.severity IN ").append(buildInClauseForBindVariables(eventQueryScope.getSeverities(),
                    BindVariable.SEVERITY));

        }

        if (StringUtils.isNotBlank(eventQueryScope.getGuid())) {

            if (whereClauseBuilder.length() > 0) {
                whereClauseBuilder.append(" AND ");
            }

            whereClauseBuilder.append("E.guid = :").append(BindVariable.GUID.build());
            parameters.add(new QueryParameter(BindVariable.GUID.build(), eventQueryScope.getGuid()));

        }

        if (ArrayUtils.isNotEmpty(eventQueryScope.getTriggeredEntities())) {

            if (whereClauseBuilder.length() > 0) {
                whereClauseBuilder.append(" AND ");
            }
            // Triggered entities are columns on E itself, so no join is needed, unlike the
            // affected entities below.
            whereClauseBuilder.append(buildClauseForEntityDefinitions(eventQueryScope.getTriggeredEntities(), "E",
                    BindVariable.TRIGGERED_ENTITY_TYPE, BindVariable.TRIGGERED_ENTITY_ID));

        }

        // Only a true flag adds a condition, and that condition keeps read events only; false
        // leaves read state unfiltered.
        if (eventQueryScope.isReturnMarkedAsReadEvents()) {

            if (whereClauseBuilder.length() > 0) {
                whereClauseBuilder.append(" AND ");
            }
            whereClauseBuilder.append("E.marked_as_read = true");

        }

        // Zero or a negative id means no lower bound; the bound is inclusive.
        if (eventQueryScope.getStartingEventId() > 0) {

            if (whereClauseBuilder.length() > 0) {
                whereClauseBuilder.append(" AND ");
            }

            whereClauseBuilder.append("E.id >= :").append(BindVariable.START_ID.build());
            parameters.add(new QueryParameter(BindVariable.START_ID.build(), eventQueryScope.getStartingEventId()));

        }

        // Zero or a negative id means no upper bound; the bound is inclusive.
        if (eventQueryScope.getEndEventId() > 0) {

            if (whereClauseBuilder.length() > 0) {
                whereClauseBuilder.append(" AND ");
            }

            whereClauseBuilder.append("E.id <= :").append(BindVariable.END_ID.build());
            parameters.add(new QueryParameter(BindVariable.END_ID.build(), eventQueryScope.getEndEventId()));

        }

        // A missing server cursor is treated the same as an empty id list, so nothing is excluded.
        long[] dupIds = eventQueryScope.getServerCursor() == null ? null : eventQueryScope.getServerCursor().getIdsToDeDuplicate();
        if (ArrayUtils.isNotEmpty(dupIds)) {

            if (whereClauseBuilder.length() > 0) {
                whereClauseBuilder.append(" AND ");
            }

            whereClauseBuilder.append("E.id NOT IN ").append(buildInClauseForBindVariables(dupIds, BindVariable.DEDUP_ID));

        }

        if (ArrayUtils.isNotEmpty(eventQueryScope.getAffectedEntities())) {

            if (whereClauseBuilder.length() > 0) {
                whereClauseBuilder.append(" AND ");
            }

            // Alias A exists only because build() adds the eventdata_archive_affected join under
            // the same non-empty check.
            whereClauseBuilder.append(buildClauseForEntityDefinitions(eventQueryScope.getAffectedEntities(), "A",
                    BindVariable.AFFECTED_ENTITY_TYPE, BindVariable.AFFECTED_ENTITY_ID));
        }

        if (ArrayUtils.isNotEmpty(eventQueryScope.getCorrelationKeys())) {

            if (whereClauseBuilder.length() > 0) {
                whereClauseBuilder.append(" AND ");
            }

            // Each key is a (type, value) pair. The pairs are ORed, and the whole group is wrapped
            // in parentheses so the OR does not escape the surrounding ANDs. Alias C comes from
            // the join build() adds under the same check.
            StringBuilder correlationKeyClauseBuilder = new StringBuilder();
            for (int i = 0; i < eventQueryScope.getCorrelationKeys().length; i++) {

                if (i != 0) {
                    correlationKeyClauseBuilder.append(" OR ");
                }

                correlationKeyClauseBuilder.append("( C.key_type = :").append(BindVariable.CORRELATION_KEY_TYPE.build("_" + i)).append(" AND C.key_value = :").append(BindVariable.CORRELATION_KEY_VALUE.build("_" + i)).append(" )");
                // The key type is bound by its enum constant name.
                parameters.add(new QueryParameter(BindVariable.CORRELATION_KEY_TYPE.build("_" + i), eventQueryScope.getCorrelationKeys()[i].getCorrelationType().name()));
                parameters.add(new QueryParameter(BindVariable.CORRELATION_KEY_VALUE.build("_" + i), eventQueryScope.getCorrelationKeys()[i].getCorrelationValue()));

            }

            whereClauseBuilder.append("( ").append(correlationKeyClauseBuilder).append(" )");

        }

        return whereClauseBuilder;

    }

    /**
     * Assumes that the table 'E' is present in the FROM clause
     */
    private String buildClauseForEntityDefinitions(EntityDefinition[] entityDefinitions, String tableName, BindVariable entityType, BindVariable entityId) {

        // Produces one parenthesised OR of (type AND id) pairs. The BindVariable names double as
        // column names, so two triggered entities on E give ( ( E.triggered_entity_type =
        // :triggered_entity_type_0_t AND E.triggered_entity_id = :triggered_entity_id_0_t ) OR (
        // ... the same with _1_t ... ) ).
        StringBuilder buffer = new StringBuilder("( ");

        for (int i = 0; i < entityDefinitions.length; i++) {

            if (i != 0) {
                buffer.append(" OR ");
            }

            buffer.append("( ").append(tableName).append(".").append(entityType.getName()).append(" = :").append
                    (entityType.build("_" + i)).append(" AND ").append(tableName).append(".").append(entityId.getName())
                    .append(" = :").append(entityId.build("_" + i)).append(" )");

            // The entity type is bound as its enum name; the index suffix keeps the bind names
            // distinct per definition.
            parameters.add(new QueryParameter(entityType.build("_" + i), entityDefinitions[i].getEntityType().name()));
            parameters.add(new QueryParameter(entityId.build("_" + i), entityDefinitions[i].getEntityId()));

        }

        buffer.append(" )");

        return buffer.toString();
    }

    /**
     * Builds a clause of the form (:b1,:b2,:b3....:bn) and adds the corresponding parameters to the 'parameters' array
     */
    private String buildInClauseForBindVariables(Enum[] enums, BindVariable bindVariable){

        // Enum values are bound by name(), so the column is compared against the constant names.
        // For two severities the result is ( :severity_0_t , :severity_1_t ). An empty array would
        // give (), which the caller avoids by checking isNotEmpty first.
        StringBuilder buffer = new StringBuilder("(");

        for (int i = 0; i < enums.length; i++) {

            if (i != 0) {
                buffer.append(",");
            }

            buffer.append(" :").append(bindVariable.build("_" + i)).append(" ");
            parameters.add(new QueryParameter(bindVariable.build("_" + i), enums[i].name()));


        }

        buffer.append(")");
        return buffer.toString();
    }

    /**
     * Builds a clause of the form (:b1,:b2,:b3....:bn) and adds the corresponding parameters to the 'parameters' array
     */
    private String buildInClauseForBindVariables(long[] dupIds, BindVariable bindVariable){

        // Same shape as the enum overload, but it binds the raw long ids; its one caller uses it
        // for the de-duplication ids.
        StringBuilder buffer = new StringBuilder("(");

        for (int i = 0; i < dupIds.length; i++) {

            if (i != 0) {
                buffer.append(",");
            }

            buffer.append(" :").append(bindVariable.build("_" + i)).append(" ");
            parameters.add(new QueryParameter(BindVariable.DEDUP_ID.build("_" + i), dupIds[i]));

        }

        buffer.append(")");
        return buffer.toString();

    }

    /**
     * Assumes that the table 'E' is present in the FROM clause
     */
    private StringBuilder buildWhereClauseForRegularEventTypes(StringBuilder fromClauseBuilder) {

        // Builds the branch for non-custom events: an event type IN, a sub type IN, and one
        // condition per active filter property, joined with AND. CUSTOM entries are not bound
        // here. They only set eventTypeIncludesCustom, so that the custom branch, which build()
        // ORs with this one, covers them.
        StringBuilder queryBuilder = new StringBuilder();

        if (ArrayUtils.isNotEmpty(eventQueryScope.getEventTypes())) {

            StringBuilder buffer = new StringBuilder();
            for (int i = 0; i < eventQueryScope.getEventTypes().length; i++) {

                if (eventQueryScope.getEventTypes()[i].equals(EventType.CUSTOM)) {

                    eventTypeIncludesCustom = true;

                } else {

                    if (buffer.length() > 0) {
                        buffer.append(",");
                    }

                    // Bind suffixes use the position in the original array, so skipped CUSTOM
                    // entries leave gaps: [X, CUSTOM, Y] yields E.event_type IN (  :event_type_0_t
                    // , :event_type_2_t  ).
                    buffer.append(" :").append(BindVariable.EVENT_TYPE.build("_" + i)).append(" ");
                    parameters.add(new QueryParameter(BindVariable.EVENT_TYPE.build("_" + i), eventQueryScope.getEventTypes()[i].name()));

                }

            }

            // If every type was CUSTOM the buffer stays empty and no event-type condition is
            // written.
            if (buffer.length() > 0) {
                queryBuilder.append("E.event_type IN ( ").append(buffer).append(" )");
            }

        }

        if (ArrayUtils.isNotEmpty(eventQueryScope.getSubTypes())) {

            if (queryBuilder.length() > 0) {
                queryBuilder.append(" AND ");
            }

            StringBuilder buffer = new StringBuilder("(");
            for (int i = 0; i < eventQueryScope.getSubTypes().length; i++) {

                if (i != 0) {
                    buffer.append(",");
                }

                buffer.append(" :").append(BindVariable.SUB_TYPE.build("_" + i)).append(" ");
                parameters.add(new QueryParameter(BindVariable.SUB_TYPE.build("_" + i), eventQueryScope.getSubTypes()[i]));

            }

            buffer.append(")");

            queryBuilder.append("E.sub_type IN ").append(buffer);

        }

        if (ArrayUtils.isNotEmpty(eventQueryScope.getFilterProperties())) {

            StringBuilder filterPropertyBuilder = new StringBuilder();

            for (int i = 0; i < eventQueryScope.getFilterProperties().length; i++) {

                FilterProperty filterProperty = eventQueryScope.getFilterProperties()[i];

                // Disabled properties and the NONE operator are skipped entirely: no join, no
                // condition and no parameters.
                if (filterProperty.isEnabled() && filterProperty.getOperator() != FilterPropertyOperator.NONE) {

                    // Each active property gets its own LEFT JOIN alias, because one property row
                    // holds one name and value; ANDed conditions on different names need separate
                    // rows. Since the WHERE tests the joined columns, events without a matching
                    // row do not pass, because comparisons with NULL are never true.
                    String table = FILTER_PROP_TABLE + i;

                    fromClauseBuilder.append(" LEFT JOIN eventdata_archive_property ").append(table).append(" on ( ").append(table).append(".event_id = E.id AND ").append(table).append(".ts_min = E.ts_min )");

                    if (filterPropertyBuilder.length() > 0) {
                        filterPropertyBuilder.append(" AND ");

                    }

                    // appender carries the property index into every bind name, e.g. p_name_2_t
                    // for property 2.
                    String appender = "_" + i;
                    StringBuilder nameValueClauseBuilder = new StringBuilder();
                    nameValueClauseBuilder.append(table).append(".name = :").append(BindVariable.PROPERTY_NAME.build(appender));
                    parameters.add(new QueryParameter(BindVariable.PROPERTY_NAME.build(appender), filterProperty.getPropertyName()));

                    StringBuilder valueClauseBuilder = new StringBuilder();
                    switch (filterProperty.getOperator()) {

                        case EQUALS:
                            // EQUALS uses long_value for LONG and string_value for STRING; any
                            // other type leaves only the name condition.
                            if (filterProperty.getPropertyType() == NameValuePairType.LONG) {

                                valueClauseBuilder.append(table).append(".long_value = :").append(BindVariable.PROPERTY_VALUE.build(appender));
                                parameters.add(new QueryParameter(BindVariable.PROPERTY_VALUE.build(appender), filterProperty.getLongValue()));

                            } else if (filterProperty.getPropertyType() == NameValuePairType.STRING) {

                                // Several string values act as an IN list; with none, the
                                // condition becomes string_value is null.
                                if (ArrayUtils.isNotEmpty(filterProperty.getStringValues())) {

                                    StringBuilder buffer = new StringBuilder("(");
                                    for (int j = 0; j < filterProperty.getStringValues().length; j++) {

                                        if (j != 0) {
                                            buffer.append(",");
                                        }

                                        // Value binds nest both indexes: property 2, value 1 gives
                                        // p_val_2_1_t.
                                        buffer.append(" :").append(BindVariable.PROPERTY_VALUE.build(appender + "_" + j)).append(" ");
                                        parameters.add(new QueryParameter(BindVariable.PROPERTY_VALUE.build(appender + "_" + j), filterProperty.getStringValues()[j]));

                                    }

                                    buffer.append(")");

                                    valueClauseBuilder.append(table).append(".string_value in ").append(buffer);

                                } else {
                                    valueClauseBuilder.append(table).append(".string_value is null");
                                }

                            }

                            break;

                        case LESS:
                            valueClauseBuilder.append(table).append(".long_value < :").append(BindVariable.PROPERTY_VALUE.build(appender));
                            parameters.add(new QueryParameter(BindVariable.PROPERTY_VALUE.build(appender), filterProperty.getLongValue()));
                            break;

                        case GREATER:
                            valueClauseBuilder.append(table).append(".long_value > :").append(BindVariable.PROPERTY_VALUE.build(appender));
                            parameters.add(new QueryParameter(BindVariable.PROPERTY_VALUE.build(appender), filterProperty.getLongValue()));
                            break;

                        case GREATER_OR_EQUAL:
                            valueClauseBuilder.append(table).append(".long_value >= :").append(BindVariable.PROPERTY_VALUE.build(appender));
                            parameters.add(new QueryParameter(BindVariable.PROPERTY_VALUE.build(appender), filterProperty.getLongValue()));
                            break;

                        case LESS_OR_EQUAL:
                            valueClauseBuilder.append(table).append(".long_value <= :").append(BindVariable.PROPERTY_VALUE.build(appender));
                            parameters.add(new QueryParameter(BindVariable.PROPERTY_VALUE.build(appender), filterProperty.getLongValue()));
                            break;

                        case BETWEEN_MIN_AND_MAX:
                            // Both ends are inclusive and get separate binds; for property 3 they
                            // are p_val_3_0_t for the min and p_val_3_1_t for the max.
                            valueClauseBuilder.append(table).append(".long_value >= :").append(BindVariable.PROPERTY_VALUE.build(appender + "_0")).append(" AND ").append(table).append(".long_value <= :").append(BindVariable.PROPERTY_VALUE.build(appender + "_1"));
                            parameters.add(new QueryParameter(BindVariable.PROPERTY_VALUE.build(appender + "_0"), filterProperty.getMinValue()));
                            parameters.add(new QueryParameter(BindVariable.PROPERTY_VALUE.build(appender + "_1"), filterProperty.getMaxValue()));
                            break;

                        case CONTAINS:

                            // A missing or blank first value leaves only the name condition.
                            if (ArrayUtils.isNotEmpty(filterProperty.getStringValues()) && StringUtils.isNotBlank(filterProperty.getStringValues()[0])) {

                                valueClauseBuilder.append(table).append(".string_value LIKE :").append(BindVariable.PROPERTY_VALUE.build(appender));
                                // The value is wrapped in % on both sides, so it matches anywhere
                                // inside string_value. Only the first string value is used.
                                parameters.add(new QueryParameter(BindVariable.PROPERTY_VALUE.build(appender), "%" + filterProperty.getStringValues()[0] + "%"));

                            }

                            break;

                        default:
                            break;
                    }

                    // When an operator adds no value part, the property is still restricted by
                    // name.
                    if (valueClauseBuilder.length() > 0) {
                        nameValueClauseBuilder.append(" AND ").append(valueClauseBuilder);
                    }

                    if (nameValueClauseBuilder.length() > 0) {
                        filterPropertyBuilder.append("( ").append(nameValueClauseBuilder).append(" )");
                    }
                }
            }

            // Property conditions are ANDed after any event type and sub type conditions.
            if (filterPropertyBuilder.length() > 0) {

                if (queryBuilder.length() > 0) {
                    queryBuilder.append(" AND ");
                }

                queryBuilder.append(filterPropertyBuilder);

            }

        }

        return queryBuilder;

    }

    /**
     * Builds the branch for custom events. It returns null when CUSTOM was not among the event
     * types and there are no custom filters. With CUSTOM but no filters, the branch is just
     * E.event_type = 'CUSTOM'. Otherwise each filter with a non-blank custom type adds (
     * E.sub_type = :c_event_type_i_t [AND ( properties )] ). The filters are ORed, and the group
     * is ANDed after the CUSTOM type check.
     */
    private StringBuilder buildWhereClauseForCustomEventTypes(StringBuilder fromClauseBuilder) {

        if (!eventTypeIncludesCustom && !ArrayUtils.isNotEmpty(eventQueryScope.getCustomEventFilters())) {
            return null;
        }

        StringBuilder queryBuilder = new StringBuilder();
        queryBuilder.append("E.event_type = 'CUSTOM'");

        if (ArrayUtils.isEmpty(eventQueryScope.getCustomEventFilters())) {
            return queryBuilder;
        }

        CustomEventFilter[] customEventFilters = eventQueryScope.getCustomEventFilters();
        // Alias of the one property join shared by all filters that combine their properties with
        // OR. It is created for the first such filter and reused by later ones.
        String searchTableForDisjunction = null;

        StringBuilder customFilterClauseBuilder = new StringBuilder();

        for (int i = 0; i < customEventFilters.length; i++) {

            // Filters with a blank custom type are skipped, together with their property
            // operators.
            if (StringUtils.isNotBlank(customEventFilters[i].getCustomEventType())) {

                if (customFilterClauseBuilder.length() > 0) {
                    customFilterClauseBuilder.append(" OR ");
                }

                CustomEventFilter customEventFilter = customEventFilters[i];

                customFilterClauseBuilder.append("( E.sub_type = :").append(BindVariable.CUSTOM_EVENT_TYPE.build("_" + i));
                parameters.add(new QueryParameter(BindVariable.CUSTOM_EVENT_TYPE.build("_" + i), customEventFilter.getCustomEventType()));

                if (ArrayUtils.isNotEmpty(customEventFilter.getPropertyOperators())) {

                    // A missing operator defaults to OR.
                    BooleanOperator innerBooleanOperator = customEventFilter.getPropertyBooleanOperator() == null ? BooleanOperator.OR : customEventFilter.getPropertyBooleanOperator();

                    String table = null;
                    // With OR, any single property row of the event may satisfy one condition, so
                    // one join suffices. With AND, each property needs its own row and so its own
                    // join, which is made per property below.
                    if (innerBooleanOperator.equals(BooleanOperator.OR)) {

                        if (searchTableForDisjunction == null) {
                            searchTableForDisjunction = CUSTOM_FILTER_PROP_TABLE + i;
                            fromClauseBuilder.append(" LEFT JOIN eventdata_archive_property ")
                                    .append(searchTableForDisjunction)
                                    .append(" on ( ")
                                    .append(searchTableForDisjunction)
                                    .append(".event_id = E.id AND ")
                                    .append(searchTableForDisjunction)
                                    .append(".ts_min = E.ts_min )");
                        }

                        table = searchTableForDisjunction;

                    }

                    // These names already end in _t and then get _j appended, so filter 0,
                    // property 1 binds c_prop_name_0_t_1 and c_prop_val_0_t_1.
                    String customPropName = BindVariable.CUSTOM_PROP_NAME.build("_" + i);
                    String customValName = BindVariable.CUSTOM_PROP_VAL.build("_" + i);

                    StringBuilder propertiesClauseBuilder = new StringBuilder();
                    for (int j = 0; j < customEventFilter.getPropertyOperators().length; j++) {

                        if (innerBooleanOperator.equals(BooleanOperator.AND)) {

                            // AND aliases combine both indexes, e.g. CP01 for filter 0, property
                            // 1.
                            table = CUSTOM_FILTER_PROP_TABLE + String.valueOf(i) + String.valueOf(j);
                            fromClauseBuilder.append(" LEFT JOIN eventdata_archive_property ")
                                    .append(table)
                                    .append(" on ( ")
                                    .append(table)
                                    .append(".event_id = E.id AND ")
                                    .append(table)
                                    .append(".ts_min = E.ts_min )");

                        }

                        if (propertiesClauseBuilder.length() > 0) {
                            // The operator's constant name is written directly as the SQL
                            // connective between property conditions.
                            propertiesClauseBuilder.append(" ").append(innerBooleanOperator.name()).append(" ");
                        }

                        NameValueOperator nameValueOperator = customEventFilter.getPropertyOperators()[j];
                        propertiesClauseBuilder.append("( ")
                                .append(table)
                                .append(".name = :")
                                .append(customPropName)
                                .append("_")
                                .append(j);
                        parameters.add(new QueryParameter(customPropName + "_" + j, nameValueOperator.getName()));

                        // A blank value keeps only the name test, so the property only has to be
                        // present.
                        if (StringUtils.isNotBlank(nameValueOperator.getValue())) {

                            propertiesClauseBuilder.append(" AND ")
                                    .append(table)
                                    .append(".string_value = :")
                                    .append(customValName)
                                    .append("_")
                                    .append(j);
                            parameters.add(new QueryParameter(customValName + "_" + j, nameValueOperator.getValue()));
                        }

                        propertiesClauseBuilder.append(" )");

                    }

                    if (propertiesClauseBuilder.length() > 0) {
                        customFilterClauseBuilder.append(" AND ( ").append(propertiesClauseBuilder).append(" )");
                    }

                }

                // Closes the parenthesis opened with the sub_type condition.
                customFilterClauseBuilder.append(" )");

            }

        }

        if (customFilterClauseBuilder.length() > 0) {
            queryBuilder.append(" AND ( ").append(customFilterClauseBuilder).append(" )");
        }

        return queryBuilder;

    }

    /**
     * Assembles the whole query and stores it in searchQuery as well as returning it. The
     * parameters list is reset first, so each call starts with a fresh list. The clause builders
     * run before the FROM clause is copied into the query because they may still append joins to
     * it.
     */
    public String build() {

        parameters = new ArrayList<QueryParameter>();

        StringBuilder queryBuilder = new StringBuilder();
        // DISTINCT collapses the repeated rows that the affected, correlation-key and property
        // joins can produce when several joined rows match one event.
        queryBuilder.append("SELECT DISTINCT(E.id), E.ts_min, E.event_type, E.severity, E.summary, E.marked_as_read, " +
                "E.marked_as_resolved, E.end_time, E.sub_type, E.triggered_entity_type, E.triggered_entity_id, E.guid");

        StringBuilder fromClauseBuilder = new StringBuilder();
        fromClauseBuilder.append(" FROM eventdata_archive_min E");

        // The time window applies to ts_min with both ends inclusive, binding the getTime() values
        // of the range's start and end.
        TimeRange timeRange = eventQueryScope.getTimeRange().getTimeRange();

        parameters.add(new QueryParameter(BindVariable.START_TIME.build(), timeRange.getStartTime().getTime()));
        parameters.add(new QueryParameter(BindVariable.END_TIME.build(), timeRange.getEndTime().getTime()));

        // These joins are added under the same checks that make
        // buildWhereClauseForCommonAttributes reference aliases A and C.
        if (ArrayUtils.isNotEmpty(eventQueryScope.getAffectedEntities())) {

            fromClauseBuilder.append(" JOIN eventdata_archive_affected A ")
                    .append("on ( E.id = A.event_id AND E.ts_min = A.ts_min )");

        }

        if (ArrayUtils.isNotEmpty(eventQueryScope.getCorrelationKeys())) {

            fromClauseBuilder.append(" JOIN eventdata_archive_correlation_key C ")
                    .append("on ( E.id = C.event_id AND E.ts_min = C.ts_min )");

        }

        StringBuilder commonWhereClause = buildWhereClauseForCommonAttributes();
        StringBuilder regularEventTypeWhereClause = buildWhereClauseForRegularEventTypes(fromClauseBuilder);
        // Must follow the regular-type call, which sets eventTypeIncludesCustom.
        StringBuilder customEventTypeWhereClause = buildWhereClauseForCustomEventTypes(fromClauseBuilder);

        // Appended only now, after every helper has added its LEFT JOINs.
        queryBuilder.append(fromClauseBuilder);

        queryBuilder.append(" WHERE ( E.ts_min >= :").append(BindVariable.START_TIME.build()).append(" AND E.ts_min <= :")
                .append(BindVariable.END_TIME.build()).append(" )");

        if (commonWhereClause != null && commonWhereClause.length() > 0) {

            queryBuilder.append(" AND ").append(commonWhereClause);

        }

        // The regular and custom branches are ORed, so an event needs to satisfy only one of them.
        // Together they are ANDed after the time and common conditions: WHERE ( time ) AND common
        // AND ( ( regular ) OR ( custom ) ).
        StringBuilder additionalWhereClause = new StringBuilder();

        if (regularEventTypeWhereClause != null && regularEventTypeWhereClause.length() > 0) {

            additionalWhereClause.append("( ").append(regularEventTypeWhereClause).append(" )");

        }

        if(customEventTypeWhereClause != null && customEventTypeWhereClause.length() > 0) {

            if(additionalWhereClause.length() > 0){
                additionalWhereClause.append(" OR ");
            }

            additionalWhereClause.append("( ").append(customEventTypeWhereClause).append(" )");

        }

        if (additionalWhereClause.length() > 0){
            queryBuilder.append(" AND ( ").append(additionalWhereClause).append(" )");
        }

        queryBuilder.append(" ORDER BY ts_min DESC, id DESC");

        // A zero or negative max row count means no LIMIT.
        if (eventQueryScope.getMaxRows() > 0) {

            queryBuilder.append(" LIMIT :").append(BindVariable.MAX_ROWS.build());
            parameters.add(new QueryParameter(BindVariable.MAX_ROWS.build(), eventQueryScope.getMaxRows()));

        }

        if(eventQueryScope.isArchived()) {
            searchQuery =  queryBuilder.toString();
        } else {

            // Every table name is rewritten, e.g. eventdata_archive_min becomes eventdata_min.
            // Bind names contain no table names, so both halves share the same parameters. Each
            // half is ordered and limited, and then the union, which also drops rows repeated
            // across halves, is ordered and limited again with the same max_rows bind.
            String queryForRegularTable = queryBuilder.toString().replace("eventdata_archive", "eventdata");
            searchQuery = "( " +  queryForRegularTable + " ) UNION ( " + queryBuilder.toString() + " )";
            searchQuery += " ORDER BY ts_min DESC, id DESC";
            if (eventQueryScope.getMaxRows() > 0) {
                searchQuery += " LIMIT :" + BindVariable.MAX_ROWS.build();
            }

        }

        return searchQuery;

    }

    /**
     * Named bind variables. The name is the bind prefix and, for entity definitions, also the
     * column name used in the clause.
     */
    public enum BindVariable {

        EVENT_TYPE("event_type"),
        SUB_TYPE("sub_type"),
        START_TIME("start_time"),
        END_TIME("end_time"),
        SEVERITY("severity"),
        GUID("guid"),
        TRIGGERED_ENTITY_TYPE("triggered_entity_type"),
        TRIGGERED_ENTITY_ID("triggered_entity_id"),
        DEDUP_ID("dedup_id"),
        START_ID("start_id"),
        END_ID("end_id"),
        AFFECTED_ENTITY_TYPE("entity_type"),
        AFFECTED_ENTITY_ID("entity_id"),
        CORRELATION_KEY_TYPE("key_type"),
        CORRELATION_KEY_VALUE("key_value"),
        PROPERTY_NAME("p_name"),
        PROPERTY_VALUE("p_val"),
        CUSTOM_EVENT_TYPE("c_event_type"),
        CUSTOM_PROP_NAME("c_prop_name"),
        CUSTOM_PROP_VAL("c_prop_val"),
        MAX_ROWS("max_rows");

        /**
         * Suffix that closes each generated bind name.
         */
        public static final String TERMINATOR = "_t";

        /**
         * Plain form for single-use binds, e.g. START_TIME gives start_time_t.
         */
        public String build(){
            return name + TERMINATOR;
        }

        /**
         * Indexed form, with the appender placed between name and terminator, so build("_2") on
         * SEVERITY gives severity_2_t.
         */
        public String build(String appender) {
            return name + appender + TERMINATOR;
        }


        /**
         * Lower-case text used in the SQL; buildClauseForEntityDefinitions reads it through the
         * getter as a column name.
         */
        @Getter
        private String name;

        BindVariable(String name) {
            this.name = name;
        }
    }


}
