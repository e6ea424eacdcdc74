/*
 * Records whether push notifications of one event type are enabled for one device of one
 * application, keyed by the composite PushNotificationConfigPK.
 */
package com.fenvetra.ee.controller.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Version;

@Entity
@Table(name = "push_notification_config")
public class PushNotificationConfigEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	@Version
	private int version; // entity version

	@EmbeddedId
	private PushNotificationConfigPK primaryKey; // composite key for this
													// entity

	@Column(name = "enabled", nullable = false)
	private boolean enabled;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public PushNotificationConfigPK getPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(PushNotificationConfigPK primaryKey) {
		this.primaryKey = primaryKey;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

}
