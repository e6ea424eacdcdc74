/*
 * Holds the display data of one analytics API key as a plain serializable bean. Each field is read
 * and written only through its own getter and setter, with no checks and no defaults beyond
 * Java's: null for references, false for the boolean and 0 for the long.
 */
package com.fenvetra.ee.controller.api.dto.analytics.apikey;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EventAccessFilter;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An analytics API key as shown to the user (only its suffix): name, description, whether it is enabled, its permissions per event type and its event access filters.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class KeyInfo implements Serializable {
    /**
     * A fixed serialVersionUID lets Java serialization read streams written by earlier builds of
     * the class, and changing it makes those streams fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private boolean enabled;
    private String suffix;
    /**
     * Reads 0 until set; the class gives the number no unit and does not compare it with anything.
     */
    private long lastModifiedTime;
    /**
     * Each key is an event type name mapped to the permissions the key has on it; the map may be
     * null or empty, and the bean treats both the same.
     */
    private Map<String, Set<KeyPermission>> permissions;
    private List<EventAccessFilter> eventAccessFilters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public long getLastModifiedTime() {
        return lastModifiedTime;
    }

    public void setLastModifiedTime(long lastModifiedTime) {
        this.lastModifiedTime = lastModifiedTime;
    }

    /**
     * Returns the stored map itself, so a caller that changes it changes this key info.
     */
    public Map<String, Set<KeyPermission>> getPermissions() {
        return permissions;
    }

    /**
     * Stores the caller's map without a copy, so later changes the caller makes show through here.
     */
    public void setPermissions(Map<String, Set<KeyPermission>> permissions) {
        this.permissions = permissions;
    }

    public List<EventAccessFilter> getEventAccessFilters() {
        return eventAccessFilters;
    }

    public void setEventAccessFilters(List<EventAccessFilter> eventAccessFilters) {
        this.eventAccessFilters = eventAccessFilters;
    }
}
