/*
 * Stores a request to capture a process snapshot on one application component node, holding the
 * capture duration and a millisecond timestamp. doFromDTO copies the id, resolves the node through
 * the EntityManager, and validates the duration, which must be 1 to 60 seconds; any failure
 * throws. doToDTO copies the fields back and reports the node by its id.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ProcessSnapshotNodeRequest;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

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
@Table(name = "process_snapshot_request")
public class ProcessSnapshotRequestEntity extends AEntity<ProcessSnapshotNodeRequest>
{
    private static final long serialVersionUID = 1L;

    /**
     * Upper bound enforced by validate; the error message there repeats the value 60.
     */
    public static final int MAX_SNAPSHOT_COLLECTION_DURATION_IN_SECONDS = 60;

    @TableGenerator(name = "process_snapshot_request", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "process_snapshot_request", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "process_snapshot_request")
    private Long id;

    @Column(name = "capture_time", nullable = false)
    private int captureTime;

    /**
     * The timestamp is copied unchanged in both directions; nothing here checks its range.
     */
    @Column(name = "ts_ms", nullable = false)
    private long timestamp;

    /**
     * Lazy and required. doToDTO reads only its id.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "application_component_node_id", nullable = false)
    private ApplicationComponentNodeEntity applicationComponentNode;

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doFromDTO(ProcessSnapshotNodeRequest dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException
    {
        this.setId(dto.getId());
        // A missing node fails here with IllegalArgumentException, before the capture time is
        // checked.
        this.setApplicationComponentNode(dto.getNodeId(), entityManager);
        this.setCaptureTime(dto.getCaptureTimeInSeconds());
        this.setTimestamp(dto.getTimestamp());
    }

    public void setApplicationComponentNode(long nodeId, EntityManager entityManager)
    {
        // find returns null when no node has this id, which leads to the exception below.
        ApplicationComponentNodeEntity nodeEntity = entityManager.find(ApplicationComponentNodeEntity.class, nodeId);

        if (nodeEntity != null)
        {
            this.applicationComponentNode = nodeEntity;
        }
        else
        {
            throw new IllegalArgumentException("Node is not specified");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ProcessSnapshotNodeRequest doToDTO()
    {
        ProcessSnapshotNodeRequest dto = new ProcessSnapshotNodeRequest();

        dto.setId(id);
        dto.setCaptureTimeInSeconds(captureTime);
        dto.setNodeId(applicationComponentNode.getId());
        dto.setTimestamp(timestamp);

        return dto;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Long getId()
    {
        return id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setId(Long id)
    {
        this.id = id;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    /**
     * The unchecked error from validate is wrapped in the checked IllegalObjectStateException
     * declared by doFromDTO. On failure captureTime keeps its previous value.
     */
    public void setCaptureTime(int durationInSeconds) throws IllegalObjectStateException
    {
        try
        {
            this.validate(durationInSeconds);
        }
        catch (IllegalArgumentException e)
        {
            throw new IllegalObjectStateException(e);
        }

        this.captureTime = durationInSeconds;
    }

    private void validate(int durationInSeconds)
    {
        // Range check in whole seconds: 0 is rejected, 1 and 60 are accepted, 61 is rejected.
        if (durationInSeconds < 1)
        {
            throw new IllegalArgumentException("Duration cannot be less than 1");
        }

        if (durationInSeconds > MAX_SNAPSHOT_COLLECTION_DURATION_IN_SECONDS)
        {
            throw new IllegalArgumentException("Duration cannot be more than 60 seconds");
        }
    }
}
