/*
 * Entity linking a request, by its id, to one user comment, with a creation time and a tagged
 * flag. The comment is fetched eagerly with the mapping and, through cascade REMOVE, deleted when
 * the mapping is removed. The creation time is kept as epoch milliseconds and converted to and
 * from java.util.Date in its accessors.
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
@Table(name = "requestdata_user_comment_mapping")
public class RequestUserCommentMappingEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Ids come from the requestdata_user_comment_mapping row of the shared sequence table, with
     * one update per new id.
     */
    @TableGenerator(name = "requestdata_user_comment_mapping", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "requestdata_user_comment_mapping", initialValue = 0, allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "requestdata_user_comment_mapping")
    private Long id;

    @Column(name = "request_id", nullable = false)
    private Long requestId;

    /**
     * optional = false and the non-null join column require a comment before the mapping is
     * persisted; removing the mapping also removes that comment.
     */
    @OneToOne(cascade = CascadeType.REMOVE, optional = false, fetch = FetchType.EAGER)
    @JoinColumn(name = "user_comment_id", nullable = false)
    private UserCommentEntity userComment;

    /**
     * Stored as a primitive long, so it is 0 if setCreatedOn was never called.
     */
    @Column(name= "created_on", nullable = false)
    private long createdOn;

    @Column(name = "tagged_comment", nullable = false)
    private boolean taggedComment;

    public boolean isTaggedComment() {
        return taggedComment;
    }

    public void setTaggedComment(boolean taggedComment) {
        this.taggedComment = taggedComment;
    }

    /**
     * @return the id
     */
    public Long getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * @return the request id
     */
    public Long getRequestId() {
        return requestId;
    }

    /**
     * @param requestId the request id to set
     */
    public void setRequestId(Long requestId) {
        this.requestId = requestId;
    }

    /**
     * @return the user comment
     */
    public UserCommentEntity getUserComment() {
        return userComment;
    }

    /**
     * @param userComment the user comment object to set
     */
    public void setUserComment(UserCommentEntity userComment) {
        this.userComment = userComment;
    }

    /**
     * @return the created on timestamp
     */
    public Date getCreatedOn() {
        // A new Date is built on each call, so changing the returned object does not change the
        // stored time.
        return new Date(this.createdOn);
    }

    /**
     * @param createdOn set created on to the user comment
     */
    public void setCreatedOn(Date createdOn) {
        // Only the millisecond value is kept, so later changes to the passed Date are not seen; a
        // null argument throws NullPointerException.
        this.createdOn = createdOn.getTime();
    }
}
