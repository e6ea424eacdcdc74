/*
 * Composite key of application id, device uuid and event type; equality and hashing ignore the
 * case of both strings, so keys differing only in case name the same configuration.
 */
package com.fenvetra.ee.controller.entity;

import java.io.Serializable;
import java.util.Locale;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class PushNotificationConfigPK implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "application_id")
	private long applicationId; // APP ID

	@Column(name = "device_uuid")
	private String deviceUuid; // device uuid

	@Column(name = "event_type")
	private String eventType; // event type

	/**
	 * JPA needs a no-argument constructor to build the embedded key when loading rows.
	 */
	public PushNotificationConfigPK() {
	}

	public PushNotificationConfigPK(long applicationId, String deviceUuid,
			String eventType) {
		this.applicationId = applicationId;
		this.deviceUuid = deviceUuid;
		this.eventType = eventType;
	}

	public long getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(long applicationId) {
		this.applicationId = applicationId;
	}

	public String getDeviceUuid() {
		return deviceUuid;
	}

	public void setDeviceUuid(String deviceUuid) {
		this.deviceUuid = deviceUuid;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	@Override
	public int hashCode() {
		int result;
		// Folds the 64-bit id into 32 bits by xoring its high and low halves.
		result = (int) (applicationId ^ (applicationId >>> 32));
		// case-insensitive, consistent with equals
		result = 31 * result + deviceUuid.toLowerCase(Locale.ROOT).hashCode();
		result = 31 * result + eventType.toLowerCase(Locale.ROOT).hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		// instanceof also returns false for null, so a null argument is never equal.
		if (!(obj instanceof PushNotificationConfigPK)) {
			return false;
		}

		PushNotificationConfigPK other = (PushNotificationConfigPK) obj;

		if (applicationId != other.getApplicationId()) {
			return false;
		}

		if (!deviceUuid.equalsIgnoreCase(other.getDeviceUuid())) {
			return false;
		}

		if (!eventType.equalsIgnoreCase(other.getEventType())) {
			return false;
		}

		return true;
	}

}
