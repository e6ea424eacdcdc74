/*
 * Holds one war room note as an embeddable value: message, author display name, timestamp and
 * severity. Owning entities keep these in their own ordered collection tables. The class copies a
 * note to and from the WarRoomNote DTO and converts the timestamp between Date and epoch
 * milliseconds.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.warroom.WarRoomNote;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * Note components of a war room.
 */
@Embeddable
public class WarRoomNoteComponent{

    @Column(name = "message", nullable = false)
    private String noteMessage;

    @Column(name = "user_display_name", nullable = false)
    private String userDisplayName;

    /**
     * Required by the column and by doToDTO, which calls getTime on it.
     */
    @Column(name = "time_stamp", nullable = false)
    private Date timeStamp;

    /**
     * Persisted by constant name, so renaming a NotificationSeverity constant breaks mapping of
     * stored rows.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "severity", nullable = false)
    private NotificationSeverity notificationSeverity;

    public String getNoteMessage() {
        return noteMessage;
    }

    public void setNoteMessage(String noteMessage) {
        this.noteMessage = noteMessage;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public NotificationSeverity getNotificationSeverity() {
        return notificationSeverity;
    }

    public void setNotificationSeverity(NotificationSeverity notificationSeverity) {
        this.notificationSeverity = notificationSeverity;
    }

    public WarRoomNote doToDTO() {
        WarRoomNote warRoomNote = new WarRoomNote();
        warRoomNote.setNoteMessage(this.noteMessage);
        warRoomNote.setNotificationSeverity(this.notificationSeverity);
        // Sent as epoch milliseconds. A null timeStamp fails here.
        warRoomNote.setTimeStamp(this.timeStamp.getTime());
        warRoomNote.setUserDisplayName(this.userDisplayName);

        return warRoomNote;
    }

    protected void doFromDTO(WarRoomNote dto, EntityManager entityManager) throws IllegalObjectStateException {
        // Fields are copied one to one.
        this.setNoteMessage(dto.getNoteMessage());
        this.setNotificationSeverity(dto.getNotificationSeverity());
        // A DTO timestamp of 0 becomes the epoch date, not null.
        this.setTimeStamp(new Date(dto.getTimeStamp()));
        this.setUserDisplayName(dto.getUserDisplayName());
    }
}
