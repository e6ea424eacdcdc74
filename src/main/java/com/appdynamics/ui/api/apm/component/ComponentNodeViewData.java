/*
 * Response bean that carries, besides the application view state inherited from AAppViewData, one
 * ApplicationComponent and one ApplicationComponentNode.
 */
package com.appdynamics.ui.api.apm.component;

import com.appdynamics.ui.api.apm.app.AAppViewData;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.ApplicationComponent;
import com.fenvetra.ee.controller.api.dto.ApplicationComponentNode;

/**
 * ComponentUiService returns this from both getComponentViewData and getNodeViewData, so either
 * field may be the one a given response was built around.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ComponentNodeViewData extends AAppViewData {

    /**
     * Both fields are null until set, and the shown code does not link them to each other.
     */
    private ApplicationComponent applicationComponent;
    private ApplicationComponentNode applicationComponentNode;

    public ApplicationComponent getApplicationComponent() {
        return applicationComponent;
    }

    public void setApplicationComponent(ApplicationComponent applicationComponent) {
        this.applicationComponent = applicationComponent;
    }

    public ApplicationComponentNode getApplicationComponentNode() {
        return applicationComponentNode;
    }

    public void setApplicationComponentNode(ApplicationComponentNode applicationComponentNode) {
        this.applicationComponentNode = applicationComponentNode;
    }

}
