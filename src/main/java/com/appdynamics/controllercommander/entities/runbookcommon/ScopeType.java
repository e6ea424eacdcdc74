/*
 * Lists four scopes: application, business transaction, tiers/nodes and machines.
 */
package com.appdynamics.controllercommander.entities.runbookcommon;

public enum ScopeType {

    APPLICATION_SCOPE,
    BT_SCOPE,
    TIERSNODES_SCOPE,
    MACHINES_SCOPE
}
