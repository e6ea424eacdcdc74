package com.appdynamics.platform.services.entitygraph.impl;

import com.appdynamics.platform.services.entitygraph.api.EntityGraphResource;

/**
 * The entity graph service, which each metadata service routes to; the resource declares no
 * operations.
 */
public class EntityGraphResourceImpl implements EntityGraphResource {
}
