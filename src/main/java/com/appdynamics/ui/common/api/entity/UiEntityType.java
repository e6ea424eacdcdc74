/*
 * Lists the entity kinds that a UiEntityDefinition can point to; each name is an identifier that
 * clients exchange as a type tag.
 */
package com.appdynamics.ui.common.api.entity;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
public enum UiEntityType {
    ACCOUNT,
    APPLICATION,
    APPLICATION_COMPONENT,
    APPLICATION_COMPONENT_NODE,
    BUSINESS_TRANSACTION,
    APPLICATION_DIAGNOSTIC_DATA,
    MOBILE_APPLICATION,
    DB_SERVER,
    BACKEND,
    INFO_POINT,
    DB_MONITOR_CONFIG,
    JMX_INSTANCE_NAME,
    MACHINE_INSTANCE,
    POLICY,
    DASHBOARD,
    SIM_MACHINE
}
