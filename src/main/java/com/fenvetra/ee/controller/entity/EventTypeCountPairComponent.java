/*
 * An embeddable value that holds an event type and a count, copying both to and from an
 * EventTypeCountPair DTO with no further checks.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.dto.EventTypeCountPair;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Embeddable
public class EventTypeCountPairComponent extends AComponent<EventTypeCountPair>{

    /**
     * Saved as the enum constant name, not its ordinal.
     */
    @Enumerated(value=EnumType.STRING)
    @Column(name="event_type", nullable=false)
    private EventType eventType;

    @Column(name="count", nullable=false)
    private int count;


    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }


    @Override
    protected EventTypeCountPair doToDTO() {
        EventTypeCountPair dto = new EventTypeCountPair();
        dto.setEventType(eventType);
        dto.setCount(count);
        return dto;
    }


    @Override
    protected void doFromDTO(EventTypeCountPair dto, EntityManager entityManager) throws IllegalObjectStateException {
        setEventType(dto.getEventType());
        setCount(dto.getCount());
    }

    /**
     * A null DTO never matches; with a non-null event type, the DTO must have an equal type and
     * the same count, so (X, 3) does not match (X, 4).
     */
    @Override
    protected boolean equalsDTO(EventTypeCountPair dto) {
        if(dto == null){
            return false;
        }
        if(this.getEventType() == null){
            if(dto.getEventType() != null){
                return false;
            }
        }else {
            if(!this.getEventType().equals(dto.getEventType()) || this.getCount() != dto.getCount()){
                return false;
            }
        }
        return true;
    }

}
