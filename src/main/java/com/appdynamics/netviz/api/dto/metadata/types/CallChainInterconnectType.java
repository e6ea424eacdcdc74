package com.appdynamics.netviz.api.dto.metadata.types;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * Kinds of interconnects between the components of a call chain.
 */
@UiCodeGen
public enum CallChainInterconnectType {
    ;
}
