package com.appdynamics.platform.services.entitystore.model.entity;

/**
 * Search index document built from a searchable entity; it is the entity search DTO with its
 * typed name/value attributes.
 */
public class GenericEntity extends com.appdynamics.analytics.shared.rest.dto.entitysearch.GenericEntity {

    private static final long serialVersionUID = 1L;
}
