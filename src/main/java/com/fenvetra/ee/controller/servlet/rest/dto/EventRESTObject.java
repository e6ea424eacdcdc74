/*
 * Converts an event summary: the base class reads id and name, and this class copies type, text,
 * severity and flags. It turns the event Date into epoch milliseconds and converts the affected
 * and triggering entities into entity definition objects. deepLinkUrl is never set here.
 */
package com.fenvetra.ee.controller.servlet.rest.dto;

import com.fenvetra.ee.controller.api.constants.EventType;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.EventSummary;
import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Converts an event summary into the event element, with the event time as epoch milliseconds.
 * The entity names and the deep link are filled in afterwards by the caller.
 */
@XStreamAlias("event")
public class EventRESTObject extends AConfigRESTObject<EventSummary> {

	private EventType type;
	private String subType;
	private String summary;
	/**
	 * Epoch milliseconds. It stays 0 when the DTO has no event time.
	 */
	private long eventTime;
	private NotificationSeverity severity;
	private boolean markedAsRead;
	private boolean markedAsResolved;
	private boolean archived;
	private EntityDefinitionRESTObject[] affectedEntities;
	private EntityDefinitionRESTObject triggeredEntity;
	/**
	 * Not filled by fromDTO; it stays null unless the caller sets it.
	 */
	private String deepLinkUrl;

	@Override
	public void fromDTO(EventSummary dto) {
		// Id and name are copied reflectively by the base class first.
		super.fromDTO(dto);
		setType(dto.getEventType());
		setSubType(dto.getSubType());
		setSummary(dto.getEventSummary());
		// Date.getTime gives milliseconds since the epoch. For example, a time 1.5 seconds after
		// the epoch becomes 1500.
		if (dto.getEventTime() != null) {
			setEventTime(dto.getEventTime().getTime());
		}
		setSeverity(dto.getSeverity());
		setMarkedAsRead(dto.isMarkedAsRead());
		setMarkedAsResolved(dto.isMarkedAsResolved());
		setArchived(dto.isArchived());
		// Keeps the array's positions: a null entry stays null in the same slot, and a null array
		// leaves affectedEntities null.
		setAffectedEntities(EntityDefinitionRESTObject.toRESTObjects(dto.getAffectedEntities()));
		// A triggered entity object is created only when the DTO has one. Otherwise the field
		// keeps its current value, which is null on a new instance.
		if (dto.getTriggeredEntity() != null) {
			EntityDefinitionRESTObject triggered = new EntityDefinitionRESTObject();
			triggered.fromDTO(dto.getTriggeredEntity());
			setTriggeredEntity(triggered);
		}
	}

	public EventType getType() {
		return type;
	}

	public void setType(EventType type) {
		this.type = type;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public long getEventTime() {
		return eventTime;
	}

	public void setEventTime(long eventTime) {
		this.eventTime = eventTime;
	}

	public NotificationSeverity getSeverity() {
		return severity;
	}

	public void setSeverity(NotificationSeverity severity) {
		this.severity = severity;
	}

	public boolean isMarkedAsRead() {
		return markedAsRead;
	}

	public void setMarkedAsRead(boolean markedAsRead) {
		this.markedAsRead = markedAsRead;
	}

	public boolean isMarkedAsResolved() {
		return markedAsResolved;
	}

	public void setMarkedAsResolved(boolean markedAsResolved) {
		this.markedAsResolved = markedAsResolved;
	}

	public boolean isArchived() {
		return archived;
	}

	public void setArchived(boolean archived) {
		this.archived = archived;
	}

	public EntityDefinitionRESTObject[] getAffectedEntities() {
		return affectedEntities;
	}

	public void setAffectedEntities(EntityDefinitionRESTObject[] affectedEntities) {
		this.affectedEntities = affectedEntities;
	}

	public EntityDefinitionRESTObject getTriggeredEntity() {
		return triggeredEntity;
	}

	public void setTriggeredEntity(EntityDefinitionRESTObject triggeredEntity) {
		this.triggeredEntity = triggeredEntity;
	}

	public String getDeepLinkUrl() {
		return deepLinkUrl;
	}

	public void setDeepLinkUrl(String deepLinkUrl) {
		this.deepLinkUrl = deepLinkUrl;
	}
}
