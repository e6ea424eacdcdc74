/*
 * Plain data holder for one member of an event filter group, filled either through the no-argument
 * constructor and setters or through the three-argument constructor that sets everything except
 * the selection flag.
 */
package com.appdynamics.ui.common.api.events;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * One filter of an event filter group: its id (-1 when it has none), name key and filter type.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class EventFilterGroupMember {

    private int id;
    private String name;
    private String filterType;
    /**
     * The three-argument constructor does not set this flag, so it stays false until setSelected
     * is called.
     */
    private boolean selected;

    /**
     * Leaves id at 0, name and filterType null and selected false; a caller that needs another id
     * must set it explicitly.
     */
    public EventFilterGroupMember() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public EventFilterGroupMember(int id, String name, String filterType) {
        this.id = id;
        this.name = name;
        this.filterType = filterType;
    }

}
