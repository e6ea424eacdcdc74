/*
 * Collects property-change events in an in-memory, non-persisted list for any class that extends
 * it. firePropertyChange adds an event only when old and new differ by Objects.equals, so two
 * nulls or two equal values record nothing.
 */
package com.fenvetra.ee.controller.entity;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import javax.persistence.Transient;

public class APropertyChangeAuditingComponent {
    @Transient
    private Collection<PropertyChangeEvent> propertyChanges = new ArrayList<PropertyChangeEvent>();

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue){
        if (!Objects.equals(oldValue,newValue)){
            propertyChanges.add(new PropertyChangeEvent(this,propertyName,oldValue,newValue));
        }
    }


    public Collection<PropertyChangeEvent> getPropertyChanges() {
        return propertyChanges;
    }

    public void setPropertyChanges(Collection<PropertyChangeEvent> propertyChanges) {
        this.propertyChanges = propertyChanges;
    }
}
