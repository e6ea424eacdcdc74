package com.appdynamics.controller.piidelete.dto;

/**
 * This is the type of entity handled by a PII delete.
 */
public enum Type {
    /**
     * EVENT and RSD are the only entity types a PII delete carries.
     */
    EVENT,
    RSD
}
