/*
 * Flat list row built from a full preference. The copying constructor reads the preference once
 * and keeps only display fields, while the no-argument constructor and setters let the row be
 * filled field by field instead. After construction the row holds no link back to the preference,
 * so later changes to the preference are not reflected.
 */
package com.appdynamics.ui.controllerWeb.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.preferences.UserPreference;

/**
 * A saved user preference (e.g. a flow map) as shown in a list: id, name, owner and whether it is
 * shared or the default one.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class UserPreferenceListData {

    private long id;
    private String name;
    private String ownerName;
    private boolean shared;
    /**
     * Kept as its own boolean, apart from shared, and copied straight from the preference.
     */
    private boolean defaultPreference;

    public UserPreferenceListData() {
    }

    /**
     * Needs a non-null preference. A missing owner gives a null ownerName rather than an
     * exception.
     */
    public UserPreferenceListData(UserPreference preference) {
        this.id = preference.getId();
        this.name = preference.getName();
        this.ownerName = preference.getOwner() == null ? null : preference.getOwner().getDisplayName();
        this.shared = preference.isShared();
        this.defaultPreference = preference.isDefaultPreference();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean isDefaultPreference() {
        return defaultPreference;
    }

    public void setDefaultPreference(boolean defaultPreference) {
        this.defaultPreference = defaultPreference;
    }
}
