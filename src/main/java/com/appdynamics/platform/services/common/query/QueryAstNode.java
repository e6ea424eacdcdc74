/*
 * Root of the query tree types; accept performs double dispatch to a QueryVisitor.
 */
package com.appdynamics.platform.services.common.query;

public interface QueryAstNode {

    void accept(QueryVisitor visitor);
}
