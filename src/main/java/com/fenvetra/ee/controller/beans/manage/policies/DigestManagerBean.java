/*
 * Keeps each event reactor's digest progress in three native tables: one row per reactor with its
 * last-updated minute, plus rows listing the event ids and the request segment data ids collected
 * for it. The insert methods add one state row at a time, loadDigestState reads every reactor's
 * rows back into maps the caller supplies, resetDigestState stamps a new minute and empties the
 * stored ids, and removeDigestFromCache deletes the reactor's time row and state rows. Every
 * native query names its tables as Hibernate synchronized query spaces, so flushing and
 * query-cache invalidation are limited to those tables.
 */
package com.fenvetra.ee.controller.beans.manage.policies;

import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.EventReactor;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestUserExperience;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.agent.request.IRequestDataManagerInternal;
import com.fenvetra.ee.controller.beans.events.EventInternal;
import com.fenvetra.ee.controller.beans.model.IEventReactorManagerInternal;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.security.PermitAll;
import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.Query;

import org.hibernate.SQLQuery;

@Stateless
@Local(IDigestManagerInternal.class)
public class DigestManagerBean extends AControllerSessionBean implements IDigestManagerInternal
{
    /**
     * These three table names are reused as the Hibernate query-space names, so each name must
     * match the table its queries actually touch.
     */
    public static final String EVENT_REACTOR_DIGEST_LAST_UPDATED_MIN = "event_reactor_digest_last_updated_min";
    public static final String EVENT_REACTOR_EVENT_DIGEST_STATE = "event_reactor_event_digest_state";
    public static final String EVENT_REACTOR_RSD_DIGEST_STATE = "event_reactor_rsd_digest_state";

    @Inject
    private IEventReactorManagerInternal eventReactorManager;

    @EJB
    private IRequestDataManagerInternal rsdManager;

    /**
     * Expected to return at most one row per reactor; getLastUpdatedTime reads only the first
     * value.
     */
    private static final String LOAD_DIGEST_TIME = "select last_updated_min from event_reactor_digest_last_updated_min where event_reactor_id = :eventReactorId";

    private static final String INSERT_DIGEST_EVENT = "insert into event_reactor_event_digest_state (event_reactor_id, event_type, event_id) values (:eventReactorId, :eventType, :eventId)";

    private static final String INSERT_DIGEST_RSD = "insert into event_reactor_rsd_digest_state (event_reactor_id, request_experience, rsd_id) values (:eventReactorId, :rue, :rsdId)";

    /**
     * The left outer join starts from the time table, so a reactor that has a time row but no
     * stored events still returns one row with a null type and id, and the loader records only its
     * time.
     */
    private static final String LOAD_DIGEST_EVENT_STATE = "select t.event_reactor_id, s.event_type, s.event_id, t.last_updated_min from event_reactor_digest_last_updated_min t left outer join event_reactor_event_digest_state s on s.event_reactor_id = t.event_reactor_id";

    private static final String LOAD_SINGLE_DIGEST_EVENT_STATE = "select t.event_reactor_id, s.event_type, s.event_id, t.last_updated_min from event_reactor_digest_last_updated_min t left outer join event_reactor_event_digest_state s on s.event_reactor_id = t.event_reactor_id where s.event_reactor_id = :eventReactorId";

    private static final String LOAD_DIGEST_RSD_STATE = "select t.event_reactor_id, s.request_experience, s.rsd_id, t.last_updated_min from event_reactor_digest_last_updated_min t left outer join event_reactor_rsd_digest_state s on s.event_reactor_id = t.event_reactor_id";

    private static final String LOAD_SINGLE_DIGEST_RSD_STATE = "select t.event_reactor_id, s.request_experience, s.rsd_id, t.last_updated_min from event_reactor_digest_last_updated_min t left outer join event_reactor_rsd_digest_state s on s.event_reactor_id = t.event_reactor_id where s.event_reactor_id = :eventReactorId";

    /**
     * The IN-clause prefixes end with an open parenthesis that appendInClause fills with ids and
     * closes; the insert prefix is instead followed by the value tuples built in insertDigestTime.
     */
    private static final String SELECT_DIGESTS_WITH_TIME_PREFIX = "select event_reactor_id from event_reactor_digest_last_updated_min where event_reactor_id in (";

