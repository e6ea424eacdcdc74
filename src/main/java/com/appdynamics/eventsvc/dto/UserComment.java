/*
 * Mutable bean for one comment: plain getters and setters over five fields with no validation, so
 * any field may stay null or at its default until its setter is called.
 */
package com.appdynamics.eventsvc.dto;

/**
 * A user comment on an event or snapshot as stored in the event service.
 */
public class UserComment {

    private String comment;
    private String createdBy;
    private String createdByType;
    /**
     * Stays 0 until setCreatedOn is called; the unit is not fixed by this class.
     */
    private long createdOn;
    /**
     * Stays false until setTagged(true) is called.
     */
    private boolean tagged;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedByType() {
        return createdByType;
    }

    public void setCreatedByType(String createdByType) {
        this.createdByType = createdByType;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public boolean isTagged() {
        return tagged;
    }

    public void setTagged(boolean tagged) {
        this.tagged = tagged;
    }
}
