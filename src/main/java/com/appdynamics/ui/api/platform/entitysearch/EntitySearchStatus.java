/*
 * Lists the states that the entity search feature can report; the status endpoint of the search
 * service returns one of them.
 */
package com.appdynamics.ui.api.platform.entitysearch;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum EntitySearchStatus {
    NOT_CONFIGURED,
    NOT_INSTALLED,
    MIGRATION_IN_PROGRESS,
    ACTIVE
}
