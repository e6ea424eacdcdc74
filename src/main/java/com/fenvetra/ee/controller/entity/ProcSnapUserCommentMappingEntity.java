/*
 * Persists the link between a process snapshot, held only as its id, and a user comment, together
 * with a creation time and a tagged flag.
 */
package com.fenvetra.ee.controller.entity;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "process_snapshot_user_comment_mapping")
public class ProcSnapUserCommentMappingEntity implements Serializable
{
    private static final long serialVersionUID = 1l;

    /**
     * Ids come from the row named process_snapshot_user_comment_mapping in the sequence table.
     * With allocationSize 1, each insert takes one value from that table.
     */
    @TableGenerator(name = "process_snapshot_user_comment_mapping", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "process_snapshot_user_comment_mapping", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "process_snapshot_user_comment_mapping")
    private Long id;

    @Column(name = "process_snapshot_id", nullable = false)
    private Long processSnapshotId;

    /**
     * Eagerly loaded and required. Cascade REMOVE deletes the user comment together with this
     * mapping.
     */
    @OneToOne(cascade = CascadeType.REMOVE, optional = false, fetch = FetchType.EAGER)
    @JoinColumn(name = "user_comment_id", nullable = false)
    private UserCommentEntity userComment;

    /**
     * Epoch milliseconds. The Date accessors convert to and from this value, so the stored field
     * is never shared with callers.
     */
    @Column(name = "created_on", nullable = false)
    private long createdOn;

    @Column(name = "tagged_comment", nullable = false)
    private boolean taggedComment;

    public boolean isTaggedComment()
    {
        return taggedComment;
    }

    public void setTaggedComment(boolean taggedComment)
    {
        this.taggedComment = taggedComment;
    }

    public Long getId()
    {
        return id;
    }

    public void setId(Long id)
    {
        this.id = id;
    }

    public Long getProcessSnapshotId()
    {
        return processSnapshotId;
    }

    public void setProcessSnapshotId(Long processSnapshotId)
    {
        this.processSnapshotId = processSnapshotId;
    }

    public UserCommentEntity getUserComment()
    {
        return userComment;
    }

    public void setUserComment(UserCommentEntity userComment)
    {
        this.userComment = userComment;
    }

    public Date getCreatedOn()
    {
        // A new Date is built on each call, so changing the returned object does not change this
        // entity.
        return new Date(createdOn);
    }

    public void setCreatedOn(Date createdOn)
    {
        // A null Date throws NullPointerException here.
        this.createdOn = createdOn.getTime();
    }
}
