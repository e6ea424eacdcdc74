/*
 * Wraps a HashMap from string keys to persistent objects for a list view; the map is null until it
 * is set.
 */
package com.appdynamics.ui.common.api.entity;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;

import java.util.HashMap;

@UiCodeGen
@TSCodeGen(exclude = true)
public class EntityBasedListViewData {

    private HashMap<String,APersistentObject> entityMap;

    /**
     * The getter and setter pass the map reference itself rather than a copy, so an edit made
     * through either one changes the same map.
     */
    public HashMap<String, APersistentObject> getEntityMap() {
        return entityMap;
    }

    public void setEntityMap(HashMap<String, APersistentObject> entityMap) {
        this.entityMap = entityMap;
    }
}
