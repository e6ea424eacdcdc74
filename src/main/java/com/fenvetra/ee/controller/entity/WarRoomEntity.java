/*
 * Persists a war room and converts it to and from the WarRoom DTO. A room has an ordered
 * participant list and a capped, ordered note list, both stored as element collections. It also
 * has a one-to-one custom dashboard whose persistence cascades with the room, and a required
 * application. doFromDTO rebuilds the room from a DTO and looks up the application through the
 * EntityManager. doToDTO turns the room back into a DTO and needs createTime and application to be
 * set. setCustomDashboard, makePresenter, addNote, and addParticipant when it adds someone, all
 * move lastAccessDate forward through markAccessToThisWarRoom.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.platform.dashboard.entity.CustomDashboardEntity;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;
import com.fenvetra.ee.controller.api.dto.warroom.WarRoom;
import com.fenvetra.ee.controller.api.dto.warroom.WarRoomNote;
import com.fenvetra.ee.controller.api.dto.warroom.WarRoomParticipant;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.persistence.OrderColumn;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * Represents a war room with its participants, notes and custom dashboard.
 * Participants can be account users or anonymous users.
 */
@Entity
@Table(name = "war_room")
public class WarRoomEntity extends AEntity<WarRoom> {

    public static final long serialVersionUID = 1l;

    /**
     * Stored by constant name (EnumType.STRING), so renaming a constant stops existing rows from
     * mapping back. A new entity starts as IN_PROGRESS.
     */
    public enum Status {
        IN_PROGRESS,
        ENDED,
        EXPIRED
    }

    /**
     * Ids come from the row keyed war_room in the shared sequence table. With allocationSize 1,
     * every insert reads and increments that row instead of reserving a block of ids.
     */
    @TableGenerator(name="war_room", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "war_room", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "war_room")
    @Id
    private long id;

    @Column(name = "name", nullable = false)
    private String name;

    /**
     * Also used as the name of the attached custom dashboard; see setCustomDashboard.
     */
    @Column(name = "room_key", nullable = false)
    private String warRoomKey;

    @Column(name = "owner", nullable = false)
    private String ownerUserName;

    /**
     * makePresenter only accepts an existing non-anonymous participant here, while
     * setPresenterUserName assigns any value without checks.
     */
    @Column(name = "presenter", nullable = false)
    private String presenterUserName;

    @Enumerated(EnumType.STRING)
    @Column(name = "status", nullable = false)
    private Status status = Status.IN_PROGRESS;

