/*
 * Pairs an entity definition with a display name and an optional array of name-value properties.
 * The class also implements Comparator, so any instance, even an empty one, can serve as a
 * comparator that orders entities by name, ignoring case, with null entities last.
 */
package com.appdynamics.ui.common.api.entity;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

import java.util.Comparator;

@UiCodeGen
@TSCodeGen(exclude = true)
public class UiEntity implements Comparator<UiEntity> {

    private EntityDefinition entityDefinition;
    private String name;
    private NameValuePair[] properties;

    /**
     * Leaves the definition, the name and the properties all null.
     */
    public UiEntity() {
    }

    /**
     * Leaves the properties null; they are set only through setProperties.
     */
    public UiEntity(EntityDefinition entityDefinition, String name) {
        this.entityDefinition = entityDefinition;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EntityDefinition getEntityDefinition() {
        return entityDefinition;
    }

    public void setEntityDefinition(EntityDefinition entityDefinition) {
        this.entityDefinition = entityDefinition;
    }

    public NameValuePair[] getProperties() {
        return properties;
    }

    public void setProperties(NameValuePair[] properties) {
        this.properties = properties;
    }

    /**
     * The comparison reads no state of the instance it is called on.
     */
    @Override
    public int compare(UiEntity uiEntity, UiEntity uiEntity2) {
        // null entities sort after non-null ones
        if (uiEntity == null && uiEntity2 == null) {
            return 0;
        } else if (uiEntity != null && uiEntity2 == null) {
            return -1;
        } else if (uiEntity == null && uiEntity2 != null) {
            return 1;
        } else {
            // Both names must be non-null here. For example, "alpha" compared with "Beta" gives a
            // negative result, so "alpha" sorts first even though uppercase letters come before
            // lowercase ones in plain code-point order.
            return uiEntity.getName().compareToIgnoreCase(uiEntity2.getName());
        }
    }
}
