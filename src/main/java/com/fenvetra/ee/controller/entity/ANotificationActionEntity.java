/*
 * Adds a persisted time-zone column to notification actions and carries it through both DTO
 * conversions on top of the action fields the superclass handles. doFromDTO and doToDTO each call
 * the superclass first and then copy the time zone, so the inherited fields are always filled
 * before this one.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.ANotificationAction;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.EntityManager;
import javax.persistence.MappedSuperclass;

/**
 * Abstract class for all Notification action entities
 */
@MappedSuperclass
public abstract class ANotificationActionEntity<T extends ANotificationAction> extends ActionEntity<T> {

    private static final long serialVersionUID = 1L;
    
    @Column(name = "time_zone")
    private String timeZone;
    
    public void setTimeZone(String timeZone) {
        // The change is recorded before the assignment so the event carries the previous value as
        // its old value; equal old and new values add no event.
        firePropertyChange("timeZone", this.timeZone, timeZone);
        this.timeZone = timeZone;
    }

    public String getTimeZone() {
        return timeZone;
    }

    @Override
    protected void doFromDTO(T notificationActionDTO, EntityManager entityManager, 
    		Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        super.doFromDTO(notificationActionDTO, entityManager, AppOrComponentEntityForBatchInsert);
        setTimeZone(notificationActionDTO.getTimeZone());
    }

    @Override
    protected T doToDTO(T notificationActionDTO) {
        super.doToDTO(notificationActionDTO);
        notificationActionDTO.setTimeZone(getTimeZone());
        return notificationActionDTO;
    }


}