    /**
     * Rows live in war_room_participant and keep their list position in war_room_ordinal, so order
     * survives a reload. The eager fetch loads them together with the room.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "war_room_participant", joinColumns = @JoinColumn(name = "war_room_id", nullable = false))
    @OrderColumn(name = "war_room_ordinal", nullable = false)
    private List<WarRoomParticipantComponent> participants = new ArrayList<WarRoomParticipantComponent>();

    /**
     * The room owns the dashboard. Persisting or removing the room does the same to it, and with
     * orphanRemoval, replacing or nulling the reference deletes the old dashboard row.
     */
    @OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name="custom_dashboard_id")
    private CustomDashboardEntity customDashboard;

    /**
     * Updated only through markAccessToThisWarRoom.
     */
    @Column(name = "last_access_date", nullable = false)
    private Date lastAccessDate;

    /**
     * doFromDTO sets this from the local new Date() rather than from the DTO or ClockUtils.
     * doToDTO dereferences it, so it must be non-null before conversion.
     */
    @Column(name = "create_time", nullable = false)
    private Date createTime;

    /**
     * Capped by addNote at the configured buffer size. The oldest note sits at index 0 and is the
     * first dropped.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "war_room_note", joinColumns = @JoinColumn(name = "war_room_id", nullable = false))
    @OrderColumn(name = "war_room_ordinal", nullable = false)
    private List<WarRoomNoteComponent> notes = new ArrayList<WarRoomNoteComponent>();

    /**
     * doFromDTO rejects a missing application, and doToDTO reads its id unconditionally.
     */
    @ManyToOne
    @JoinColumn(name = "application_id")
    private ApplicationEntity application;

    @Column(name = "template")
    private boolean template = false;

    /** Sets the last access date of this war room to the current time. */
    public void markAccessToThisWarRoom() {
        // The time comes from ClockUtils, not from new Date(), so this stamp follows whatever
        // clock ClockUtils provides.
        lastAccessDate = new Date(ClockUtils.getCurrentTime());
    }

    /** Setters for lesser used fields. */
    public void setOwnerUserName(String ownerUserName) {
        this.ownerUserName = ownerUserName;
    }

    public void setPresenterUserName(String presenterUserName) {
        this.presenterUserName = presenterUserName;
    }

    public CustomDashboardEntity getCustomDashboard() {
        return customDashboard;
    }

    /**
     * Access is marked before the dashboard is checked, so a null dashboard still refreshes
     * lastAccessDate and then fails on the setName call.
     */
    public void setCustomDashboard(CustomDashboardEntity customDashboard) throws IllegalObjectStateException {
        markAccessToThisWarRoom();
        // the dashboard is named after the war room key
        customDashboard.setName(warRoomKey);
        this.customDashboard = customDashboard;
    }

    @Override
    public void doFromDTO(WarRoom dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {

        // Only participants are cleared. Notes are not, so DTO notes are appended after any
        // existing ones and go through the addNote cap.
        participants.clear();

        warRoomKey = dto.getWarRoomKey();
        ownerUserName = dto.getOwnerUserName();
        presenterUserName = dto.getPresenterUserName();
        // Each call overwrites createTime with the current local time. Any creation time carried
        // by the DTO is ignored here; setCreateTime exists for that.
        createTime = new Date();
        template = dto.isTemplate();
        name = dto.getName();

        // WarRoomParticipantComponent.doFromDTO does not copy a user id, so every participant
        // rebuilt here reports isAnonymous() as true, and makePresenter will reject each of them.
        for (WarRoomParticipant participant : dto.getParticipants()) {
            WarRoomParticipantComponent participantComponent = new WarRoomParticipantComponent();
            participantComponent.doFromDTO(participant, entityManager);
            participants.add(participantComponent);
        }

        /** Set note */
        for(WarRoomNote note : dto.getNotes()){
            WarRoomNoteComponent noteEntity = new WarRoomNoteComponent();
            noteEntity.doFromDTO(note, entityManager);
            addNote(noteEntity);
        }

        // The lookup runs after the fields and lists are filled. If it throws, those changes stay
        // on the object.
        application = entityManager.find(ApplicationEntity.class, dto.getApplicationId());
        if (application == null) {
            String errorMessage = "Application with id: " + dto.getApplicationId() + " not found. !!";
            throw new IllegalObjectStateException(errorMessage);
        }

        // Stamped last, so a successful rebuild always ends with a fresh access time.
        markAccessToThisWarRoom();
    }

    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isTemplate() {
        return template;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    public ApplicationEntity getApplication() {
        return application;
    }

    public void setApplication(ApplicationEntity application) {
        this.application = application;
    }

    public List<WarRoomParticipantComponent> getParticipants() {
        return participants;
    }

    @Override
    public WarRoom doToDTO() {
        WarRoom warRoom = new WarRoom();
        warRoom.setId(this.id);
        warRoom.setName(this.name);
        // The version comes from AEntity and is not a field of this class.
        warRoom.setVersion(this.getVersion());
        warRoom.setWarRoomKey(this.warRoomKey);
        warRoom.setOwnerUserName(this.getOwnerName());
        warRoom.setPresenterUserName(this.getPresenterName());
        warRoom.setTemplate(this.template);

        // WarRoomParticipants
        List<WarRoomParticipant> warRoomParticipantList = new LinkedList<WarRoomParticipant>();
        for (WarRoomParticipantComponent warRoomParticipantComponent : participants) {
            warRoomParticipantList.add(warRoomParticipantComponent.doToDTO());
        }
        warRoom.setParticipants(warRoomParticipantList.toArray(new WarRoomParticipant[warRoomParticipantList.size()]));

        // WarRoomNotes
        List<WarRoomNote> warRoomNoteList = new LinkedList<WarRoomNote>();
        for (WarRoomNoteComponent warRoomNoteComponent : notes) {
            warRoomNoteList.add(warRoomNoteComponent.doToDTO());
        }
        warRoom.setNotes(warRoomNoteList.toArray(new WarRoomNote[warRoomNoteList.size()]));
        warRoom.setCreateTime(this.createTime.getTime());
        warRoom.setApplicationId(this.application.getId());

        if (customDashboard != null) {
            CustomDashboardV2 dashboard = customDashboard.toDTO();
            warRoom.setCustomDashboard(dashboard);
        }

        return warRoom;
    }

    /**
     * Make a participant presenter for a war room.
     * @param presenterName Participant name of the new presenter; anonymous participants are rejected.
     */
    public void makePresenter(String presenterName) throws ServerException {

        // Access is marked before validation, so a rejected presenter change still refreshes
        // lastAccessDate.
        markAccessToThisWarRoom();
        boolean userExists = false;
        boolean isAnonymous = true;
        // The first participant whose name matches decides. The same name can appear once as
        // anonymous and once as an account user, so list order picks which one counts. A null
        // presenterName throws on equals.
        for (WarRoomParticipantComponent warRoomParticipantComponent : participants) {
            if (presenterName.equals(warRoomParticipantComponent.getParticipantName())) {
                userExists = true;
                isAnonymous = warRoomParticipantComponent.isAnonymous();
                break;
            }
        }

        // The name is not in the list at all.
        if (!userExists) {
            String errorMessage = "Attempt to make change the presenter of war room with key: " + warRoomKey +
                    " by current presenter: " + presenterUserName + " to " + presenterName + ". But"
                                    + " this new user is not already member. Please add him as a member first";
            throw new IllegalOperationException(errorMessage);
        }

        // Only account users, which are participants with a user id, may present.
        if (isAnonymous) {
            String errorMessage = "Anonymous user '" + presenterName +
                    "' can't be made the presenter of war room " + warRoomKey;
            throw new IllegalOperationException(errorMessage);
        }

        this.presenterUserName = presenterName;
    }

    public String getWarRoomKey() {
        return warRoomKey;
    }

    public void setWarRoomKey(String warRoomKey) {
        this.warRoomKey = warRoomKey;
    }

    public String getOwnerName(){
        return ownerUserName;
    }

    public String getPresenterName(){
        return presenterUserName;
    }

    /**
     * Register an anonymous user as a participant of a war room.
     */
    public void addAnonymousParticipant(String anonymousUserName) {
        // The name doubles as the display name. The null user id marks the participant anonymous,
        // and anonymous users are always added read-only.
        addParticipant(anonymousUserName, anonymousUserName, null, true);
    }

    /**
     * Add an account member as a participant of a war room.
     */
    public void addParticipant(UserEntity user, boolean readOnly) {
        String participantName = user.getName();
        String participantDisplayName = user.getDisplayName();

        // Passing the user's id makes this an account participant, which can later be made
        // presenter.
        addParticipant(participantName, participantDisplayName, user.getId(), readOnly);
    }

    private void addParticipant(String participantName, String participantDisplayName, Long userId, boolean readOnly) {
        // A null or empty name is ignored silently, with no access stamp and no exception.
        if (participantName == null || participantName.isEmpty()) return;

        // Verify that participant isn't already registered.
        boolean anonymous = userId == null;
        for (WarRoomParticipantComponent participant : participants) {
            // A duplicate means the same name with the same anonymity. An existing entry is left
            // as it is, so calling this again does not change its readOnly flag.
            if (participantName.equals(participant.getParticipantName())
                    && anonymous == participant.isAnonymous()){
                return;
            }
        }

        // Access is marked only when a participant is actually added.
        markAccessToThisWarRoom();
        // register the participant and add him to list
        WarRoomParticipantComponent warRoomParticipantComponent = new WarRoomParticipantComponent();
        warRoomParticipantComponent.setParticipantName(participantName);
        warRoomParticipantComponent.setParticipantDisplayName(participantDisplayName);

        Date date = new Date();
        warRoomParticipantComponent.setJoinTime(date);
        warRoomParticipantComponent.setReadOnly(readOnly);

        // Unboxed into setUser(long). Leaving it unset keeps userId null, which isAnonymous treats
        // as anonymous.
        if(userId !=null){
            // not anonymous
            warRoomParticipantComponent.setUser(userId);
        }
        participants.add(warRoomParticipantComponent);
    }

    public Date getLastAccessDate() {
        return lastAccessDate;
    }

    /**
     * Takes epoch milliseconds.
     */
    public void setCreateTime(long createTime) {
        this.createTime = new Date(createTime);
    }

    public void addNote(WarRoomNoteComponent warRoomNoteComponent) {
        markAccessToThisWarRoom();
        // The limit is read from ControllerFlags on every call, so a changed flag takes effect on
        // the next note. It must be at least 1: with 0, the loop empties the list and then throws
        // on remove(0).
        int limit = ControllerFlags.getInstance().getWarRoomNotesBufferSize();
        // This trims until there is room for one more note. For example, with a limit of 2 and
        // four stored notes, three are removed from the front and the new note makes two.
        while (notes.size() >= limit) {
            notes.remove(0);
        }

        notes.add(warRoomNoteComponent);
    }
}
