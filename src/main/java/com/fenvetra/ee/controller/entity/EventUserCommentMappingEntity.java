/*
 * Links an event id to a user comment and stores when the link was made and whether the comment is
 * tagged. The timestamp is kept as epoch milliseconds in a long column and exposed as a Date.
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

/**
 * Entity class to store user comment data
 */
@Entity
@Table(name = "eventdata_user_comment_mapping")
public class EventUserCommentMappingEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The id comes from the "eventdata_user_comment_mapping" row of the shared "sequence" table,
     * one value per fetch.
     */
    @TableGenerator(
            name = "eventdata_user_comment_mapping",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "eventdata_user_comment_mapping",
            allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "eventdata_user_comment_mapping")
    private Long id;

    /**
     * Holds the event's id as a plain value, so no relationship or foreign-key mapping is declared
     * for it.
     */
    @Column(name = "event_id", nullable = false)
    private Long eventId;

    /**
     * The comment is required, loaded together with this mapping, and deleted when the mapping is
     * removed.
     */
    @OneToOne(cascade = {CascadeType.REMOVE}, optional = false, fetch = FetchType.EAGER)
    @JoinColumn(name = "user_comment_id", nullable = false)
    private UserCommentEntity userComment;

    @Column(name = "created_on", nullable = false)
    private long createdOn;

    @Column(name = "tagged_comment", nullable = false)
    private boolean taggedComment;

    public boolean isTaggedComment() {
        return taggedComment;
    }

    public void setTaggedComment(boolean taggedComment) {
        this.taggedComment = taggedComment;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public UserCommentEntity getUserComment() {
        return userComment;
    }

    public void setUserComment(UserCommentEntity userComment) {
        this.userComment = userComment;
    }

    /**
     * Builds a new Date from the stored milliseconds on each call, so changing the returned object
     * does not change the entity.
     */
    public Date getCreatedOn() {
        return new Date(createdOn);
    }

    public void setCreatedOn(Date createdOn) {
        // Only the millisecond value is stored; a null argument throws NullPointerException.
        this.createdOn = createdOn.getTime();
    }

}
