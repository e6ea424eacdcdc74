/*
 * Stores user comments and links them to events, request segments or process snapshots through
 * separate mapping rows, and reads, deletes and purges those links. Each create path builds the
 * comment through createUserCommentEntity, which stamps the current identity and clock time; when
 * a link is made, that time is copied onto the mapping row, so mapping order and age match the
 * comment. Event methods marked NEVER first check that the event exists outside any transaction,
 * then call a REQUIRED internal method through the myself proxy so the container opens a
 * transaction for the work. Bulk deletes load the matching mappings and remove them with a flush
 * every 1000, except process snapshot links, which go through one native SQL delete.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.platform.GuiceInterceptor;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.UserComment;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.agent.db.EventMemoryDataStore;
import com.fenvetra.ee.controller.beans.agent.event.IEventDataWriter;
import com.fenvetra.ee.controller.beans.agent.event.IEventManagerInternal;
import com.fenvetra.ee.controller.beans.agent.request.IRequestDataManagerInternal;
import com.fenvetra.ee.controller.beans.agent.request.processsnapshot.IProcessSnapshotManagerInternal;
import com.fenvetra.ee.controller.beans.model.IIdentityManager;
import com.fenvetra.ee.controller.entity.EventUserCommentMappingEntity;
import com.fenvetra.ee.controller.entity.IdentityEntity;
import com.fenvetra.ee.controller.entity.ProcSnapUserCommentMappingEntity;
import com.fenvetra.ee.controller.entity.RequestUserCommentMappingEntity;
import com.fenvetra.ee.controller.entity.UserCommentEntity;
import com.fenvetra.ee.util.clock.ClockUtils;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.lang.ArrayUtils;
import org.hibernate.SQLQuery;

@Stateless
@Local(IUserCommentManagerInternal.class)
@Interceptors(GuiceInterceptor.class)
public class UserCommentManagerBean extends AControllerSessionBean implements
        IUserCommentManagerInternal {
    /**
     * JPQL whose IN list is bound to a collection, so callers must not bind an empty set;
     * deleteEventUserComments returns early for that case.
     */
    private static final String FIND_EVENT_USER_COMMENTS_BY_EVENT_IDS =
            "select euc from EventUserCommentMappingEntity euc where euc.eventId in " +
                    "(:eventIds)";

    /**
     * Strict less-than: with cutoff T, a mapping created at T-1 is deleted and one created exactly
     * at T is kept.
     */
    private static final String FIND_EVENT_USER_COMMENTS_OLDER_THAN_TIMESTAMP =
        "select euc from EventUserCommentMappingEntity euc where euc.createdOn < :timestamp";

    /**
     * createdOn on the mapping equals the comment's creation time, so results come back oldest
     * comment first.
     */
    private static final String FIND_USER_COMMENTS_FOR_EVENT =
            "select euc from EventUserCommentMappingEntity euc where euc.eventId = :eventId " +
                    "order by euc.createdOn asc";

    private static final String FIND_REQUEST_USER_COMMENTS_BY_REQUEST_IDS =
            "select ruc from RequestUserCommentMappingEntity ruc where ruc.requestId in " +
                    "(:requestIds)";

    private static final String FIND_USER_COMMENTS_FOR_REQUEST =
            "select ruc from RequestUserCommentMappingEntity ruc where ruc.requestId = :requestId " +
                    "order by ruc.createdOn asc";

    /**
     * Native SQL against the mapping table rather than JPQL, so matching rows are deleted directly
     * without being loaded as entities.
     */
    private static final String DELETE_PROC_SNAP_USER_COMMENTS =
            "delete from process_snapshot_user_comment_mapping where process_snapshot_id in " +
                    "(:ids)";

    /**
     * Joins mapping to comment to author, so an event counts as read only when this user wrote a
     * comment with exactly the bound marker text.
     */
    private static final String FIND_USER_READ_EVENTS_BY_EVENT_IDS =
            "select euc from EventUserCommentMappingEntity as euc inner join euc.userComment as uce inner join uce.createdBy as ue where "
            + "euc.eventId in (:eventIds) and "
            + "uce.comment = :comment and "
            + "ue.id = :userId";

    @EJB IEventManagerInternal eventManager;
    @EJB IEventDataWriter eventWriter;
    @EJB IRequestDataManagerInternal requestManager;
    @EJB IProcessSnapshotManagerInternal procSnapMgr;
    /**
     * This bean reached through its container proxy; calls made through it get the target method's
     * transaction attribute, which a plain this-call would bypass.
     */
    @EJB IUserCommentManagerInternal myself;
    /**
     * Supplies the identity stamped as author on each new comment.
     */
    @Inject private IIdentityManager identityManager;

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserComment createUserComment(UserComment dto) throws ServerException
    {
        UserCommentEntity entity = createUserCommentEntity(dto);
        return entity.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public UserComment getUserCommentById(long commentId) throws ServerException
    {
        // A missing id yields null here, whereas deleteUserComment throws ObjectNotFoundException
        // for the same case.
        UserCommentEntity entity = getEntityManager().find(UserCommentEntity.class, commentId);
        if (entity == null) {
            return null;
        }
        return entity.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void deleteUserComment(long commentId) throws ServerException
    {
        EntityManager entityManager = getEntityManager();
        UserCommentEntity entity = entityManager.find(UserCommentEntity.class, commentId);
        if (entity == null) {
            throw new ObjectNotFoundException("User comment with id:" + commentId + " does not exist");
        }
        entityManager.remove(entity);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public UserComment createEventUserComment(long eventSummaryId, UserComment comment)
        throws ServerException {
        // Runs with no transaction (NEVER), so the existence check and the write that follows are
        // not one atomic unit.
        checkEventExists(eventSummaryId);
        // Goes through the proxy so REQUIRED on the internal method starts a transaction; calling
        // it directly would run the persists with none.
        return myself.createEventUserCommentInternal(eventSummaryId, comment);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public UserComment createEventUserCommentNoExistenceCheck(long eventSummaryId, UserComment comment)
        throws ServerException {
        // Skips checkEventExists, so a comment can be linked to any event id, including one that
        // does not exist.
        return myself.createEventUserCommentInternal(eventSummaryId, comment);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserComment createEventUserCommentInternal(long eventSummaryId, UserComment comment)
        throws ServerException {
        UserCommentEntity createdComment = createUserCommentEntity(comment);
        EventUserCommentMappingEntity eventUserComment = new EventUserCommentMappingEntity();
        eventUserComment.setEventId(eventSummaryId);
        eventUserComment.setUserComment(createdComment);
        // Copying the comment's time keeps ordering and the age-based purge on the mapping in step
        // with the comment itself.
        eventUserComment.setCreatedOn(createdComment.getCreatedOn());
        EntityManager entityManager = getEntityManager();
        entityManager.persist(eventUserComment);
        return createdComment.toDTO();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public int deleteEventUserComments(Set<Long> eventSummaryIds) throws ServerException
    {
        // An empty set returns 0 without running the query, so no empty IN list is ever bound.
        if (eventSummaryIds.isEmpty()) {
            return 0;
        }
        EntityManager entityManager = getEntityManager();
        Query query = entityManager.createQuery(FIND_EVENT_USER_COMMENTS_BY_EVENT_IDS);
        query.setParameter("eventIds", eventSummaryIds);
        return deleteEventUserCommentMappings(query);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public int deleteEventUserCommentsOlderThan(long timestamp) throws ServerException
    {
        EntityManager entityManager = getEntityManager();
        Query query = entityManager.createQuery(FIND_EVENT_USER_COMMENTS_OLDER_THAN_TIMESTAMP);
        query.setParameter("timestamp", timestamp);
        return deleteEventUserCommentMappings(query);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public UserComment[] getEventUserComments(long eventSummaryId) throws ServerException
    {
        // Same two-step pattern as createEventUserComment: check outside a transaction, then read
        // inside one through the proxy.
        checkEventExists(eventSummaryId);
        return myself.getEventUserCommentsInternal(eventSummaryId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserComment[] getEventUserCommentsInternal(long eventSummaryId)
        throws ServerException {
        EntityManager entityManager = getEntityManager();
        Query query = entityManager.createQuery(FIND_USER_COMMENTS_FOR_EVENT);
        query.setParameter("eventId", eventSummaryId);
        // Rows arrive oldest first, so the array keeps creation order; an event with no comments
        // gives an empty array, not null.
        List<EventUserCommentMappingEntity> results = query.getResultList();
        List<UserComment> userComments = new java.util.ArrayList<UserComment>();
        for (EventUserCommentMappingEntity mapping : results) {
            userComments.add(mapping.getUserComment().toDTO());
        }
        return userComments.toArray(new UserComment[userComments.size()]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Set<Long> findEventIdsReadByUser(Set<Long> eventSummaryIds, Long userId) {
        EntityManager entityManager = getEntityManager();
        Query query = entityManager.createQuery(FIND_USER_READ_EVENTS_BY_EVENT_IDS);
        query.setParameter("eventIds", eventSummaryIds);
        // Fixed marker text that a read-mark comment carries; comments with any other text do not
        // count.
        query.setParameter("comment", "##AD-NOTIFICATION-COMMENT: MARKED AS READ##");
        query.setParameter("userId", userId);
        List<EventUserCommentMappingEntity> mappings = query.getResultList();
        // An event marked more than once by the same user appears once in the set; ids not passed
        // in never appear, and no matches give an empty set.
        Set<Long> userReadEvents = new HashSet<>(mappings.size());
        for (EventUserCommentMappingEntity mapping : mappings) {
            userReadEvents.add(mapping.getEventId());
        }
        return userReadEvents;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public UserComment createRequestUserComment(long requestId, UserComment comment)
        throws ServerException {
        // A null time range is passed to the existence check.
        return createRequestUserCommentTRS(requestId, comment, null);
    }


    @Override
    public UserComment createRequestUserCommentTRS(long requestId, UserComment comment, TimeRangeSpecifier rangeSpecifier)
        throws ServerException {
        // The existence check runs before anything is persisted, so a missing request leaves no
        // comment or mapping behind.
        checkRequestExists(requestId, rangeSpecifier);
        UserCommentEntity createdComment = createUserCommentEntity(comment);
        RequestUserCommentMappingEntity reqUserComment = new RequestUserCommentMappingEntity();
        reqUserComment.setRequestId(requestId);
        reqUserComment.setUserComment(createdComment);
        reqUserComment.setCreatedOn(createdComment.getCreatedOn());
        EntityManager entityManager = getEntityManager();
        entityManager.persist(reqUserComment);
        return createdComment.toDTO();
    }


    @Override
    public UserComment createProcSnapUserCommentTRS(long snapshotId, UserComment comment, TimeRangeSpecifier rangeSpecifier)
        throws ServerException {
        // A missing snapshot throws here, before the comment entity is created.
        checkProcessSnapshotExists(snapshotId, rangeSpecifier);
        UserCommentEntity createdComment = createUserCommentEntity(comment);
        ProcSnapUserCommentMappingEntity procSnapEntity = new ProcSnapUserCommentMappingEntity();
        procSnapEntity.setProcessSnapshotId(snapshotId);
        procSnapEntity.setUserComment(createdComment);
        procSnapEntity.setCreatedOn(createdComment.getCreatedOn());
        EntityManager entityManager = getEntityManager();
        entityManager.persist(procSnapEntity);
        return createdComment.toDTO();
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public int deleteRequestUserComments(long[] requestIds) throws ServerException
    {
        return deleteRequestUserCommentsTRS(requestIds, null);
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public int deleteRequestUserCommentsTRS(long[] requestIds, TimeRangeSpecifier rangeSpecifier) throws ServerException
    {
        // ArrayUtils.isEmpty is true for both null and a zero-length array, so either returns 0
        // before any query.
        if (ArrayUtils.isEmpty(requestIds)) {
            return 0;
        }
        EntityManager entityManager = getEntityManager();
        Query query = entityManager.createQuery(FIND_REQUEST_USER_COMMENTS_BY_REQUEST_IDS);
        List<Long> resultIds = new ArrayList<Long>();
        // Each long is boxed into a List because the IN parameter is bound to a collection of
        // Long.
        for(Long requestId : requestIds) {
            resultIds.add(requestId);
        }
        query.setParameter("requestIds", resultIds);
        return deleteRequestUserCommentMappings(query);
    }

    @Override
    public int deleteProcSnapUserCommentsTRS(long[] snapshotIds, TimeRangeSpecifier rangeSpecifier) throws ServerException
    {
        if (ArrayUtils.isEmpty(snapshotIds)) {
            return 0;
        }
        EntityManager entityManager = getEntityManager();
        Query query = entityManager.createNativeQuery(DELETE_PROC_SNAP_USER_COMMENTS);
        // Declaring the mapping entity as the delete's synchronized class lets Hibernate tie the
        // native SQL to that entity's table instead of treating it as touching every table.
        SQLQuery sqlQuery = query.unwrap(SQLQuery.class);
        sqlQuery.addSynchronizedEntityClass(ProcSnapUserCommentMappingEntity.class);
        // Converts the primitive ids to a List so they can be bound to the IN parameter.
        List<Long> idList = com.fenvetra.ee.util.collections.ArrayUtils.primitiveArrayToList(snapshotIds);
        query.setParameter("ids", idList);
        // Returns the row count the database reports for the delete, with no entities loaded.
        return query.executeUpdate();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public UserComment[] getRequestUserComments(long requestId) throws ServerException
    {
        return getRequestUserCommentsTRS(requestId, null);
    }


    @Override
    public UserComment[] getRequestUserCommentsTRS(long requestId, TimeRangeSpecifier rangeSpecifier)
            throws ServerException {
        checkRequestExists(requestId, rangeSpecifier);
        EntityManager entityManager = getEntityManager();
        Query query = entityManager.createQuery(FIND_USER_COMMENTS_FOR_REQUEST);
        query.setParameter("requestId", requestId);
        List<RequestUserCommentMappingEntity> results = query.getResultList();
        List<UserComment> userComments = new java.util.ArrayList<UserComment>();
        for (RequestUserCommentMappingEntity mapping : results) {
            userComments.add(mapping.getUserComment().toDTO());
        }
        return userComments.toArray(new UserComment[userComments.size()]);
    }

    private int deleteRequestUserCommentMappings(Query query) throws ServerException {
        EntityManager entityManager = getEntityManager();
        // Every matching mapping is loaded into memory before any is removed.
        List<RequestUserCommentMappingEntity> mappings =
                (List<RequestUserCommentMappingEntity>)query.getResultList();
        int count = 0;
        for (RequestUserCommentMappingEntity mapping : mappings) {
            entityManager.remove(mapping);
            count++;
            // Flushing after every 1000 removals sends pending deletes in batches; with 2500
            // mappings it flushes at 1000 and 2000, and the last 500 go out with the transaction's
            // commit flush.
            if (count % 1000 == 0) {
                entityManager.flush();
            }
        }
        // Equals count once the loop has finished, so it is the number of mappings removed.
        return mappings.size();
    }

    private void checkRequestExists(long requestId, TimeRangeSpecifier timeSpec)
        throws ServerException {
        // A false result for the id, checked within the optional time range, becomes
        // ObjectNotFoundException.
        boolean exists = requestManager.checkRequestSegmentDataExists(requestId, timeSpec);
        if (!exists) {
                throw new ObjectNotFoundException("Request Segment with id:" + requestId + " does not exist");
            }
    }

    private void checkProcessSnapshotExists(long snapshotId, TimeRangeSpecifier timeSpec)
            throws ServerException {
        boolean exists = procSnapMgr.checkProcessSnapshotExists(snapshotId, timeSpec);
        if (!exists) {
            throw new ObjectNotFoundException("Process Snapshot with id:" + snapshotId + " does not exist");
        }
    }

    private void checkEventExists(long eventSummaryId) throws ServerException {
        // The persisted event is tried first; only a null result falls through to the in-memory
        // store.
        EventSummary eventSummary = eventManager.getEventSummaryById(eventSummaryId, null);
        if (eventSummary == null) {
            // fall back to the in-memory event store
            List<EventSummary> fromCache =
                    EventMemoryDataStore.getMemoryDataStore().getEventSummaries(Collections
                            .singletonList(eventSummaryId));
            // Only the first cached summary is checked, and its id must equal the requested one;
            // an empty list or a different id means not found.
            if (!fromCache.isEmpty() && fromCache.get(0).getId() == eventSummaryId) {
                // the event is known to the memory data store, so it counts as existing
            } else {
                throw new ObjectNotFoundException("Event with id:" + eventSummaryId + " does not exist");
            }
        }

    }

    private int deleteEventUserCommentMappings(Query query) throws ServerException
    {
        EntityManager entityManager = getEntityManager();
        List<EventUserCommentMappingEntity> mappings = query.getResultList();
        int count = 0;
        for (EventUserCommentMappingEntity mapping : mappings) {
            entityManager.remove(mapping);
            count++;
            // With exactly 1000 mappings, one flush happens right after the last removal, and
            // nothing is left for commit.
            if (count % 1000 == 0) {
                entityManager.flush();
            }
        }
        return mappings.size();
    }

    private UserCommentEntity createUserCommentEntity(UserComment dto) throws ServerException {
        EntityManager entityManager = getEntityManager();
        UserCommentEntity entity = new UserCommentEntity();
        // The author comes from the caller's current identity.
        IdentityEntity identityEntity = identityManager.getCurrentIdentityEntity();
        entity.setCreatedBy(identityEntity);
        // The creation time is taken from the shared clock and set before fromDTO copies the DTO's
        // fields onto the entity.
        entity.setCreatedOn(new Date(ClockUtils.getCurrentTime()));
        entity.fromDTO(dto, entityManager);
        // Persisting here makes the comment managed, so the mapping rows created next can
        // reference it within the same transaction.
        entityManager.persist(entity);
        return entity;
    }
}
