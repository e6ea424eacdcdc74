/*
 * Describes a saved war room template as a persistent object: a name and note, the owning account
 * id, the creator, creation and last access times, one custom dashboard and an array of notes.
 * Each value has a getter and setter pair that stores or returns the field directly. The notes
 * array starts empty rather than null, so code reading a new template can loop over it at once.
 * The dashboard starts null and the longs start at 0.
 */
package com.fenvetra.ee.controller.api.dto.warroom;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;

/**
 * A war room saved as a template: its dashboard and notes, the account it belongs to and who made it. Times are in milliseconds, 0 when unknown.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class WarRoomTemplate extends APersistentObject {
    /**
     * A fixed serial version keeps serialized forms compatible across compiles for as long as this
     * value stays the same.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String note;
    private long accountId;
    private String createdBy;
    private long createdOn;
    private long lastAccessDate;
    private CustomDashboardV2 customDashboardTemplate;
    /**
     * The empty-array default keeps getNotes from returning null until setNotes is given null,
     * which it accepts.
     */
    private WarRoomNote[] notes = new WarRoomNote[0];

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

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public long getLastAccessDate() {
        return lastAccessDate;
    }

    public void setLastAccessDate(long lastAccessDate) {
        this.lastAccessDate = lastAccessDate;
    }

    /**
     * Returns the stored dashboard reference, so changes to it affect this template.
     */
    public CustomDashboardV2 getCustomDashboardTemplate() {
        return customDashboardTemplate;
    }

    public void setCustomDashboardTemplate(CustomDashboardV2 customDashboardTemplate) {
        this.customDashboardTemplate = customDashboardTemplate;
    }

    public WarRoomNote[] getNotes() {
        return notes;
    }

    /**
     * Replaces the array reference without copying it, so later writes to the caller's array show
     * up here.
     */
    public void setNotes(WarRoomNote[] notes) {
        this.notes = notes;
    }
}
