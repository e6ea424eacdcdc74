/*
 * Holds one war room participant as an embeddable value row and converts it to and from the
 * WarRoomParticipant DTO. Anonymity is not stored as its own column. It is derived from userId:
 * null means anonymous, and only setUser fills the id.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.warroom.WarRoomParticipant;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EntityManager;

/**
 * Represents a participant of a war room. Participants can be registered account users or can be anonymous.
 */
@Embeddable
public class WarRoomParticipantComponent {

    /**
     * A nullable Long, so the absence of a user id can stand for an anonymous participant.
     */
    @Column(name = "user_id")
    private Long userId;

    @Column(name = "name", nullable = false)
    private String participantName;

    @Column(name = "join_time", nullable = false)
    private Date joinTime;

    @Column(name = "display_name", nullable = false)
    private String participantDisplayName;


    /**
     * defines if the war room user is read only
     */
    @Column(name = "read_only")
    private boolean readOnly;

    /**
     * Links the participant to a user; participants without a user are anonymous.
     */
    public void setUser(long userId) {
        // Takes a primitive, so this method can set an id but never clear it back to anonymous.
        this.userId = userId;
    }

    public void setParticipantDisplayName(String participantDisplayName) {
        this.participantDisplayName = participantDisplayName;
    }

    public String getParticipantName() {
        return participantName;
    }

    public void setParticipantName(String participantName) {
        this.participantName = participantName;
    }

    public Date getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(Date joinTime) {
        this.joinTime = joinTime;
    }

    public boolean isAnonymous(){
        // True until setUser has been called.
        return userId == null;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Join time is sent as epoch milliseconds, so joinTime must be non-null. Anonymity is computed
     * from userId rather than read from a field.
     */
    public WarRoomParticipant doToDTO() {
        WarRoomParticipant warRoomParticipant = new WarRoomParticipant();
        warRoomParticipant.setParticipantName(this.participantName);
        warRoomParticipant.setParticipantDisplayName(this.participantDisplayName);
        warRoomParticipant.setJoinTime(this.joinTime.getTime());
        warRoomParticipant.setIsAnonymousUser(this.isAnonymous());
        warRoomParticipant.setIsReadOnly(this.isReadOnly());

        return warRoomParticipant;
    }

    /**
     * No user id is read from the DTO, so userId keeps its previous value. On a new component it
     * stays null and the participant reports as anonymous.
     */
    public void doFromDTO(WarRoomParticipant dto, EntityManager entityManager) throws IllegalObjectStateException {
        this.setParticipantName(dto.getParticipantName());
        this.setParticipantDisplayName(dto.getParticipantDisplayName());
        // A DTO join time of 0 becomes the epoch date.
        this.setJoinTime(new Date(dto.getJoinTime()));
        this.setReadOnly(dto.getIsReadOnly());
    }
}
