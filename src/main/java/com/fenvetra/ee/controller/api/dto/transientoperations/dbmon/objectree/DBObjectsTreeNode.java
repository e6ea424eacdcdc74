/*
 * Serializable tree node value made of a name and a node type, with equality defined on both, so
 * instances can serve as set members or map keys. It holds no parent or children, so any tree
 * structure is kept by whoever holds these nodes.
 */
package com.fenvetra.ee.controller.api.dto.transientoperations.dbmon.objectree;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;
import java.util.Objects;

/**
 * One node of the database object tree: a database, schema, table or view, known by name.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class DBObjectsTreeNode implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private DBObjectTreeNodeType type;

    public DBObjectsTreeNode() {
    }

    public DBObjectsTreeNode(String name, DBObjectTreeNodeType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DBObjectTreeNodeType getType() {
        return type;
    }

    public void setType(DBObjectTreeNodeType type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DBObjectsTreeNode that = (DBObjectsTreeNode) o;
        // Objects.equals treats two null names as equal, and enum types compare by identity. So
        // two nodes both named "orders" but with different types are unequal.
        return Objects.equals(name, that.name) && type == that.type;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, as the equals and hashCode contract
        // requires. Both fields are mutable, so do not change them while the node is a key in a
        // hashed collection, or lookups will stop finding it.
        return Objects.hash(name, type);
    }
}
