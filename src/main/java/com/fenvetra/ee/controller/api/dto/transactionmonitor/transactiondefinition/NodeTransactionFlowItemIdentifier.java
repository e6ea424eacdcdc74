/*
 * Identifies a flow map item by the id of one application component node; equality, hash code,
 * text form and entity id all derive only from that id, and the entity type is fixed to component
 * node.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class NodeTransactionFlowItemIdentifier extends TransactionFlowItemIdentifier {
    /**
     * Package-private, and zero when the object is built with the no-argument constructor.
     */
    long componentNodeId;

    public NodeTransactionFlowItemIdentifier()
    {

    }

    public NodeTransactionFlowItemIdentifier(long componentNodeId) {
        this.componentNodeId = componentNodeId;
    }

    public long getComponentNodeId() {
        return componentNodeId;
    }

    public void setComponentNodeId(long componentNodeId) {
        this.componentNodeId = componentNodeId;
    }

    @Override
    public int hashCode() {
        // Hashes only componentNodeId, matching equals so equal identifiers land in the same hash
        // bucket.
        int hashCode0 = APersistentObject.calculateHashCode(componentNodeId);
        return hashCode0;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // An instanceof check, so a subclass instance with the same node id compares equal.
        if (!(obj instanceof NodeTransactionFlowItemIdentifier)) {
            return false;
        }

        NodeTransactionFlowItemIdentifier that = (NodeTransactionFlowItemIdentifier)obj;

        return (this.componentNodeId == that.componentNodeId);
    }

    @Override
    public String toString() {
        // Yields just the number, e.g. node 42 prints as "42".
        return String.valueOf(componentNodeId);
    }

    @Override
    public EntityDefinition getEntityDefinition() {
        return new EntityDefinition(EntityType.APPLICATION_COMPONENT_NODE, getComponentNodeId());
    }

    @Override
    public EntityType getEntityType() {
        return EntityType.APPLICATION_COMPONENT_NODE;
    }

    @Override
    public long getEntityId() {
        return componentNodeId;
    }
}
