/*
 * Maps a mobile_device row, keyed by a text uuid and linked many-to-one to its owning UserEntity,
 * together with the device's platform, name, enabled flag and last connection value. The only
 * logic is the pre-persist hook, which fills in the uuid before the first insert. Everything else
 * is plain field access.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.push.notification.api.PushNotificationAPI;

import java.io.Serializable;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.PrePersist;
import javax.persistence.Table;

/**
 * A mobile device registered for push notifications by a user. The uuid is the primary key and is
 * assigned by the controller when the device is first stored.
 */
@Entity
@Table(name = "mobile_device")
public class MobileDeviceEntity implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * updatable=false keeps the provider from writing this column in updates, so the uuid is fixed
     * once the row exists.
     */
    @Id
    @Column(name = "uuid", nullable = false, updatable = false)
    private String uuid;

    @Column(name = "name")
    private String name;

    /**
     * Stored as the enum constant's name, so renaming a Platform constant leaves existing rows
     * holding text that no longer matches.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "platform", nullable = false)
    private PushNotificationAPI.MobileDevice.Platform platform;

    @Column(name = "enabled", nullable = false)
    private boolean enabled;

    /**
     * Primitive, so a device whose value was never set is stored with 0.
     */
    @Column(name = "last_connected", nullable = false)
    private long lastConnected;

    /**
     * Lazy, so the user row is loaded only on first access; user_id is not nullable, so the user
     * must be set before the device is inserted.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "user_id", nullable = false)
    private UserEntity user;

    public MobileDeviceEntity() {
    }

    /**
     * A device stored without a uuid gets a new random one.
     */
    @PrePersist
    public void prePersist() {
        // A uuid already set by the caller is kept, so a device can be stored under a known id.
        // The hook runs before the insert, not on later updates.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        }
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PushNotificationAPI.MobileDevice.Platform getPlatform() {
        return platform;
    }

    public void setPlatform(PushNotificationAPI.MobileDevice.Platform platform) {
        this.platform = platform;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public long getLastConnected() {
        return lastConnected;
    }

    public void setLastConnected(long lastConnected) {
        this.lastConnected = lastConnected;
    }

    public UserEntity getUser() {
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }
}
