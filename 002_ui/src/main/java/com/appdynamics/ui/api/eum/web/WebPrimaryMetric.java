package com.appdynamics.ui.api.eum.web;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum  WebPrimaryMetric {

    /**
     * Constants travel in JSON by name, so renaming one changes the value clients send and
     * receive.
     */
    END_USER_RESPONSE_TIME,
    VISUALLY_COMPLETE_TIME

}
