/*
 * Records one associated entity by its EntityType and Long id, on top of the app config fields it
 * inherits. Both fields start as null and are only read and written by the accessors.
 */
package com.fenvetra.ee.controller.api.dto.customdashboard;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AAppConfigObject;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class CustomDashboardAssociatedObject extends AAppConfigObject {

    /**
     * Package-private with no modifier, so classes in the same package can also set them directly
     * without the setters.
     */
    EntityType associatedType;
    Long associatedId;

    public Long getAssociatedId() {
        return associatedId;
    }

    public void setAssociatedId(Long associatedId) {
        this.associatedId = associatedId;
    }

    public EntityType getAssociatedType() {
        return associatedType;
    }

    public void setAssociatedType(EntityType associatedType) {
        this.associatedType = associatedType;
    }
}
