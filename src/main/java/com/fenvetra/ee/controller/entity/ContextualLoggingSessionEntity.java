/*
 * JPA entity for a time-bounded contextual logging session attached to one application component
 * node, stored in contextual_logging_session. It converts to and from the ContextualLoggingSession
 * DTO, resolving the node by id through the EntityManager when reading a DTO. The session type is
 * kept as the enum constant's name in a string column. Static helpers run JPQL to list an
 * application's sessions as DTOs, bulk-delete sessions that ended before a timestamp and find
 * sessions active at a timestamp.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingSession;
import com.fenvetra.ee.controller.api.dto.ContextualLoggingType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "contextual_logging_session")
public class ContextualLoggingSessionEntity extends AEntity<ContextualLoggingSession> {

    /**
     * Both bounds are inclusive: a session with start 100 and end 200 matches timestamps 100
     * through 200, but not 201.
     */
    private static final String FIND_ACTIVE_SESSIONS = "select s from ContextualLoggingSessionEntity s where s.startTime <= :timestamp and :timestamp <= s.endTime";

    /**
     * Strict comparison: a session ending exactly at the timestamp is kept. As a bulk JPQL delete
     * it runs directly in the database, so entities already loaded in a persistence context are
     * not updated.
     */
    private static final String DELETE_SESSIONS_BEFORE_TIMESTAMP = "delete ContextualLoggingSessionEntity s where s.endTime < :timestamp";
    
    /**
     * The path node.applicationComponent.application becomes implicit inner joins, so only
     * sessions reachable through all three links can match.
     */
    private static final String FIND_SESSIONS_BY_APPLICATION_ID = "select s from ContextualLoggingSessionEntity s where s.node.applicationComponent.application.id = :applicationId";
    
    private static final long serialVersionUID = 1L;

    /**
     * Ids come from the row keyed contextual_logging_session in table sequence, reserved in blocks
     * of 100.
     */
    @TableGenerator(
            name = "contextual_logging_session",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "contextual_logging_session",
            allocationSize = 100)
    @Id
    @GeneratedValue(
            strategy = GenerationType.TABLE,
            generator = "contextual_logging_session")    
    private Long id;
    
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "node_id", nullable = false)
    private ApplicationComponentNodeEntity node;
    
    /**
     * Holds the ContextualLoggingType constant name, converted in getType and setType.
     */
    @Column(name = "type", nullable = false)
    private String type;
    
    @Column(name = "start_time", nullable = false)
    private long startTime;
    
    @Column(name = "end_time", nullable = false)
    private long endTime;
    
    @Override
    protected ContextualLoggingSession doToDTO() {
        ContextualLoggingSession dto = new ContextualLoggingSession();
        dto.setId(getId());
        // The node must be set, or this throws NullPointerException.
        dto.setNodeId(node.getId());
        dto.setType(getType());
        dto.setStartTime(startTime);
        dto.setEndTime(endTime);
        return dto;
    }

    @Override
    protected void doFromDTO(ContextualLoggingSession dto, EntityManager entityManager,
            Optional batchInsert) throws IllegalObjectStateException {
        
        // find returns null when no node has that id, which leaves the required node unset.
        setNode(entityManager.find(ApplicationComponentNodeEntity.class, dto.getNodeId()));
        setType(dto.getType());
        setStartTime(dto.getStartTime());
        setEndTime(dto.getEndTime());
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public ApplicationComponentNodeEntity getNode() {
        return node;
    }

    public void setNode(ApplicationComponentNodeEntity node) {
        this.node = node;
    }
    
    public ContextualLoggingType getType() {
        // valueOf throws IllegalArgumentException if the stored text names no constant.
        return ContextualLoggingType.valueOf(type);
    }

    public void setType(ContextualLoggingType type) {
        // A null type throws NullPointerException here.
        this.type = type.toString();
    }

    public long getStartTime() {
        return startTime;
    }
    
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @SuppressWarnings("unchecked")
    public static Collection<ContextualLoggingSession> getForApplication(long applicationId, EntityManager em) {
        
        Collection<ContextualLoggingSession> result = new ArrayList<ContextualLoggingSession>();
        // The untyped query yields raw objects, so each is cast below.
        List<Object> entities = em.createQuery(FIND_SESSIONS_BY_APPLICATION_ID)
                .setParameter("applicationId", applicationId)
                .getResultList();
        for (Object e : entities) {
            ContextualLoggingSessionEntity s = (ContextualLoggingSessionEntity)e;
            // Each entity becomes a fresh DTO; no matches give an empty collection.
            result.add(s.doToDTO());
        }
        return result;
    }
    
    public static int deleteSessionsBefore(long timestamp, EntityManager em) {
        // Returns the number of rows deleted.
        return em.createQuery(DELETE_SESSIONS_BEFORE_TIMESTAMP).setParameter("timestamp", timestamp).executeUpdate();
    }
    
    public static List<ContextualLoggingSessionEntity> findActiveSessions(long timestamp, EntityManager em) {
        // Returns managed entities rather than DTOs, through an unchecked raw list.
        return em.createQuery(FIND_ACTIVE_SESSIONS)
            .setParameter("timestamp", timestamp)
            .getResultList();
    }
}
