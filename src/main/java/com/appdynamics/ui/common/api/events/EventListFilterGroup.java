/*
 * Describes one group of event filters: an id, a title, a filterType string, its member entries,
 * and three display flags for open, selected and partially selected. All fields are plain values
 * set by the seven-argument constructor or by setters. No check ties them together, so the flags
 * can take any combination and members may be null.
 */
package com.appdynamics.ui.common.api.events;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EventListFilterGroup {

    private int id;
    private String title;
    private String filterType;
    private EventFilterGroupMember[] members;
    private boolean isOpen;
    private boolean isSelected;
    private boolean isSelectedPartially;

    /**
     * Leaves id at 0, title, filterType and members null, and all three flags false.
     */
    public EventListFilterGroup() {
    }

    /**
     * Argument order is id, title, filterType, members, then isOpen, isSelected and
     * isSelectedPartially. The three booleans are positional, so swapping two of them still
     * compiles but changes the group's state.
     */
    public EventListFilterGroup(int id, String title, String filterType, EventFilterGroupMember[] members, boolean isOpen, boolean isSelected, boolean isSelectedPartially) {
        this.id = id;
        this.title = title;
        this.filterType = filterType;
        this.members = members;
        this.isOpen = isOpen;
        this.isSelected = isSelected;
        this.isSelectedPartially = isSelectedPartially;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    /**
     * Returns the stored array itself rather than a copy.
     */
    public EventFilterGroupMember[] getMembers() {
        return members;
    }

    public void setMembers(EventFilterGroupMember[] members) {
        this.members = members;
    }

    /**
     * The boolean getters use a get prefix on the is-named field, matching the setIsOpen-style
     * setters.
     */
    public boolean getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean getIsSelectedPartially() {
        return isSelectedPartially;
    }

    public void setIsSelectedPartially(boolean isSelectedPartially) {
        this.isSelectedPartially = isSelectedPartially;
    }
}
