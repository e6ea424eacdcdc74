/*
 * Reads the detail rows (affected entities, correlation keys and properties) for a list of event
 * ids, limited to a ts_min window, through a JDBI SQL-object interface. Each detail kind has two
 * queries: one joins the live and archive tables with UNION ALL and sorts newest first, and the
 * other reads only the archive table with no sort. The id list is expanded into the IN clause by
 * StringTemplate, each row is turned into a DTO by the mapper registered on the method, and the
 * rows are gathered into an ImmutableList by the registered container factory.
 */
package com.appdynamics.eventsvc.sql.event;

import com.appdynamics.eventsvc.sql.ImmutableListContainerFactory;
import com.appdynamics.eventsvc.sql.event.dto.EventDataAffected;
import com.appdynamics.eventsvc.sql.event.dto.EventDataCorrelationKey;
import com.appdynamics.eventsvc.sql.event.dto.EventDataProperty;
import com.appdynamics.eventsvc.sql.event.mapper.EventDataAffectedMapper;
import com.appdynamics.eventsvc.sql.event.mapper.EventDataCorrelationKeyMapper;
import com.appdynamics.eventsvc.sql.event.mapper.EventDataPropertyMapper;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.skife.jdbi.v2.sqlobject.Bind;
import org.skife.jdbi.v2.sqlobject.SqlQuery;
import org.skife.jdbi.v2.sqlobject.customizers.QueryTimeOut;
import org.skife.jdbi.v2.sqlobject.customizers.RegisterContainerMapper;
import org.skife.jdbi.v2.sqlobject.customizers.RegisterMapper;
import org.skife.jdbi.v2.sqlobject.stringtemplate.UseStringTemplate3StatementLocator;
import org.skife.jdbi.v2.unstable.BindIn;

@UseStringTemplate3StatementLocator
@RegisterContainerMapper(ImmutableListContainerFactory.class)
public interface EventDao
{
    final static int DEFAULT_QUERY_TIMEOUT = 30; // 30s

    /**
     * The Java text "\\<=" reaches StringTemplate as "\<=", which it outputs as a plain "<=", so
     * both ends of the window are inclusive: with start 100 and end 200, rows at ts_min 100 and at
     * 200 are both returned. The id list is substituted into both branches. ORDER BY sorts the
     * combined result, and UNION ALL keeps a row even if a matching row exists in both tables.
     */
    final static String GET_AFFECTED_ENTITIES = "(SELECT * FROM eventdata_affected WHERE ts_min >= :start_time AND ts_min \\<= :end_time AND event_id IN (<ids>)) UNION ALL " +
            "(SELECT * FROM eventdata_archive_affected WHERE ts_min >= :start_time AND ts_min \\<= :end_time AND event_id IN (<ids>)) " +
            "ORDER BY ts_min DESC, event_id DESC";

    /**
     * There is no ORDER BY, so rows come back in whatever order the database gives.
     */
    final static String GET_ARCHIVED_AFFECTED_ENTITIES = "SELECT * FROM eventdata_archive_affected WHERE ts_min >= :start_time AND ts_min \\<= :end_time AND event_id IN (<ids>)";

    /**
     * The result holds rows from both the live and the archive table for the given ids, newest
     * ts_min first, with ties broken by higher event_id first.
     */
    @RegisterMapper(EventDataAffectedMapper.class)
    @SqlQuery(GET_AFFECTED_ENTITIES)
    @QueryTimeOut(DEFAULT_QUERY_TIMEOUT)
    ImmutableList<EventDataAffected> getAffectedEntities(@BindIn("ids") List<Long> eventIds
            , @Bind("start_time") long startTime
            , @Bind("end_time") long endTime);

    /**
     * Only archived rows are read here, unsorted, with the same inclusive window.
     */
    @RegisterMapper(EventDataAffectedMapper.class)
    @SqlQuery(GET_ARCHIVED_AFFECTED_ENTITIES)
    @QueryTimeOut(DEFAULT_QUERY_TIMEOUT)
    ImmutableList<EventDataAffected> getArchivedAffectedEntities(@BindIn("ids") List<Long> eventIds
            , @Bind("start_time") long startTime
            , @Bind("end_time") long endTime);

