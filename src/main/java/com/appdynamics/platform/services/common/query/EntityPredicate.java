package com.appdynamics.platform.services.common.query;

/**
 * A predicate is a boolean-valued expression predicated on an entity class.
 */
public interface EntityPredicate extends QueryAstNode {


}
