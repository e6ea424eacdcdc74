/*
 * Double dispatch over value references: each reference's accept calls its own method here,
 * passing a caller-chosen context C through and returning R.
 */
package com.appdynamics.analytics.framework.adql.parser.visitor.reference;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;

public interface ValueReferenceVisitor<R, C> {

    R visitFieldReference(FieldReference fieldReference, C context);

    R visitConstantReference(ConstantReference constantReference, C context);
}
