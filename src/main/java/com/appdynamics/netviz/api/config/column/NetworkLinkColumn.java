/*
 * Enumerates the four network link column identifiers, annotated for UI code generation.
 */
package com.appdynamics.netviz.api.config.column;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/** NetworkLink Columns*/
@UiCodeGen
public enum NetworkLinkColumn {
    SOURCE,
    DESTINATION,
    NETWORK_ELEMENT,
    NUMBER_OF_CONNECTIONS
}
