/*
 * Lists the four kinds a Tag's optional type can take.
 */
package com.appdynamics.platform.services.entitystore.model.entity;

public enum TagType {
    HIDDEN, SYSTEM_DEFINED, DISCOVERED, USER_DEFINED
}
