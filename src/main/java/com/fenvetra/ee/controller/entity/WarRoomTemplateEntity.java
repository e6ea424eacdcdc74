/*
 * Persists a reusable war room template tied to an account, with a name, a note, an optional owned
 * custom dashboard and an ordered list of notes. It converts the template to and from the
 * WarRoomTemplate DTO. Missing values are tolerated in both directions. In the DTO, a number of
 * zero or less means unset, and doToDTO writes 0 for a null account or date. Unlike WarRoomEntity,
 * nothing here caps the note list or updates lastAccessDate on use.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.platform.dashboard.entity.CustomDashboardEntity;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.warroom.WarRoomNote;
import com.fenvetra.ee.controller.api.dto.warroom.WarRoomTemplate;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.util.clock.ClockUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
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
 * Entity that stores a template to be used to create a war room.
 */
@Entity
@Table(name = "war_room_template")
public class WarRoomTemplateEntity extends AEntity<WarRoomTemplate> {

    /**
     * Ids come from the row keyed war_room_template in the shared sequence table, incremented once
     * per insert because allocationSize is 1.
     */
    @TableGenerator(
            name = "war_room_template",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "war_room_template",
            allocationSize = 1
    )
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "war_room_template")
    @Id
    private long id;

    @Column(name="name", nullable = false)
    private String name;

    @Column(name="note")
    private String note;

    /**
     * The template owns this dashboard. Cascade ALL and orphanRemoval delete the old dashboard row
     * when the reference is replaced or nulled.
     */
    @OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "custom_dashboard_id")
    private CustomDashboardEntity customDashboard;

    /**
     * doFromDTO sets this only for a positive DTO value. A template built from a DTO with 0 needs
     * setCreatedOn before it is flushed, because the column is not nullable.
     */
    @Column(name = "created_on", nullable = false)
    private Date createdOn;

    @Column(name = "created_by", nullable = false)
    private String createdBy;

    @Column(name = "last_access_date", nullable = false)
    private Date lastAccessDate;

    /**
     * Kept in war_room_template_note, with list order held in war_room_template_ordinal.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "war_room_template_note", joinColumns = @JoinColumn(name = "war_room_template_id", nullable = false))
    @OrderColumn(name = "war_room_template_ordinal", nullable = false)
    private List<WarRoomNoteComponent> notes = new ArrayList<WarRoomNoteComponent>();

    @ManyToOne
    @JoinColumn(name = "account_id")
    private AccountEntity account;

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

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public CustomDashboardEntity getCustomDashboard() {
        return customDashboard;
    }

    public void setCustomDashboard(CustomDashboardEntity customDashboard) {
        this.customDashboard = customDashboard;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getLastAccessDate() {
        return lastAccessDate;
    }

    public void setLastAccessDate(Date lastAccessDate) {
        this.lastAccessDate = lastAccessDate;
    }

    public List<WarRoomNoteComponent> getNotes() {
        return notes;
    }

    public void setNotes(List<WarRoomNoteComponent> notes) {
        // Replaces the list reference itself. The caller's list becomes the collection the
        // persistence provider tracks.
        this.notes = notes;
    }

    public AccountEntity getAccount() {
        return account;
    }

    public void setAccount(AccountEntity account) {
        this.account = account;
    }

    @Override
    public void doFromDTO(WarRoomTemplate dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        this.name = dto.getName();
        this.note = dto.getNote();
        // An id of 0 or less leaves the current account unchanged. EntityManager.find returns null
        // for an unknown id, and that null is stored without an error.
        if(dto.getAccountId() > 0){
            this.account = entityManager.find(AccountEntity.class, dto.getAccountId());
        }

        if(dto.getCreatedOn() > 0){
            this.createdOn = new Date(dto.getCreatedOn());
        }

        this.createdBy = dto.getCreatedBy();

        // Falls back to the current ClockUtils time. For example, a DTO value of 0 yields now,
        // while 1000 yields one second after the epoch.
        if(dto.getLastAccessDate() >0){
            this.lastAccessDate = new Date(dto.getLastAccessDate());
        }else{
            long now = ClockUtils.getCurrentTime();
            this.lastAccessDate = new Date(now);
        }

        // Each DTO that carries a dashboard template creates a fresh dashboard entity, and orphan
        // removal then deletes the previous one. A null template keeps the existing dashboard.
        if(dto.getCustomDashboardTemplate()!=null){
            this.customDashboard = new CustomDashboardEntity();
            this.customDashboard.fromDTO(dto.getCustomDashboardTemplate(), entityManager);
        }

        WarRoomNote[] notesDTOs = dto.getNotes();
        // Notes are replaced only when the DTO has at least one. A null or empty array keeps the
        // current notes.
        if(notesDTOs != null && notesDTOs.length > 0){
            notes = new ArrayList<WarRoomNoteComponent>(notesDTOs.length);
            for(WarRoomNote noteDTO : notesDTOs){
                WarRoomNoteComponent note = new WarRoomNoteComponent();
                note.doFromDTO(noteDTO , entityManager);
                notes.add(note);
            }
        }
    }

    @Override
    public WarRoomTemplate doToDTO() {
        WarRoomTemplate dto = new WarRoomTemplate();
        dto.setId(this.id);
        dto.setName(this.name);
        dto.setNote(this.note);
        // 0 stands for no account, mirroring the positive-id check in doFromDTO.
        long accountId = 0;
        if(this.account != null){
            accountId = this.account.getId();
        }
        dto.setAccountId(accountId);
        long createTimeMs = 0;
        if(this.createdOn != null){
            createTimeMs = this.createdOn.getTime();
        }
        dto.setCreatedOn(createTimeMs);
        dto.setCreatedBy(this.createdBy);
        // A null date is sent as 0, which doFromDTO reads back as now.
        long lastUsedTimeMs = 0;
        if(this.lastAccessDate != null){
            lastUsedTimeMs = this.lastAccessDate.getTime();
        }
        dto.setLastAccessDate(lastUsedTimeMs);
        if(this.customDashboard != null){
            dto.setCustomDashboardTemplate(this.customDashboard.toDTO());
        }

        // When there are no notes, setNotes is not called, so the DTO keeps whatever default its
        // notes field has.
        if(notes != null && !notes.isEmpty()){
            WarRoomNote[] dtos = new WarRoomNote[notes.size()];
            int i = 0;
            for(WarRoomNoteComponent note : notes){
                dtos[i] = note.doToDTO();
                i++;
            }
            dto.setNotes(dtos);
        }
        return dto;
    }
}
