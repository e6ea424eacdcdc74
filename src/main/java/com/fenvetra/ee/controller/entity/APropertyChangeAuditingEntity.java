/*
 * Base for entities that audit their own edits: setters call firePropertyChange, which appends a
 * PropertyChangeEvent to a transient list whenever the value changes, and callers read or replace
 * that list through getPropertyChanges and setPropertyChanges. Nothing here clears the list, so
 * events build up for the object's lifetime until a new collection is set.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.APersistentObject;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import javax.persistence.Transient;

public abstract class APropertyChangeAuditingEntity<T extends APersistentObject> extends
        AEntity<T> {

    @Transient
    private Collection<PropertyChangeEvent> propertyChanges = new ArrayList<PropertyChangeEvent>();
    
    @Transient
    private boolean updateFromNewEntity = false;

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        if (!Objects.equals(oldValue, newValue)) {
            // With updateFromNewEntity on, a changed Boolean is logged as though it had no
            // previous value, so false to true is recorded as null to true; values of other types
            // keep their old value.
            if(isUpdateFromNewEntity() && newValue != null && newValue instanceof Boolean) {
                //When updating from a new entity, boolean changes are recorded without an old value
                propertyChanges.add(new PropertyChangeEvent(this, propertyName, null, newValue));
            } else {
                propertyChanges.add(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
            }
        }
    }
    
    protected void firePropertyChange(String propertyName, Object[] oldValue, Object[] newValue) {
        // Arrays are compared element by element, so a new array with the same contents records
        // nothing. Java picks this overload only when both arguments have array types at compile
        // time.
        if (!Arrays.equals(oldValue, newValue)) {
            propertyChanges.add(new PropertyChangeEvent(this, propertyName, oldValue, newValue));
        }
    }
    
    public Collection<PropertyChangeEvent> getPropertyChanges() {
        return propertyChanges;
    }
    
    public void setPropertyChanges(Collection<PropertyChangeEvent> propertyChanges) {
        this.propertyChanges = propertyChanges;
    }

    public boolean isUpdateFromNewEntity() {
        return updateFromNewEntity;
    }

    public void setUpdateFromNewEntity(boolean updateFromNewEntity) {
        this.updateFromNewEntity = updateFromNewEntity;
    }
}