    private static final String UPDATE_DIGEST_TIMES_PREFIX = "update event_reactor_digest_last_updated_min set last_updated_min = :evalMin where event_reactor_id in (";

    private static final String INSERT_DIGEST_TIMES_PREFIX = "insert into event_reactor_digest_last_updated_min (event_reactor_id, last_updated_min) values ";

    private static final String REMOVE_EVENT_DIGEST_STATE_PREFIX = "delete from event_reactor_event_digest_state where event_reactor_id in (";

    private static final String REMOVE_RSD_DIGEST_STATE_PREFIX = "delete from event_reactor_rsd_digest_state where event_reactor_id in (";

    private static final String REMOVE_DIGEST_TIME = "delete from event_reactor_digest_last_updated_min where event_reactor_id = :eventReactorId";
    
    /**
     * :idList is bound to a collection, which Hibernate expands into one placeholder per id.
     */
    private static final String TRIM_EVENTS = "DELETE FROM event_reactor_event_digest_state WHERE event_reactor_id = :digestId AND event_id IN ( :idList );";

    private static final String TRIM_RSDS = "DELETE FROM event_reactor_rsd_digest_state WHERE event_reactor_id = :digestId AND rsd_id IN ( :idList );";

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public int getLastUpdatedTime(EventReactor digest) throws ServerException
    {
        // Stays 0 when the reactor has no time row, which is the same default the loader uses for
        // a null minute.
        int result = 0;
        Query query = getEntityManager().createNativeQuery(LOAD_DIGEST_TIME);
        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        // register the tables this query touches
        sqlQuery.addSynchronizedQuerySpace(EVENT_REACTOR_DIGEST_LAST_UPDATED_MIN);
        query.setParameter("eventReactorId", digest.getId());
        List list = query.getResultList();
        if (list != null && !list.isEmpty())
        {
            // The column comes back as an Integer from the native query, so the cast is unboxed
            // straight into the result.
            result = (Integer) list.get(0);
        }
        return result;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public void insertEventForDigest(EventReactor digest, EventInternal event) throws ServerException
    {
        Query query = getEntityManager().createNativeQuery(INSERT_DIGEST_EVENT);
        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        // register the tables this query touches
        sqlQuery.addSynchronizedQuerySpace(EVENT_REACTOR_EVENT_DIGEST_STATE);
        query.setParameter("eventReactorId", digest.getId());
        // The event type is stored as its enum name, and the loader rebuilds it with
        // EventType.valueOf, so stored names must keep matching enum constants or loading fails.
        query.setParameter("eventType", event.getEventType().name());
        query.setParameter("eventId", event.getId());
        query.executeUpdate();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void insertRsdForDigest(EventReactor digest, RequestSegmentData rsd) throws ServerException
    {
        Query query = getEntityManager().createNativeQuery(INSERT_DIGEST_RSD);
        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        // register the tables this query touches
        sqlQuery.addSynchronizedQuerySpace(EVENT_REACTOR_RSD_DIGEST_STATE);
        query.setParameter("eventReactorId", digest.getId());
        // The loader reads this column back as a String and converts it with
        // RequestUserExperience.valueOf.
        query.setParameter("rue", rsd.getUserExperience());
        query.setParameter("rsdId", rsd.getId());
        query.executeUpdate();
    }

    /**
     * Loads every reactor by passing no id. Results are merged into the given maps, so existing
     * entries are added to rather than cleared.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public void loadDigestState(Map<Long, Map<EventType, Set<Long>>> digestEventState, 
            Map<Long, Map<RequestUserExperience, Set<Long>>> digestRsdState, Map<Long, Integer> lastEvalTime) throws ServerException
    {
        internalLoadDigestState(digestEventState, digestRsdState, lastEvalTime, null);
    }

    /**
     * Runs two passes, first over the event join and then over the RSD join, and both record each
     * reactor's minute in lastEvalTime. A non-null optionalDigestId limits both queries to that
     * reactor. Example: event rows (7, T, 101, 42), (7, T, 102, 42) and (8, null, null, 40) give
     * digestEventState {7: {T: {101, 102}}} and lastEvalTime {7: 42, 8: 40}.
     */
    private void internalLoadDigestState(Map<Long, Map<EventType, Set<Long>>> digestEventState,
            Map<Long, Map<RequestUserExperience, Set<Long>>> digestRsdState, Map<Long, Integer> lastEvalTime,
            Long optionalDigestId) throws ServerException
    {
        Query query = null;
        if (optionalDigestId != null)
        {
            query = getEntityManager().createNativeQuery(LOAD_SINGLE_DIGEST_EVENT_STATE);
            query.setParameter("eventReactorId", optionalDigestId);
        }
        else
        {
            query = getEntityManager().createNativeQuery(LOAD_DIGEST_EVENT_STATE);
        }
        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        // register the tables this query touches
        sqlQuery.addSynchronizedQuerySpace(EVENT_REACTOR_DIGEST_LAST_UPDATED_MIN);
        sqlQuery.addSynchronizedQuerySpace(EVENT_REACTOR_EVENT_DIGEST_STATE);

        List tuples = query.getResultList();
        Set<Long> eventReactorsToLoad = new HashSet<Long>();
        for (Object o : tuples)
        {
            Object[] tuple = (Object[])o;
            // A null reactor id falls back to key 0.
            long eventReactorId = 0L;
            Integer i = (Integer)tuple[0];
            if (i != null)
            {
                eventReactorId = i.longValue();
            }
            // A null type means the join found no event rows for this reactor, so only its time is
            // recorded below.
            String eventTypeString = (String)tuple[1];
            if (eventTypeString != null)
            {
                // The event id column arrives as a BigInteger and is narrowed to long; a null id
                // becomes 0.
                BigInteger l = (BigInteger)tuple[2];
                long eventId = 0L;
                if (l != null)
                {
                    eventId = l.longValue();
                }
                // valueOf throws IllegalArgumentException for a stored name with no matching
                // constant, which aborts the whole load.
                EventType eventType = EventType.valueOf(eventTypeString);
                // The inner map and set are created on first use, so any number of rows for one
                // reactor and type collect into a single set, and duplicate ids collapse.
                Map<EventType, Set<Long>> eventsForDigest = digestEventState.get(eventReactorId);
                if (eventsForDigest == null)
                {
                    eventsForDigest = new HashMap<EventType, Set<Long>>();
                    digestEventState.put(eventReactorId, eventsForDigest);
                }
                Set<Long> events = eventsForDigest.get(eventType);
                if (events == null)
                {
                    events = new HashSet<Long>();
                    eventsForDigest.put(eventType, events);
                }
                events.add(eventId);
            }
            Integer lastUpdatedMin = (Integer)tuple[3];
            if (lastUpdatedMin == null)
            {
                lastUpdatedMin = 0;
            }
            // Every row of a reactor carries the same time-table minute from the join, so repeated
            // puts write the same value.
            lastEvalTime.put(eventReactorId, lastUpdatedMin);
            eventReactorsToLoad.add(eventReactorId);
        }

        if (optionalDigestId != null)
        {
            query = getEntityManager().createNativeQuery(LOAD_SINGLE_DIGEST_RSD_STATE);
            query.setParameter("eventReactorId", optionalDigestId);
        }
        else
        {
            query = getEntityManager().createNativeQuery(LOAD_DIGEST_RSD_STATE);
        }
        // The same query object is reused for the RSD pass, and its tables are registered again
        // for the new query.
        sqlQuery = query.unwrap(SQLQuery.class);
        // register the tables this query touches
        sqlQuery.addSynchronizedQuerySpace(EVENT_REACTOR_DIGEST_LAST_UPDATED_MIN);
        sqlQuery.addSynchronizedQuerySpace(EVENT_REACTOR_RSD_DIGEST_STATE);

        tuples = query.getResultList();
        // Mirrors the event pass. A reactor that appeared in the first pass gets its minute
        // written again with the same value.
        for (Object o : tuples)
        {
            Object[] oa = (Object[])o;
            long eventReactorId = 0L;
            Integer i = (Integer)oa[0];
            if (i != null)
            {
                eventReactorId = i.longValue();
            }
            String rueString = (String)oa[1];
            if (rueString != null)
            {
                RequestUserExperience rue = RequestUserExperience.valueOf(rueString);
                BigInteger l = (BigInteger)oa[2];
                long rsdId = 0L;
                if (l != null)
                {
                    rsdId = l.longValue();
                }
                Map<RequestUserExperience, Set<Long>> rsdsForDigest = digestRsdState.get(eventReactorId);
                if (rsdsForDigest == null)
                {
                    // The per-reactor RSD map is a ConcurrentHashMap, unlike the HashMap used for
                    // events; the id sets inside both are plain HashSets.
                    rsdsForDigest = new ConcurrentHashMap<RequestUserExperience, Set<Long>>();
                    digestRsdState.put(eventReactorId, rsdsForDigest);
                }
                Set<Long> rsdsForRue = rsdsForDigest.get(rue);
                if (rsdsForRue == null)
                {
                    rsdsForRue = new HashSet<Long>();
                    rsdsForDigest.put(rue, rsdsForRue);
                }
                rsdsForRue.add(rsdId);
            }
            Integer lastUpdatedMin = (Integer)oa[3];
            if (lastUpdatedMin == null)
            {
                lastUpdatedMin = 0;
            }
            lastEvalTime.put(eventReactorId, lastUpdatedMin);
            eventReactorsToLoad.add(eventReactorId);
        }
    }

    /**
     * Writes the ids separated by commas and then closes the parenthesis the prefix opened; for
     * example, ids 3 and 9 append "3, 9)". The order follows the set's iteration order. An empty
     * set would append only ")", so the public callers check for empty input first.
     */
    private void appendInClause(Set<EventReactor> digests, 
            StringBuilder sb)
    {
        boolean first = true;
        for (EventReactor digest : digests)
        {
            if (!first)
            {
                sb.append(", ");
            }
            first = false;
            sb.append(digest.getId());
        }
        sb.append(")");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public void resetDigestState(Set<EventReactor> digests, int evalMinute) throws ServerException
    {
        // Stamps the minute first and then deletes the stored ids, both in the caller's
        // transaction, so a reactor ends with its new minute and empty state.
        insertOrUpdateDigestTime(digests, evalMinute);
        removeDigestState(digests);
    }

    /**
     * Finds which reactors already have a time row and splits the input. Example: digests {3, 9}
     * where the table holds only 3 results in an UPDATE for 3 and a multi-row INSERT for 9. Null
     * or empty input returns at once, without building a query.
     */
    private void insertOrUpdateDigestTime(Set<EventReactor> digests, int evalMinute) throws ServerException
    {
        if (digests == null || digests.isEmpty())
        {
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(SELECT_DIGESTS_WITH_TIME_PREFIX);
        appendInClause(digests, sb);

        String queryString = sb.toString();
        Query query = getEntityManager().createNativeQuery(queryString);
        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        // register the tables this query touches
        sqlQuery.addSynchronizedQuerySpace(EVENT_REACTOR_DIGEST_LAST_UPDATED_MIN);

        Set<Long> digestIds = new HashSet<Long>();
        List list = query.getResultList();
        for (Object o : list)
        {
            // Each result row is a single Integer id, which is widened to long for the lookup
            // below.
            Integer i = (Integer)o;
            digestIds.add(i.longValue());
        }
        Set<EventReactor> toUpdate = new HashSet<EventReactor>();
        Set<EventReactor> toInsert = new HashSet<EventReactor>();
        for (EventReactor digest : digests)
        {
            if (digestIds.contains(digest.getId()))
            {
                toUpdate.add(digest);
            }
            else
            {
                toInsert.add(digest);
            }
        }

        if (!toInsert.isEmpty())
        {
            insertDigestTime(toInsert, evalMinute);
        }
        if (!toUpdate.isEmpty())
        {
            updateDigestTime(toUpdate, evalMinute);
        }
    }

    /**
     * The minute is bound as a parameter while the ids are written into the SQL text, and one
     * statement updates every row in the IN clause.
     */
    private void updateDigestTime(Set<EventReactor> digests, int evalMinute) throws ServerException
    {
        StringBuilder sb = new StringBuilder();
        sb.append(UPDATE_DIGEST_TIMES_PREFIX);
        appendInClause(digests, sb);

        String queryString = sb.toString();
        Query query = getEntityManager().createNativeQuery(queryString);
        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        // register the tables this query touches
        sqlQuery.addSynchronizedQuerySpace(EVENT_REACTOR_DIGEST_LAST_UPDATED_MIN);

        query.setParameter("evalMin", evalMinute);
        query.executeUpdate();
    }

    /**
     * Builds a single multi-row VALUES statement. For ids 3 and 9 and minute 42 it produces
     * "values (3, 42), (9, 42)".
     */
    private void insertDigestTime(Set<EventReactor> digests, int evalMinute) throws ServerException
    {
        if (!digests.isEmpty())
        {
            StringBuilder sb = new StringBuilder();
            sb.append(INSERT_DIGEST_TIMES_PREFIX);

            boolean first = true;
            for (EventReactor digest : digests)
            {
                if (!first)
                {
                    sb.append(", ");
                }
                first = false;
                sb.append("(");
                sb.append(digest.getId());
                sb.append(", ");
                sb.append(evalMinute);
                sb.append(")");
            }

            String queryString = sb.toString();
            Query query = getEntityManager().createNativeQuery(queryString);
            SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
            // register the tables this query touches
            sqlQuery.addSynchronizedQuerySpace(EVENT_REACTOR_DIGEST_LAST_UPDATED_MIN);

            query.executeUpdate();
        }
    }

    /**
     * Deletes only the time row; the stored event and RSD ids are removed separately.
     */
    private void removeDigestTime(EventReactor digest) throws ServerException
    {
        Query query = getEntityManager().createNativeQuery(REMOVE_DIGEST_TIME);
        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        // register the tables this query touches
        sqlQuery.addSynchronizedQuerySpace(EVENT_REACTOR_DIGEST_LAST_UPDATED_MIN);

        query.setParameter("eventReactorId", digest.getId());
        query.executeUpdate();
    }

    /**
     * Issues two deletes, one per state table, and leaves the time rows in place.
     */
    private void removeDigestState(Set<EventReactor> digests) throws ServerException
    {
        if (digests == null || digests.isEmpty())
        {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(REMOVE_EVENT_DIGEST_STATE_PREFIX);
        appendInClause(digests, sb);

        String queryString = sb.toString();
        Query query = getEntityManager().createNativeQuery(queryString);
        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        // register the tables this query touches
        sqlQuery.addSynchronizedQuerySpace(EVENT_REACTOR_EVENT_DIGEST_STATE);

        query.executeUpdate();

        sb = new StringBuilder();
        sb.append(REMOVE_RSD_DIGEST_STATE_PREFIX);
        appendInClause(digests, sb);

        queryString = sb.toString();
        query = getEntityManager().createNativeQuery(queryString);
        sqlQuery = query.unwrap(SQLQuery.class);
        // register the tables this query touches
        sqlQuery.addSynchronizedQuerySpace(EVENT_REACTOR_RSD_DIGEST_STATE);

        query.executeUpdate();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public void removeDigestFromCache(EventReactor digest) throws ServerException
    {
        // The time row is deleted first and then both state tables, all in one transaction.
        removeDigestTime(digest);
        removeDigestState(Collections.singleton(digest));
    }
    
    /**
     * This executes a native SQL query.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public long trimEventsForDigest(long digestId, Collection<Long> ids)
    {
        return executeTrimQuery(TRIM_EVENTS, EVENT_REACTOR_EVENT_DIGEST_STATE, digestId, ids);
    }
    
    /**
     * This executes a native SQL query.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    @PermitAll
    public long trimRsdsForDigest(long digestId, Collection<Long> ids)
    {
        return executeTrimQuery(TRIM_RSDS, EVENT_REACTOR_RSD_DIGEST_STATE, digestId, ids);
    }
    
    /**
     * Both trim methods route through here with their table's SQL and its query-space name, and
     * the digest id and the ids to delete are bound as parameters. The return value is the row
     * count from executeUpdate, so ids that are not stored for this digest simply add nothing to
     * it.
     */
    private long executeTrimQuery(String purgeQueryStr, String tableName, long digestId, Collection<Long> ids)
    {
        long delCount = 0;
        
        Query purgeQuery = getEntityManager().createNativeQuery(purgeQueryStr);
        purgeQuery.setParameter("digestId", digestId);

        purgeQuery.setParameter("idList", ids);
        SQLQuery sqlQuery = purgeQuery.unwrap(SQLQuery.class);
        // register the tables this query touches
        sqlQuery.addSynchronizedQuerySpace(tableName);

        // executeUpdate returns an int count, which is widened to the long this method returns.
        delCount = (long)purgeQuery.executeUpdate();
        
        return delCount;
    }
}
