/*
 * Names the two kinds of network element, one-termination and proxy.
 */
package com.appdynamics.netviz.api.dto.metadata.type;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum NetworkElementType {
    ONE_TERMINATION, PROXY
}
