/*
 * Builds SQL text and runs it against the sharded event tables and their archive copies to return
 * event summaries, counts, ids, details and properties. The main read paths either try the
 * in-memory event store first and then fall back to JDBC queries sent to every shard, or build
 * parameterized JDBI queries against the shard 0 data source. Long time ranges are split into
 * buckets walked from newest to oldest, and the bucket loops stop on row count, attempt count or a
 * deadline from calcTimeOutAt. The bucket holder and the timeBucketingEnabled flag are instance
 * state that checkAndEnableTimeBucketing replaces before each bucketed loop. maxQuerySize and
 * queryTimeout are static, so every instance shares them.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.appdynamics.eventsvc.sql.QueryBuilderUtils;
import com.appdynamics.eventsvc.sql.ValidationUtils;
import com.appdynamics.eventsvc.sql.event.Accumulator;
import com.appdynamics.eventsvc.sql.event.EventDao;
import com.appdynamics.eventsvc.sql.event.EventSQLQueryBuilder;
import com.appdynamics.eventsvc.sql.event.EventSummaryMapper;
import com.appdynamics.platform.RequestOrigin;
import com.google.common.base.Optional;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.mysql.cj.jdbc.exceptions.MySQLTimeoutException;
import com.fenvetra.ee.controller.api.constants.BooleanOperator;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.constants.EventCorrelationType;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NameValueOperatorType;
import com.fenvetra.ee.controller.api.constants.NameValueOperatorTypeHelper;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.constants.TimeRangeSpecifierType;
import com.fenvetra.ee.controller.api.dto.CustomEventFilter;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.EventCorrelationKey;
import com.fenvetra.ee.controller.api.dto.EventCountQueryScope;
import com.fenvetra.ee.controller.api.dto.EventCounts;
import com.fenvetra.ee.controller.api.dto.EventDetails;
import com.fenvetra.ee.controller.api.dto.EventQueryScope;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.FilterProperty;
import com.fenvetra.ee.controller.api.dto.FilterPropertyOperator;
import com.fenvetra.ee.controller.api.dto.NameValueOperator;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.NameValuePairType;
import com.fenvetra.ee.controller.api.dto.TimeRange;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.TypedNameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ResponseHandle;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.ServerCursor;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.util.CollectionGroup;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.beans.ConstructorProperties;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import lombok.Data;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.skife.jdbi.v2.DBI;
import org.skife.jdbi.v2.Handle;
import org.skife.jdbi.v2.Query;

public class EventDataRetriever {

    private final Logger logger;
    /**
     * Starting value for maxQuerySize. It is the row cap that executeEventSubquery passes to the
     * shard query, so it bounds how many ids one id subquery can return.
     */
    private static final int MAX_SIZE_IN_LIST = 5000;
    /**
     * Static and volatile, so a call to setMaxQuerySize on any instance changes the subquery cap
     * for all instances and is visible to other threads.
     */
    private static volatile int maxQuerySize = MAX_SIZE_IN_LIST;
    /**
     * Fallback page size. It is used when a scope asks for no limit (maxRows <= 0 or
     * Integer.MAX_VALUE) or is too open-ended, and it caps the LIMIT in the event id queries.
     */
    public static final int MAX_EVENT_RETRIEVAL_SIZE = 600;
    private static final String QUERY_TIMEOUT = "query.timeout";
    /**
     * Statement timeout in seconds. It is read once from the system property query.timeout, which
     * defaults to 180, and doubled, so the default is 360. calcTimeOutAt also turns it into an
     * overall deadline for the bucketed loops.
     */
    private static volatile int queryTimeout = Integer.getInteger(
            QUERY_TIMEOUT, 180) * 2;
    /**
     * Read once when the class loads. Only the JDBI queries in getEventSummariesFromDB and
     * getEventSummariesFromDBUsingTimeBucketing use it as their timeout.
     */
    public static final int DEFAULT_QUERY_TIMEOUT =
            ControllerFlags.getInstance().getQueryTimeoutInSeconds();
    /**
     * May be null. In that case the constructor leaves configurationManager and dbi null, and only
     * the static query builders work without it.
     */
    private PerfDataConnection shardConn;

    /**
     * Holds zeros until setEventDataQueryOptimizerOptions is called. checkAndEnableTimeBucketing
     * reads timeBucketSize from it, and continueEventDataQuery reads the other two values.
     */
    private final EventDataOptimizerConfig eventDataOptimizerConfig;
    /**
     * Replaced on every call to checkAndEnableTimeBucketing. getNextBucket then consumes it, one
     * bucket per loop pass.
     */
    private TimeBucketHolder timeBucketHolder;
    /**
     * Set by checkAndEnableTimeBucketing when the requested span is longer than the bucket size.
     * When it is false, continueEventDataQuery ends each bucket loop after its first pass.
     */
    private boolean timeBucketingEnabled = false;

    private IConfigurationManagerInternal configurationManager;
    private DBI dbi;

    protected boolean isTimeBucketingEnabled() {
        return timeBucketingEnabled;
    }

    @Data
    public static final class EventDataOptimizerConfig {
        private volatile int minimalResultSetSize;
        private volatile int maxQueryAttempts;
        private volatile long timeBucketSize;
    }

    /**
     * This Class is a Holder of an ArrayList<TimeBucket> holding time windows.
     * <p>
     * The buckets start from the latest time and walk backwards in time.
     * </p>
     */
    @Data
    private static final class TimeBucketHolder {
        /**
         * An inclusive range of epoch milliseconds. Both startTime and endTime are used with >=
         * and <= in the generated SQL.
         */
        @Data
        private static final class TimeBucket {
            private final long startTime;
            private final long endTime;

            /**
             * public constructor to instantiate holder
             *
             * @param startTime time that starts the range of this window
             * @param endTime time that ends the range of this window
             */
            @ConstructorProperties({ "startTime", "endTime" })
            public TimeBucket (long startTime, long endTime) {
                this.startTime = startTime;
                this.endTime = endTime;
            }
        }

        /**
         * Stays null until initBuckets runs. getNextBucket treats null as a single bucket covering
         * the whole requested range.
         */
        private List<TimeBucket> timeBuckets;

        // start and end times requested
        private final long globalStartTime;
        private final long globalEndTime;
        private final long timeWindow;

        private final Logger logger;

        /**
         * Cursor into timeBuckets that getNextBucket advances. It is never reset, so a holder
         * hands out each bucket once.
         */
        private int currentBucket = 0;

        /**
         * Construct TimeBucketHolder using startTime, endTime, timeWindow and Logger object as args
         *
         * @param globalStartTime Original query startTime
         * @param globalEndTime Original query endTime
         * @param timeWindow Time duration of each bucket
         * @param logger Logger object reference
         */
        @ConstructorProperties({ "globalStartTime", "globalEndTime", "timeWindow", "logger" })
        public TimeBucketHolder (long globalStartTime, long globalEndTime, long timeWindow, Logger logger) {
            this.globalStartTime = globalStartTime;
            this.globalEndTime = globalEndTime;
            this.timeWindow = timeWindow;
            this.logger = logger;
        }

        /**
         * Initialize the time windows for the requested time range starting from the most recent time and walking
         * backwards in time using buckets of size timeWindow.
         */
        public void initBuckets () {

            // Ceiling division. For example, a span of 250 with a window of 100 gives 2 full
            // buckets plus a remainder of 50, so 3 buckets.
            long timeDelta = globalEndTime - globalStartTime;
            int numberOfBuckets = (int)(timeDelta / timeWindow);
            if (timeDelta % timeWindow != 0) {
                numberOfBuckets++;
            }

            this.timeBuckets = new ArrayList<>(numberOfBuckets);

            // Trace for globalStart 0, globalEnd 250, window 100: the first bucket is [150,250]
            // and endTime becomes 149. The second is [49,149] and endTime becomes 48. The third
            // would start at -52, so it is clamped to [0,48].
            long endTime = this.globalEndTime;

            // walk backwards in time from the requested max time to retrieve events
            // from the DB
            for (int i = 0; i < numberOfBuckets; i++) {
                //the range will be inclusive for now
                long startTime = endTime - timeWindow;

                //edge cases where if the time window overflows the original start window. Ensure that the start
                //window can be adjusted to the global startTime
                if (startTime < this.globalStartTime) {
                    // Clamps the oldest bucket so no query reaches before the requested start.
                    this.timeBuckets.add(new TimeBucket(this.globalStartTime, endTime));
                }
                else {
                    this.timeBuckets.add(new TimeBucket(startTime, endTime));
                }

                // Steps back by window + 1, so the next bucket ends one millisecond below this
                // bucket's start. Because the ranges are inclusive, this keeps neighbouring
                // buckets from overlapping.
                endTime -= timeWindow + 1;
            }

            logger.info("Time Bucketing is ON. Bucket Size = [" + timeWindow + "] Number of Buckets = [" + timeBuckets.size() + "]");
        }

        /**
         * Returns the next bucket. If no buckets were created, the whole requested range is returned.
         *
         * @return bucket object, or null once all buckets are used
         */
        public TimeBucket getNextBucket () {
            // With no bucket list, each call returns a fresh whole-range bucket and never null. A
            // bucket loop therefore ends only when continueEventDataQuery returns false, which it
            // does after one pass while bucketing is off.
            if (timeBuckets == null) {
                return new TimeBucket(this.globalStartTime, this.globalEndTime);
            }

            if (this.currentBucket < this.timeBuckets.size()) {
                // The post-increment returns the current bucket and then moves the cursor forward.
                return this.timeBuckets.get(this.currentBucket++);
            }

            // Null tells the bucket loops that every bucket has been used, and they break out.
            return null;
        }
    }

    /**
     * Fetches the configuration manager from the global bean context and wraps the shard 0 data
     * source in a JDBI DBI. All JDBI-based queries in this class therefore go to shard 0.
     */
    public EventDataRetriever(PerfDataConnection shardConn , Logger logger) {
        this.shardConn = shardConn;
        this.logger = logger;
        this.eventDataOptimizerConfig = new EventDataOptimizerConfig();

        if (shardConn != null) {
            this.configurationManager = ContextImpl.getInstance().getGlobalBeanInstance(
                    IConfigurationManagerInternal.class);
            this.dbi = new DBI(shardConn.getShardDataSource(0));
        }
    }

    public void setEventDataQueryOptimizerOptions(int minimalResultSize, int maxQueryAttempts, long timeBucketSize) {

        // The new values take effect at the next checkAndEnableTimeBucketing and
        // continueEventDataQuery calls. Queries already in a loop read the config again on every
        // check.
        this.eventDataOptimizerConfig.setMinimalResultSetSize(minimalResultSize);
        this.eventDataOptimizerConfig.setMaxQueryAttempts(maxQueryAttempts);
        this.eventDataOptimizerConfig.setTimeBucketSize(timeBucketSize);
    }

    public void setMaxQuerySize(int maxEventsQuerySize) {
        // Writes the shared static only when the value differs. The new cap applies to every later
        // executeEventSubquery call on any instance.
        if (EventDataRetriever.maxQuerySize != maxEventsQuerySize) {
            EventDataRetriever.maxQuerySize = maxEventsQuerySize;
        }
    }

    public long[] getEventDataStats() throws InternalServerException {
        // Returns the smallest and largest ts_min in eventdata_min, as produced by the shard
        // connection's min/max helper.
        return shardConn.executeMinMaxQuery(
                "SELECT min(ts_min), max(ts_min) FROM eventdata_min ");
    }

    public long executeCountQuery(String sql) throws InternalServerException {
        // Runs a count query that is given as raw SQL text through the shard connection.
        return shardConn.executeCountQuery(sql);
    }

    public long getEventDataCount() throws InternalServerException {
        // Counts all rows of the current minute table only, not the archive table.
        return executeCountQuery("SELECT count(*) FROM eventdata_min ");
    }

    public long getEventDataCount(long appId)
            throws InternalServerException {
        // appId is concatenated as a long, so the number needs no quoting. The count is of joined
        // rows, one for each affected row that names this application.
        return executeCountQuery(
                "SELECT count(*) FROM eventdata_min   "
                + "em, eventdata_affected ef where em.id = ef.event_id and "
                + " entity_type = 'APPLICATION'  and entity_id = "
                + appId);
    }

    public long getEventDetailDataCount(long appId)
            throws InternalServerException {
        // Counts detail rows of events whose affected rows include the given application, joining
        // through eventdata_min on the event id.
        return executeCountQuery(
                "SELECT count(*) FROM eventdata_detail   eo, "
                + "eventdata_affected ef, eventdata_min em where "
                + " em.id = eo.event_id  and em.id = ef.event_id "
                + "and entity_type  = 'APPLICATION'  and entity_id = "
                + appId);
    }

    public long getEventPropertyDataCount(long appId)
            throws InternalServerException {
        // Same join as the detail count, applied to the property table.
        return executeCountQuery(
                "SELECT count(*) FROM eventdata_property   eo, "
                + "eventdata_affected ef, eventdata_min em where "
                + " em.id = eo.event_id  and em.id = ef.event_id "
                + "and entity_type  = 'APPLICATION'  and entity_id = "
                + appId);
    }

    public long getEventAffectedDataCount(long appId)
            throws InternalServerException {
        // Self-join of the affected table. The ef alias picks events that affect the application,
        // and ea counts all affected rows of those events, including rows for other entities.
        return executeCountQuery(
                "SELECT count(*) FROM eventdata_affected  ea, eventdata_affected ef, eventdata_min em  where " +
                "em.id = ea.event_id  and em.id = ef.event_id  and ef.entity_type = 'APPLICATION'  and ef.entity_id = "
                + appId);
    }

    public long getEventCorrelationKeyDataCount(long appId)
            throws InternalServerException {
        // Counts correlation-key rows of events that affect the given application.
        return executeCountQuery(
                "SELECT count(*) FROM eventdata_correlation_key   "
                + "ec, eventdata_affected ef, eventdata_min em where em.id = " +
                " ec.event_id and em.id = ef.event_id and entity_type = 'APPLICATION'  and entity_id = "
                        + appId);
    }

    public void getArchivedEventIds(Set<Long> resultSet) throws InternalServerException {
        // Adds the ids to the caller's set instead of returning a new one. The arguments ask for
        // one column with no row cap and a timeout of 0, and index 0 of the result holds that
        // column's values.
        String sql =  "SELECT id FROM eventdata_archive_min ";
        if (logger.isLoggable(Level.FINE))
            logger.fine("getting archived event Ids: " + sql);
        ArrayList<Long>[] result = shardConn.executeSqlQueryOnAllShards(sql, 1, Integer.MAX_VALUE, 0);
        resultSet.addAll(result[0]);
    }

    private String filterEventSqlForCached(EventQueryScope scope, long startTime, long endTime, Set<Long> eventIds,
                                   long startingEventID) throws InternalServerException {
        // Builds a WHERE fragment by prepending each new condition and joining with " AND " only
        // when something is already there, so the result may be empty. An empty result later
        // becomes 1=1 in buildEventSummaryQueryWithWhereClause.
        String sql = " <TIME_RANGE> ";
        // A time clause is added only for a positive endTime. getEventSummariesInternal passes 0
        // to get no time restriction at all.
        if (endTime > 0) {
            String timeClause = "(E.ts_min >= "
                    + startTime
                    + " AND E.ts_min <= "
                    + endTime + ")";

            sql = PerfDataUtils.strReplace(sql, "<TIME_RANGE>", timeClause);
        }
        else
            sql = "";

        // A null or empty id set adds no id filter. getCachedEvents relies on this when it drops
        // an id set that is too large.
        if (eventIds !=null && eventIds.size() > 0) {
            String  inClause = PerfDataUtils.getInClause(eventIds);
            String  filter = "E.id " + "  IN <EVENT_IN> ";

            filter = PerfDataUtils.strReplace(filter, "<EVENT_IN>",  inClause);

            if(!sql.equals(""))
                sql = " AND " + sql;

            sql = filter + sql;
        }

        // Inclusive lower bound on the event id. It is skipped for 0 or negative values.
        if (startingEventID > 0) {
            if(!sql.equals(""))
                sql = " AND " + sql;

            sql = "E.id " + "  >= "+startingEventID+ sql;
        }

        // The internal path passes a null scope, so only time, id and starting-id conditions
        // apply.
        if(scope == null) {
            return sql;
        }
        if(scope.getGuid() != null) {
            if(!sql.equals(""))
                sql = " AND " + sql;
            // escapeSql doubles quotes and backslashes so the guid stays inside its single-quoted
            // literal.
            sql = "E.guid " + "  = '"+escapeSql(scope.getGuid()) + "'" + sql;
        }

        // When the scope asks for it, the result is restricted to events already marked as read.
        if(scope.isReturnMarkedAsReadEvents()){

            if(!sql.equals(""))
            sql = " AND " + sql;
            String filter= " E.marked_as_read = true  " ;
            sql = filter+ sql ;
        }

        return sql;
    }

    protected static String filterEventSqlNonCached(EventQueryScope scope,
            Set<Long> eventIds, long startTime, long endTime
    ) throws InternalServerException {


        // The time clause is always present, so every later filter can be prepended with " AND "
        // without checking whether the fragment is empty. Callers must pass a non-null scope.
        String sql = " <TIME_RANGE> ";

        String timeClause = "(E.ts_min >= "
                + startTime
                + " AND E.ts_min <= "
                + endTime + ")";

        sql = PerfDataUtils.strReplace(sql, "<TIME_RANGE>", timeClause);



        NotificationSeverity[] severities = scope.getSeverities();
        // Severities become an IN list built by PerfDataUtils.getInClause.
        if (severities != null && severities.length > 0) {
            String filter = "E.severity " + "IN <IN> ";
            String inClause = PerfDataUtils.getInClause(severities);
            filter = PerfDataUtils.strReplace(filter, "<IN>",  inClause);
            sql = filter + " AND " + sql ;
        }



        EventType[] types = scope.getEventTypes();
        // Event types are filtered the same way, through an IN list on E.event_type.
        if(types!= null && types.length > 0)
        {
            String eventTypesFilter = "E.event_type " + "IN <IN> ";
            String inClause = PerfDataUtils.getInClause(types);
            eventTypesFilter = PerfDataUtils.strReplace(eventTypesFilter, "<IN>", inClause);
            sql = eventTypesFilter + " AND " + sql ;
        }


        if(scope.getGuid() != null) {
            if(!sql.equals(""))
                sql = " AND " + sql;
            sql = "E.guid " + "  = '"+escapeSql(scope.getGuid()) + "'" + sql;
        }


        String[] subtypes = scope.getSubTypes();
        if(subtypes!= null && subtypes.length > 0)
        {
            String filter = "E.sub_type " + "IN <IN> ";
            String inClause = PerfDataUtils.getInClause(subtypes);
            filter = PerfDataUtils.strReplace(filter, "<IN>", inClause);
            sql = filter + " AND " + sql ;
        }

        EntityDefinition[] defs = scope.getTriggeredEntities();
        if(defs!= null && defs.length > 0)
        {
            String filter = " ( ";

            boolean firstTime = true;
            // Each triggered entity contributes a type-and-id pair, and the pairs are combined
            // with OR.
            for (EntityDefinition def : defs) {
                String subfilter="(E.triggered_entity_type = '<ENTITY_TYPE>' AND E.triggered_entity_id = <ENTITY_ID>) ";

                subfilter = PerfDataUtils.strReplace(subfilter, "<ENTITY_TYPE>", def.getEntityType().name());
                subfilter = PerfDataUtils.strReplace(subfilter, "<ENTITY_ID>", Long.toString(def.getEntityId()));

                if(firstTime) {
                    filter = subfilter;
                }
                else {
                    filter = subfilter + " OR " + filter;
                }

                firstTime = false;
            }

            filter = filter + " ) ";
            sql = filter + " AND " + sql ;
        }

        // Adds the marked-as-read condition in front of the fragment when the scope asks for read
        // events.
        if(scope.isReturnMarkedAsReadEvents()){

            String filter= " E.marked_as_read = true  " ;
            sql = filter + " AND " + sql ;
        }


        // The ids are copied into a long[] for getInClause. When getSubqueryEventIds found nothing
        // it returns {-1}, so this becomes an IN list matching id -1 and the filter is kept rather
        // than skipped as empty.
        if (eventIds !=null && eventIds.size() > 0) {
            long[] ids = new long[eventIds.size()];
            int pos = 0;
            for (Long id : eventIds) {
                ids[pos++] = id;
            }
            String  inClause = PerfDataUtils.getInClause(ids);
            String  filter = "E.id " + "  IN <EVENT_IN> ";
            filter = PerfDataUtils.strReplace(filter, "<EVENT_IN>",  inClause);
            sql = filter + " AND " + sql ;

        }

        return sql;
    }

    //There are two possible types of filters that may be present: filter properties or custom event filters.
    public static boolean isFilterPropertiesBasedQuery(EventQueryScope scope) {
        // Returns true when at least one of the two arrays is non-null and non-empty. When both
        // are null or empty it returns false.
        return ((scope.getFilterProperties() == null || scope.getFilterProperties().length <= 0)
                && (scope.getCustomEventFilters() == null || scope.getCustomEventFilters().length <= 0))
                   ? false
                   : true;
    }

    private Set<Long> getSubqueryEventIds(
            EntityDefinition[] defs,
            EventCorrelationKey[] keys,
            String eventTypes,
            long startTime, long endTime, long startingEventId, long endEventId, int maxRows, long timeOutAt)
            throws InternalServerException {

        // Returns the affected-entity ids, the correlation-key ids or their intersection,
        // depending on which inputs are non-empty. An empty set means no subquery ran, and a set
        // holding only -1 means subqueries ran and matched nothing.
        Set<Long> eventIds = new HashSet<Long>();
        Set<Long> tmpIds1 = null;
        Set<Long> tmpIds2 = null;
        // The affected-entity lookup may run several bucketed queries and honours maxRows, the id
        // bounds and the deadline.
        if (defs != null && defs.length > 0) {
            tmpIds1 = getAffectedEventIds(
                    defs, eventTypes, startTime, endTime, startingEventId, endEventId, maxRows, timeOutAt);
        }

        if (keys != null && keys.length > 0) {

            // The correlation-key lookup is one query over the whole range, capped by
            // maxQuerySize.
            String sql = buildCorrelatedEventIdsQuery(keys, startTime, endTime);
            tmpIds2 = executeEventSubquery(sql);

        }
        // Neither subquery ran, so the empty set tells filterEventSqlNonCached to add no id
        // filter.
        if (tmpIds1 == null && tmpIds2 == null) {
            return eventIds;
        }
        else if (tmpIds1 == null) {
            eventIds = tmpIds2;
        }
        else if (tmpIds2 == null) {
            eventIds = tmpIds1;
        }
        else {
            // Both ran, so only ids present in both sets survive. For example, {3,5,9} and
            // {5,9,12} give {5,9}.
            for (Long id : tmpIds1) {
                if (tmpIds2.contains(id)) {
                    eventIds.add(id);
                }
            }
        }

        // Adds -1 so the caller's IN list stays in place and matches no event, instead of an empty
        // set removing the id restriction.
        if (eventIds.size() == 0)
            eventIds.add(-1L);

        return eventIds;
    }

    protected static String buildCorrelatedEventIdsQuery(EventCorrelationKey[] keys, long startTime, long endTime) {
        // Callers pass a non-empty array. Each key adds a value-and-type pair, and the pairs are
        // OR'ed inside one pair of parentheses.
        String filter = null;
        for (EventCorrelationKey key : keys) {
            if (filter == null)
                filter = " ( ";
            else
                filter += " OR ";

            // The value is escaped for a single-quoted literal. The type is an enum name and is
            // inserted as is.
            filter += " (key_value = '" + escapeSql(key.getCorrelationValue()) + "' AND " +
                      "key_type = '" + key.getCorrelationType().name() + "' ) ";
        }

        filter += " ) ";

        String sql = "SELECT event_id FROM eventdata_correlation_key C WHERE " +
                     "<CORRELATION_KEY_FILTER> AND <TIME_RANGE> ";

        sql = PerfDataUtils.strReplace(sql, "<CORRELATION_KEY_FILTER>", filter);

        String timeClause = "(ts_min >= " + startTime + " AND ts_min <= " + endTime + ")";

        sql = PerfDataUtils.strReplace(sql, "<TIME_RANGE>", timeClause);

        // Produces the current-table query UNION the archive-table query. The ORDER BY appended
        // afterwards sorts the combined ids newest first.
        sql = replaceWithArchivedQuery(false, sql);

        sql += "  ORDER BY event_id desc ";

        return sql;
    }

    protected static String buildAffectedEventIdQueryForTimeBucketing(String entityClause, String eventTypes,
            long startId, long endId, long startTime, long endTime, int maxRow) {

        StringBuilder builder = new StringBuilder();
        // eventdata_min is joined only when an event-type filter is given, because the type
        // condition refers to E. The id bounds then use E.id instead of A.event_id.
        boolean joinEventDataMinTable = eventTypes != null && eventTypes.length() > 0;

        builder.append("SELECT A.event_id FROM eventdata_affected A ");
        String idClause = "A.event_id  ";

        if (joinEventDataMinTable) {
            builder.append("JOIN eventdata_min E on (A.event_id = E.id) ");
            idClause = "E.id  ";
        }

        builder.append(" WHERE ");

        // Inclusive id bounds are added only when positive. getAffectedEventIds narrows endId to
        // the smallest id of the previous bucket.
        if (startId > 0) {
            builder.append(idClause)
                    .append(" >= ").append(startId).append(" AND ");
        }

        if (endId > 0) {
            builder.append(idClause)
                    .append(" <= ").append(endId).append(" AND ");
        }

        // The bucket's time range is applied to the affected table, and also to eventdata_min when
        // it is joined.
        builder.append(entityClause).append(" AND ")
                .append("(A.ts_min >= ").append(startTime).append(" ")
                .append("AND A.ts_min <= ").append(endTime).append(")");

        if (joinEventDataMinTable) {
            builder.append(" AND ").append(eventTypes).append(" AND ")
                    .append("(E.ts_min >= ").append(startTime).append(" ")
                    .append("AND E.ts_min <= ").append(endTime).append(")");
        }

        // ORDER BY and LIMIT are inside the text that replaceWithArchivedQuery wraps, so each half
        // of the UNION has its own limit. The combined result may therefore hold up to twice
        // maxRow ids.
        builder.append(" ORDER BY ").append("A.event_id").append(" DESC ");

        builder.append(" LIMIT ").append(maxRow);

        return replaceWithArchivedQuery(false, builder.toString());
    }

    protected static String buildAffectedEntitiesFilterClause(EntityDefinition[] entityDefinitions) {

        // Callers pass a non-empty array. For entities (5, APPLICATION) and (43, MACHINE_INSTANCE)
        // the result is " (  (A.entity_id = 5 AND A.entity_type = 'APPLICATION' )  OR
        // (A.entity_id = 43 AND A.entity_type = 'MACHINE_INSTANCE' )  ) ".
        StringBuilder entityFilterBuilder = new StringBuilder();

        entityFilterBuilder.append(" ( ");

        for (int i = 0; i < entityDefinitions.length; i++) {

            if (i > 0)
                entityFilterBuilder.append(" OR ");

            entityFilterBuilder.append(" (A.entity_id = ")
                    .append(entityDefinitions[i].getEntityId())
                    .append(" AND A.entity_type = '")
                    .append(entityDefinitions[i].getEntityType().name()).append("' ) ");

        }

        entityFilterBuilder.append(" ) ");

        return entityFilterBuilder.toString();
    }

    private Set<Long> getAffectedEventIds(EntityDefinition[] defs, String eventTypes, long startTime, long endTime,
                                          long startingEventId, long endEventId, int maxRows, long timeOutAt)
            throws InternalServerException {

        // The result set accumulates ids across buckets, while ids holds only the previous
        // bucket's ids and drives the next bucket's id bound and limit.
        String entityFilter = buildAffectedEntitiesFilterClause(defs);
        Set<Long> result = new HashSet<>();
        Set<Long> ids = new HashSet<>();
        int number_of_query_attempts = 0;
        int eventsReceivedSoFar = 0;

        int adjustedMaxRows = maxRows;
        long adjustedEndEventId = endEventId;
        // Rebuilds the bucket holder for this range. When bucketing stays off, the loop runs one
        // whole-range query.
        checkAndEnableTimeBucketing(startTime, endTime);

        if(logger.isLoggable(Level.FINE))
            logger.fine((timeBucketingEnabled? "" : "Not ") + "Using Time Bucketing for EventData Affected Query");

        do {
            TimeBucketHolder.TimeBucket timeBucket = this.timeBucketHolder.getNextBucket();
            if (timeBucket == null) {
                break;
            }

            if (ids.size() > 0) {
                // The next, older bucket only looks at ids up to the smallest one already seen.
                // The bound is inclusive, so that id can come back, and the result set removes the
                // duplicate.
                adjustedEndEventId = getEarliestId(ids);
            }
            // The limit shrinks by the previous bucket's row count. For example, with maxRows 100
            // and 30 ids in bucket one, bucket two is limited to 70.
            adjustedMaxRows -= ids.size();

            String sql = buildAffectedEventIdQueryForTimeBucketing(entityFilter, eventTypes, startingEventId,
                                                                   adjustedEndEventId, timeBucket.getStartTime(),
                                                                   timeBucket.getEndTime(), adjustedMaxRows);

            if (logger.isLoggable(Level.FINEST))
                logger.finest("Processing Bucket for EventData Affected Query: StartTime = [" + timeBucket.getStartTime()
                            + "] EndTime = [" + timeBucket.getEndTime() + "] Event ID range: [" + startingEventId
                            + ", " + adjustedEndEventId +"] Limit: [" + adjustedMaxRows + "]");

            // Replaced, not merged, so the next pass narrows by this bucket alone. result holds
            // the union.
            ids = executeEventSubquery(sql);
            result.addAll(ids);

            if (logger.isLoggable(Level.FINEST))
                logger.finest("Query_Loop counter = [" + number_of_query_attempts
                            + "] Number of rows retrieved in current loop : ["
                            + (result.size() - eventsReceivedSoFar) + "]");

            eventsReceivedSoFar = result.size();
            number_of_query_attempts++;
        } while (continueEventDataQuery(result, maxRows, number_of_query_attempts, timeOutAt));

        if(logger.isLoggable(Level.FINE))
        logger.fine("EventData Affected Query Total Number of Rows retrieved = [" + result.size() + "]");

        return result;
    }

    /**
     * Returns the smallest id, or Long.MAX_VALUE for an empty set. getAffectedEventIds calls it
     * only when the set is non-empty.
     */
    private long getEarliestId(Set<Long> set) {

        long earliestId = Long.MAX_VALUE;

            for (Long l : set) {
                long id = l;
                if (earliestId > id) {
                    earliestId = id;
                }
            }

        return earliestId;
    }

    private Set<Long> executeEventSubquery(String sql)
            throws InternalServerException {

        Set<Long> result = new HashSet<>();
        if(logger.isLoggable(Level.FINE))
        logger.fine("getting event subquery with query: " + sql);
        // One column, capped at the shared maxQuerySize rows and bounded by queryTimeout. Index 0
        // holds the id column, and copying it into a HashSet removes duplicate ids.
        ArrayList<Long>[] curResult = shardConn.executeSqlQueryOnAllShards(sql, 1,
                maxQuerySize, queryTimeout);
        result.addAll(curResult[0]);

        return result;
    }

    public static String replaceWithArchivedQuery(boolean archivedOnly, String sql) {
        // Replaces every occurrence of "eventdata_", so any table, alias or literal containing
        // that text is renamed too.
        String archivedSql = PerfDataUtils.strReplace(sql, "eventdata_", "eventdata_archive_");

        if (archivedOnly) {
            sql = archivedSql;
        }
        else {
            // For example, "SELECT id FROM eventdata_min" becomes "(SELECT id FROM eventdata_min)
            // UNION (SELECT id FROM eventdata_archive_min)". UNION drops duplicate rows, and any ?
            // placeholder now appears twice.
            sql = "(" + sql + ") UNION (" + archivedSql + ")";
        }

        return sql;
    }

    public int[] getEventCount(EventQueryScope scope) throws ServerException {
        // Counts come from the in-memory store only. The result holds one count per subtype if
        // subtypes are given, otherwise one per event type, otherwise a single total.
        EventMemoryDataStore store = EventMemoryDataStore.getMemoryDataStore();

        String[] origSubTypes = scope.getSubTypes();
        EventType[] origTypes = scope.getEventTypes();
        int pos = 0;
        int[] result;

        if (origSubTypes != null && origSubTypes.length != 0) {
            result = new int[origSubTypes.length];
            for (String subType: origSubTypes) {
                // Narrows the scope to one subtype at a time, so subtypes {"a","b"} give result[0]
                // for "a" and result[1] for "b". Event types stay in the scope while this runs.
                scope.setSubTypes(new String[] { subType });
                result[pos] = store.countCachedEvents(scope);
                pos++;
            }
        }
        else if (origTypes != null && origTypes.length > 0) {
            result = new int[origTypes.length];
            for (EventType type : origTypes) {
                // Sets the narrowed type through its string form. The original array is put back
                // afterwards with setEventTypes.
                scope.setEventTypesString(new String[] { type.name() });
                result[pos] = store.countCachedEvents(scope);
                pos++;
            }
        }
        else {
            result = new int[1];
            result[0] = store.countCachedEvents(scope);
        }

        // Restores both arrays that the loops overwrote, so the caller gets its scope back
        // unchanged.
        scope.setEventTypes(origTypes);
        scope.setSubTypes(origSubTypes);

        return result;
    }

    public EventCounts getEventCounts(EventCountQueryScope scope) throws ServerException {
        // Answered entirely by the in-memory store.
        return EventMemoryDataStore.getMemoryDataStore().getEventCounts(scope);
    }

    private EventSummary[] getCachedEvents(EventQueryScope scope, int minBehind) throws ServerException {
        EventMemoryDataStore store = EventMemoryDataStore.getMemoryDataStore();

        // Returns null when the scope cannot be answered from the cache, which tells
        // getEventSummariesSubRange to query the database. An empty array instead means the cache
        // is sure nothing matches.
        if (scope.isCacheable(store.getLatestEventTime(), store.getRetentionPeriod())) {
            logger.fine("EVENT CACHE: isInCache = true");
            Set<Long> eventIds = store.getCachedEvents(scope);
            if(logger.isLoggable(Level.FINE))
            logger.fine("getting events from cache, found " + (eventIds == null ? 0 : eventIds.size())
                 + " event segments that match filter");
            // When no ids match and every part of the scope is cacheable, no database query is
            // needed.
            if (!scope.hasNonCacheableItems() && (eventIds == null || eventIds.size() == 0)) {
                if (logger.isLoggable(Level.FINE))
                    logger.fine("getting events from cache, BUT NONE FOUND, returning null");
                return new EventSummary[0];
            }

            // Above the store's IN-list limit, the ids are dropped and the query filters only by
            // time and scope.
            if (eventIds != null && eventIds.size() > MemoryDataStore.MAX_IDS_INLIST) {
                // too many ids: query without an id filter
                eventIds = null;
            }

            EventSummary[] events = getEventSummariesByIds(scope, eventIds);
            // Fewer rows than cached ids in a BEFORE_NOW range means the database has not yet
            // received events the cache knows about. The method retries one minute earlier, up to
            // five times, because minBehind grows from 0 to 4.
            if (eventIds != null && events.length < eventIds.size() && minBehind < 5 &&
                scope.getTimeRange().getType().equals(TimeRangeSpecifierType.BEFORE_NOW)) {
                //the cache is ahead of the bulk load, move the time range back by one minute and retry
                TimeRange range = scope.getTimeRange().getTimeRange();
                long startTime = range.getStartTime().getTime();
                long endTime = range.getEndTime().getTime();
                // For example, a range of [600000, 1500000] ms is shifted to [540000, 1440000].
                // The TimeRange object is changed in place and restored after the recursive call.
                long fakeStartTime = startTime - 60000;
                long fakeEndTime = endTime - 60000;
                range.setStartTime(new Date(fakeStartTime));
                range.setEndTime(new Date(fakeEndTime));
                if (logger.isLoggable(Level.FINE))
                logger.fine("EVENT RETRIEVE: cache is ahead of bulk load, moving back time to: " + range);
                EventSummary[] newEvents = getCachedEvents(scope, minBehind + 1);
                if (newEvents == null)
                    newEvents = new EventSummary[0];
                range.setStartTime(new Date(startTime));
                range.setEndTime(new Date(endTime));
                if(logger.isLoggable(Level.FINE))
                logger.fine("EVENT RETRIEVE: cache is ahead of bulk load, moving back one got: " + newEvents.length);
                // The shifted result replaces the first one even when it is smaller.
                return newEvents;
            }
            return events;
        }

        return null;
    }

    private List<EventSummary> getEventSummariesFromDB(EventQueryScope eventQueryScope, ResponseHandle responseHandle) {

        List<EventSummary> eventSummaryList = new LinkedList<>();

        // The builder produces parameterized SQL and its bind values. The query runs on shard 0
        // through JDBI, and try-with-resources closes the handle.
        EventSQLQueryBuilder queryBuilder = new EventSQLQueryBuilder(eventQueryScope);
        queryBuilder.build();

        if (logger.isLoggable(Level.FINE))
            logger.fine("Query: [" + queryBuilder.getSearchQuery() + "], " +
                        "Parameters: [" + queryBuilder.getParameters() + "].");

        try (Handle queryHandle = dbi.open()) {

            Query<EventSummary> query = queryHandle.createQuery(queryBuilder.getSearchQuery())
                    .map(new EventSummaryMapper())
                    .setQueryTimeout(DEFAULT_QUERY_TIMEOUT);

            QueryBuilderUtils.bindParameters(query, queryBuilder.getParameters());

            eventSummaryList.addAll(query.list());
        }

        if (logger.isLoggable(Level.INFO))
            logger.info("Found " + eventSummaryList.size() + " events");

        // A page is treated as full when it reaches maxRows. The cursor's scroll id becomes the
        // last row's event time, and getEventSummariesOptimized uses it as the next page's
        // inclusive end time.
        if (responseHandle != null && eventSummaryList.size() >= eventQueryScope.getMaxRows()) {

            ServerCursor serverCursor = responseHandle.getServerCursor();
            serverCursor.setScrollId(eventSummaryList.get(eventSummaryList.size() - 1).getEventTime().getTime());

            Set<Long> dedupIds = new LinkedHashSet<>();
            // Walks back from the last row while the event time equals the scroll id. For example,
            // rows timed 500, 400, 400 give scroll id 400 and the ids of both 400 rows, so the
            // next page can skip those rows that it would otherwise return again.
            for (int j = eventSummaryList.size() - 1; j >= 0; j--) {
                if (eventSummaryList.get(j).getEventTime().getTime() == serverCursor.getScrollId()) {
                    dedupIds.add(eventSummaryList.get(j).getId());
                }
                else {
                    break;
                }
            }
            serverCursor.setIdsToDeDuplicate(
                    ArrayUtils.toPrimitive(dedupIds.toArray(new Long[dedupIds.size()])));

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Updating serverCursor to [ " + serverCursor.toString() + " ]");
            }
        }

        return eventSummaryList;
    }

    private List<EventSummary> getEventSummariesFromDBUsingTimeBucketing(EventQueryScope eventQueryScope,
                        ResponseHandle responseHandle, int timeOutSeconds) {

        long startTime = eventQueryScope.getTimeRange().getTimeRange().getStartTime().getTime();
        long endTime = eventQueryScope.getTimeRange().getTimeRange().getEndTime().getTime();

        List<EventSummary> eventSummaryList = new LinkedList<>();

        EventSQLQueryBuilder queryBuilder = new EventSQLQueryBuilder(eventQueryScope);
        queryBuilder.build();

        EventSummaryMapper mapper = new EventSummaryMapper();

        // The bucket count is a ceiling division. For start 0, end 250 and a bucket size of 100,
        // (250 + 99) / 100 gives 3 buckets.
        long timeBucketMillis = this.configurationManager.getEventDataQueryTimeBucketSize();
        int numBuckets = (int) ((endTime - startTime + timeBucketMillis - 1) / timeBucketMillis);

        if (logger.isLoggable(Level.INFO))
            logger.info("time bucketing filter " +
                                ((eventQueryScope.getServerCursor() != null && eventQueryScope.getServerCursor().getScrollId() > 0) ?
                                         "scrollId = " + eventQueryScope.getServerCursor().getScrollId() : "") +
                        ", startTime = " + startTime + ", endTime = " + endTime +  ", is broken into "
                        + numBuckets + " buckets, bucket size = " + timeBucketMillis);

        // 1000L forces long arithmetic, so a large second count cannot overflow int. The loop
        // stops starting new buckets once this wall-clock deadline passes.
        long execEndTime = System.currentTimeMillis() + timeOutSeconds * 1000L;

        long bucketEnd = endTime;
        // Each bucket spans exactly bucketMillis values. With the example above the buckets are
        // [151,250], then [51,150], then [0,50], newest first.
        long bucketStart = Math.max(startTime, bucketEnd - timeBucketMillis + 1);
        int prevFetchedTotal = 0;
        int iterationMaxRows = eventQueryScope.getMaxRows();

        int i = 0;
        try (Handle queryHandle = dbi.open()) {

            // The statement is prepared and bound once. Each pass only rebinds the start, end and
            // row-limit variables, so the full query is logged once instead of per bucket.
            Query<EventSummary> query = queryHandle.createQuery(queryBuilder.getSearchQuery())
                    .map(mapper)
                    .setQueryTimeout(DEFAULT_QUERY_TIMEOUT);

            QueryBuilderUtils.bindParameters(query, queryBuilder.getParameters());

            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Below query shows entire time-range. However, when this query gets executed " +
                                    "timestamps will be replaced with appropriate bucketed time-range. " +
                                    "This is to avoid logging the same query hundreds of times, rather " +
                                    "print the query once before the loop starts");
                logger.fine("Query: [" + queryBuilder.getSearchQuery() + "], " +
                            "Parameters: [" + queryBuilder.getParameters() + "].");
            }

            for (i = 0; System.currentTimeMillis() < execEndTime && i < numBuckets; i++) {
                query.bind(EventSQLQueryBuilder.BindVariable.START_TIME.build(), bucketStart);
                query.bind(EventSQLQueryBuilder.BindVariable.END_TIME.build(), bucketEnd);
                // Each bucket asks only for the rows still missing from maxRows.
                query.bind(EventSQLQueryBuilder.BindVariable.MAX_ROWS.build(), iterationMaxRows);

                eventSummaryList.addAll(query.list());

                if (logger.isLoggable(Level.FINE) && eventSummaryList.size() > prevFetchedTotal) {
                    ArrayList<Long> idsFound = new ArrayList<>();
                    for (int j = prevFetchedTotal; j < eventSummaryList.size(); j++) {
                        idsFound.add(eventSummaryList.get(j).getId());
                    }
                    logger.fine("\nTime Bucket " + i + " Result: \n" + "startTime: " + bucketStart +
                                ", endTime: " + bucketEnd + "\n" + "ids found: " + idsFound );
                }

                // Moves both ends back by one bucket. The start is clamped at the requested start,
                // so the oldest bucket may be shorter.
                bucketEnd -= timeBucketMillis;
                bucketStart = Math.max(bucketStart - timeBucketMillis, startTime);
                // Breaks before i is incremented, so i stays below numBuckets. The cursor code
                // below uses that to detect an incomplete range.
                if (eventSummaryList.size() >= eventQueryScope.getMaxRows()) {
                    break;
                }

                if(eventSummaryList.size() > prevFetchedTotal) {
                    // Reduces the remaining row budget by the rows this bucket added, never below
                    // 0.
                    iterationMaxRows = Math.max(iterationMaxRows - (eventSummaryList.size() - prevFetchedTotal), 0);
                    prevFetchedTotal = eventSummaryList.size();
                }
            }
        }
        if (logger.isLoggable(Level.INFO))
            logger.info("filled " + i + " buckets with " + eventSummaryList.size() + " events");

        // A cursor is needed when the page is full or the loop stopped before the last bucket, for
        // example because the deadline passed.
        if (responseHandle != null && (eventSummaryList.size() >= eventQueryScope.getMaxRows() || i < numBuckets)) {
            ServerCursor serverCursor = responseHandle.getServerCursor();

            // A full page resumes from the last row's time. Otherwise it resumes from bucketEnd,
            // which already points at the end of the first bucket not queried.
            long scrollId = (eventSummaryList.size() >= eventQueryScope.getMaxRows()) ?
                    eventSummaryList.get(eventSummaryList.size() - 1).getEventTime().getTime() : bucketEnd;

            serverCursor.setScrollId(scrollId);

            // The dedup id list is built only when rows exist. An empty page that hit the deadline
            // sets just the scroll id.
            if (eventSummaryList.size() > 0) {
                Set<Long> dedupIds = new LinkedHashSet<>();
                for (int j = eventSummaryList.size() - 1; j >= 0; j--) {
                    if (eventSummaryList.get(j).getEventTime().getTime() == serverCursor.getScrollId()) {
                        dedupIds.add(eventSummaryList.get(j).getId());
                    }
                    else {
                        break;
                    }
                }

                serverCursor.setIdsToDeDuplicate(ArrayUtils.toPrimitive(
                        dedupIds.toArray(new Long[dedupIds.size()])));

                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Updating serverCursor to [ " + serverCursor.toString() + " ]");
                }
            }
        }
        return eventSummaryList;
    }

    private void completeEventSummaries(List<EventSummary> eventSummaryList, EventQueryScope eventQueryScope) {

        // Loads affected entities, correlation keys and properties for all listed ids in three DAO
        // queries, restricted to the scope's time range. The results are then attached to each
        // summary by event id.
        List<Long> ids=  new ArrayList<>();
        for (EventSummary eventSummary : eventSummaryList) {
            ids.add(eventSummary.getId());
        }

        long startTime = eventQueryScope.getTimeRange().getTimeRange().getStartTime().getTime();
        long endTime = eventQueryScope.getTimeRange().getTimeRange().getEndTime().getTime();


        Accumulator<EntityDefinition> affectedEntityAccumulator = new Accumulator<>();
        Accumulator<EventCorrelationKey> correlationKeyAccumulator = new Accumulator<>();
        Accumulator<TypedNameValuePair> propertyAccumulator = new Accumulator<>();

        try (Handle handle = dbi.open()) {
          EventDao dao = handle.attach(EventDao.class);
          // The scope's archived flag chooses between the archive and the current child tables.
          // The two tables are never combined here.
          if (eventQueryScope.isArchived()) {
              dao.getArchivedAffectedEntities(ids, startTime, endTime).forEach(e ->
                   affectedEntityAccumulator.append(e.getEventId(),
                                                    new EntityDefinition(EntityType.valueOf(e.getEntityType()),
                                                                         e.getEntityId())));
              dao.getArchivedCorrelationKeys(ids, startTime, endTime).forEach(e -> {
                  EventCorrelationKey key = new EventCorrelationKey();
                  key.setCorrelationType(EventCorrelationType.valueOf(e.getKeyType()));
                  key.setCorrelationValue(e.getKeyValue());
                  correlationKeyAccumulator.append(e.getEventId(), key); });
              dao.getArchivedProperties(ids, startTime, endTime).forEach(e -> {
                  TypedNameValuePair typedNameValuePair = new TypedNameValuePair();
                  typedNameValuePair.setName(e.getName());
                  typedNameValuePair.setLongValue(e.getLongValue());
                  typedNameValuePair.setStringValue(e.getStringValue());
                  // The pair's type comes from the simple class name of whatever getObjectValue
                  // returns, uppercased. For example, Long gives LONG, and that name must match a
                  // NameValuePairType constant or valueOf throws.
                  typedNameValuePair.setType(NameValuePairType.valueOf(
                          typedNameValuePair.getObjectValue().getClass().getSimpleName().toUpperCase()));

                  propertyAccumulator.append(e.getEventId(), typedNameValuePair); });
          }
          else {
              dao.getAffectedEntities(ids, startTime, endTime).forEach(e ->
                  affectedEntityAccumulator.append(e.getEventId(),
                                                   new EntityDefinition(EntityType.valueOf(e.getEntityType()),
                                                                        e.getEntityId())));
              dao.getCorrelationKeys(ids, startTime, endTime).forEach(e -> {
                  EventCorrelationKey key = new EventCorrelationKey();
                  key.setCorrelationType(EventCorrelationType.valueOf(e.getKeyType()));
                  key.setCorrelationValue(e.getKeyValue());
                  correlationKeyAccumulator.append(e.getEventId(), key);
              });

              dao.getProperties(ids, startTime, endTime).forEach(e -> {
                  TypedNameValuePair typedNameValuePair = new TypedNameValuePair();
                  typedNameValuePair.setName(e.getName());
                  typedNameValuePair.setLongValue(e.getLongValue());
                  typedNameValuePair.setStringValue(e.getStringValue());
                  typedNameValuePair.setType(NameValuePairType.valueOf(
                          typedNameValuePair.getObjectValue().getClass().getSimpleName().toUpperCase()));
                  propertyAccumulator.append(e.getEventId(), typedNameValuePair);
              });
          }

        }

        EventMemoryDataStore eventMemoryDataStore = EventMemoryDataStore.getMemoryDataStore();

        // Events with no child rows get empty arrays rather than null, so callers can iterate them
        // directly.
        for (EventSummary eventSummary : eventSummaryList) {
            //Mark archived
            if (eventMemoryDataStore.isArchived(eventSummary.getId()))
                eventSummary.setArchived(true);

            //Set affected entities
            if (affectedEntityAccumulator.getMap().containsKey(eventSummary.getId())) {
                // The Accumulator groups rows by event id into lists, which are copied into arrays
                // here.
                List<EntityDefinition> entityDefinitions = affectedEntityAccumulator.getMap().get(eventSummary.getId());
                eventSummary.setAffectedEntities(entityDefinitions.toArray(new EntityDefinition[entityDefinitions.size()]));
            }
            else {
                eventSummary.setAffectedEntities(EntityDefinition.EMPTY_ARRAY);
            }

            //Set correlation keys
            if (correlationKeyAccumulator.getMap().containsKey(eventSummary.getId())) {
                List<EventCorrelationKey> correlationKeys = correlationKeyAccumulator.getMap().get(eventSummary.getId());
                eventSummary.setCorrelationKeys(correlationKeys.toArray(new EventCorrelationKey[correlationKeys.size()]));
            }
            else {
                eventSummary.setCorrelationKeys(new EventCorrelationKey[0]);
            }

            //Set properties
            if (propertyAccumulator.getMap().containsKey(eventSummary.getId())) {
                List<TypedNameValuePair> properties = propertyAccumulator.getMap().get(eventSummary.getId());
                eventSummary.setProperties(properties.toArray(new TypedNameValuePair[properties.size()]));
            }
            else {
                eventSummary.setProperties(new TypedNameValuePair[0]);
            }

        }
    }

    //Minimum Required filters: startTime and endTime
    private EventSummary[] getEventSummariesOptimizedHelper(EventQueryScope eventQueryScope, ResponseHandle responseHandle,
                                                            int timeOutSeconds) {
        //Clients should make sure startTime is less than or equal to endTime before calling this method
        if (eventQueryScope.getTimeRange().getTimeRange().getStartTime().
                after(eventQueryScope.getTimeRange().getTimeRange().getEndTime())) {

            // The result is an empty array, not null, so callers do not need a null check.
            logger.severe("endTime is earlier than startTime!");
            return new EventSummary[0];
        }

        List<EventSummary> eventSummaryList;

        // The bucketed path is used only with a response handle and when the range is longer than
        // one configured bucket. For example, with a 3600000 ms bucket size a two-hour range is
        // bucketed, while a 30-minute range runs as a single query.
        if (responseHandle != null && eventQueryScope.getTimeRange().getTimeRange().calculateDuration() >
                this.configurationManager.getEventDataQueryTimeBucketSize()) {

            eventSummaryList = getEventSummariesFromDBUsingTimeBucketing(eventQueryScope, responseHandle,
                                                                                            timeOutSeconds);
        }
        else {
            eventSummaryList = getEventSummariesFromDB(eventQueryScope, responseHandle);
        }

        if (logger.isLoggable(Level.FINE)) {
            logger.fine("Found " + ((eventSummaryList != null) ? eventSummaryList.size() : 0) + " Events.");
        }

        // Skips the three child-table queries when there is nothing to complete.
        if (eventSummaryList == null || eventSummaryList.size() == 0) return new EventSummary[0];

        completeEventSummaries(eventSummaryList, eventQueryScope);

        return eventSummaryList.toArray(new EventSummary[eventSummaryList.size()]);

    }

    public EventSummary[] getEventSummariesOptimized(EventQueryScope eventQueryScope, ResponseHandle
            responseHandle, int timeOutSeconds) {

        TimeRangeSpecifier originalTRS = eventQueryScope.getTimeRange();

        // A null result from validation means the range cannot be used, and the method returns an
        // empty array without querying.
        TimeRangeSpecifier validTRS = ValidationUtils.validateTimeRangeSpecifier(eventQueryScope.getTimeRange());

        if (validTRS == null) {
            logger.warning("Given TRS had invalid values for startTime " +
                    originalTRS.getTimeRange().getStartTime() + " and endTime " +
                    originalTRS.getTimeRange().getEndTime() + ", returning empty result.");
            return new EventSummary[0];
        }

        // begin : update eventQueryScope to include validate TRS
        eventQueryScope.setTimeRange(validTRS);
        // The validated range replaces the caller's range only for the duration of this call. It
        // is restored before returning.
        logger.fine("Following TRS will be used for search.\nTRS given:\n" + (originalTRS != null ?
                originalTRS.toString() : "null") + "\nTRS being used:\n" + validTRS.toString());

        // This is the scrollId based pagination case. We want to adjust endTime and
        // the startId and endId here to make using these values in a multi bucket query possible. We will adjust
        // the time window, event IDs to be retrieved back to their original values after multi bucket query if any
        // is complete.
        long originalStartId = -1;
        long originalEndId = -1;

        // On a follow-up page the range becomes [original start, scroll id], and the id bounds are
        // cleared to -1 so they do not fight the time cursor. For example, start 1000 with scroll
        // id 5000 queries BETWEEN_TIMES [1000, 5000].
        if (eventQueryScope.getServerCursor()!=null && eventQueryScope.getServerCursor().getScrollId() > 0) {
            originalStartId = eventQueryScope.getStartingEventId();
            originalEndId = eventQueryScope.getEndEventId();

            TimeRangeSpecifier timeRangeSpecifier = new TimeRangeSpecifier();
            timeRangeSpecifier.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
            timeRangeSpecifier.setStartTime(
                    new Date(eventQueryScope.getTimeRange().getTimeRange().getStartTime().getTime()));
            timeRangeSpecifier.setEndTime(new Date(eventQueryScope.getServerCursor().getScrollId()));
            eventQueryScope.setTimeRange(timeRangeSpecifier);

            eventQueryScope.setStartingEventId(-1);
            eventQueryScope.setEndEventId(-1);
            if (logger.isLoggable(Level.FINE))
                logger.fine("serverCursor is given. TimeRangeSpecifier updated from [ " + validTRS.toString()
                        + " ] to [ " + timeRangeSpecifier.toString() + " ]");
        }
        // end : update eventQueryScope to include validate TRS

        if (eventQueryScope.getMaxRows() <= 0) {

            // A default row count is written into the scope when none is set. Unlike the range and
            // the id bounds, it is not reverted afterwards.
            int defMaxRows = ControllerFlags.getInstance().getDefaultMaxRowsForEventRetrieval();
            eventQueryScope.setMaxRows(defMaxRows);
        }

        EventSummary[] eventSummaries = getEventSummariesOptimizedHelper(eventQueryScope, responseHandle,
                                                                         timeOutSeconds);

        // Restores the caller's original specifier, and below the original id bounds when a cursor
        // was used.
        eventQueryScope.setTimeRange(originalTRS);

        if(eventQueryScope.getServerCursor() != null && eventQueryScope.getServerCursor().getScrollId() > 0) {
            eventQueryScope.setStartingEventId(originalStartId);
            eventQueryScope.setEndEventId(originalEndId);
        }

        return eventSummaries;
    }

    public EventSummary[] getEventSummaries(EventQueryScope scope, boolean fastMode) throws ServerException {
        // Archived flags come from the in-memory store after retrieval, so events from any path
        // get marked.
        EventSummary[] events = getEventSummariesPreArchivedMarked(scope, fastMode);
        markArchived(events);
        return events;
    }

    private EventSummary[] getShortDataRangeEvents(EventQueryScope scope, int timeInMin) throws ServerException {
        // Returns null to mean "not answered, try a wider window". A result is returned only when
        // the trailing window alone fills maxRows.
        int maxRows = scope.getMaxRows();
        TimeRange range = scope.getTimeRange().getTimeRange();
        long startTime = range.getStartTime().getTime();
        long endTime = range.getEndTime().getTime();
        long duration = endTime - startTime;

        // Skips a window that lies entirely before now: if the range ends earlier than now minus
        // timeInMin minutes, this short window would not cover it.
        if (endTime < System.currentTimeMillis() - timeInMin * 60000) {
            if (logger.isLoggable(Level.FINE))
                logger.fine("Skip short time range " + timeInMin + " for custom range from "
                        + startTime + " to " + endTime);
            return null;
        }
        if (logger.isLoggable(Level.FINE))
            logger.fine("EVENT RETRIEVE: get short time range of duration: " + timeInMin);
        // Only a range longer than the window with a positive row cap is narrowed. For example,
        // with 15 minutes, a two-hour range ending now queries only its last 900000 ms first.
        if (scope.getMaxRows() > 0 && duration > timeInMin * 60000) {
            //range is longer than timeInMin and a max row count is requested:
            //first query only the last timeInMin minutes of the range
            long fakeStartTime = endTime - timeInMin * 60000;
            range.setStartTime(new Date(fakeStartTime));
            EventSummary[] events = getEventSummariesSubRange(scope, false);
            if(logger.isLoggable(Level.FINE))
            logger.fine("EVENT RETRIEVE: from short time range, got: " + (events == null ? 0 : events.length));
            // Puts the original start back, because the narrowed start was written into the shared
            // TimeRange object.
            range.setStartTime(new Date(startTime));
            if (events != null && events.length >= maxRows) {
                return events;
            }
        }
        if (logger.isLoggable(Level.FINE))
            logger.fine("EVENT RETRIEVE: from short time range returning NULL");
        return null;
    }

    private EventSummary[] getEventSummariesPreArchivedMarked(EventQueryScope scope, boolean fastMode)
            throws ServerException {
        if (scope.getTimeRange() != null) {
            EventMemoryDataStore store = EventMemoryDataStore.getMemoryDataStore();
            // Tries the last 15 minutes, then the last 240 minutes, then the store's retention
            // period in minutes. Each wider window runs only when the narrower one did not fill
            // maxRows, and the whole range is queried last.
            int retentionHours = store.getRetentionPeriod();
            TimeRange range = scope.getTimeRange().getTimeRange();
            long startTime = range.getStartTime().getTime();
            long endTime = range.getEndTime().getTime();
            EventSummary[] events = new EventSummary[0];

            if (startTime > endTime) {
                logger.warning("internal error: request for event summaries " +
                               "had invalid time range....start time is greater than end time!! " +
                               "start time=" + startTime + "; end time=" + endTime);
                return events;
            }

            // A range of type ALL with no entities, no event types, no starting id and an
            // unlimited row count is capped at MAX_EVENT_RETRIEVAL_SIZE rows. The cap stays on the
            // scope.
            if (scope.getTimeRange().getType() == TimeRangeSpecifierType.ALL && ArrayUtils.isEmpty(scope.getAffectedEntities())
                    && ArrayUtils.isEmpty(scope.getEventTypes()) && scope.getStartingEventId() <= 0 &&
                    scope.getMaxRows() == Integer.MAX_VALUE) {

                logger.severe("EventQueryScope is too Open-Ended : [TimeRange = " + TimeRangeSpecifierType.ALL +
                        "] [AffectedEntities = NULL] [EventTypes = NULL] [Starting EventID = "
                        + scope.getStartingEventId() + "] [Max Retrieval Size = " + scope.getMaxRows() + "] ;" +
                        "Query could time out!");

                //Return only first 600 entries of Events
                scope.setMaxRows(MAX_EVENT_RETRIEVAL_SIZE);
            }

            //first check for a short time window of 15 minutes
            events = getShortDataRangeEvents(scope, 15);
            if (events != null)
                return events;

            //if fewer than max requested are retrieved, go for longer window
            events = getShortDataRangeEvents(scope, 240);
            if (events != null)
                return events;

            //if fewer than max requested are retrieved, go for longer window
            events = getShortDataRangeEvents(scope, retentionHours * 60);
            if (events != null)
                return events;
        }

        // A scope without a time range skips the windowing and goes straight to the sub-range
        // query.
        return getEventSummariesSubRange(scope, fastMode);
    }

    private EventSummary[] getEventSummariesSubRange(EventQueryScope scope, boolean fastMode)
        throws ServerException {
        return getEventSummariesSubRange(scope, fastMode, 0);
    }

    private EventSummary[] getEventSummariesSubRange(EventQueryScope scope, boolean fastMode, int minBehind)
            throws ServerException {
        try {
            // Fast mode returns the internal query's result as is, even when it is empty.
            // Otherwise only a non-empty cache result returns early.
            if (fastMode) {
                EventSummary[] events = getEventSummariesInternal(scope.getEventTypes(), scope.getAffectedEntities(),
                        scope.getStartingEventId());
                return events;
            } else {
                EventSummary[] events = getCachedEvents(scope, 0);
                if (events != null && events.length > 0)
                    return events;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Any failure from the cache or the fast path is wrapped, so callers see an
            // InternalServerException.
            throw new InternalServerException("Failed optimizing event retrieval", ex);
        }

        TimeRange range = scope.getTimeRange().getTimeRange();
        long startTime = range.getStartTime().getTime();
        long endTime = range.getEndTime().getTime();
        long startingEventID = scope.getStartingEventId();
        int maxRows = scope.getMaxRows();
        // An open-ended row count is replaced by MAX_EVENT_RETRIEVAL_SIZE, so the database query
        // always has a finite limit.
        if(maxRows <= 0 || maxRows == Integer.MAX_VALUE)
            maxRows = MAX_EVENT_RETRIEVAL_SIZE;

        return getFastEventSummaries(scope, startTime, endTime, maxRows, startingEventID, scope.getEndEventId());
    }

    private EventSummary[] getEventSummariesByIds(EventQueryScope scope, Set<Long> eventIds) throws ServerException {

        TimeRange range = scope.getTimeRange().getTimeRange();
        long startTime = range.getStartTime().getTime();
        long endTime = range.getEndTime().getTime();

        // The range is widened outward through ClockUtils before it is used in the WHERE clause.
        startTime = ClockUtils.roundDownTimestampToLastMinute(startTime);
        endTime = ClockUtils.roundUpTimestampToNextMinute(endTime);


        String  whereClause = filterEventSqlForCached( scope, startTime, endTime,
                eventIds, 0 );

        String query = buildEventSummaryQueryWithWhereClause(whereClause, startTime, endTime,
                false, false, "E");

        // There is no row cap, so every matching event is returned, merged newest first across
        // shards.
        return executeEventSummaryQuery (query, Integer.MAX_VALUE, false, false);
    }

    private EventSummary[] getEventSummariesInternal(EventType[] eTypes,
                                                     EntityDefinition[] defs,
                                                     long startingEventId) throws ServerException {

        // Filters only by starting event id. A zero time range adds no time clause and no ts_min
        // join condition, and the internal flag leaves results unsorted.
        String  whereClause = filterEventSqlForCached( null, 0,0, null,
                startingEventId);

        String query = buildEventSummaryQueryWithWhereClause(whereClause, 0, 0,
                true, false, "E");

        return executeEventSummaryQuery (query, Integer.MAX_VALUE, true, false);

    }


    private EventSummary[] getFastEventSummaries(EventQueryScope scope,
                                                 long startTime,
                                                 long endTime,
                                                 int maxRows,
                                                 long startingEventID, long endEventId) throws ServerException {

        ArrayList<EventSummary> eventArray = new ArrayList<>();
        EventSummary[] events;
        // deadline for the whole retrieval, derived from queryTimeout
        long timeOutAt = calcTimeOutAt();

        // timeOutAt is computed once, so the deadline covers every pass and every bucketed
        // subquery inside it.
        do {
            EventType[] types = scope.getEventTypes();
            String  eventTypesFilter =  null;
            if(types!= null && types.length > 0)
            {
                eventTypesFilter = "E.event_type " + "IN " + PerfDataUtils.getInClause(types);
            }

            EntityDefinition[] defs = scope.getAffectedEntities();
            EventCorrelationKey[] keys = scope.getCorrelationKeys();

            // The id subqueries run again on each pass, with the shrinking endTime.
            Set<Long> eventIds = getSubqueryEventIds(
                        defs,
                        keys,
                        eventTypesFilter, startTime, endTime, startingEventID,
                        endEventId, maxRows, timeOutAt);
            String  whereClause = filterEventSqlNonCached(scope, eventIds,startTime,endTime );

            String query = buildEventSummaryQueryWithWhereClause(whereClause, startTime, endTime,
                    false, scope.isArchived(), "E");

            events = executeEventSummaryQuery (query, maxRows, false, scope.isArchived());

            // if we hit max rows we cannot check for early termination conditions
            if (events.length >= maxRows || events.length == 0) {
                // A full page or an empty pass ends the loop, and that last result stays in events
                // to be appended below.
                break;
            }

            // Rows are newest first, so the next pass ends 1 ms before the oldest event returned.
            // For example, an oldest time of 7000 makes the next endTime 6999.
            endTime = events[events.length - 1].getEventTime().getTime(); // events are in descending order
            endTime = endTime - 1;
            if (endTime <= startTime) {
                // looping around would fetch nothing!
                break;
            }

            Collections.addAll(eventArray, events);
            events = null;
        }
        while (eventArray.size() < maxRows); // do-while: don't fetch unless we are short and still have range left.

        // Only one pass ran, so its result is returned directly.
        if (eventArray.size() == 0) {
            return events; //only 1 loop
        }

        // events is null when the loop ended through the while condition, because every pass was
        // already added.
        if(events != null) {
            Collections.addAll(eventArray, events); //save remaining
        }
        events = new EventSummary[eventArray.size()];
        events = eventArray.toArray(events);
        return events;
    }

    public EventSummary getEventSummary(long eventSummaryId, TimeRangeSpecifier timeSpec)
            throws ServerException {

        // The id is concatenated as a number. An optional inclusive ts_min range narrows the
        // lookup.
        String whereClause = "E.id " + "  = " + eventSummaryId;
        if(timeSpec != null)
        {
            TimeRange range = timeSpec.getTimeRange();
            String  timeClause = "(E.ts_min >= "
                    + range.getStartTime().getTime()
                    + " AND E.ts_min <= "
                    + range.getEndTime().getTime() + ")";

            whereClause += " AND " + timeClause;
        }
        // endTime 0 means the affected and correlation joins match on event id alone.
        String query = buildEventSummaryQueryWithWhereClause(whereClause, 0, 0,
                false, false, "E");

        // Asks for one event. Rows from the joins are collapsed per event, so a single summary
        // carries all its affected entities and keys.
        EventSummary[] eventSummaries = executeEventSummaryQuery (query, 1, false, false);
        markArchived(eventSummaries);
        if (eventSummaries.length == 0)
            return null;
        return eventSummaries[0];
    }

    public Collection<EventSummary> getEventSummaries(Iterable<Long> eventSummaryIds, TimeRangeSpecifier timeSpec)
            throws ServerException {
        // Null input gives an empty list, not an exception.
        if (eventSummaryIds == null)
            return Collections.emptyList();
        @SuppressWarnings("unchecked")
        CollectionGroup<EventSummary> eventSummaries = new CollectionGroup<>();
        Iterator<Long> eventIdIterator = eventSummaryIds.iterator();

        while(eventIdIterator.hasNext()) { // segments of 500 ids each

            // getInClause consumes up to 500 ids from the shared iterator, so each pass queries
            // the next chunk. For example, 1200 ids run as chunks of 500, 500 and 200.
            String inClause = PerfDataUtils.getInClause(eventIdIterator, 500);

            String whereClause = "E.id " + "  in " + inClause;

            long startTime = 0l;
            long endTime = 0l;
            if(timeSpec != null)
            {
                TimeRange range = timeSpec.getTimeRange();
                startTime = range.getStartTime().getTime();
                endTime = range.getEndTime().getTime();
                String  timeClause = "(E.ts_min >= "
                        + startTime
                        + " AND E.ts_min <= "
                        + endTime + ")";

                whereClause += " AND " + timeClause;
            }



            // With a time spec, the start and end are passed so the child joins also match ts_min.
            // Without one, endTime stays 0 and they match by id only.
            String query = buildEventSummaryQueryWithWhereClause(whereClause, startTime, endTime,
                    false, false, "E");

            EventSummary[] events = executeEventSummaryQuery(query, Integer.MAX_VALUE, false, false);
            markArchived(events);


            // CollectionGroup chains the per-chunk lists. Results stay in chunk order and are
            // sorted within each chunk only.
            eventSummaries.addCollection(Arrays.asList(events));
        }

        return eventSummaries;
    }

    protected static String buildEventSummaryQueryWithWhereClause(String whereClause,
                                                                  long startTime,
                                                                  long endTime,
                                                                  boolean isInternal,
                                                                  boolean archivedOnly,
                                                                  String eventMinTblAlias) throws ServerException {
        String sql;

        // The LEFT JOINs produce one row per event, affected entity and correlation key
        // combination, or one row with nulls when an event has neither. getEventSummariesParallel
        // collapses these rows back into single events.
        sql = "SELECT "
                + " E.id, "
                + "E.summary, "
                + "E.ts_min, "
                + "E.event_type, "
                + "E.marked_as_read, "
                + "E.marked_as_resolved, "
                + "E.severity, "
                + "E.end_time, "
                + "E.sub_type, "
                + "E.guid, "
                + "E.triggered_entity_type, "
                + "E.triggered_entity_id , "
                + "A.entity_type, "
                + "A.entity_id , "
                + "C.key_type, "
                + "C.key_value "
                + "FROM  eventdata_min E   "
                + "LEFT JOIN  eventdata_affected A  "
                + "ON (  E.id = A.event_id <A_TIME_RANGE> ) "
                + "LEFT JOIN  eventdata_correlation_key C  "
                + "ON (  E.id = C.event_id  <C_TIME_RANGE> ) "
                + "WHERE  <WHERE_CLAUSE> ";

        // An empty or one-character clause becomes 1=1, so the WHERE keyword always has a valid
        // condition.
        if(whereClause == null || whereClause.length() < 2)
            whereClause = " 1=1 ";



        // The placeholder is matched together with its surrounding spaces, so the replacement must
        // match that exact text.
        sql = PerfDataUtils.strReplace(sql, " <WHERE_CLAUSE> ", whereClause);

        String  filter = "";
        // With a positive endTime, child rows must also share the event's ts_min. eventMinTblAlias
        // names the minute table in that condition.
        if (endTime > 0)
        {
             filter = " AND (A.ts_min = "+eventMinTblAlias+".ts_min)";
        }

        sql = PerfDataUtils.strReplace(sql, " <A_TIME_RANGE> ", filter);

        if (endTime > 0)
        {
            filter = " AND (C.ts_min = "+eventMinTblAlias+".ts_min)";
        }
        sql = PerfDataUtils.strReplace(sql, " <C_TIME_RANGE> ", filter);


        // archivedOnly reads only the archive tables. Otherwise the query becomes current UNION
        // archive.
        sql = replaceWithArchivedQuery(archivedOnly, sql);

        // Sorting by time then id descending is what sortEventSummaries and the row grouping in
        // getEventSummariesParallel expect. The internal path leaves rows unordered.
        if (!isInternal)
            sql += " order by ts_min desc, id desc ";

        return sql;
    }

    /*
    * If isInternal is false, the results of all shards are merged in descending order; otherwise they are
    * appended as they come. At most maxRows records are returned.
    */
    private EventSummary[] executeEventSummaryQuery(String sql,
                                                    int maxRows,
                                                    boolean isInternal,
                                                    boolean archivedOnly) {

        List<EventSummary> eventSummaries = new ArrayList<>();

        if(logger.isLoggable(Level.FINE))
        logger.fine("getting event summaries with query: " + sql);
        // One task per shard, each with its own connection, runs the same SQL in parallel. An
        // ExecutionException from any task becomes a RuntimeException.
        List<GetEventSummariesTask> tasks = new ArrayList<>(shardConn.getShardSize());
        for (int shardPos = 0; shardPos < shardConn.getShardSize(); shardPos++) {
            tasks.add(new GetEventSummariesTask(shardPos, sql,
                    shardConn, maxRows, queryTimeout, archivedOnly));
        }
        try {
            Map<GetEventSummariesTask, List<EventSummary>> results =
                    PerfDataUtils.executeTasksStopOnExecutionException(tasks);
            for (List<EventSummary> localResult : results.values()) {
           if(!isInternal)
                     {
            // Merges each shard's sorted list into the running result, keeping newest first.
            eventSummaries = sortEventSummaries(eventSummaries, localResult);
                   }
                   else
                     {
                       eventSummaries.addAll(localResult);
            }
            }

        } catch (ExecutionException e) {
            throw new RuntimeException("Failed retrieving events", e);
        }

        // Clamps the array size so it has no null tail. For example, with maxRows 10 and three
        // shards returning 10 rows each, 30 are merged and the first 10 kept.
        if (maxRows > eventSummaries.size()) {
            maxRows = eventSummaries.size();
        }

        EventSummary[] events = new EventSummary[maxRows];
        int count = 0;
        for (EventSummary event : eventSummaries) {
            events[count] = event;
            if (++count >= maxRows) {
                break;
            }
        }

        return events;
    }

    private List<EventSummary> sortEventSummaries(List<EventSummary> eventSummaries,
            List<EventSummary> newEvents) {
        // Run linear comparison against both summaries and figure out which order
        // is correct for each pair. Add the elements in the ArrayList<EventSummary> in
        // the correct order.
        ArrayList<EventSummary> sortedEvents = new ArrayList<EventSummary>();
        int innerPos = 0;

        for (EventSummary event : eventSummaries) {
            //Check for a new event that takes precedence, which is occurred after
            for (;innerPos < newEvents.size(); innerPos++) {
                if (newEvents.get(innerPos).getEventTime().getTime() > event.getEventTime().getTime()) {
                    //newer event found
                    sortedEvents.add(newEvents.get(innerPos));
                }
                else {
                    // On equal time the new event goes first only if its id is larger. On equal
                    // time and id the existing event goes first.
                    if (newEvents.get(innerPos).getEventTime().getTime() == event.getEventTime().getTime()) {
                        if (newEvents.get(innerPos).getId() > event.getId()) {
                            //newer event found
                            sortedEvents.add(newEvents.get(innerPos));
                        }
                        else {
                            break;
                        }
                    }
                    else {
                        // newEvent is older than the current element in eventSummaries, move to next loop.
                        break;
                    }
                }
            }
            // newEvent entry is not newer than the current event or there are no more newEvents, add it.
            sortedEvents.add(event);
        }
        // reached end of eventSummaries. If any more events left in newEvents, they are all older than all
        // eventSummaries elements processed so far, so add them all.
        for (;innerPos < newEvents.size(); innerPos++) {
            sortedEvents.add(newEvents.get(innerPos));
        }

        return sortedEvents;
    }

    private List<EventSummary> getEventSummariesParallel(
        int shardID, String sql, PerfDataConnection shardConn, int maxRows, int queryTimeout,
        boolean archiveOnly
      )
      throws InternalServerException{

        List<EventSummary> eventSummaries = new ArrayList<>();

        ResultSet rs = null;
        PreparedStatement stmt = null;
        Connection conn = null;
        try {

            conn = shardConn.getShardDataSource(shardID).getConnection();
            stmt = conn.prepareStatement(sql);
            // With request timeouts enabled, the global timeout from ControllerFlags applies.
            // Otherwise the passed queryTimeout applies when it is positive.
            if(RequestOrigin.isRequestTimeOutEnabled()) {
            stmt.setQueryTimeout(ControllerFlags.getInstance().getQueryTimeoutInSeconds());
            } else {
            if(queryTimeout > 0 )
            {
                stmt.setQueryTimeout(queryTimeout);
            }
            }
            rs = stmt.executeQuery();

            // Starting at 0 makes the first row always open a new event. Rows of one event must be
            // adjacent for them to merge.
            long lastId = 0;
            EventSummary event = null;
            Set<EntityDefinition> affectedEntities = new HashSet<>();
            Set<EventCorrelationKey> correlationKeys = new HashSet<>();
            int count = 0;
            while (rs.next()) {
                 // A new id closes the event being built: its collected sets become arrays and it
                 // joins the result.
                 if(lastId != rs.getLong(PerfDataConstants.EVENT_ID)){
                     if(event != null)
                     {
                         event.setAffectedEntities(affectedEntities.toArray(new EntityDefinition[affectedEntities.size()]));
                         event.setCorrelationKeys(correlationKeys.toArray(new EventCorrelationKey[correlationKeys.size()]));
                         eventSummaries.add(event);
                         // Clearing event keeps the final block after the loop from adding this
                         // summary a second time.
                         event=null;
                         count++;
                     }
                     // The check runs only when a new id appears, so exactly maxRows events are
                     // kept and the row that would start the next one is discarded.
                     if(count >=maxRows)
                     {
                         break;
                     }




                     affectedEntities = new HashSet<>();
                     correlationKeys = new HashSet<>();

                     event = new EventSummary();

                     event.setId(rs.getLong(PerfDataConstants.EVENT_ID));
                     event.setEventSummary(rs.getString(PerfDataConstants.EVENT_SUMMARY));
                     event.setEventTime(new Date(rs.getLong(PerfDataConstants.EVENT_TIME)));
                     event.setEventType(EventType.valueOf(rs.getString(PerfDataConstants.EVENT_TYPE)));
                     event.setMarkedAsRead(rs.getBoolean(PerfDataConstants.EVENT_MARKED_READ));
                     event.setMarkedAsResolved(rs.getBoolean(PerfDataConstants.EVENT_MARKED_RESOLVED));
                     event.setSeverity(NotificationSeverity.valueOf(rs.getString(PerfDataConstants.EVENT_SEVERITY)));
                     event.setEndTime(rs.getLong(PerfDataConstants.EVENT_END_TIME));
                     event.setSubType(rs.getString(PerfDataConstants.EVENT_SUB_TYPE));
                     event.setGuid(rs.getString(PerfDataConstants.EVENT_GUID));

                     String triggeredType = rs.getString(PerfDataConstants.EVENT_TRIGGERED_ENTITY_TYPE);
                     // A triggered entity is set only when the type column is non-blank.
                     if(!StringUtils.isBlank(triggeredType))
                     {
                          event.setTriggeredEntity(new EntityDefinition( EntityType.valueOf(triggeredType),  rs.getLong(PerfDataConstants.EVENT_TRIGGERED_ENTITY_ID)));
                     }




                }





                //Read the affected entity.
                String entityType = rs.getString(PerfDataConstants.EVENT_AFFECTED_TYPE);
                // A LEFT JOIN with no match yields a null type, and JDBC getLong returns 0 for a
                // SQL NULL. So a null type with id 0 means "no affected entity", and any other id
                // with a null type throws.
                long entityId = rs.getLong(PerfDataConstants.EVENT_AFFECTED_ID);
                if(entityType != null) {
                    EntityDefinition def = new EntityDefinition();
                    def.setEntityType(EntityType.valueOf(entityType));
                    def.setEntityId(entityId);
                    affectedEntities.add(def);
                }
                else if(entityId != 0) {
                    //This should never be. Throwing exception to catch it.
                    throw new IllegalStateException("Affected entity encountered where entity type is null but entity id is not 0; entity id=" + entityId);
                }



                //Read the Correlation entity.
                String correlationKeyType = rs.getString(PerfDataConstants.EVENT_CORRELATION_KEY_TYPE);
                // A null key type means no correlation row matched. Because keys are collected in
                // a set, duplicate combinations from the join fan-out collapse.
                if(correlationKeyType != null) {
                String correlationKeyValue = rs.getString(PerfDataConstants.EVENT_CORRELATION_KEY_VALUE);

                 EventCorrelationKey key = new EventCorrelationKey();
                 key.setCorrelationType(EventCorrelationType.valueOf(correlationKeyType));
                 key.setCorrelationValue(correlationKeyValue);
                 correlationKeys.add(key);
            }

                              // Remembers the current id, so later rows of the same event only add
                              // entities and keys.
                              if(event != null) {
                lastId = event.getId();
            }
            }

            // Adds the last event in progress when the rows ran out before another id boundary.
            if(event != null) {
                event.setAffectedEntities(affectedEntities.toArray(new EntityDefinition[affectedEntities.size()]));
                event.setCorrelationKeys(correlationKeys.toArray(new EventCorrelationKey[correlationKeys.size()]));
                eventSummaries.add(event);
                count++;
            }

        } catch(MySQLTimeoutException te) {
            // A MySQL timeout is reported with its own message. Any other failure is wrapped as a
            // generic retrieval error.
            throw new InternalServerException(" Query execution timed out ", te);
        }
          catch (Exception ex) {
            ex.printStackTrace();
            throw new InternalServerException("Failed retrieving events", ex);
          }
          // Close the ResultSet, Statement and the Connection
          finally {
            // The statement and result set are closed before the connection, on success or
            // failure.
            PerfDataUtils.close(stmt, rs);
            PerfDataUtils.close(conn);
        }

      // properties of mobile crash events are fetched with a separate query and attached afterwards
      Map<Long, EventSummary> eventsNeedProperties =
              mapEventSummariesById(eventSummaries, Optional.of(EventType.MOBILE_NEW_CRASH_EVENT));

        // Only mobile crash events get properties here. They come from the archive table when
        // archiveOnly is set, and from both tables otherwise.
        fetchAndAttachAllProperties(eventsNeedProperties, archiveOnly);


        return eventSummaries;
    }

      protected static void buildEventDataAffectedQuery(long startTime, long endTime, String tablePrefix,
            StringBuilder fromClause, StringBuilder whereClause, EventQueryScope scope) throws ServerException{
        // Throws when no affected entities are given, so
        // buildEventSummariesByFilterPropertiesQuery and the paths that call it need at least one
        // entity.
        if (scope.getAffectedEntities() == null || scope.getAffectedEntities().length ==0 ) {
            throw new IllegalOperationException(
                    "No affected entities provided");
        }

        String identifier = "A";
        // An inner join on event id and ts_min, filtered in the WHERE clause to the requested
        // entities, drops events that affect none of them.
        fromClause.append(" join ")
                .append(tablePrefix)
                .append("_affected ")
                .append(identifier)
                .append(" on ")
                .append("(")
                .append("E.id = ")
                .append(identifier)
                .append(".event_id")
                .append(" and ")
                .append(identifier)
                .append(".ts_min = E.ts_min")
                .append(")");

        addAffectedEntitiesToQuery(whereClause, scope, identifier);
    }

    protected static void buildEventDataAffectedQueryResult(long startTime,
                                                          long endTime,
                                                          String tablePrefix,
                                                          StringBuilder selectClause,
                                                          StringBuilder fromClause) {

        // A second, left-joined copy of the affected table (RA) reports all affected entities of
        // each matching event, not just the filtered ones. GROUP_CONCAT joins them as TYPE:id with
        // MySQL's default comma separator.
        String identifier = "RA";
        selectClause.append(", ")
                .append("GROUP_CONCAT(DISTINCT ")
                .append(identifier)
                .append(".entity_type")
                .append(",")
                .append("'").append(":").append("'")
                .append(",")
                .append(identifier)
                .append(".entity_id)")
                .append(" as ")
                .append("AffectedEntities");

        fromClause.append(" left join ")
                .append(tablePrefix)
                .append("_affected ")
                .append(identifier)
                .append(" on ")
                .append("(")
                .append("E.id = ")
                .append(identifier)
                .append(".event_id")
                .append(" and ")
                .append(identifier)
                .append(".ts_min = E.ts_min")
                .append(")");
    }

    protected static void parseAndSetAffectedEntities(EventSummary event, String  groupConcat) {
        // Splits the GROUP_CONCAT text. For example, "APPLICATION:5,MACHINE_INSTANCE:43" gives two
        // EntityDefinition objects.
        String[] entities = groupConcat.split(",");
        EntityDefinition[] affectedEntities = new EntityDefinition[entities.length];
        for (int idx = 0; idx < entities.length; idx++) {
            String[] affectedEntity = entities[idx].split(":");
            affectedEntities[idx] = new EntityDefinition(
                    EntityType.valueOf(affectedEntity[0]), Long.parseLong(affectedEntity[1]));
        }
        event.setAffectedEntities(affectedEntities);
    }

    private static void addAffectedEntitiesToQuery(StringBuilder whereClause, EventQueryScope scope, String identifier) {
        // Appends, for two entities, " and ((A.entity_id=5 and A.entity_type='APPLICATION') or
        // (A.entity_id=43 and A.entity_type='MACHINE_INSTANCE')) and A.event_id is not null". The
        // type comes from the enum's string form.
        whereClause.append(" and (");
        String orCondition = " or ";
        boolean first = true;
        for(EntityDefinition affectedEntity : scope.getAffectedEntities()) {
            if (!first){
                whereClause.append(orCondition);
            }
            whereClause.append("(")
                    .append(identifier).append(".entity_id=").append(affectedEntity.getEntityId())
                    .append(" and ")
                    .append(identifier).append(".entity_type='").append(affectedEntity.getEntityType()).append("'")
                    .append(")");
            first = false;
        }
        whereClause.append(")");

        whereClause.append(" and ").append(identifier).append(".event_id is not null");
    }

    protected static void buildEventDataQuery(long startTime,
                                                                  long endTime,
                                                                  String tablePrefix,
                                                                  StringBuilder outerFieldsClause,
                                                                  StringBuilder fromClause,
                                                                  StringBuilder whereClause,
                                                                  StringBuilder orderByClause,
                                                                  EventQueryScope scope) {

        // The column aliases are the names that the row handler in
        // getEventSummariesByFilterInternal reads.
        outerFieldsClause.append("E.id id, E.ts_min ts_min, E.severity severity, E.event_type event_type, E.summary summary, E.guid guid, E.sub_type sub_type");
        fromClause.append(tablePrefix).append("_min E");

        // The guid condition ends with " and " because the time condition, which is always
        // present, follows it.
        if(scope.getGuid() != null) {
            whereClause.append("E.guid = '").append(escapeSql(scope.getGuid())).append("' and ");
        }
        whereClause.append("E.ts_min >= ").append(startTime)
                .append(" and E.ts_min <= ").append(endTime);

        // Sorting newest first matches the other retrieval paths. LIMIT in the assembled query
        // keeps the newest maxRows groups.
        orderByClause.append("E.ts_min desc");

        NotificationSeverity[] severities = scope.getSeverities();
        if (severities != null && severities.length > 0) {
            whereClause.append(" and E.severity in ");
            whereClause.append(PerfDataUtils.getInClause(severities));
        }

        EventType[] types = scope.getEventTypes();
        if(types!= null && types.length > 0)
        {
            whereClause.append(" and E.event_type in ");
            whereClause.append(PerfDataUtils.getInClause(types));
        }
    }

    private static void buildEventDataPropertiesQuery(long startTime,
                                                                          long endTime,
                                                                          String tablePrefix,
                                                                          boolean skipNonContraints,
                                                                          StringBuilder outerFieldsClause,
                                                                          StringBuilder fromClause,
                                                                          EventQueryScope scope) {
        int identifierIndex = 1;

        // Each filter property gets its own join alias PA1, PA2 and so on. The alias number grows
        // only for properties actually joined.
        if (scope.getFilterProperties() != null && scope.getFilterProperties().length > 0) {
            for (FilterProperty filterProperty : scope.getFilterProperties()) {

                // With skipping on, a property that only asks for its value (operator NONE) is
                // neither joined nor selected. fetchAndAttachProperties fills it in afterwards.
                if (isNonConstraintProperty(filterProperty) && skipNonContraints) {
                    continue;
                }

                String identifier = "PA" + (identifierIndex++);
                // The selected column is named by the backtick-quoted property name, so the row
                // handler can read it by that name.
                String columnName = quoteIdentifier(filterProperty.getPropertyName());

                switch (filterProperty.getPropertyType()) {
                    case LONG:
                        outerFieldsClause.append(", ").append(identifier).append(".long_value ").append(columnName);
                        break;
                    case STRING:
                        outerFieldsClause.append(", ").append(identifier).append(".string_value ").append(columnName);
                        break;
                    default:
                        throw new IllegalStateException();
                }

                // A NONE property uses a LEFT JOIN so events lacking it are kept. Every other
                // property uses an inner join, so its conditions below also filter events.
                if (isNonConstraintProperty(filterProperty)) {
                    fromClause.append(" left");
                }
                // The conditions sit in the ON clause. For example, metric.frontend GREATER 123
                // joins PA1 on PA1.ts_min = E.ts_min and E.id = PA1.event_id and
                // PA1.name='metric.frontend' and PA1.long_value > 123.
                fromClause.append(" join ")
                        .append(tablePrefix)
                        .append("_property ")
                        .append(identifier)
                        .append(" on ")
                        .append(identifier).append(".ts_min = E.ts_min")
                        .append(" and ")
                        .append("E.id = ")
                        .append(identifier)
                        .append(".event_id")
                        .append(" and ")
                        .append(identifier).append(".name='").append(escapeSql(filterProperty.getPropertyName())).append("'");

                switch (filterProperty.getOperator()) {
                    case EQUALS:
                        if (filterProperty.getPropertyType() == NameValuePairType.LONG) {
                            fromClause.append(" and ")
                                    .append(identifier).append(".long_value=").append(filterProperty.getLongValue());
                        } else if (filterProperty.getPropertyType() == NameValuePairType.STRING) {
                            // A STRING EQUALS with no values matches a null string value.
                            // Otherwise each value is escaped and listed in an IN clause.
                            if (filterProperty.getStringValues() == null) {
                                fromClause.append(" and ").append(identifier).append(".string_value is null");
                            } else {
                                fromClause.append(" and ").append(identifier).append(".string_value in (");
                                boolean first = true;
                                for (String value : filterProperty.getStringValues()) {
                                    if (!first)
                                        fromClause.append(",");
                                    fromClause.append("'").append(escapeSql(value)).append("'");
                                    first = false;
                                }
                                fromClause.append(")");
                            }
                        } else {
                            throw new IllegalStateException();
                        }
                        break;
                    case CONTAINS:
                        // CONTAINS uses only the first string value, wrapped in % for a LIKE
                        // match.
                        fromClause.append(" and ").append(identifier).append(".string_value like '%")
                                .append(escapeSql(filterProperty.getStringValues()[0])).append("%'");
                        break;
                    case GREATER:
                        fromClause.append(" and ").append(identifier).append(".long_value > ")
                                .append(filterProperty.getLongValue());
                        break;
                    case GREATER_OR_EQUAL:
                        fromClause.append(" and ").append(identifier).append(".long_value >= ")
                                .append(filterProperty.getLongValue());
                        break;
                    case LESS:
                        fromClause.append(" and ").append(identifier).append(".long_value < ")
                                .append(filterProperty.getLongValue());
                        break;
                    case LESS_OR_EQUAL:
                        fromClause.append(" and ").append(identifier).append(".long_value <= ")
                                .append(filterProperty.getLongValue());
                        break;
                    case BETWEEN_MIN_AND_MAX:
                        // Both bounds are inclusive, and they come from the property's min and max
                        // values.
                        fromClause.append(" and ").append(identifier).append(".long_value >= ")
                                .append(filterProperty.getMinValue());
                        fromClause.append(" and ").append(identifier).append(".long_value <= ")
                                .append(filterProperty.getMaxValue());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private static void buildCustomEventFilterQuery(long startTime,
                                                    long endTime,
                                                    String tablePrefix,
                                                    StringBuilder outerFieldsClause,
                                                    StringBuilder fromClause,
                                                    StringBuilder havingClause,
                                                    EventQueryScope scope) {

        String tableIdentifier = "PB";
        CustomEventFilter[] customEventFilters = scope.getCustomEventFilters();

        // Adds nothing when no custom event filters are given.
        if (customEventFilters == null || customEventFilters.length <= 0)
            return;

        String joinType = " left outer join ";
        // Without event types every event must join a CUSTOM property row, so an inner join is
        // used. With types given, a left outer join keeps events of other types.
        if (scope.getEventTypes() == null || scope.getEventTypes().length == 0) {
            joinType = " inner join ";
        }

        fromClause.append(joinType)
                .append(tablePrefix)
                .append("_property ")
                .append(tableIdentifier)
                .append(" on");

        fromClause.append(" (E.id = ").append(tableIdentifier).append(".event_id)");
        fromClause.append(" and (E.event_type = 'CUSTOM')");
        fromClause.append(" and (").append(tableIdentifier).append(".ts_min = E.ts_min)");

        // The HAVING clause keeps every non-CUSTOM event, or a CUSTOM event that matches at least
        // one filter. The filters are OR'ed together.
        havingClause.append(" having ((event_type != 'CUSTOM') or ");

        // outer loop: custom event filters
        boolean firstFilter = true;
        for (int i = 0; i < customEventFilters.length; i++) {
            CustomEventFilter filter = customEventFilters[i];
            NameValueOperator[] propertyFilters = filter.getPropertyOperators();
            BooleanOperator operator = filter.getPropertyBooleanOperator();
            // A filter without a boolean operator combines its property conditions with OR.
            if (operator == null)
                operator = BooleanOperator.OR;
            String customEventType = filter.getCustomEventType();

            if (!firstFilter)
                havingClause.append(" OR ");
            firstFilter = false;

            havingClause.append("(");

            // following clause is for the filter of a specific sub-type of a CUSTOM event type
            havingClause.append("(sub_type = '").append(escapeSql(customEventType)).append("') AND ");

            // A filter with no property conditions matches on sub_type alone, through the
            // always-true 1=1.
            if (propertyFilters == null || propertyFilters.length == 0) {
                // we will not filter on property match, if property filters is empty
                havingClause.append("(").append("1=1").append(")");
                havingClause.append(")");
                // proceed to the next event filter, if any
                continue;
            }

            boolean firstProperty = true;
            havingClause.append("(");
            // inner loop: property filters, combined with the filter's boolean operator
            for (int j = 0; j < propertyFilters.length; j++) {
                NameValueOperator propertyFilter = propertyFilters[j];


                // The column names follow the filter_i_property_j pattern. The row handler in
                // getEventSummariesByFilterInternal rebuilds the same names to read them.
                String columnPrefix = "filter_" + i + "_property_" + j;
                String columnName = columnPrefix + "_name";
                String columnValue = columnPrefix + "_value";

                String identifierName = tableIdentifier + ".name";
                String identifierValue = tableIdentifier + ".string_value";

                // pivot the property rows into one name and one value column per property filter
                outerFieldsClause.append(", GROUP_CONCAT(DISTINCT (CASE ").append(identifierName)
                        .append(" WHEN '").append(escapeSql(propertyFilter.getName())).append("' THEN ").append(identifierName)
                        .append(" ELSE null END)) ").append(columnName);
                // Within each event's group, the CASE keeps only the named property's rows.
                // GROUP_CONCAT then pivots that property's name and value into one column each,
                // which HAVING can test.
                outerFieldsClause.append(", GROUP_CONCAT(DISTINCT (CASE ").append(identifierName)
                        .append(" WHEN '").append(escapeSql(propertyFilter.getName())).append("' THEN ").append(identifierValue)
                        .append(" ELSE null END)) ").append(columnValue);


                if (!firstProperty)
                    havingClause.append(" ").append(operator.name());
                firstProperty = false;

                havingClause.append("(");

                // property name
                havingClause.append(" (").append(columnName).append(" is not null) ");

                // The property must exist, because its name column is not null. The value is then
                // tested against the given value.
                havingClause.append(" and (").append(columnValue);

                // property value
                String value = propertyFilter.getValue();

                // A null value means the property's value must itself be null.
                if (value == null) {
                    // no value given: the property value must be null
                    havingClause.append(" is null)");
                } else {
                    // match a specific value
                    NameValueOperatorType nvpOperatorType = propertyFilter.getType();
                    // A missing operator type defaults to EQ. NameValueOperatorTypeHelper supplies
                    // the SQL operator text.
                    if (nvpOperatorType == null)
                        nvpOperatorType = NameValueOperatorType.EQ; // default

                    havingClause.append(" ")
                            .append(NameValueOperatorTypeHelper.getValue(nvpOperatorType))
                            .append(" '")
                            .append(escapeSql(value))
                            .append("')");
                }

                havingClause.append(")");
            }

            // Closes the property group and then the filter's own group. The final append closes
            // the whole HAVING expression.
            havingClause.append(")");
            havingClause.append(")");
        }

        havingClause.append(")");
    }

    protected static String buildEventSummariesByFilterPropertiesQuery(EventQueryScope scope,
                                                                    boolean archived,
                                                                    boolean skipNonContraints,
                                                                    long startTime,
                                                                    long endTime) throws ServerException {

        // The archived flag switches every table to its eventdata_archive copy.
        String tablePrefix = archived ? "eventdata_archive" : "eventdata";

        StringBuilder outerFieldsClause = new StringBuilder("select ");
        StringBuilder fromClause = new StringBuilder(" from ");
        StringBuilder whereClause = new StringBuilder(" where ");
        StringBuilder orderByClause = new StringBuilder(" order by ");
        StringBuilder groupByClause = new StringBuilder(" group by id ");
        StringBuilder havingClause = new StringBuilder();


        // The order matters: buildEventDataQuery writes the minute table into fromClause before
        // the helpers append their joins, and every helper appends to the same shared builders.
        buildEventDataQuery(startTime, endTime, tablePrefix, outerFieldsClause, fromClause, whereClause, orderByClause, scope);
        buildEventDataAffectedQuery(startTime, endTime, tablePrefix, fromClause, whereClause, scope);
        buildEventDataAffectedQueryResult(startTime, endTime, tablePrefix, outerFieldsClause, fromClause);
        buildEventDataPropertiesQuery(startTime, endTime, tablePrefix, skipNonContraints, outerFieldsClause, fromClause, scope);
        buildCustomEventFilterQuery(startTime, endTime, tablePrefix, outerFieldsClause, fromClause, havingClause, scope);

        long startingEventID = scope.getStartingEventId();
        if(startingEventID > 0)
        {
            // Inclusive id bounds, added only when positive.
            whereClause.append(" and E.id >= ").append(startingEventID);
        }

        long endEventId = scope.getEndEventId();
        if(endEventId > 0)
        {
            whereClause.append(" and E.id <= ").append(endEventId);
        }

        // Assembled as select, from, where, group by, having, order by and limit. Grouping by id
        // collapses the fan-out from the property and affected joins to one row per event.
        return outerFieldsClause.toString() + fromClause + whereClause + groupByClause + havingClause +
               orderByClause + " limit " + scope.getMaxRows();
    }

    private static boolean isNonConstraintProperty(FilterProperty filterProperty) {
        // NONE marks a property whose value is wanted but which places no constraint on the event.
        return filterProperty.getOperator() == FilterPropertyOperator.NONE;
    }

    private static String toCommaSeparatedString(Collection<Long> longs) {
        // For example, ids 1, 2 and 3 give "1,2,3", and an empty collection gives "". The callers
        // in this class return early on an empty map.
        StringBuilder str = new StringBuilder();
        String frontSeparator = "";
        for (Long id : longs) {
            str.append(frontSeparator);
            str.append(id.toString());
            frontSeparator = ",";
        }
        return str.toString();
    }

    // quotes a name as a backtick-quoted MySQL identifier
    private static String quoteIdentifier(String name) {
        // For example, a`b becomes `a``b`. A null name becomes the text null through
        // String.valueOf.
        return "`" + String.valueOf(name).replace("`", "``") + "`";
    }

    // escapes a value for use inside a single-quoted MySQL string literal
    private static String escapeSql(String value) {
        // Null passes through as null, so a caller that concatenates it gets the text null.
        if (value == null) {
            return null;
        }
        // For example, it's becomes it''s and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    public void getEventSummariesByFilterProperties(EventQueryScope scope,
                                                    boolean archived,
                                                    List<EventSummary> result) throws ServerException {

        // Runs the filter query with NONE properties skipped, then fills those slots by index with
        // a separate property query. The summaries are appended to the caller's list in HashMap
        // order, not sorted.
        Collection<EventSummary> eventSummaries = getEventSummariesByFilterInternal(scope, archived, true, calcTimeOutAt());
        Map<Long, EventSummary> eventSummariesById = mapEventSummariesById(eventSummaries);
        fetchAndAttachProperties(scope, eventSummariesById, archived);

        result.addAll(eventSummariesById.values());
    }

    private Map<Long, EventSummary> mapEventSummariesById(Collection<EventSummary> eventSummaries) {
        // With no type given, every summary is mapped by id.
        return mapEventSummariesById(eventSummaries, Optional.<EventType>absent());
    }

    private Map<Long, EventSummary> mapEventSummariesById(Collection<EventSummary> eventSummaries,
                                                          Optional<EventType> eventType) {
        // Keeps only summaries of the given type when one is present. A duplicate id keeps the
        // later summary.
        Map<Long, EventSummary> eventSummariesById = new HashMap<>();
        for (EventSummary summary : eventSummaries) {
            if (!eventType.isPresent()) {
                eventSummariesById.put(summary.getId(), summary);
            }
            else if (eventType.get() == summary.getEventType()) {
                eventSummariesById.put(summary.getId(), summary);
            }
        }
        return eventSummariesById;
    }

    private void fetchAndAttachProperties(final EventQueryScope scope,
                                          final Map<Long, EventSummary> eventSummariesById,
                                          boolean archived)
            throws InternalServerException {

        // No events means no property query. This also keeps toCommaSeparatedString from producing
        // an empty IN list.
        if (eventSummariesById.isEmpty()) {
            return;
        }
        // Maps each property name to all filter-property indices that use it, so one database row
        // can fill several slots.
        Multimap<String, Integer> propertyIndicesByName = groupPropertyIndicesByName(scope);

        if (!propertyIndicesByName.isEmpty()) {
            String query = getPropertyQueryStringForEvents(eventSummariesById.keySet(), archived);
            runSqlQuery(query, new ResultSetHandler() {
                @Override
                public void handleResultSet(ResultSet rs) throws Exception {
                    String propertyName = rs.getString("name");
                    long eventId = rs.getLong("event_id");
                    // Writes into the event's existing properties array at each matching index.
                    // That array was sized to the scope's filter properties by the row handler in
                    // getEventSummariesByFilterInternal.
                    for (int idx : propertyIndicesByName.get(propertyName)) {
                        FilterProperty filterProperty = scope.getFilterProperties()[idx];
                        TypedNameValuePair valuePair = makeTypeNameValuePair(rs, filterProperty);
                        EventSummary summary = eventSummariesById.get(eventId);
                        TypedNameValuePair[] properties = summary.getProperties();
                        properties[idx] = valuePair;
                    }
                }
            });
        }
    }

    protected static String getPropertyQueryStringForAllEvents(Collection<Long> eventIDs) {
        // For ids 4 and 7 the query is "( SELECT * FROM eventdata_property WHERE event_id IN (4,7)
        // ) UNION ( SELECT * FROM eventdata_archive_property WHERE event_id IN (4,7) ) ORDER BY
        // event_id".
        return new StringBuilder()
                .append("( SELECT * FROM eventdata_property WHERE event_id IN (")
                .append(toCommaSeparatedString(eventIDs))
                .append(") ) UNION ( SELECT * FROM ")
                .append("eventdata_archive_property")
                .append(" WHERE event_id IN (")
                .append(toCommaSeparatedString(eventIDs))
                .append(") ) ORDER BY event_id").toString();
    }

    private void fetchAndAttachAllProperties(final Map<Long, EventSummary> eventSummariesById, boolean archiveOnly)
            throws InternalServerException {

        if (eventSummariesById.isEmpty()) {
            return;
        }

        // Collects every property row per event first. Each event that had rows then gets its
        // array replaced, and events without rows keep their current properties.
        final Map<Long, List<TypedNameValuePair>> eventPropertiesMap = new HashMap<>();
        String query;
        if (archiveOnly)
            query = getPropertyQueryStringForEvents(eventSummariesById.keySet(), true);
        else
            query = getPropertyQueryStringForAllEvents(eventSummariesById.keySet());

        runSqlQuery(query, new ResultSetHandler() {
            @Override
            public void handleResultSet(ResultSet rs) throws Exception {
                long eventId = rs.getLong("event_id");
                // Ignores rows for ids that are not in the map.
                if (eventSummariesById.containsKey(eventId)) {
                    List<TypedNameValuePair> propertyList = eventPropertiesMap.get(eventId);
                    if (propertyList == null) {
                        propertyList = new ArrayList<>();
                        eventPropertiesMap.put(eventId, propertyList);
                    }
                    TypedNameValuePair pair = new TypedNameValuePair();
                    pair.setName(rs.getString("name"));
                    pair.setLongValue(rs.getLong("long_value"));
                    pair.setStringValue(rs.getString("string_value"));
                    // As elsewhere, the type is derived from the value's class name, for example
                    // LONG or STRING.
                    pair.setType(NameValuePairType.valueOf(pair.getObjectValue().getClass().getSimpleName().toUpperCase()));
                    propertyList.add(pair);
                }
            }
        });

        for(Map.Entry<Long, List<TypedNameValuePair>> e : eventPropertiesMap.entrySet()) {
            List<TypedNameValuePair> propertyList = e.getValue();
            eventSummariesById.get(e.getKey())
                    .setProperties(propertyList.toArray(new TypedNameValuePair[propertyList.size()]));
        }
    }

    protected static String getPropertyQueryStringForEvents(Collection<Long> eventIDs, boolean archived) {
        String table = archived ? "eventdata_archive_property" : "eventdata_property";
        // Single-table variant. The archived flag chooses between the archive and current property
        // table.
        return "SELECT * FROM " + table + " A " +
                "WHERE A.event_id IN (" + toCommaSeparatedString(eventIDs) + ")";
    }

    private TypedNameValuePair makeTypeNameValuePair(ResultSet rs, FilterProperty filterProperty) throws SQLException {
        String propertyName = filterProperty.getPropertyName();
        TypedNameValuePair valuePair;
        // The filter property's declared type decides which column is read. For LONG, JDBC getLong
        // turns a SQL NULL into 0.
        switch (filterProperty.getPropertyType()) {
            case LONG:
                valuePair = new TypedNameValuePair(propertyName, rs.getLong("long_value"));
                break;
            case STRING:
                valuePair = new TypedNameValuePair(propertyName, rs.getString("string_value"));
                break;
            default:
                throw new IllegalStateException();
        }
        return valuePair;
    }

    private Multimap<String, Integer> groupPropertyIndicesByName(EventQueryScope scope) {
        // For filter properties named [a, b, a], the multimap becomes a→{0,2} and b→{1}.
        Multimap<String, Integer> filterPropertyIndexByName = HashMultimap.<String, Integer>create();
        int idx = 0;
        if (scope.getFilterProperties() != null) {
            for (FilterProperty filterProperty : scope.getFilterProperties()) {
                filterPropertyIndexByName.put(filterProperty.getPropertyName(), idx);
                ++idx;
            }
        }
        return filterPropertyIndexByName;
    }

    protected void checkAndEnableTimeBucketing(final long startTime, final long endTime){

        // Always replaces the holder. When startTime is 0 no bucket list is built, so
        // getNextBucket returns the whole range.
        timeBucketHolder =
                new TimeBucketHolder(startTime, endTime,
                        eventDataOptimizerConfig.getTimeBucketSize(), logger);
        if (startTime == 0) return;

        // Bucketing is enabled only when the span is strictly longer than one bucket. For example,
        // a 7200000 ms span with a 3600000 ms bucket gives two buckets, and a span of exactly
        // 3600000 gives none.
        this.timeBucketingEnabled = ((endTime - startTime) > eventDataOptimizerConfig.getTimeBucketSize());

        if(this.timeBucketingEnabled) {
            timeBucketHolder.initBuckets();
        }
    }

    private void checkAndEnableTimeBucketing(final EventQueryScope scope) throws ServerException {
        TimeRangeSpecifier timeRangeSpecifier = scope.getTimeRange();
        // Only these four range types carry a concrete start and end. Any other type throws
        // IllegalOperationException.
        switch (timeRangeSpecifier.getType()) {
            case BEFORE_NOW:
            case BEFORE_TIME:
            case AFTER_TIME:
            case BETWEEN_TIMES:
                TimeRange timeRange = timeRangeSpecifier.getTimeRange();
                long startTime = timeRange.getStartTime().getTime();
                long endTime = timeRange.getEndTime().getTime();
                checkAndEnableTimeBucketing(startTime, endTime);
                break;
            default:
                throw new IllegalOperationException("Time range " + timeRangeSpecifier.getType() + " is not supported");
        }
    }

    private Collection<EventSummary> getEventSummariesByFilterInternal(EventQueryScope scope,
                                                                     final boolean archived,
                                                                     final boolean skipNonConstraints,
                                                                     long timeOutAt) throws ServerException {
        // Each bucket adds its rows to this list. continueEventDataQuery decides after each pass
        // whether an older bucket is queried.
        final List<EventSummary> result = new LinkedList<>();
        int number_of_query_attempts = 0;

        //For purposes of time bucketing
        checkAndEnableTimeBucketing(scope);

        logger.info("Event Data Query Time Bucketing : " + this.timeBucketingEnabled);


        StringBuilder entityListBuilder  = new StringBuilder();
        entityListBuilder.append("Event Data Query Affected Entity List :");
        // Reads the affected-entity array without a null check. An empty array is rejected later
        // by buildEventDataAffectedQuery.
        for (int i =0; i < scope.getAffectedEntities().length; i++) {
            EntityDefinition entity = scope.getAffectedEntities()[i];
            if (i > 0)
                entityListBuilder.append(" or ");
            entityListBuilder.append("[EntityType = ").append(entity.getEntityType()).append(", ");
            entityListBuilder.append("EntityID = ").append(entity.getEntityId()).append("]");
        }

        if(logger.isLoggable(Level.FINE))
            logger.fine(entityListBuilder.toString());

        int eventsReceivedSoFar = 0;

        do {
            TimeBucketHolder.TimeBucket timeBucket = this.timeBucketHolder.getNextBucket();
            if (timeBucket == null)
                break;

            if(logger.isLoggable(Level.FINE))
            logger.fine("Processing Bucket : StartTime = [" + timeBucket.getStartTime()
                               + "] EndTime = [" + timeBucket.getEndTime() + "]");

            // Each bucket gets a fully rebuilt query text with that bucket's time range in the
            // WHERE clause.
            String query = buildEventSummariesByFilterPropertiesQuery(scope, archived, skipNonConstraints,
                                                                timeBucket.getStartTime(), timeBucket.getEndTime());

            runSqlQuery(query, new ResultSetHandler() {
                @Override
                public void handleResultSet(ResultSet rs) throws Exception {
                    EventSummary event = new EventSummary();

                    event.setId(rs.getLong("id"));
                    event.setSeverity(NotificationSeverity.valueOf(rs.getString("severity")));
                    event.setEventTime(new Date(rs.getLong("ts_min")));
                    event.setEventType(EventType.valueOf(rs.getString("event_type")));
                    event.setEventSummary(rs.getString("summary"));
                    event.setSubType(rs.getString("sub_type"));
                    event.setGuid(rs.getString("guid"));
                    event.setArchived(archived);

                    String affectedEntities = rs.getString("AffectedEntities");
                    // wasNull checks the last column read, so an event without affected entities
                    // is left without them instead of being parsed.
                    if(!rs.wasNull())
                        parseAndSetAffectedEntities(event, affectedEntities);


                    FilterProperty[] filterProperties = scope.getFilterProperties();
                    TypedNameValuePair[] properties = null;
                    if (filterProperties != null) {
                        properties = new TypedNameValuePair[filterProperties.length];
                        for (int i = 0; i < filterProperties.length; i++) {
                            FilterProperty filterProperty = filterProperties[i];
                            // Skipped NONE properties get a pair with a null value in their slot,
                            // and fetchAndAttachProperties overwrites that slot later.
                            boolean skipProperty = isNonConstraintProperty(filterProperty) && skipNonConstraints;
                            TypedNameValuePair valuePair;
                            switch (filterProperty.getPropertyType()) {
                                case LONG:
                                    // Columns are read by the property name, matching the quoted
                                    // alias from buildEventDataPropertiesQuery.
                                    Long longValue = skipProperty ? null : rs.getLong(filterProperty.getPropertyName());
                                    valuePair = new TypedNameValuePair();
                                    valuePair.setLongValue(longValue);
                                    valuePair.setName(filterProperty.getPropertyName());
                                    break;
                                case STRING:
                                    String stringValue = skipProperty ? null : rs.getString(filterProperty.getPropertyName());
                                    valuePair = new TypedNameValuePair(filterProperty.getPropertyName(), stringValue);
                                    break;
                                default:
                                    throw new IllegalStateException();
                            }
                            properties[i] = valuePair;
                        }
                    }

                    // When custom filters exist, the properties array is replaced by a list of the
                    // matched custom-event name and value pairs.
                    CustomEventFilter[] customEventFilters = scope.getCustomEventFilters();
                    if (customEventFilters != null) {

                        List<TypedNameValuePair> propertiesList = new ArrayList<TypedNameValuePair>();

                        for (int i =0; i < customEventFilters.length; i++) {

                            NameValuePair[] filterNVPs = customEventFilters[i].getProperties();

                            if (filterNVPs == null)
                                continue;

                            for (int j = 0; j < filterNVPs.length; j++) {
                                String rsColumnNamePrefix = "filter_" + i + "_property_" + j;
                                String rsColumnNameName = rsColumnNamePrefix + "_name";
                                String rsColumnNameValue = rsColumnNamePrefix + "_value";

                                String name = rs.getString(rsColumnNameName);
                                // A null name column means this property did not match in the
                                // pivot, so it is left out.
                                if (name == null)
                                    continue;

                                String stringValue =  rs.getString(rsColumnNameValue);

                                TypedNameValuePair tnvp = new TypedNameValuePair(filterNVPs[j].getName(), stringValue);
                                propertiesList.add(tnvp);
                            }
                        }

                        properties = new TypedNameValuePair[propertiesList.size()];
                        properties = propertiesList.toArray(properties);
                    }

                    event.setProperties(properties);
                    result.add(event);
                }
            });

            if (logger.isLoggable(Level.FINE))
                logger.fine("Query_Loop counter = [" + number_of_query_attempts
                                + "] Number of rows retrieved in current loop : [" + (result.size() -
                                eventsReceivedSoFar) + "]");

            eventsReceivedSoFar = result.size();
            number_of_query_attempts++;

        } while (continueEventDataQuery(result, scope.getMaxRows(), number_of_query_attempts, timeOutAt) );

        if(logger.isLoggable(Level.FINE))
            logger.fine("Event Data Filter Query Total Number of Rows retrieved = [" + result.size() + "]");

        return result;
    }

    protected <T> boolean continueEventDataQuery(Collection<T> result, int maxRows, int number_of_query_attempts,
                                                 long timeOutAt)
            throws InternalServerException {

        // A positive deadline that has passed throws, which aborts the whole retrieval. timeOutAt
        // 0 means no deadline.
        if (timeOutAt > 0 && System.currentTimeMillis() >= timeOutAt)
            throw new InternalServerException("event query execution timed out");

        // Stops once enough rows are collected, and always stops after the first pass when
        // bucketing is off.
        if( !(result.size() < maxRows && this.timeBucketingEnabled) ) {
            return false;
        }
        // Continues while the result is below the minimal size, but only when maxRows could reach
        // it. Otherwise it continues until maxQueryAttempts passes have run. For example, with
        // minimum 50, 3 attempts and maxRows 100, 20 rows after pass 1 continues, and 60 rows
        // after pass 3 stops.
        if ((result.size() < this.eventDataOptimizerConfig.getMinimalResultSetSize())
            && (maxRows >= this.eventDataOptimizerConfig.getMinimalResultSetSize()) ) {
            return true;
        }

        if( number_of_query_attempts < this.eventDataOptimizerConfig.getMaxQueryAttempts()){
            return true;
        }
        return false;
    }

    private void runSqlQuery(String sqlQuery, ResultSetHandler resultSetHandler)
            throws InternalServerException {

        if (logger.isLoggable(Level.FINE))
            logger.fine("Using query " + sqlQuery);

        ResultSet rs = null;
        PreparedStatement stmt = null;
        Connection conn = null;
        try {
            // Always runs on shard 0 and hands each row to the handler in turn.
            conn = shardConn.getShardDataSource(0).getConnection();
            stmt = conn.prepareStatement(sqlQuery);

            // The same timeout rule as the per-shard query: the global timeout when request
            // timeouts are on, otherwise queryTimeout when it is positive.
            if(RequestOrigin.isRequestTimeOutEnabled()){
                stmt.setQueryTimeout(ControllerFlags.getInstance().getQueryTimeoutInSeconds());
            } else if(queryTimeout > 0) {
                stmt.setQueryTimeout(queryTimeout);
            }

            rs = stmt.executeQuery();
            while (rs.next()) {
                resultSetHandler.handleResultSet(rs);
            }
        } catch (MySQLTimeoutException te) {
            // Timeouts get their own message. Any other failure, including one thrown by the
            // handler, is wrapped as a generic error.
            throw new InternalServerException(" Query execution timed out ", te);
        }  catch (Exception ex) {
            ex.printStackTrace();
            throw new InternalServerException("Failed retreiving events", ex);
        } finally {
            PerfDataUtils.close(stmt, rs);
            PerfDataUtils.close(conn);
        }
    }

    /**
     * this task queries event summaries for a single shard in parallel
     * with the same query to other shards using separate JDBC connections
     */
    private class GetEventSummariesTask extends ADTask<List<EventSummary>> {
        private String sql;
        private int queryTimeout;
        PerfDataConnection shardConn;
        int shardID;
        int maxRows;
        boolean archiveOnly;

        /**
         * Holds everything one shard query needs. It is an inner class so call can use the
         * enclosing instance's getEventSummariesParallel.
         */
        public GetEventSummariesTask(int shardID, String sql,
                PerfDataConnection shardConn, int maxRows, int queryTimeout,
                boolean archiveOnly
            ){
            super("failed to retrieve event summaries in parallel", Level.SEVERE);
            this.shardID = shardID;
            this.sql = sql;
            this.shardConn = shardConn;
            this.maxRows = maxRows;
            this.queryTimeout = queryTimeout;
            this.archiveOnly = archiveOnly;
        }

        @Override
        public List<EventSummary> call() throws Exception {
            // Runs on the executor thread that PerfDataUtils.executeTasksStopOnExecutionException
            // uses.
            return getEventSummariesParallel(shardID, sql, shardConn, maxRows, queryTimeout, archiveOnly);
        }

    }

    public EventDetails getEventDetails(long eventSummaryId, TimeRangeSpecifier timeSpec)
            throws ServerException {

        // The shard comes from the event id modulo the shard count. For example, id 17 with 4
        // shards reads shard 1.
        int shardID = (int)(eventSummaryId % shardConn.getShardSize());
        ResultSet rs = null;
        Connection conn = null;
        EventType eventType;
        String subType;
        NameValuePair[] nameValuePairs;
        TypedNameValuePair[] typedNameValuePairs;
        try {
            String sql = "SELECT "
                   + " E.event_type, "
                   + "E.sub_type "
                   + " FROM  eventdata_min E   "
                   + "WHERE E.id = " + eventSummaryId;

            if(timeSpec != null)
            {
                TimeRange range = timeSpec.getTimeRange();
                String  timeClause = "(E.ts_min >= "
                        + range.getStartTime().getTime()
                        + " AND E.ts_min <= "
                        + range.getEndTime().getTime() + ")";

                sql += " AND " + timeClause;
            }


            // The type lookup spans both current and archive tables through UNION.
            sql = replaceWithArchivedQuery(false, sql);
            if(logger.isLoggable(Level.FINE))
            logger.fine("getting event details with query: " + sql);
            conn = shardConn.getShardDataSource(shardID).getConnection();
            Statement stmt = null;
            try {
                stmt = conn.createStatement();

                if(RequestOrigin.isRequestTimeOutEnabled()) {
                    stmt.setQueryTimeout(ControllerFlags.getInstance().getQueryTimeoutInSeconds());
                } else {
                    stmt.setQueryTimeout(queryTimeout);
                }

                stmt.execute(sql);
                rs = stmt.getResultSet();
                // An unknown id returns null. The finally blocks still close the statement and the
                // connection.
                if (!rs.next()) {
                    return null;
                }
                String eventTypeName = rs.getString(1);
                eventType = EventType.valueOf(eventTypeName);
                subType = rs.getString(2);
            } catch(MySQLTimeoutException te) {
                throw new InternalServerException(" Query execution timed out ", te);
            }
              catch (Exception ex) {
                ex.printStackTrace();
                throw new InternalServerException("failed getting event details", ex);
              } finally {
                PerfDataUtils.close(stmt, rs);
            }


            // The detail and property queries reuse the same connection as the type lookup.
            PreparedStatement stmt2 = null;
            try {
                sql = "SELECT "
                       + " D.name, "
                       + "D.value "
                       + " FROM eventdata_detail D  "
                       + "WHERE D.event_id = ? ";

                if(timeSpec != null)
                {
                    TimeRange range = timeSpec.getTimeRange();
                    String  timeClause = "(D.ts_min >= "
                            + range.getStartTime().getTime()
                            + " AND D.ts_min <= "
                            + range.getEndTime().getTime() + ")";

                    sql += " AND " + timeClause;
                }

                sql = replaceWithArchivedQuery(false, sql);

                if(logger.isLoggable(Level.FINE))
                logger.fine("getting event details with query: " + sql);

                stmt2 = conn.prepareStatement(sql);
                stmt2.setLong(1, eventSummaryId);
                // replaceWithArchivedQuery copied the ? into the archive half, so the second
                // parameter binds the same id there.
                stmt2.setLong(2, eventSummaryId);
                if(RequestOrigin.isRequestTimeOutEnabled()) {
                    stmt2.setQueryTimeout(ControllerFlags.getInstance().getQueryTimeoutInSeconds());
                } else {
                    stmt2.setQueryTimeout(queryTimeout);
                }
                rs = stmt2.executeQuery();
                List<NameValuePair> nameValuePairsList= new  ArrayList<NameValuePair>();
                while (rs.next()) {
                    NameValuePair pair = new NameValuePair();
                    pair.setName(rs.getString(1));
                    pair.setValue(rs.getString(2));

                    nameValuePairsList.add(pair);
                }

                nameValuePairs = nameValuePairsList.toArray(new NameValuePair[nameValuePairsList.size()]);
            } catch (MySQLTimeoutException te) {
                throw new InternalServerException(" Query execution timed out", te);
            }
              catch (Exception ex) {
                ex.printStackTrace();
                throw new InternalServerException("Failed after event details", ex);
              } finally {
                PerfDataUtils.close(stmt2, rs);
                stmt2 = null;
            }

            try {
                sql = "SELECT "
                       + " P.name, "
                                                + "P.long_value, "
                                                + "P.string_value "
                                                + " FROM eventdata_property P  "
                        + "WHERE P.event_id = ? ";
                if(timeSpec != null)
                {
                    TimeRange range = timeSpec.getTimeRange();
                    String  timeClause = "(P.ts_min >= "
                            + range.getStartTime().getTime()
                            + " AND P.ts_min <= "
                            + range.getEndTime().getTime() + ")";

                    sql += " AND " + timeClause;
                }

                sql = replaceWithArchivedQuery(false, sql);
                if(logger.isLoggable(Level.FINE))
                logger.fine("getting event properties with query: " + sql);

                stmt2 = conn.prepareStatement(sql);
                stmt2.setLong(1, eventSummaryId);
                // As with the details, both halves of the UNION get the event id.
                stmt2.setLong(2, eventSummaryId);
                if(RequestOrigin.isRequestTimeOutEnabled()) {
                    stmt2.setQueryTimeout(ControllerFlags.getInstance().getQueryTimeoutInSeconds());
                } else {
                    stmt2.setQueryTimeout(queryTimeout);
                }
                rs = stmt2.executeQuery();
                List<TypedNameValuePair> typedNameValuePairsList= new  ArrayList<TypedNameValuePair>();
                while (rs.next()) {
                    TypedNameValuePair pair = new TypedNameValuePair();

                    pair.setName(rs.getString(1));
                    pair.setLongValue(rs.getLong(2));
                    pair.setStringValue(rs.getString(3));

                    // The property type is derived from the value's class name, as in the other
                    // property readers.
                    pair.setType(NameValuePairType
                                                .valueOf(pair.getObjectValue().getClass().getSimpleName().toUpperCase()));


                    typedNameValuePairsList.add(pair);
                }
                typedNameValuePairs = typedNameValuePairsList.toArray(new TypedNameValuePair[typedNameValuePairsList.size()]);
            } catch (MySQLTimeoutException te) {
                throw new InternalServerException(" Query execution timed out ", te);
            }
              catch (Exception ex) {
                ex.printStackTrace();
                throw new InternalServerException("Failed after event details", ex);
              } finally {
                PerfDataUtils.close(stmt2, rs);
            }

        } catch (SQLException ex) {
            throw new InternalServerException("Failed retrieving event details", ex);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new InternalServerException("Failed after event details2", ex);
        } finally {
            PerfDataUtils.close(conn);
        }

        EventDetailsFactory factory = new EventDetailsFactory();


        // The factory combines the detail pairs, typed properties, type and subtype into the
        // returned details object.
        return factory.getEventDetails(nameValuePairs, typedNameValuePairs, eventType, subType, eventSummaryId);
    }

    private void markArchived(EventSummary[] events) {
        // Null or empty input does nothing. Otherwise each event the in-memory store reports as
        // archived gets its flag set.
        if (events == null || events.length == 0) {
            return;
        }
        EventMemoryDataStore store = EventMemoryDataStore.getMemoryDataStore();
        for (EventSummary event: events) {
            if (store.isArchived(event.getId())) {
                event.setArchived(true);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        // Builds a sample scope and prints the filter-property query for it. The builder is
        // static, so no database connection is needed.
        EventQueryScope scope = new EventQueryScope();

        TimeRangeSpecifier timeRange = new TimeRangeSpecifier();
        timeRange.setType(TimeRangeSpecifierType.BETWEEN_TIMES);
        timeRange.setStartTime(new Date(1356028920000L));
        timeRange.setEndTime(new Date(1356028920000L));

        scope.setTimeRange(timeRange);
        scope.setEventTypes(new EventType[] {EventType.EUM_CLOUD_BROWSER_EVENT});
        scope.setSeverities(new NotificationSeverity[]{NotificationSeverity.ERROR});
        scope.setAffectedEntities(new EntityDefinition[] {
            new EntityDefinition(EntityType.APPLICATION, 1000000L),
            new EntityDefinition(EntityType.MACHINE_INSTANCE, 43L)
        });
        // One GREATER constraint and two NONE properties. Since skipping is off, the two NONE
        // properties appear as left joins in the printed SQL.
        scope.setFilterProperties(new FilterProperty[] {
                FilterProperty.createComparison("metric.frontend", FilterPropertyOperator.GREATER, 123L),
                FilterProperty.createNone("metric.enduser", NameValuePairType.LONG),
                FilterProperty.createNone("event.summary", NameValuePairType.STRING)
        });
        scope.setMaxRows(100);

        TimeRangeSpecifier timeRangeSpecifier = scope.getTimeRange();
        switch (timeRangeSpecifier.getType()) {
            case BEFORE_NOW:
            case BEFORE_TIME:
            case AFTER_TIME:
            case BETWEEN_TIMES:
                System.out.println(buildEventSummariesByFilterPropertiesQuery(scope, false, false,
                                                                           timeRangeSpecifier.getStartTime().getTime(),
                                                                           timeRangeSpecifier.getEndTime().getTime()));
                break;
            default:
                throw new IllegalOperationException("Time range " + timeRangeSpecifier.getType() + " is not supported");
        }
    }

    /**
     * Searches for event ids in the eventdata_min and eventdata_archive_min tables
     * based upon the search criteria in filter.
     *
     * @param filter
     * @param archiveOnly set to true if only archive tables are to be queried
     * @return ids of the events that match the query.
     */
    public Long[] getEventIdsByFilter(EventQueryScope filter,
			boolean archiveOnly) throws InternalServerException {
		// A null filter returns an empty array without querying.
		if (filter == null){
			return new Long[0];
		}

		final List<Long> evtIds = new ArrayList<>();
		// Runs on shard 0, and the handler collects the id column of each row.
		String query = buildEventIdQuery(filter, archiveOnly);
		runSqlQuery(query, new ResultSetHandler() {
			@Override
			public void handleResultSet(ResultSet rs) throws Exception {
				evtIds.add(rs.getLong("id"));
			}
		});

		return evtIds.toArray(new Long[evtIds.size()]);
	}

	/**
	 * This method builds event Id query string using EventQueryScope filter.
	 *
	 * 	1. If archiveOnly is true, query will only run on the following 2 tables:
	 * 		- eventdata_archive_affected A
	 * 		- eventdata_archive_min E
	 * 	2. If archiveOnly is false, query will be built from 4 tables:
	 * 		- eventdata_affected A
	 * 		- eventdata_min E
	 *  	- eventdata_archive_affected A
	 * 		- eventdata_archive_min E
	 *
	 * All the conditions of the where clause are AND'ed.
	 *
	 * @param filter
	 * @param archiveOnly
	 */
	String buildEventIdQuery(EventQueryScope filter,
			boolean archiveOnly) {

		// Each half gets its own ORDER BY and LIMIT from buildFullQuery, and the outer clause
		// applies them again to the combined ids.
		StringBuilder query = new StringBuilder();

		if (archiveOnly) {
			query.append(buildArchiveEventIdQuery(filter));
		} else {
			String archiveQuery = buildArchiveEventIdQuery(filter);
			// The current-table query is made by removing "_archive" from the archive query text.
			// UNION then drops ids found in both.
			query.append("("+archiveQuery.replace("_archive", "")+") UNION ("+archiveQuery+")");
		}

		// The limit is the absolute value of maxRows, capped at MAX_EVENT_RETRIEVAL_SIZE. For
		// example, -50 gives 50 and 1000 gives 600.
		query.append(" ORDER BY id DESC LIMIT " + Math.min(Math.abs(filter.getMaxRows()), MAX_EVENT_RETRIEVAL_SIZE));

		return query.toString();
	}

	private String buildArchiveEventIdQuery(EventQueryScope filter) {
		TimeRangeSpecifier trs = filter.getTimeRange();
		Date startTime = trs.getTimeRange().getStartTime();
		Date endTime = trs.getTimeRange().getEndTime();

		// TreeSets keep the predicates and joins sorted and free of duplicates, so the same filter
		// always produces the same text.
		Set<String> where = new TreeSet<>();
		Set<String> joins = new TreeSet<>();

		where.add(buildTimeRange("E.ts_min", startTime, endTime));

		// The time range on E.ts_min is always present, so the WHERE clause is never empty.
		buildEventTypes(filter.getEventTypes(), where);

		buildAffectedEntities(filter.getAffectedEntities(), startTime, endTime, joins, where);

		return buildFullQuery(filter.getMaxRows(), joins, where);
	}

	private String buildFullQuery(int maxRow, Set<String> joins, Set<String> where) {
		// DISTINCT removes repeats that the affected join produces when several affected rows of
		// one event match.
		StringBuilder query = new StringBuilder(
				"SELECT DISTINCT E.id AS id FROM eventdata_archive_min E");

		for (String join : joins) {
			query.append(" JOIN " + join);
		}

		query.append(" WHERE");

		boolean prependAND = false;
		for (String predicate : where) {
			if (prependAND) {
				query.append(" AND");
			}

			query.append(" " + predicate);
			prependAND = true;
		}

		query.append(" ORDER BY id DESC" + " LIMIT " + Math.min(Math.abs(maxRow), MAX_EVENT_RETRIEVAL_SIZE));

		return query.toString();
	}

	private void buildEventTypes(EventType[] eventTypes, Set<String> where) {
		if (eventTypes != null && eventTypes.length > 0) {
			// For types A and B this gives E.event_type IN ('A','B'). The trailing comma is
			// replaced by the closing parenthesis.
			StringBuilder sb = new StringBuilder("E.event_type IN (");
			for (EventType eventType : eventTypes) {
				sb.append("'" + eventType.name() + "',");
			}

			sb.setCharAt(sb.length() - 1, ')');
			where.add(sb.toString());
		}
	}

	private void buildAffectedEntities(EntityDefinition[] affected,
			Date startTime, Date endTime, Set<String> joins, Set<String> where) {

		// Adds the archive affected-table join, and its own ts_min range, only when entities are
		// given.
		if (affected != null && affected.length > 0) {
			joins.add("eventdata_archive_affected A ON A.event_id = E.id");
			where.add(buildTimeRange("A.ts_min", startTime, endTime));

			// group the entity ids by type: one IN list per entity type, OR'ed together
			Map<EntityType, Set<Long>> idByType = new TreeMap<>();
			// Groups the ids by entity type. The TreeMap orders the types by enum declaration
			// order, and each TreeSet sorts its ids.
			for (EntityDefinition entity : affected) {
				Set<Long> ids = idByType.computeIfAbsent(entity.getEntityType(),
						k -> new TreeSet<>());
				ids.add(entity.getEntityId());
			}

			StringBuilder orAffectedEntities = new StringBuilder("(");
			for (Map.Entry<EntityType, Set<Long>> entry : idByType.entrySet()) {
				if (orAffectedEntities.length() > 1) {
					orAffectedEntities.append(" OR ");
				}

				// For APPLICATION ids 5 and 3 the predicate is ((A.entity_type = 'APPLICATION' AND
				// A.entity_id IN (3,5))). Further types are added with OR.
				orAffectedEntities.append("(A.entity_type = '"
										+ entry.getKey().name()
										+ "' AND A.entity_id IN (");

				for (Long entityId : entry.getValue()) {
					orAffectedEntities.append(entityId + ",");
				}
				orAffectedEntities.setCharAt(orAffectedEntities.length() - 1, ')');

				orAffectedEntities.append(")");
			}
			orAffectedEntities.append(")");

			where.add(orAffectedEntities.toString());
		}
	}

	private String buildTimeRange(String ts_min, Date startTime, Date endTime) {
		// Inclusive on both ends, in epoch milliseconds.
		return ts_min + " >= " + startTime.getTime() + " AND " + ts_min
				+ " <= " + endTime.getTime();
	}

    private long calcTimeOutAt() {
        // Converts queryTimeout seconds into an absolute deadline. For example, 360 gives now plus
        // 360000 ms, and 0 or less gives 0, which continueEventDataQuery treats as no deadline.
        return queryTimeout > 0 ? System.currentTimeMillis() + queryTimeout * 1000L : 0L;
    }

    interface ResultSetHandler {
        /**
         * runSqlQuery calls this once per row with the cursor already on that row. An
         * implementation that moves the cursor itself would make runSqlQuery skip rows.
         */
        void handleResultSet(ResultSet rs) throws Exception;
    }

}
