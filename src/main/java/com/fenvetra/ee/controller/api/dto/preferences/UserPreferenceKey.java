/*
 * Names a kind of preference by a type string and an entity definition, and gives a readable
 * toString. The class defines no equals or hashCode, so two keys with the same fields are equal
 * only if they are the same object.
 */
package com.fenvetra.ee.controller.api.dto.preferences;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import java.io.Serializable;

/**
 * Identifies a kind of preference: the entity it belongs to and its type string.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class UserPreferenceKey implements Serializable {
    private static final long serialVersionUID = 1L;

    private EntityDefinition entityDefinition;
    private String type;

    public UserPreferenceKey() {
    }

    /**
     * Takes the type first, then the entityDefinition, the reverse of the field order.
     */
    public UserPreferenceKey(String type, EntityDefinition entityDefinition) {
        this.type = type;
        this.entityDefinition = entityDefinition;
    }

    public EntityDefinition getEntityDefinition() {
        return entityDefinition;
    }

    public void setEntityDefinition(EntityDefinition entityDefinition) {
        this.entityDefinition = entityDefinition;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // For type "chart" and a null entity this gives "UserPreferenceKey{entityDefinition=null,
        // type='chart'}".
        return "UserPreferenceKey{entityDefinition=" + entityDefinition + ", type='" + type + "'}";
    }
}
