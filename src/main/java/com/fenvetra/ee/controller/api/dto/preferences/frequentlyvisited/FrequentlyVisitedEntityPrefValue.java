/*
 * Holds a list of frequently visited entities as a preference value, through one getter and setter
 * pair with no checks.
 */
package com.fenvetra.ee.controller.api.dto.preferences.frequentlyvisited;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.dto.preferences.AUserPreferenceValue;

import java.util.List;

@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class FrequentlyVisitedEntityPrefValue extends AUserPreferenceValue {
    
    /**
     * Null until set; the list itself is stored and returned, so changes made to it show up here.
     */
    private List<FrequentlyVisitedEntity> entityList;
    
    public List<FrequentlyVisitedEntity> getEntityList() {
        return entityList;
    }

    public void setEntityList(List<FrequentlyVisitedEntity> entityList) {
        this.entityList = entityList;
    }
    
}
