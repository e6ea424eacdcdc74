/*
 * Returns database object tree nodes as a flat array, built either empty or from a list. toString,
 * equals and hashCode all work on the array's contents.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.objectree;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transientoperations.ITransientOperationResult;

import java.util.List;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBObjectsTree implements ITransientOperationResult {

    private static final long serialVersionUID = -7690691565685056130L;
    private DBObjectsTreeNode[] nodes;

    public DBObjectsTree() {
    }

    /**
     * toArray with a zero-length array yields a new array sized to the list. A null list throws
     * NullPointerException, and null elements are kept.
     */
    public DBObjectsTree(List<DBObjectsTreeNode> treeNodes) {
        this.nodes = treeNodes.toArray(new DBObjectsTreeNode[0]);
    }

    public DBObjectsTreeNode[] getNodes() {
        return nodes;
    }

    public void setNodes(DBObjectsTreeNode[] nodes) {
        this.nodes = nodes;
    }

    public String toString() {
        final StringBuilder sb = new StringBuilder("DBObjectsTree{");
        sb.append("nodes=").append(java.util.Arrays.toString(nodes));
        sb.append('}');
        return sb.toString();
    }

    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DBObjectsTree)) {
            return false;
        }
        final DBObjectsTree other = (DBObjectsTree) o;
        if (!other.canEqual(this)) {
            return false;
        }
        // Compares node by node using each node's equals, so two trees with null arrays are equal.
        if (!java.util.Arrays.deepEquals(this.getNodes(), other.getNodes())) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof DBObjectsTree;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Consistent with equals, the hash comes from the contents rather than the array's
        // identity. A null array hashes to 59.
        result = result * PRIME + java.util.Arrays.deepHashCode(this.getNodes());
        return result;
    }
}
