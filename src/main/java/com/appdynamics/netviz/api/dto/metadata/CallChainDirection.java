package com.appdynamics.netviz.api.dto.metadata;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Direction of a network link of a call chain relative to the calling component.
 */
@UiCodeGen
public enum CallChainDirection {
    ;
}
