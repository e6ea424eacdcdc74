/*
 * Abstract view data that holds an application's UiEntity. The entity is exposed both as a public
 * field and through its getter and setter, and subclasses inherit it.
 */
package com.appdynamics.ui.api.apm.app;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.entity.UiEntity;

/**
 * Base class for view data tied to an application.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public abstract class AApplicationViewData extends AViewData {

    public UiEntity applicationEntity;


    public UiEntity getApplicationEntity() {
        return applicationEntity;
    }

    public void setApplicationEntity(UiEntity applicationEntity) {
        this.applicationEntity = applicationEntity;
    }
}
