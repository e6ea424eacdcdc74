/*
 * Persists an event type together with its optional list of subtypes, which are kept in one string
 * column encoded by ArrayEncoder. The subtype accessors handle encoding and decoding, so an empty
 * list is stored as null and read back as an empty array. The class converts to and from an
 * EventNotificationTypeWrapper DTO.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.EventNotificationTypeWrapper;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.util.string.ArrayEncoder;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name = "event_type")
public class EventTypeEntity extends AEntity<EventNotificationTypeWrapper>
{
    private static final long serialVersionUID = 1L;

    /**
     * The id comes from the "event_type" row of the shared "sequence" table, reserving one value
     * per fetch.
     */
    @TableGenerator(
                    name="event_type",
                    table="sequence",
                    pkColumnName="seq_name",
                    valueColumnName="seq_value",
                    pkColumnValue="event_type",
                    allocationSize=1)
    @Id
    @GeneratedValue(strategy=GenerationType.TABLE, generator="event_type")
    private Long id;
    
    @Column(name="event_type", nullable=false)
    private String eventType;
    
    /**
     * Contains a string encoded array of event subtypes.
     * Can be null in which case it should be considered as an empty array.
     */
    @Column(name="event_subtype", nullable=true)
    private String eventSubType;
    
    @Override
    protected EventNotificationTypeWrapper doToDTO()
    {
        EventNotificationTypeWrapper dto = new EventNotificationTypeWrapper();
        // An entity that has not been saved yet has a null id, which is sent in the DTO as 0.
        dto.setId(this.id == null ? 0 : this.id);
        dto.setVersion(this.getVersion());
        dto.setEventType(this.eventType);
        dto.setSubType(this.getSubType());
        return dto;
    }

    @Override
    public Long getId()
    {
        return this.id;
    }
    
    @Override
    public void setId(Long id)
    {
        this.id = id;
    }
    
    @Override
    protected void doFromDTO(EventNotificationTypeWrapper dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
    throws IllegalObjectStateException
    {
        this.setEventType(dto.getEventType());
        this.setSubType(dto.getSubType());
    }
    
    
    public String getEventType()
    {
        return eventType;
    }
    
    public void setEventType(String eventType)
    {
        this.eventType = eventType;
    }
    
    /**
     * Decodes the stored string on every call; a null or empty column yields an empty array, never
     * null.
     */
    public String[] getSubType()
    {
        String[] eventTypeNames = null;
        if (!StringUtils.isEmpty(this.eventSubType))
        {
            eventTypeNames = ArrayEncoder.safeStringToStringArray(this.eventSubType);
        }
        else
        {
            return new String[0];
        }
        return eventTypeNames;
    }
    
    public void setSubType(String[] eventTypes)
    {
        // Null or empty input clears the previously stored subtypes.
        if (eventTypes == null || eventTypes.length == 0)
        {
            this.eventSubType = null;
            return;
        }
        // Non-empty input is encoded into a single string; the column is never set to an encoding
        // of an empty array.
        this.eventSubType = ArrayEncoder.safeStringArrayToString(eventTypes);
    }


    /**
     * Gives "{type}" when there are no subtypes, otherwise "{type encodedSubtypes}" with the raw
     * stored string.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        sb.append(eventType);
        if(eventSubType != null){
            sb.append(" ");
            sb.append(eventSubType);
        }
        sb.append("}");
        return sb.toString();

    }
}