    /**
     * This uses the same two-table, inclusive-window, newest-first pattern as the affected-entity
     * query, applied to the correlation-key tables.
     */
    final static String GET_CORRELATION_KEYS = "(SELECT * FROM eventdata_correlation_key WHERE ts_min >= :start_time AND ts_min \\<= :end_time AND event_id IN (<ids>)) UNION ALL " +
            "(SELECT * FROM eventdata_archive_correlation_key WHERE ts_min >= :start_time AND ts_min \\<= :end_time AND event_id IN (<ids>)) " +
            "ORDER BY ts_min DESC, event_id DESC";


    /**
     * This reads only the archived correlation keys, with no ordering.
     */
    final static String GET_ARCHIVED_CORRELATION_KEYS = "SELECT * FROM eventdata_archive_correlation_key WHERE ts_min >= :start_time AND ts_min \\<= :end_time AND event_id IN (<ids>)";

    /**
     * Each row in both tables becomes an EventDataCorrelationKey, and the list is sorted by the
     * query's ORDER BY.
     */
    @RegisterMapper(EventDataCorrelationKeyMapper.class)
    @SqlQuery(GET_CORRELATION_KEYS)
    @QueryTimeOut(DEFAULT_QUERY_TIMEOUT)
    ImmutableList<EventDataCorrelationKey> getCorrelationKeys(@BindIn("ids") List<Long> eventIds
            , @Bind("start_time") long startTime
            , @Bind("end_time") long endTime);

    /**
     * Archive rows only, in the order the database returns them.
     */
    @RegisterMapper(EventDataCorrelationKeyMapper.class)
    @SqlQuery(GET_ARCHIVED_CORRELATION_KEYS)
    @QueryTimeOut(DEFAULT_QUERY_TIMEOUT)
    ImmutableList<EventDataCorrelationKey> getArchivedCorrelationKeys(@BindIn("ids") List<Long> eventIds
            , @Bind("start_time") long startTime
            , @Bind("end_time") long endTime);

    /**
     * Properties follow the same live-plus-archive union, inclusive bounds and descending sort as
     * the other combined queries.
     */
    final static String GET_PROPERTIES = "(SELECT * FROM eventdata_property WHERE ts_min >= :start_time AND ts_min \\<= :end_time AND event_id IN (<ids>)) UNION ALL " +
            "(SELECT * FROM eventdata_archive_property WHERE ts_min >= :start_time AND ts_min \\<= :end_time AND event_id IN (<ids>)) " +
            "ORDER BY ts_min DESC, event_id DESC";

    final static String GET_ARCHIVED_PROPERTIES = "SELECT * FROM eventdata_archive_property WHERE ts_min >= :start_time AND ts_min \\<= :end_time AND event_id IN (<ids>)";

    /**
     * Because the rows from both tables are merged and sorted by ts_min then event_id descending,
     * callers get one newest-first list per call.
     */
    @RegisterMapper(EventDataPropertyMapper.class)
    @SqlQuery(GET_PROPERTIES)
    @QueryTimeOut(DEFAULT_QUERY_TIMEOUT)
    ImmutableList<EventDataProperty> getProperties(@BindIn("ids") List<Long> eventIds
            , @Bind("start_time") long startTime
            , @Bind("end_time") long endTime);

    /**
     * Only the archive property table is read, in no particular order.
     */
    @RegisterMapper(EventDataPropertyMapper.class)
    @SqlQuery(GET_ARCHIVED_PROPERTIES)
    @QueryTimeOut(DEFAULT_QUERY_TIMEOUT)
    ImmutableList<EventDataProperty> getArchivedProperties(@BindIn("ids") List<Long> eventIds
            , @Bind("start_time") long startTime
            , @Bind("end_time") long endTime);
}
