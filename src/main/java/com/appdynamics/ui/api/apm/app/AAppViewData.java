package com.appdynamics.ui.api.apm.app;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.Application;

/**
 * Base class for view data that carries the application it belongs to.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public abstract class AAppViewData extends AViewData {

    private Application application;

    public Application getApplication() {
        return application;
    }

    public void setApplication(Application application) {
        this.application = application;
    }
}
