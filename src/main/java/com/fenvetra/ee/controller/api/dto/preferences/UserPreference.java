/*
 * Carries one stored user preference: its owner, name, sharing and default flags, a key naming the
 * kind of preference, and a value. The value is typed to the abstract AUserPreferenceValue, so it
 * can hold a StringUserPreferenceValue, a GeneralUserPreferences or any other subclass.
 */
package com.fenvetra.ee.controller.api.dto.preferences;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.User;

/**
 * A named preference of a user, stored under a preference key and holding one value.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class UserPreference extends APersistentObject {
    private static final long serialVersionUID = 1L;

    private User owner;
    private String name;
    /**
     * Both flags default to false on a new instance.
     */
    private boolean shared;
    private boolean defaultPreference;
    private UserPreferenceKey preferenceKey;
    /**
     * Callers must check the concrete subclass before casting, since any preference value type may
     * be stored here.
     */
    private AUserPreferenceValue value;

    public User getOwner() {
        return owner;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public UserPreferenceKey getPreferenceKey() {
        return preferenceKey;
    }

    public void setPreferenceKey(UserPreferenceKey preferenceKey) {
        this.preferenceKey = preferenceKey;
    }

    public AUserPreferenceValue getValue() {
        return value;
    }

    public void setValue(AUserPreferenceValue value) {
        this.value = value;
    }
}
