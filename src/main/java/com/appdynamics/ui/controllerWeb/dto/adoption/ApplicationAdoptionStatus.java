/*
 * Lists the adoption states an application can be in; declaration order fixes each constant's
 * ordinal and so the order compareTo gives them.
 */
package com.appdynamics.ui.controllerWeb.dto.adoption;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen(exclude = true)
public enum ApplicationAdoptionStatus
{
    NO_APPLICATION_REGISTERED,
    APPLICATION_REGISTERED,
    WAITING_FOR_AGENT_TO_CONNECT,
    WAITING_FOR_LOAD_ON_APPLICATION,

    HAS_DISCOVERED_BTS,

    APPLICATION_FLOW_READY,

    APPLICATION_REGISTRATION_FAILED

}
